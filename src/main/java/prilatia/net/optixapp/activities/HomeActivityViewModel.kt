/*
 * Feeds the home screen through HomeActivityLifecycle.View. Attaching a view starts loads of venue
 * locations, the tab canvas, unread messages, active bookings, the member check and the presence
 * check, and it listens for booking-cancelled events. Every chain is added to one
 * CompositeDisposable that detaching clears, and results reach the screen only through the
 * nullable view field. Several chains send failures to onError, which acts only on code 426. The
 * class also keeps homepage groups, connect groups and feed items that saveFragmentCache copies
 * for pages to read back.
 */
package prilatia.net.optixapp.activities

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Maybe

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.active.ActiveBookings
import prilatia.net.optixapp.bookings.model.BookingCancelledEvent
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.geolocation.LocationRepository
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.model.AlertWebview
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import retrofit2.HttpException

class HomeActivityViewModel(
    private val app: PrilatiaApplication,
    private val connectRepository: ConnectRepository,
    private val bookingsRepository: BookingsRepository,
    private val userRepository: UserRepository,
    private val venueRepository: VenueRepository,
    paymentRepository: PaymentRepository,
    plansRepository: PlansRepository,
    private val feedRepository: FeedRepository,
    private val locationRepository: LocationRepository
) {
    private var view: HomeActivityLifecycle.View? = null
    private val disposables = CompositeDisposable()

    private var homePageGroups: List<Group> = emptyList()
    private var connectGroups: List<Group> = emptyList()
    private var feedItems: List<FeedItem> = emptyList()

    /**
     * Each call adds a new set of loads and a new event listener, so attaching twice without
     * detaching runs them twice.
     */
    fun onViewAttached(view: HomeActivityLifecycle.View) {
        this.view = view
        view.setBottomNavigationNotification()
        getVenueLocations(false)
        loadTabCanvas()
        loadUnreadMessages()
        loadActiveBooking()
        checkMember()
        checkPresenceLocation()
        // Cancellation events move to the main thread before they touch the view, and errors from
        // the bus are ignored.
        disposables.add(RxBus.instance().listen(BookingCancelledEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.view?.showBookingCanceled() }, {}))
    }

    fun onViewDetached() {
        // clear() disposes the chains but keeps the container usable, so a later onViewAttached
        // can add new ones.
        disposables.clear()
        view = null
    }

    /** Shows the venue's locations with the selected one, the first when none is selected. */
    fun getVenueLocations(force: Boolean) {
        // Only the first list and the first selected id are used. If the id stream ends empty,
        // first(-1) gives -1, which picks locations[0] unless a location has that id. For example,
        // locations 4 and 9 with 9 selected give location 9, while a selected 12 gives location 4.
        disposables.add(venueRepository.getLocations(force)
            .firstOrError()
            .flatMap { locations ->
                venueRepository.selectedLocationId.first(-1).map { selectedId ->
                    Pair(locations, locations.firstOrNull { it.locationId == selectedId } ?: locations[0])
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showVenueLocations(it.first, it.second) }, ::onError))
    }

    /** A location of another venue switches the venue too, which only a network allows. */
    fun selectVenueLocation(venueId: Int, locationId: Int) {
        // Suppose the current venue is 2 and the call asks for venue 3 and location 8. On a
        // network, venueId becomes 3 and then location 8 is selected; otherwise only location 8 is
        // selected and the venue stays 2.
        if (venueId != venueRepository.venueId && venueRepository.isNetwork) {
            venueRepository.venueId = venueId
        }
        venueRepository.selectVenueLocation(locationId)
    }

    /** Takes the groups the pages last loaded, for the page shown next. */
    fun saveFragmentCache() {
        // The list is reset first, so an earlier call's groups are never read. It stays empty
        // until the cached homepage emits, and an error also leaves it empty.
        homePageGroups = emptyList()
        disposables.add(venueRepository.getCachedHomepageForSelectedVenueLocation()
            .subscribe({ homePageGroups = it }, {}))
        // Connect groups and feed items are read straight from the repositories, unlike the
        // homepage groups, which come through a subscription.
        connectGroups = connectRepository.cachedGroups
        feedItems = feedRepository.cachedItems
    }

    fun getCachedConnectGroupArray(): List<Group> = connectGroups

    fun getCachedHomePageGroupArray(): List<Group> = homePageGroups

    fun getCachedFeedArray(): List<FeedItem> = feedItems

    fun clearFeedCache() {
        feedItems = emptyList()
        feedRepository.clearCache()
    }

    private fun loadTabCanvas() {
        disposables.add(venueRepository.getCanvasList()
            .withDefaultThreading()
            .subscribe({ canvases ->
                val tabCanvas = canvases.firstOrNull { it.type() == TAB_BAR_CANVAS }
                // The flag is stored even when no view is attached, before the view is updated.
                venueRepository.hasTabCanvas = tabCanvas != null
                if (tabCanvas != null) view?.showTabCanvas(tabCanvas) else view?.removeTabCanvas()
            }, ::onError))
    }

    private fun loadUnreadMessages() {
        // The badge updates on each emitted count, with true for any count above zero. The sync
        // call below runs as a separate chain and reports its failures to onError.
        disposables.add(connectRepository.unreadMessages()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { view?.showUnreadMessages(it > 0) })
        disposables.add(connectRepository.syncUnreadMessages().withDefaultThreading().subscribe({}, ::onError))
    }

    private fun loadActiveBooking() {
        // An empty list shows the no-booking state; otherwise the whole list is wrapped in
        // ActiveBookings.
        disposables.add(bookingsRepository.getActiveBookings()
            .withDefaultThreading()
            .subscribe({ bookings ->
                if (bookings.isEmpty()) view?.showNoActiveBooking() else view?.showActiveBooking(ActiveBookings(bookings))
            }, ::onError))
    }

    /** An inactive member cannot go on; an active one with empty onboarding fields is offered the overview. */
    private fun checkMember() {
        // Without an authenticated user, no status check runs.
        val user = APIAuthService.getAuthenticatedUser(app) ?: return
        disposables.add(userRepository.getUserStatus(user.email)
            .flatMapMaybe { status ->
                if (status.memberStatus != Member.ACTIVE_MEMBER) {
                    view?.invalidMember()
                    // An empty Maybe ends the chain, so the onboarding step below never runs for
                    // an inactive member.
                    Maybe.empty()
                } else {
                    userRepository.getUserDetail(user.userId).toMaybe()
                }
            }
            .subscribe({ detail ->
                val assets = OnBoardingAssets.fromUserDetail(detail)
                if (assets.emptyFields.isNotEmpty()) view?.showOnBoardingOverview(assets)
            }, ::onError))
    }

    /** A 426 (upgrade required) error shows the page the server names in its detail. */
    private fun onError(error: Throwable) {
        // Only ApiRequestException and HttpException carry a code. Any other error returns here
        // without touching the view, and a missing message or detail becomes an empty string.
        val (code, message, detail) = when (error) {
            is ApiRequestException -> Triple(error.code, error.errorMessage ?: "", error.detail ?: "")
            is HttpException -> Triple(error.code(), error.message(), "")
            else -> return
        }
        // A 426 whose detail starts with http shows the update screen with AlertWebview(detail,
        // message). A 426 with any other detail passes null, and every other code shows nothing.
        if (code == 426) view?.showUpdateRequired(if (detail.startsWith("http")) AlertWebview(detail, message) else null)
    }

    /** The sheet offers the location where the member's last presence report placed them. */
    private fun checkPresenceLocation() {
        // If presence reports location 7 while 5 is selected, the sheet offers location 7;
        // presence at 5 yields an empty list, and nothing is shown. Only the first presence,
        // selected id and location list are used, and failures are ignored.
        disposables.add(locationRepository.presence()
            .firstOrError()
            .flatMap { presence ->
                venueRepository.selectedLocationId.first(-1).flatMap { selectedId ->
                    venueRepository.getLocations(false).firstOrError().map { locations ->
                        locations.filter { it.locationId == presence.locationId && it.locationId != selectedId }
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wrong: List<VenueLocation> -> wrong.firstOrNull()?.let { view?.showWrongLocationBottomSheet(it) } }, {}))
    }

    companion object {
        /**
         * loadTabCanvas compares this value with each canvas's type().
         */
        private const val TAB_BAR_CANVAS = "MOBILE_TAB_BAR_ITEM"
    }
}
