/*
 * Sends analytics events through Amplitude's shared client, which initialize sets up with the
 * application id as its key and with foreground tracking turned on.
 */
package prilatia.net.optixapp.utilities.analytics;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;

import org.json.JSONObject;

import java.util.Map;

import prilatia.net.optixapp.BuildConfig;

public final class AmplitudeAnalytics {
    private AmplitudeAnalytics() {
    }

    public static void initialize(Application application) {
        Amplitude.getInstance().initialize(application, BuildConfig.APPLICATION_ID)
                .enableForegroundTracking(application);
    }

    public static void trackEvent(Context context, String event) {
        Amplitude.getInstance().logEvent(event);
    }

    public static void trackEvent(Context context, String event, Map<String, String> properties) {
        // The property map goes out as a JSON object built from its string keys and values.
        Amplitude.getInstance().logEvent(event, new JSONObject(properties));
    }
}
