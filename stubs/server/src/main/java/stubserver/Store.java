/*
 * Stand-in for the app's own back end (see stubs/server/README.md): the in-memory data.
 * Users, the network and groups start from Seed; sessions, posts, comments, likes, stars, mutes,
 * votes, notifications, subscriptions and uploaded files are added by requests. It also turns
 * stored posts into the JSON the app's feed and detail models read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
    static final String NOTE = "6", LINK = "4", POLL = "23";

    static class Session {
        String id, feedId, token, rmc, userId, account;
        /** A session opened by a sign-in that still waits for the usage policy or a new password. */
        boolean pending;
    }

    static class Group {
        String id, title, type, access, description, createdBy;
        boolean everyone, deleted;
        int membersCanPost = 1, membersCanLeave = 1, membersCanInvite = 1, showLocation;
        final Set<String> members = new LinkedHashSet<>(), admins = new LinkedHashSet<>(), requests = new LinkedHashSet<>();
        final Set<String> invited = new LinkedHashSet<>();
        /** The users who hide the group's posts from their feed, and each user's notification settings for it. */
        final Set<String> hiddenFor = new LinkedHashSet<>();
        final Map<String, JsonElement> notificationSettings = new LinkedHashMap<>();
        /** The post creators the app names (emails, or phone numbers), as it last sent them. */
        JsonArray allowedToPost = new JsonArray();
    }

    static class Comment {
        String uid, postId, from, text, state;
        /** The app's collaboration_info: replied_to_comment_id and user, snippet, attachment. */
        JsonObject collab = new JsonObject();
        long created, updated;
        int kind;
        boolean deleted;
        JsonArray files = new JsonArray();
        final Map<String, Long> likes = new LinkedHashMap<>();
    }

    static class Post {
        /** updatedBy and modified: the last activity (the feed's order); editedBy and edited: the last edit. */
        String id, feedId, type = NOTE, title = "", body = "", createdBy, updatedBy, editedBy, url, account;
        long created, modified, edited;
        int draft, deleted, permissions = 7, enableSharing = 1, ack, revision = 1, canUserViewResult = 1;
        String pollEnd = "", pollType = "text", pollCanEnd = "0";
        /** A mail post's origin (an integration's number, 0 for a plain post), mailbox, state (PENDING until sent, then read or unread) and its from/to/cc/bcc as the app sent them. */
        int origin;
        String webhookId = "", state = "", recipients = "{}";
        JsonArray mappings = new JsonArray(), files = new JsonArray(), options;
        JsonElement location;
        final Set<String> tags = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final Map<String, Long> likes = new LinkedHashMap<>();
        /** Likes of the post's files, by file id. */
        final Map<String, Map<String, Long>> fileLikes = new LinkedHashMap<>();
        final Map<String, String> votes = new LinkedHashMap<>();
        final Set<String> starred = new LinkedHashSet<>(), muted = new LinkedHashSet<>(), viewed = new LinkedHashSet<>();
        final Map<String, JsonObject> notifSettings = new HashMap<>();

        /** When the post was last edited, or created when it never was. */
        long lastEdit() {
            return editedBy == null ? created : edited;
        }
    }

    /** action and relationship in the app's words (its NotificationConstants); fileId names a liked file under the post. */
    static class Notification {
        String id, forUser, actionBy, action, relationship, resourceId, feedId, text, conversationUid = "", fileId = "", link = "";
        long timestamp;
        int read, archived, ack;
    }

    final JsonObject seed = JsonParser.parseString(Seed.JSON).getAsJsonObject();
    final JsonObject account = seed.getAsJsonObject("account");
    final String accountId = account.get("account_id").getAsString();
    /** The networks by account id: the seed's account (every user's), then its other networks (their members listed). */
    final Map<String, JsonObject> networks = new LinkedHashMap<>();
    /** The network of the request being handled: its session's (StubServer sets it for each request). */
    String network = accountId;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> devices = new HashMap<>();
    /** Tag subscriptions by user, by subscription id: {id, value: [tags], settings: {mobile, desktop, email, in_app}}. */
    final Map<String, Map<String, JsonObject>> subscriptions = new HashMap<>();
    final Map<String, JsonObject> locations = new LinkedHashMap<>();
    final Map<String, JsonObject> formSubmissions = new LinkedHashMap<>();
    final Map<String, JsonObject> fileConversions = new LinkedHashMap<>(); // in upload order
    final Map<String, String> defaultViews = new HashMap<>();
    /** Address-book contacts each user synced (usercontacts addUserContacts). */
    final Map<String, List<JsonObject>> contacts = new HashMap<>();
    final Map<String, Integer> onboarding = new HashMap<>();
    final List<JsonObject> analytics = new ArrayList<>();
    /** Chat messages reported by the XMPP stand-in, searched by the feed server's chat calls. */
    final List<JsonObject> chatMessages = new ArrayList<>();
    private long lastTime;
    private int nextId = 5000;

    Store() {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.put(u.get("user_id").getAsString(), u);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = o.get("group_id").getAsString();
            g.title = o.get("title").getAsString();
            g.type = o.get("type").getAsString();
            g.access = o.get("access").getAsString();
            g.description = o.get("description").getAsString();
            g.createdBy = o.get("created_by").getAsString();
            for (JsonElement m : o.getAsJsonArray("members")) {
                if (m.getAsString().equals("*")) g.everyone = true;
                else g.members.add(m.getAsString());
            }
            for (JsonElement m : o.getAsJsonArray("admins")) g.admins.add(m.getAsString());
            groups.put(g.id, g);
        }
        networks.put(accountId, account);
        for (JsonElement e : seed.getAsJsonArray("networks")) {
            JsonObject n = e.getAsJsonObject(), settings = account.getAsJsonObject("network_settings").deepCopy();
            for (Map.Entry<String, JsonElement> f : n.getAsJsonObject("network_settings").entrySet()) settings.add(f.getKey(), f.getValue());
            n.add("network_settings", settings); // the account's settings with the network's own over them
            networks.put(n.get("account_id").getAsString(), n);
        }
    }

    /** Whether the user belongs to the network: every user to the seed's account, listed members to the others. */
    boolean inNetwork(String userId, String account) {
        JsonObject n = networks.get(account);
        return n != null && (!n.has("members") || n.getAsJsonArray("members").contains(new JsonPrimitive(userId)));
    }

    /** A millisecond clock that never repeats, so a poll sees every change made after its timestamp. */
    synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users.values())
            if (u.get("email").getAsString().equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Session sessionFor(String userId) {
        Session s = new Session();
        s.id = token();
        s.feedId = token();
        s.token = token();
        s.rmc = token();
        s.userId = userId;
        s.account = accountId;
        sessions.put(s.id, s);
        return s;
    }

    boolean isMember(Group g, String userId) {
        return !g.deleted && (g.everyone ? users.containsKey(userId) : g.members.contains(userId));
    }

    boolean isAdmin(String userId) {
        JsonObject u = users.get(userId);
        return u != null && "ADMINISTRATOR".equals(str(u, "role"));
    }

    /**
     * A picture is its own preview and thumbnail (under thumbnails/ beside it), where the app's note and comment paths
     * read them, at its size; made once, not again on each status poll.
     */
    void thumbnail(JsonObject f) {
        String name = str(f, "original_name");
        String key = !str(f, "thumbnail_name").isEmpty() || !str(f, "file_format").toLowerCase().contains("image") ? null // "IMAGE" or a type such as image/png
                : files.keySet().stream().filter(k -> k.endsWith("/" + name)).findFirst().orElse(null);
        if (key == null) return;
        files.put(key.substring(0, key.lastIndexOf('/') + 1) + "thumbnails/" + name, files.get(key));
        f.addProperty("thumbnail_name", name);
        f.addProperty("preview_name", name);
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(files.get(key)));
            f.addProperty("width", image.getWidth());
            f.addProperty("height", image.getHeight());
        } catch (java.io.IOException | RuntimeException e) {
            // a picture ImageIO can't read keeps no size
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- visibility and search ----

    /** A post is seen by its author, by users it is shared or mentioned to, and by members of its groups. */
    boolean canSee(Post p, String userId) {
        if (p.account != null && !network.equals(p.account)) return false; // each network has its own posts
        if (p.createdBy.equals(userId)) return true;
        if (p.draft == 1) return false;
        for (JsonElement e : p.mappings) {
            JsonObject m = e.getAsJsonObject();
            String to = str(m, "published_to");
            if (to.equals(userId)) return true;
            Group g = groups.get(to);
            if (g != null && isMember(g, userId)) return true;
        }
        return mentions(p.body).contains(userId);
    }

    /** The home feed leaves out others' posts shared only to groups whose posts the user hides. */
    boolean hiddenFromFeed(Post p, String userId) {
        if (p.createdBy.equals(userId) || p.mappings.size() == 0) return false;
        for (JsonElement e : p.mappings) {
            Group g = groups.get(str(e.getAsJsonObject(), "published_to"));
            if (g == null || !g.hiddenFor.contains(userId)) return false;
        }
        return true;
    }

    static final Pattern MENTION = Pattern.compile("from%3A%22([^%\"&]+)%22(?!&ignoreatmention)");
    static final Pattern HASHTAG = Pattern.compile("(?<![\\w&])#([\\p{L}\\p{N}_-]+)");

    static Set<String> mentions(String html) {
        Set<String> ids = new LinkedHashSet<>();
        Matcher m = MENTION.matcher(html == null ? "" : html);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    static Set<String> hashtags(String text) {
        Set<String> tags = new LinkedHashSet<>();
        Matcher m = HASHTAG.matcher(text == null ? "" : text.replaceAll("<[^>]*>", " "));
        while (m.find()) tags.add(m.group(1).toLowerCase());
        return tags;
    }

    /** Texts of one search filter's data, whatever shape it has (string, list, object). */
    static List<String> values(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.addAll(values(x));
        else if (e.isJsonObject()) for (String k : new String[]{"id", "value", "name", "text"}) out.addAll(values(e.getAsJsonObject().get(k)));
        else out.add(e.getAsString());
        return out;
    }

    /** Applies the AND chain of search filters that the app sends (types in, to, from, tag, text, is, has, to_date). */
    boolean matches(Post p, String userId, JsonElement filter) {
        if (filter == null || !filter.isJsonObject() || !filter.getAsJsonObject().has("filters")) return p.draft != 1 && !hiddenFromFeed(p, userId);
        boolean draftsWanted = false;
        for (JsonElement fe : filter.getAsJsonObject().getAsJsonArray("filters")) {
            JsonObject f = fe.getAsJsonObject();
            String type = str(f, "type");
            List<String> vals = new ArrayList<>();
            for (String k : new String[]{"data", "value", "items", "itemName", "item_name"}) vals.addAll(values(f.get(k)));
            if (vals.isEmpty()) vals.addAll(values(f.get("title")));
            boolean ok;
            switch (type) {
                case "in":
                    draftsWanted = vals.contains("drafts");
                    ok = draftsWanted ? p.draft == 1 && p.createdBy.equals(userId) : p.starred.contains(userId);
                    break;
                case "to":
                    ok = false;
                    for (String v : vals) ok |= sharedTo(p, v) || mentions(p.body).contains(v);
                    break;
                case "from":
                    ok = vals.contains(p.createdBy);
                    break;
                case "tag":
                    ok = false;
                    for (String v : vals) ok |= p.tags.contains(v.replace("#", "").toLowerCase());
                    break;
                case "text":
                    ok = vals.isEmpty();
                    for (String v : vals) ok |= searchText(p).contains(v.toLowerCase());
                    break;
                case "is":
                    ok = !vals.contains("Links") || p.type.equals(LINK);
                    break;
                case "has":
                    ok = hasFile(p, vals);
                    break;
                case "to_date":
                    ok = vals.isEmpty() || p.created <= toMillis(vals.get(0));
                    break;
                default:
                    ok = true;
            }
            if (!ok) return false;
        }
        return draftsWanted || p.draft != 1;
    }

    private boolean sharedTo(Post p, String id) {
        for (JsonElement e : p.mappings) if (str(e.getAsJsonObject(), "published_to").equals(id)) return true;
        return false;
    }

    String searchText(Post p) {
        StringBuilder sb = new StringBuilder(p.title).append(' ').append(p.body.replaceAll("<[^>]*>", " "));
        for (Comment c : p.comments) if (!c.deleted) sb.append(' ').append(c.text);
        return sb.toString().toLowerCase();
    }

    private static boolean hasFile(Post p, List<String> vals) {
        if (p.files.size() == 0) return false;
        if (vals.contains("Any")) return true;
        for (JsonElement f : p.files) {
            String name = (str(f.getAsJsonObject(), "name") + str(f.getAsJsonObject(), "file_name")).toLowerCase();
            String kind = str(f.getAsJsonObject(), "type").toLowerCase();
            for (String v : vals)
                for (String ext : v.toLowerCase().split(","))
                    if (name.endsWith("." + ext) || kind.contains(ext)) return true;
        }
        return false;
    }

    private static long toMillis(String v) {
        try {
            long n = (long) Double.parseDouble(v);
            return n < 100_000_000_000L ? n * 1000 : n;
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    // ---- JSON the app reads ----

    JsonObject userJson(String id) {
        JsonObject u = users.get(id);
        JsonObject o = new JsonObject();
        if (u == null) return o;
        String first = str(u, "first_name"), last = str(u, "last_name");
        // the REST (snake_case) user; User.computeDisplayName reads userId/firstName/lastName as another server's
        // user and, given userId beside first_name, puts the whole name into the first name
        o.addProperty("user_id", id);
        o.addProperty("id", id);
        o.addProperty("email", str(u, "email"));
        o.addProperty("first_name", first);
        o.addProperty("last_name", last);
        o.addProperty("display_name", (first + " " + last).trim());
        o.addProperty("name", (first + " " + last).trim());
        o.addProperty("initials", (first.isEmpty() ? "" : first.substring(0, 1)) + (last.isEmpty() ? "" : last.substring(0, 1)));
        o.addProperty("phone_no", str(u, "phone_no"));
        o.addProperty("designation", str(u, "designation"));
        o.addProperty("status", u.has("removed") ? "REMOVED" : u.has("status") ? str(u, "status") : "ACTIVE");
        o.addProperty("accountId", network);
        o.addProperty("user_type", str(u, "role"));
        o.addProperty("show_email", u.has("show_email") ? u.get("show_email").getAsInt() : 1);
        o.addProperty("show_phone", u.has("show_phone") ? u.get("show_phone").getAsInt() : 1);
        o.addProperty("email_verified", 1);
        o.addProperty("phone_verified", u.has("phone_verified") ? u.get("phone_verified").getAsInt() : 0);
        o.addProperty("profile_image_type", 1); // JPEG thumbnails; the version tells whether there is a picture (an upload moves only that)
        o.addProperty("profile_image_version", u.has("profile_image_version") ? u.get("profile_image_version").getAsInt() : 0);
        o.addProperty("accessible", true);
        o.addProperty("isAccessible", true);
        o.addProperty("sharetype", 0);
        for (String k : new String[]{"awards", "sign_up_identity"}) if (u.has(k)) o.add(k, u.get(k));
        return o;
    }

    JsonObject groupJson(Group g, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("group_id", g.id);
        o.addProperty("id", g.id);
        o.addProperty("title", g.title);
        o.addProperty("name", g.title);
        o.addProperty("type", g.type);
        o.addProperty("access", g.access);
        o.addProperty("description", g.description);
        o.addProperty("createdBy", g.createdBy);
        boolean member = isMember(g, viewer);
        o.addProperty("isPublishable", member && (g.membersCanPost == 1 || g.admins.contains(viewer)));
        o.addProperty("member_can_post_in_this_group", member && g.membersCanPost == 1 ? 1 : 0);
        o.addProperty("isAccessible", member || "PUBLIC".equals(g.access));
        o.addProperty("accessible", member || "PUBLIC".equals(g.access));
        o.addProperty("isHidden", false);
        o.addProperty("hide_from_feed", g.hiddenFor.contains(viewer) ? "1" : "0");
        o.addProperty("is_admin", g.admins.contains(viewer));
        o.addProperty("isOwner", g.createdBy.equals(viewer));
        o.addProperty("isDeletable", g.admins.contains(viewer) && !g.everyone);
        o.addProperty("members_can_post", g.membersCanPost);
        o.addProperty("members_can_leave", g.membersCanLeave);
        o.addProperty("show_mem_loc_and_movement", g.showLocation);
        o.addProperty("is_user_member", member);
        o.addProperty("sharetype", 1);
        return o;
    }

    JsonObject likeInfo(Map<String, Long> likes, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("liked_by_me", likes.containsKey(viewer));
        o.addProperty("likes_count", likes.size());
        long ts = 0;
        for (long t : likes.values()) ts = t;
        o.addProperty("like_by", String.join(",", likes.keySet())); // everyone who liked, as the app splits it
        o.addProperty("like_timestamp", ts);
        o.addProperty("sub_res_like_count", 0);
        return o;
    }

    JsonObject commentJson(Comment c, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", c.uid);
        o.addProperty("citem_uid", c.uid);
        o.addProperty("comment_text", c.deleted ? "" : c.text);
        o.addProperty("from_user", c.from);
        o.addProperty("updated_by", c.from);
        o.addProperty("post_date", date(c.updated));
        o.addProperty("resource_id", c.postId);
        Post p = posts.get(c.postId);
        o.addProperty("app_instance_id", p == null ? 6 : Integer.parseInt(p.type));
        o.addProperty("type", 0);
        o.addProperty("update_kind", c.deleted ? 2 : c.kind);
        o.addProperty("creation_timestamp", c.created);
        o.addProperty("update_timestamp", c.updated);
        o.addProperty("state", c.state == null ? "" : c.state);
        o.addProperty("origin", 0);
        JsonObject link = new JsonObject();
        link.add("collaboration_info", c.collab);
        o.add("resource_link", link);
        o.add("files", c.files);
        o.add("like_info", likeInfo(c.likes, viewer));
        return o;
    }

    JsonArray sharingInfo(Post p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : p.mappings) {
            JsonObject m = e.getAsJsonObject(), s = new JsonObject();
            s.addProperty("published_to", str(m, "published_to"));
            s.addProperty("type", str(m, "type").isEmpty() ? (groups.containsKey(str(m, "published_to")) ? "GROUP" : "USER") : str(m, "type"));
            s.addProperty("access_level", str(m, "access_level").isEmpty() ? "7" : str(m, "access_level"));
            s.addProperty("account_id", network);
            out.add(s);
        }
        return out;
    }

    JsonArray pollOptions(Post p, String viewer) {
        JsonArray out = new JsonArray();
        if (p.options == null) return out;
        for (JsonElement e : p.options) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String id = str(o, "option_id");
            int count = 0;
            JsonArray voters = new JsonArray();
            for (Map.Entry<String, String> v : p.votes.entrySet()) {
                if (!v.getValue().equals(id)) continue;
                count++;
                JsonObject t = new JsonObject();
                t.addProperty("user_id", v.getKey());
                t.addProperty("timestamp", String.valueOf(p.modified));
                voters.add(t);
            }
            o.addProperty("vote_count", String.valueOf(count));
            o.addProperty("poll_id", p.id);
            o.addProperty("account_id", network);
            o.addProperty("loged_in_user_voted", id.equals(p.votes.get(viewer)));
            o.add("top_voters", voters);
            out.add(o);
        }
        return out;
    }

    /** One post as a FeedItem for the given viewer. */
    JsonObject feedItem(Post p, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("feed_id", p.feedId);
        o.addProperty("resource_id", p.id);
        o.addProperty("resource_type", p.type);
        o.addProperty("app_instance_id", Integer.parseInt(p.type));
        o.addProperty("account_id", network);
        o.addProperty("details", POLL.equals(p.type) ? p.title : p.body); // a poll's details are its question
        o.addProperty("created_by", p.createdBy);
        o.addProperty("updated_by", p.editedBy);
        o.addProperty("lastActionBy", p.updatedBy);
        o.addProperty("created_date", date(p.created));
        o.addProperty("last_modified_date", date(p.lastEdit()));
        o.addProperty("timestamp", p.modified);
        o.addProperty("silent_update_timestamp", p.modified);
        o.addProperty("draft", p.draft);
        o.addProperty("deleted", p.deleted);
        o.addProperty("starred", p.starred.contains(viewer) ? 1 : 0);
        o.addProperty("muted", p.muted.contains(viewer) ? 1 : 0);
        o.addProperty("tags", String.join(",", p.tags));
        o.addProperty("permissions", p.permissions);
        o.addProperty("logged_in_user_permissions", p.createdBy.equals(viewer) ? 7 : p.permissions);
        o.addProperty("can_change_permissions", p.createdBy.equals(viewer) ? 1 : 0);
        o.addProperty("enable_sharing", p.enableSharing);
        o.addProperty("deletable", p.createdBy.equals(viewer) || isAdmin(viewer) ? 1 : 0);
        o.addProperty("show_post_contents", 1);
        o.addProperty("is_system_message", 0);
        o.addProperty("action", p.revision > 1 ? "edit" : "create");
        o.addProperty("origin", p.origin);
        if (p.origin != 0) {
            o.addProperty("state", p.state);
            o.addProperty("webhook_id", p.webhookId);
            o.addProperty("integration_creator_id", p.createdBy);
            o.addProperty("integration_version", 1);
            o.addProperty("integration_can_reply", p.createdBy.equals(viewer) ? 1 : 0);
        }
        JsonObject h = new JsonObject();
        h.addProperty("created_by", p.createdBy);
        h.addProperty("title", p.title);
        h.addProperty("searched_title", p.title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")); // HTML, as the app renders it
        h.addProperty("type", p.type);
        h.addProperty("uid", p.id);
        h.addProperty("version", p.revision);
        JsonObject hd = new JsonObject();
        if (p.url != null) hd.addProperty("url", p.url);
        h.add("data", hd);
        JsonArray hierarchy = new JsonArray();
        hierarchy.add(h);
        o.add("hierarchy", hierarchy);
        o.add("sharing_info", sharingInfo(p));
        JsonArray convs = new JsonArray();
        int count = 0;
        for (Comment c : p.comments) {
            if (c.deleted) continue;
            count++;
            convs.add(commentJson(c, viewer));
        }
        o.add("conversations", convs);
        o.addProperty("conversations_count", count);
        o.add("like_info", likeInfo(p.likes, viewer));
        JsonObject data = new JsonObject();
        data.add("files", p.files);
        data.addProperty("version", p.revision);
        data.addProperty("is_acknowledge_post", p.ack);
        data.addProperty("enable_sharing", p.enableSharing);
        data.addProperty("show_title", p.title.isEmpty() ? "0" : "1");
        if (p.location != null) data.add("location", p.location);
        if (p.type.equals(POLL)) {
            data.add("options", pollOptions(p, viewer));
            data.addProperty("total_votes", String.valueOf(p.votes.size()));
            data.addProperty("poll_type", p.pollType);
            data.addProperty("can_user_view_result", String.valueOf(p.canUserViewResult));
            data.addProperty("poll_can_end", p.pollCanEnd);
            data.addProperty("poll_end_date", p.pollEnd);
            // the app reads the option the viewer voted for, blank when none
            o.addProperty("logged_in_user_voted", p.votes.getOrDefault(viewer, ""));
        }
        o.add("data", data);
        o.addProperty("notification_settings", p.muted.contains(viewer) ? 0 : 1);
        return o;
    }

    /** The users and groups maps sent beside feed items. */
    void addPeople(JsonObject reply, String viewer) {
        JsonObject us = new JsonObject();
        for (String id : users.keySet()) us.add(id, userJson(id));
        JsonObject gs = new JsonObject();
        for (Group g : groups.values()) if (!g.deleted) gs.add(g.id, groupJson(g, viewer));
        reply.add("users", us);
        reply.add("groups", gs);
        reply.addProperty("account_revision_number", String.valueOf(lastTime));
        reply.addProperty("account_user_revision_number", String.valueOf(users.size()));
        reply.addProperty("account_contacts_revision_number", "1");
    }

    // ---- notifications ----

    /** The notification made, or null when the user isn't told. */
    Notification notify(String forUser, String actionBy, String action, String relationship, Post p, String text, String conversationUid) {
        if (forUser == null || forUser.equals(actionBy) || !users.containsKey(forUser)) return null;
        if (p != null && p.muted.contains(forUser)) return null;
        JsonObject s = p == null ? null : p.notifSettings.get(forUser);
        if (s != null && "false".equals(str(s, "in_app"))) return null;
        Notification n = new Notification();
        n.id = newId();
        n.forUser = forUser;
        n.actionBy = actionBy;
        n.action = action;
        n.relationship = relationship;
        n.resourceId = p == null ? "" : p.id;
        n.feedId = p == null ? "" : p.feedId;
        n.text = text;
        n.ack = p == null ? 0 : p.ack;
        n.conversationUid = conversationUid == null ? "" : conversationUid;
        n.timestamp = now();
        notifications.add(n);
        return n;
    }

    /** A notification about a group: the group stands as its resource, which the app opens as the group's feed. */
    void notify(String forUser, String actionBy, String action, Group g, String text) {
        Notification n = notify(forUser, actionBy, action, "GROUP", null, text, null);
        if (n != null) n.resourceId = g.id;
    }

    JsonObject notificationJson(Notification n) {
        JsonObject o = new JsonObject();
        Post p = posts.get(n.resourceId);
        o.addProperty("notificationId", n.id);
        o.addProperty("forUser", n.forUser);
        o.addProperty("actionBy", n.actionBy);
        JsonObject by = new JsonObject(), byUser = new JsonObject(), actor = userJson(n.actionBy);
        byUser.addProperty("name", str(actor, "display_name"));
        byUser.addProperty("profile_image_version", str(actor, "profile_image_version"));
        by.add(n.actionBy, byUser);
        o.add("actionByUsers", by);
        o.addProperty("action", n.action);
        o.addProperty("relationship", n.relationship);
        o.addProperty("accountId", accountId);
        o.addProperty("conversationUid", n.conversationUid);
        o.addProperty("pathIds", n.resourceId + (n.fileId.isEmpty() ? "" : "," + n.fileId));
        // pathNames and pathTypes: JSON arrays, one entry for each pathIds entry (the post as its app instance's type, a file as "files")
        JsonArray names = new JsonArray(), types = new JsonArray();
        if (p != null) {
            names.add(p.title);
            types.add(p.type);
            for (JsonElement f : p.files)
                if (str(f.getAsJsonObject(), "id").equals(n.fileId)) {
                    names.add(Rest.fileName(f.getAsJsonObject()));
                    types.add("files");
                }
        }
        o.addProperty("pathNames", names.toString());
        o.addProperty("pathTypes", types.toString());
        o.addProperty("appInstanceId", p == null ? "" : p.type);
        o.addProperty("pathCreatedBy", p == null ? "" : p.createdBy);
        o.addProperty("notifText", n.text);
        // a group's notification has no link (the app's "null"): its row opens the group by its id
        o.addProperty("resourceLink", p == null && n.link.isEmpty() ? "null" : n.link);
        o.addProperty("description", n.text);
        o.addProperty("timestamp", n.timestamp);
        o.addProperty("updateTimestamp", n.timestamp);
        o.addProperty("isRead", n.read);
        o.addProperty("isArchived", n.archived);
        o.addProperty("isDeleted", p != null && p.deleted == 1 ? 1 : 0);
        // liked: the thing the notification is about, the comment or the file when it names one
        Map<String, Long> likes = p == null ? new HashMap<>() : n.fileId.isEmpty() ? p.likes : p.fileLikes.getOrDefault(n.fileId, new HashMap<>());
        if (p != null) for (Comment c : p.comments) if (c.uid.equals(n.conversationUid)) likes = c.likes;
        o.addProperty("liked", likes.containsKey(n.forUser) ? 1 : 0);
        o.addProperty("muted", p != null && p.muted.contains(n.forUser) ? 1 : 0);
        o.addProperty("isAtMentioned", "TAGGED".equals(n.relationship) ? 1 : 0);
        o.addProperty("is_acknowledgement_post", n.ack);
        o.addProperty("feedId", n.feedId);
        o.addProperty("version", 1);
        return o;
    }

    /** The user's own channel switches (rest:settings), which bound every post's and subscription's settings. */
    JsonObject parentSettings(String userId) {
        JsonObject u = users.get(userId), s = u != null && u.has("settings") ? u.getAsJsonObject("settings") : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("email", !"0".equals(str(s, "enable_email_notifications")));
        o.addProperty("mobile", !"0".equals(str(s, "enable_device_notifications")));
        o.addProperty("in_app", true);
        return o;
    }

    /** The subscriptions' revision for the user, bumped by every change so the app reloads its list. */
    int subscriptionRevision(String userId, int bump) {
        JsonObject u = users.get(userId);
        int n = (u.has("subscription_revision") ? u.get("subscription_revision").getAsInt() : 0) + bump;
        u.addProperty("subscription_revision", n);
        return n;
    }

    int unread(String userId) {
        int n = 0;
        for (Notification x : notifications) if (x.forUser.equals(userId) && x.read == 0 && x.archived == 0) n++;
        return n;
    }
}
