/*
 * Builds the community tab's list. When the view is created, it first shows the groups cached by
 * the home activity. Each refresh then loads the groups from the repository and shows them again.
 * Every time the list is shown, a new-message row comes first; tapping it starts the directory
 * picker from the activity.
 */
package prilatia.net.optixapp.connect.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity;
import prilatia.net.optixapp.fragments.ListRowAdapter.Row;
import prilatia.net.optixapp.fragments.MainNavigationFragment;
import prilatia.net.optixapp.homepage.model.Group;

import static prilatia.net.optixapp.utilities.rx.RxExtensionsKt.withDefaultThreading;

/**
 * The Community tab: the venue's community groups, after a row that picks a member to message. The
 * picked member comes back to the activity for request code 5.
 */
public class ConnectFragment extends MainNavigationFragment {

    @Inject
    ConnectRepository connectRepository;

    public static ConnectFragment instance(Parcelable scrollState) {
        return withScrollState(new ConnectFragment(), scrollState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host to be HomeActivity; any other host throws ClassCastException.
        showGroups(((HomeActivity) requireActivity()).getCachedConnectList());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getNavigationId() {
        return R.id.navigation_icon_3;
    }

    @Override
    public int getPageTitleResId() {
        return R.string.main_navigation_item_community_title;
    }

    @Override
    public void refreshContent(boolean locationChanged) {
        // The error handler is empty, so a failed load keeps the rows already shown.
        disposables.add(withDefaultThreading(connectRepository.getCommunityGroups())
                .subscribe(this::showGroups, error -> { }));
    }

    private void showGroups(List<Group> groups) {
        // The list returned by groupRows must be mutable, because the new-message row is inserted
        // at index 0.
        List<Row> rows = groupRows(groups);
        // The picker is started from the activity, not this fragment, so its result goes to the
        // activity's onActivityResult with request code 5.
        rows.add(0, new Row(getString(R.string.connect_new_message), null, () -> requireActivity().startActivityForResult(
                DirectoryPickerActivity.Companion.getStartingIntent(requireContext()), 5)));
        showRows(rows);
    }
}
