package prilatia.net.optixapp.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** The REST envelope; its payload sits under "response". */
public class RetrofitResponse<T> {
    @SerializedName("response")
    @Expose
    public T response;
}
