/*
 * Stand-in for the app's own back end (see stubs/server/README.md): the location service's STOMP
 * websocket (web_socket_con on the app host). The JDK has no websocket server, so this is a small
 * RFC 6455 server on a plain ServerSocket; StubServer redirects /location_services_<x>/websocket
 * here. The handshake carries the session's "cat" cookie (set at sign-in). STOMP 1.2: CONNECT
 * (heart-beats as the client asks), SUBSCRIBE /user/locationrealtimedata/item, SEND /wsconn/start
 * with {groupId, accountId, userId} of the cookie's user pushes the group members' saved locations
 * (and again whenever one of them saves a new one), SEND /wsconn/stop stops the pushes, DISCONNECT.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

class LocationSocket {
    static final String TOPIC = "/user/locationrealtimedata/item";
    /** A location older than two send periods (inactive_time_interval, 5 min) counts as inactive. */
    static final long INACTIVE_AFTER = 10 * 60_000L;

    private final Store store;
    private final ServerSocket server;
    private final CopyOnWriteArrayList<Client> clients = new CopyOnWriteArrayList<>();
    /** Per user: the timestamp of the saved location last seen, that location and the one before it. */
    private final Map<String, Long> seen = new HashMap<>();
    private final Map<String, String> latest = new HashMap<>(), previous = new HashMap<>();
    private volatile boolean running = true;

    LocationSocket(Store store) throws IOException {
        this.store = store;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        thread(this::accept);
        thread(this::watch);
    }

    int port() {
        return server.getLocalPort();
    }

    /** The websocket's address on the app host: the client follows this to the socket's own port. */
    void redirect(Http h) throws IOException {
        h.ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + port() + h.path);
        h.send(307, new byte[0], "text/plain");
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client c : clients) c.close();
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "stub-location-socket");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (running) {
            try {
                Socket s = server.accept();
                thread(() -> new Client(s).run());
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Pushes again to each started client whose group's locations or statuses changed. */
    private void watch() {
        while (running) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            for (Client c : clients) {
                c.push(false);
                c.beat();
            }
        }
    }

    /** Notes each saved location that changed since the last call, keeping the one before it. */
    private void refresh() {
        synchronized (store) {
            for (Map.Entry<String, JsonObject> e : store.locations.entrySet()) {
                Long before = seen.put(e.getKey(), e.getValue().get("timestamp").getAsLong());
                if (before != null && before.equals(seen.get(e.getKey()))) continue;
                previous.put(e.getKey(), latest.get(e.getKey()));
                latest.put(e.getKey(), Store.str(e.getValue(), "locationStr"));
            }
        }
    }

    /** MapViewData: the members with their saved location and status, and the status counts. */
    private JsonObject mapViewData(String groupId) {
        synchronized (store) {
            Store.Group g = store.groups.get(groupId);
            refresh();
            JsonArray users = new JsonArray();
            int active = 0, inactive = 0, moving = 0;
            long now = System.currentTimeMillis();
            for (String id : store.users.keySet()) {
                if (g == null || !store.isMember(g, id)) continue;
                JsonObject u = store.userJson(id);
                // the location service's users are camelCase (User.userIdMap, firstName, lastName)
                u.addProperty("userId", id);
                u.add("firstName", u.remove("first_name"));
                u.add("lastName", u.remove("last_name"));
                JsonObject l = store.locations.get(id);
                String where = l == null ? "" : Store.str(l, "locationStr");
                String status = "INACTIVE";
                if (!where.isEmpty()) {
                    u.addProperty("locationStr", where);
                    if (now - l.get("timestamp").getAsLong() < INACTIVE_AFTER) {
                        String before = previous.get(id);
                        status = before != null && !before.isEmpty() && !before.equals(where) ? "ONTHEMOVE" : "ACTIVE";
                    }
                }
                if (status.equals("ACTIVE")) active++;
                else if (status.equals("ONTHEMOVE")) moving++;
                else inactive++;
                u.addProperty("status", status);
                users.add(u);
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("active", active);
            counts.addProperty("inactive", inactive);
            counts.addProperty("onthemove", moving);
            JsonObject o = new JsonObject();
            o.add("users", users);
            o.add("counts", counts);
            return o;
        }
    }

    /** One websocket connection speaking STOMP. */
    private class Client {
        final Socket socket;
        final Map<String, String> subscriptions = new LinkedHashMap<>();
        volatile String group;
        String pushed, cat = "";
        OutputStream out;
        /** Server heart-beat period agreed at CONNECT (0: none) and the time of the last frame sent. */
        volatile long beatEvery, lastSent;

        Client(Socket socket) {
            this.socket = socket;
        }

        void run() {
            clients.add(this);
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                if (!handshake(in)) return;
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (true) {
                    int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
                    long len = b1 & 0x7f;
                    if (len == 126) len = in.readUnsignedShort();
                    else if (len == 127) len = in.readLong();
                    byte[] mask = new byte[4];
                    if ((b1 & 0x80) != 0) in.readFully(mask);
                    byte[] data = new byte[(int) len];
                    in.readFully(data);
                    for (int i = 0; i < data.length; i++) data[i] ^= mask[i % 4];
                    int opcode = b0 & 0x0f;
                    if (opcode == 8) {
                        frame(8, data);
                        return;
                    } else if (opcode == 9) {
                        frame(10, data);
                    } else if (opcode == 0 || opcode == 1) {
                        message.write(data);
                        if ((b0 & 0x80) != 0) {
                            for (String f : message.toString(StandardCharsets.UTF_8).split("\0")) stomp(f);
                            message.reset();
                        }
                    }
                }
            } catch (IOException e) {
                // the peer went away
            } finally {
                close();
            }
        }

        private boolean handshake(DataInputStream in) throws IOException {
            String key = null;
            StringBuilder line = new StringBuilder();
            while (true) {
                int c = in.read();
                if (c < 0) return false;
                if (c != '\n') {
                    if (c != '\r') line.append((char) c);
                    continue;
                }
                if (line.length() == 0) break;
                String l = line.toString();
                if (l.toLowerCase().startsWith("sec-websocket-key:")) key = l.substring(18).trim();
                if (l.toLowerCase().startsWith("cookie:"))
                    for (String part : l.substring(7).split(";")) if (part.trim().startsWith("cat=")) cat = part.trim().substring(4);
                line.setLength(0);
            }
            if (key == null) {
                write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return false;
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.US_ASCII)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return true;
        }

        private void stomp(String text) throws IOException {
            String t = text.replace("\r\n", "\n").replaceAll("^\n+", "");
            if (t.isEmpty()) return; // heart-beat
            int end = t.indexOf("\n\n");
            String[] head = (end < 0 ? t : t.substring(0, end)).split("\n");
            String body = end < 0 ? "" : t.substring(end + 2);
            Map<String, String> h = new HashMap<>();
            for (int i = 1; i < head.length; i++) {
                int colon = head[i].indexOf(':');
                if (colon > 0) h.putIfAbsent(head[i].substring(0, colon), head[i].substring(colon + 1));
            }
            switch (head[0]) {
                case "CONNECT":
                case "STOMP":
                    // heart-beat cx,cy: the server sends every cy ms and expects the client's every cx ms
                    String[] beats = h.getOrDefault("heart-beat", "0,0").split(",");
                    beatEvery = beats.length == 2 ? Long.parseLong(beats[1].trim()) : 0;
                    send("CONNECTED", "version:1.2\nheart-beat:" + beatEvery + "," + (beats.length == 2 ? beats[0].trim() : "0"), "");
                    break;
                case "SUBSCRIBE":
                    subscriptions.put(h.getOrDefault("id", ""), h.getOrDefault("destination", ""));
                    break;
                case "UNSUBSCRIBE":
                    subscriptions.remove(h.getOrDefault("id", ""));
                    break;
                case "SEND":
                    String destination = h.getOrDefault("destination", "");
                    if (destination.equals("/wsconn/start")) start(body);
                    else if (destination.equals("/wsconn/stop")) group = null;
                    else error("no such destination " + destination);
                    break;
                case "DISCONNECT":
                    if (h.containsKey("receipt")) send("RECEIPT", "receipt-id:" + h.get("receipt"), "");
                    break;
                default:
                    error("unknown command " + head[0]);
            }
        }

        /** {groupId, accountId, userId}: a member of the group of this network starts the pushes. */
        private void start(String body) throws IOException {
            JsonObject req;
            try {
                req = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                error("bad start request");
                return;
            }
            String groupId = Store.str(req, "groupId"), userId = Store.str(req, "userId");
            boolean allowed;
            synchronized (store) {
                Store.Group g = store.groups.get(groupId);
                Store.Session s = null;
                for (Store.Session x : store.sessions.values()) if (!cat.isEmpty() && x.token.equals(cat) && !x.pending) s = x;
                allowed = s != null && s.userId.equals(userId) && g != null && store.accountId.equals(Store.str(req, "accountId"))
                        && store.isMember(g, userId);
            }
            if (!allowed) {
                error("not signed in as a member of group " + groupId);
                return;
            }
            group = groupId;
            push(true);
        }

        /** Sends the group's MapViewData to the location topic; unless forced, only when it changed. */
        synchronized void push(boolean always) {
            String groupId = group;
            if (groupId == null) return;
            String payload = mapViewData(groupId).toString();
            if (!always && payload.equals(pushed)) return;
            pushed = payload;
            try {
                for (Map.Entry<String, String> s : subscriptions.entrySet())
                    if (s.getValue().equals(TOPIC))
                        send("MESSAGE", "destination:" + TOPIC + "\nsubscription:" + s.getKey() + "\nmessage-id:" + store.now()
                                + "\ncontent-type:application/json", payload);
            } catch (IOException e) {
                close();
            }
        }

        /** A heart-beat (a lone EOL) when nothing was sent for the agreed period. */
        void beat() {
            if (beatEvery <= 0 || out == null || System.currentTimeMillis() - lastSent < beatEvery) return;
            try {
                frame(1, "\n".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close();
            }
        }

        private void error(String message) throws IOException {
            send("ERROR", "message:" + message, "");
        }

        private void send(String command, String headers, String body) throws IOException {
            frame(1, (command + "\n" + headers + "\n\n" + body + "\0").getBytes(StandardCharsets.UTF_8));
        }

        private synchronized void frame(int opcode, byte[] data) throws IOException {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0x80 | opcode);
            if (data.length < 126) {
                f.write(data.length);
            } else if (data.length < 65536) {
                f.write(126);
                f.write(data.length >> 8);
                f.write(data.length & 0xff);
            } else {
                f.write(127);
                for (int i = 7; i >= 0; i--) f.write((int) ((long) data.length >> (8 * i)) & 0xff);
            }
            f.write(data);
            write(f.toByteArray());
        }

        private synchronized void write(byte[] bytes) throws IOException {
            out.write(bytes);
            out.flush();
            lastSent = System.currentTimeMillis();
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
