/*
 * Thin Timber wrappers that tag every message "Locations" at debug, info, warn or error level,
 * passing the arguments on as format arguments.
 */
package prilatia.net.optixapp.geolocation.utils

import timber.log.Timber

object LocationsLog {
    private const val TAG = "Locations"

    @JvmStatic
    fun d(message: String, vararg args: Any?) = Timber.tag(TAG).d(message, *args)

    @JvmStatic
    fun i(message: String, vararg args: Any?) = Timber.tag(TAG).i(message, *args)

    @JvmStatic
    fun w(message: String, vararg args: Any?) = Timber.tag(TAG).w(message, *args)

    @JvmStatic
    fun e(message: String, vararg args: Any?) = Timber.tag(TAG).e(message, *args)
}
