/*
 * Gson model of a plan, read from the JSON fields plan_id and name.
 */
package prilatia.net.optixapp.plans.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlanKotlin(
    @SerializedName("plan_id") @Expose val planId: Int,
    @SerializedName("name") @Expose val name: String
)
