package prilatia.net.optixapp.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VenueListItem {
    @SerializedName("venue_id") @Expose
    public int venueId;
    @SerializedName("name") @Expose
    public String name;
    /** The venue's own terms a member must accept before using it; null when it has none. */
    @SerializedName("custom_terms") @Expose
    public String customTerms;
}
