/*
 * Static device helpers: the Android ID, or an empty string when the system returns null, and a
 * check rejecting null, blank or the placeholder unknown SSID.
 */
package prilatia.net.optixapp.geolocation.monitoring

import android.content.Context
import android.provider.Settings

object DeviceMetrics {
    private const val UNKNOWN_SSID = "<unknown ssid>"

    @JvmStatic
    fun getDeviceID(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun isValidWifiNetwork(ssid: String?): Boolean = !ssid.isNullOrBlank() && ssid != UNKNOWN_SSID
}
