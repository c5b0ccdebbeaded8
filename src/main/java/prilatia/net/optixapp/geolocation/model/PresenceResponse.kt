/*
 * Holds one Presence; @JvmField exposes response as a plain Java field.
 */
package prilatia.net.optixapp.geolocation.model

class PresenceResponse {
    @JvmField
    var response: Presence? = null
}
