/*
 * Robolectric tests of the home screen against the stub backend. openHome logs a member in and
 * marks onboarding finished so MainActivity skips the welcome screen, then builds HomeActivity
 * from the intent that MainActivity starts. Tests read the bottom tabs, the toolbar texts and the
 * first list row. Some edit the server's JSON data before or after opening home to change what the
 * app loads. Most checks wait through StubBackend.await because the data arrives asynchronously.
 */
package prilatia.net.optixapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.feed.FeedFragment;
import prilatia.net.optixapp.login.LoginEmailActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocationSelectionActivity;
import stubserver.StubServer;

// Native graphics decode the venue logo and the canvas tab's icon.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs the data file's member in and follows the launch flow to the home screen it opens. */
    private ActivityController<HomeActivity> openHome() {
        StubBackend.login(app, "alex.rivera@example.com", "Prilatia#2024");
        PersistenceUtil.setOnboardingFinished(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building from the started intent passes on any extras that MainActivity put in it.
        return Robolectric.buildActivity(HomeActivity.class, awaitStarted(HomeActivity.class)).setup();
    }

    /**
     * Started intents for other screens are consumed and skipped, so only an intent for the given
     * class ends the wait.
     */
    private Intent awaitStarted(Class<? extends Activity> screen) {
        AtomicReference<Intent> started = new AtomicReference<>();
        StubBackend.await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) started.set(next);
            return started.get() != null;
        });
        return started.get();
    }

    private static List<String> tabs(HomeActivity home) {
        AHBottomNavigation navigation = home.findViewById(R.id.navigation);
        List<String> titles = new ArrayList<>();
        // Titles are read in item order, so equality checks compare order as well as names.
        for (int i = 0; i < navigation.getItemsCount(); i++) titles.add(navigation.getItem(i).getTitle(home));
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the first row of the page's list, once it has rows. */
    private static String firstRow(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Both counts are needed, because the adapter may hold items before the list has laid out
        // any child views.
        StubBackend.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return ((TextView) ((ViewGroup) list.getChildAt(0)).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * The server's live data; edits made here change what the app loads from then on.
     */
    private JsonArray data(String key) {
        return server.data.getAsJsonArray(key);
    }

    @Test
    public void opensWithTheVenuesTabsTheSelectedLocationAndItsHomepageGroups() {
        HomeActivity home = openHome().get();

        StubBackend.await(() -> tabs(home).equals(Arrays.asList("Home", "Guide", "Feed", "Community", "Menu")));
        StubBackend.await(() -> text(home, R.id.venueNameTextView).equals("North Loop"));
        assertEquals("Home", text(home, R.id.titleTextView));
        assertEquals("This week at North Loop", firstRow(home));
    }

    @Test
    public void venueWithoutFeedCommunityAndTabCanvasShowsOnlyHomeAndMenu() {
        // Turns off the feed and directory flags in the first venue's membership and makes every
        // canvas a menu item before openHome, so the app loads this data.
        JsonObject membership = data("venues").get(0).getAsJsonObject().getAsJsonObject("membership");
        membership.addProperty("enable_feed", 0);
        membership.addProperty("enable_directory", 0);
        for (JsonElement canvas : data("canvases")) canvas.getAsJsonObject().addProperty("type", "MENU_ITEM");

        ActivityController<HomeActivity> controller = openHome();

        // Tabs are checked right after opening and again after the location has loaded, so a later
        // venue refresh must not add tabs back.
        assertEquals(Arrays.asList("Home", "Menu"), tabs(controller.get()));
        StubBackend.await(() -> text(controller.get(), R.id.venueNameTextView).equals("North Loop"));
        assertEquals(Arrays.asList("Home", "Menu"), tabs(controller.get()));
    }

    @Test
    public void selectingATabSwapsTheFragmentAndTitle() {
        HomeActivity home = openHome().get();
        // Waiting for all five tabs makes child 2 the Feed tab.
        StubBackend.await(() -> tabs(home).size() == 5);

        ((AHBottomNavigation) home.findViewById(R.id.navigation)).getChildAt(2).performClick();
        // Advancing the clock lets work that the click schedules with a delay run before the
        // fragment is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        StubBackend.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FeedFragment);
        assertEquals("Feed", text(home, R.id.titleTextView));
        assertEquals("Alex Rivera: Looking for a user researcher to chat about onboarding flows.", firstRow(home));
    }

    @Test
    public void recreatedHomeKeepsItsPageAndSchedulesTheSyncAgain() {
        ActivityController<HomeActivity> controller = openHome();
        StubBackend.await(() -> tabs(controller.get()).size() == 5);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Jobs from the first instance are cleared, so the count after recreation shows only what
        // the new instance schedules.
        scheduler.cancelAll();

        controller.recreate();
        HomeActivity home = controller.get();
        // Kept so the tab tap below can be shown to leave this same instance in place.
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("Home", text(home, R.id.titleTextView));
        // Exactly one pending job means onCreate schedules the sync again even when the activity
        // is restored from saved state.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // Tapping the page's own tab refreshes it in place.
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertSame(shown, home.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    @Test
    public void locationPickedInTheSelectionScreenBecomesTheSelectedLocation() {
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        StubBackend.await(() -> text(home, R.id.venueNameTextView).equals("North Loop"));

        home.findViewById(R.id.venueNameTextView).performClick();
        // Tapping the location name starts the selection screen, which is then built here from
        // that intent.
        Intent selection = awaitStarted(VenueLocationSelectionActivity.class);
        VenueLocationSelectionActivity screen = Robolectric.buildActivity(VenueLocationSelectionActivity.class, selection).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        StubBackend.await(() -> list.getChildCount() == 2);
        // The second row holds id 4102; the screen returns it under "selected_location_id" and
        // finishes.
        list.getChildAt(1).performClick();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(4102, result.getIntExtra("selected_location_id", -1));
        // Home is paused, given the selection's result and resumed, the same order a device
        // follows when returning from the selection screen.
        controller.pause();
        shadowOf(home).receiveResult(selection, Activity.RESULT_OK, result);
        controller.resume();

        // The selected location changes the shown name and the homepage groups loaded for it.
        StubBackend.await(() -> text(home, R.id.venueNameTextView).equals("Lowertown"));
        // The pick is also persisted, so it outlasts this activity.
        assertEquals(4102, PersistenceUtil.getSelectedVenueLocationId(app));
        StubBackend.await(() -> firstRow(home).equals("Lowertown news"));
    }

    @Test
    public void inactiveMemberGetsTheDialogWhoseOkLogsOut() {
        ActivityController<HomeActivity> controller = openHome();
        // Marks member 8801 inactive after home has opened; pausing and resuming makes home check
        // the member again.
        for (JsonElement member : data("members")) {
            if (member.getAsJsonObject().get("member_id").getAsInt() == 8801) {
                member.getAsJsonObject().addProperty("member_status", 0);
            }
        }
        controller.pause().resume();

        StubBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Inactive Member", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog must log out and open the email login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        awaitStarted(LoginEmailActivity.class);
        assertFalse(APIAuthService.isLoggedIn(app));
    }
}
