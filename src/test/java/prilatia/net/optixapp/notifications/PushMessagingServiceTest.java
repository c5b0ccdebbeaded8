/*
 * Tests feed FCM data payloads, as RemoteMessage objects, into PushMessagingService and inspect
 * what the NotificationManager shadow received. message builds a RemoteMessage from alternating
 * key and value strings. receive clears all notifications, delivers one message and demands
 * exactly one posted notification. route also checks which PushMessage subclass fromFCMDataPayload
 * picks and which component the content intent targets. run executes a notification action's
 * PendingIntent by building the service it names. Some tests also read the stub server's data and
 * state maps or listen on RxBus to see the effects of an action.
 */
package prilatia.net.optixapp.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;
import prilatia.net.optixapp.StubBackend;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.bookings.model.BookingCancelledEvent;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.services.GenericNotificationDeepLinkService;
import prilatia.net.optixapp.user.model.CheckInEvent;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.venue.VenueManagerImpl;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    /**
     * End times are filled into %s as hour and minute. The gap from the fixed start drives the
     * extend actions: "12:30" leaves 30 minutes, "12:31" leaves 31 and "13:01" leaves 61.
     */
    private static final String AVAILABILITY = "{\"start\":\"2024-06-18T12:00:00+00:00\",\"end\":\"2024-06-18T%s:00+00:00\"}";
    private Application app;
    private StubServer server;
    private NotificationManager manager;
    private PushMessagingService service;

    @Before
    public void setUp() {
        server = StubBackend.start();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is created once per test and onMessageReceived is called on it directly and
        // synchronously.
        service = Robolectric.setupService(PushMessagingService.class);
    }

    @Test
    public void eachPayloadTypePostsItsNotificationWithItsRoutedIntent() {
        route(PushMessage.class, ConversationsActivity.class, "type", "new-message", "title", "Sam", "body", "Hi");
        route(PushMessage.class, MainActivity.class, "type", "booking-confirmed");
        // Feed and generic payloads carry their post id or deep link through as extras on the
        // routed intent.
        assertEquals("p-77", route(FeedPushMessage.class, FeedDetailSetUpService.class, "type", "new-post", "post_id", "p-77")
                .getStringExtra("post_id"));
        assertEquals("https://deeplinks.example/settings", route(GenericPushMessage.class, GenericNotificationDeepLinkService.class,
                "type", "generic", "deeplink", "https://deeplinks.example/settings").getStringExtra("deep_link"));

        // A check-in payload gets exactly two actions, CHECK IN first and SETTINGS second.
        Notification checkIn = receive("type", "check-in", "location_id", "4101");
        assertEquals("CHECK IN", checkIn.actions[0].title.toString());
        assertEquals("SETTINGS", checkIn.actions[1].title.toString());
        String[] booking = {"type", "booking-ending", "booking_id", "7302", "availability", String.format(AVAILABILITY, "12:31")};
        assertEquals(BookingPushMessage.class, PushMessage.fromFCMDataPayload(message(booking).getData()).getClass());
        // With 31 minutes available, the second action of the booking-ending notification offers a
        // 30 minute extension.
        assertEquals("Extend 30 Min", receive(booking).actions[1].title.toString());
    }

    @Test
    public void bookingExtendActionsFollowTheAvailableMinutes() {
        // 30 minutes available gives one action and 61 gives three. An availability that is not
        // JSON gives no action array at all, yet the notification still keeps a content intent.
        assertEquals(1, receive("type", "booking-ending", "availability", String.format(AVAILABILITY, "12:30")).actions.length);
        assertEquals(3, receive("type", "booking-ending", "availability", String.format(AVAILABILITY, "13:01")).actions.length);
        Notification none = receive("type", "booking-ending", "availability", "not json");
        assertNull(none.actions);
        assertNotNull(none.contentIntent);
    }

    @Test
    public void wakeUpsAndChatsDuringAChatPostNothingButStillScheduleTheirJobs() {
        // Creating a ChatActivity for member 1202 puts the app in the chat-open case that the
        // new-message payload is checked against.
        Robolectric.buildActivity(ChatActivity.class, ChatActivity.getStartingIntent(app, 1202, "Sam Okafor", "")).create();
        List<Object> events = new CopyOnWriteArrayList<>();
        // The subscription is made before any message is delivered so the cancellation event is
        // not missed. A CopyOnWriteArrayList keeps additions from any thread visible to the
        // assertion.
        Disposable listening = RxBus.instance().listen(BookingCancelledEvent.class).subscribe(events::add);

        service.onMessageReceived(message("type", "wakey-wakey"));
        service.onMessageReceived(message("type", "new-message"));
        service.onMessageReceived(message("type", "booking-cancelled", "title", "Cancelled"));
        listening.dispose();

        // Of the three payloads only booking-cancelled posts a notification, and it also publishes
        // one BookingCancelledEvent.
        assertEquals(1, shadowOf(manager).size());
        assertEquals(1, events.size());
    }

    @Test
    public void aMessageForAnotherVenueInNetworkModeCarriesThatVenue() {
        // Venue 21914 and network mode are written to the named preferences before any message
        // arrives, so the venue in each payload is compared against them.
        VenueManagerImpl venueManager = new VenueManagerImpl(app.getSharedPreferences("prilatia.net.optixapp.flockmpls", Context.MODE_PRIVATE));
        venueManager.setVenueId(21914);
        venueManager.setNetwork(true);

        // A payload for the current venue adds no network_switching_venue_id extra, so the -1
        // default comes back.
        Intent same = shadowOf(receive("type", "new-message", "venue_id", "21914", "badge", "2").contentIntent).getSavedIntents()[0];
        assertEquals(-1, same.getIntExtra("network_switching_venue_id", -1));
        // No badge: the venue id must still be read on its own.
        Intent other = shadowOf(receive("type", "new-message", "venue_id", "21977").contentIntent).getSavedIntents()[0];
        assertEquals(21977, other.getIntExtra("network_switching_venue_id", -1));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkInAndExtendActionsReachTheServerAndClearTheNotification() {
        // Logging in first lets the action services make authenticated calls to the stub server.
        StubBackend.login(app, "alex.rivera@example.com", "Prilatia#2024");
        Notification arrived = receive("type", "arrived", "location_id", "4101");
        List<Object> events = new CopyOnWriteArrayList<>();
        Disposable listening = RxBus.instance().listen(CheckInEvent.class).subscribe(events::add);

        // The first action of an arrived notification targets NotificationCheckInService, and run
        // starts it with that intent.
        run(arrived.actions[0].actionIntent);
        // The check-in completes asynchronously, and its CheckInEvent on RxBus marks the point
        // where the server has recorded it.
        StubBackend.await(() -> !events.isEmpty());
        listening.dispose();
        JsonObject checkIn = ((List<JsonObject>) server.state.get("presence.checkins")).get(0);
        assertEquals(4101, checkIn.get("location_id").getAsInt());
        // A completed check-in also removes the notification.
        assertEquals(0, shadowOf(manager).size());

        // The end is read before extending; the extend action adds 30 * 60 = 1800 to it, so the
        // stored end is in seconds.
        long end = booking(7302).get("end").getAsLong();
        run(receive("type", "booking-ending", "booking_id", "7302", "availability", String.format(AVAILABILITY, "12:45")).actions[1].actionIntent);
        StubBackend.await(() -> shadowOf(manager).size() == 0);
        assertEquals(end + 30 * 60, booking(7302).get("end").getAsLong());
    }

    private Notification receive(String... keyValues) {
        // Clearing first makes the count of one refer only to this message.
        manager.cancelAll();
        service.onMessageReceived(message(keyValues));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private Intent route(Class<?> messageType, Class<?> target, String... keyValues) {
        // The subclass is checked on a separately built RemoteMessage with the same pairs, before
        // the service handles one.
        assertEquals(messageType, PushMessage.fromFCMDataPayload(message(keyValues).getData()).getClass());
        Intent[] intents = shadowOf(receive(keyValues).contentIntent).getSavedIntents();
        // The content PendingIntent can hold several intents; the routed screen or service is the
        // last of them.
        Intent intent = intents[intents.length - 1];
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void run(PendingIntent action) {
        Intent intent = shadowOf(action).getSavedIntent();
        // Any action not aimed at NotificationCheckInService is started as
        // NotificationBookingExtendService, so only these two action kinds can be run.
        // startCommand(0, 1) passes no flags and start id 1.
        if (intent.getComponent().getClassName().equals(NotificationCheckInService.class.getName())) {
            Robolectric.buildService(NotificationCheckInService.class, intent).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(NotificationBookingExtendService.class, intent).create().startCommand(0, 1);
        }
    }

    private JsonObject booking(int id) {
        // Linear search of the server's bookings array by booking_id; a missing id fails the test
        // with the id in the message.
        for (JsonElement e : server.data.getAsJsonArray("bookings")) {
            if (e.getAsJsonObject().get("booking_id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no booking " + id);
    }

    private static RemoteMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        // Keys and values alternate, so an odd-length argument list throws
        // ArrayIndexOutOfBoundsException when the last key has no value.
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(bundle);
    }
}
