/*
 * Serves login, sessions, password reset, registration, profile, notification settings, favourites
 * and membership routes by reading and changing the member objects in the stub server's JSON data.
 * Those changes last only until that data is reset. A password reset answers sent: true, but only
 * stores a six-digit code in the server's state map for a later call with that code. Access
 * requests are likewise only stored there.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Request;
import stubserver.StubServer.StubError;

/** Login, sessions and the user and member endpoints, over the members in members.json. */
final class AuthUserRoutes {
    private static final String[] USER_KEYS = {"name", "surname", "email", "title", "bio", "skills", "company",
            "phone", "city", "country", "linkedin", "terms_version"};
    private static final String[] EDITABLE = {"name", "surname", "city", "phone", "company", "title", "country", "bio", "linkedin"};

    static void register(StubServer s) {
        s.rest("POST", "auth/login/", r -> {
            JsonObject m = byEmail(r);
            need(m != null && str(m, "password").equals(r.param("password")), 401, "The email or password you entered is incorrect.");
            return login(r, m);
        });
        s.rest("POST", "auth/logout/", r -> {
            r.memberId();
            r.server.endSession(r.header("access_token"));
            return obj("logout", true);
        });
        Handler social = r -> {
            JsonObject m = byEmail(r);
            need(m != null, 404, "No account uses this email address.");
            need(md5(r.param("social_id") + r.param("email")).equals(r.param("hash")), 403, "The social sign-on could not be verified.");
            need(r.param("venue_id") == null || r.param("venue_id").equals(str(m, "venue_id")), 403, "You are not a member of this venue.");
            return login(r, m);
        };
        s.rest("POST", "auth/mobile/social/", social);
        s.rest("POST", "auth/mobile/anonsocial", social);
        s.rest("POST", "users/resetPassword", r -> {
            JsonObject m = byEmail(r);
            need(m != null, 404, "No account uses this email address.");
            Map<String, String> codes = map(r, "auth.resetCodes");
            if (r.param("code") == null) {
                codes.put(str(m, "email"), String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
                return obj("sent", true);
            }
            need(r.param("code").equals(codes.get(str(m, "email"))), 400, "The reset code is not valid.");
            codes.remove(str(m, "email"));
            m.addProperty("password", r.param("password"));
            return obj("reset", true);
        });
        s.rest("POST", "members/mobile/requestAccess/", r -> {
            JsonObject m = byEmail(r);
            need(m == null || !str(m, "venue_id").equals(r.param("venue_id")), 409, "You are already a member of this venue.");
            JsonObject request = new JsonObject();
            for (String key : new String[]{"email", "venue_id", "name", "surname"}) request.addProperty(key, r.param(key));
            map(r, "auth.accessRequests").put(r.param("email"), request.toString());
            return request;
        });
        s.rest("POST", "users/registration/complete/", r -> {
            need(byEmail(r) == null, 409, "An account with this email already exists.");
            JsonArray members = r.server.data.getAsJsonArray("members");
            JsonObject last = members.get(members.size() - 1).getAsJsonObject(), m = new JsonObject();
            for (String key : USER_KEYS) m.addProperty(key, "");
            for (String key : new String[]{"email", "password", "name", "surname"}) m.addProperty(key, r.param(key));
            m.addProperty("user_id", last.get("user_id").getAsInt() + 1);
            m.addProperty("member_id", last.get("member_id").getAsInt() + 1);
            m.addProperty("venue_id", 21914);
            m.addProperty("status", 1);
            m.addProperty("member_status", 0);
            m.addProperty("image", "");
            m.addProperty("xlarge_image", "");
            for (String key : new String[]{"favourites", "notifications_off", "organizations", "managed_venues"}) m.add(key, new JsonArray());
            members.add(m);
            return user(m);
        });
        s.rest("POST", "users/picture/mobile", r -> {
            JsonObject m = me(r);
            need(Base64.getMimeDecoder().decode(String.valueOf(r.param("file"))).length > 0, 400, "No picture was sent.");
            String base = r.server.apiUrl() + "files/users/" + str(m, "user_id") + "/picture";
            m.addProperty("image", base + ".png");
            m.addProperty("xlarge_image", base + "_xlarge.png");
            JsonObject out = obj("picture_url", base + ".png");
            out.add("images", obj("xlarge", base + "_xlarge.png"));
            return out;
        });
        s.rest("POST", "users/update/", r -> {
            JsonObject m = me(r);
            for (String key : EDITABLE) if (r.param(key) != null) m.addProperty(key, r.param(key));
            if (r.param("skills[]") != null) m.addProperty("skills", r.param("skills[]"));
            return user(m);
        });
        s.rest("GET", "users/get/{id}/", r -> {
            r.memberId();
            JsonObject m = find(r, "user_id", r.param("id")), u = user(m);
            String scope = String.valueOf(r.param("scope"));
            if (scope.contains("organizations")) u.add("organizations", m.get("organizations"));
            if (scope.contains("venues")) u.add("managed_venues", m.get("managed_venues"));
            return u;
        });
        s.rest("GET", "users/notifications/getSettings/", r -> settings(r, me(r)));
        s.rest("POST", "users/notifications/set/", r -> {
            JsonObject m = me(r);
            JsonPrimitive type = new JsonPrimitive(Integer.parseInt(r.param("type_id")));
            boolean known = false;
            for (JsonElement e : r.server.data.getAsJsonArray("notification_types")) known |= e.getAsJsonObject().get("type_id").equals(type);
            need(known, 404, "Unknown notification type.");
            JsonArray off = m.getAsJsonArray("notifications_off");
            off.remove(type);
            if (!"1".equals(r.param("status"))) off.add(type);
            return settings(r, m);
        });
        s.rest("POST", "users/verify/email/{hash}/", r -> {
            JsonObject m = byEmail(r);
            need(m != null && md5(str(m, "email") + str(m, "user_id")).equals(r.param("hash")), 400, "This verification link is not valid.");
            m.addProperty("email_verified", true);
            JsonObject out = new JsonObject();
            out.add("user", user(m));
            return out;
        });
        s.rest("POST", "users/me/", r -> obj("message", me(r).get("phone_verified").getAsBoolean() ? "Unauthorized" : "Phone number not verified"));
        s.rest("GET", "users/", r -> {
            JsonArray found = new JsonArray();
            String email = String.valueOf(r.param("email")).toLowerCase();
            for (JsonElement e : r.server.data.getAsJsonArray("members"))
                if (str(e.getAsJsonObject(), "email").toLowerCase().contains(email)) found.add(user(e.getAsJsonObject()));
            return found;
        });
        s.rest("POST", "members/mobile/lookup/", r -> {
            JsonObject m = byEmail(r), out = new JsonObject();
            if (m == null) return out;
            out.add("user_account", m.get("user_id"));
            out.add("user_status", m.get("status"));
            out.addProperty("user_terms_ok", str(m, "terms_version").equals(current(r)));
            if (str(m, "venue_id").equals(r.param("venue_id"))) {
                out.add("member_account", m.get("member_id"));
                out.add("member_status", m.get("member_status"));
            }
            return out;
        });
        s.rest("GET", "members/get/{id}/", r -> {
            r.memberId();
            return member(find(r, "member_id", r.param("id")), String.valueOf(r.param("scope")));
        });
        s.rest("POST", "members/update", r -> {
            JsonObject m = me(r);
            need(str(m, "member_id").equals(r.param("member_id")), 403, "You can only update your own membership.");
            String[][] fields = {{"status", "member_status"}, {"anonymous", "anonymous"}, {"list_on_directory", "list_on_directory"}};
            for (String[] f : fields) if (r.param(f[0]) != null) m.addProperty(f[1], Integer.parseInt(r.param(f[0])));
            return member(m, "organizations");
        });
        s.rest("POST", "users/password/change/", r -> {
            JsonObject m = me(r);
            need(str(m, "password").equals(r.param("password")), 400, "The current password is incorrect.");
            m.addProperty("password", r.param("new_password"));
            return obj("changed", true);
        });
        s.rest("POST", "users/favourites/add/", r -> {
            JsonArray favourites = me(r).getAsJsonArray("favourites");
            JsonPrimitive id = new JsonPrimitive(Integer.parseInt(r.param("ws_id")));
            if (!favourites.contains(id)) favourites.add(id);
            return obj("favourites", favourites);
        });
        s.rest("POST", "users/favourites/delete/", r -> {
            JsonArray favourites = me(r).getAsJsonArray("favourites");
            need(favourites.remove(new JsonPrimitive(Integer.parseInt(r.param("ws_id")))), 404, "This workspace is not a favourite.");
            return obj("favourites", favourites);
        });
        s.rest("POST", "users/agreeTOS/", r -> {
            JsonObject m = me(r);
            m.addProperty("terms_version", current(r));
            m.addProperty("terms_source", r.param("source"));
            return obj("terms_version", current(r));
        });
    }

    private static JsonObject login(Request r, JsonObject m) {
        JsonObject out = new JsonObject();
        out.add("user_data", user(m));
        out.addProperty("access_token", r.server.openSession(m.get("member_id").getAsInt()));
        return out;
    }

    static JsonObject user(JsonObject m) {
        JsonObject u = new JsonObject();
        for (String key : new String[]{"user_id", "member_id", "status", "favourites"}) u.add(key, m.get(key));
        for (String key : USER_KEYS) u.add(key, m.get(key));
        for (String key : new String[]{"image", "round_image", "large_image", "large_image_2x"}) u.add(key, m.get("image"));
        u.add("xlarge_image", m.get("xlarge_image"));
        u.add("xlarge_image_2x", m.get("xlarge_image"));
        return u;
    }

    private static JsonObject member(JsonObject m, String scope) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"member_id", "user_id", "venue_id", "anonymous", "list_on_directory"}) out.add(key, m.get(key));
        out.add("status", m.get("member_status"));
        if (scope.contains("organizations")) out.add("organizations", m.get("organizations"));
        return out;
    }

    private static JsonObject settings(Request r, JsonObject m) {
        JsonArray list = new JsonArray();
        for (JsonElement e : r.server.data.getAsJsonArray("notification_types")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("status", m.getAsJsonArray("notifications_off").contains(item.get("type_id")) ? 0 : 1);
            list.add(item);
        }
        return obj("settings", list);
    }

    static JsonObject me(Request r) throws StubError {
        return find(r, "member_id", String.valueOf(r.memberId()));
    }

    private static JsonObject find(Request r, String key, String value) throws StubError {
        for (JsonElement e : r.server.data.getAsJsonArray("members"))
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        throw new StubError(404, "No such user.");
    }

    private static JsonObject byEmail(Request r) {
        for (JsonElement e : r.server.data.getAsJsonArray("members"))
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(r.param("email"))) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject m, String key) {
        return m.get(key).getAsString();
    }

    private static void need(boolean ok, int code, String message) throws StubError {
        if (!ok) throw new StubError(code, message);
    }

    private static String current(Request r) {
        return str(r.server.data.getAsJsonObject("terms"), "current_version");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map(Request r, String name) {
        return (Map<String, String>) r.server.state.computeIfAbsent(name, k -> new ConcurrentHashMap<String, String>());
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
