/*
 * Stand-in for the app's own back end (see stubs/server/README.md): sign-in and account calls.
 * The cm php login (md5 password check, multi-factor code, usage policy, forced password reset,
 * remember-me cookie, SSO with the web session's cookie), the web sign-in of the SSO and sign-up
 * pages, logout, device register/deactivate, password change and reset, usage policy
 * acceptance, MFA code resend, sign-up whitelist codes and onboarding actions.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Accounts {
    private final StubServer server;
    private final Store store;
    /** Verification codes sent by signupwhitelist, by session id: user, type, channel and code. */
    private final Map<String, String> codes = new HashMap<>();
    private int codeSeq = 318000;
    /** The user last asked for a multi-factor code, for a resend that names no one. */
    private String lastChallenged;
    /** Emails asked for a multi-factor code (1018) whose code step is still open. */
    private final Set<String> challenged = new HashSet<>();

    Accounts(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String host(Http h) {
        String host = h.ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1:" + server.port() : host);
    }

    /** The host settings that point the app back at this server and its companions. */
    private JsonObject hosts(Http h) {
        JsonObject f = new JsonObject();
        f.addProperty("app_server_host", host(h));
        f.addProperty("feed_server_host", host(h));
        f.addProperty("cm_and_php_ur", h.path);
        f.addProperty("welrelor_link_prefix", host(h) + "/v1/");
        f.addProperty("xmpp_server_host", server.xmppHost);
        f.addProperty("xmpp_server_port", server.xmppPort);
        f.addProperty("xmpp_server_domain", server.xmppDomain);
        f.addProperty("bosh_server_host", server.boshHost);
        f.addProperty("rsver", StubServer.RSVER);
        f.addProperty("isver", StubServer.ISVER);
        if (!server.callUrl.isEmpty()) f.addProperty("convo_call_room_url", server.callUrl);
        if (!server.callDomain.isEmpty()) f.addProperty("convo_call_domain", server.callDomain);
        return f;
    }

    private JsonObject reply(Http h) {
        JsonObject r = new JsonObject();
        r.addProperty("ver", "13.1.1");
        r.addProperty("rsver", StubServer.RSVER);
        r.addProperty("isver", StubServer.ISVER);
        r.addProperty("awsd", StubServer.AWSD);
        r.addProperty("bcp", StubServer.BCP);
        r.addProperty("xmpp_host", server.xmppHost);
        r.addProperty("xmpp_domain", server.xmppDomain);
        r.addProperty("bosh_host", server.boshHost);
        return r;
    }

    private StubServer.Fail refuse(Http h, String message, int code, JsonObject failure) {
        JsonObject r = reply(h);
        r.addProperty("isLoggedIn", "0");
        r.addProperty("message", message);
        r.addProperty("signInResponseErrorCode", code);
        if (failure != null) r.add("logInFailureData", failure);
        return new StubServer.Fail(401, r);
    }

    /** POST <cm php>: the PostLogin form. */
    JsonElement login(Http h) {
        String pass = h.str("pass"), email = h.str("email");
        JsonObject u = null;
        // The code step names the user by email alone: the app drops the password after the 1018 reply.
        boolean codeStep = pass.isEmpty() && !h.str("mfa_method").isEmpty() && challenged.contains(email.toLowerCase());
        if (codeStep) {
            u = store.userByEmail(email);
        } else if (!pass.isEmpty()) {
            u = store.userByEmail(email);
            // A sign-in typed by the user (lv=2) sends the password as typed; a stored re-login sends its md5.
            String given = "2".equals(h.str("lv")) ? md5(pass) : pass;
            // A stored re-login after a password reset still holds the old md5: the reset's rmc cookie vouches for it.
            if (u == null || !given.equalsIgnoreCase(Store.str(u, "pass_md5")) && ("2".equals(h.str("lv")) || remembered(h) != u))
                throw refuse(h, "Incorrect username or password.", 0, null);
        } else {
            u = remembered(h);
            if (u == null && h.session != null && !h.session.pending) u = store.users.get(h.session.userId);
            if (u == null) throw refuse(h, "Please sign in again.", 0, null);
        }
        if (u.has("removed")) throw refuse(h, "Your account was removed from this network.", 0, null);
        String userId = Store.str(u, "user_id");
        String account = h.str("accountID").isEmpty() ? store.accountId : h.str("accountID");
        if (!store.inNetwork(userId, account))
            throw refuse(h, "You are not a member of this network.", 0, null);
        String mfaCode = Store.str(u, "mfa_code");
        if (!mfaCode.isEmpty() && (!pass.isEmpty() || codeStep)) {
            if (h.str("mfa_method").isEmpty()) {
                JsonObject f = new JsonObject(), m = new JsonObject();
                m.addProperty("method", Store.str(u, "mfa_method"));
                m.addProperty("is_default", 1);
                m.addProperty("phone_number", Store.str(u, "phone_no"));
                JsonArray methods = new JsonArray();
                methods.add(m);
                f.add("mfa_methods", methods);
                lastChallenged = userId;
                challenged.add(email.toLowerCase());
                throw refuse(h, "Enter the verification code.", 1018, f);
            }
            if (!mfaCode.equals(h.str("mfa_code"))) throw refuse(h, "Incorrect verification code.", 1020, null);
            challenged.remove(email.toLowerCase());
        }
        int policy = store.account.getAsJsonObject("usage_policy").get("revision").getAsInt();
        if (u.get("usage_policy_revision").getAsInt() < policy) {
            JsonObject f = hosts(h), info = new JsonObject();
            JsonObject p = store.account.getAsJsonObject("usage_policy");
            info.addProperty("usage_policy_title", Store.str(p, "title"));
            info.addProperty("usage_policy_text", Store.str(p, "text"));
            info.addProperty("need_to_accept_usage_policy", 1);
            info.addProperty("usage_policy_revision", policy);
            f.add("usage_policy_info", info);
            pendingSession(h, userId);
            throw refuse(h, "Please accept the usage policy.", 0, f);
        }
        if (u.has("force_password_reset") && u.get("force_password_reset").getAsInt() == 1) {
            JsonObject f = hosts(h);
            f.addProperty("force_password_reset", 1);
            JsonArray rules = new JsonArray();
            JsonObject rule = new JsonObject();
            rule.addProperty("constraint", "At least 6 characters");
            rule.addProperty("fulfilled", 0);
            rules.add(rule);
            f.add("password_policy_constraints", rules);
            pendingSession(h, userId);
            throw refuse(h, "Your password must be reset.", 0, f);
        }
        Store.Session s = store.sessionFor(userId);
        s.account = store.network = account;
        if (!h.str("device_id").isEmpty()) store.devices.put(h.str("device_id"), userId);
        int logins = u.has("logins") ? u.get("logins").getAsInt() : 0;
        u.addProperty("logins", logins + 1);
        JsonObject r = reply(h);
        r.addProperty("isLoggedIn", "1");
        r.addProperty("appSessId", s.id);
        r.addProperty("feedSessId", s.feedId);
        r.addProperty("signInResponseErrorCode", 0);
        r.addProperty("loginData", Http.GSON.toJson(loginData(h, u, s, logins == 0)));
        JsonObject update = store.networks.get(account).getAsJsonObject("app_update_info");
        if (update != null && Long.parseLong("0" + h.str("nv")) < update.get("native_version").getAsLong())
            r.add("appUpdateInfo", update); // the network asks for a newer app than the one signing in
        JsonObject users = new JsonObject();
        for (String id : store.users.keySet()) if (store.inNetwork(id, account)) users.add(id, store.userJson(id));
        r.addProperty("usersData", users.toString());
        r.addProperty("hasUsers", "1");
        JsonObject groups = new JsonObject();
        for (Store.Group g : store.groups.values())
            if (!g.deleted && account.equals(store.accountId) && (store.isMember(g, userId) || "PUBLIC".equals(g.access))) groups.add(g.id, store.groupJson(g, userId));
        r.addProperty("groupsData", groups.toString());
        r.addProperty("hasGroups", "1");
        r.add("logInFailureData", hosts(h));
        h.setCookies.add("PHPSESSID=" + s.id + "; Path=/");
        h.setCookies.add("JSESSIONID=" + s.feedId + "; Path=/");
        h.setCookies.add("au=" + s.token + "; Path=/");
        h.setCookies.add("rmc=" + s.rmc + "; Path=/");
        h.setCookies.add("cat=" + s.token + "; Path=/");
        return r;
    }

    /** The user of the live session that the request's rmc cookie names, or null. */
    private JsonObject remembered(Http h) {
        String rmc = h.cookies.get("rmc");
        for (Store.Session s : store.sessions.values())
            if (rmc != null && rmc.equals(s.rmc) && !s.pending) return store.users.get(s.userId);
        return null;
    }

    private void pendingSession(Http h, String userId) {
        Store.Session s = store.sessionFor(userId);
        s.pending = true;
        h.setCookies.add("PHPSESSID=" + s.id + "; Path=/");
    }

    private JsonObject loginData(Http h, JsonObject u, Store.Session s, boolean first) {
        String userId = Store.str(u, "user_id");
        JsonObject d = new JsonObject(), net = store.networks.get(s.account);
        d.addProperty("account_id", s.account);
        d.addProperty("account_key", Store.str(net, "account_key"));
        d.addProperty("xmpp_session_token", s.token);
        d.addProperty("is_user_first_signin", first);
        d.addProperty("member_can_create_groups", 1);
        d.addProperty("member_can_invite", 1);
        d.addProperty("can_user_create_acknowledgement_posts", store.isAdmin(userId) ? 1 : 0);
        d.addProperty("show_network_name_as_logo", 0);
        d.addProperty("access_denied", false);
        JsonObject user = store.userJson(userId);
        user.addProperty("signed_up", 1);
        d.add("user", user);
        JsonArray accounts = new JsonArray();
        for (JsonObject n : store.networks.values()) {
            if (!store.inNetwork(userId, Store.str(n, "account_id"))) continue;
            JsonObject acc = new JsonObject();
            acc.addProperty("account_id", Store.str(n, "account_id"));
            acc.addProperty("account_name", Store.str(n, "account_name"));
            acc.addProperty("account_status", "ACTIVE");
            acc.addProperty("account_type", "COMPANY");
            acc.addProperty("user_role", Store.str(u, "role"));
            acc.addProperty("user_status", "ACTIVE");
            acc.addProperty("user_type", "FULL");
            acc.addProperty("paid", "0");
            acc.add("domain_pairs", store.account.get("domain_pairs"));
            accounts.add(acc);
        }
        d.add("user_accounts", accounts);
        d.add("network_settings", net.get("network_settings"));
        String pinned = Store.str(store.account, "activated_post");
        if (!pinned.isEmpty() && !store.onboarding.containsKey(userId + ":viewed:" + pinned)) {
            JsonObject api = new JsonObject(); // the post an administrator activated, until this user marks it viewed
            api.addProperty("welrelor_link", "convo:/v1/" + store.accountId + "/apps/6/note/" + pinned);
            api.addProperty("visibility_time", 0);
            d.add("api", api);
        }
        JsonObject me = store.users.get(userId);
        if (me.has("password_expires_in_days") && !store.onboarding.containsKey(userId + ":pwd_exp_tooltip1_shown")) {
            JsonObject state = new JsonObject(), tooltip = new JsonObject(); // until the app records it shown
            tooltip.addProperty("show", 1);
            tooltip.addProperty("remaining_days", me.get("password_expires_in_days").getAsInt());
            state.add("pwd_exp_tooltip1", tooltip);
            d.add("onboarding_state", state);
        }
        d.addProperty("notifyAboutNewFeatures", me.has("notify_about_new_features") ? me.get("notify_about_new_features").getAsInt() : 1);
        String view = store.defaultViews.get(userId);
        if (view != null) d.add("default_view", Http.GSON.fromJson(view, JsonObject.class));
        JsonObject minio = new JsonObject();
        minio.addProperty("access_key", "stub-access");
        minio.addProperty("secret_key", "stub-secret");
        minio.addProperty("bucket_name", "uploads");
        minio.addProperty("server_path", host(h) + StubServer.AWSD);
        minio.addProperty("server_port", String.valueOf(server.port()));
        minio.addProperty("duration", 3600);
        JsonObject data = new JsonObject();
        data.add("minio", minio);
        JsonObject storage = new JsonObject();
        storage.addProperty("default_type", "minio");
        storage.add("data", data);
        d.add("file_storage_info", storage);
        JsonObject aws = new JsonObject();
        aws.addProperty("access_key", "stub-access");
        aws.addProperty("bucket_name", "uploads");
        aws.addProperty("s3_policy", "");
        aws.addProperty("s3_signature", "");
        aws.addProperty("https_uploads", 0);
        aws.addProperty("duration", 3600);
        d.add("aws_data", aws);
        return d;
    }

    /**
     * /app/login/ from the WebView: GET ?logout=1 ends the session named by the cookie; a POST of the
     * web sign-in form (email, password; the SSO and sign-up pages) checks the password and sets the
     * web session's cookies, which the app hands to the cm php sign-in (sso=1, or its rmc cookie).
     */
    JsonElement webLogout(Http h) {
        if ("1".equals(h.str("logout")) && h.session != null) store.sessions.remove(h.session.id);
        if ("POST".equals(h.method)) {
            JsonObject u = store.userByEmail(h.str("email"));
            if (u == null || !md5(h.str("password")).equalsIgnoreCase(Store.str(u, "pass_md5")))
                throw new StubServer.Fail(401, "Incorrect username or password.");
            Store.Session s = store.sessionFor(Store.str(u, "user_id"));
            h.setCookies.add("PHPSESSID=" + s.id + "; Path=/");
            h.setCookies.add("rmc=" + s.rmc + "; Path=/");
            JsonObject data = new JsonObject();
            data.addProperty("email", Store.str(u, "email"));
            data.addProperty("account_id", store.accountId);
            return StubServer.ok(data);
        }
        return StubServer.ok();
    }

    /** REST calls of this part, or null when the path is another part's. */
    JsonElement handle(Http h, String sub) {
        switch (sub) {
            case "login": {
                if (h.session != null) {
                    store.sessions.remove(h.session.id);
                    store.devices.remove(h.str("device_id"));
                }
                return StubServer.ok();
            }
            case "device/register": {
                String user = server.user(h);
                store.devices.put(h.str("device_id", "deviceId"), user);
                JsonObject data = new JsonObject();
                data.addProperty("notifications_enabled", 1);
                return StubServer.ok(data);
            }
            case "device/deactivate": {
                String device = h.str("device_id", "deviceId");
                boolean known = store.devices.remove(device) != null;
                JsonObject r = StubServer.ok();
                r.addProperty("success", known);
                return r;
            }
            case "passwordreset":
                return passwordReset(h);
            case "admin/security/usage-policy": {
                if (h.session == null) throw new StubServer.Fail(401, "Not logged in");
                JsonObject u = store.users.get(h.session.userId);
                int current = store.account.getAsJsonObject("usage_policy").get("revision").getAsInt();
                int revision = current;
                JsonElement data = h.json("data");
                if (data != null && data.isJsonObject())
                    for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet())
                        if (e.getKey().contains("revision")) revision = e.getValue().getAsInt();
                if (revision != current) throw new StubServer.Fail(400, "The usage policy has changed, please read it again.");
                u.addProperty("usage_policy_revision", revision);
                h.session.pending = false;
                return StubServer.ok();
            }
            case "mfa": {
                JsonElement data = h.json("data");
                String email = data != null && data.isJsonObject() ? Store.str(data.getAsJsonObject(), "email") : h.str("email");
                JsonObject u = email.isEmpty() ? store.users.get(lastChallenged) : store.userByEmail(email);
                if (u == null || Store.str(u, "mfa_code").isEmpty()) throw new StubServer.Fail(400, "No verification is pending.");
                System.out.println("stub server: verification code " + Store.str(u, "mfa_code") + " sent to " + Store.str(u, "email"));
                return StubServer.ok();
            }
            case "signupwhitelist":
                return whitelist(h);
            case "onboarding": {
                String user = server.user(h);
                String action = h.str("action", "action_name", "key");
                store.onboarding.merge(user + ":" + action, 1, Integer::sum);
                return StubServer.ok();
            }
            default:
                return null;
        }
    }

    private JsonElement passwordReset(Http h) {
        String method = h.str("method");
        String fresh = h.str("new_password");
        if (fresh.length() < 6) {
            return StubServer.refused("The password must have at least 6 characters.");
        }
        JsonObject u;
        if ("resetPasswordFromLoginApp".equals(method)) {
            u = store.userByEmail(h.str("user_email"));
            boolean allowed = u != null && h.session != null && h.session.userId.equals(Store.str(u, "user_id"));
            if (!allowed) throw new StubServer.Fail(403, "Sign in before resetting the password.");
            u.remove("force_password_reset");
        } else {
            u = store.users.get(server.user(h));
            if (!md5(h.str("current_password")).equalsIgnoreCase(Store.str(u, "pass_md5"))) {
                return StubServer.refused("The current password is wrong.");
            }
        }
        u.addProperty("pass_md5", md5(fresh));
        if (h.session != null) {
            h.session.pending = false;
            h.setCookies.add("rmc=" + h.session.rmc + "; Path=/");
        }
        return StubServer.ok(new JsonObject());
    }

    /** sendVerificationCode (type, channel) hands back a session id "si"; verifyVerificationCode checks si and code. */
    private JsonElement whitelist(Http h) {
        String user = server.user(h);
        String method = h.str("method");
        if (method.equals("sendVerificationCode")) {
            String si = Store.token(), code = String.valueOf(++codeSeq);
            codes.put(si, user + "\n" + h.str("type") + "\n" + h.str("channel") + "\n" + code);
            System.out.println("stub server: verification code " + code + " sent to " + h.str("channel"));
            JsonObject data = new JsonObject();
            data.addProperty("si", si);
            JsonObject sent = StubServer.ok(data);
            sent.addProperty("message", "A verification code was sent to " + h.str("channel") + ".");
            return sent;
        }
        if (method.equals("verifyVerificationCode")) {
            String[] sent = codes.getOrDefault(h.str("si"), "").split("\n");
            if (sent.length < 4 || !sent[0].equals(user) || !sent[3].equals(h.str("verification_code")))
                throw new StubServer.Fail(400, "Incorrect verification code.");
            codes.remove(h.str("si"));
            JsonObject u = store.users.get(user);
            String mode = (h.str("auth_mode") + sent[1]).toLowerCase();
            if (mode.contains("phone") || mode.contains("sms")) {
                u.addProperty("phone_no", sent[2]);
                u.addProperty("phone_verified", 1);
            } else {
                u.addProperty("personal_email", sent[2]);
            }
            return StubServer.ok(new JsonObject());
        }
        throw new StubServer.Fail(400, "Unknown method " + method);
    }
}
