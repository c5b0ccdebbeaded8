/*
 * Saves a venue's payment-method availability, member tracking level and per-location timezone ids
 * into a private preferences file, and resolves a location id to a TimeZone. Timezone lookups use
 * the location list kept in memory once writeLocationTimezones has run in this process, otherwise
 * the saved strings. Callers share one lazily created instance from with().
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.TimeZone;

import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

/**
 * Saving the venue settings and location timezones into local prefs and using them whenever needed.
 */

public class VenueSettings {

    private static final String AVAILABLE_PAYMENT_METHODS = "venue_settings.available_payment_methods";
    private static final String MEMBER_TRACKING_LEVEL = "venue_settings.member_tracking_level";
    /**
     * The prefix is joined with the location id, so location 42 is saved under
     * "venue.location_timezone_42".
     */
    private static final String LOCATION_TIMEZONE = "venue.location_timezone_";

    private static final String TAG = "venue_settings";
    private static VenueSettings SINGLETON;

    private final SharedPreferences prefs;
    private Venue venue;
    /**
     * Once set, getLocationTimezone uses this list instead of preferences.
     */
    private List<VenueLocation> venueLocations;

    private VenueSettings(Context context) {
        prefs = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".specialities", Context.MODE_PRIVATE);
    }

    public static VenueSettings with(final Context context) {
        if (SINGLETON == null) {
            synchronized (VenueSettings.class) {
                if (SINGLETON == null) {
                    SINGLETON = new VenueSettings(context);
                }
            }
        }
        return SINGLETON;
    }

    public void writeSettings(Venue venue) {
        this.venue = venue;
        SharedPreferences.Editor editor = prefs.edit();
        // The gateway's availability is saved as 1 or 0, which hasAnyPaymentMethods compares
        // against 1.
        editor.putInt(AVAILABLE_PAYMENT_METHODS, venue.payoutGateway.payoutMethodAvailable()
                ? 1
                : 0);
        // With no membership, the saved tracking level is left unchanged.
        if (venue.membership != null) {
            editor.putInt(MEMBER_TRACKING_LEVEL, venue.membership.memberTracking);
        }
        editor.apply();
    }

    public void writeLocationTimezones(final List<VenueLocation> venueLocations) {
        // The list is kept even when empty, before the check throws; later lookups then fail for
        // any id.
        this.venueLocations = venueLocations;
        if (venueLocations.isEmpty()) {
            throw new IllegalStateException("Venue does not have any location.");
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (final VenueLocation venueLocation : venueLocations) {
            editor.putString(LOCATION_TIMEZONE + String.valueOf(venueLocation.locationId),
                    venueLocation.timezone);
        }
        editor.apply();
    }

    public TimeZone getLocationTimezone(final int locationId) {
        if (venueLocations != null) {
            // -1 falls back to the first known location
            int targetId = locationId == -1
                    ? venueLocations.isEmpty()
                    ? -1
                    : venueLocations.get(0).locationId
                    : locationId;
            for (final VenueLocation venueLocation : venueLocations) {
                if (targetId == venueLocation.locationId) {
                    return TimeZone.getTimeZone(venueLocation.timezone);
                }
            }
            // An id missing from the in-memory list always throws; it never falls back to
            // preferences.
            throw new IllegalArgumentException("Could not get location timezone. Venue does not have any location associated with ID " + locationId);
        } else {
            String targetId = LOCATION_TIMEZONE + String.valueOf(locationId);
            // Without an in-memory list, -1 is logged and answered with the device's default
            // timezone.
            if (-1 == locationId) {
                Timber.e("Could not get location timezone. Venue does not have any location associated with ID " + locationId);
                return TimeZone.getDefault();
            } else if (!prefs.contains(targetId)) {
                // An id with no saved timezone throws rather than returning a default.
                throw new IllegalArgumentException("Could not get location timezone. Venue does not have any location associated with ID " + locationId);
            } else {
                String timeZone = prefs.getString(targetId, null);
                // A stored null timezone string stops the lookup with an IllegalStateException.
                assertNonNull(timeZone);
                return TimeZone.getTimeZone(timeZone);
            }
        }
    }

    public boolean hasAnyPaymentMethods() {
        // Defaults to false when writeSettings has never saved a value.
        return prefs.getInt(AVAILABLE_PAYMENT_METHODS, 0) == 1;
    }

    public int getMemberTrackingLevel() {
        // Defaults to 1 when no tracking level was ever saved.
        return prefs.getInt(MEMBER_TRACKING_LEVEL, 1);
    }

    private void assertNonNull(Object o) {
        if (o == null) {
            throw new IllegalStateException("Did you try to get location settings before app read them from server? " +
                    "Make sure you fetch location settings from server before reading them.");
        }
    }
}
