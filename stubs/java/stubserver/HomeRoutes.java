package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's calls: feed, community groups and directory, unread chat messages, active
 * bookings and the NPS survey, answered for the session's member from home.json and members.json.
 */
final class HomeRoutes {
    static void register(StubServer s) {
        s.rest("GET", "feed", r -> {
            JsonObject me = member(r.server, r.memberId());
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement e : r.server.data.getAsJsonArray("feed_posts")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("venue_id").equals(me.get("venue_id"))) posts.add(p);
            }
            posts.sort(Comparator.comparingLong((JsonObject p) -> p.get("created").getAsLong()).reversed());
            JsonArray feed = new JsonArray();
            for (JsonObject p : posts) {
                JsonObject author = member(r.server, p.get("member_id").getAsInt());
                JsonArray likes = p.getAsJsonArray("likes");
                JsonObject item = new JsonObject();
                item.add("post_id", p.get("post_id"));
                item.addProperty("author", author.get("name").getAsString() + " " + author.get("surname").getAsString());
                item.add("message", p.get("message"));
                item.addProperty("liked", likes.contains(me.get("member_id")));
                item.addProperty("like_count", likes.size());
                item.add("comment_count", p.get("comment_count"));
                feed.add(item);
            }
            return feed;
        });

        // Each group lists what the venue's members make up: their organizations, or the members
        // who list themselves in the directory.
        s.rest("GET", "community/groups", r -> {
            JsonObject me = member(r.server, r.memberId());
            JsonArray groups = new JsonArray();
            for (JsonElement e : r.server.data.getAsJsonArray("community_groups")) {
                JsonObject group = e.getAsJsonObject().deepCopy();
                JsonArray items = new JsonArray();
                if (group.get("type").getAsString().equals("ORGANIZATIONS")) {
                    Map<String, Integer> counts = new LinkedHashMap<>();
                    for (JsonObject m : venueMembers(r.server, me, false)) {
                        for (JsonElement o : m.getAsJsonArray("organizations")) {
                            counts.merge(o.getAsJsonObject().get("name").getAsString(), 1, Integer::sum);
                        }
                    }
                    counts.forEach((name, n) -> items.add(item(name, n + (n == 1 ? " member" : " members"))));
                } else {
                    for (JsonObject m : venueMembers(r.server, me, true)) {
                        items.add(item(m.get("name").getAsString() + " " + m.get("surname").getAsString(),
                                m.get("title").getAsString()));
                    }
                }
                group.add("items", items);
                groups.add(group);
            }
            return groups;
        });

        s.rest("GET", "community/members", r -> {
            JsonArray members = new JsonArray();
            for (JsonObject m : venueMembers(r.server, member(r.server, r.memberId()), true)) {
                JsonObject entry = new JsonObject();
                for (String key : new String[]{"user_id", "name", "surname", "image"}) entry.add(key, m.get(key));
                members.add(entry);
            }
            return members;
        });

        s.rest("GET", "chat/unread", r -> {
            int memberId = r.memberId();
            int unread = 0;
            for (JsonElement e : r.server.data.getAsJsonArray("chat_messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("to_member_id").getAsInt() == memberId && !m.get("read").getAsBoolean()) unread++;
            }
            return unread;
        });

        s.rest("GET", "bookings/active", r -> {
            int memberId = r.memberId();
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> active = new ArrayList<>();
            for (JsonElement e : r.server.data.getAsJsonArray("bookings")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("member_id").getAsInt() == memberId && b.get("start").getAsLong() <= now
                        && now < b.get("end").getAsLong()) active.add(b);
            }
            active.sort(Comparator.comparingLong(b -> b.get("end").getAsLong()));
            return active;
        });

        s.rest("GET", "surveys/nps", r -> {
            int memberId = r.memberId();
            for (JsonElement e : r.server.data.getAsJsonArray("nps_surveys")) {
                JsonObject survey = e.getAsJsonObject();
                if (survey.getAsJsonArray("member_ids").contains(new com.google.gson.JsonPrimitive(memberId))
                        && !r.server.state.containsKey("nps_answer:" + survey.get("survey_id") + ":" + memberId)) {
                    JsonObject pending = new JsonObject();
                    pending.add("survey_id", survey.get("survey_id"));
                    pending.add("question", survey.get("question"));
                    return pending;
                }
            }
            return null;
        });

        s.rest("POST", "surveys/nps/answer", r -> {
            int memberId = r.memberId();
            int score = Integer.parseInt(String.valueOf(r.param("score")));
            if (score < 0 || score > 10) throw new StubServer.StubError(400, "score must be 0 to 10");
            r.server.state.put("nps_answer:" + r.param("survey_id") + ":" + memberId, score);
            JsonObject answer = new JsonObject();
            answer.addProperty("survey_id", Integer.parseInt(r.param("survey_id")));
            answer.addProperty("score", score);
            return answer;
        });
    }

    static JsonObject member(StubServer s, int memberId) throws StubServer.StubError {
        for (JsonElement m : s.data.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("member_id").getAsInt() == memberId) return m.getAsJsonObject();
        }
        throw new StubServer.StubError(404, "No such member");
    }

    /** The members of the member's venue; with directoryOnly, the others who list themselves in the directory. */
    private static List<JsonObject> venueMembers(StubServer s, JsonObject me, boolean directoryOnly) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("venue_id").equals(me.get("venue_id"))
                    && (!directoryOnly || m.get("list_on_directory").getAsInt() == 1 && !m.equals(me))) members.add(m);
        }
        return members;
    }

    private static JsonObject item(String title, String subtitle) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("subtitle", subtitle);
        return item;
    }
}
