/*
 * Runs Robolectric tests against one stub backend whose data is reset before each test. Each test
 * fills some state, then edits the server's JSON or the preferences files behind the code under
 * test, and checks which copy a later read returns: memory, disk or server. Setting the store
 * singletons to null mimics a restarted process. Nulling the static venue fields of
 * APIVenueService empties the repository's memory copy.
 */
package prilatia.net.optixapp.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static prilatia.net.optixapp.venue.VenueTesting.newProcess;
import static prilatia.net.optixapp.venue.VenueTesting.outcome;
import static prilatia.net.optixapp.venue.VenueTesting.value;

import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.dataModels.exceptions.ApiRequestException;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;
import stubserver.StubServer;

/** The cache order, the empty-locations rule, venue id rules and the stores' memory-then-disk reads. */
@RunWith(RobolectricTestRunner.class)
public class VenueRulesTest {
    /**
     * One server for the whole class; reset() in setUp gives each test fresh data instead of a new
     * server.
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
        // Undoes earlier edits, such as the rename or the removed locations, so every test starts
        // from Prilatia Commons with North Loop first.
        server.reset();
        app = (PrilatiaApplication) RuntimeEnvironment.getApplication();
        // VenueTesting.repository also clears the static venue fields, so no test starts with
        // another test's memory copy.
        repo = VenueTesting.repository(app);
    }

    @Test
    public void venueAndLocationsComeFromMemoryThenDiskThenServer() {
        // These reads pass true and get the server's values; the test relies on them filling the
        // memory and disk copies that the later false reads return.
        assertEquals("Prilatia Commons", value(repo.getVenue(true).firstOrError()).name);
        assertEquals("North Loop", value(repo.getLocations(true).firstOrError()).get(0).name);
        // After this edit, Prilatia Commons or North Loop means a cached copy was read, and
        // Renamed or Lowertown means the server was read.
        VenueTesting.venueData(server, 21914).addProperty("name", "Renamed");
        VenueTesting.remove(server, "locations", "location_id", 4101);

        assertEquals("Prilatia Commons", value(repo.getVenue(false).firstOrError()).name);
        // With memory emptied, the false reads below can only find the old names on disk, and the
        // assertNotNull checks require that a disk read refills memory.
        APIVenueService.venue = null;
        APIVenueService.venueLocations = null;
        assertEquals("Prilatia Commons", value(repo.getVenue(false).firstOrError()).name);
        assertEquals("North Loop", value(repo.getLocations(false).firstOrError()).get(0).name);
        assertNotNull(APIVenueService.venue);
        assertNotNull(APIVenueService.venueLocations);

        assertEquals("Renamed", value(repo.getVenue(true).firstOrError()).name);
        assertEquals("Lowertown", value(repo.getLocations(true).firstOrError()).get(0).name);
        // A new repository starts with empty memory yet still sees Renamed, so the refreshing read
        // above also rewrote the disk copy.
        assertEquals("Renamed", value(VenueTesting.repository(app).getVenue(false).firstOrError()).name);
    }

    @Test
    public void aVenueWithoutLocationsFailsWith401() {
        VenueTesting.remove(server, "locations", "venue_id", 21914);
        // Removing every location of venue 21914 must end the refresh with code 401 rather than an
        // empty list; if a list came back, the cast throws and the test fails.
        ApiRequestException error = (ApiRequestException) outcome(repo.getLocations(true).firstOrError());
        assertEquals(401, error.code);
    }

    @Test
    public void venueIdRules() {
        // A preferences file of its own, so nothing written here reaches the file the repository
        // reads.
        SharedPreferences prefs = app.getSharedPreferences("venue_rules", 0);
        VenueManagerImpl manager = new VenueManagerImpl(prefs);
        // The id just set is expected to stay hidden, giving 21914, until setNetwork(true); after
        // that 21977 comes back.
        manager.setVenueId(21977);
        assertEquals(21914, manager.getVenueId());
        manager.setNetwork(true);
        assertEquals(21977, manager.getVenueId());
        // Removing this key brings back 21914 without any new setVenueId call, and a venue still
        // counts as selected.
        prefs.edit().remove("optix_organization_id").commit();
        assertEquals(21914, manager.getVenueId());
        assertTrue(manager.isVenueSelected());

        assertEquals(Uri.EMPTY, manager.getVenueLogoImageDirectoryUri());
        manager.setVenueLogoImageDirectoryUri(Uri.parse("file:///logo-21914"));
        assertEquals("file:///logo-21914", manager.getVenueLogoImageDirectoryUri().toString());
        // Setting the id, even to the same 21977, is expected to clear the stored logo uri back to
        // Uri.EMPTY.
        manager.setVenueId(21977);
        assertEquals(Uri.EMPTY, manager.getVenueLogoImageDirectoryUri());
    }

    @Test
    public void featuresAndSpecialitiesReadMemoryBeforeDisk() throws Exception {
        // With both singletons dropped, the first with() calls below have to read the values
        // written straight to disk next.
        newProcess(Features.class, "singleton");
        newProcess(Specialities.class, "singleton");
        SharedPreferences features = app.getSharedPreferences("prilatia.net.optixapp.flockmpls.features", 0);
        SharedPreferences specialities = app.getSharedPreferences("prilatia.net.optixapp.flockmpls.speciality", 0);
        features.edit().putBoolean(Features.COMMUNITY_DIRECTORY, true).putInt(Features.FEED, 1).commit();
        specialities.edit().putInt(Specialities.REQUEST_MEMBERSHIP, 1).commit();
        assertTrue(Features.with(app).hasFeature(Features.COMMUNITY_DIRECTORY));
        assertTrue(Specialities.with(app).hasSpeciality(Specialities.REQUEST_MEMBERSHIP));

        // These writes fill memory, and the disk writes after them hold the opposite values. FEED
        // then reads false although disk holds 1, and the phone rule reads 1 although disk holds
        // 0.
        Features.with(app).writeFeatures(new Membership(new JSONObject("{\"enable_feed\": 0}")));
        Specialities.with(app).writeSpecialities(new ProfileOptions(new JSONObject(
                "{\"response\": [{\"field\": \"phone\", \"is_required\": 1}]}")));
        features.edit().putInt(Features.FEED, 1).commit();
        specialities.edit().putInt("profile.phone.is_required", 0).commit();
        assertFalse(Features.with(app).hasFeature(Features.FEED));
        assertEquals(1, Specialities.with(app).getSpecialityInt("profile.phone.is_required"));
        // REQUEST_MEMBERSHIP was 1 on disk but is absent from the written options, so it is
        // expected to read -1.
        assertEquals(-1, Specialities.with(app).getSpecialityInt(Specialities.REQUEST_MEMBERSHIP));
    }

    @Test
    public void locationTimeZonesFromMemoryThenPreferences() throws Exception {
        newProcess(VenueSettings.class, "SINGLETON");
        // Location 4101 comes first, so while memory holds this list, the -1 lookup gives its
        // zone, America/Chicago.
        VenueSettings.with(app).writeLocationTimezones(Arrays.asList(location(4101, "America/Chicago"), location(4102, "Europe/Oslo")));
        assertEquals("Europe/Oslo", VenueSettings.with(app).getLocationTimezone(4102).getID());
        assertEquals("America/Chicago", VenueSettings.with(app).getLocationTimezone(-1).getID());
        // An id outside the list, such as 9, must throw rather than fall back to a default zone.
        assertThrows(IllegalArgumentException.class, () -> VenueSettings.with(app).getLocationTimezone(9));

        // After this reset only the preferences remain: 4102 still gives Europe/Oslo, but -1 now
        // gives the device's default zone.
        newProcess(VenueSettings.class, "SINGLETON");
        assertEquals("Europe/Oslo", VenueSettings.with(app).getLocationTimezone(4102).getID());
        assertEquals(TimeZone.getDefault(), VenueSettings.with(app).getLocationTimezone(-1));
        assertThrows(IllegalArgumentException.class, () -> VenueSettings.with(app).getLocationTimezone(9));
    }

    private static VenueLocation location(int id, String timezone) {
        VenueLocation location = new VenueLocation();
        location.locationId = id;
        location.timezone = timezone;
        return location;
    }
}
