package prilatia.net.optixapp.notifications;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import prilatia.net.optixapp.utilities.PersistenceUtil;

/**
 * Receives push messages: shows the ones the rules allow, with extend actions for an ending
 * booking and check-in actions for a message with a location, then schedules the message's job.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushMessage message = PushMessage.fromFCMDataPayload(remoteMessage.getData());
        if (NotificationUtils.shouldDisplaySystemNotification(this, message)) {
            // A fresh id per message, so a new push does not replace the one shown before it.
            int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
            ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
            if (message instanceof BookingPushMessage) {
                BookingPushMessage booking = (BookingPushMessage) message;
                actions = NotificationUtils.getBookingExtendActions(this, notificationId, booking.getBookingId(), booking.getAvailableMinutes());
            } else if (message.getLocationId() != -1) {
                actions = NotificationUtils.getCheckInActions(this, notificationId, message.getLocationId());
            }
            // A booking with no room to extend has no actions and opens like any other message.
            if (actions.isEmpty()) {
                NotificationUtils.notifyWithDefault(this, message.getTitle(), message.getBody(), message.getBadge(),
                        NotificationUtils.notificationPendingIntent(this, message), notificationId);
            } else {
                NotificationUtils.notifyWithAction(this, message.getTitle(), message.getBody(), message.getBadge(),
                        actions, notificationId);
            }
        }
        NotificationUtils.maybeScheduleJob(this, message);
    }

    @Override
    public void onNewToken(String token) {
        PersistenceUtil.setFireBaseToken(this, token);
    }
}
