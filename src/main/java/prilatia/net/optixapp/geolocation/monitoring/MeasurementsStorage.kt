package prilatia.net.optixapp.geolocation.monitoring

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import androidx.core.content.ContextCompat
import io.reactivex.Single
import javax.inject.Inject
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.geolocation.model.Measurements
import prilatia.net.optixapp.utilities.PersistenceUtil

/**
 * Takes one measurement of the device as it is now. Missing values become "" (or a null location)
 * because the report's form fields reject nulls.
 */
class MeasurementsStorage @Inject constructor(private val context: PrilatiaApplication) {

    fun createMeasurements(): Single<Measurements> = Single.fromCallable {
        Measurements(
                System.currentTimeMillis() / 1000,
                PersistenceUtil.getFireBaseToken(context) ?: "",
                (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
                        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
                wifiName(),
                lastKnownLocation())
    }

    private fun wifiName(): String {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The SSID comes wrapped in quotes when it is readable as UTF-8.
        return wifi.connectionInfo?.ssid?.removeSurrounding("\"") ?: ""
    }

    private fun lastKnownLocation(): Location? {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }
}
