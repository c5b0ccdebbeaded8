package prilatia.net.optixapp.bookings.active;

import java.util.List;

import prilatia.net.optixapp.dataModels.BookingInfo;

/** The member's bookings running now, the one ending first at the head. */
public class ActiveBookings {
    public final List<BookingInfo> bookings;

    public ActiveBookings(List<BookingInfo> bookings) {
        this.bookings = bookings;
    }
}
