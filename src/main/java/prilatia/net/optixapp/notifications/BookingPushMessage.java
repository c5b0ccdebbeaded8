package prilatia.net.optixapp.notifications;

import java.time.OffsetDateTime;
import java.util.Date;

/**
 * A "booking-ending" push. Start and end bound the free time after the booking, so the booking
 * can be extended by at most the minutes between them; both are null when the payload has none.
 */
public class BookingPushMessage extends PushMessage {
    private final int bookingId;
    private final Date start;
    private final Date end;

    BookingPushMessage(final int venueId, final String title, final String body, final String type,
                       final int bookingId, final Date start, final Date end, final int badge) {
        super(venueId, title, body, type, badge);
        this.bookingId = bookingId;
        this.start = start;
        this.end = end;
    }

    /**
     * Parses an ISO-8601 date with offset, e.g. "2024-05-01T10:00:00+00:00"; throws on anything
     * else, including "".
     */
    static Date parseAvailabilityDate(final String date) {
        return Date.from(OffsetDateTime.parse(date).toInstant());
    }

    public int getBookingId() {
        return bookingId;
    }

    public int getAvailableMinutes() {
        if (start == null || end == null) {
            return 0;
        }
        return (int) ((end.getTime() - start.getTime()) / 60000);
    }
}
