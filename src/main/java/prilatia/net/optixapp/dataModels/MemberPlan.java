package prilatia.net.optixapp.dataModels;

import org.json.JSONObject;

public class MemberPlan {
    public final int planId;
    public final String name;

    /** An entry that is not an object gives a plan with id -1 and no name. */
    public MemberPlan(JSONObject json) {
        planId = json == null ? -1 : json.optInt("plan_id", -1);
        name = json == null ? "" : json.optString("name");
    }
}
