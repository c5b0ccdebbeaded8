/*
 * Puts the canvas list into the shared memory cache under one fixed key, with the current time
 * from the injected time source stored alongside it.
 */
package prilatia.net.optixapp.canvas.data

import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

class CanvasMemoryCache(private val memoryCache: MemoryCache, private val timeSource: TimeSource) {

    fun putCanvases(canvases: List<CanvasInfoQuery.AppCanvase>) {
        memoryCache.put(KEY, canvases, timeSource.now())
    }

    private companion object {
        const val KEY = "canvases"
    }
}
