/*
 * Gson maps the envelope's "response" array to this list of venues.
 */
package prilatia.net.optixapp.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VenueListItemResponse(@SerializedName("response") @Expose val venues: List<VenueListItem>)
