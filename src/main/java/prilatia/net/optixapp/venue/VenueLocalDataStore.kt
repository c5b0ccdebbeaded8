package prilatia.net.optixapp.venue

import io.reactivex.Flowable

import prilatia.net.optixapp.dataModels.Resource
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/** A cache of the venue's data; each stream completes without emitting when it holds nothing. */
interface VenueLocalDataStore {
    val selectedLocationId: Flowable<Int>

    val venue: Flowable<Venue>

    fun saveVenue(venue: Venue)

    val workspaces: Flowable<List<Resource>>

    fun saveWorkspaces(workspaces: List<Resource>)

    val venueLocations: Flowable<List<VenueLocation>>

    fun saveVenueLocations(venueLocations: List<VenueLocation>)
}
