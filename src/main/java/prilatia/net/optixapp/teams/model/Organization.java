package prilatia.net.optixapp.teams.model;

import org.json.JSONObject;

public class Organization {
    public final int organizationId;
    public final String name;
    /** "1" when the member administers the organization, else "0". */
    public final String admin;

    /**
     * @param json the organization entry; null (an entry that was not an object) gives an empty one
     * @param ofMember whether the entry lists the member's own place in it, which carries the admin flag
     */
    public Organization(JSONObject json, boolean ofMember) {
        organizationId = json == null ? -1 : json.optInt("organization_id", -1);
        name = json == null ? "" : json.optString("name");
        admin = json != null && ofMember && json.optString("admin").equals("1") ? "1" : "0";
    }
}
