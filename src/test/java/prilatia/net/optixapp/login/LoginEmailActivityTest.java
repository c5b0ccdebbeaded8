/*
 * Robolectric tests drive the email login screen against the stub backend and check what a login
 * leaves behind. submit fills both fields and clicks login. Because login finishes asynchronously,
 * each test then waits for either the next started activity or a toast. A good password starts
 * MainActivity and stores the user and member ids, and running MainActivity with that intent then
 * reaches HomeActivity. A wrong password stores no user and starts nothing.
 */
package prilatia.net.optixapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.PersistenceUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginEmailActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Every test starts the stub backend and marks onboarding as finished before any activity
        // is built.
        StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        PersistenceUtil.setOnboardingFinished(app);
    }

    /**
     * Polls through StubBackend.await until an activity start is recorded, and returns its intent.
     * getNextStartedActivity removes the entry it returns, so the first non-null intent is held in
     * the AtomicReference and later empty polls cannot overwrite it. The reference also lets the
     * lambda hand a value back, which a plain local could not.
     */
    static Intent awaitStarted(Application app) {
        AtomicReference<Intent> started = new AtomicReference<>();
        StubBackend.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) started.set(next);
            return started.get() != null;
        });
        return started.get();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before the
     * fields are filled. The activity is returned so a caller can inspect its shadow. The login
     * request is only started here, so callers must wait for its result.
     */
    private LoginEmailActivity submit(String email, String password) {
        LoginEmailActivity activity = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void goodPasswordStoresTheUserAndTheLaunchFlowReachesHome() {
        submit("alex.rivera@example.com", "Prilatia#2024");

        // The first activity started after a good login is MainActivity, and by then user 1201 and
        // member 8801 are stored.
        Intent main = awaitStarted(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1201, APIAuthService.getAuthenticatedUser(app).userId);
        assertEquals(8801, APIAuthService.getMemberId(app));

        // Running MainActivity with the intent the login produced continues the launch flow, whose
        // next start must be HomeActivity with terms version 5 stored.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(HomeActivity.class.getName(), awaitStarted(app).getComponent().getClassName());
        assertEquals(5, PersistenceUtil.getAcceptedTermsAndConditionsVersion(app));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginEmailActivity activity = submit("alex.rivera@example.com", "guess");

        // The server's error arrives asynchronously as a toast, so the test waits for one before
        // reading its text.
        StubBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The email or password you entered is incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(APIAuthService.getAuthenticatedUser(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
