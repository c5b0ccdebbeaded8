package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Presence reports (stored per request in state "presence.reports", read back by whereami),
 * check-ins from the notification action (state "presence.checkins") and booking extensions
 * (edit the bookings of home.json).
 */
final class PresenceRoutes {
    /** How far from a location's coordinates a GPS fix still counts as being there. */
    private static final double RADIUS_METRES = 200;

    static void register(StubServer s) {
        s.rest("POST", "presence/store/", r -> {
            JsonObject report = new JsonObject();
            report.addProperty("member_id", r.memberId());
            for (String key : r.form.keySet()) report.addProperty(key, r.form.get(key));
            if (!report.has("venue_id") || !report.has("timestamp")) {
                throw new StubServer.StubError(400, "venue_id and timestamp are required");
            }
            list(r.server, "presence.reports").add(report);
            return report;
        });

        s.rest("GET", "presence/whereami/", r -> {
            int memberId = r.memberId();
            JsonObject last = null;
            for (JsonObject report : list(r.server, "presence.reports")) {
                if (report.get("member_id").getAsInt() == memberId
                        && report.get("venue_id").getAsString().equals(r.param("venue_id"))) last = report;
            }
            JsonObject presence = new JsonObject();
            presence.add("location_id", last == null ? null : locate(r.server, last));
            return presence;
        });

        s.rest("POST", "presence/checkin/", r -> {
            JsonObject checkIn = new JsonObject();
            checkIn.addProperty("member_id", r.memberId());
            JsonObject location = location(r.server, r.param("venue_id"), r.param("location_id"));
            if (location == null) throw new StubServer.StubError(404, "No such location in this venue");
            checkIn.add("location_id", location.get("location_id"));
            checkIn.addProperty("checked_in_at", System.currentTimeMillis() / 1000);
            list(r.server, "presence.checkins").add(checkIn);
            return checkIn;
        });

        s.rest("POST", "bookings/{bookingId}/extend/", r -> {
            int memberId = r.memberId();
            int minutes = Integer.parseInt(String.valueOf(r.param("minutes")));
            if (minutes <= 0) throw new StubServer.StubError(400, "minutes must be positive");
            JsonObject booking = null;
            for (JsonElement e : r.server.data.getAsJsonArray("bookings")) {
                if (e.getAsJsonObject().get("booking_id").getAsString().equals(r.param("bookingId"))) booking = e.getAsJsonObject();
            }
            if (booking == null) throw new StubServer.StubError(404, "No such booking");
            if (booking.get("member_id").getAsInt() != memberId) throw new StubServer.StubError(403, "Not your booking");
            long end = booking.get("end").getAsLong();
            long newEnd = end + minutes * 60L;
            // Another booking of the same resource starting inside the added time blocks it.
            for (JsonElement e : r.server.data.getAsJsonArray("bookings")) {
                JsonObject other = e.getAsJsonObject();
                long start = other.get("start").getAsLong();
                if (other != booking && other.get("title").equals(booking.get("title")) && start >= end && start < newEnd) {
                    throw new StubServer.StubError(409, "The resource is booked during that time");
                }
            }
            booking.addProperty("end", newEnd);
            return booking;
        });
    }

    /** The location whose Wi-Fi the report names, else the nearest one within RADIUS_METRES of its fix. */
    private static JsonElement locate(StubServer s, JsonObject report) {
        String venueId = report.get("venue_id").getAsString();
        JsonElement nearest = null;
        double best = RADIUS_METRES;
        for (JsonElement e : s.data.getAsJsonArray("locations")) {
            JsonObject location = e.getAsJsonObject();
            if (!location.get("venue_id").getAsString().equals(venueId)) continue;
            if (report.has("wifi_name") && location.getAsJsonArray("wifi_ssids").contains(report.get("wifi_name"))) {
                return location.get("location_id");
            }
            if (report.has("gps_latitude") && location.has("latitude")) {
                double d = distance(report.get("gps_latitude").getAsDouble(), report.get("gps_longitude").getAsDouble(),
                        location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
                if (d <= best) {
                    best = d;
                    nearest = location.get("location_id");
                }
            }
        }
        return nearest;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject location(StubServer s, String venueId, String locationId) {
        for (JsonElement e : s.data.getAsJsonArray("locations")) {
            JsonObject location = e.getAsJsonObject();
            if (location.get("venue_id").getAsString().equals(venueId)
                    && location.get("location_id").getAsString().equals(locationId)) return location;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<JsonObject> list(StubServer s, String key) {
        return (List<JsonObject>) s.state.computeIfAbsent(key, k -> new CopyOnWriteArrayList<JsonObject>());
    }
}
