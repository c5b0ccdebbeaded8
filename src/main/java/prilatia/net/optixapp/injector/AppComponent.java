/*
 * The Dagger root component builds its graph from AppModule, PersistenceModule and NetworkModule
 * and fills the @Inject fields of the listed activities, services and fragments. Each class
 * needing injection must have its own inject overload here, because Dagger chooses the members
 * injector by the exact parameter type. A subclass passed as its parent type gets only the
 * parent's fields. The component must be built with an AppModule instance, since that module takes
 * the application in its constructor.
 */
package prilatia.net.optixapp.injector;

import javax.inject.Singleton;

import dagger.Component;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.canvas.ui.CanvasTabFragment;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity;
import prilatia.net.optixapp.connect.ui.ConnectFragment;
import prilatia.net.optixapp.feed.FeedFragment;
import prilatia.net.optixapp.feed.service.FeedListDownloaderService;
import prilatia.net.optixapp.geolocation.service.ReportingService;
import prilatia.net.optixapp.homepage.ui.HomepageFragment;
import prilatia.net.optixapp.login.OAuthLoginWebviewActivity;
import prilatia.net.optixapp.login.VenueListActivity;
import prilatia.net.optixapp.notifications.NotificationBookingExtendService;
import prilatia.net.optixapp.notifications.NotificationCheckInService;
import prilatia.net.optixapp.services.EmailDeepLinkService;
import prilatia.net.optixapp.user.ui.MyProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationProfileActivity;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;

@Singleton
@Component(modules = {AppModule.class, PersistenceModule.class, NetworkModule.class})
public interface AppComponent {
    void inject(PrilatiaApplication application);

    void inject(GenericActivity activity);

    void inject(HomeActivity activity);

    void inject(MainActivity activity);

    void inject(MyProfileActivity activity);

    void inject(OAuthLoginWebviewActivity activity);

    // VenueListActivity calls this in onCreate before it reads venueRepository.
    void inject(VenueListActivity activity);

    void inject(EmailDeepLinkService service);

    void inject(ReportingService service);

    void inject(NotificationCheckInService service);

    void inject(NotificationBookingExtendService service);

    // HomepageFragment calls this from onAttach to fill venueRepository.
    void inject(HomepageFragment fragment);

    void inject(FeedFragment fragment);

    void inject(ConnectFragment fragment);

    void inject(CanvasTabFragment fragment);

    void inject(DirectoryPickerActivity activity);

    void inject(VenueLocationSelectionActivity activity);

    void inject(VenueLocationProfileActivity activity);

    void inject(FeedListDownloaderService service);

    void inject(ConnectService service);
}
