package prilatia.net.optixapp.geolocation.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * Venue geofences are proximity alerts that all share one broadcast PendingIntent.
 */
public final class GeoFenceInitializer {
    static final String ACTION_GEOFENCE = "prilatia.net.optixapp.GEOFENCE";

    private GeoFenceInitializer() {
    }

    /**
     * Removes the geofences, if any were registered.
     */
    public static void release(Context context) {
        Intent intent = new Intent(ACTION_GEOFENCE).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                locationManager.removeProximityAlert(pendingIntent);
            } catch (SecurityException e) {
                // Without the location permission no alert can have been added.
            }
            pendingIntent.cancel();
        }
    }
}
