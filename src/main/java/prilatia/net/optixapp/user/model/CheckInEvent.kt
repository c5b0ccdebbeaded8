/*
 * Declares a class with no fields, members or constructor arguments.
 */
package prilatia.net.optixapp.user.model

class CheckInEvent
