/*
 * Remote source contract: fetches a location's groups by location and venue ID.
 */
package prilatia.net.optixapp.homepage.data

import io.reactivex.Single

import prilatia.net.optixapp.homepage.model.Group

interface HomepageRemoteStorage {
    fun getGroups(locationId: Int, venueId: Int): Single<List<Group>>
}
