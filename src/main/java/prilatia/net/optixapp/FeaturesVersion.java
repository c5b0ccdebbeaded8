/*
 * Keeps the membership's resource version string in an in-memory map and a private preferences
 * file, and returns it by key. A lookup prefers a non-null value written in this process and
 * otherwise reads the saved string, giving the empty string when nothing usable is stored. Callers
 * share one lazily created instance obtained through with().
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

public final class FeaturesVersion {

    public static final String RESOURCE_VERSION = "features_version.resource_version";

    @SuppressWarnings({"unused", "RedundantSuppression"})
    @StringDef({RESOURCE_VERSION})
    @Retention(RetentionPolicy.SOURCE)
    @interface Feature {

    }

    private static FeaturesVersion singleton;

    private final SharedPreferences prefs;
    /**
     * Empty until writeFeaturesVersion runs in this process.
     */
    private final Map<String, String> featuresVersionMap = new HashMap<>();

    private FeaturesVersion(final Context context) {
        prefs = context.getSharedPreferences(BuildConfig.APPLICATION_ID + ".features_version", Context.MODE_PRIVATE);
    }

    public static FeaturesVersion with(final Context context) {
        if (singleton == null) {
            synchronized (FeaturesVersion.class) {
                if (singleton == null) {
                    singleton = new FeaturesVersion(context);
                }
            }
        }
        return singleton;
    }

    /**
     * Writes the map entry immediately and saves to disk asynchronously through apply().
     */
    public void writeFeaturesVersion(Membership membership) {
        SharedPreferences.Editor editor = prefs.edit();

        write(editor, RESOURCE_VERSION, membership.resourceVersion);

        editor.apply();
    }

    private void write(SharedPreferences.Editor editor, String key, String value) {
        featuresVersionMap.put(key, value);
        editor.putString(key, value);
    }

    public String getFeatureVersion(@Feature String feature) {
        // A null value in the map also falls through to the preferences read.
        if (!featuresVersionMap.isEmpty() && featuresVersionMap.get(feature) != null) {
            return featuresVersionMap.get(feature);
        }

        // If the key holds a value that is not a String, the reads throw ClassCastException and
        // the method returns the empty string.
        try {
            return prefs.getString(feature, "");
        } catch (ClassCastException c1) {
            try {
                return prefs.getString(feature, "");
            } catch (ClassCastException c2) {
                return "";
            }
        }
    }
}
