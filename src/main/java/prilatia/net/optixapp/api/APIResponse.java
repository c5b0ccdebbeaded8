/*
 * Receives a request's result: either the parsed JSON, or an error code, message and detail, along
 * with its key.
 */
package prilatia.net.optixapp.api;

import org.json.JSONObject;

public interface APIResponse {
    void apiResponse(JSONObject jsonObject, String requestKey);

    void apiError(int errorCode, String errorMessage, String errorDetail, String requestKey);
}
