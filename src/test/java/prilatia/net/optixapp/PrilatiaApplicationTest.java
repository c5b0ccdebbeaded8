package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amplitude.api.Amplitude;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(app.isActivityRunning("MainActivity"));
        controller.destroy();
        assertTrue(!app.isActivityRunning("MainActivity"));
    }
}
