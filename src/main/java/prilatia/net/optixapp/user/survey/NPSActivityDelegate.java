/*
 * Requests the pending survey in onAttach unless one was already shown. onDetach cancels that
 * request and dismisses any open dialog before it drops the activity. apiResponse acts only on the
 * response whose key matches the stored request key. It then lists the scores, and tapping one
 * posts the survey id and the score. The callbacks share activity, surveyRequest, dialog and
 * asked, so onAttach must run before a response arrives and onDetach must run when the screen goes
 * away.
 */
package prilatia.net.optixapp.user.survey;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.api.APIResponse;
import prilatia.net.optixapp.api.APIService;

/**
 * Asks the member the venue's pending NPS survey ("how likely are you to recommend ...", 0 to 10)
 * while the screen is shown, at most once per screen, and sends the score back.
 */
public class NPSActivityDelegate implements APIResponse {
    private static final String[] SCORES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

    private Activity activity;
    private String surveyRequest;
    private AlertDialog dialog;
    /**
     * Set only once a dialog is shown, so a failed or empty fetch is tried again on the next
     * onAttach.
     */
    private boolean asked = false;

    public void onAttach(Activity activity) {
        this.activity = activity;
        if (!asked) {
            surveyRequest = APIService.getInstance(activity).requestJson(APIService.HttpMethod.GET, "surveys/nps/", null, this, activity);
        }
    }

    public void onDetach() {
        if (surveyRequest != null) {
            // Runs before activity is cleared below, because getInstance is passed the activity.
            APIService.getInstance(activity).cancelRequest(surveyRequest);
            surveyRequest = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        activity = null;
    }

    @Override
    public void apiResponse(JSONObject jsonObject, String requestKey) {
        // Answers to the POST and to cancelled requests carry other keys and stop here.
        if (!requestKey.equals(surveyRequest)) {
            return;
        }
        // Cleared before the checks below, so a later onDetach does not try to cancel a request
        // that has already finished.
        surveyRequest = null;
        final JSONObject survey = jsonObject.optJSONObject("response");
        if (survey == null || activity == null) {
            return;
        }
        asked = true;
        // The click handler uses this local rather than the field, which onDetach sets to null.
        final Activity context = activity;
        dialog = new AlertDialog.Builder(context)
                .setTitle(survey.optString("question"))
                .setItems(SCORES, (d, which) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("survey_id", survey.optInt("survey_id"));
                    // which is the row index, and row i reads "i", so tapping the eighth row posts
                    // score 7.
                    params.put("score", which);
                    APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "surveys/nps/answer/", params, this, context);
                })
                .show();
    }

    @Override
    public void apiError(int errorCode, String errorMessage, String errorDetail, String requestKey) {
        if (requestKey.equals(surveyRequest)) {
            surveyRequest = null;
        }
    }
}
