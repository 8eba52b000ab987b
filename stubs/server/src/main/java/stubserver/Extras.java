/*
 * Stand-in for the app's own back end (see stubs/server/README.md): the remaining calls.
 * stdhashtags and subscription, publish/settings, defaultview, admin/acknowledge and
 * monitor-content, files (conversion), accounts/black-list-words, mixpanel, webhooks and
 * integrations, announcements; /api/v1/* (accountkey, integrations), /convo/ezflow/* (form list,
 * fetch, submit), the location endpoint, and file storage (upload and download) under <awsd>/.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Extras {
    private final StubServer server;
    private final Store store;
    private final People people;

    Extras(StubServer server) {
        this.server = server;
        this.store = server.store;
        this.people = new People(server);
    }

    JsonElement handle(Http h, String sub) {
        JsonElement r = people.handle(h, sub);
        if (r != null) return r;
        String user = server.user(h);
        switch (sub) {
            case "stdhashtags": {
                JsonObject data = new JsonObject();
                data.add("standardize_tags", tags(store.seed.getAsJsonArray("standardized_hashtags")));
                JsonObject o = StubServer.ok(data);
                return o;
            }
            case "subscription":
                return subscription(h, user);
            case "publish/settings": {
                JsonArray out = new JsonArray();
                for (Store.Group g : store.groups.values())
                    if (g.everyone) {
                        JsonObject o = new JsonObject();
                        o.addProperty("share_to", g.id);
                        o.addProperty("type", "GROUP");
                        out.add(o);
                    }
                return out;
            }
            case "defaultview":
                return defaultView(h, user);
            case "admin/acknowledge": {
                // the account's reminder choices, each as the hours and minutes the app reads
                JsonArray times = new JsonArray();
                for (JsonElement t : store.account.getAsJsonArray("reminder_times")) {
                    JsonObject time = new JsonObject();
                    time.addProperty("hour", t.getAsJsonObject().get("minutes").getAsInt() / 60);
                    time.addProperty("minute", t.getAsJsonObject().get("minutes").getAsInt() % 60);
                    times.add(time);
                }
                JsonObject data = new JsonObject();
                data.add("remindertime", times);
                return StubServer.ok(data);
            }
            case "admin/monitor-content/general": {
                JsonElement de = h.json("data");
                String item = de != null && de.isJsonObject() ? Store.str(de.getAsJsonObject(), "resource_id") : h.str("item_id", "resource_id");
                if (h.str("method").equals("activatePost")) { // an administrator shows a post to each member once after sign-in
                    if (!store.isAdmin(user) || !store.posts.containsKey(item)) throw new StubServer.Fail(403, "Not allowed.");
                    store.account.addProperty("activated_post", item);
                    return StubServer.ok();
                }
                store.onboarding.merge(user + ":viewed:" + item, 1, Integer::sum);
                return StubServer.ok();
            }
            case "files":
                return conversion(h, user);
            case "meeting/room": {
                // createRoom: a new room name for a call; the room itself opens on the room server at the first join.
                JsonObject data = new JsonObject();
                String room = "call-" + store.newId();
                data.addProperty("roomName", room);
                data.addProperty("directLink", server.callDomain + room);
                return StubServer.ok(data);
            }
            case "accounts/black-list-words": {
                JsonObject o = StubServer.ok();
                o.add("data", store.account.getAsJsonArray("black_list_words"));
                return o;
            }
            case "mixpanel": {
                JsonObject event = h.params.deepCopy();
                event.addProperty("user_id", user);
                store.analytics.add(event);
                JsonObject data = new JsonObject();
                data.addProperty("recorded", store.analytics.size());
                return StubServer.ok(data);
            }
            case "webhooks":
            case "integrations/actions":
                return integrations(h, user);
            case "announcements": {
                JsonObject u = store.users.get(user);
                JsonElement d = h.json("data");
                if (h.str("method").equals("changeNotifyAboutNewFeaturesSetting") && d != null && d.isJsonObject())
                    u.addProperty("notify_about_new_features", d.getAsJsonObject().get("value").getAsInt());
                else u.addProperty("announcements_read_at", store.now());
                return StubServer.ok();
            }
            default:
                return null;
        }
    }

    /** Seed labels (id, value, children) as the app's standardized tags, nested three levels. */
    private JsonArray tags(JsonArray seed) {
        JsonArray out = new JsonArray();
        if (seed == null) return out;
        for (JsonElement e : seed) {
            JsonObject s = e.getAsJsonObject(), t = new JsonObject();
            t.addProperty("id", Store.str(s, "id"));
            t.addProperty("tag", Store.str(s, "id"));
            t.addProperty("name", Store.str(s, "value"));
            t.addProperty("is_lable", s.has("children") ? 1 : 0); // a label opens the next level, a tag filters
            t.add("child_tags", tags(s.getAsJsonArray("children")));
            out.add(t);
        }
        return out;
    }

    /** A subscription is a set of tags (data.value), named by the id the server gives it (data.id). */
    private JsonElement subscription(Http h, String user) {
        Map<String, JsonObject> subs = store.subscriptions.computeIfAbsent(user, k -> new LinkedHashMap<>());
        String method = h.str("method");
        JsonElement de = h.json("data");
        JsonObject data = de != null && de.isJsonObject() ? de.getAsJsonObject() : new JsonObject();
        JsonObject found = subs.get(Store.str(data, "id"));
        Set<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        tags.addAll(Store.values(data.get("value")));
        if (found == null && !tags.isEmpty())
            for (JsonObject o : subs.values()) if (tags.equals(tagSet(o))) found = o;
        switch (method) {
            case "addSubscription": {
                if (tags.isEmpty()) throw new StubServer.Fail(400, "No tags to subscribe to.");
                if (found == null) {
                    found = new JsonObject();
                    found.addProperty("id", store.newId());
                    found.add("value", data.get("value"));
                    JsonObject settings = new JsonObject();
                    for (String k : new String[]{"mobile", "desktop", "email", "in_app"}) settings.addProperty(k, true);
                    found.add("settings", settings);
                    subs.put(Store.str(found, "id"), found);
                    store.subscriptionRevision(user, 1);
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", Store.str(found, "id"));
                d.add("value", found.get("value"));
                return StubServer.ok(d);
            }
            case "removeSubscription":
                if (found == null) throw new StubServer.Fail(404, "No such subscription.");
                subs.remove(Store.str(found, "id"));
                store.subscriptionRevision(user, 1);
                return StubServer.ok();
            case "updateSubscriptionSettings": {
                JsonObject sub = data.has("subscription") ? data.getAsJsonObject("subscription") : data;
                JsonObject target = subs.get(Store.str(sub, "id"));
                if (target == null) throw new StubServer.Fail(404, "No such subscription.");
                if (sub.has("settings")) target.add("settings", sub.get("settings"));
                if (sub.has("parent_settings")) {
                    // the user turned a channel back on for the whole account
                    JsonObject parent = sub.getAsJsonObject("parent_settings"), u = store.users.get(user);
                    JsonObject settings = u.has("settings") ? u.getAsJsonObject("settings") : new JsonObject();
                    settings.addProperty("enable_email_notifications", Store.str(parent, "email").equals("true") ? 1 : 0);
                    settings.addProperty("enable_device_notifications", Store.str(parent, "mobile").equals("true") ? 1 : 0);
                    u.add("settings", settings);
                }
                store.subscriptionRevision(user, 1);
                return StubServer.ok();
            }
            case "readSubscription": {
                JsonObject d = new JsonObject();
                d.addProperty("is_subscribed", found != null ? 1 : 0);
                d.addProperty("url", String.join(",", tags));
                return StubServer.ok(d);
            }
            default: {
                JsonObject d = new JsonObject();
                d.addProperty("user_subscription_revision_number", store.subscriptionRevision(user, 0));
                JsonArray list = new JsonArray();
                for (JsonObject o : subs.values()) list.add(o);
                d.add("subscription", list);
                d.add("parent_settings", store.parentSettings(user));
                return StubServer.ok(d);
            }
        }
    }

    static Set<String> tagSet(JsonObject subscription) {
        Set<String> tags = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        tags.addAll(Store.values(subscription.get("value")));
        return tags;
    }

    private JsonElement defaultView(Http h, String user) {
        JsonArray options = store.seed.getAsJsonArray("default_view_options");
        if (h.method.equals("GET")) {
            JsonArray out = new JsonArray();
            String chosen = store.defaultViews.get(user);
            for (JsonElement e : options) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("is_selected", chosen != null && chosen.contains("\"" + Store.str(o, "option_id") + "\"") ? 1 : 0);
                out.add(o);
            }
            return StubServer.ok(out);
        }
        String id = h.str("option_id");
        for (JsonElement e : options) {
            JsonObject o = e.getAsJsonObject();
            if (!Store.str(o, "option_id").equals(id)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("option_id", id);
            v.addProperty("option_name", Store.str(o, "option_name"));
            v.addProperty("option_value", Store.str(o, "option_value"));
            for (String k : new String[]{"custom_value", "custom_value_type", "custom_value_name"})
                if (!h.str(k).isEmpty()) v.addProperty(k, h.str(k)); // a custom view's only: the app reads a name as one
            store.defaultViews.put(user, v.toString());
            return StubServer.ok(v);
        }
        throw new StubServer.Fail(400, "No such option.");
    }

    /** files: starts a conversion (ready once the upload is in storage) or reports the status of conversions. */
    private JsonElement conversion(Http h, String user) {
        String ids = h.str("converting_file_ids");
        if (!ids.isEmpty()) {
            JsonArray list = new JsonArray();
            for (String id : ids.split(",")) {
                JsonObject f = store.fileConversions.get(id.trim());
                if (f == null) continue;
                refresh(f);
                list.add(f);
            }
            // the status of each file in the list, which the app reads with its names and sizes
            JsonObject r = new JsonObject();
            r.add("files_status", list);
            return r;
        }
        JsonElement fe = h.json("file");
        if (fe == null || !fe.isJsonObject()) throw new StubServer.Fail(400, "No file.");
        JsonObject f = fe.getAsJsonObject().deepCopy();
        String id = store.newId();
        f.addProperty("file_id", id);
        f.addProperty("id", id);
        f.addProperty("uploaded_by", user);
        String name = Store.str(f, "original_name").isEmpty() ? Store.str(f, "name") : Store.str(f, "original_name");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        // the app reads pictures as IMAGE and videos by a format containing "video"; others keep their extension
        f.addProperty("file_format", ext.matches("png|jpe?g|gif|bmp|webp|heic") ? "IMAGE"
                : ext.matches("mp4|m4v|mov|3gp|webm|mkv|avi|wmv|flv|mpe?g|mpeg4|qt") ? "VIDEO" : ext);
        store.fileConversions.put(id, f);
        refresh(f);
        JsonObject r = new JsonObject();
        r.add("file", f);
        return r;
    }

    private void refresh(JsonObject f) {
        boolean present = false;
        for (String k : new String[]{"file_source", "file_url", "file_upload_name", "name", "original_name"}) {
            String key = Store.str(f, k).replaceFirst("^https?://[^/]+" + StubServer.AWSD + "/", "");
            present |= !key.isEmpty() && (store.files.containsKey(key) || store.files.keySet().stream().anyMatch(x -> x.endsWith("/" + key)));
        }
        f.addProperty("status", present ? "SUCCESS" : "ERROR");
        f.addProperty("status_message", present ? "" : "3001: the uploaded file was not found");
        store.thumbnail(f);
    }

    private JsonElement integrations(Http h, String user) {
        String method = h.str("method", "op");
        switch (method) {
            case "readEmailIntegrations": {
                // the user's own address is the one mailbox: mail posts are kept here as notes (IMAP origin)
                JsonObject u = store.userJson(user), box = new JsonObject();
                box.addProperty("webhook_id", "mail-" + user);
                box.addProperty("display_name", Store.str(u, "display_name"));
                box.addProperty("integration_type", "imap");
                box.addProperty("email", Store.str(u, "email"));
                box.addProperty("integration_user_id", user);
                box.addProperty("version", "1");
                JsonArray list = new JsonArray();
                list.add(box);
                JsonObject d = new JsonObject();
                d.add("integrations", list);
                return StubServer.ok(d);
            }
            case "get_integration_details_by_resource_id": {
                Store.Post p = store.posts.get(h.str("resource_id"));
                if (p == null || !store.canSee(p, user)) throw new StubServer.Fail(404, "No such post.");
                JsonObject d = new JsonObject();
                d.addProperty("resource_id", p.id);
                d.addProperty("webhook_id", p.webhookId);
                // the mailbox and the mail as sent, which a reply answers
                JsonObject o = StubServer.ok(d), box = new JsonObject(), mail = JsonParser.parseString(p.recipients).getAsJsonObject();
                box.addProperty("status", "ACTIVE");
                box.addProperty("creator_id", p.createdBy);
                box.addProperty("webhook_id", p.webhookId);
                box.addProperty("integration_user_id", p.createdBy);
                mail.addProperty("subject", p.title);
                mail.addProperty("message_content", p.body);
                mail.addProperty("mailbox_owner_email", Store.str(store.userJson(p.createdBy), "email"));
                o.add("integration", box);
                o.add("resource", mail);
                return o;
            }
            case "getSyncedContacts": {
                // the addresses a mail reply can go to: the network's other members, kept by the app for time_to_live seconds
                JsonArray out = new JsonArray();
                for (JsonObject u : store.users.values())
                    if (!Store.str(u, "user_id").equals(user) && !u.has("removed")) out.add(Store.str(u, "email"));
                JsonObject d = new JsonObject();
                d.add("contacts", out);
                d.addProperty("time_to_live", "3600");
                return StubServer.ok(d);
            }
            default: {
                // markRead/markUnread/markSpam/markDelete/resendEmail name the post inside data
                JsonElement data = h.json("data");
                if (data != null && data.isJsonObject())
                    for (String k : data.getAsJsonObject().keySet()) h.params.add(k, data.getAsJsonObject().get(k));
                Store.Post p = store.posts.get(h.str("resource_id", "item_id"));
                // a delete or a spam report takes the whole conversation out of the feed; spam keeps its mark
                if (p != null && method.matches("markDelete|markSpam") && p.createdBy.equals(user)) {
                    p.deleted = 1;
                    if (method.equals("markSpam")) p.state = "SPAM";
                }
                if (p != null && method.matches("markRead|markUnread")) p.state = method.equals("markRead") ? "READ" : "UnREAD";
                if (p != null) p.modified = store.now();
                return StubServer.ok();
            }
        }
    }

    // ---- /api/v1, workflows, location, storage ----

    JsonElement api(Http h, String sub) {
        if (sub.equals("accountkey")) {
            JsonObject d = new JsonObject();
            String host = h.ex.getRequestHeaders().getFirst("Host");
            d.addProperty("alias", Store.str(store.account, "account_key"));
            d.addProperty("account_key", Store.str(store.account, "account_key"));
            d.addProperty("account_id", store.accountId);
            d.addProperty("account_name", Store.str(store.account, "account_name"));
            d.addProperty("url", "http://" + host + "/app/signup?a=" + store.accountId);
            JsonArray list = new JsonArray();
            list.add(d);
            return StubServer.ok(list);
        }
        if (sub.startsWith("integrations")) return integrations(h, server.user(h));
        throw new StubServer.Fail(404, "no such endpoint " + sub);
    }

    private JsonObject form(String processId) {
        for (JsonElement e : store.seed.getAsJsonArray("workflows"))
            if (Store.str(e.getAsJsonObject(), "processId").equals(processId)) return e.getAsJsonObject();
        throw new StubServer.Fail(404, "No such workflow.");
    }

    /** The seed's field list as the form schema the app renders (an object with ordered properties). */
    private JsonObject formJson(JsonObject wf) {
        JsonObject schema = new JsonObject(), props = new JsonObject();
        JsonArray required = new JsonArray();
        int order = 0;
        for (JsonElement fe : wf.getAsJsonArray("fields")) {
            JsonObject f = fe.getAsJsonObject(), p = new JsonObject(), ui = new JsonObject();
            p.addProperty("title", Store.str(f, "title"));
            p.addProperty("type", "string");
            ui.addProperty("order", ++order);
            ui.addProperty("widget", Store.str(f, "type")); // the app renders by widget
            if (Store.str(f, "type").equals("textarea")) ui.addProperty("rows", 3);
            p.add("ui", ui);
            if (f.has("default")) p.add("default", f.get("default"));
            if (f.has("options")) {
                JsonArray opts = new JsonArray();
                for (JsonElement o : f.getAsJsonArray("options")) {
                    JsonObject opt = new JsonObject();
                    opt.addProperty("key", o.getAsString());
                    opt.addProperty("value", o.getAsString());
                    opts.add(opt);
                }
                p.add("options", opts);
            }
            props.add(Store.str(f, "key"), p);
            if (f.has("required") && f.get("required").getAsBoolean()) required.add(Store.str(f, "key"));
        }
        schema.addProperty("title", Store.str(wf, "displayName"));
        if (wf.has("key")) schema.addProperty("key", Store.str(wf, "key"));
        schema.addProperty("type", "object");
        schema.add("properties", props);
        schema.add("required", required);
        // the form's buttons: submit sends the values, cancel closes the form
        JsonArray actions = new JsonArray();
        String[][] buttons = {{"Submit", "submit", "positive"}, {"Cancel", "cancel", "neutral"}};
        for (String[] b : buttons) {
            JsonObject a = new JsonObject(), ui = new JsonObject();
            a.addProperty("title", b[0]);
            a.addProperty("value", b[1]);
            ui.addProperty("widget", b[2]);
            ui.addProperty("order", actions.size() + 1);
            a.add("ui", ui);
            actions.add(a);
        }
        schema.add("actions", actions);
        return schema;
    }

    private JsonObject formReply(JsonObject wf, String instance, String status, String message) {
        JsonObject pf = new JsonObject();
        pf.addProperty("displayName", Store.str(wf, "displayName"));
        pf.addProperty("formId", Store.str(wf, "formId"));
        pf.add("formJson", formJson(wf));
        pf.addProperty("processId", Store.str(wf, "processId"));
        pf.addProperty("processInstanceId", instance);
        pf.addProperty("startForm", instance.isEmpty());
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        r.add("processForm", pf);
        return r;
    }

    /** The submitted values as the text map the app reads back. */
    private static JsonObject properties(JsonObject values) {
        JsonObject props = new JsonObject();
        for (String k : values.keySet()) props.addProperty(k, Store.str(values, k));
        return props;
    }

    JsonElement workflow(Http h, String sub) {
        String user = server.user(h);
        switch (sub) {
            case "formlist": {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.seed.getAsJsonArray("workflows")) {
                    JsonObject wf = e.getAsJsonObject(), o = new JsonObject();
                    o.addProperty("displayName", Store.str(wf, "displayName"));
                    o.addProperty("processId", Store.str(wf, "processId"));
                    o.addProperty("processKey", Store.str(wf, "processKey"));
                    list.add(o);
                }
                JsonObject r = new JsonObject();
                r.addProperty("status", "SUCCESS");
                r.add("data", list);
                r.add("processes", list);
                return r;
            }
            case "fetchstartform":
            case "fetchform": {
                JsonObject wf = form(h.str("processId"));
                String instance = h.str("processInstanceId");
                JsonObject reply = formReply(wf, instance, "200", "");
                JsonObject saved = store.formSubmissions.get(instance);
                if (saved == null) return reply;
                JsonObject params = saved.getAsJsonObject("params");
                reply.add("properties", properties(params));
                // the report as submitted: each field shows its value, which the app takes from its default
                JsonObject fields = reply.getAsJsonObject("processForm").getAsJsonObject("formJson").getAsJsonObject("properties");
                for (String k : params.keySet())
                    if (fields.has(k)) fields.getAsJsonObject(k).add("default", params.get(k));
                return reply;
            }
            case "submitform": {
                JsonObject wf = form(h.str("processId"));
                JsonElement params = h.json("params");
                JsonObject values = params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject();
                JsonObject next = wf.has("next") ? wf.getAsJsonObject("next").deepCopy() : null;
                if (next != null) next.addProperty("processId", Store.str(wf, "processId"));
                if (next != null && Store.str(next, "formId").equals(h.str("formId"))) { // the share step: the report goes to its approvers
                    JsonObject saved = store.formSubmissions.get(h.str("processInstanceId"));
                    if (saved == null) throw new StubServer.Fail(404, "No such process instance.");
                    if (Store.str(values, "approver").replace(",", "").isBlank()) {
                        JsonObject r = formReply(next, h.str("processInstanceId"), "204", "");
                        r.addProperty("errorMessage", "Required: Approver");
                        return r;
                    }
                    saved.addProperty("approver", Store.str(values, "approver"));
                    for (String approver : Store.str(values, "approver").split(",")) {
                        Store.Notification n = store.notify(approver, user, "SHARED", "DIRECTED", null, Store.str(store.userJson(user), "display_name")
                                + " shared " + Store.str(wf, "displayName") + " with you", null);
                        // the report's link, which the app opens as process/instance, its path's 8th and 9th segments
                        if (n != null) n.link = "convo:/v1/" + store.accountId + "/apps/6/message/" + h.str("processInstanceId")
                                + "/forms/" + Store.str(wf, "processId") + "/" + h.str("processInstanceId");
                    }
                    return formReply(next, h.str("processInstanceId"), "200", Store.str(wf, "displayName") + " shared");
                }
                StringBuilder missing = new StringBuilder();
                JsonObject errors = new JsonObject();
                for (JsonElement fe : wf.getAsJsonArray("fields")) {
                    JsonObject f = fe.getAsJsonObject();
                    if (f.has("required") && f.get("required").getAsBoolean() && Store.str(values, Store.str(f, "key")).isBlank()) {
                        missing.append(missing.length() == 0 ? "" : ", ").append(Store.str(f, "title"));
                        errors.addProperty(Store.str(f, "key"), Store.str(f, "title") + " is required");
                    }
                }
                // the app reads "204" as a reply with errors, "200" as done and "201" as a next form
                if (missing.length() > 0) {
                    JsonObject r = formReply(wf, h.str("processInstanceId"), "204", "");
                    r.addProperty("errorMessage", "Required: " + missing);
                    r.add("properties", errors);
                    return r;
                }
                String instance = h.str("processInstanceId").isEmpty() ? "pi-" + store.newId() : h.str("processInstanceId");
                JsonObject saved = new JsonObject();
                saved.addProperty("processId", Store.str(wf, "processId"));
                saved.addProperty("user_id", user);
                saved.add("params", values);
                store.formSubmissions.put(instance, saved);
                JsonObject r = next != null ? formReply(next, instance, "201", "") // the next form of the process
                        : formReply(wf, instance, "200", Store.str(wf, "displayName") + " submitted");
                r.add("properties", properties(values));
                return r;
            }
            default:
                throw new StubServer.Fail(404, "no such workflow endpoint " + sub);
        }
    }

    JsonElement location(Http h) {
        String user = server.user(h);
        JsonObject prev = store.locations.get(user);
        if (h.str("locationStr").isEmpty() && prev != null) {
            // a failure report: the last saved location stays, with the reason
            prev.addProperty("failureReason", h.str("failureReason"));
            return StubServer.ok();
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user);
        o.addProperty("locationStr", h.str("locationStr"));
        o.addProperty("failureReason", h.str("failureReason"));
        o.addProperty("timestamp", store.now());
        store.locations.put(user, o);
        return StubServer.ok();
    }

    /** <awsd>/<key>: GET downloads; POST (S3/MinIO form with "key" and a file part) or PUT uploads. */
    void storage(Http h, String key) throws IOException {
        byte[] data;
        synchronized (store) {
            if (!h.method.equals("GET") && !h.method.equals("HEAD")) {
                String target = h.upload != null ? h.str("key") : key;
                if (target.isEmpty()) target = key + (h.uploadName == null ? "" : h.uploadName);
                byte[] bytes = h.upload != null ? h.upload : h.body;
                store.files.put(target, bytes);
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PostResponse><Key>" + target + "</Key></PostResponse>";
                h.send(h.method.equals("POST") ? 201 : 200, xml.getBytes(StandardCharsets.UTF_8), "application/xml");
                return;
            }
            data = store.files.get(key);
            if (data == null) data = store.files.get(key.replaceAll("-thumbnail-\\d+x\\d+(-\\w+)?", "").replaceFirst("/thumbnails/\\d+x\\d+/", "/thumbnails/")); // each size the app names is the one thumbnail
        }
        if (data == null) {
            h.send(404, new byte[0], "text/plain");
            return;
        }
        h.send(200, data, contentType(key));
    }

    private static String contentType(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".pdf")) return "application/pdf";
        if (k.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }
}
