/*
 * Tests of VenueRepository against the shared stub server, one group of venue calls per test. Each
 * test resets the server, takes the application and builds a repository through
 * VenueTesting.repository. Most streams are cut to their first emission with firstOrError, and the
 * result is read with value, or outcome when an error is expected. Tests that touch member data
 * log in first. The canvas and app-check tests run without a login. Assertions cover returned
 * models, what the calls leave in persistence and settings, and records the server has stored.
 */
package prilatia.net.optixapp.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static prilatia.net.optixapp.venue.VenueTesting.EMAIL;
import static prilatia.net.optixapp.venue.VenueTesting.PASSWORD;
import static prilatia.net.optixapp.venue.VenueTesting.outcome;
import static prilatia.net.optixapp.venue.VenueTesting.value;

import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import prilatia.net.optixapp.CanvasInfoQuery;
import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.bookings.model.FilterSettings;
import prilatia.net.optixapp.dataModels.MobileAppCheckInfo;
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.type.MobileAppCheckScreen;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.feedback.Issue;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import stubserver.StubServer;

/** Each group of venue calls, through VenueRepository and VenueAPI, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class VenueRepositoryTest {
    /**
     * Started once for the class; setUp resets it so no test sees another's writes.
     */
    private static StubServer server;
    private PrilatiaApplication app;
    private VenueRepository repo;

    @BeforeClass
    public static void startBackend() {
        server = StubBackend.start();
    }

    @Before
    public void setUp() {
        server.reset();
        app = (PrilatiaApplication) RuntimeEnvironment.getApplication();
        repo = VenueTesting.repository(app);
    }

    @Test
    public void fullVenueInfoStoresVenueSettingsLogoCanvasesAndLocations() {
        StubBackend.login(app, EMAIL, PASSWORD);
        // The full venue fetch also stores side effects, which the lines below check: location
        // 4101 becomes the selected one, and the venue name, features, specialities, payment
        // settings and logo are written.
        List<VenueLocation> locations = value(repo.getFullVenueInfo(true).firstOrError());

        assertEquals(Arrays.asList("North Loop", "Lowertown"), locations.stream().map(l -> l.name).collect(Collectors.toList()));
        assertTrue(locations.get(0).hasWorkspaces24);
        assertFalse(locations.get(1).hasWorkspaces24);
        assertEquals(4101, PersistenceUtil.getSelectedVenueLocationId(app));
        assertEquals("Prilatia Commons", APIVenueService.venue.name);
        assertTrue(repo.getHasTabCanvas());
        assertTrue(Features.with(app).hasFeature(Features.FEED));
        assertEquals(1, Specialities.with(app).getSpecialityInt("profile.company.is_required"));
        assertTrue(VenueSettings.with(app).hasAnyPaymentMethods());
        assertEquals(2, VenueSettings.with(app).getMemberTrackingLevel());
        Uri logo = new VenueManagerImpl(app.getSharedPreferences("prilatia.net.optixapp.flockmpls", 0)).getVenueLogoImageDirectoryUri();
        // The logo must have been downloaded into a non-empty file at the directory Uri the venue
        // manager reports.
        assertTrue(new File(logo.getPath()).length() > 0);
    }

    @Test
    public void locationWorkspacesAndFiltersComeFromTheServer() {
        StubBackend.login(app, EMAIL, PASSWORD);
        assertEquals("Lowertown", value(repo.getVenueLocationFromServer(4102).firstOrError()).name);
        assertEquals(3, value(repo.getWorkspaces(true).firstOrError()).size());
        // Filters are scoped to the selected location, so after choosing 4101 only Boardroom is
        // left.
        repo.selectVenueLocation(4101);
        FilterSettings filters = value(repo.getWorkspaceFilters("resource", "room", true).firstOrError());
        assertEquals(Collections.singletonList("Boardroom"), filters.getWorkspaces().stream().map(w -> w.name).collect(Collectors.toList()));
    }

    @Test
    public void canvasesAndTheSelectedLocationsHomepageGroups() {
        List<CanvasInfoQuery.AppCanvase> canvases = value(repo.getCanvasList());
        assertEquals(Arrays.asList("MOBILE_TAB_BAR_ITEM", "MENU_ITEM"), canvases.stream().map(CanvasInfoQuery.AppCanvase::type).collect(Collectors.toList()));
        assertTrue(canvases.get(0).icon_url().endsWith("canvas-guide.svg"));

        // Homepage groups come from the selected location, so selecting 4102 gives that location's
        // news first.
        repo.selectVenueLocation(4102);
        List<Group> groups = value(repo.getHomepageForSelectedVenueLocation().firstOrError());
        assertEquals("Lowertown news", groups.get(0).getTitle());
        assertEquals("New phone booths", groups.get(0).getItems().get(0).getTitle());
        // A saved homepage is read back from the cache equal to the list that was saved.
        value(repo.saveCachedHomepageForSelectedVenueLocation(groups).firstOrError());
        assertEquals(groups, value(repo.getCachedHomepageForSelectedVenueLocation().firstOrError()));
    }

    @Test
    public void reportedIssueIsStoredWithLowerCaseCategories() {
        StubBackend.login(app, EMAIL, PASSWORD);
        Issue issue = new Issue("Wifi", Collections.singletonList(new Issue.Option("Slow")), 0);
        // A workspace of -1 reaches the server as a JSON null ws_id, as asserted below.
        assertTrue(value(repo.reportIssue(issue, 4102, -1, "Second floor", null).firstOrError()));

        JsonObject stored = ((List<JsonObject>) server.state.get("venue.issues")).get(0);
        // The categories are stored lower-cased: "Wifi" becomes "wifi" and "Slow" becomes "slow".
        assertEquals("wifi", stored.get("category1").getAsString());
        assertEquals("slow", stored.get("category2").getAsString());
        assertEquals("Second floor", stored.get("notes").getAsString());
        assertTrue(stored.get("ws_id").isJsonNull());
    }

    @Test
    public void venueListsAmenitiesAndNetwork() {
        StubBackend.login(app, EMAIL, PASSWORD);
        assertEquals(Arrays.asList(21914, 21977), value(repo.getUserVenueList(EMAIL).firstOrError()).stream().map(v -> v.venueId).collect(Collectors.toList()));
        // The venue list for these coordinates has 21977 first.
        assertEquals(21977, value(repo.getVenueList(-92.1, 46.8).firstOrError()).get(0).venueId);
        assertEquals("Whiteboard", value(repo.getWorkspaceAmenities()).get(0).name);
        assertFalse(value(repo.getIsNetwork().firstOrError()));

        // Before network mode is on, the network call fails with an ApiRequestException carrying
        // the server's message.
        Object network = outcome(repo.getVenueNetwork());
        assertEquals("Network doesn't exist", ((ApiRequestException) network).getMessage());
        // With network mode on and venue 21977 set, the network lists only that venue.
        repo.setNetwork(true);
        repo.setVenueId(21977);
        assertEquals(Collections.singletonList(21977), value(repo.getVenueNetwork()).getVenueIds());
    }

    @Test
    public void mobileAppCheckAnswersFromTheVersionAndTokenSent() {
        // With no user, token or member, the check asks for no screen and leaves
        // shouldAuthenticate null.
        MobileAppCheckInfo current = value(repo.mobileAppCheck(null, null, null, 4101, 21914).firstOrError());
        assertNull(current.messageScreen);
        assertNull(current.shouldAuthenticate);

        // Raising the server's Android minimum version turns the answer into UPDATE_APP. Sending a
        // user, token and member id makes shouldAuthenticate true.
        server.data.getAsJsonObject("mobile_app_check").getAsJsonObject("ANDROID").addProperty("minimum_version", "7.0");
        MobileAppCheckInfo old = value(repo.mobileAppCheck(1201, "stale-token", 8801, 4101, 21914).firstOrError());
        assertEquals(MobileAppCheckScreen.UPDATE_APP, old.messageScreen);
        assertTrue(old.shouldAuthenticate);
    }
}
