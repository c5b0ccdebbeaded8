package prilatia.net.optixapp.bookings.model;

import com.google.gson.annotations.SerializedName;

public class ExtendedBookingCostInfo {
    /** The formatted cost of the extension, e.g. "$4.00". */
    @SerializedName("total")
    public String total;
}
