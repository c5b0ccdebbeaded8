package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Request;
import stubserver.StubServer.StubError;

/** The venue REST endpoints and every GraphQL operation, over venue.json and the stored issues. */
final class VenueRoutes {
    private static final File DATA = new File(System.getProperty("stub.data", "stubs/data"));

    static void register(StubServer s) {
        s.rest("GET", "venues/get/{venueId}/", r -> view(r, venue(r, r.param("venueId")), scope(r)));
        s.rest("GET", "venues/options/profileFields/", r -> venue(r, r.param("venue_id")).get("profile_fields"));
        s.rest("GET", "locations/", r -> of(r, "locations", "venue_id", venue(r, r.param("venue_id")).get("venue_id")));
        s.rest("GET", "locations/get/{locationId}/", r -> location(r, r.param("locationId")));
        for (String array : new String[]{"plans", "workspaces"}) {
            s.rest("GET", array + "/", r -> r.memberId() > 0 ? of(r, array, "venue_id", venue(r, r.param("venue_id")).get("venue_id")) : null);
        }
        s.rest("GET", "amenities/workspace/", r -> r.memberId() > 0 ? r.server.data.get("amenities") : null);
        s.rest("GET", "members/memberships/", r -> {
            r.memberId();
            JsonArray out = new JsonArray();
            JsonElement ids = r.server.data.getAsJsonObject("member_venues").get(r.param("email"));
            if (ids != null) for (JsonElement id : ids.getAsJsonArray()) out.add(view(r, venue(r, id.getAsString()), scope(r)));
            return out;
        });
        // Venues open to onboarding, nearest to geo_coordinates ("lat,lng") first.
        s.rest("GET", "venues/", r -> {
            double[] at = Arrays.stream(r.param("geo_coordinates").split(",")).mapToDouble(Double::parseDouble).toArray();
            List<JsonObject> venues = new ArrayList<>();
            for (JsonElement e : r.server.data.getAsJsonArray("venues")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("onboardable").getAsString().equals(r.param("onboardable")) && v.get("status").getAsString().equals(r.param("status"))) venues.add(v);
            }
            venues.sort(Comparator.comparingDouble(v -> Math.hypot(v.get("latitude").getAsDouble() - at[0],
                    (v.get("longitude").getAsDouble() - at[1]) * Math.cos(Math.toRadians(at[0])))));
            JsonArray out = new JsonArray();
            for (JsonObject v : venues.subList(0, Math.min(venues.size(), Integer.parseInt(r.param("limit"))))) out.add(view(r, v, scope(r)));
            return out;
        });
        s.rest("GET", "networks/venue/", r -> {
            JsonElement venueId = venue(r, r.param("venue_id")).get("venue_id");
            for (JsonElement e : r.server.data.getAsJsonArray("networks")) {
                JsonObject network = e.getAsJsonObject();
                if (!network.getAsJsonArray("venue_ids").contains(venueId)) continue;
                JsonObject out = new JsonObject();
                out.add("network_id", network.get("network_id"));
                out.add("name", network.get("name"));
                JsonArray venues = new JsonArray();
                for (JsonElement id : network.getAsJsonArray("venue_ids")) venues.add(view(r, venue(r, id.getAsString()), scope(r)));
                out.add("venues", venues);
                return out;
            }
            throw new StubError(404, "Network doesn't exist");
        });
        s.rest("POST", "venues/issues/create/", r -> {
            int memberId = r.memberId();
            JsonObject location = location(r, r.param("location_id"));
            if (!location.get("venue_id").getAsString().equals(r.param("venue_id"))) throw new StubError(400, "The location is not part of this venue");
            JsonObject issue = new JsonObject();
            issue.addProperty("member_id", memberId);
            for (String key : new String[]{"venue_id", "location_id", "category1", "category2", "notes", "ws_id"}) issue.addProperty(key, r.param(key));
            if (issue.get("category1").isJsonNull() || issue.get("category2").isJsonNull()) throw new StubError(400, "Both categories are required");
            @SuppressWarnings("unchecked")
            List<JsonObject> issues = (List<JsonObject>) r.server.state.computeIfAbsent("venue.issues", k -> new ArrayList<JsonObject>());
            synchronized (issues) {
                issue.addProperty("issue_id", 9001 + issues.size());
                issues.add(issue);
            }
            return issue;
        });

        s.graphql("CanvasInfo", r -> {
            JsonArray canvases = new JsonArray();
            for (JsonElement e : of(r, "canvases", "venue_id", venue(r, r.param("organization_id")).get("venue_id"))) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                JsonElement icon = c.remove("icon_file");
                c.addProperty("icon_url", icon.isJsonNull() ? null : new File(DATA, icon.getAsString()).toURI().toString());
                canvases.add(c);
            }
            return wrap("appCanvases", canvases);
        });
        s.graphql("Resources", r -> wrap("resources", wrap("data", of(r, "workspaces", "venue_id", venue(r, r.param("organization_id")).get("venue_id")))));
        s.graphql("HomepageGroups", r -> {
            JsonObject location = location(r, r.param("location_id"));
            if (!location.get("venue_id").getAsString().equals(r.param("organization_id"))) throw new StubError(400, "The location is not part of this organization");
            return wrap("homepageGroups", of(r, "homepage_groups", "location_id", location.get("location_id")));
        });
        // Answers from the app version and platform sent, and from whether the ids sent are known.
        s.graphql("MobileAppCheck", r -> {
            JsonObject rules = r.server.data.getAsJsonObject("mobile_app_check").getAsJsonObject(r.param("app_platform"));
            if (rules == null) throw new StubError(400, "Unsupported platform " + r.param("app_platform"));
            JsonObject check = new JsonObject();
            String version = r.param("app_version");
            if (version == null) throw new StubError(400, "app_version is required");
            if (compare(version, rules.get("minimum_version").getAsString()) < 0) {
                check.addProperty("message_screen", "UPDATE_APP");
                check.addProperty("title", "Update required");
            } else if (compare(version, rules.get("latest_version").getAsString()) < 0) {
                check.addProperty("title", "A new version is available");
                check.addProperty("message", "Version " + rules.get("latest_version").getAsString() + " is ready to install.");
                check.add("link_to", rules.get("store_url"));
                check.addProperty("link_text", "Update");
                check.addProperty("do_not_repeat_until", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
            }
            Request session = new Request();
            session.server = r.server;
            session.json.addProperty("access_token", r.param("auth_token"));
            if (r.param("auth_token") != null && !known(x -> session.memberId())) check.addProperty("should_authenticate", true);
            String venueId = r.param("organization_id"), locationId = r.param("location_id");
            if (venueId != null && !known(x -> venue(r, venueId))) {
                check.addProperty("should_select_organization", true);
            } else if (venueId != null && locationId != null
                    && !(known(x -> location(r, locationId)) && location(r, locationId).get("venue_id").getAsString().equals(venueId))) {
                check.addProperty("should_select_location", true);
            }
            return wrap("mobileAppCheck", check);
        });
    }

    /** The venue as the scopes ask for it; the logo is a URL of the file the data names. */
    private static JsonObject view(Request r, JsonObject v, List<String> scope) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"venue_id", "name"}) out.add(key, v.get(key));
        if (!v.get("logo_file").isJsonNull()) out.addProperty("logo", new File(DATA, v.get("logo_file").getAsString()).toURI().toString());
        for (String key : new String[]{"membership", "sign_on_methods", "payout_methods", "custom_terms"}) if (scope.contains(key)) out.add(key, v.get(key));
        if (scope.contains("locations")) out.add("locations", of(r, "locations", "venue_id", v.get("venue_id")));
        return out;
    }

    private static boolean known(StubServer.Handler lookup) {
        try {
            return lookup.handle(null) != null;
        } catch (StubError e) {
            return false;
        }
    }

    private static List<String> scope(Request r) {
        return r.param("scope") == null ? List.of() : Arrays.asList(r.param("scope").split(","));
    }

    private static JsonObject venue(Request r, String id) throws StubError {
        for (JsonElement e : r.server.data.getAsJsonArray("venues"))
            if (e.getAsJsonObject().get("venue_id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new StubError(404, "Venue not found");
    }

    private static JsonObject location(Request r, String id) throws StubError {
        for (JsonElement e : r.server.data.getAsJsonArray("locations"))
            if (e.getAsJsonObject().get("location_id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new StubError(404, "Location not found");
    }

    /** The entries of the data array whose field equals value. */
    private static JsonArray of(Request r, String array, String field, JsonElement value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.server.data.getAsJsonArray(array)) if (e.getAsJsonObject().get(field).equals(value)) out.add(e);
        return out;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** Compares dotted or spaced versions ("6.2.3 1") number by number. */
    private static int compare(String a, String b) {
        String[] x = a.split("[. ]"), y = b.split("[. ]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
