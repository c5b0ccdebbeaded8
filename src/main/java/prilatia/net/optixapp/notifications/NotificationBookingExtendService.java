/*
 * Extends a booking from a notification action and then clears the notification. getIntent packs
 * the notification id, booking id and minutes as extras. onHandleIntent runs on the IntentService
 * worker thread: it injects Retrofit, reads the access token and sends one blocking POST. Only a
 * 2xx reply cancels the notification; a refusal or an exception is logged and leaves the
 * notification shown.
 */
package prilatia.net.optixapp.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import timber.log.Timber;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;

/**
 * The notification's "Extend N Min" actions: extends the booking by the minutes given, then
 * removes the notification. A failed extension leaves the notification in place.
 */
public class NotificationBookingExtendService extends IntentService {
    private static final String EXTRA_NOTIFICATION_ID = "notification_id";
    private static final String EXTRA_BOOKING_ID = "booking_id";
    private static final String EXTRA_MINUTES = "minutes";

    @Inject Retrofit retrofit;

    /**
     * The extra keys set here are the ones onHandleIntent reads back, so the two must stay in
     * step.
     */
    public static Intent getIntent(Context context, int notificationId, int bookingId, int minutes) {
        return new Intent(context, NotificationBookingExtendService.class)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                .putExtra(EXTRA_BOOKING_ID, bookingId)
                .putExtra(EXTRA_MINUTES, minutes);
    }

    public NotificationBookingExtendService() {
        super("NotificationBookingExtendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Injection happens for each intent and must come before the Retrofit call, since the
        // field is empty until then.
        PrilatiaApplication.appComponent(this).inject(this);
        String token = APIAuthService.getAccessToken(this);
        try {
            // execute() blocks, which suits the worker thread; e.g. booking 42 and 15 minutes give
            // POST bookings/42/extend/ with minutes=15 and the token as the access_token header.
            Response<ResponseBody> response = retrofit.create(Api.class)
                    .extend(token, intent.getIntExtra(EXTRA_BOOKING_ID, -1), intent.getIntExtra(EXTRA_MINUTES, 0))
                    .execute();
            if (!response.isSuccessful()) {
                Timber.w("Booking extension refused: HTTP %d", response.code());
                return;
            }
        } catch (Exception e) {
            Timber.w(e, "Booking extension failed");
            return;
        }
        NotificationUtils.cancelNotification(this, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
    }

    private interface Api {
        @FormUrlEncoded
        @POST("bookings/{bookingId}/extend/")
        Call<ResponseBody> extend(@Header("access_token") String token, @Path("bookingId") int bookingId,
                                  @Field("minutes") int minutes);
    }
}
