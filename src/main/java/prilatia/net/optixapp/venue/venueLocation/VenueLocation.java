package prilatia.net.optixapp.venue.venueLocation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import prilatia.net.optixapp.dataModels.Resource;

/** A location of the venue, as the locations endpoint lists it. */
public class VenueLocation {
    @SerializedName("location_id")
    public int locationId;
    @SerializedName("name")
    public String name;
    @SerializedName("timezone")
    public String timezone;
    /** Names of the location's Wi-Fi networks. */
    @SerializedName("wifi_ssids")
    public List<String> wifiSsids;
    /** Whether a workspace of this location can be used around the clock. */
    public boolean hasWorkspaces24;

    /** fallback applies when none of the workspaces belongs to this location. */
    public void setWorkspace24Settings(List<Resource> workspaces, boolean fallback) {
        boolean found = false;
        boolean open24 = false;
        for (Resource workspace : workspaces) {
            if (workspace.locationId == locationId) {
                found = true;
                open24 |= workspace.open24Hours;
            }
        }
        hasWorkspaces24 = found ? open24 : fallback;
    }
}
