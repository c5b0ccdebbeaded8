/*
 * Checks the member in from a notification action. getIntent packs the notification id and
 * location id. onHandleIntent runs on the IntentService worker thread: it injects Retrofit and
 * VenueManager, then sends one blocking form POST with the access token, the currently selected
 * venue and the location. Only on a 2xx reply is the notification cancelled and a CheckInEvent
 * posted on RxBus; otherwise the failure is logged and nothing else changes.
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
import timber.log.Timber;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.user.model.CheckInEvent;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.venue.VenueManager;

/**
 * The notification's CHECK IN action: checks the member in at the location, then removes the
 * notification. A failed check-in leaves the notification so it can be tried again.
 */
public class NotificationCheckInService extends IntentService {
    private static final String EXTRA_NOTIFICATION_ID = "notification_id";
    private static final String EXTRA_LOCATION_ID = "location_id";

    @Inject Retrofit retrofit;
    /**
     * Supplies the venue id when the intent is handled, so the check-in goes to whichever venue is
     * selected when the action runs, not when the notification was built.
     */
    @Inject VenueManager venueManager;

    public static Intent getIntent(Context context, int notificationId, int locationId) {
        return new Intent(context, NotificationCheckInService.class)
                .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
                .putExtra(EXTRA_LOCATION_ID, locationId);
    }

    public NotificationCheckInService() {
        super("NotificationCheckInService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PrilatiaApplication.appComponent(this).inject(this);
        String token = APIAuthService.getAccessToken(this);
        try {
            Response<ResponseBody> response = retrofit.create(Api.class)
                    .checkIn(token, venueManager.getVenueId(), intent.getIntExtra(EXTRA_LOCATION_ID, -1))
                    .execute();
            // isSuccessful covers 200–299 only; e.g. a 403 is logged and the method returns before
            // the notification is touched.
            if (!response.isSuccessful()) {
                Timber.w("Check-in refused: HTTP %d", response.code());
                return;
            }
        } catch (Exception e) {
            Timber.w(e, "Check-in failed");
            return;
        }
        NotificationUtils.cancelNotification(this, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
        // Sent after the cancel, so listeners hear of the check-in only once it has succeeded.
        RxBus.instance().send(new CheckInEvent());
    }

    private interface Api {
        @FormUrlEncoded
        @POST("presence/checkin/")
        Call<ResponseBody> checkIn(@Header("access_token") String token, @Field("venue_id") int venueId,
                                   @Field("location_id") int locationId);
    }
}
