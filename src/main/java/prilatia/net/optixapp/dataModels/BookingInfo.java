package prilatia.net.optixapp.dataModels;

import com.google.gson.annotations.SerializedName;

public class BookingInfo {
    @SerializedName("title")
    public String title;
    /** End of the booking in seconds since the epoch. */
    @SerializedName("end")
    public long end;
}
