/*
 * Stores the venue, its workspaces and its locations in a key-value disk cache under fixed keys,
 * and reads each back as a Flowable that emits the stored value once or completes empty. The
 * selected location id comes from preferences through selectedLocationIdOf, which treats ids of 0
 * or below as no selection and which the in-memory cache also uses.
 */
package prilatia.net.optixapp.venue

import android.content.Context

import com.google.gson.reflect.TypeToken

import io.reactivex.Flowable
import io.reactivex.Maybe

import prilatia.net.optixapp.dataModels.Resource
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.persistence.DiskCache
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/** The venue's data in the app's disk cache, kept across launches. */
class VenueDiskCache(private val app: Context, private val diskCache: DiskCache) : VenueLocalDataStore {

    override val selectedLocationId: Flowable<Int>
        get() = selectedLocationIdOf(app)

    override val venue: Flowable<Venue>
        get() = read(VENUE, object : TypeToken<Venue>() {})

    override fun saveVenue(venue: Venue) = diskCache.put(VENUE, venue)

    /**
     * The anonymous TypeToken subclass keeps the full generic type, so the cache is asked for a
     * List of Resource rather than a raw list.
     */
    override val workspaces: Flowable<List<Resource>>
        get() = read(WORKSPACES, object : TypeToken<List<Resource>>() {})

    override fun saveWorkspaces(workspaces: List<Resource>) = diskCache.put(WORKSPACES, workspaces)

    override val venueLocations: Flowable<List<VenueLocation>>
        get() = read(LOCATIONS, object : TypeToken<List<VenueLocation>>() {})

    override fun saveVenueLocations(venueLocations: List<VenueLocation>) = diskCache.put(LOCATIONS, venueLocations)

    /**
     * Maybe.fromCallable runs the read only when subscribed and completes empty when the cache
     * returns null, which matches the interface's rule that an empty store emits nothing.
     */
    private fun <T : Any> read(key: String, type: TypeToken<T>): Flowable<T> =
        Maybe.fromCallable<T> { diskCache.get<T>(key, type.type) }.toFlowable()

    private companion object {
        const val VENUE = "venue"
        const val WORKSPACES = "venue_workspaces"
        const val LOCATIONS = "venue_locations"
    }
}

/** The stored location selection; completes empty when none is made. */
internal fun selectedLocationIdOf(context: Context): Flowable<Int> =
    Maybe.fromCallable<Int> { PersistenceUtil.getSelectedVenueLocationId(context).takeIf { it > 0 } }.toFlowable()
