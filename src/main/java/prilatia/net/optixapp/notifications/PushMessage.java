/*
 * Turns the string map of an FCM data message into a PushMessage, or one of its subclasses, and
 * exposes the fields read-only. fromFCMDataPayload parses the venue and badge numbers, then picks
 * the class. A payload with location_id always becomes a plain PushMessage with that location,
 * booking-ending becomes BookingPushMessage, new-post and new-comment become FeedPushMessage,
 * generic becomes GenericPushMessage, and anything else becomes a plain PushMessage.
 * NotificationUtils later switches on getType and checks these subclasses to choose the tap target
 * and the work to start.
 */
package prilatia.net.optixapp.notifications;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.utilities.AppUtil;

public class PushMessage {
    private final String title;
    private final String body;
    private final String type;
    /**
     * NotificationUtils compares this with the current venue to decide whether to switch venues.
     */
    private final int venueId;
    /**
     * Holds -1 when the payload has no location_id.
     */
    private final int locationId;
    /**
     * Holds -1 when the payload has no usable badge. NotificationUtils hides the channel badge for
     * any value of zero or below.
     */
    private final int badge;


    /**
     * The package-private constructors let the subclasses in this package share the field setup.
     * This five-argument form fills locationId with -1.
     */
    PushMessage(final int venueId, final String title, final String body,
                final String type, final int badge) {
        this(venueId, title, body, type, -1, badge);
    }

    PushMessage(final int venueId,
                final String title,
                final String body,
                final String type,
                final int locationId, final int badge) {
        this.venueId = venueId;
        this.title = title;
        this.body = body;
        this.type = type;
        this.locationId = locationId;
        this.badge = badge;
    }

    public static PushMessage fromFCMDataPayload(final Map<String, String> remoteMessageData) {
        final String type = remoteMessageData.get("type");
        int venueId;
        int badge = -1;
        // Each value is parsed in its own try block, so a bad badge stays -1 without resetting a
        // valid venueId, and a bad venue_id does not touch badge.
        try {
            venueId = Integer.parseInt(remoteMessageData.get("venue_id"));
        } catch (Exception e) {
            // A missing or non-numeric venue_id falls back to the app's own venue id.
            venueId = BuildConfig.VENUE_ID;
        }
        try {
            badge = Integer.parseInt(remoteMessageData.get("badge"));
        } catch (Exception e) {
            // a missing or non-numeric badge stays -1
        }

        // location_id is checked before the type. For example, a booking-ending payload carrying
        // location_id 7 becomes a plain PushMessage with locationId 7 and no booking fields.
        if (remoteMessageData.containsKey("location_id")) {
            return new PushMessage(venueId, remoteMessageData.get("title"), remoteMessageData.get("body"), type,
                    AppUtil.parseStringToInt(remoteMessageData.get("location_id")), badge);
        }

        if (Objects.equals(type, "booking-ending")) {
            String availability = remoteMessageData.get("availability");
            if (availability == null) {
                return new BookingPushMessage(venueId, remoteMessageData.get("title"), remoteMessageData.get("body"), type,
                        AppUtil.parseStringToInt(remoteMessageData.get("booking_id")),
                        null, null, badge);
            } else {
                try {
                    // availability is read as a JSON object string such as {"start": ..., "end":
                    // ...}. A missing key becomes an empty string before date parsing, and any
                    // parse error lands in the catch below.
                    JSONObject availabilityObj = new JSONObject(availability);
                    String start = availabilityObj.optString("start", "");
                    String end = availabilityObj.optString("end", "");
                    return new BookingPushMessage(venueId, remoteMessageData.get("title"), remoteMessageData.get("body"), type,
                            AppUtil.parseStringToInt(remoteMessageData.get("booking_id")),
                            BookingPushMessage.parseAvailabilityDate(start), BookingPushMessage.parseAvailabilityDate(end), badge);
                } catch (Throwable t) {
                    // fall back to a message without availability dates
                }
                return new BookingPushMessage(venueId, remoteMessageData.get("title"), remoteMessageData.get("body"), type,
                        AppUtil.parseStringToInt(remoteMessageData.get("booking_id")),
                        null, null, badge);
            }
        }

        if (Objects.equals(type, "new-comment") || Objects.equals(type, "new-post")) {
            // post_id is passed on as a string, and it is null when the payload lacks it.
            return new FeedPushMessage(venueId, remoteMessageData.get("title"), remoteMessageData.get("body"), type, remoteMessageData.get("post_id"), badge);
        }

        if (Objects.equals(type, "generic")) {
            // onclick and deeplink are passed through unparsed, and a missing key gives null.
            return new GenericPushMessage(venueId, remoteMessageData.get("title"), remoteMessageData.get("body"), type, badge,
                    remoteMessageData.get("onclick"), remoteMessageData.get("deeplink"));
        }


        return new PushMessage(venueId, remoteMessageData.get("title"), remoteMessageData.get("body"), type, badge);
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getType() {
        return type;
    }

    public int getVenueId() {
        return venueId;
    }

    public int getBadge() {
        return badge;
    }


}
