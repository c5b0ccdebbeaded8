/*
 * Robolectric tests of MainActivity, the launch screen that decides where the app goes next and
 * shows check results and errors. The launch tests build it and follow the intents it starts
 * through the welcome, login and terms screens. The other two tests call
 * showMobileAppCheckInfoScreen and showError directly. They then inspect the started intents and
 * the latest alert dialog, including how a paused activity and an expiry time hold dialogs back.
 */
package prilatia.net.optixapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.activities.more.MobileAppCheckActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.activities.more.UpgradePromptActivity;
import prilatia.net.optixapp.activities.more.WebPageActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.MobileAppCheckInfo;
import prilatia.net.optixapp.login.LoginEmailActivity;
import prilatia.net.optixapp.onboarding.WelcomeActivity;
import prilatia.net.optixapp.type.MobileAppCheckScreen;
import prilatia.net.optixapp.utilities.PersistenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        StubBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the first screen started, whatever its class, and consumes its intent.
     */
    private Intent awaitStarted() {
        AtomicReference<Intent> started = new AtomicReference<>();
        StubBackend.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) started.set(next);
            return started.get() != null;
        });
        return started.get();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void launchWithoutStoredUserReachesEmailLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();

        // With no stored login the welcome screen comes first; its get-started button leads to
        // email login and records onboarding as finished.
        Intent welcome = awaitStarted();
        assertEquals(WelcomeActivity.class.getName(), screen(welcome));
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        activity.findViewById(R.id.getStartedButton).performClick();

        assertEquals(LoginEmailActivity.class.getName(), screen(awaitStarted()));
        assertTrue(PersistenceUtil.isOnboardingFinished(app));
    }

    @Test
    public void outdatedServerTermsOpenTermsUpdateWhereAcceptingStoresTheVersion() {
        // After this member logs in, the stored accepted terms version is 4, which the launch
        // answers with the terms update screen.
        StubBackend.login(app, "sam.okafor@example.com", "Harbor-77");
        PersistenceUtil.setOnboardingFinished(app);
        // Onboarding is marked finished so the welcome screen does not come first.
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent terms = awaitStarted();
        assertEquals(TermsUpdateActivity.class.getName(), screen(terms));
        assertEquals(4, PersistenceUtil.getAcceptedTermsAndConditionsVersion(app));

        TermsUpdateActivity activity = Robolectric.buildActivity(TermsUpdateActivity.class, terms).setup().get();
        // Accepting through the primary button stores TermsUpdateActivity.CURRENT_VERSION and
        // finishes the screen.
        activity.findViewById(R.id.primaryActionButton).performClick();
        StubBackend.await(activity::isFinishing);
        assertEquals(TermsUpdateActivity.CURRENT_VERSION, PersistenceUtil.getAcceptedTermsAndConditionsVersion(app));
    }

    /** The check's answers are handed in directly; the looper is not idled, so the launch flow stays put. */
    @Test
    public void mobileAppCheckScreensMessagesAndExpiry() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // ORG_GENERIC opens MobileAppCheckActivity with the title passed as the "title" extra.
        MobileAppCheckInfo org = new MobileAppCheckInfo();
        org.messageScreen = MobileAppCheckScreen.ORG_GENERIC;
        org.title = "Closed for maintenance";
        activity.showMobileAppCheckInfoScreen(org);
        // Because the launch flow starts nothing here, each read returns only the intent of the
        // call just before it.
        Intent orgScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(MobileAppCheckActivity.class.getName(), screen(orgScreen));
        assertEquals("Closed for maintenance", orgScreen.getStringExtra("title"));

        // WEBPAGE opens WebPageActivity with canvasUrl passed as "url".
        MobileAppCheckInfo page = new MobileAppCheckInfo();
        page.messageScreen = MobileAppCheckScreen.WEBPAGE;
        page.canvasUrl = "https://venue.example/news";
        activity.showMobileAppCheckInfoScreen(page);
        Intent pageScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), screen(pageScreen));
        assertEquals("https://venue.example/news", pageScreen.getStringExtra("url"));

        MobileAppCheckInfo update = new MobileAppCheckInfo();
        // UPDATE_APP needs no other fields to open the upgrade prompt.
        update.messageScreen = MobileAppCheckScreen.UPDATE_APP;
        activity.showMobileAppCheckInfoScreen(update);
        assertEquals(UpgradePromptActivity.class.getName(), screen(shadowOf(app).getNextStartedActivity()));

        // With no message screen set, the info shows as an alert whose positive button opens
        // linkTo.
        MobileAppCheckInfo message = new MobileAppCheckInfo();
        message.title = "Heads up";
        message.message = "The lobby is closed today.";
        message.linkTo = "https://venue.example/lobby";
        activity.showMobileAppCheckInfoScreen(message);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The lobby is closed today.", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posts before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean linkOpened = false;
        // Drains every started intent, since the link need not be the only one or the first.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            linkOpened |= "https://venue.example/lobby".equals(next.getStringExtra("url"));
        }
        assertTrue(linkOpened);

        // doNotRepeatUntil is in epoch seconds, here 60 seconds ago: a current 1,000,000 gives
        // 999,940. The message, already shown once, then starts nothing, and the latest dialog
        // stays the same.
        message.doNotRepeatUntil = (int) (System.currentTimeMillis() / 1000) - 60;
        activity.showMobileAppCheckInfoScreen(message);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(alert == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void errorsRetryOrLogOutAndAMissingNetworkFallsBackSilently() {
        StubBackend.login(app, "alex.rivera@example.com", "Prilatia#2024");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // A 404 for a missing network falls back silently: no dialog appears and the venue
        // repository keeps venue id 21914.
        activity.showError(404, "Network doesn't exist", "");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(21914, activity.venueRepository.getVenueId());

        // Other errors, here a 500, show a dialog offering Retry.
        activity.showError(500, "Server error", "Try again later");
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(shadowOf(retry).getMessage().toString().contains("999"));

        // While the activity is paused, a 401 shows no dialog, so the latest dialog is still the
        // retry one.
        controller.pause();
        activity.showError(401, "Unauthorized", "");
        assertTrue(retry == ShadowAlertDialog.getLatestAlertDialog());
        controller.resume();

        // Once the activity has resumed, a 401 shows an OK dialog whose click logs the member out.
        activity.showError(401, "Unauthorized", "");
        AlertDialog unauthorized = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", unauthorized.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        unauthorized.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout completes asynchronously, so the test waits for the stored user to be gone.
        StubBackend.await(() -> APIAuthService.getAuthenticatedUser(app) == null);
        assertFalse(APIAuthService.isLoggedIn(app));
    }
}
