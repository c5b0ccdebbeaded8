/*
 * Builds and posts the app's system notifications and decides what a push message leads to. A push
 * passes through shouldDisplaySystemNotification to decide whether anything is shown, and through
 * maybeScheduleJob to start syncs or send bus events. notificationPendingIntent turns the message
 * type into either an activity stack or a service intent for the tap. Posting goes through
 * defaultNotificationManager, which on Oreo and above registers the shared channel before notify
 * is called, and the action helpers build the button lists that notifyWithAction attaches. All
 * members are static, and the private constructor keeps the class from being instantiated outside
 * itself.
 */
package prilatia.net.optixapp.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Objects;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.bookings.model.BookingCancelledEvent;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.GenericNotificationDeepLinkService;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.user.model.CheckInEvent;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.venue.VenueManagerImpl;

public final class NotificationUtils {
    private NotificationUtils() {
    }

    /**
     * Channel id used by both notifyWithDefault and notifyWithAction, so on Oreo and above those
     * notifications share one user-visible channel.
     */
    public static String NOTIFICATION_CHANNEL_ID = "optix_notification_channel_1";


    /**
     * Centralize the notification manager construction
     */
    public static NotificationManager defaultNotificationManager(final Context c, final int badge) {
        NotificationManager manager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and above a notification posted to a channel that was never created is not
        // shown, so the channel is registered on every call. Registering an existing id again does
        // not change its importance or badge setting, so the badge value only matters the first
        // time the channel is created.
        if (AppUtil.isOreoAndAbove()) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "All notifications (unrelated to presence)",
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("notification from optix");
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            // A zero or negative badge, including the -1 the push parser uses when no badge was
            // sent, turns off the launcher badge for the channel.
            if (badge <= 0) {
                mChannel.setShowBadge(false);
            }
            manager.createNotificationChannel(mChannel);
        }
        return manager;
    }


    /**
     * The manager is fetched first so the channel exists before notify posts to it. Reusing a
     * notificationId replaces the earlier notification with that id instead of adding a second
     * one.
     */
    public static void notifyWithDefault(final Context c, final String title, final String text,
                                         final int badge, final PendingIntent intent, final int notificationId) {
        NotificationManager manager = defaultNotificationManager(c, badge);
        NotificationCompat.Builder builder = buildDefaultNotification(c, title, text, badge, intent, NOTIFICATION_CHANNEL_ID);
        manager.notify(notificationId, builder.build());
    }

    /**
     * Unlike notifyWithDefault, this path sets no content intent and no auto-cancel. Tapping the
     * body therefore opens nothing, and the notification stays until it is cancelled, for example
     * through cancelNotification with the same id.
     */
    public static void notifyWithAction(final Context c, final String title, final String text,
                                        final int badge, final ArrayList<NotificationCompat.Action> actions, final int notificationId) {
        NotificationManager manager = defaultNotificationManager(c, badge);
        NotificationCompat.Builder builder = buildActionNotification(c, title, text, badge, actions, NOTIFICATION_CHANNEL_ID);
        manager.notify(notificationId, builder.build());
    }

    /**
     * Auto-cancel removes the notification once its content intent is tapped. setNumber receives
     * the badge as given, including -1.
     */
    private static NotificationCompat.Builder buildDefaultNotification(final Context context,
                                                                       final String title,
                                                                       final String text,
                                                                       final int badge,
                                                                       final PendingIntent intent,
                                                                       final String channelId) {
        return new NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_prilatia)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(badge)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(intent);
    }

    private static NotificationCompat.Builder buildActionNotification(final Context context,
                                                                      final String title, final String text, final int badge,
                                                                      final ArrayList<NotificationCompat.Action> actions,
                                                                      final String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_prilatia)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(badge)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Actions are added in list order, and the buttons appear in that order.
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
        return builder;
    }

    //Foreground service requires a notification. so creating one here which will be shown while app is showing
    public static void buildForegroundNotification(Service service, String channel, String channelName, String title, String description, int notificationID, final int badge) {
        Intent intent = new Intent(service, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder starts with channelName as its channel id, but setChannelId below replaces
        // it with channel, so the channel argument is the id the notification is actually posted
        // on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelName)
                .setContentText(description)
                .setContentTitle(title)
                .setNumber(badge)
                .setSmallIcon(R.drawable.ic_prilatia)
                .setContentIntent(pendingIntent)
                .setChannelId(channel)
                .setOnlyAlertOnce(true);

        //for android API > 26, creating a channel is necessary
        //notifications for a particular channel with show up together



        if (AppUtil.isOreoAndAbove()) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance, with lights and vibration off, keeps the ongoing notification quiet.
            // setOnlyAlertOnce also keeps later updates under the same id from alerting again.
            NotificationChannel notification = new NotificationChannel(channel, channelName, NotificationManager.IMPORTANCE_LOW);
            notification.enableLights(false);
            notification.enableVibration(false);
            notificationManager.createNotificationChannel(notification);
        }

        // The channel is created before this call because on Oreo and above the foreground
        // notification needs an existing channel.
        service.startForeground(notificationID, builder.build());

    }

    /**
     * Chooses the tap target from the push type: the conversations screen for chat, a feed-detail
     * set-up intent for posts and comments, a deep-link intent for generic pushes, and
     * MainActivity for anything else.
     */
    private static Intent resolveNavigateToIntent(final Context context, final PushMessage message) {
        if (message == null || message.getType() == null) {
            return new Intent(context, MainActivity.class);
        }

        Intent intent = new Intent(context, MainActivity.class);
        switch (message.getType()) {
            case "new-message":
                intent = new Intent(context, ConversationsActivity.class);
                break;
            case "new-post":
            case "new-comment":
                // A post or comment type that arrives as a plain PushMessage keeps the
                // MainActivity intent created above.
                if (message instanceof FeedPushMessage) {
                    FeedPushMessage feedPushMessage = (FeedPushMessage) message;
                    intent = FeedDetailSetUpService.getIntent(context, feedPushMessage.postId);
                }
                break;
            case "generic":
                if (message instanceof GenericPushMessage) {
                    GenericPushMessage genericMessage = (GenericPushMessage) message;
                    intent = GenericNotificationDeepLinkService.getIntent(context, genericMessage.getDeepLink());
                }
                break;
            default:
                intent = new Intent(context, MainActivity.class);
        }
        // Venue state is read straight from the default preferences file, the same file
        // PersistenceModule gives its VenueManager, because this static helper has no injected
        // dependencies.
        VenueManagerImpl venueManager = new VenueManagerImpl(context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE));
        // For a network or container app where the push belongs to another venue, the target venue
        // travels as an extra and the existing task is cleared. For example, current venue 12 and
        // message venue 40 puts 40 into network_switching_venue_id. setFlags replaces any flags
        // already on the intent.
        if ((venueManager.isNetwork() || venueManager.isOptixContainer()) && message.getVenueId() != venueManager.getVenueId()) {
            intent.putExtra("network_switching_venue_id", message.getVenueId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * Pending intent used to navigate to the appropriate location within the app
     */
    public static PendingIntent notificationPendingIntent(final Context context, final PushMessage message) {
        Intent intent = resolveNavigateToIntent(context, message);
        // These types resolve to service intents from the setUp and deep-link helpers, so they
        // must be wrapped with getService and not an activity stack. Each message has its own
        // request code, so a new push does not overwrite the extras of an earlier PendingIntent.
        if (Objects.equals(message.getType(), "new-comment") || Objects.equals(message.getType(), "new-post") || Objects.equals(message.getType(), "generic")) {
            return PendingIntent.getService(context, message.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Other types open the target activity with its parent stack, so pressing back walks
        // through the declared parents instead of leaving the app.
        return TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(message.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Chat pushes are hidden while ChatActivity is running, and wakey-wakey pushes are never
     * shown. A null or empty type shows nothing, and every other type is shown.
     */
    public static boolean shouldDisplaySystemNotification(final Context context, final PushMessage message) {
        if (TextUtils.isEmpty(message.getType())) {
            return false;
        } else {
            switch (message.getType()) {
                case "new-message":
                    return !PrilatiaApplication.instance(context).isActivityRunning(ChatActivity.class.getSimpleName());
                case "wakey-wakey":
                    return false;
                default:
                    return true;
            }
        }
    }


    public static void clearDisplayedNotificationsIfAny(final Context context) {
        //clear all
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes the notifications this app has posted, not only those from one channel
        // or id.
        notificationManager.cancelAll();
    }

    /**
     * Returns true when the push type started work here. Chat, booking-cancelled and check-in
     * always return true, while other types return whatever maybeSyncLocations reports. A null or
     * empty type does nothing and returns false.
     */
    public static boolean maybeScheduleJob(final Context context, final PushMessage message) {
        if (TextUtils.isEmpty(message.getType())) {
            return false;
        } else {
            switch (message.getType()) {
                case "new-message": // chat
                    //Trigger immediate connect sync
                    ConnectService.sync(context);
                    // The result of this location sync is not used, because the chat case returns
                    // true either way.
                    SyncManager.maybeSyncLocations(context);
                    return true;
                case "booking-cancelled":
                    //Trigger immediate booking sync
                    BookingService.sync(context);
                    // RxBus listeners receive BookingCancelledEvent right after the booking sync
                    // is started.
                    RxBus.instance().send(new BookingCancelledEvent());
                    return true;
                case "check-in":
                    RxBus.instance().send(new CheckInEvent());
                    return true;
                default:
                    return SyncManager.maybeSyncLocations(context);
            }
        }
    }

    /**
     * Returns exactly two actions, check-in first and settings second, for use with
     * notifyWithAction.
     */
    public static ArrayList<NotificationCompat.Action> getCheckInActions(Context context, int notificationId, int locationId) {
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
        actions.add(getCheckInAction(context, notificationId, locationId));
        actions.add(getSettingAction(context));

        return actions;
    }

    public static NotificationCompat.Action getCheckInAction(Context context, int notificationId, int locationId) {
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier check-in PendingIntent for
        // the same service intent, so the button carries the newest notificationId and locationId
        // extras.
        PendingIntent checkinPendingIntent = PendingIntent.getService(context, 0, NotificationCheckInService.getIntent(context, notificationId, locationId), PendingIntent.FLAG_CANCEL_CURRENT);
        return new NotificationCompat.Action.Builder(-1, "CHECK IN", checkinPendingIntent).build();
    }

    public static NotificationCompat.Action getSettingAction(Context context) {
        // Settings opens through a task stack, so pressing back from SettingsActivity returns to
        // its declared parent.
        PendingIntent settingsPendingIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(SettingsActivity.getStartingIntent(context))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(-1, "SETTINGS", settingsPendingIntent).build();
    }

    /**
     * Each extension length is offered only when availability is strictly greater than it. An
     * availability of 45 gives the 15 and 30 minute buttons, 61 gives all three, and 15 or less
     * gives an empty list.
     */
    public static ArrayList<NotificationCompat.Action> getBookingExtendActions(Context context, int notificationId, int bookingId, int availability) {
        ArrayList<NotificationCompat.Action> actions = new ArrayList<>();

        if (availability > 15) {
            // Request codes 0, 1 and 2 keep the three PendingIntents separate. With a single code,
            // service intents that differ only in their extras would collapse into one, and every
            // button would extend by the same amount.
            PendingIntent extendBy15PendingIntent = PendingIntent.getService(context, 0, NotificationBookingExtendService.getIntent(context, notificationId, bookingId, 15), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(-1, "Extend 15 Min", extendBy15PendingIntent).build();
            actions.add(action);
        }

        if (availability > 30) {
            PendingIntent extendBy30PendingIntent = PendingIntent.getService(context, 1, NotificationBookingExtendService.getIntent(context, notificationId, bookingId, 30), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(-1, "Extend 30 Min", extendBy30PendingIntent).build();
            actions.add(action);
        }

        if (availability > 60) {
            PendingIntent extendBy60PendingIntent = PendingIntent.getService(context, 2, NotificationBookingExtendService.getIntent(context, notificationId, bookingId, 60), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(-1, "Extend 60 Min", extendBy60PendingIntent).build();
            actions.add(action);
        }

        return actions;
    }


    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The null check skips cancellation when the system service is unavailable. Cancelling an
        // id with no posted notification has no effect.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
}
