/*
 * An empty marker class with no fields or behavior of its own.
 */
package prilatia.net.optixapp.geolocation.events

class PresenceReportEvent
