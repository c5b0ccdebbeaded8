package prilatia.net.optixapp.geolocation.model

import com.google.gson.annotations.SerializedName

/**
 * Where the server places the member from the last report; locationId is null when no venue
 * location matches it.
 */
class Presence(@SerializedName("location_id") val locationId: Int?)
