/*
 * Loads and caches the data a venue needs: venue details, workspaces, locations, canvases,
 * homepage groups, feedback reports and the app check. It draws on a Retrofit-backed remote store,
 * an Apollo GraphQL client and in-memory and disk caches. Most reads build three sources (memory
 * cache, then disk cache, then server), and unless the caller invalidates, they concatenate them
 * and keep the first emission, so an empty cache falls through to the next source. Server and disk
 * results are written back into the faster caches. The stored selected location id drives the
 * homepage, filter and selected-location lookups, while the venue id and network flags live in
 * venueManager.
 */
package prilatia.net.optixapp.venue

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.rx2.Rx2Apollo

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.io.File

import retrofit2.Retrofit

import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.MobileAppCheckQuery
import prilatia.net.optixapp.ResourcesQuery
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.DeviceInformation
import prilatia.net.optixapp.dataModels.MobileAppCheckInfo
import prilatia.net.optixapp.dataModels.Resource
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException
import prilatia.net.optixapp.homepage.data.HomepageGQL
import prilatia.net.optixapp.homepage.data.HomepageLocalStorage
import prilatia.net.optixapp.homepage.data.HomepageMemoryCache
import prilatia.net.optixapp.homepage.data.HomepageRemoteStorage
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.persistence.DiskCache
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.type.MobileAppPlatform
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.utilities.rx.downloadVenueLogoImage
import prilatia.net.optixapp.venue.feedback.Issue
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.venue.venueLocation.VenueLocationChangedEvent
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork

/**
 * Builds its own remote stores and caches from the injected Retrofit, Apollo and cache objects, so
 * every call below shares one memory cache and one disk cache per repository instance.
 */
class VenueRepository(
    private val app: PrilatiaApplication,
    private val venueManager: VenueManager,
    private val authManager: AuthManager,
    retrofit: Retrofit,
    val apollo: ApolloClient,
    memoryCache: MemoryCache,
    diskCache: DiskCache,
    val canvasMemoryCache: CanvasMemoryCache
) {

    /**
     * Used only by the homepage memory cache built below.
     */
    private val timeSource = TimeSource()

    private val venueApi: VenueRemoteDataStore = VenueAPI(app, retrofit, venueManager, authManager)
    private val homepageGQL: HomepageRemoteStorage =
        HomepageGQL(apollo, canvasMemoryCache, app = app,
                    authManager = authManager, retrofit = retrofit)
    private val homepageCache: HomepageLocalStorage = HomepageMemoryCache(memoryCache, timeSource)

    /**
     * Besides venue data, this store is also the source of the selected location id.
     */
    internal val venueDiskCache: VenueLocalDataStore = VenueDiskCache(app, diskCache)
    private val venueInMemoryCache: VenueLocalDataStore = VenueInMemoryCache(app)

    /**
     * Reads from the disk store on each access, and the callers in this class take only its first
     * element.
     */
    val selectedLocationId: Flowable<Int>
        get() = venueDiskCache.selectedLocationId

    /**
     * Queries below read this value when they are built, so a change here affects only calls made
     * afterwards.
     */
    var venueId: Int
        get() = venueManager.getVenueId()
        set(venueId) {
            venueManager.setVenueId(venueId)
        }

    val isOptixShowcase: Boolean
        get() = venueManager.isOptixShowcase()

    val isOptixContainer: Boolean
        get() = venueManager.isOptixContainer()

    var isNetwork: Boolean
        get() = venueManager.isNetwork()
        set(network) {
            venueManager.setNetwork(network)
        }

    val isVenueSelected: Boolean
        get() = venueManager.isVenueSelected()

    /**
     * Stays false until getCanvasInfo has run; it becomes true only when at least one returned
     * canvas has type MOBILE_TAB_BAR_ITEM. getCanvasList never changes it.
     */
    var hasTabCanvas = false

    /**
     * Runs venue, workspaces, canvas info and locations strictly in sequence through flatMap,
     * ignoring each stage's value and emitting only the final locations list. Workspaces and
     * canvases are skipped (replaced by just(false)) unless a member with a positive id is logged
     * in. An error at any stage ends the whole chain.
     */
    fun getFullVenueInfo(invalidateCache: Boolean): Flowable<List<VenueLocation>> {

        return downloadVenueLogoImage(getVenue(invalidateCache), app, venueManager)
            .flatMap {
                // The login check is made again at each stage, when the previous stage emits,
                // rather than once at call time.
                if (authManager.isLoggedIn && authManager.memberId() > 0) {
                    getWorkspaces(invalidateCache)
                } else {
                    Flowable.just(false)
                }
            }
            .flatMap {
                if (authManager.isLoggedIn && authManager.memberId() > 0) {
                    getCanvasInfo(venueId)
                } else {
                    Flowable.just(false)
                }
            }
            .flatMap {
                getLocations(invalidateCache)
            }
    }

    /**
     * Response errors never fail this stream: they clear the canvas cache, reset hasTabCanvas and
     * still emit true, which lets getFullVenueInfo continue to locations.
     */
    private fun getCanvasInfo(venueId: Int): Flowable<Boolean> {
        val builder = CanvasInfoQuery.builder().organization_id(venueId.toString())
        val canvasInfoQueryCall = apollo.query(builder.build())

        // Single.fromObservable fails if the query observable completes without a value or emits
        // more than one.
        return Single.fromObservable(
            Rx2Apollo.from(canvasInfoQueryCall).map {
                if (it.hasErrors()) {
                    canvasMemoryCache.putCanvases(emptyList())
                    hasTabCanvas = false
                }
                else{
                    val canvases = it.data?.appCanvases() ?: emptyList()
                    canvasMemoryCache.putCanvases(canvases)
                    // Reset before scanning so a true left over from an earlier response cannot
                    // survive a new list. For example, canvases of types A and MOBILE_TAB_BAR_ITEM
                    // leave it true, and a later list with only A sets it back to false.
                    hasTabCanvas = false
                    canvases.forEach {
                        if (it.type() == "MOBILE_TAB_BAR_ITEM"){
                            hasTabCanvas = true
                        }
                    }
                }
                true
            })
            .toFlowable()
    }

    /**
     * concat subscribes to each source only after the previous one completes, and take(1) cancels
     * the rest once one emits. So the server is called only when both caches are empty, and a disk
     * hit is copied into memory.
     */
    fun getVenue(invalidateCache: Boolean): Flowable<Venue> {
        val fromInMemoryCache = venueInMemoryCache.venue

        val fromDiskCache = venueDiskCache.venue
            .doOnNext { savedVenue ->
                venueInMemoryCache.saveVenue(savedVenue)
            }

        // The venue id is read from venueManager when this method is called, not when the result
        // is subscribed.
        val fromApi = venueApi.getVenue(venueManager.getVenueId()).toFlowable()
            .doOnNext { savedVenue ->
                venueDiskCache.saveVenue(savedVenue)
                venueInMemoryCache.saveVenue(savedVenue)
            }

        // With invalidateCache the caches are skipped for reading but still refreshed by the
        // doOnNext above.
        var observable = fromApi
        if (!invalidateCache) {
            observable = Flowable.concat(fromInMemoryCache, fromDiskCache, fromApi).take(1)
        }

        return observable.withDefaultThreading()
    }

    /**
     * Always fetches OPTIX_VENUE_ID and writes the result into the same caches that getVenue reads
     * from.
     */
    fun getOriginalVenue(): Flowable<Venue> {
        val fromApi = venueApi.getVenue(OPTIX_VENUE_ID).toFlowable()
            .doOnNext { savedVenue ->
                venueDiskCache.saveVenue(savedVenue)
                venueInMemoryCache.saveVenue(savedVenue)
            }
        return fromApi.withDefaultThreading()
    }

    /**
     * Side effects run in map: the server flag is stored, and when the venue is neither a network
     * nor a container, venueId is switched to OPTIX_VENUE_ID. For example, false from the server
     * with isOptixContainer false changes venueId to BuildConfig.VENUE_ID. The server value itself
     * passes through unchanged.
     */
    fun getIsNetwork(): Flowable<Boolean> {
        return venueApi.getIsNetwork().toFlowable().map {
            isNetwork = it
            if(!isNetwork && !isOptixContainer){
                venueId = OPTIX_VENUE_ID
            }
            it
        }
    }

    /**
     * Logged-out callers, or members with id 0 or less, get an empty list at once, and no cache or
     * server is touched. Otherwise it uses the same cache-first pattern as getVenue, with the
     * GraphQL resources query for the current venueId.
     */
    fun getWorkspaces(invalidateCache: Boolean): Flowable<List<Resource>> {
        if (authManager.isLoggedIn && authManager.memberId() > 0) {
            val fromInMemoryCache = venueInMemoryCache.workspaces

            val fromDiskCache = venueDiskCache.workspaces
                .doOnNext { savedWorkspaces ->
                    venueInMemoryCache.saveWorkspaces(savedWorkspaces)
                }

            val builder = ResourcesQuery.builder()
            builder.organization_id(venueId.toString())
            val getWorkspacesQueryCall = apollo.query(builder.build())

            val fromApi = Single.fromObservable(
                Rx2Apollo.from(getWorkspacesQueryCall).map(workspacesServerMapper)
            )
                .toFlowable()
                .doOnNext { savedWorkspaces ->
                    venueDiskCache.saveWorkspaces(savedWorkspaces)
                    venueInMemoryCache.saveWorkspaces(savedWorkspaces)
                }

            var observable = fromApi
            if (!invalidateCache) {
                observable = Flowable.concat(fromInMemoryCache, fromDiskCache, fromApi)
                    .take(1)
            }
            return observable.withDefaultThreading()
        }
        return Flowable.just(emptyList())
    }

    /**
     * Always allows cached workspaces, so the lookup can return stale data. When logged out, the
     * filter sees an empty list.
     */
    fun getWorkspaceById(id: Int): Flowable<Optional<Resource>> {
       return getWorkspaces(invalidateCache = false)
            .map(workspaceByIdFilter(id))

    }

    /**
     * Returns the raw GraphQL resource data with no login check and no caching, mapped by
     * workspacesMapper instead of the server mapper.
     */
    fun getWorkspaces(): Flowable<List<ResourcesQuery.Data1>> {
        val builder = ResourcesQuery.builder()
        builder.organization_id(venueId.toString())
        val getWorkspacesQueryCall = apollo.query(builder.build())

        return Single.fromObservable(
            Rx2Apollo.from(getWorkspacesQueryCall).map(workspacesMapper)
        )
            .toFlowable()
    }

    fun reportIssue(
        issueTitle: String,
        optionTitle: String,
        locationId: Int,
        workspaceId: Int,
        note: String?,
        imageFile: File? = null
    ): Flowable<Boolean> {
        return venueApi.reportIssue(issueTitle, optionTitle, locationId, workspaceId, note, imageFile).withDefaultThreading()
    }

    /**
     * The option title is read when this method is called, so selectedOption must be a valid index
     * into options or the call throws before any stream is created.
     */
    fun reportIssue(
        issue: Issue,
        locationId: Int,
        workspaceId: Int,
        note: String?,
        imageFile: File? = null
    ): Flowable<Boolean> {
        return venueApi.reportIssue(issue.title, issue.options[issue.selectedOption].title, locationId, workspaceId, note, imageFile).withDefaultThreading()
    }

    /**
     * On a server fetch, zip waits for the locations and the workspaces, then the BiFunction
     * merges them. Workspaces are read cache-first, and they are empty when logged out, so
     * locations still arrive. Each result passes through saveVenueLocations, whose exception for
     * an empty list becomes the stream's error.
     */
    fun getLocations(invalidateCache: Boolean): Flowable<List<VenueLocation>> {
        val fromInMemoryCache = venueInMemoryCache.venueLocations

        val fromDiskCache = venueDiskCache.venueLocations
            .doOnNext { savedLocations -> saveVenueLocations(savedLocations) }

        var fromApi = Flowable.zip(
            venueApi.getVenueLocations(),
            getWorkspaces(false),
            getVenueLocationWith24Data()
        ).doOnNext { savedLocations -> saveVenueLocations(savedLocations) }

        if (!invalidateCache) {
            fromApi =
                Flowable.concat(fromInMemoryCache, fromDiskCache, fromApi).take(1)
        }
        return fromApi.withDefaultThreading()
    }

    /**
     * Completes without emitting when both caches are empty, and it never calls the server.
     */
    fun getLocationsFromCacheOnly(): Flowable<List<VenueLocation>> {
        val fromInMemoryCache = venueInMemoryCache.venueLocations

        val fromDiskCache = venueDiskCache.venueLocations
            .doOnNext { savedLocations -> saveVenueLocations(savedLocations) }

        return Flowable.concat(fromInMemoryCache, fromDiskCache)
            .take(1)
            .withDefaultThreading()
    }

    /**
     * The empty check comes before any write, so an empty list never replaces stored locations.
     * Because it is called from doOnNext, the thrown ApiRequestException (code 401) reaches
     * subscribers as an onError.
     */
    private fun saveVenueLocations(savedLocations: List<VenueLocation>) {
        if (savedLocations.isEmpty()) {
            // No locations means the app is unavailable for this organization
            throw ApiRequestException(
                401,
                "This app is no longer available for this organization.",
                "Please contact your organization admin for more information."
            )
        }

        // Disk-cache hits also pass through here, so the disk store is rewritten with the
        // locations it just returned.
        venueDiskCache.saveVenueLocations(savedLocations)
        venueInMemoryCache.saveVenueLocations(savedLocations)

        PersistenceUtil.setDefaultVenueLocationIdIfNotSelectedByUser(app, savedLocations)
        VenueSettings.with(app).writeLocationTimezones(savedLocations)
    }

    /**
     * Flattens the possibly cached location list, keeps the first location whose id matches, and
     * completes empty when none does.
     */
    fun getVenueLocation(locationId: Int): Maybe<VenueLocation> {
        return getLocations(false)
            .flatMapIterable(venueLocationsFlattener)
            .filter(venueLocationFilter(locationId))
            .firstElement()
    }

    /**
     * Bypasses both caches and saves nothing.
     */
    fun getVenueLocationFromServer(locationId: Int): Flowable<VenueLocation> {
        return venueApi.getVenueLocation(locationId).withDefaultThreading()
    }

    /**
     * Takes only the first stored id. The result is empty if there is no id or no matching
     * location.
     */
    fun getSelectedVenueLocation(): Maybe<VenueLocation> {
        return selectedLocationId.firstElement()
            .flatMap { locationId -> getVenueLocation(locationId) }
    }


    /**
     * Tries each id the selection stream emits and keeps the first location found. If the stream
     * ends with no match, firstOrError fails with NoSuchElementException, which is passed to the
     * error logger.
     */
    fun selectedVenueLocation(): Single<VenueLocation> {
        return selectedLocationId
            .flatMap { locationId ->
                getVenueLocation(locationId).toFlowable() }
            .firstOrError()
            .doOnError(selectedVenueLocationErrorLogger)
    }

    /**
     * Persists the id before broadcasting, so it is already stored when subscribers receive the
     * change event.
     */
    fun selectVenueLocation(locationId: Int) {
        PersistenceUtil.selectVenueLocationId(app, locationId)
        RxBus.instance().send(
            VenueLocationChangedEvent(
                locationId
            )
        )
    }

    fun getUserVenueList(email: String): Flowable<List<VenueListItem>> {
        return venueApi.getUserVenueList(email)
            .withDefaultThreading()
    }

    fun getVenueList(longitude: Double, latitude: Double): Flowable<List<VenueListItem>> {
        return venueApi.getVenueList(longitude, latitude).toFlowable()
            .withDefaultThreading()
    }

    fun getVenueNetwork(): Single<VenueNetwork> {
        return venueApi.getVenueNetwork(venueId)
            .withDefaultThreading()
    }

    /**
     * Fails with NoSuchElementException when no location id is stored. The fetched groups are not
     * cached here; saveCachedHomepageForSelectedVenueLocation does that separately.
     */
    fun getHomepageForSelectedVenueLocation(): Flowable<List<Group>> {
        return selectedLocationId.firstOrError()
            .toFlowable()
            .flatMap { locationId ->
                homepageGQL
                    .getGroups(locationId, venueId)
                    .toFlowable()
            }
    }

    /**
     * Stores the groups under the current location id and re-emits the same list, so the call can
     * be chained after a server fetch.
     */
    fun saveCachedHomepageForSelectedVenueLocation(groups: List<Group>): Flowable<List<Group>> {
        return selectedLocationId.firstOrError()
            .toFlowable()
            .map { locationId ->
                homepageCache.putGroups(locationId, groups)
                groups
            }
    }

    /**
     * Like the fetch above, this fails when no location id is stored.
     */
    fun getCachedHomepageForSelectedVenueLocation(): Flowable<List<Group>> {
        return selectedLocationId.firstOrError()
            .toFlowable()
            .flatMap { locationId ->
                homepageCache.getGroups(locationId).toFlowable()
            }
    }


    fun getWorkspaceAmenities(): Single<List<Amenity>> {
        return venueApi.getWorkspaceAmenities()
            .withDefaultThreading()
    }

    /**
     * Resolves the current location id first, then hands the repository itself and all arguments
     * to workspaceFiltersMapper, which builds the filter stream.
     */
    fun getWorkspaceFilters(
        bookingType: String,
        resourceTypeId: String?,
        invalidateCache: Boolean
    ): Flowable<FilterSettings> {

        return selectedLocationId
            .firstOrError()
            .toFlowable()
            .flatMap(workspaceFiltersMapper(this, bookingType, resourceTypeId, invalidateCache))
    }

    /**
     * Unlike getCanvasInfo, a response error fails the Single with the first error's message, or
     * "Canvas error" when that message is null. In that case the canvas cache is left untouched
     * and hasTabCanvas is never changed.
     */
    fun getCanvasList(): Single<List<CanvasInfoQuery.AppCanvase>> {
        val builder = CanvasInfoQuery.builder().organization_id(venueId.toString())
        val canvasInfoQueryCall = apollo.query(builder.build())

        return Single.fromObservable(
            Rx2Apollo.from(canvasInfoQueryCall).map {
                if (it.hasErrors())
                    throw IllegalStateException(it.errors!![0].message ?: "Canvas error")
                else {
                    val canvases = it.data?.appCanvases() ?: emptyList()
                    canvasMemoryCache.putCanvases(canvases)
                    canvases
                }
            })
    }

    /**
     * Calls setWorkspace24Settings on each location object in place with the workspaces, stores
     * the WiFi SSID list from a copy of the locations, and returns the same list it received.
     */
    private fun getVenueLocationWith24Data(): BiFunction<List<VenueLocation>, List<Resource>, List<VenueLocation>> {
        return BiFunction { venueLocations, workspacesFromCache ->

            venueLocations.forEach {
                it.setWorkspace24Settings(workspacesFromCache, false)
            }

            PersistenceUtil.setWifiSSIDList(app, ArrayList(venueLocations))
            venueLocations
        }
    }


    /**
     * Each id is sent only when it is present and positive, and the token only when AppUtil.isNull
     * rejects it. For example, userId null or 0 is omitted, and 42 becomes "42". Device id,
     * platform, trimmed app version, package name and OS version are always sent.
     */
    fun mobileAppCheck(
        userId: Int?,
        authToken: String?,
        memberId: Int?,
        locationId: Int?,
        organizationId: Int?
    ): Flowable<MobileAppCheckInfo> {

        val deviceInfo = DeviceInformation(app)

        val builder = MobileAppCheckQuery.builder()

        userId?.let {
            if (it > 0) {
                builder.user_id(it.toString())
            }
        }
        authToken?.let {
            if (!AppUtil.isNull(it)) {
                builder.auth_token(it)
            }
        }
        memberId?.let {
            if (it > 0) {
                builder.member_id(it.toString())
            }
        }
        locationId?.let {
            if (it > 0) {
                builder.location_id(it.toString())
            }
        }
        organizationId?.let {
            if (it > 0) {
                builder.organization_id(it.toString())
            }
        }

        builder.device_id(deviceInfo.deviceId)
        builder.app_platform(MobileAppPlatform.ANDROID)
        builder.app_version(deviceInfo.trimmedAppVersion())
        builder.app_package_name(deviceInfo.packageName)
        builder.os_version(deviceInfo.osVersion)

        val mobileAppCheckQueryCall = apollo.query(builder.build())

        return Single.fromObservable(
            Rx2Apollo.from(mobileAppCheckQueryCall).map(mobileAppCheckMapper)
        )
            .toFlowable()
    }

    companion object {
        // Venue used when the app is neither a network nor an Optix container
        private const val OPTIX_VENUE_ID = BuildConfig.VENUE_ID
    }
}
