/*
 * Shows a web page in the canvas tab. Each refresh asks the venue repository for the canvas list
 * on the default threads. It then puts a web view for the first tab-bar canvas that has a URL into
 * the child container. Injection in onAttach fills the repository field before a refresh can read
 * it, and each subscription goes into the base fragment's disposables.
 */
package prilatia.net.optixapp.canvas.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import prilatia.net.optixapp.CanvasInfoQuery;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.fragments.MainNavigationFragment;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.OptixWebViewFragment;

import static prilatia.net.optixapp.utilities.rx.RxExtensionsKt.withDefaultThreading;

/** The canvas tab: the page of the venue's tab-bar canvas. */
public class CanvasTabFragment extends MainNavigationFragment {

    @Inject
    VenueRepository venueRepository;

    public static CanvasTabFragment instance(Parcelable scrollState) {
        return withScrollState(new CanvasTabFragment(), scrollState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This must run before refreshContent, which reads venueRepository; without it that field
        // stays null.
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_canvas_tab, container, false);
    }

    @Override
    public int getNavigationId() {
        return HomeActivity.TAB_CANVAS_ID;
    }

    @Override
    public int getPageTitleResId() {
        return R.string.main_navigation_item_canvas_title;
    }

    @Override
    public void refreshContent(boolean locationChanged) {
        // The error handler is empty, so a failed load leaves whatever page was shown before.
        disposables.add(withDefaultThreading(venueRepository.getCanvasList()).subscribe(canvases -> {
            for (CanvasInfoQuery.AppCanvase canvas : canvases) {
                // Only the first matching canvas is shown. If no canvas matches, or every match
                // lacks a URL, the container stays as it was. The constant comes first in equals,
                // so a null type counts as no match instead of throwing.
                if ("MOBILE_TAB_BAR_ITEM".equals(canvas.type()) && canvas.url() != null) {
                    // replace removes any web view added by an earlier refresh, so a second
                    // refresh does not stack a second page on top.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.canvasContainer, OptixWebViewFragment.instance(canvas.url()))
                            .commit();
                    return;
                }
            }
        }, error -> { }));
    }
}
