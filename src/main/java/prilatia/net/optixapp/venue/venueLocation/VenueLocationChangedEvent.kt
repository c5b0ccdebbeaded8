/*
 * Immutable event object that carries only a venue location id.
 */
package prilatia.net.optixapp.venue.venueLocation

class VenueLocationChangedEvent(val locationId: Int)
