/*
 * Stand-in for the app's own back end (see stubs/server/README.md): REST calls on people and
 * groups. user (info read and edit), users, user/profiles, accounts (remove user), groups (list,
 * create, details, edit, join requests, join, leave/remove, delete, info), invite, usercontacts,
 * presence_info, profilepic/chat picture steps, settings and awards.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

class People {
    private final StubServer server;
    private final Store store;

    People(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    JsonElement handle(Http h, String sub) {
        String user = server.user(h);
        switch (sub) {
            case "user":
                return h.method.equals("GET") ? userInfo(h, user) : setUserInfo(h, user);
            case "users": {
                JsonObject all = new JsonObject();
                for (String id : store.users.keySet()) all.add(id, store.userJson(id));
                return all;
            }
            case "user/profiles":
                return profiles(h, user);
            case "accounts":
                return removeUser(h, user);
            case "groups":
                return h.method.equals("GET") ? groupList(user) : groups(h, user);
            case "invite":
                return invite(h, user);
            case "usercontacts":
                return contacts(h, user);
            case "presence_info": {
                JsonObject r = new JsonObject();
                for (String id : h.str("user_ids", "users", "ids").split(",")) {
                    if (id.isBlank()) continue;
                    boolean online = false;
                    for (Store.Session s : store.sessions.values()) online |= s.userId.equals(id.trim()) && !s.pending;
                    r.addProperty(id.trim(), online ? "online" : "offline");
                }
                return r;
            }
            case "profilepic":
            case "chat":
                return picture(h, user, sub);
            case "settings": {
                JsonObject u = store.users.get(user);
                if (!h.method.equals("GET")) {
                    JsonObject s = u.has("settings") ? u.getAsJsonObject("settings") : new JsonObject();
                    for (String k : h.params.keySet()) if (!k.equals("method")) s.add(k, h.params.get(k));
                    u.add("settings", s);
                    return StubServer.ok();
                }
                // the app reads the switches at the top level; each is on until the user turns it off
                JsonObject out = u.has("settings") ? u.getAsJsonObject("settings").deepCopy() : new JsonObject();
                for (String k : new String[]{"notify_comments_on_my_posts", "notify_comments_on_directs", "notify_likes",
                        "notify_new_group_share", "notify_new_follower", "notify_incoming_chats", "notify_invites_acceptances",
                        "notify_comments_on_posts_i_comment_on", "notify_directs_and_mentions", "enable_device_notifications",
                        "enable_email_notifications", "notify_sms_messages"})
                    if (!out.has(k)) out.addProperty(k, 1);
                return out;
            }
            case "awards": {
                if (h.str("method").equals("getAccountAwards")) return StubServer.ok(store.seed.getAsJsonArray("awards"));
                JsonObject u = store.users.get(h.str("user_id").isEmpty() ? user : h.str("user_id"));
                return StubServer.ok(u != null && u.has("awards") ? u.getAsJsonArray("awards") : new JsonArray());
            }
            default:
                return null;
        }
    }

    private JsonObject info(String id) {
        JsonObject u = store.users.get(id);
        if (u == null) throw new StubServer.Fail(404, "No such user.");
        JsonObject o = store.userJson(id);
        o.addProperty("about_me", Store.str(u, "about_me"));
        o.addProperty("personal_email", Store.str(u, "personal_email"));
        o.addProperty("type", 1);
        return o;
    }

    private JsonElement userInfo(Http h, String user) {
        String id = h.str("user_id", "userId", "uid");
        JsonObject o = shownAsBooleans(info(id.isEmpty() ? user : id)); // GetUserInfoResponse reads them as booleans
        o.addProperty("deletable", store.isAdmin(user) && !Store.str(o, "user_id").equals(user) ? "1" : "0"); // as removeUser allows
        if (h.str("details").equals("analytics")) { // GetUserInfoResponse.Detail: their groups, the people on their posts, their tags
            String of = Store.str(o, "user_id");
            JsonArray groups = new JsonArray(), users = new JsonArray(), tags = new JsonArray();
            for (Store.Group g : store.groups.values())
                if (!g.deleted && store.isMember(g, of) && (store.isMember(g, user) || "PUBLIC".equals(g.access))) groups.add(store.groupJson(g, user));
            Set<String> people = new LinkedHashSet<>(), terms = new LinkedHashSet<>();
            for (Store.Post p : store.posts.values()) {
                if (p.deleted == 1 || !store.canSee(p, user) || !p.createdBy.equals(of)) continue;
                for (Store.Comment c : p.comments) if (!c.deleted && !c.from.equals(of)) people.add(c.from);
                people.addAll(p.likes.keySet());
                terms.addAll(p.tags);
            }
            people.remove(of);
            for (String u : people) users.add(store.userJson(u));
            for (String t : terms) {
                JsonObject tag = new JsonObject();
                tag.addProperty("term", t);
                tags.add(tag);
            }
            JsonObject details = new JsonObject();
            details.add("groups", groups);
            details.add("users", users);
            details.add("tags", tags);
            o.add("details", details);
        }
        return o;
    }

    private JsonElement setUserInfo(Http h, String user) {
        JsonObject u = store.users.get(user);
        for (String key : new String[]{"first_name", "last_name", "designation", "phone_no", "about_me"}) {
            String camel = key.equals("about_me") ? "aboutMe" : key.equals("phone_no") ? "phoneNo"
                    : key.equals("first_name") ? "firstName" : key.equals("last_name") ? "lastName" : key;
            if (h.params.has(key) || h.params.has(camel)) u.addProperty(key, h.str(key, camel));
        }
        if (Store.str(u, "first_name").isBlank()) throw new StubServer.Fail(400, "The first name can't be empty.");
        return StubServer.ok(info(user));
    }

    private JsonElement profiles(Http h, String user) {
        JsonObject u = store.users.get(user);
        switch (h.str("method")) {
            case "showHideEmailOrPhone": {
                String key = h.str("type").toLowerCase().contains("phone") ? "show_phone" : "show_email";
                u.addProperty(key, h.num("value", 1));
                return StubServer.ok(info(user));
            }
            case "updatePersonalEmail": {
                String email = h.str("new_email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StubServer.Fail(400, "Not an email address.");
                u.addProperty("personal_email", email);
                return StubServer.ok();
            }
            case "updateUserProfile": {
                JsonElement profile = h.json("user_profile");
                JsonObject values = u.has("profile_values") ? u.getAsJsonObject("profile_values") : new JsonObject();
                for (String kind : new String[]{"fixed_fields", "custom_fields"})
                    if (profile != null && profile.isJsonObject() && profile.getAsJsonObject().has(kind))
                        for (JsonElement e : profile.getAsJsonObject().getAsJsonArray(kind)) {
                            JsonObject f = e.getAsJsonObject(), field = profileField(Store.str(f, "field_id"));
                            if (field == null) continue;
                            if (field.has("user_key")) u.addProperty(Store.str(field, "user_key"), Store.str(f, "field_value"));
                            else values.addProperty(Store.str(f, "field_id"), Store.str(f, "field_value"));
                        }
                u.add("profile_values", values);
                return StubServer.ok(profile(user));
            }
            default: {
                String id = h.str("user_id", "userId");
                return StubServer.ok(profile(id.isEmpty() ? user : id));
            }
        }
    }

    /** The network's fixed and custom profile fields (seed data), each with this user's value. */
    private JsonObject profile(String id) {
        JsonObject u = store.users.get(id), o = new JsonObject();
        if (u == null) throw new StubServer.Fail(404, "No such user.");
        JsonObject values = u.has("profile_values") ? u.getAsJsonObject("profile_values") : new JsonObject();
        for (String kind : new String[]{"fixed_fields", "custom_fields"}) {
            JsonArray out = new JsonArray();
            for (JsonElement e : store.seed.getAsJsonObject("profile_fields").getAsJsonArray(kind)) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                f.addProperty("field_value", f.has("user_key") ? Store.str(u, Store.str(f, "user_key")) : Store.str(values, Store.str(f, "field_id")));
                f.remove("user_key");
                f.addProperty("data_type", "text");
                f.addProperty("field_type", kind.substring(0, kind.indexOf('_')));
                f.addProperty("field_order", out.size() + 1);
                if (!f.has("is_mandatory")) f.addProperty("is_mandatory", 0);
                for (String flag : new String[]{"is_locked", "is_deleted", "is_deletable"}) f.addProperty(flag, 0);
                out.add(f);
            }
            o.add(kind, out);
        }
        return o;
    }

    private JsonObject profileField(String fieldId) {
        for (String kind : new String[]{"fixed_fields", "custom_fields"})
            for (JsonElement e : store.seed.getAsJsonObject("profile_fields").getAsJsonArray(kind))
                if (Store.str(e.getAsJsonObject(), "field_id").equals(fieldId)) return e.getAsJsonObject();
        return null;
    }

    private JsonElement removeUser(Http h, String user) {
        if (!h.str("method").equals("removeUser")) throw new StubServer.Fail(400, "Unknown method");
        if (!store.isAdmin(user)) throw new StubServer.Fail(403, "Only administrators remove users.");
        String id = h.str("user_id", "userId");
        JsonObject u = store.users.get(id);
        if (u == null || id.equals(user)) throw new StubServer.Fail(400, "Can't remove this user.");
        u.addProperty("removed", true);
        store.sessions.values().removeIf(s -> s.userId.equals(id));
        for (Store.Group g : store.groups.values()) g.members.remove(id);
        return StubServer.ok();
    }

    // ---- groups ----

    private JsonElement groupList(String user) {
        JsonArray out = new JsonArray();
        for (Store.Group g : store.groups.values())
            if (!g.deleted && (store.isMember(g, user) || "PUBLIC".equals(g.access))) out.add(store.groupJson(g, user));
        return out;
    }

    private Store.Group group(Http h) {
        Store.Group g = store.groups.get(h.str("group_id", "groupId", "id"));
        if (g == null || g.deleted) throw new StubServer.Fail(404, "No such group.");
        return g;
    }

    private JsonObject detail(Store.Group g, String user) {
        JsonObject o = store.groupJson(g, user);
        JsonArray members = new JsonArray();
        for (String id : g.everyone ? store.users.keySet() : g.members) {
            JsonObject m = member(id);
            m.addProperty("is_admin", g.admins.contains(id));
            m.addProperty("status", "ACTIVE");
            members.add(m);
        }
        for (String id : g.invited) {
            JsonObject m = member(id);
            m.addProperty("status", "INVITED");
            members.add(m);
        }
        o.add("users", members);
        o.add("creator", member(g.createdBy));
        o.add("members_allowed_to_post", g.allowedToPost);
        o.addProperty("this_user_can_leave", !g.everyone && g.membersCanLeave == 1 && store.isMember(g, user));
        o.addProperty("is_editable", g.admins.contains(user));
        o.addProperty("members_can_invite", g.membersCanInvite);
        o.addProperty("status", "ACTIVE");
        o.addProperty("hide_from_feed", g.hiddenFor.contains(user) ? 1 : 0);
        o.addProperty("hide_from_feed_for_this_user", g.hiddenFor.contains(user) ? 1 : 0);
        if (g.notificationSettings.containsKey(user)) o.add("notification_settings", g.notificationSettings.get(user));
        o.addProperty("auto_follow_enabled", 1);
        return o;
    }

    /** A user as a GroupMember, whose show_email and show_phone are true/false. */
    private JsonObject member(String id) {
        return shownAsBooleans(store.userJson(id));
    }

    private static JsonObject shownAsBooleans(JsonObject m) {
        for (String k : new String[]{"show_email", "show_phone"}) m.addProperty(k, m.get(k).getAsInt() == 1);
        return m;
    }

    /** The post creators a create or an update names, kept as sent. */
    private static void postCreators(Store.Group g, Http h) {
        JsonElement creators = h.json("members_allowed_to_post");
        if (creators != null && creators.isJsonArray()) g.allowedToPost = creators.getAsJsonArray();
    }

    private void requireAdmin(Store.Group g, String user) {
        if (!g.admins.contains(user) && !store.isAdmin(user)) throw new StubServer.Fail(403, "Only group admins do this.");
    }

    private JsonElement groups(Http h, String user) {
        String method = h.str("method");
        switch (method) {
            case "createGroup": {
                String name = h.str("name").trim();
                if (name.isEmpty()) throw new StubServer.Fail(400, "The group needs a name.");
                for (Store.Group x : store.groups.values())
                    if (!x.deleted && x.title.equalsIgnoreCase(name)) throw new StubServer.Fail(400, "A group with this name exists.");
                Store.Group g = new Store.Group();
                g.id = store.newId();
                g.title = name;
                g.type = "REGULAR";
                g.access = h.str("access").isEmpty() ? "PRIVATE" : h.str("access").toUpperCase();
                g.description = h.str("description");
                g.createdBy = user;
                g.membersCanPost = h.num("members_can_post", 1);
                g.membersCanLeave = h.num("members_can_leave", 1);
                g.membersCanInvite = "false".equals(h.str("members_can_invite_others")) ? 0 : 1;
                g.showLocation = h.num("show_mem_loc_and_movement", 0);
                postCreators(g, h);
                g.members.add(user);
                g.admins.add(user);
                JsonElement invite = h.json("users_to_invite");
                if (invite != null && invite.isJsonArray())
                    for (JsonElement e : invite.getAsJsonArray()) addMember(g, e.getAsString(), user);
                store.groups.put(g.id, g);
                JsonObject data = new JsonObject();
                data.add("group_info", detail(g, user));
                return StubServer.ok(data);
            }
            case "getGroupDetails":
                return StubServer.ok(detail(group(h), user));
            case "getGroupsInfo": {
                JsonArray out = new JsonArray();
                // the groups named group_name (the app looks for duplicates before creating one)
                String name = h.str("group_name").trim();
                for (Store.Group g : store.groups.values())
                    if (!g.deleted && g.title.equalsIgnoreCase(name)) out.add(detail(g, user));
                return StubServer.ok(out);
            }
            case "updateGroupDetails": {
                Store.Group g = group(h);
                // Hiding the group's posts and the notification settings are each member's own; the rest is the admins'.
                if (h.params.has("hide_from_feed_for_this_user")) {
                    if (h.num("hide_from_feed_for_this_user", 0) == 1) g.hiddenFor.add(user); else g.hiddenFor.remove(user);
                }
                JsonElement notifications = h.json("notification_settings");
                if (notifications != null) g.notificationSettings.put(user, notifications);
                if (!g.admins.contains(user) && Stream.of("title", "name", "description", "access", "members_can_post", "members_can_leave", "members_can_invite",
                        "show_mem_loc_and_movement", "members_allowed_to_post").noneMatch(h.params::has)) return StubServer.ok(detail(g, user));
                requireAdmin(g, user);
                if (!h.str("title", "name").isEmpty()) g.title = h.str("title", "name");
                if (h.params.has("description")) g.description = h.str("description");
                if (!h.str("access").isEmpty()) g.access = h.str("access").toUpperCase();
                g.membersCanPost = h.num("members_can_post", g.membersCanPost);
                g.membersCanLeave = h.num("members_can_leave", g.membersCanLeave);
                g.membersCanInvite = h.num("members_can_invite", g.membersCanInvite);
                g.showLocation = h.num("show_mem_loc_and_movement", g.showLocation);
                postCreators(g, h);
                return StubServer.ok(detail(g, user));
            }
            case "getGroupJoinRequests": {
                Store.Group g = group(h);
                requireAdmin(g, user);
                JsonObject data = new JsonObject();
                for (String id : g.requests) data.add(id, store.userJson(id));
                return StubServer.ok(data);
            }
            case "updateGroupJoinRequestsStatus": {
                Store.Group g = group(h);
                requireAdmin(g, user);
                JsonElement requests = h.json("requests");
                if (requests != null && requests.isJsonArray())
                    for (JsonElement e : requests.getAsJsonArray()) {
                        JsonObject r = e.getAsJsonObject();
                        String id = Store.str(r, "user_id").isEmpty() ? Store.str(r, "userId") : Store.str(r, "user_id");
                        if (!g.requests.remove(id)) continue;
                        if (!"ACCEPTED".equalsIgnoreCase(Store.str(r, "status"))) continue;
                        g.members.add(id);
                        store.notify(id, user, "APPROVED_GROUP_ACCESS", g, Store.str(store.userJson(user), "display_name") + " let you join " + g.title);
                    }
                return StubServer.ok();
            }
            case "requestToJoinGroup": {
                Store.Group g = group(h);
                if ("PUBLIC".equals(g.access)) g.members.add(user);
                else g.requests.add(user);
                for (String admin : g.admins) store.notify(admin, user, "REQUESTED_GROUP_ACCESS", g,
                        Store.str(store.userJson(user), "display_name") + " asked to join " + g.title);
                return StubServer.ok();
            }
            case "removeUserFromGroup": {
                Store.Group g = group(h);
                String id = h.str("user_id", "userId");
                if (id.isEmpty() || id.equals(user)) {
                    if (g.everyone || g.membersCanLeave == 0 && !g.admins.contains(user)) throw new StubServer.Fail(403, "You can't leave this group.");
                    g.members.remove(user);
                    g.admins.remove(user);
                } else {
                    requireAdmin(g, user);
                    g.members.remove(id);
                    g.admins.remove(id);
                    g.invited.remove(id);
                }
                return StubServer.ok();
            }
            case "deleteGroup": {
                Store.Group g = group(h);
                requireAdmin(g, user);
                if (g.everyone) throw new StubServer.Fail(403, "This group can't be deleted.");
                g.deleted = true;
                return StubServer.ok();
            }
            default:
                throw new StubServer.Fail(400, "Unknown method " + method);
        }
    }

    private void addMember(Store.Group g, String idOrEmail, String by) {
        JsonObject u = store.users.containsKey(idOrEmail) ? store.users.get(idOrEmail) : store.userByEmail(idOrEmail);
        if (u == null) return;
        String id = Store.str(u, "user_id");
        if (g.members.add(id))
            store.notify(id, by, "GROUP_SHARED", g, Store.str(store.userJson(by), "display_name") + " added you to " + g.title);
    }

    /** Invites emails to the network (new users are created as INVITED) and, with a group, adds them to it. */
    private JsonElement invite(Http h, String user) {
        Store.Group g = h.str("group_id", "groupId").isEmpty() ? null : group(h);
        if (g != null && !store.isMember(g, user)) throw new StubServer.Fail(403, "Only members invite to a group.");
        JsonArray invited = new JsonArray(), notInvited = new JsonArray(), already = new JsonArray();
        List<String> emails = new ArrayList<>(Store.values(h.json("emails")));
        if (emails.isEmpty()) emails.addAll(Store.values(h.json("users")));
        for (String email : emails) {
            JsonObject entry = new JsonObject();
            entry.addProperty("email", email);
            JsonObject u = store.users.containsKey(email) ? store.users.get(email) : store.userByEmail(email);
            if (u == null) {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    notInvited.add(entry);
                    continue;
                }
                u = new JsonObject();
                String id = store.newId();
                u.addProperty("user_id", id);
                u.addProperty("email", email);
                u.addProperty("first_name", email.substring(0, email.indexOf('@')));
                u.addProperty("last_name", "");
                u.addProperty("role", "MEMBER");
                u.addProperty("status", "INVITED");
                u.addProperty("pass_md5", "");
                u.addProperty("usage_policy_revision", 0);
                store.users.put(id, u);
                if (g != null) g.invited.add(id);
                invited.add(entry);
            } else if (g != null && !store.isMember(g, Store.str(u, "user_id"))) {
                addMember(g, Store.str(u, "user_id"), user);
                invited.add(entry);
            } else {
                already.add(entry);
            }
        }
        JsonObject data = new JsonObject();
        data.add("users_invited", invited);
        data.add("users_not_invited", notInvited);
        data.add("users_invites_pending", new JsonArray());
        data.add("users_invites_already_pending", already);
        data.addProperty("account_revision_increment", invited.size());
        return StubServer.ok(data);
    }

    /** Profile and chat pictures: the upload lies under its request id; the steps report it and the association makes it the user's picture. */
    /** usercontacts: addUserContacts keeps the user's address-book contacts; getAccountUserContacts
     * gives back those not yet in the network, off domain when their email domain is not the network's. */
    private JsonElement contacts(Http h, String user) {
        List<JsonObject> mine = store.contacts.computeIfAbsent(user, k -> new ArrayList<>());
        if ("addUserContacts".equals(h.str("method"))) {
            JsonElement list = h.json("contacts");
            if (list != null && list.isJsonArray())
                for (JsonElement e : list.getAsJsonArray()) { // a contact synced again replaces the one with its email
                    mine.removeIf(c -> Store.str(c, "email").equalsIgnoreCase(Store.str(e.getAsJsonObject(), "email")));
                    mine.add(e.getAsJsonObject());
                }
            return StubServer.ok();
        }
        List<String> domains = new ArrayList<>();
        for (JsonElement d : store.account.getAsJsonArray("domain_pairs"))
            domains.add(Store.str(d.getAsJsonObject(), "user_email_domain").toLowerCase());
        JsonArray out = new JsonArray();
        for (JsonObject c : mine) {
            String email = Store.str(c, "email");
            if (email.isEmpty() || store.userByEmail(email) != null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("email", email);
            o.addProperty("first_name", Store.str(c, "fname"));
            o.addProperty("last_name", Store.str(c, "lname"));
            o.addProperty("phone_no", Store.str(c, "phone_no"));
            o.addProperty("join_status", "0");
            o.addProperty("is_off_domain", !domains.contains(email.substring(email.indexOf('@') + 1).toLowerCase()));
            out.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("account_user_contacts", out);
        data.addProperty("account_contacts_revision_number", String.valueOf(mine.size()));
        return StubServer.ok(data);
    }

    private JsonElement picture(Http h, String user, String sub) {
        // the picture of a request was uploaded to temp/requests/<request id>/<file name>
        String requestId = h.str("request_id"), method = h.str("method"), key = null;
        for (String k : store.files.keySet()) if (!requestId.isEmpty() && k.startsWith("temp/requests/" + requestId + "/")) key = k;
        JsonObject data = new JsonObject();
        data.addProperty("status", key != null ? "SUCCESS" : "FAILURE"); // the statuses the app polls for
        data.addProperty("request_id", requestId);
        if (sub.equals("profilepic") && method.isEmpty() && key != null) { // the association names no method
            JsonObject u = store.users.get(user);
            int version = u.has("profile_image_version") ? u.get("profile_image_version").getAsInt() : 0;
            u.addProperty("profile_image_version", version + 1);
            // its thumbnails, every size and version the app names (<id>-thumbnail-96x96-<version>.jpg), are this picture
            store.files.put("user-images/" + user + "/thumbnails/" + user + ".jpg", store.files.get(key));
            data.addProperty("user_profile_image_version", version + 1); // the name the app reads
        }
        return StubServer.ok(data);
    }
}
