package prilatia.net.optixapp.venue.venueLocation

import org.json.JSONObject

/** The network a venue belongs to, read from the networks endpoint's envelope. */
class VenueNetwork(json: JSONObject) {
    val name: String
    val venueIds: List<Int>

    init {
        val network = json.getJSONObject("response")
        name = network.getString("name")
        val venues = network.getJSONArray("venues")
        venueIds = (0 until venues.length()).map { venues.getJSONObject(it).getInt("venue_id") }
    }
}
