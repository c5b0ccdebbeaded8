package prilatia.net.optixapp.homepage.data

import io.reactivex.Maybe

import prilatia.net.optixapp.homepage.model.Group

interface HomepageLocalStorage {
    fun putGroups(locationId: Int, groups: List<Group>)

    /** Completes empty when no fresh groups are kept for the location. */
    fun getGroups(locationId: Int): Maybe<List<Group>>
}
