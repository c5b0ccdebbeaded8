/*
 * Checks what the application sets up when Robolectric creates it, then follows MainActivity
 * through create, start, stop and destroy. Startup must provide the image loaders, tag crash
 * reports with the venue id and app name, and key analytics with the application id. The lifecycle
 * part checks the analytics events for launch, foreground and background, and the app's record of
 * running activities.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.amplitude.api.Amplitude;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import prilatia.net.optixapp.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class PrilatiaApplicationTest {
    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    @Test
    public void startBuildsGraphInjectsAndTracksActivities() {
        PrilatiaApplication app = (PrilatiaApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.picasso);
        assertNotNull(app.getImageLoader());
        assertEquals(BuildConfig.VENUE_ID, FirebaseCrashlytics.getInstance().customKeys.get("venue_id"));
        assertEquals(app.getString(R.string.app_name), FirebaseCrashlytics.getInstance().customKeys.get("app_name"));
        assertEquals(BuildConfig.APPLICATION_ID, Amplitude.getInstance().apiKey);

        // The manifest's process-lifecycle provider, which a device creates before the first screen.
        List<String> events = Amplitude.getInstance().events;
        // Cleared first so that events logged while earlier applications started cannot satisfy
        // the order check.
        events.clear();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "prilatia.net.optixapp.lifecycle-process");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The activity is recorded as running once onCreate has run, before start.
        assertTrue(app.isActivityRunning("MainActivity"));
        controller.start();
        controller.stop();
        // The process lifecycle owner reports background only after a short delay, so the clock is
        // moved on one second for the stop to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the three lifecycle events are kept. LinkedHashSet then keeps each event at its
        // first position, so [Launched, Foreground, Launched, Background] collapses to [Launched,
        // Foreground, Background].
        events.retainAll(Arrays.asList("App Launched", "App Enter Foreground", "App Enter Background"));
        // The owner is process-wide, so earlier tests' applications observe it too and repeat each event.
        assertEquals(Arrays.asList("App Launched", "App Enter Foreground", "App Enter Background"),
                new ArrayList<>(new LinkedHashSet<>(events)));
        controller.destroy();
        assertTrue(!app.isActivityRunning("MainActivity"));
    }
}
