/*
 * Drives the consent and prompt screens against the stub backend and checks where each one sends
 * the user next. Every test starts the stub server and works on the Robolectric application. The
 * logout test edits the server's venue data before logging in, so that the sign-on method it sets
 * decides which login screen follows. The release-notes test changes the static release version
 * code and restores it in a finally block, because other tests read that static value.
 */
package prilatia.net.optixapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.activities.more.CustomTermsActivity;
import prilatia.net.optixapp.activities.more.ReleaseNotesActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.activities.more.UpgradePromptActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.login.LoginSsoActivity;
import prilatia.net.optixapp.venue.Membership;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TermsAndPromptsTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        // A fresh stub backend per test, so the venue edits made in the first test do not carry
        // into the later ones.
        server = StubBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void disagreeingLogsOutToTheScreenTheVenuesSignOnMethodsPick() {
        // Limits venue 21914 to "sso" alone in the server data, so the logout path should pick the
        // SSO login screen and not another sign-on screen.
        JsonArray ssoOnly = new JsonArray();
        ssoOnly.add("sso");
        for (JsonElement venue : server.data.getAsJsonArray("venues")) {
            if (venue.getAsJsonObject().get("venue_id").getAsInt() == 21914) venue.getAsJsonObject().add("sign_on_methods", ssoOnly);
        }
        // No venue loaded yet in this process, so logout asks the server for it.
        APIVenueService.venue = null;
        // The login makes member 8801 at venue 21914 the current user, which both the logout and
        // the agreement checks depend on.
        StubBackend.login(app, "alex.rivera@example.com", "Prilatia#2024");
        TermsUpdateActivity activity = Robolectric.buildActivity(TermsUpdateActivity.class).setup().get();

        // The primary action on this screen is the disagree path, which logs the user out.
        activity.findViewById(R.id.primaryActionText).performClick();

        // Logout finishes asynchronously, and getNextStartedActivity removes the intent it
        // returns, so the first non-null intent is saved instead of being read again.
        AtomicReference<Intent> started = new AtomicReference<>();
        StubBackend.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) started.set(next);
            return started.get() != null;
        });
        assertEquals(LoginSsoActivity.class.getName(), started.get().getComponent().getClassName());
        // No stored user remains, so the session was cleared as well as the screen being changed.
        assertNull(APIAuthService.getAuthenticatedUser(app));
    }

    @Test
    public void acceptingCustomTermsReturnsOkAndRecordsTheAgreement() {
        StubBackend.login(app, "alex.rivera@example.com", "Prilatia#2024");
        Intent intent = new Intent(app, CustomTermsActivity.class).putExtra("venueId", 21914);
        // recreate() rebuilds the activity, and a child count of 1 shows the terms fragment is
        // attached once and not added again on the rebuild.
        CustomTermsActivity activity = Robolectric.buildActivity(CustomTermsActivity.class, intent).setup().recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildCount());

        ((ViewGroup) activity.findViewById(R.id.doneButton)).getChildAt(0).performClick();

        // RESULT_OK is set and the activity finishes before the server has recorded anything, so
        // the server state is polled afterwards.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        StubBackend.await(() -> server.state.containsKey("custom_terms_agreed"));
        JsonObject agreement = ((JsonArray) server.state.get("custom_terms_agreed")).get(0).getAsJsonObject();
        // The member and venue ids come from the login and from the venueId extra.
        assertEquals(8801, agreement.get("member_id").getAsInt());
        assertEquals(21914, agreement.get("venue_id").getAsInt());
    }

    @Test
    public void upgradePromptFallsBackToTheWebStoreWithoutAStoreApp() {
        UpgradePromptActivity activity = Robolectric.buildActivity(UpgradePromptActivity.class).setup().get();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        // Registers a browser for the web store URL only, so nothing resolves a store-app intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities(true), starting an intent that nothing resolves throws instead of
        // being recorded, which forces the web fallback.
        shadowOf(app).checkActivities(true);

        activity.findViewById(R.id.upgradeButton).performClick();

        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void releaseNotesOpenOnceForTheirVersionWithSocialFeatures() throws Exception {
        // The version code is a mutable static, and the finally block restores it for other tests.
        String released = ReleaseNotesActivity.RELEASE_VERSION_CODE;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // At the shipped version code, the notes do not open even with user posts enabled.
            Features.with(app).writeFeatures(new Membership(new JSONObject().put("enable_user_posts", 1)));
            ReleaseNotesActivity.start(host);
            assertNull(shadowOf(host).getNextStartedActivity());

            // A new version with user posts off still opens nothing.
            ReleaseNotesActivity.RELEASE_VERSION_CODE = "6.2";
            Features.with(app).writeFeatures(new Membership(new JSONObject()));
            ReleaseNotesActivity.start(host);
            assertNull(shadowOf(host).getNextStartedActivity());

            // The new version with user posts on is the only case that starts the notes screen.
            Features.with(app).writeFeatures(new Membership(new JSONObject().put("enable_user_posts", 1)));
            ReleaseNotesActivity.start(host);
            Intent notes = shadowOf(host).getNextStartedActivity();
            assertEquals(ReleaseNotesActivity.class.getName(), notes.getComponent().getClassName());
            ReleaseNotesActivity screen = Robolectric.buildActivity(ReleaseNotesActivity.class, notes).setup().get();
            assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).isAdded());

            // A second start for the same version opens nothing, so the notes show once per
            // version.
            ReleaseNotesActivity.start(host);
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            ReleaseNotesActivity.RELEASE_VERSION_CODE = released;
        }
    }
}
