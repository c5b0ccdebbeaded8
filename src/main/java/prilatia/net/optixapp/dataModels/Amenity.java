/*
 * Holds one amenity's id and name, which Gson fills from the amenity_id and name keys.
 */
package prilatia.net.optixapp.dataModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Amenity {
    @SerializedName("amenity_id") @Expose
    public int amenityId;
    @SerializedName("name") @Expose
    public String name;
}
