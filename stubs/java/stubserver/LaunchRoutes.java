package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The launch flow's pages and calls: the single sign-on page, the terms pages and the agreement
 * to a venue's custom terms.
 */
final class LaunchRoutes {
    static void register(StubServer s) {
        // The identity provider's page signs the member in with email and password and ends with
        // the same answer as auth/login/.
        s.rest("GET", "auth/sso", r -> {
            if (!ssoVenue(r.server, r.param("venue_id"))) throw new StubServer.StubError(403, "Single sign-on is not enabled for this venue");
            JsonObject member = memberByEmail(r.server, r.param("email"));
            if (member == null || !member.get("password").getAsString().equals(r.param("password"))) {
                throw new StubServer.StubError(401, "Unauthorized");
            }
            JsonObject answer = new JsonObject();
            answer.add("user_data", userData(member));
            answer.addProperty("access_token", r.server.openSession(member.get("member_id").getAsInt()));
            return answer;
        });

        s.rest("GET", "terms/{type}", r -> {
            JsonElement text = r.server.data.getAsJsonObject("terms_pages").get(r.param("type"));
            if (text == null) throw new StubServer.StubError(404, "No such terms");
            JsonObject page = new JsonObject();
            page.addProperty("type", r.param("type"));
            page.addProperty("version", r.server.data.getAsJsonObject("terms").get("current_version").getAsString());
            page.add("text", text);
            return page;
        });

        s.rest("POST", "users/customTerms/agree", r -> {
            int memberId = r.memberId();
            String venueId = r.param("venue_id");
            if (venueId == null) throw new StubServer.StubError(400, "venue_id is required");
            JsonArray agreed = (JsonArray) r.server.state.computeIfAbsent("custom_terms_agreed", k -> new JsonArray());
            JsonObject agreement = new JsonObject();
            agreement.addProperty("member_id", memberId);
            agreement.addProperty("venue_id", Integer.parseInt(venueId));
            synchronized (agreed) {
                if (!agreed.contains(agreement)) agreed.add(agreement);
            }
            return agreement;
        });
    }

    private static boolean ssoVenue(StubServer s, String venueId) {
        for (JsonElement v : s.data.getAsJsonArray("venues")) {
            JsonObject venue = v.getAsJsonObject();
            if (venue.get("venue_id").getAsString().equals(venueId)) {
                return venue.getAsJsonArray("sign_on_methods").contains(new JsonPrimitive("sso"));
            }
        }
        return false;
    }

    private static JsonObject memberByEmail(StubServer s, String email) {
        for (JsonElement m : s.data.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userData(JsonObject member) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"user_id", "member_id", "name", "surname", "email", "title", "city", "image",
                "xlarge_image", "phone", "company", "status"}) {
            user.add(key, member.get(key));
        }
        user.add("large_image_2x", member.get("image"));
        return user;
    }
}
