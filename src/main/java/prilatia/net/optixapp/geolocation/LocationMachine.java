/*
 * Static entry points for presence reporting: powering up hands off to SyncManager's location
 * sync, and shutting down stops ReportingService; the private constructor blocks instances.
 */
package prilatia.net.optixapp.geolocation;

import android.content.Context;

import prilatia.net.optixapp.geolocation.service.ReportingService;
import prilatia.net.optixapp.services.SyncManager;

/**
 * Starts and stops the member's presence reporting.
 */
public final class LocationMachine {
    private LocationMachine() {
    }

    public static void powerUp(Context context) {
        SyncManager.maybeSyncLocations(context);
    }

    public static void shutdown(Context context) {
        ReportingService.stop(context);
    }
}
