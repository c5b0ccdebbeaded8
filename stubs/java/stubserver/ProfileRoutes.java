package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's custom properties and home location. Definitions live under
 * "custom_property_groups" in profile.json; each member keeps its values under "properties"
 * (property id to list of values) and its "home_location_id" in members.json.
 */
final class ProfileRoutes {
    static void register(StubServer s) {
        s.rest("GET", "members/properties/{memberId}/", r -> {
            JsonObject member = ownMember(r, r.param("memberId"));
            JsonArray groups = new JsonArray();
            for (JsonElement g : r.server.data.getAsJsonArray("custom_property_groups")) {
                JsonObject group = g.getAsJsonObject().deepCopy();
                if (r.param("venue_id") != null && !group.get("venue_id").getAsString().equals(r.param("venue_id"))) continue;
                for (JsonElement p : group.getAsJsonArray("properties")) {
                    p.getAsJsonObject().add("values", values(p.getAsJsonObject(), member));
                }
                groups.add(group);
            }
            JsonObject out = new JsonObject();
            out.addProperty("home_location_id", member.has("home_location_id") ? member.get("home_location_id").getAsInt() : -1);
            out.add("groups", groups);
            return out;
        });

        s.rest("POST", "members/properties/set/", r -> {
            JsonObject member = ownMember(r, r.param("member_id"));
            JsonObject property = property(r.server, r.param("property_id"));
            String label = property.get("label").getAsString();
            String raw = r.param("values[]");
            List<String> chosen = new ArrayList<>();
            for (String v : raw == null ? new String[0] : raw.split(",")) {
                if (!v.trim().isEmpty()) chosen.add(v.trim());
            }
            String type = property.get("input_type").getAsString();
            if (chosen.isEmpty() && property.has("is_required") && property.get("is_required").getAsInt() == 1) {
                throw new StubServer.StubError(400, label + " is required");
            }
            if (type.equals("select") && chosen.size() > 1) throw new StubServer.StubError(400, label + " takes one option");
            for (String v : chosen) {
                if ((type.equals("select") || type.equals("multiple")) && optionId(property, v) == null) {
                    throw new StubServer.StubError(400, v + " is not an option of " + label);
                }
                String rule = type.equals("date") ? "\\d{4}-\\d{2}-\\d{2}" : property.has("rules") ? property.get("rules").getAsString() : ".*";
                if (!v.matches(rule)) throw new StubServer.StubError(400, v + " is not a valid " + label);
            }
            JsonArray stored = new JsonArray();
            chosen.forEach(stored::add);
            member.getAsJsonObject("properties").add(property.get("property_id").getAsString(), stored);
            JsonObject out = property.deepCopy();
            out.add("values", values(property, member));
            return out;
        });

        s.rest("POST", "members/homeLocation/", r -> {
            JsonObject member = ownMember(r, r.param("member_id"));
            String locationId = r.param("location_id");
            boolean known = false;
            for (JsonElement l : r.server.data.getAsJsonArray("locations")) {
                JsonObject location = l.getAsJsonObject();
                known |= location.get("location_id").getAsString().equals(locationId) && location.get("venue_id").equals(member.get("venue_id"));
            }
            if (!known) throw new StubServer.StubError(404, "Unknown location " + locationId);
            member.addProperty("home_location_id", Integer.parseInt(locationId));
            JsonObject out = new JsonObject();
            out.add("member_id", member.get("member_id"));
            out.add("home_location_id", member.get("home_location_id"));
            return out;
        });
    }

    /** The session's member; a member may only read and change its own profile. */
    private static JsonObject ownMember(StubServer.Request r, String memberId) throws StubServer.StubError {
        int own = r.memberId();
        if (!String.valueOf(own).equals(memberId)) throw new StubServer.StubError(403, "Forbidden");
        for (JsonElement m : r.server.data.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("member_id").getAsInt() == own) return m.getAsJsonObject();
        }
        throw new StubServer.StubError(404, "Unknown member " + own);
    }

    private static JsonObject property(StubServer s, String propertyId) throws StubServer.StubError {
        for (JsonElement g : s.data.getAsJsonArray("custom_property_groups")) {
            for (JsonElement p : g.getAsJsonObject().getAsJsonArray("properties")) {
                if (p.getAsJsonObject().get("property_id").getAsString().equals(propertyId)) return p.getAsJsonObject();
            }
        }
        throw new StubServer.StubError(404, "Unknown property " + propertyId);
    }

    private static JsonElement optionId(JsonObject property, String value) {
        if (!property.has("options")) return null;
        for (JsonElement o : property.getAsJsonArray("options")) {
            if (o.getAsJsonObject().get("value").getAsString().equals(value)) return o.getAsJsonObject().get("property_option_id");
        }
        return null;
    }

    /** The member's values as {property_option_id, value}, the id only for options. */
    private static JsonArray values(JsonObject property, JsonObject member) {
        JsonArray out = new JsonArray();
        JsonElement stored = member.getAsJsonObject("properties").get(property.get("property_id").getAsString());
        if (stored == null) return out;
        for (JsonElement v : stored.getAsJsonArray()) {
            JsonObject value = new JsonObject();
            JsonElement id = optionId(property, v.getAsString());
            if (id != null) value.add("property_option_id", id);
            value.add("value", v);
            out.add(value);
        }
        return out;
    }
}
