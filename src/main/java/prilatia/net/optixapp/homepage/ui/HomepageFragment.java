/*
 * The Home page shows the groups HomeActivity already holds as soon as the view exists. When
 * refreshContent is called, it fetches the selected location's groups from VenueRepository, saves
 * them as the cached copy, and shows what the save emits. Rows come from the inherited groupRows
 * and showRows.
 */
package prilatia.net.optixapp.homepage.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.fragments.MainNavigationFragment;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.venue.VenueRepository;

import static prilatia.net.optixapp.utilities.rx.RxExtensionsKt.withDefaultThreading;

/** The Home tab: the homepage groups of the selected location. */
public class HomepageFragment extends MainNavigationFragment {

    @Inject
    VenueRepository venueRepository;

    public static HomepageFragment instance(Parcelable scrollState) {
        return withScrollState(new HomepageFragment(), scrollState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injecting in onAttach sets venueRepository before the later lifecycle callbacks that use
        // it.
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast fails with ClassCastException unless the host is HomeActivity; the cached list
        // appears before any network refresh.
        showHomepageGroups(((HomeActivity) requireActivity()).getCachedHomePageList());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getNavigationId() {
        return R.id.navigation_icon_1;
    }

    @Override
    public int getPageTitleResId() {
        return R.string.main_navigation_item_home_title;
    }

    @Override
    public void refreshContent(boolean locationChanged) {
        // The subscription joins disposables. A failed fetch is ignored: showHomepageGroups is not
        // called, so the rows already shown stay.
        disposables.add(withDefaultThreading(venueRepository.getHomepageForSelectedVenueLocation()
                .flatMap(venueRepository::saveCachedHomepageForSelectedVenueLocation))
                .subscribe(this::showHomepageGroups, error -> { }));
    }

    public void showHomepageGroups(List<Group> groups) {
        showRows(groupRows(groups));
    }
}
