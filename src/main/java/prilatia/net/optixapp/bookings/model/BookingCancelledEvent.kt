/*
 * Declares a class with no fields, constructor parameters or methods.
 */
package prilatia.net.optixapp.bookings.model

class BookingCancelledEvent
