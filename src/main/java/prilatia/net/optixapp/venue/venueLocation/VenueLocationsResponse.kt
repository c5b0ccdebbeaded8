/*
 * Gson maps an envelope's "response" array onto its list of venue locations.
 */
package prilatia.net.optixapp.venue.venueLocation

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VenueLocationsResponse(@SerializedName("response") @Expose val venueLocations: List<VenueLocation>)
