/*
 * Stand-in for the app's own back end (see stubs/server/README.md): the feed server under
 * /<isver>/welrelor/. Pages and polls the posts a user may see (filtered by the app's search
 * filters), a post's conversations, search suggestions, hashtag and trend counts, analytics,
 * chat search over chats the XMPP stand-in reports, and session logout.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Feeds {
    private final StubServer server;
    private final Store store;

    Feeds(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    JsonElement handle(Http h, String sub) {
        if (sub.equals("sessions/logout")) {
            if (h.session != null) store.sessions.remove(h.session.id);
            return StubServer.ok();
        }
        String user = server.user(h);
        switch (sub) {
            case "feed/fetch":
                return fetch(h, user);
            case "feed/poll":
                return poll(h, user);
            case "feed/conversations":
            case "conversations/fetchComments":
                return comments(h, user);
            case "feed/fetchSuggestions":
            case "feed/fetchMoreLikeThis":
                return suggestions(h, user);
            case "tags/get":
            case "hashtags/get":
                return tags(h, user);
            case "analytics/relevancies":
                return relevancies(user);
            case "chat/fetchChat":
            case "chat/fetchChatByKeyword":
            case "chat/fetchForParticipants":
                return chats(h, sub, user);
            default:
                throw new StubServer.Fail(404, "no such endpoint " + sub);
        }
    }

    /** Visible posts that pass the filter, newest activity first (sortBy 2: newest post first). */
    private List<Store.Post> visible(Http h, String user) {
        List<Store.Post> out = new ArrayList<>();
        JsonElement filter = h.json("filter");
        for (Store.Post p : store.posts.values())
            if (p.deleted == 0 && store.canSee(p, user) && store.matches(p, user, filter)) out.add(p);
        boolean byCreation = h.num("sortBy", 1) == 2;
        out.sort(Comparator.comparingLong((Store.Post p) -> byCreation ? p.created : p.modified).reversed());
        return out;
    }

    private JsonElement fetch(Http h, String user) {
        List<Store.Post> all = visible(h, user);
        int from = Math.max(0, h.num("fromIndex", 0)), count = h.num("itemsCount", 10);
        JsonArray items = new JsonArray();
        for (int i = from; i < all.size() && i < from + count; i++) items.add(store.feedItem(all.get(i), user));
        JsonObject r = new JsonObject();
        r.add("feed_items", items);
        JsonArray pinned = new JsonArray();
        r.add("pinned_items", pinned);
        store.addPeople(r, user);
        return r;
    }

    /** Everything changed since lastFeedPollTimestamp, deleted posts included so the app drops them. */
    private JsonElement poll(Http h, String user) {
        long since;
        try {
            since = Long.parseLong(h.str("lastFeedPollTimestamp").isEmpty() ? "0" : h.str("lastFeedPollTimestamp"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        JsonElement filter = h.json("filter");
        JsonArray items = new JsonArray(), filtered = new JsonArray();
        for (Store.Post p : store.posts.values()) {
            if (p.modified <= since || !store.canSee(p, user)) continue;
            if (p.draft == 1 && p.deleted == 0) continue;
            items.add(store.feedItem(p, user));
            if (filter != null && p.deleted == 0 && store.matches(p, user, filter)) filtered.add(store.feedItem(p, user));
        }
        JsonObject r = new JsonObject();
        r.add("feed_items", items);
        r.add("filter_feed_items", filtered);
        r.addProperty("last_feed_poll_timestamp", String.valueOf(store.now()));
        store.addPeople(r, user);
        return r;
    }

    private Store.Post post(Http h, String user) {
        Store.Post p = store.posts.get(h.str("resource_id", "resourceId"));
        if (p == null) {
            String feed = h.str("feed_id", "feedId");
            for (Store.Post x : store.posts.values()) if (x.feedId.equals(feed)) p = x;
        }
        if (p == null || !store.canSee(p, user)) throw new StubServer.Fail(404, "No such post");
        return p;
    }

    /** A page of a post's comments: offset/limit, or up to a given comment. */
    private JsonElement comments(Http h, String user) {
        Store.Post p = post(h, user);
        List<Store.Comment> live = new ArrayList<>();
        for (Store.Comment c : p.comments) if (!c.deleted) live.add(c);
        int offset = h.num("offset", 0), limit = h.num("limit", live.size());
        String upto = h.str("comment_id_to_fetch_upto");
        JsonArray out = new JsonArray();
        for (int i = offset; i < live.size(); i++) {
            if (upto.isEmpty() && out.size() >= limit) break;
            out.add(store.commentJson(live.get(i), user));
            if (live.get(i).uid.equals(upto)) break;
        }
        JsonObject r = new JsonObject();
        r.addProperty("feed_id", p.feedId);
        r.add("comments", out);
        return r;
    }

    private JsonElement suggestions(Http h, String user) {
        String keyword = h.str("keyword", "searchText", "text").toLowerCase();
        JsonArray out = new JsonArray();
        for (Store.Post p : store.posts.values()) {
            if (p.deleted == 1 || p.draft == 1 || !store.canSee(p, user)) continue;
            if (!keyword.isEmpty() && !store.searchText(p).contains(keyword)) continue;
            JsonObject s = new JsonObject();
            s.addProperty("created_by", p.createdBy);
            s.addProperty("body", p.body.replaceAll("<[^>]*>", " ").trim());
            s.addProperty("resource_name", p.title);
            s.addProperty("resource_type", p.type);
            s.addProperty("resource_id", p.id);
            s.addProperty("feed_id", p.feedId);
            s.addProperty("timestamp", String.valueOf(p.modified));
            s.addProperty("last_modified_date", Store.date(p.modified));
            s.addProperty("post_match", (p.title + " " + p.body).toLowerCase().contains(keyword));
            s.addProperty("search_fragment", p.title);
            s.add("published_to", store.sharingInfo(p));
            JsonArray cs = new JsonArray();
            for (Store.Comment c : p.comments)
                if (!c.deleted && c.text.toLowerCase().contains(keyword)) cs.add(store.commentJson(c, user));
            s.add("comments", cs);
            out.add(s);
            if (out.size() >= h.num("suggestionsCount", 10)) break;
        }
        JsonObject r = new JsonObject();
        r.addProperty("canFetchFurther", false);
        r.addProperty("suggestionAvailable", out.size() > 0);
        r.add("suggestions", out);
        return r;
    }

    /** Hashtags of visible posts with their counts, most used first, optionally by prefix and time range. */
    private JsonElement tags(Http h, String user) {
        String prefix = h.str("startingWith").replace("#", "").toLowerCase();
        int limit = h.num("tagsLimit", 20);
        long since = 0;
        String range = h.str("timeRange").toLowerCase();
        if (range.contains("week")) since = System.currentTimeMillis() - 7L * 86_400_000;
        else if (range.contains("month")) since = System.currentTimeMillis() - 30L * 86_400_000;
        Map<String, Integer> counts = new HashMap<>();
        Map<String, java.util.Set<String>> people = new HashMap<>();
        for (Store.Post p : store.posts.values()) {
            if (p.deleted == 1 || p.draft == 1 || p.created < since || !store.canSee(p, user)) continue;
            for (String t : p.tags) {
                if (!t.startsWith(prefix)) continue;
                counts.merge(t, 1, Integer::sum);
                people.computeIfAbsent(t, k -> new java.util.LinkedHashSet<>()).add(p.createdBy);
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        names.sort(Comparator.comparing((String t) -> -counts.get(t)).thenComparing(t -> t));
        JsonArray out = new JsonArray();
        for (String t : names) {
            if (out.size() >= limit) break;
            JsonObject o = new JsonObject();
            o.addProperty("name", t);
            o.addProperty("tf", counts.get(t));
            o.addProperty("users", String.join(",", people.get(t)));
            o.addProperty("stag", 0);
            o.addProperty("linked_tags", "");
            out.add(o);
        }
        return out;
    }

    /** Users and groups ranked by how much the user dealt with them (posts, comments, likes). */
    private JsonElement relevancies(String user) {
        Map<String, Integer> people = new HashMap<>(), groups = new HashMap<>();
        for (Store.Post p : store.posts.values()) {
            if (p.deleted == 1 || !store.canSee(p, user)) continue;
            people.merge(p.createdBy, 1, Integer::sum);
            for (Store.Comment c : p.comments) people.merge(c.from, 1, Integer::sum);
            for (String liker : p.likes.keySet()) people.merge(liker, 1, Integer::sum);
            for (JsonElement m : p.mappings) {
                String to = Store.str(m.getAsJsonObject(), "published_to");
                if (store.groups.containsKey(to)) groups.merge(to, 1, Integer::sum);
            }
        }
        people.remove(user);
        JsonObject r = new JsonObject();
        r.add("users", ranked(people));
        r.add("groups", ranked(groups));
        r.add("users_ranking", ranked(people));
        return r;
    }

    private static JsonArray ranked(Map<String, Integer> scores) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(scores.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("term", e.getKey());
            o.addProperty("rank", e.getValue());
            out.add(o);
        }
        return out;
    }

    /** Chat search over the chat index (filled by the XMPP stand-in through StubServer.indexChatMessage), in the user's chats only. */
    private JsonElement chats(Http h, String sub, String user) {
        String keyword = h.str("keyword", "chatSearchTerm", "searchText", "text").toLowerCase();
        String chatId = h.str("chat_id", "chatId");
        List<String> wanted = Store.values(h.json("user_ids"));
        // each chat's members and title as of its latest message
        Map<String, JsonObject> latest = new HashMap<>();
        for (JsonObject m : store.chatMessages) latest.put(Store.str(m, "chat_id"), m);
        JsonObject r = new JsonObject();
        if (sub.equals("chat/fetchForParticipants")) {
            // the group chat whose members are exactly the chosen users and this user
            java.util.Set<String> members = new java.util.HashSet<>(wanted);
            members.add(user);
            JsonObject match = null;
            for (JsonObject m : latest.values())
                if (members(m).equals(members) && "groupchat".equals(Store.str(m, "chat_type"))
                        && (match == null || m.get("timestamp").getAsLong() > match.get("timestamp").getAsLong())) match = m;
            if (match != null) r.add("matched", match);
            return r;
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : store.chatMessages) {
            JsonObject chat = latest.get(Store.str(m, "chat_id"));
            if (!members(chat).contains(user) || !members(chat).containsAll(wanted)) continue;
            if (!chatId.isEmpty() && !chatId.equals(Store.str(m, "chat_id"))) continue;
            boolean text = Store.str(m, "body").toLowerCase().contains(keyword);
            boolean title = !keyword.isEmpty() && Store.str(chat, "chat_title").toLowerCase().contains(keyword);
            if (!text && !title) continue;
            JsonObject o = m.deepCopy();
            o.addProperty("message_match", text && !keyword.isEmpty());
            o.addProperty("title_match", title);
            o.addProperty("chat_title", Store.str(chat, "chat_title"));
            out.add(o);
        }
        if (sub.equals("chat/fetchChatByKeyword")) {
            int from = Math.max(0, h.num("from", 0)), size = h.num("size", out.size());
            JsonArray page = new JsonArray();
            for (int i = out.size() - 1 - from; i >= 0 && page.size() < size; i--) page.add(out.get(i)); // newest first
            r.add("chat_messages", page);
            r.addProperty("can_fetch_further", out.size() > from + page.size());
        } else {
            r.addProperty("chat_id", chatId);
            r.add("chatResults", out);
        }
        return r;
    }

    static java.util.Set<String> members(JsonObject indexed) {
        java.util.Set<String> ids = new java.util.HashSet<>();
        if (indexed != null)
            for (JsonElement e : indexed.getAsJsonArray("published_to")) ids.add(Store.str(e.getAsJsonObject(), "published_to"));
        return ids;
    }
}
