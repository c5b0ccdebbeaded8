/*
 * Sends device presence measurements to the server and fetches the server's view of where the
 * device is, through a private Retrofit interface. Both calls read the access token from shared
 * preferences and the venue ID from VenueManager each time they run, so later logins or venue
 * changes are picked up. The device ID is read once, when the object is built. report turns the
 * HTTP outcome into a Boolean, and presence unwraps the response envelope on a new thread.
 */
package prilatia.net.optixapp.geolocation.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.geolocation.model.Measurements;
import prilatia.net.optixapp.geolocation.model.Presence;
import prilatia.net.optixapp.geolocation.model.PresenceResponse;
import prilatia.net.optixapp.geolocation.monitoring.DeviceMetrics;
import prilatia.net.optixapp.geolocation.utils.LocationsLog;
import prilatia.net.optixapp.venue.VenueManager;

public class PresenceApi implements PresenceRemoteDataStore {
    private final Context context;
    private final Api api;
    private final VenueManager venueManager;
    private final Gson gson;
    private final String deviceId;


    public PresenceApi(final Context context,
                       final Retrofit retrofit,
                       final Gson gson,
                       final VenueManager venueManager) {
        // Holds the application context, so this long-lived object does not keep a passed-in
        // Activity alive.
        this.context = context.getApplicationContext();
        this.api = retrofit.create(Api.class);
        this.gson = gson;
        this.deviceId = DeviceMetrics.getDeviceID(context);
        this.venueManager = venueManager;
    }

    @Override
    public Single<Boolean> report(final Measurements measurements) {
        LocationsLog.i("Reporting presence to the server - %s", measurements.toString());

        // Because the call returns a Response wrapper, a non-2xx reply still succeeds and becomes
        // false instead of an error. report sets no scheduler itself, so the subscriber decides
        // where it runs.
        return api
                .report(getToken(), getReportParams(measurements))
                .doOnSuccess(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> response) throws Exception {
                        try {
                            // error responses carry no body
                            ResponseBody body = response.body();
                            // The body is logged only when present. Reading it with string()
                            // consumes it, so it can be read only once.
                            if (body != null) {
                                LocationsLog.i("Presence data successfully reported: %s", body.string());
                            }
                        } catch (IOException e) {
                            LocationsLog.e("Error parsing presence report response: %s", e.getMessage());
                        }
                    }
                })
                .map(new Function<Response<ResponseBody>, Boolean>() {
                    @Override
                    public Boolean apply(final Response<ResponseBody> response) throws Exception {
                        // True only for status codes 200 through 299.
                        return response.isSuccessful();
                    }
                });
    }

    @Override
    public Observable<Presence> presence() {
        // Unlike report, this call subscribes on a fresh thread, and each emitted response is
        // reduced to its inner presence object.
        return api.presence(getToken(), venueManager.getVenueId())
                .map(new Function<PresenceResponse, Presence>() {
                    @Override
                    public Presence apply(final PresenceResponse presenceResponse) throws Exception {
                        return presenceResponse.response;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                ;
    }

    /**
     * Always sends the same five base fields. The Wi-Fi name is added only when it passes the
     * validity check, and the four GPS fields are added only together. For example, a measurement
     * with no valid Wi-Fi and no location sends 5 fields, and one with both sends 10.
     */
    private Map<String, Object> getReportParams(final Measurements m) {
        final Map<String, Object> params = new HashMap<>();

        params.put("timestamp", m.getCreatedAt());
        params.put("venue_id", venueManager.getVenueId());
        params.put("device_id", deviceId);
        params.put("push_notification_token", m.getPushToken());
        params.put("battery_level", m.getBatteryLevel());


        if (DeviceMetrics.isValidWifiNetwork(m.getWifiSSID())) {
            params.put("wifi_name", m.getWifiSSID());
        }


        // A measurement without a fix leaves out all the GPS fields instead of sending partial or
        // zero coordinates.
        final Location location = m.getLocation();
        if (location != null) {
            params.put("gps_latitude", location.getLatitude());
            params.put("gps_longitude", location.getLongitude());
            params.put("gps_accuracy", location.getAccuracy());
            params.put("gps_altitude", location.getAltitude());
        }

        return params;
    }

    private String getToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(BuildConfig.APPLICATION_ID, Context.MODE_PRIVATE);
        // Falls back to an empty string when no token is saved, and that empty value is still sent
        // as the header.
        return sharedPreferences.getString("auth_accessToken", "");
    }

    /**
     * Paths are relative to the Retrofit base URL. The token travels in an "access_token" header,
     * not as a query or form field.
     */
    private interface Api {
        @FormUrlEncoded
        @POST("presence/store/")
        Single<Response<ResponseBody>> report(@Header("access_token") String token, @FieldMap Map<String, Object> queries);

        /**
         * The venue ID is a query parameter here, while report sends it as a form field.
         */
        @GET("presence/whereami/")
        Observable<PresenceResponse> presence(@Header("access_token") String token, @Query("venue_id") int venueId);
    }
}
