/*
 * A singleton facade over presence calls: it builds one PresenceApi from the injected application,
 * Retrofit, Gson and VenueManager, then forwards report and presence to it unchanged.
 */
package prilatia.net.optixapp.geolocation

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.geolocation.model.Measurements
import prilatia.net.optixapp.geolocation.model.Presence
import prilatia.net.optixapp.geolocation.service.PresenceApi
import prilatia.net.optixapp.geolocation.service.PresenceRemoteDataStore
import prilatia.net.optixapp.venue.VenueManager
import retrofit2.Retrofit

@Singleton
class LocationRepository @Inject constructor(
        application: PrilatiaApplication,
        retrofit: Retrofit,
        gson: Gson,
        venueManager: VenueManager
) {
    /**
     * Typed as the PresenceRemoteDataStore interface, so only report and presence are reachable
     * through this field.
     */
    private val remote: PresenceRemoteDataStore = PresenceApi(application, retrofit, gson, venueManager)

    fun report(measurements: Measurements): Single<Boolean> = remote.report(measurements)

    fun presence(): Observable<Presence> = remote.presence()
}
