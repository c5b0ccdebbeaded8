/*
 * Tests the presence-reporting service with Robolectric shadows for battery, Wi-Fi, location and
 * permissions. Each test logs Alex in at venue 21914 and sets the location_services feature before
 * starting the service. startService posts the start intent and then builds the service from it by
 * hand, and reports reads the reports the server has received. The last test drives the location
 * repository directly to check how reports become presence.
 */
package prilatia.net.optixapp.geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.geolocation.events.PresenceReportEvent;
import prilatia.net.optixapp.geolocation.model.Measurements;
import prilatia.net.optixapp.geolocation.service.ReportingService;
import prilatia.net.optixapp.notifications.PushMessagingService;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.venue.Membership;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportingServiceTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        server = StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The login supplies venue 21914, which the report's venue_id is checked against.
        StubBackend.login(app, "alex.rivera@example.com", "Prilatia#2024");
    }

    @Test
    public void startReportsOneMeasurementPostsTheEventAndStops() throws Exception {
        reporting(true);
        // The push token reaches the report through the messaging service's token callback.
        Robolectric.setupService(PushMessagingService.class).onNewToken("push-token-8801");
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 64);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Prilatia-Lowertown");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the provider enabled and the permission granted, the simulated fix at 44.9490,
        // -93.0861 is available when the service reads location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix(44.9490, -93.0861));
        List<Object> events = new CopyOnWriteArrayList<>();
        // The subscription is made before the service starts, so the posted event cannot be
        // missed.
        Disposable listening = RxBus.instance().listen(PresenceReportEvent.class).subscribe(events::add);

        ReportingService service = startService();
        StubBackend.await(() -> !events.isEmpty());
        listening.dispose();

        List<JsonObject> reports = reports();
        assertEquals(1, reports.size());
        JsonObject report = reports.get(0);
        assertEquals("push-token-8801", report.get("push_notification_token").getAsString());
        assertEquals("64", report.get("battery_level").getAsString());
        assertEquals("Prilatia-Lowertown", report.get("wifi_name").getAsString());
        assertEquals(44.9490, report.get("gps_latitude").getAsDouble(), 1e-6);
        assertEquals("21914", report.get("venue_id").getAsString());
        // After one report the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withReportingOffNothingIsSent() throws Exception {
        reporting(false);

        ReportingService service = startService();

        // With reporting off, the service stops itself and the server has no reports.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(reports().isEmpty());
    }

    @Test
    public void presenceIsWhereTheLastReportPlacesTheMember() {
        // The repository comes from a service that is created but never started, so no report is
        // sent automatically.
        LocationRepository repository = Robolectric.buildService(ReportingService.class).create().get()
                .getLocationRepository();
        // Before any report the presence has no location id.
        assertNull(repository.presence().blockingFirst().getLocationId());

        // The first report has a Wi-Fi name and no fix, and the second has a fix and an empty
        // Wi-Fi name; after both, presence is location 4101.
        assertTrue(repository.report(new Measurements(1718700000, "t", 80, "Prilatia-Lowertown", null)).blockingGet());
        assertTrue(repository.report(new Measurements(1718700600, "t", 79, "", fix(44.9891, -93.2779))).blockingGet());

        assertEquals(Integer.valueOf(4101), repository.presence().blockingFirst().getLocationId());
    }

    private void reporting(boolean on) throws Exception {
        // The flag is 1 when reporting is on and 0 when it is off.
        Features.with(app).writeFeatures(new Membership(new JSONObject().put("location_services", on ? 1 : 0)));
    }

    private ReportingService startService() {
        // Robolectric records the start intent without running the service, so the test creates
        // the service from that intent and delivers startCommand with flags 0 and start id 1.
        ReportingService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(ReportingService.class, started).create().startCommand(0, 1).get();
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> reports() {
        // An empty list is returned when the server has never received a report.
        return (List<JsonObject>) server.state.getOrDefault("presence.reports", new ArrayList<JsonObject>());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 10 m accuracy and the current time give the fix a definite accuracy and timestamp.
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
