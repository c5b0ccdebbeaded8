/*
 * Caches per-venue feature switches taken from a Membership, both in an in-memory map and in a
 * private SharedPreferences file, and answers whether a given switch is on. writeFeatures fills
 * both stores, and until it runs in the current process, lookups read the ints saved by an earlier
 * run. A switch counts as enabled only when its value is exactly 1. Callers share one lazily
 * created instance obtained through with().
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.venue.Membership;

public final class Features {

    public static final String LOCATION_REPORTING = "feature.location_reporting";
    public static final String TEAMS = "feature.teams";
    public static final String PLANS = "feature.plans";
    public static final String BOOKINGS = "feature.bookings";
    public static final String ROOMS = "feature.room";
    public static final String DESKS = "feature.desk";
    public static final String PRODUCTS = "feature.products";
    public static final String RESOURCE_ASSIGNMENTS = "feature.resourceAssignments";
    public static final String REPORT_ISSUES = "feature.report_issues";
    public static final String SCHEDULE_MEETING = "feature.schedule_meeting";
    public static final String BOOKING_NAME = "feature.booking_name";
    public static final String CHECK_IN = "feature.check_in";
    public static final String USER_POST_FEED = "feature.post_to_feed";
    public static final String COMMENT_TO_POST = "feature.comment_to_post";
    public static final String SKIP_REQUIRED = "feature.enable_skip_required";
    public static final String PLAN_SUBSCRIPTION = "feature.plan_subscription";
    public static final String FEED = "feature.feed";
    public static final String COMMUNITY_DIRECTORY = "feature.community_directory";
    public static final String ENABLE_HELP_CENTER = "feature.enable_app_help_center";

    /**
     * Lint limits String arguments marked with this annotation to the listed keys; SOURCE
     * retention means it does not exist at run time.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    @StringDef({LOCATION_REPORTING, TEAMS, PLANS, BOOKINGS, ROOMS, DESKS, PRODUCTS, RESOURCE_ASSIGNMENTS,
            REPORT_ISSUES, SCHEDULE_MEETING, BOOKING_NAME, CHECK_IN, USER_POST_FEED, COMMENT_TO_POST, SKIP_REQUIRED,
            PLAN_SUBSCRIPTION, FEED, COMMUNITY_DIRECTORY, ENABLE_HELP_CENTER})
    @Retention(RetentionPolicy.SOURCE)
    @interface Feature {

    }

    /**
     * Created by the first call to with() and reused afterwards, so contexts passed in later calls
     * are ignored.
     */
    private static Features singleton;

    private final SharedPreferences prefs;
    /**
     * Mirrors the values written in this process; it stays empty until writeFeatures runs.
     */
    private final Map<String, Integer> featureMap = new HashMap<>();

    private Features(final Context context) {
        // The file name is the application id plus ".features", keeping these ints apart from the
        // other preference stores and across restarts.
        prefs = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".features", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: only a call that still sees null inside the lock constructs the
     * instance.
     */
    public static Features with(final Context context) {
        if (singleton == null) {
            synchronized (Features.class) {
                if (singleton == null) {
                    singleton = new Features(context);
                }
            }
        }
        return singleton;
    }

    public boolean hasFeature(@Feature String feature) {
        // Only null is rejected; a non-null key that was never written reads as disabled through
        // the default of 0.
        if (feature == null) throw new IllegalArgumentException("Unknown feature");
        return isFeatureEnabled(feature);
    }

    /**
     * All 19 switches go to both the map and the editor, and apply() saves asynchronously, so
     * reads in this process see the new values at once through the map.
     */
    public void writeFeatures(Membership membership) {
        SharedPreferences.Editor editor = prefs.edit();

        write(editor, LOCATION_REPORTING, membership.locationServices);
        write(editor, TEAMS, membership.enableOrganizations);
        write(editor, PLANS, membership.enablePlans);
        write(editor, BOOKINGS, membership.enableBookings);
        write(editor, ROOMS, membership.roomReservations);
        write(editor, DESKS, membership.deskReservations);
        write(editor, PRODUCTS, membership.enableProducts);
        write(editor, RESOURCE_ASSIGNMENTS, membership.enableResourceAssignments);
        write(editor, REPORT_ISSUES, membership.enableIssues);
        write(editor, SCHEDULE_MEETING, membership.enableScheduler);
        write(editor, BOOKING_NAME, membership.enableBookingNames);
        write(editor, CHECK_IN, membership.enableCheckins);
        write(editor, USER_POST_FEED, membership.enableUserPosts);
        write(editor, COMMENT_TO_POST, membership.enablePostComments);
        write(editor, SKIP_REQUIRED, membership.enableSkipRequired);
        write(editor, PLAN_SUBSCRIPTION, membership.enablePlanSubscriptions);
        write(editor, FEED, membership.enableFeed);
        write(editor, COMMUNITY_DIRECTORY, membership.enableDirectory);
        write(editor, ENABLE_HELP_CENTER, membership.enableHelpCenter);

        editor.apply();
    }

    private void write(SharedPreferences.Editor editor, String key, int value) {
        featureMap.put(key, value);
        editor.putInt(key, value);
    }

    private boolean isFeatureEnabled(@Feature String feature) {
        // Falls back to preferences when nothing was written yet in this process or the key is
        // absent, for example after a cold start where a saved 1 still returns true.
        if (featureMap.isEmpty() || featureMap.get(feature) == null) {
            try {
                // getInt throws ClassCastException when the key holds a value of another type.
                return prefs.getInt(feature, 0) == 1;
            } catch (ClassCastException c1) {
                // older installs may have stored the flag as a boolean
                try {
                    return prefs.getBoolean(feature, false);
                } catch (ClassCastException c2) {
                    return false;
                }
            }
        }
        // The null check above guarantees a value here, so unboxing cannot fail; 0 or any value
        // other than 1 reads as false.
        return featureMap.get(feature) == 1;
    }
}
