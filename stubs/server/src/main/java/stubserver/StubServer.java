/*
 * Stand-in for the app's own back end, which can't be had (see stubs/server/README.md).
 * A small in-memory HTTP server on localhost serving what the app calls: the cm php sign-in,
 * the feed server under /<isver>/welrelor/, REST under /welrelor/<rsver>/rest/, /api/v1/*,
 * /convo/ezflow/*, the location endpoint and file storage under <awsd>/.
 *
 * Start: java -cp gson.jar:classes stubserver.StubServer [port]   (port 0 = any free port)
 * In-process: StubServer s = StubServer.start(0); s.port(); s.stop();
 * Settings (system properties): stubserver.xmpp.host, stubserver.xmpp.port, stubserver.xmpp.domain,
 * stubserver.bosh.host, stubserver.call.url, stubserver.call.domain.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final String RSVER = "v3", ISVER = "fs", AWSD = "/storage", BCP = "/app";

    /** A refused request: the status and the JSON body sent with it. */
    static class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, String message) {
            this(status, new JsonObject());
            body.addProperty("type", 0);
            body.addProperty("message", message);
        }

        Fail(int status, JsonObject body) {
            super(Store.str(body, "message"));
            this.status = status;
            this.body = body;
        }
    }

    final Store store = new Store();
    final String xmppHost, xmppDomain, boshHost, callUrl, callDomain;
    final int xmppPort;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Accounts accounts = new Accounts(this);
    private final Feeds feeds = new Feeds(this);
    private final Rest rest = new Rest(this);
    private final Extras extras = new Extras(this);
    private final LocationSocket locationSocket = new LocationSocket(store);

    private StubServer(int port) throws IOException {
        xmppHost = System.getProperty("stubserver.xmpp.host", "127.0.0.1");
        xmppPort = Integer.getInteger("stubserver.xmpp.port", 5222);
        xmppDomain = System.getProperty("stubserver.xmpp.domain", "localhost");
        boshHost = System.getProperty("stubserver.bosh.host", xmppHost);
        callUrl = System.getProperty("stubserver.call.url", "");
        callDomain = System.getProperty("stubserver.call.domain", "");
        // each network's seeded awards: their icon in storage, the placeholder art stubs/server/award-icon.png (read from the project root)
        byte[] awardIcon = Files.readAllBytes(Paths.get("stubs/server/award-icon.png"));
        for (String network : store.networks.keySet())
            for (JsonElement award : store.seed.getAsJsonArray("awards"))
                store.files.put(network + "/awards/" + award.getAsJsonObject().get("award_id").getAsString() + "/icon-3x.png", awardIcon);
        // a member's default picture in each size the app names, and an invited member's, for each smiley from 1 (placeholder art beside award-icon.png)
        byte[] defaultUser = Files.readAllBytes(Paths.get("stubs/server/default-user.png")), invitedUser = Files.readAllBytes(Paths.get("stubs/server/invited-user.png"));
        for (String size : new String[]{"96x96", "144x144", "600x600"}) store.files.put("webappImages/default-user-" + size + ".png", defaultUser);
        for (int smiley = 1; smiley <= 7; smiley++) store.files.put("webappImages/invited-user-" + smiley + ".png", invitedUser);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on localhost; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        locationSocket.stop();
        pool.shutdownNow();
    }

    /** For the XMPP stand-in: whether a user signs in with this session token (username accountId;userId). */
    public boolean checkXmppLogin(String accountId, String userId, String token) {
        synchronized (store) {
            for (Store.Session s : store.sessions.values())
                if (s.token.equals(token) && s.userId.equals(userId) && s.account.equals(accountId) && !s.pending) return true;
            return false;
        }
    }

    /**
     * For the XMPP stand-in: records a delivered chat message, with its sequence number and the chat's
     * kind, title and current members, so chat search and the participants lookup find it.
     */
    public void indexChatMessage(String chatId, String messageId, String fromUserId, String body, long timestamp,
                                 long seqNo, boolean group, String title, Collection<String> members) {
        JsonObject m = new JsonObject();
        m.addProperty("chat_id", chatId);
        m.addProperty("msg_id", messageId);
        m.addProperty("seq_no", seqNo);
        m.addProperty("sender_id", fromUserId);
        m.addProperty("body", body);
        m.addProperty("chat_last_message", body);
        m.addProperty("timestamp", timestamp);
        m.addProperty("chat_type", group ? "groupchat" : "chat");
        m.addProperty("chat_title", title == null ? "" : title);
        m.addProperty("is_deleted", "0");
        JsonArray to = new JsonArray();
        for (String id : members) {
            JsonObject p = new JsonObject();
            p.addProperty("published_to", id);
            p.addProperty("type", "USER");
            to.add(p);
        }
        m.add("published_to", to);
        synchronized (store) {
            store.chatMessages.add(m);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on port " + s.port());
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        Http h;
        try {
            h = new Http(ex);
        } catch (IOException e) {
            ex.close();
            return;
        }
        try {
            String p = h.path;
            if (p.startsWith(AWSD + "/")) {
                extras.storage(h, p.substring(AWSD.length() + 1));
                return;
            }
            if (p.startsWith("/location_services_") && p.endsWith("/websocket")) {
                locationSocket.redirect(h);
                return;
            }
            JsonElement reply;
            synchronized (store) {
                h.session = findSession(h);
                store.network = h.session == null ? store.accountId : h.session.account;
                if (p.endsWith(".php")) reply = accounts.login(h);
                else if (p.startsWith("/welrelor/" + RSVER + "/rest/")) reply = route(h, p.substring(("/welrelor/" + RSVER + "/rest/").length()));
                else if (p.startsWith("/" + ISVER + "/welrelor/")) reply = feeds.handle(h, p.substring(("/" + ISVER + "/welrelor/").length()));
                else if (p.startsWith("/api/v1/")) reply = extras.api(h, p.substring("/api/v1/".length()));
                else if (p.startsWith("/convo/ezflow/")) reply = extras.workflow(h, p.substring("/convo/ezflow/".length()));
                else if (p.startsWith("/location_services_") && p.endsWith("/api/location")) reply = extras.location(h);
                else if (p.startsWith("/app/login") || p.startsWith("/app/signup")) reply = accounts.webLogout(h);
                else throw new Fail(404, "no such endpoint " + p);
            }
            h.send(200, reply);
        } catch (Fail f) {
            h.send(f.status, f.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            h.send(500, new Fail(500, String.valueOf(e)).body);
        }
    }

    private JsonElement route(Http h, String sub) {
        JsonElement r = accounts.handle(h, sub);
        if (r == null) r = rest.handle(h, sub);
        if (r == null) r = extras.handle(h, sub);
        if (r == null) throw new Fail(404, "no such endpoint " + sub);
        return r;
    }

    private Store.Session findSession(Http h) {
        for (String key : new String[]{h.cookies.get("PHPSESSID"), h.cookies.get("JSESSIONID")}) {
            Store.Session s = key == null ? null : store.sessions.get(key);
            if (s == null && key != null)
                for (Store.Session x : store.sessions.values()) if (x.feedId.equals(key)) s = x;
            if (s != null) return s;
        }
        String token = h.str("authToken");
        for (Store.Session s : store.sessions.values()) if (!token.isEmpty() && s.token.equals(token)) return s;
        return null;
    }

    /** The signed-in user's id, or a 401 that makes the app sign in again. */
    String user(Http h) {
        if (h.session == null || h.session.pending || !store.users.containsKey(h.session.userId)) throw new Fail(401, "Not logged in");
        return h.session.userId;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("type", 1);
        o.addProperty("errorCode", 0);
        o.addProperty("message", "");
        o.addProperty("success", true);
        return o;
    }

    /** A handled request whose answer is no (type 0), as the app's ConvoResponseBase readers expect. */
    static JsonObject refused(String message) {
        JsonObject o = ok();
        o.addProperty("type", 0);
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }
}
