/*
 * Keeps venue data for the life of the process: the venue and its locations in static members of
 * APIVenueService, and the workspaces in a field of this instance. Each stream reads its value
 * when subscribed and completes empty while that value is null.
 */
package prilatia.net.optixapp.venue

import android.content.Context

import io.reactivex.Flowable
import io.reactivex.Maybe

import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.dataModels.Resource
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * The venue's data for this process. The venue and its locations live in APIVenueService, where
 * the screens read them.
 */
class VenueInMemoryCache(private val app: Context) : VenueLocalDataStore {
    /**
     * Volatile so a list saved on one thread is seen by a subscriber on another.
     */
    @Volatile private var savedWorkspaces: List<Resource>? = null

    /**
     * Uses the same preference-backed selection as the disk cache, so both stores report the same
     * location.
     */
    override val selectedLocationId: Flowable<Int>
        get() = selectedLocationIdOf(app)

    override val venue: Flowable<Venue>
        get() = Maybe.fromCallable<Venue> { APIVenueService.venue }.toFlowable()

    override fun saveVenue(venue: Venue) {
        APIVenueService.venue = venue
    }

    override val workspaces: Flowable<List<Resource>>
        get() = Maybe.fromCallable<List<Resource>> { savedWorkspaces }.toFlowable()

    override fun saveWorkspaces(workspaces: List<Resource>) {
        savedWorkspaces = workspaces
    }

    override val venueLocations: Flowable<List<VenueLocation>>
        get() = Maybe.fromCallable<List<VenueLocation>> { APIVenueService.venueLocations }.toFlowable()

    override fun saveVenueLocations(venueLocations: List<VenueLocation>) {
        APIVenueService.venueLocations = venueLocations
    }
}
