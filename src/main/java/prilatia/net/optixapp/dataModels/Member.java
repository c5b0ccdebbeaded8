/*
 * Reads a member's id, status and organizations from JSON. A missing id or status becomes -1, and
 * only organizations belonging to the given venue are kept.
 */
package prilatia.net.optixapp.dataModels;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import prilatia.net.optixapp.teams.model.Organization;

public class Member {
    public static final int ACTIVE_MEMBER = 1;

    public final int memberId;
    public final int status;
    public final ArrayList<Organization> organizationArrayList = new ArrayList<>();

    /** Keeps only the organizations that belong to the given venue. */
    public Member(JSONObject json, int venueId) {
        memberId = json.optInt("member_id", -1);
        status = json.optInt("status", -1);
        JSONArray organizations = json.optJSONArray("organizations");
        for (int i = 0; organizations != null && i < organizations.length(); i++) {
            JSONObject organization = organizations.optJSONObject(i);
            // Entries that are not objects are skipped, and an organization without venue_id
            // defaults to venueId, so it is kept. Example: with venueId 7, an organization with
            // venue_id 7 or no venue_id is kept, and one with venue_id 9 is dropped.
            if (organization != null && organization.optInt("venue_id", venueId) == venueId) {
                organizationArrayList.add(new Organization(organization, true));
            }
        }
    }
}
