/*
 * Menu tab fragment that plugs into the main navigation by reporting its navigation id and title.
 * On each refresh it rebuilds three tappable rows, and each row's action runs only on tap and goes
 * through the host activity.
 */
package prilatia.net.optixapp.menu;

import android.content.Intent;
import android.os.Parcelable;

import java.util.Arrays;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.fragments.ListRowAdapter.Row;
import prilatia.net.optixapp.fragments.MainNavigationFragment;
import prilatia.net.optixapp.user.ui.MyProfileActivity;

/** The Menu tab: the member's profile, switching venue and logging out. */
public class MenuFragment extends MainNavigationFragment {

    /**
     * Factory that hands the given scroll state to the base class together with a new fragment.
     */
    public static MenuFragment instance(Parcelable scrollState) {
        return withScrollState(new MenuFragment(), scrollState);
    }

    @Override
    public int getNavigationId() {
        return R.id.navigation_icon_4;
    }

    @Override
    public int getPageTitleResId() {
        return R.string.main_navigation_item_menu_title;
    }

    /**
     * The row actions cast the host to GenericActivity, so this fragment must live in one;
     * requireActivity throws IllegalStateException if a row is tapped while the fragment is
     * detached.
     */
    @Override
    public void refreshContent(boolean locationChanged) {
        // The result goes to the activity, which refreshes the current page for request code 6.
        showRows(Arrays.asList(
                new Row(getString(R.string.menu_my_profile), null, () -> requireActivity().startActivityForResult(
                        new Intent(getContext(), MyProfileActivity.class), MyProfileActivity.RESULT_CODE_PROFILE)),
                new Row(getString(R.string.menu_switch_venue), null, () -> ((GenericActivity) requireActivity()).switchVenue()),
                new Row(getString(R.string.menu_log_out), null, () -> ((GenericActivity) requireActivity()).logout())));
    }
}
