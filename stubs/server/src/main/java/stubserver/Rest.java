/*
 * Stand-in for the app's own back end (see stubs/server/README.md): REST calls on posts.
 * note (create, edit, read), link and link2, items (star, mute, sharing, permissions, post
 * notification settings), feedData (trash), comments and conversation (add, edit, delete, reply),
 * like, likes, view (acknowledgement), poll and poll-votes, notifications and updates.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Rest {
    private final StubServer server;
    private final Store store;

    Rest(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    JsonElement handle(Http h, String sub) {
        switch (sub) {
            case "note":
                if (h.method.equals("GET") && chat(h.str("item_id")) != null) return chatFiles(h.str("item_id"), server.user(h));
                return h.method.equals("GET") ? noteReply(post(h, server.user(h)), server.user(h)) : putNote(h, server.user(h), false);
            case "poll":
                return h.method.equals("GET") ? voters(h, server.user(h)) : putNote(h, server.user(h), true);
            case "poll-votes":
                return vote(h, server.user(h));
            case "link":
                return linkReply(post(h, server.user(h)), server.user(h));
            case "link2":
                return link2(h, server.user(h));
            case "items":
                return items(h, server.user(h));
            case "feedData":
                return trash(h, server.user(h));
            case "comments":
                return comments(h, server.user(h));
            case "conversation":
                return conversation(h, server.user(h));
            case "like":
                return like(h, server.user(h));
            case "likes":
                return likes(h, server.user(h));
            case "view":
                return view(h, server.user(h));
            case "notifications":
                return notifications(h, server.user(h));
            case "updates":
                return updates(server.user(h));
            default:
                return null;
        }
    }

    /** The chat's latest indexed message (its members as of then), or null when no chat has the id. */
    private JsonObject chat(String chatId) {
        JsonObject latest = null;
        for (JsonObject m : store.chatMessages) if (chatId.equals(Store.str(m, "chat_id"))) latest = m;
        return latest;
    }

    /** GET note of a chat, to its members: the files sent in it, whose conversions name the chat as their item. */
    private JsonElement chatFiles(String chatId, String user) {
        if (!Feeds.members(chat(chatId)).contains(user)) throw new StubServer.Fail(403, "You aren't in this chat.");
        JsonArray list = new JsonArray();
        for (JsonObject f : store.fileConversions.values())
            if (chatId.equals(Store.str(f, "item_id")) && "SUCCESS".equals(Store.str(f, "status"))) list.add(f);
        JsonObject r = new JsonObject(), files = new JsonObject();
        r.addProperty("item_id", chatId);
        files.add("files", list);
        r.add("files", files);
        return r;
    }

    private Store.Post post(Http h, String user) {
        String id = h.str("item_id", "resource_id", "resourceId", "resourceID");
        if (id.startsWith("pol-")) id = id.substring(4);
        Store.Post p = store.posts.get(id);
        if (p == null) {
            String feed = h.str("feed_id", "feedId");
            for (Store.Post x : store.posts.values()) if (x.feedId.equals(feed)) p = x;
        }
        String comment = h.str("conversation_id", "conversation_uid");
        if (p == null && !comment.isEmpty()) // a comment's like names only the comment
            for (Store.Post x : store.posts.values()) if (comment(x, comment) != null) p = x;
        if (p == null || p.deleted == 1) throw new StubServer.Fail(404, "This post no longer exists.");
        if (!store.canSee(p, user)) throw new StubServer.Fail(403, "You can't see this post.");
        return p;
    }

    private void touch(Store.Post p, String user) {
        p.modified = store.now();
        p.updatedBy = user;
    }

    /** A save of the post: the first creates it; a later one is an edit, whose editor and time the post shows. */
    private void saved(Store.Post p, String user) {
        if (p.modified != 0) {
            p.editedBy = user;
            p.edited = store.now();
        }
        touch(p, user);
    }

    // ---- notes, polls, links ----

    /** PUT note / POST poll createPoll: creates the post under the app's item id, or edits it. */
    private JsonElement putNote(Http h, String user, boolean poll) {
        String id = h.str("item_id");
        if (id.startsWith("pol-")) id = id.substring(4);
        if (id.isEmpty()) id = store.newId();
        Store.Post p = store.posts.get(id);
        if (p != null && (p.deleted == 1 || !p.createdBy.equals(user) && (p.permissions & 4) == 0 || !store.canSee(p, user)))
            throw new StubServer.Fail(403, "You can't edit this post.");
        boolean created = p == null;
        if (created) {
            p = new Store.Post();
            p.id = id;
            p.feedId = store.newId();
            p.createdBy = user;
            p.created = store.now();
            p.account = store.network;
            store.posts.put(id, p);
        } else {
            p.revision++;
        }
        p.type = poll ? Store.POLL : Store.NOTE;
        p.title = h.str("title");
        p.body = h.str("body");
        p.draft = h.num("draft", 0) == 1 ? 1 : 0;
        p.origin = h.num("origin", p.origin);
        if (p.origin != 0) { // a mail post, sent from the user's mailbox here at once
            p.webhookId = h.str("webhook_id");
            if (!h.str("email_recipients_data").isEmpty()) p.recipients = h.str("email_recipients_data");
            p.state = p.draft == 1 ? "PENDING" : "UnREAD"; // the read states of the app's EmailStatusEnum
        }
        p.permissions = h.num("permissions", 0) == 0 ? 7 : h.num("permissions", 7);
        p.enableSharing = h.num("enable_sharing", 1);
        p.ack = h.num("is_acknowledge_post", 0);
        JsonElement mappings = h.json("mappings");
        if (mappings != null && mappings.isJsonArray()) p.mappings = mappings.getAsJsonArray();
        if (p.mappings.size() == 0) p.mappings.add(everyoneMapping());
        JsonElement files = h.json("files");
        if (files != null && files.isJsonArray()) p.files = stampFiles(files.getAsJsonArray(), p.id);
        p.location = h.json("location");
        p.tags.clear();
        p.tags.addAll(Store.hashtags(p.title + " " + p.body));
        for (String t : h.str("tags").split(",")) if (!t.isBlank()) p.tags.add(t.trim().replace("#", "").toLowerCase());
        if (poll) {
            JsonElement options = h.json("options");
            p.options = new JsonArray();
            int n = 0;
            if (options != null && options.isJsonArray())
                for (JsonElement o : options.getAsJsonArray()) {
                    JsonObject opt = o.getAsJsonObject().deepCopy();
                    if (Store.str(opt, "option_id").isEmpty()) opt.addProperty("option_id", p.id + "-" + (++n));
                    p.options.add(opt);
                }
            p.pollEnd = h.str("end_date");
            p.pollCanEnd = String.valueOf(h.num("poll_can_end", 0));
            if (!h.str("type").isEmpty()) p.pollType = h.str("type");
            p.canUserViewResult = h.num("can_user_view_result", 1);
        }
        saved(p, user);
        if (p.draft == 0) announce(p, user, created ? "ADDED" : "UPDATED");
        return poll ? StubServer.ok(store.feedItem(p, user)) : noteReply(p, user);
    }

    private JsonObject everyoneMapping() {
        JsonObject m = new JsonObject();
        for (Store.Group g : store.groups.values())
            if (g.everyone) {
                m.addProperty("published_to", g.id);
                m.addProperty("type", "GROUP");
            }
        return m;
    }

    private JsonArray stampFiles(JsonArray files, String itemId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : files) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            if (Store.str(f, "id").isEmpty()) f.addProperty("id", Store.str(f, "file_id").isEmpty() ? store.newId() : Store.str(f, "file_id"));
            if (!Store.str(f, "thumbnailURL").startsWith("http")) f.remove("thumbnailURL"); // the sender's own file path: others draw the served thumbnail
            f.addProperty("item_id", itemId);
            f.addProperty("status", "1");
            store.thumbnail(f);
            mobilePreview(f, itemId);
            out.add(f);
        }
        return out;
    }

    /**
     * Converts an uploaded PDF (stored under <account>/note<item>/<original name>, as the app
     * uploads it) into its mobile preview: one PDF a page under <preview name>/pdf/<n>.pdf beside it.
     */
    private void mobilePreview(JsonObject f, String itemId) {
        String name = Store.str(f, "original_name").isEmpty() ? Store.str(f, "name") : Store.str(f, "original_name");
        String folder = store.accountId + "/note" + itemId + "/";
        byte[] pdf = store.files.get(folder + name);
        if (pdf == null || !name.toLowerCase().endsWith(".pdf")) return;
        String preview = name.substring(0, name.length() - 4) + "-preview";
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            List<org.apache.pdfbox.pdmodel.PDDocument> pages = new org.apache.pdfbox.multipdf.Splitter().split(doc);
            for (int i = 0; i < pages.size(); i++) {
                java.io.ByteArrayOutputStream page = new java.io.ByteArrayOutputStream();
                pages.get(i).save(page);
                pages.get(i).close();
                store.files.put(folder + preview + "/pdf/" + (i + 1) + ".pdf", page.toByteArray());
            }
            f.addProperty("no_of_pages", String.valueOf(pages.size()));
            f.addProperty("preview_name", preview);
            f.addProperty("is_mobile_preview_available", true);
        } catch (java.io.IOException e) {
            f.addProperty("is_mobile_preview_available", false);
        }
    }

    /**
     * Notifies (action ADDED, UPDATED or SHARED) the users a post reaches, each with how it reaches
     * them: mentioned (TAGGED), sent to them (DIRECTED), through a private group (GROUP) or their tags (SUBSCRIBED).
     */
    private void announce(Store.Post p, String user, String action) {
        Map<String, String> targets = new LinkedHashMap<>();
        for (String t : Store.mentions(p.body)) targets.put(t, "TAGGED");
        for (JsonElement e : p.mappings) {
            String to = Store.str(e.getAsJsonObject(), "published_to");
            Store.Group g = store.groups.get(to);
            if (store.users.containsKey(to)) targets.putIfAbsent(to, "DIRECTED");
            else if (g != null && !g.everyone) for (String m : g.members) targets.putIfAbsent(m, "GROUP");
        }
        // users subscribed to a set of tags the post carries
        for (Map.Entry<String, Map<String, JsonObject>> e : store.subscriptions.entrySet())
            for (JsonObject sub : e.getValue().values()) {
                java.util.Set<String> tags = new java.util.HashSet<>();
                for (String t : Extras.tagSet(sub)) tags.add(t.replace("#", "").toLowerCase());
                boolean inApp = !"false".equals(Store.str(sub.getAsJsonObject("settings"), "in_app"));
                if (inApp && !tags.isEmpty() && p.tags.containsAll(tags) && store.canSee(p, e.getKey())) targets.putIfAbsent(e.getKey(), "SUBSCRIBED");
            }
        String name = Store.str(store.userJson(user), "display_name");
        for (Map.Entry<String, String> t : targets.entrySet())
            store.notify(t.getKey(), user, action, t.getValue(), p,
                    name + (t.getValue().equals("TAGGED") ? " mentioned you in " : action.equals("UPDATED") ? " edited " : " shared ") + "\"" + p.title + "\"", null);
    }

    private JsonObject itemDetail(Store.Post p, String user) {
        JsonObject item = store.feedItem(p, user);
        item.addProperty("item_id", p.id);
        item.addProperty("title", p.title);
        item.addProperty("complete_text", p.body);
        item.addProperty("preview_text", p.body.replaceAll("<[^>]*>", " ").trim());
        item.addProperty("type", p.type);
        item.addProperty("show_title", p.title.isEmpty() ? "0" : "1");
        item.addProperty("last_edit_by", p.editedBy);
        item.addProperty("last_edit_date", Store.date(p.lastEdit()));
        item.addProperty("revision_no", String.valueOf(p.revision));
        item.addProperty("note_type", p.type.equals(Store.POLL) ? "poll" : "note");
        item.addProperty("is_acknowledge_post", p.ack);
        item.addProperty("deletable", p.createdBy.equals(user) || store.isAdmin(user));
        if (p.location != null) item.add("location", p.location);
        return item;
    }

    private JsonObject detailReply(Store.Post p, String user, JsonObject item) {
        JsonObject r = new JsonObject();
        r.addProperty("feed_id", p.feedId);
        r.addProperty("item_id", p.id);
        r.add("item", item);
        JsonObject mappings = new JsonObject();
        mappings.add("mappings", p.mappings);
        r.add("mappings", mappings);
        r.add("like_info", likeDetail(p));
        long count = p.comments.stream().filter(c -> !c.deleted).count();
        r.addProperty("comments_count", String.valueOf(count));
        JsonObject files = new JsonObject();
        files.add("files", p.files);
        r.add("files", files);
        r.add("options", store.pollOptions(p, user));
        return r;
    }

    private JsonElement noteReply(Store.Post p, String user) {
        return detailReply(p, user, itemDetail(p, user));
    }

    private JsonElement linkReply(Store.Post p, String user) {
        JsonObject item = itemDetail(p, user);
        item.addProperty("data", p.url == null ? "" : p.url);
        item.addProperty("source", p.url == null ? "" : p.url.replaceAll("^[a-z]+://([^/]+).*$", "$1"));
        item.addProperty("icon", "");
        item.addProperty("preview_image", "");
        return detailReply(p, user, item);
    }

    private JsonElement link2(Http h, String user) {
        switch (h.str("method")) {
            case "getNextLinkId": {
                JsonObject r = StubServer.ok();
                JsonObject d = new JsonObject();
                d.addProperty("id", store.newId());
                r.add("data", d);
                return r;
            }
            case "resolveLink": {
                String url = h.str("url");
                if (!url.matches("(?i)https?://[^\\s/]+.*")) throw new StubServer.Fail(400, "Not a web address.");
                JsonObject r = StubServer.ok();
                r.addProperty("url", url);
                r.addProperty("title", url.replaceAll("^[a-z]+://([^/]+).*$", "$1"));
                r.addProperty("preview_text", "");
                r.addProperty("favicon_url", "default_favicon.png"); // no page is fetched: the app's own default icon
                JsonArray images = new JsonArray();
                if (url.matches("(?i).*\\.(png|jpe?g|gif|webp)")) images.add(url); // a link to a picture is its own image
                r.add("images", images);
                return r;
            }
            default: {
                String id = h.str("item_id");
                if (id.isEmpty() || id.equals("0")) id = store.newId();
                Store.Post p = store.posts.get(id);
                if (p == null) {
                    p = new Store.Post();
                    p.id = id;
                    p.feedId = store.newId();
                    p.createdBy = user;
                    p.created = store.now();
                    p.account = store.network;
                    store.posts.put(id, p);
                } else if (!p.createdBy.equals(user)) {
                    throw new StubServer.Fail(403, "You can't edit this post.");
                }
                p.type = Store.LINK;
                p.url = h.str("url");
                p.title = h.str("title").isEmpty() ? p.url : h.str("title");
                JsonElement comment = h.json("comment");
                p.body = comment != null && comment.isJsonObject() ? Store.str(comment.getAsJsonObject(), "comment_text") : "";
                p.permissions = h.num("permissions", 0) == 0 ? 7 : h.num("permissions", 7);
                p.enableSharing = h.num("enable_sharing", 1);
                JsonElement mappings = h.json("mappings");
                if (mappings != null && mappings.isJsonArray()) p.mappings = mappings.getAsJsonArray();
                if (p.mappings.size() == 0) p.mappings.add(everyoneMapping());
                p.tags.addAll(Store.hashtags(p.body));
                saved(p, user);
                announce(p, user, "ADDED");
                return linkReply(p, user);
            }
        }
    }

    // ---- post options ----

    private JsonElement items(Http h, String user) {
        JsonElement data = h.json("data");
        if (data != null && data.isJsonObject() && h.str("resource_id").isEmpty())
            h.params.addProperty("resource_id", Store.str(data.getAsJsonObject(), "resource_id"));
        Store.Post p = post(h, user);
        String method = h.str("method");
        switch (method) {
            case "star":
                p.starred.add(user);
                break;
            case "unstar":
                p.starred.remove(user);
                break;
            case "mute":
                p.muted.add(user);
                break;
            case "unmute":
                p.muted.remove(user);
                break;
            case "updateSharingInfo": {
                if (!p.createdBy.equals(user) && p.enableSharing == 0) throw new StubServer.Fail(403, "Sharing is off for this post.");
                JsonElement info = h.json("sharing_info");
                boolean publish = p.draft == 1 && p.createdBy.equals(user); // a draft goes out to the whole audience sent
                if (publish) {
                    p.draft = 0;
                    p.mappings = new JsonArray();
                }
                if (info != null && info.isJsonArray())
                    for (JsonElement e : info.getAsJsonArray()) {
                        boolean known = false;
                        for (JsonElement m : p.mappings)
                            known |= Store.str(m.getAsJsonObject(), "published_to").equals(Store.str(e.getAsJsonObject(), "published_to"));
                        if (!known) p.mappings.add(e);
                    }
                if (p.mappings.size() == 0) p.mappings.add(everyoneMapping());
                touch(p, user);
                announce(p, user, publish ? "ADDED" : "SHARED");
                break;
            }
            case "changePermissions": {
                if (!p.createdBy.equals(user)) throw new StubServer.Fail(403, "Only the author changes permissions.");
                p.permissions = h.num("permissions", p.permissions);
                p.enableSharing = h.num("enable_sharing", p.enableSharing);
                touch(p, user);
                JsonObject d = new JsonObject();
                d.add("item", itemDetail(p, user));
                return StubServer.ok(d);
            }
            case "readPostNotificationSettings": {
                JsonObject d = new JsonObject(), s = p.notifSettings.get(user);
                d.addProperty("is_mute", p.muted.contains(user));
                d.add("settings", s != null ? s : store.parentSettings(user));
                d.add("parent_settings", store.parentSettings(user));
                return StubServer.ok(d);
            }
            case "updatePostNotificationSettings": {
                if (data == null || !data.isJsonObject()) throw new StubServer.Fail(400, "No settings.");
                JsonObject d = data.getAsJsonObject();
                if (d.has("settings") && d.get("settings").isJsonObject()) p.notifSettings.put(user, d.getAsJsonObject("settings"));
                if (Store.str(d, "is_mute").equals("true")) p.muted.add(user);
                else p.muted.remove(user);
                return StubServer.ok();
            }
            default:
                throw new StubServer.Fail(400, "Unknown method " + method);
        }
        p.modified = store.now();
        JsonObject r = StubServer.ok();
        r.addProperty("revisionNo", p.revision);
        return r;
    }

    private JsonElement trash(Http h, String user) {
        Store.Post p = post(h, user);
        if (!p.createdBy.equals(user) && !store.isAdmin(user)) throw new StubServer.Fail(403, "You can't delete this post.");
        p.deleted = 1;
        touch(p, user);
        return StubServer.ok();
    }

    // ---- comments ----

    private Store.Comment comment(Store.Post p, String uid) {
        for (Store.Comment c : p.comments) if (c.uid.equals(uid) && !c.deleted) return c;
        return null;
    }

    /** Adds, edits (update_kind 1) or deletes (update_kind 2 or a delete action) a comment. */
    private Store.Comment write(Http h, Store.Post p, String user, String uid, int kind) {
        if ((p.permissions & 2) == 0 && !p.createdBy.equals(user)) throw new StubServer.Fail(403, "Comments are off for this post.");
        Store.Comment c = uid.isEmpty() ? null : comment(p, uid);
        if (c != null && !c.from.equals(user) && !p.createdBy.equals(user)) throw new StubServer.Fail(403, "Not your comment.");
        if (kind == 2 || h.str("action").toLowerCase().contains("delete")) {
            if (c == null) throw new StubServer.Fail(404, "No such comment.");
            c.deleted = true;
            c.updated = store.now();
            touch(p, user);
            return c;
        }
        boolean created = c == null;
        if (created) {
            c = new Store.Comment();
            c.uid = uid.isEmpty() ? "c" + store.newId() : uid;
            c.postId = p.id;
            c.from = user;
            c.created = store.now();
            p.comments.add(c);
        }
        c.kind = created ? 0 : 1;
        c.text = h.str("comment_text");
        c.state = h.str("state");
        JsonElement collab = h.json("collaboration_info");
        if (collab != null && collab.isJsonObject()) c.collab = collab.getAsJsonObject();
        String reply = h.str("replied_to_comment_id");
        if (!reply.isEmpty()) c.collab.addProperty("replied_to_comment_id", reply);
        if (!h.str("replied_to_user_id").isEmpty()) c.collab.addProperty("replied_to_user_id", h.str("replied_to_user_id"));
        JsonElement files = h.json("files");
        if (files != null && files.isJsonArray()) c.files = stampFiles(files.getAsJsonArray(), p.id);
        c.updated = created ? c.created : store.now(); // a new comment is not edited
        p.tags.addAll(Store.hashtags(c.text));
        touch(p, user);
        // the post's author (OWNER), its other commenters (PARTICIPANT) and the comment's mentioned users (TAGGED)
        Map<String, String> told = new LinkedHashMap<>();
        told.put(p.createdBy, "OWNER");
        for (Store.Comment o : p.comments) if (!o.deleted) told.putIfAbsent(o.from, "PARTICIPANT");
        for (String t : Store.mentions(c.text)) told.put(t, "TAGGED");
        String name = Store.str(store.userJson(user), "display_name");
        for (Map.Entry<String, String> t : told.entrySet())
            store.notify(t.getKey(), user, created ? "COMMENTED" : "COMMENT_UPDATED", t.getValue(), p,
                    name + (t.getValue().equals("TAGGED") ? " mentioned you in a comment on \"" : created ? " commented on \"" : " edited a comment on \"")
                            + p.title + "\"", c.uid);
        return c;
    }

    private JsonElement comments(Http h, String user) {
        Store.Post p = post(h, user);
        String uid = h.str("conversation_uid", "citem_uid");
        if (h.str("method").toLowerCase().contains("status")) {
            Store.Comment c = comment(p, uid);
            JsonObject d = new JsonObject();
            d.addProperty("conversation_uid", uid);
            d.addProperty("comment_exists", c == null ? 0 : 1);
            d.addProperty("file_exists", c != null && c.files.size() > 0 ? 1 : 0);
            JsonArray ids = new JsonArray();
            if (c != null) for (JsonElement f : c.files) ids.add(Store.str(f.getAsJsonObject(), "id"));
            d.add("file_ids", ids);
            return StubServer.ok(d);
        }
        Store.Comment c = write(h, p, user, uid, h.num("update_kind", 0));
        JsonObject d = store.commentJson(c, user);
        d.addProperty("id", c.uid);
        d.addProperty("conversation_uid", c.uid);
        return StubServer.ok(d);
    }

    private JsonElement conversation(Http h, String user) {
        Store.Post p = post(h, user);
        String uid = h.str("conversationUID", "conversationUid", "conversation_uid");
        Store.Comment c = write(h, p, user, uid, h.num("update_kind", 0));
        if (c.deleted) return StubServer.ok();
        JsonObject comment = new JsonObject();
        comment.addProperty("resource_id", p.id);
        comment.addProperty("app_instance_id", Integer.parseInt(p.type));
        comment.addProperty("update_kind", String.valueOf(c.kind));
        comment.addProperty("creation_timestamp", String.valueOf(c.created));
        comment.addProperty("update_timestamp", String.valueOf(c.updated));
        comment.addProperty("comments", c.text);
        comment.addProperty("initiated_by", c.from);
        comment.addProperty("post_date", Store.date(c.updated));
        comment.addProperty("conversation_uid", c.uid);
        comment.addProperty("citem_uid", c.uid);
        JsonObject r = StubServer.ok();
        r.add("comment", comment);
        r.add("data", store.commentJson(c, user));
        return r;
    }

    // ---- likes and views ----

    private JsonObject likeDetail(Store.Post p) {
        JsonObject r = new JsonObject();
        JsonArray users = new JsonArray();
        for (String u : p.likes.keySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("liked_by", u);
            o.addProperty("path_ids", p.id);
            users.add(o);
        }
        for (Store.Comment c : p.comments)
            for (String u : c.likes.keySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("liked_by", u);
                o.addProperty("path_ids", p.id + "," + c.uid);
                users.add(o);
            }
        JsonArray resources = new JsonArray();
        resources.add(resource(p, p.id, p.title, p.type));
        // a liked file is a resource under the post: ids "post,file", names "title,file name"
        for (JsonElement e : p.files) {
            JsonObject f = e.getAsJsonObject();
            Map<String, Long> likes = p.fileLikes.get(Store.str(f, "id"));
            if (likes == null || likes.isEmpty()) continue;
            String path = p.id + "," + Store.str(f, "id");
            for (String u : likes.keySet()) users.add(entry(u, path));
            resources.add(resource(p, path, p.title + "," + fileName(f), p.type + ",files"));
        }
        r.add("users", users);
        r.add("resources", resources);
        return r;
    }

    private static JsonObject resource(Store.Post p, String path, String names, String types) {
        JsonObject res = new JsonObject();
        res.addProperty("app_instance_id", p.type);
        res.addProperty("path_ids", path);
        res.addProperty("path_names", names);
        res.addProperty("path_types", types);
        return res;
    }

    static String fileName(JsonObject f) {
        for (String k : new String[]{"original_name", "name", "file_name"}) if (!Store.str(f, k).isEmpty()) return Store.str(f, k);
        return Store.str(f, "id");
    }

    /** Likes or unlikes the post, a file of it (path_id "post,file") or the comment named by path_id / conversation id. */
    private JsonElement like(Http h, String user) {
        Store.Post p = post(h, user);
        String target = h.str("conversation_uid", "conversationId", "conversation_id", "citem_uid");
        String path = h.str("path_id");
        boolean byPath = target.isEmpty() && !path.isEmpty() && !path.equals(p.id);
        if (byPath) target = path.substring(path.lastIndexOf(',') + 1);
        Map<String, Long> likes = p.likes;
        boolean file = false;
        for (JsonElement e : p.files) file |= byPath && Store.str(e.getAsJsonObject(), "id").equals(target);
        Store.Comment c = target.isEmpty() || file ? null : comment(p, target);
        if (!target.isEmpty() && !file && c == null) throw new StubServer.Fail(404, "No such comment.");
        if (c != null) likes = c.likes;
        if (file) likes = p.fileLikes.computeIfAbsent(target, k -> new LinkedHashMap<>());
        String action = h.str("action", "method").toLowerCase();
        boolean add = action.isEmpty() ? !likes.containsKey(user) : !action.startsWith("un") && !action.equals("0");
        if (add && !likes.containsKey(user)) {
            likes.put(user, store.now());
            String owner = c == null ? p.createdBy : c.from;
            Store.Notification n = store.notify(owner, user, "LIKE", c != null ? "COMMENT" : file ? "IMAGE" : "POST", p,
                    Store.str(store.userJson(user), "display_name") + " liked " + (c == null ? "\"" + p.title + "\"" : "your comment"), c == null ? null : c.uid);
            if (n != null && file) n.fileId = target;
        } else if (!add) {
            likes.remove(user);
        }
        touch(p, user);
        if (c != null) {
            if (add) {
                JsonArray ids = new JsonArray();
                for (String u : c.likes.keySet()) ids.add(u);
                return ids;
            }
            JsonObject r = likeBase(c.likes, user);
            r.addProperty("conversation_id", c.uid);
            return r;
        }
        return add ? likeDetail(p) : likeBase(likes, user);
    }

    private JsonObject likeBase(Map<String, Long> likes, String user) {
        JsonObject r = new JsonObject();
        r.addProperty("like_count", likes.size());
        r.addProperty("success", true);
        r.addProperty("liked_by", user);
        r.addProperty("this_user_id", user);
        return r;
    }

    /** rest:likes: who liked a post and its comments, or a like/unlike sent from a notification. */
    private JsonElement likes(Http h, String user) {
        String method = h.str("method");
        if (method.equals("like") || method.equals("unlike")) {
            h.params.addProperty("action", method);
            JsonElement r = like(h, user);
            return r.isJsonObject() ? r : StubServer.ok();
        }
        Store.Post p = post(h, user);
        JsonObject r = likeDetail(p);
        r.add("like_info", store.likeInfo(p.likes, user));
        JsonObject comments = new JsonObject();
        for (Store.Comment c : p.comments) if (!c.deleted) comments.add(c.uid, store.likeInfo(c.likes, user));
        r.add("comments", comments);
        return r;
    }

    /** Marks the post viewed (acknowledged) by the user; with the not-acknowledged method lists who hasn't yet. */
    private JsonElement view(Http h, String user) {
        Store.Post p = post(h, user);
        JsonObject r = new JsonObject();
        JsonArray users = new JsonArray();
        if (h.str("method").equals("getUsersNotAcknowledgedPostYet")) {
            for (String u : store.users.keySet())
                if (!p.viewed.contains(u) && !u.equals(p.createdBy) && store.canSee(p, u)) users.add(entry(u, p.id));
        } else {
            if (p.viewed.add(user)) touch(p, user);
            for (String u : p.viewed) users.add(entry(u, p.id));
        }
        r.add("users", users);
        r.add("resources", new JsonArray());
        return r;
    }

    private static JsonObject entry(String user, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("liked_by", user);
        o.addProperty("path_ids", path);
        return o;
    }

    // ---- polls ----

    /** createVote / updateVote / deleteVote carry vote_details {poll_id, option_id}; readVote a poll_id. */
    private JsonElement vote(Http h, String user) {
        JsonElement details = h.json("vote_details");
        if (details != null && details.isJsonObject())
            for (String k : details.getAsJsonObject().keySet()) h.params.add(k, details.getAsJsonObject().get(k));
        if (!h.str("poll_id").isEmpty()) h.params.addProperty("item_id", h.str("poll_id"));
        Store.Post p = post(h, user);
        if (!p.type.equals(Store.POLL)) throw new StubServer.Fail(400, "Not a poll.");
        String method = h.str("method");
        if (h.method.equals("GET") || method.equals("readVote")) {
            JsonObject r = StubServer.ok(store.feedItem(p, user));
            JsonArray options = new JsonArray();
            for (JsonElement e : store.pollOptions(p, user)) {
                JsonObject o = e.getAsJsonObject(), v = new JsonObject();
                int count = Integer.parseInt(Store.str(o, "vote_count"));
                v.addProperty("option_id", Store.str(o, "option_id"));
                v.addProperty("text", Store.str(o, "text"));
                v.addProperty("vote_count", count);
                v.addProperty("percentage", p.votes.isEmpty() ? 0 : count * 100 / p.votes.size());
                v.add("top_users", o.get("top_voters"));
                options.add(v);
            }
            r.add("options", options);
            r.addProperty("voted_option_id", p.votes.getOrDefault(user, ""));
            return r;
        }
        if (h.method.equals("DELETE") || method.equals("deleteVote")) {
            p.votes.remove(user);
        } else {
            String option = h.str("option_id", "optionId");
            boolean known = false;
            for (JsonElement o : p.options) known |= Store.str(o.getAsJsonObject(), "option_id").equals(option);
            if (!known) throw new StubServer.Fail(400, "No such option.");
            if (!p.pollEnd.isEmpty() && p.pollEnd.compareTo(Store.date(System.currentTimeMillis())) < 0 && !p.pollEnd.matches("\\d+"))
                throw new StubServer.Fail(400, "This poll has ended.");
            p.votes.put(user, option);
        }
        touch(p, user);
        return store.feedItem(p, user);
    }

    private JsonElement voters(Http h, String user) {
        Store.Post p = post(h, user);
        String option = h.str("option_id");
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> v : p.votes.entrySet())
            if (option.isEmpty() || v.getValue().equals(option)) {
                JsonObject o = new JsonObject();
                o.addProperty("user_id", v.getKey());
                o.addProperty("timestamp", String.valueOf(p.modified));
                out.add(o);
            }
        return StubServer.ok(out);
    }

    // ---- notifications ----

    private JsonElement notifications(Http h, String user) {
        String method = h.str("method");
        List<Store.Notification> mine = new ArrayList<>();
        for (int i = store.notifications.size() - 1; i >= 0; i--)
            if (store.notifications.get(i).forUser.equals(user)) mine.add(store.notifications.get(i));
        switch (method) {
            case "getTemplatesForInProductNotifications": {
                // one template a kind of notification this server makes (an action, then its relationships); the app shows notifText before a template's text
                String[] post = {"TAGGED", "DIRECTED", "GROUP", "SUBSCRIBED"}, comment = {"TAGGED", "OWNER", "PARTICIPANT"}, group = {"GROUP"};
                Object[][] kinds = {{"ADDED", post}, {"UPDATED", post}, {"SHARED", post}, {"COMMENTED", comment}, {"COMMENT_UPDATED", comment},
                        {"LIKE", new String[]{"POST", "IMAGE", "COMMENT"}}, {"GROUP_SHARED", group}, {"REQUESTED_GROUP_ACCESS", group},
                        {"APPROVED_GROUP_ACCESS", group}};
                JsonArray templates = new JsonArray();
                for (Object[] kind : kinds)
                    for (String relationship : (String[]) kind[1]) {
                        JsonObject t = new JsonObject();
                        t.addProperty("version", 1);
                        t.addProperty("action", (String) kind[0]);
                        t.addProperty("relationship", relationship);
                        t.addProperty("template", "{FROM} {DETAILS}");
                        templates.add(t);
                    }
                return StubServer.ok(templates);
            }
            case "markNotificationAsRead":
            case "markNotificationAsUnRead":
                for (Store.Notification n : mine)
                    if (n.id.equals(h.str("notification_id"))) n.read = method.endsWith("UnRead") ? 0 : 1;
                return StubServer.ok();
            case "markMultipleNotificationsAsRead":
            case "markMultipleNotificationsAsArchived": {
                // everything of the filter up to the newest notification the app shows
                long upTo = h.str("time_stamp").isEmpty() ? Long.MAX_VALUE : Long.parseLong(h.str("time_stamp"));
                for (Store.Notification n : mine) {
                    if (n.timestamp > upTo || !inFilter(n, h.str("filter"))) continue;
                    if (method.endsWith("Read")) n.read = 1;
                    else n.archived = 1;
                }
                return StubServer.ok();
            }
            default: {
                long before = h.num("time_stamp", 0) > 0 ? Long.parseLong(h.str("time_stamp")) : Long.MAX_VALUE;
                // cmin is the oldest one the app shows, cmax the newest: direction -1 pages older, otherwise newer than cmax
                long cmin = h.str("cmin").isEmpty() ? 0 : Long.parseLong(h.str("cmin"));
                long cmax = h.str("cmax").isEmpty() ? 0 : Long.parseLong(h.str("cmax"));
                boolean older = h.num("direction", 0) == -1;
                int limit = h.num("limit", h.num("count", 20)), page = h.num("pageno", 0);
                List<Store.Notification> chosen = new ArrayList<>();
                for (Store.Notification n : mine) {
                    if (n.timestamp >= before || !inFilter(n, h.str("filter"))) continue;
                    if (older ? n.timestamp >= cmin : n.timestamp <= cmax) continue;
                    chosen.add(n);
                }
                JsonArray list = new JsonArray();
                for (int i = page * limit; i < chosen.size() && list.size() < limit; i++) list.add(store.notificationJson(chosen.get(i)));
                JsonObject data = new JsonObject();
                data.add("notifications", list);
                data.addProperty("more_available", chosen.size() > (page + 1) * limit ? 1 : 0);
                return StubServer.ok(data);
            }
        }
    }

    /** The app's notification filters: "" or "all", "unread" and "at_mentioned". */
    private static boolean inFilter(Store.Notification n, String filter) {
        if (filter.equals("unread")) return n.read == 0;
        if (filter.equals("at_mentioned")) return n.relationship.equals("TAGGED");
        return true;
    }

    /** rest:updates: unread counts and the network settings the app refreshes on each ping. */
    private JsonElement updates(String user) {
        JsonObject d = store.networks.get(store.network).getAsJsonObject("network_settings").deepCopy();
        JsonObject ipn = new JsonObject();
        int unread = store.unread(user);
        ipn.addProperty("count", unread);
        long last = 0;
        for (Store.Notification n : store.notifications) if (n.forUser.equals(user)) last = Math.max(last, n.timestamp);
        ipn.addProperty("update_timestamp", String.valueOf(last));
        d.add("ipn_info", ipn);
        JsonArray counts = new JsonArray();
        JsonObject acc = new JsonObject();
        acc.addProperty("account_id", store.network);
        acc.addProperty("account_name", Store.str(store.networks.get(store.network), "account_name"));
        acc.addProperty("unread_count", unread);
        counts.add(acc);
        d.add("account_notifs_count", counts);
        d.addProperty("can_user_create_acknowledgement_posts", store.isAdmin(user) ? 1 : 0);
        d.addProperty("member_can_create_groups", 1);
        d.addProperty("user_subscription_revision_number", store.subscriptionRevision(user, 0));
        d.addProperty("is_client_version_latest", 1);
        JsonObject me = store.users.get(user);
        d.addProperty("notify_about_new_features", me.has("notify_about_new_features") ? me.get("notify_about_new_features").getAsInt() : 1);
        return StubServer.ok(d);
    }
}
