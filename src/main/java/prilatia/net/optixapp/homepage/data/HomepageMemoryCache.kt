/*
 * Stores homepage groups in the shared MemoryCache under a per-location key stamped with the
 * TimeSource's current time, and reads them back only while they are young enough.
 */
package prilatia.net.optixapp.homepage.data

import io.reactivex.Maybe

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

/** Keeps each location's groups for MAX_AGE_MS. */
class HomepageMemoryCache(private val memoryCache: MemoryCache, private val timeSource: TimeSource) : HomepageLocalStorage {

    override fun putGroups(locationId: Int, groups: List<Group>) {
        memoryCache.put(key(locationId), groups, timeSource.now())
    }

    /**
     * Maybe.fromCallable completes empty when the cache returns null, which is how stale or
     * missing entries surface.
     */
    override fun getGroups(locationId: Int): Maybe<List<Group>> = Maybe.fromCallable {
        memoryCache.get<List<Group>>(key(locationId), MAX_AGE_MS, timeSource.now())
    }

    /**
     * Location 42 maps to "homepage_groups_42".
     */
    private fun key(locationId: Int) = "homepage_groups_$locationId"

    private companion object {
        /**
         * 10 × 60 × 1000 = 600,000 ms, ten minutes.
         */
        const val MAX_AGE_MS = 10 * 60 * 1000L
    }
}
