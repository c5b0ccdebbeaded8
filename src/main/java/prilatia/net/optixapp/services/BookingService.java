package prilatia.net.optixapp.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Booking reminders are alarms sharing one broadcast PendingIntent.
 */
public final class BookingService {
    static final String ACTION_BOOKING_REMINDER = "prilatia.net.optixapp.BOOKING_REMINDER";

    private BookingService() {
    }

    /**
     * Drops the pending booking alarm, so no reminder fires for a booking that was cancelled or
     * belongs to a member who logged out.
     */
    public static void sync(Context context) {
        Intent intent = new Intent(ACTION_BOOKING_REMINDER).setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
