package prilatia.net.optixapp.persistence

import java.util.concurrent.ConcurrentHashMap

/** Process-wide store shared by the memory caches; each entry keeps the time it was put. */
class MemoryCache {
    private val entries = ConcurrentHashMap<String, Pair<Long, Any>>()

    fun put(key: String, value: Any, time: Long) {
        entries[key] = time to value
    }

    /** Null when the key is missing or its entry is older than maxAge at time now. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, maxAge: Long, now: Long): T? =
        entries[key]?.takeIf { now - it.first <= maxAge }?.second as T?
}
