/*
 * Tells the server that the member agreed to the selected venue's custom terms, in one
 * fire-and-forget POST. The result only reaches the logs, and callers get no success or failure
 * back.
 */
package prilatia.net.optixapp.services;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.api.APIResponse;
import prilatia.net.optixapp.api.APIService;
import prilatia.net.optixapp.venue.VenueManagerFactory;

import timber.log.Timber;

/**
 * Records on the server that the member agreed to the selected venue's custom terms.
 */
public final class AgreeToCustomTermsService implements APIResponse {
    /**
     * Instances exist only as the request callback that sync creates.
     */
    private AgreeToCustomTermsService() {
    }

    public static void sync(Context context) {
        Map<String, Object> params = new HashMap<>();
        // The venue id is read from the venue manager at call time and sent as a string.
        params.put("venue_id", String.valueOf(VenueManagerFactory.Companion.getInstance(context).getManager().getVenueId()));
        APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/customTerms/agree/", params,
                new AgreeToCustomTermsService(), context.getApplicationContext());
    }

    @Override
    public void apiResponse(JSONObject jsonObject, String requestKey) {
        Timber.d("Custom terms agreement stored");
    }

    @Override
    public void apiError(int errorCode, String errorMessage, String errorDetail, String requestKey) {
        Timber.e("Custom terms agreement failed: %d %s", errorCode, errorMessage);
    }
}
