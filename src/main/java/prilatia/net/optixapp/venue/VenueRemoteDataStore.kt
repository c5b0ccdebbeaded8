/*
 * Interface for venue data fetched from the server: issue reports with an optional note and image,
 * the venue's locations and plans, workspace amenities, network details, and venue lists looked up
 * by member email or by coordinates.
 */
package prilatia.net.optixapp.venue

import io.reactivex.Flowable
import io.reactivex.Single

import java.io.File

import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.plans.model.PlanKotlin
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork

interface VenueRemoteDataStore {
    /**
     * note and imageFile are nullable, so a report can be sent with neither.
     */
    fun reportIssue(category: String, subcategory: String, locationId: Int, workspaceId: Int,
                    note: String?, imageFile: File?): Flowable<Boolean>

    fun getVenueLocations(): Flowable<List<VenueLocation>>

    fun getVenueLocation(locationId: Int): Flowable<VenueLocation>

    fun getAllPlans(): Single<List<PlanKotlin>>

    fun getUserVenueList(email: String): Flowable<List<VenueListItem>>

    /**
     * Takes longitude before latitude.
     */
    fun getVenueList(longitude: Double, latitude: Double): Single<List<VenueListItem>>

    fun getWorkspaceAmenities(): Single<List<Amenity>>

    fun getVenue(venueId: Int): Single<Venue>

    fun getIsNetwork(): Single<Boolean>

    fun getVenueNetwork(venueId: Int): Single<VenueNetwork>
}
