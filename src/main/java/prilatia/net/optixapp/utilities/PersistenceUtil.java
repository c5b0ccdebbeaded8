package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * Member and device state kept in the app's preferences file, the one that also holds the stored
 * login and the selected venue.
 */
public class PersistenceUtil {
    private static final String PREFS = BuildConfig.APPLICATION_ID;

    private static final String SWITCHING_VENUE_ID = "switching_venue_id";
    private static final String ACCEPTED_TERMS_VERSION = "accepted_terms_version";
    private static final String WRONG_LOCATION_CHECK_TIME = "wrong_location_check_time";
    private static final String HAVE_SEEN_LATEST_FEED = "have_seen_latest_feed";
    private static final String ONBOARDING_FINISHED = "onboarding_finished";
    private static final String SELECTED_LOCATION_ID = "selected_venue_location_id";
    private static final String LOCATION_SELECTED_BY_USER = "venue_location_selected_by_user";
    private static final String WIFI_SSID_LIST = "wifi_ssid_list";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String UNREAD_COUNT = "unread_messages_count";

    /** After a location switch the wrong-location sheet stays away this long. */
    private static final long WRONG_LOCATION_CHECK_INTERVAL_MS = 12 * 60 * 60 * 1000L;

    /** Key prefixes that survive flush: the selected venue, onboarding and device values. */
    private static final String[] KEPT_BY_FLUSH = {"optix_organization_", "is_network", ONBOARDING_FINISHED,
            FIREBASE_TOKEN, "release_notes_shown_"};

    private final SharedPreferences prefs;

    public PersistenceUtil(Context context) {
        prefs = prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Removes the member's data, the stored login among it, and keeps the KEPT_BY_FLUSH keys. */
    public void flush() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            boolean kept = false;
            for (String prefix : KEPT_BY_FLUSH) {
                kept |= key.startsWith(prefix);
            }
            if (!kept) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public void flushOnlyUnreadCount() {
        prefs.edit().remove(UNREAD_COUNT).commit();
    }

    public static void setSwitchingVenueId(Context context, int venueId) {
        prefs(context).edit().putInt(SWITCHING_VENUE_ID, venueId).apply();
    }

    public static boolean isInMiddleOfSwitchingVenue(Context context) {
        return prefs(context).getInt(SWITCHING_VENUE_ID, -1) > 0;
    }

    /** -1 when no version has been accepted or the stored one is not a number. */
    public static int getAcceptedTermsAndConditionsVersion(Context context) {
        return AppUtil.parseStringToInt(prefs(context).getString(ACCEPTED_TERMS_VERSION, null));
    }

    public static void setAcceptedTermsAndConditionsVersion(Context context, String version) {
        prefs(context).edit().putString(ACCEPTED_TERMS_VERSION, version).apply();
    }

    public static void setWrongLocationSwitcherCheckTime(Context context) {
        prefs(context).edit().putLong(WRONG_LOCATION_CHECK_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean shouldCheckWrongLocationRequirement(Context context) {
        long checkedAt = prefs(context).getLong(WRONG_LOCATION_CHECK_TIME, 0);
        return System.currentTimeMillis() - checkedAt > WRONG_LOCATION_CHECK_INTERVAL_MS;
    }

    public static boolean getHaveSeenLatestFeed(Context context) {
        return prefs(context).getBoolean(HAVE_SEEN_LATEST_FEED, true);
    }

    public static void setHaveSeenLatestFeed(Context context, boolean seen) {
        prefs(context).edit().putBoolean(HAVE_SEEN_LATEST_FEED, seen).apply();
    }

    public static boolean isOnboardingFinished(Context context) {
        return prefs(context).getBoolean(ONBOARDING_FINISHED, false);
    }

    public static void setOnboardingFinished(Context context) {
        prefs(context).edit().putBoolean(ONBOARDING_FINISHED, true).apply();
    }

    /** -1 when no location is selected. */
    public static int getSelectedVenueLocationId(Context context) {
        return prefs(context).getInt(SELECTED_LOCATION_ID, -1);
    }

    public static void selectVenueLocationId(Context context, int locationId) {
        prefs(context).edit().putInt(SELECTED_LOCATION_ID, locationId).putBoolean(LOCATION_SELECTED_BY_USER, true).apply();
    }

    /**
     * Picks the first location unless the user chose one that is still in the list; a location of
     * another venue is replaced.
     */
    public static void setDefaultVenueLocationIdIfNotSelectedByUser(Context context, List<VenueLocation> locations) {
        SharedPreferences prefs = prefs(context);
        int selected = prefs.getInt(SELECTED_LOCATION_ID, -1);
        if (prefs.getBoolean(LOCATION_SELECTED_BY_USER, false)) {
            for (VenueLocation location : locations) {
                if (location.locationId == selected) {
                    return;
                }
            }
        }
        prefs.edit().putInt(SELECTED_LOCATION_ID, locations.get(0).locationId).putBoolean(LOCATION_SELECTED_BY_USER, false).apply();
    }

    /** The Wi-Fi network names of every location, replacing the stored ones. */
    public static void setWifiSSIDList(Context context, ArrayList<VenueLocation> locations) {
        Set<String> ssids = new HashSet<>();
        for (VenueLocation location : locations) {
            if (location.wifiSsids != null) {
                ssids.addAll(location.wifiSsids);
            }
        }
        prefs(context).edit().putStringSet(WIFI_SSID_LIST, ssids).apply();
    }

    /** Null until the messaging service has stored a token. */
    public static String getFireBaseToken(Context context) {
        return prefs(context).getString(FIREBASE_TOKEN, null);
    }

    public static void setFireBaseToken(Context context, String token) {
        prefs(context).edit().putString(FIREBASE_TOKEN, token).apply();
    }
}
