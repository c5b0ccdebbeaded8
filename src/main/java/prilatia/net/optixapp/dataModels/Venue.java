/*
 * Reads a venue from the JSON answer of the venue endpoint into final fields. The constructor
 * requires a "response" object. The three sign-on flags come from exact matches in
 * "sign_on_methods". membership is built only when its object is present. The payout gateway
 * receives only the number of payout methods.
 */
package prilatia.net.optixapp.dataModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import prilatia.net.optixapp.venue.Membership;

/** A venue as the venue endpoint describes it (the object under "response" of its answer). */
public class Venue implements Serializable {
    public final int venueId;
    public final String name;
    public final String logoUrl;
    public final boolean emailSignOn;
    public final boolean socialSignOn;
    public final boolean ssoSignOn;
    /** Null when the venue was asked for without the membership scope. */
    public final Membership membership;
    public final PayoutGateway payoutGateway;

    public Venue(JSONObject answer) throws JSONException {
        // getJSONObject throws JSONException when "response" is missing, so no half-built Venue is
        // ever returned.
        JSONObject json = answer.getJSONObject("response");
        // A missing id gives -1, and a missing name or logo gives "" through optString.
        venueId = json.optInt("venue_id", -1);
        name = json.optString("name");
        logoUrl = json.optString("logo");
        JSONArray signOn = json.optJSONArray("sign_on_methods");
        // When "sign_on_methods" is absent, signOn is null and all three flags end up false.
        emailSignOn = contains(signOn, "email");
        socialSignOn = contains(signOn, "social");
        ssoSignOn = contains(signOn, "sso");
        JSONObject membershipJson = json.optJSONObject("membership");
        membership = membershipJson == null ? null : new Membership(membershipJson);
        JSONArray payoutMethods = json.optJSONArray("payout_methods");
        // An absent or null array counts as 0 payout methods.
        payoutGateway = new PayoutGateway(payoutMethods == null ? 0 : payoutMethods.length());
    }

    private static boolean contains(JSONArray array, String value) {
        // Checking array for null in the loop condition makes a null array return false. Matching
        // is exact and case-sensitive, so "Email" does not match "email".
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
