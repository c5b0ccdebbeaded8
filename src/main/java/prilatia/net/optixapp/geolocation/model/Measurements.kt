/*
 * One device snapshot: time, push token, battery, Wi-Fi name and optional location.
 */
package prilatia.net.optixapp.geolocation.model

import android.location.Location

data class Measurements(
        val createdAt: Long,
        val pushToken: String,
        val batteryLevel: Int,
        val wifiSSID: String,
        val location: Location?
)
