/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package prilatia.net.optixapp.utilities

class TimeSource {
    fun now(): Long = System.currentTimeMillis()
}
