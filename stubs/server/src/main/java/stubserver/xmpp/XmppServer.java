/*
 * Stand-in for the app's own XMPP server, which can't be had (see stubs/server/README.md).
 * A small in-memory server on localhost speaking what the app's connections use: direct TLS
 * (the app's socket factory is an SSL one; the certificate is made at start and trusted through
 * clientSslContext()), SASL PLAIN with username "<accountId>;<userId>" and the xmpp_session_token
 * as password (checked by the back end), the convo-stream login with its convo-batch, resource
 * binding, XEP-0199 ping, the convo:* chat IQs answered from the chats it stores, chat messages
 * to convochat@<domain> routed to the participants' connections with sequence numbers, echo and
 * read acks, and the convo pubsub at convopubsub@<domain> pushing items to subscribers.
 * BOSH (the app's fallback transport) is not served.
 *
 * Start: java -cp <test class path> stubserver.xmpp.XmppServer [xmppPort [httpPort]]
 *   starts this server and the HTTP back end (stubserver.StubServer) pointing at it.
 * In-process: XmppServer.start(0, "localhost", backend); port(); clientSslContext(); stop().
 */
package stubserver.xmpp;

import stubserver.StubServer;
import stubserver.xmpp.Xml.El;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class XmppServer {

    /** What the server asks of the back end. */
    public interface Backend {
        /** Whether a user signs in with this session token. */
        boolean checkLogin(String accountId, String userId, String token);

        /** Records a delivered chat message with its sequence number and the chat's kind, title and members (for chat search). */
        void indexMessage(String chatId, String messageId, String fromUserId, String body, long timestamp,
                          long seqNo, boolean group, String title, List<String> members);
    }

    static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String MSG = "http://synodor.com/xmpp/chat/message";
    static final String RECENT = "convo:chat:history:recent:chats";
    static final int PAGE = 20;
    private static final char[] PASS = "stubxmpp".toCharArray();

    final String domain;
    private final Backend backend;
    private final ServerSocket server;
    private final Certificate cert;
    /** Bound connections by user ("accountId;userId"). */
    private final Map<String, List<Conn>> online = new HashMap<>();
    private final Map<String, ChatRec> chats = new HashMap<>();
    /** Pubsub subscribers ("accountId;userId") by node id. */
    private final Map<String, Set<String>> subscribers = new HashMap<>();

    /** A chat member: name, status, the last sequence number seen, unread count, mute. */
    static final class Part {
        String name;
        boolean left;
        long statusTs, lastSeen;
        int unread;
        boolean muted;
    }

    static final class ChatRec {
        final String id;
        final boolean group;
        String title;
        int icon;
        long lastTs;
        final Map<String, Part> parts = new LinkedHashMap<>();
        /** Stored message stanzas; the sequence number of messages.get(i) is i + 1. */
        final List<El> messages = new ArrayList<>();
        final Map<String, El> byId = new HashMap<>();

        ChatRec(String id, boolean group) {
            this.id = id;
            this.group = group;
        }
    }

    private XmppServer(int port, String domain, Backend backend) throws Exception {
        this.domain = domain;
        this.backend = backend;
        KeyStore keys = makeKeyStore();
        cert = keys.getCertificate("stub");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "xmpp-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the server on localhost; port 0 picks a free port. */
    public static XmppServer start(int port, String domain, Backend backend) throws Exception {
        return new XmppServer(port, domain, backend);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
        synchronized (this) {
            for (List<Conn> conns : online.values())
                for (Conn c : conns) c.close();
        }
    }

    /** A TLS context that trusts this server's certificate besides the JDK's usual roots. */
    public SSLContext clientSslContext() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            try (InputStream in = new FileInputStream(cacerts)) {
                trust.load(in, null);
            }
        } else {
            trust.load(null, null);
        }
        trust.setCertificateEntry("xmpp-stub", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /** A self-signed key for localhost, made with the JDK's keytool. */
    private static KeyStore makeKeyStore() throws Exception {
        Path dir = Files.createTempDirectory("xmpp-stub");
        File file = dir.resolve("key.p12").toFile();
        try {
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", file.getPath(),
                    "-storetype", "PKCS12", "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                ks.load(in, PASS);
            }
            return ks;
        } finally {
            file.delete();
            dir.toFile().delete();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(new Conn(s), "xmpp-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    static long num(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String userIdOf(String local) {
        return local.substring(local.indexOf(';') + 1);
    }

    private String accountOf(String local) {
        return local.substring(0, local.indexOf(';'));
    }

    // ------------------------------------------------------------------ one client connection

    private final class Conn implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        /** "accountId;userId" once authenticated. */
        String local;
        String resource;
        /** Requests from the convo-batch, answered once the resource is bound. */
        final List<El> batch = new ArrayList<>();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        String jid() {
            return local + "@" + domain + "/" + resource;
        }

        String userId() {
            return userIdOf(local);
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                Xml.In in = new Xml.In(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (El t = in.next(); t != null; t = in.next()) {
                    if (t.end) {
                        if (t.name.equals("stream:stream")) break;
                        continue;
                    }
                    if (t.name.equals("stream:stream")) {
                        openStream();
                        continue;
                    }
                    El e = in.element(t);
                    synchronized (XmppServer.this) {
                        handle(e);
                    }
                }
                send("</stream:stream>");
            } catch (IOException ignored) {
                // the client went away
            } finally {
                synchronized (XmppServer.this) {
                    if (local != null && online.containsKey(local)) online.get(local).remove(this);
                }
                close();
            }
        }

        private void openStream() {
            String features = local == null
                    ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='" + BIND + "'/>";
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                    + " from='" + domain + "' id='" + UUID.randomUUID() + "' version='1.0' xml:lang='en'>"
                    + "<stream:features>" + features + "</stream:features>");
        }

        private void handle(El e) {
            switch (e.name) {
                case "convo-stream":
                    for (El k : e.kids) {
                        if (k.name.equals("auth")) auth(k);
                        else if (k.name.equals("convo-batch") && local != null) batch.addAll(k.kids);
                    }
                    break;
                case "auth":
                    auth(e);
                    break;
                case "iq":
                    if (local != null) iq(e);
                    break;
                case "message":
                    if (resource != null) message(e);
                    break;
                default:
                    // presence and stream management are not used by the app's chat
            }
        }

        /** SASL PLAIN: "\0<accountId>;<userId>\0<token>". */
        private void auth(El a) {
            String user = null;
            try {
                String[] p = new String(Base64.getDecoder().decode(a.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
                int semi = p.length == 3 ? p[1].indexOf(';') : -1;
                if ("PLAIN".equals(a.attr("mechanism")) && semi > 0
                        && backend.checkLogin(p[1].substring(0, semi), p[1].substring(semi + 1), p[2])) user = p[1];
            } catch (IllegalArgumentException ignored) {
                // not base64
            }
            if (user == null) {
                send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                return;
            }
            local = user;
            send("<success xmlns='" + SASL + "'/>");
        }

        private void reply(El iq, El child) {
            El r = new El("iq").attr("type", "result").attr("id", iq.attr("id")).attr("to", resource != null ? jid() : null)
                    .attr("from", iq.attr("to"));
            if (child != null) r.add(child);
            send(r.toString());
        }

        private void error(El iq, String condition) {
            El r = new El("iq").attr("type", "error").attr("id", iq.attr("id")).attr("to", resource != null ? jid() : null)
                    .attr("from", iq.attr("to"));
            for (El k : iq.kids) r.add(k.copy());
            r.add(new El("error").attr("type", "cancel")).add(new El(condition).attr("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"));
            send(r.toString());
        }

        private void iq(El iq) {
            String type = iq.attr("type");
            if (!"get".equals(type) && !"set".equals(type)) return;
            El q = iq.kids.isEmpty() ? new El("none") : iq.kids.get(0);
            String ns = q.attr("xmlns") == null ? "" : q.attr("xmlns");
            if (resource == null && !ns.equals(BIND)) {
                error(iq, "not-authorized");
                return;
            }
            El r = new El(q.name).attr("xmlns", ns);
            switch (ns) {
                case BIND:
                    El res = q.kid("resource", null);
                    resource = res != null && res.text.length() > 0 ? res.text.toString() : UUID.randomUUID().toString();
                    online.computeIfAbsent(local, k -> new ArrayList<>()).add(this);
                    r.add(new El("jid")).text(jid());
                    reply(iq, r);
                    List<El> pending = new ArrayList<>(batch);
                    batch.clear();
                    for (El b : pending) if (b.name.equals("iq")) iq(b);
                    return;
                case "urn:ietf:params:xml:ns:xmpp-session":
                case "urn:xmpp:ping":
                    reply(iq, null);
                    return;
                case "convo:chat:heartbeat":
                case RECENT:
                    heartbeat(q, ns.equals(RECENT), r);
                    break;
                case "convo:chat:history:chats":
                    r.add(basicInfo());
                    El range = q.kid("range", null);
                    for (ChatRec c : page(range)) r.add(chatEl(c, -1));
                    break;
                case "convo:chat:history:messages":
                    if (!history(q, r)) {
                        error(iq, "item-not-found");
                        return;
                    }
                    break;
                case "convo:chat:info":
                    // a chat without messages yet (or not this user's) answers as an empty chat
                    ChatRec info = mine(q.kid("chat", null));
                    r.add(info != null ? chatEl(info, -1) : new El("chat").attr("id", q.kid("chat", null) == null ? null : q.kid("chat", null).attr("id")));
                    break;
                case "convo:chat:basic:info":
                    r.add(basicInfo());
                    break;
                case "convo:chat:mute":
                case "convo:chat:mark:read":
                    ChatRec c = mine(q.kid("chat", null));
                    if (c == null) {
                        error(iq, "item-not-found");
                        return;
                    }
                    Part me = c.parts.get(userId());
                    if (ns.equals("convo:chat:mute")) {
                        me.muted = "mute".equals(q.kid("chat", null).attr("action"));
                    } else {
                        me.lastSeen = c.messages.size();
                        me.unread = 0;
                    }
                    r = q.copy();
                    break;
                case "convo:chat:message:update":
                    r = update(q);
                    if (r == null) {
                        error(iq, "item-not-found");
                        return;
                    }
                    break;
                case "convo:app:focus:gain":
                case "convo:app:focus:loose":
                    break;
                case "convo:jabber:iq:roster":
                    El presences = r.add(new El("presences").attr("xmlns", "convo:presence:batched"));
                    for (Map.Entry<String, List<Conn>> e : online.entrySet())
                        if (!e.getValue().isEmpty() && accountOf(e.getKey()).equals(accountOf(local)))
                            presences.add(new El("item").attr("user_id", userIdOf(e.getKey())).attr("device", "mobile")
                                    .attr("type", "available").attr("value", "available"));
                    break;
                case "convo:pubsub:subscribe":
                case "convo:pubsub:unsubscribe":
                case "convo:pubsub:item:publish":
                case "convo:pubsub:item:delete":
                case "convo:pubsub:node:delete":
                    r = pubsub(q, ns);
                    break;
                default:
                    error(iq, "service-unavailable");
                    return;
            }
            reply(iq, r);
        }

        /** The chat named by a request's chat element, if this user takes part in it. */
        private ChatRec mine(El chat) {
            ChatRec c = chat == null ? null : chats.get(chat.attr("id") != null ? chat.attr("id") : chat.attr("chat_id"));
            return c != null && c.parts.containsKey(userId()) ? c : null;
        }

        private List<ChatRec> myChats() {
            List<ChatRec> list = new ArrayList<>();
            for (ChatRec c : chats.values()) if (c.parts.containsKey(userId())) list.add(c);
            list.sort((a, b) -> Long.compare(b.lastTs, a.lastTs));
            return list;
        }

        /** The chats of one page: range from_index..to_index (1-based, newest first), else the first page. */
        private List<ChatRec> page(El range) {
            List<ChatRec> all = myChats();
            int from = range == null ? 1 : (int) Math.max(1, num(range.attr("from_index")));
            int to = range == null || num(range.attr("to_index")) <= 0 ? from + PAGE - 1 : (int) num(range.attr("to_index"));
            return from > all.size() ? new ArrayList<>() : all.subList(from - 1, Math.min(to, all.size()));
        }

        private El basicInfo() {
            int unreadChats = 0;
            for (ChatRec c : myChats()) if (c.parts.get(userId()).unread > 0) unreadChats++;
            return new El("basic-info").attr("timestamp", System.currentTimeMillis()).attr("unread_chats_count", unreadChats);
        }

        /**
         * A chat as this user sees it, with its participants and its messages after sequence
         * number afterSeq (at most the last page of them; none when afterSeq is negative).
         */
        private El chatEl(ChatRec c, long afterSeq) {
            Part me = c.parts.get(userId());
            El last = c.messages.isEmpty() ? null : seenBy(c, c.messages.get(c.messages.size() - 1), userId());
            El lastBody = last == null ? null : last.kid("body", null);
            El lastCm = last == null ? null : last.kid("convo-message", MSG);
            String title = c.title;
            if (!c.group)
                for (Map.Entry<String, Part> p : c.parts.entrySet()) if (!p.getKey().equals(userId())) title = p.getValue().name;
            El e = new El("chat").attr("id", c.id).attr("type", c.group ? "groupchat" : "chat").attr("title", title)
                    .attr("unread_count", me.unread).attr("mute", me.muted).attr("sequence_number", c.messages.size())
                    .attr("last_message", lastBody == null ? null : lastBody.text.toString())
                    .attr("last_message_time", c.lastTs).attr("last_message_timestamp", c.lastTs)
                    .attr("last_message_is_deleted", lastCm != null && lastCm.attr("is_deleted") != null ? lastCm.attr("is_deleted") : "0")
                    .attr("chat_icon_version", c.icon).attr("participants_count", c.parts.size());
            El parts = e.add(new El("participants"));
            for (Map.Entry<String, Part> p : c.parts.entrySet())
                parts.add(new El("participant").attr("id", p.getKey()).attr("name", p.getValue().name)
                        .attr("status", p.getValue().left ? "left" : "joined").attr("status_timestamp", p.getValue().statusTs)
                        .attr("last_seen_message_sequence_number", p.getValue().lastSeen));
            long from = Math.max(afterSeq, c.messages.size() - PAGE);
            for (long seq = from + 1; afterSeq >= 0 && seq <= c.messages.size(); seq++) e.add(seenBy(c, c.messages.get((int) seq - 1), userId()));
            return e;
        }

        /**
         * Recent chats (a page of the newest chats) or a heartbeat (chats changed since
         * last_timestamp). Each chat carries the messages after the sequence number that the
         * request lists for it, or only its last message when it lists none.
         */
        private void heartbeat(El q, boolean recent, El r) {
            r.add(basicInfo());
            Map<String, Long> known = new HashMap<>();
            El listed = recent ? q.kid("chats", null) : q;
            if (listed != null)
                for (El k : listed.kids) if (k.name.equals("chat")) known.put(k.attr("id"), num(k.attr("sequence_number")));
            El range = q.kid("range", null);
            List<ChatRec> list = recent ? page(range) : myChats();
            long since = num(q.attr("last_timestamp"));
            El chatsEl = r.add(new El("chats"));
            for (ChatRec c : list) {
                if (!recent && c.lastTs <= since) continue;
                chatsEl.add(chatEl(c, known.containsKey(c.id) ? known.get(c.id) : c.messages.size() - 1));
            }
            if (recent) {
                if (range != null) r.add(range.copy());
                El status = r.add(new El("chats-for-status-update"));
                El asked = q.kid("chats-for-status-update", null);
                if (asked != null)
                    for (El k : asked.kids) {
                        ChatRec c = mine(k);
                        if (c != null) status.add(chatEl(c, -1));
                    }
            }
        }

        /** Messages of a chat by sequence range, or by index range (index 1 is the newest). */
        private boolean history(El q, El r) {
            El chat = q.kid("chat", null);
            ChatRec c = mine(chat);
            if (c == null) return false;
            El range = chat.kid("range", null);
            int size = c.messages.size();
            long from, to;
            if (range != null && range.attr("from_sequence_number") != null) {
                from = num(range.attr("from_sequence_number"));
                to = num(range.attr("to_sequence_number"));
            } else {
                long fromIndex = range == null ? 1 : Math.max(1, num(range.attr("from_index")));
                long toIndex = range == null ? PAGE : num(range.attr("to_index"));
                from = size - toIndex + 1;
                to = size - fromIndex + 1;
            }
            El out = r.add(new El("chat").attr("id", c.id));
            for (long seq = Math.max(1, from); seq <= Math.min(size, to); seq++) out.add(seenBy(c, c.messages.get((int) seq - 1), userId()));
            return true;
        }

        /**
         * Deletes messages for this user only, or for everyone (then the others are told). The
         * answer names the action on each message, where the app reads it, and for everyone the
         * text that the rows show in the message's place (the app sends an empty body).
         */
        private El update(El q) {
            ChatRec c = mine(q.find("chat"));
            if (c == null) return null;
            boolean everyone = "deleteforeveryone".equals(q.attr("action"));
            q = q.copy();
            El msgs = q.find("messages");
            if (msgs != null) for (El m : msgs.kids) m.attr("action", q.attr("action"));
            if (everyone && msgs != null) {
                for (El m : msgs.kids) {
                    if (m.attr("body") == null || m.attr("body").isEmpty()) m.attr("body", "This message was deleted");
                    El stored = c.byId.get(m.attr("id"));
                    if (stored == null || !userIdOf(local).equals(userFrom(stored))) continue;
                    stored.kid("convo-message", MSG).attr("is_deleted", "2");
                    El body = stored.kid("body", null);
                    if (body != null) {
                        body.text.setLength(0);
                        body.text(m.attr("body"));
                    }
                }
                for (String user : c.parts.keySet()) {
                    if (user.equals(userId())) continue;
                    El push = new El("iq").attr("type", "result").attr("id", UUID.randomUUID().toString())
                            .attr("from", "convochat@" + domain);
                    push.add(q.copy());
                    sendTo(accountOf(local) + ";" + user, push, null);
                }
            }
            return q;
        }

        private El pubsub(El q, String ns) {
            String node = q.attr("node_id");
            El r = q.copy();
            switch (ns) {
                case "convo:pubsub:subscribe":
                    subscribers.computeIfAbsent(node, k -> new LinkedHashSet<>()).add(local);
                    break;
                case "convo:pubsub:unsubscribe":
                    if (subscribers.containsKey(node)) subscribers.get(node).remove(local);
                    break;
                case "convo:pubsub:node:delete":
                    subscribers.remove(node);
                    break;
                default: // item:publish, item:delete
                    El item = r.kid("item", null);
                    if (item == null) break;
                    if (item.attr("id") == null) item.attr("id", UUID.randomUUID().toString());
                    if (item.attr("publisher_id") == null) item.attr("publisher_id", userId());
                    if (item.attr("timestamp") == null) item.attr("timestamp", System.currentTimeMillis());
                    El push = new El("message").attr("from", "convopubsub@" + domain);
                    push.add(new El("convo-pubsub").attr("xmlns", ns).attr("node_id", node)).add(item.copy());
                    for (String user : subscribers.getOrDefault(node, new LinkedHashSet<>())) sendTo(user, push, this);
            }
            return r;
        }

        // -------------------------------------------------------------- messages

        private void message(El m) {
            String id = m.attr("id");
            if (id != null) {
                El echo = new El("message").attr("id", id).attr("to", jid()).attr("from", domain);
                echo.add(new El("echo").attr("xmlns", "convo:echo"));
                send(echo.toString());
            }
            El cm = m.kid("convo-message", MSG);
            if (cm == null || cm.attr("chat_id") == null) return;
            String kind = cm.attr("message_type") == null ? "message" : cm.attr("message_type");
            // Ringing (501) and accepted (502) are passed on as call signals, like typing marks, not kept in the chat.
            if ("501".equals(cm.attr("is_system_message")) || "502".equals(cm.attr("is_system_message"))) kind = "composing";
            ChatRec c = chats.get(cm.attr("chat_id"));
            switch (kind) {
                case "composing":
                case "recording":
                    if (c != null) relay(c, m, false);
                    else if (cm.attr("for_user_id") != null) sendTo(accountOf(local) + ";" + cm.attr("for_user_id"), from(m), null);
                    return;
                case "recipient_ack":
                case "voice_ack":
                    if (c != null && c.parts.containsKey(userId())) ack(c, m, cm, kind.equals("recipient_ack"));
                    return;
                default:
                    chatMessage(c, m, cm, kind);
            }
        }

        private El from(El m) {
            El copy = m.copy();
            copy.attr("from", jid());
            return copy;
        }

        /** Sends a copy to every other member's connections (and this user's other connections when mine is set). */
        private void relay(ChatRec c, El m, boolean mine) {
            for (String user : c.parts.keySet())
                if (mine || !user.equals(userId())) sendTo(accountOf(local) + ";" + user, from(m), this);
        }

        private Part join(ChatRec c, String userId, String name, long now) {
            Part p = c.parts.get(userId);
            if (p == null) {
                p = new Part();
                p.statusTs = now;
                c.parts.put(userId, p);
            }
            if (name != null && !name.isEmpty()) p.name = name;
            return p;
        }

        /** A chat message: stored with the next sequence number, then sent to every member. */
        private void chatMessage(ChatRec c, El m, El cm, String kind) {
            long now = System.currentTimeMillis();
            boolean group = "groupchat".equals(m.attr("type"));
            if (c == null) {
                c = new ChatRec(cm.attr("chat_id"), group);
                chats.put(c.id, c);
            } else if (!c.parts.containsKey(userId()) && !"invite".equals(kind)) {
                return; // not a member of this chat
            }
            El stored = c.byId.get(m.attr("id"));
            if (stored != null) { // a retry of a stored message: confirm it again
                send(seenBy(c, stored, userId()).toString());
                return;
            }
            Part me = join(c, userId(), cm.attr("from_name"), now);
            if (!group && cm.attr("for_user_id") != null) join(c, cm.attr("for_user_id"), cm.attr("for_name"), now);
            El parts = m.kid("participants", "http://synodor.com/xmpp/chat/message/participants");
            if (parts != null) for (El p : parts.kids) join(c, p.attr("id"), p.attr("name"), now);
            El body = m.kid("body", null);
            String text = body == null ? "" : body.text.toString();
            switch (kind) {
                case "invite":
                    El inv = m.kid("invitees", "http://synodor.com/xmpp/chat/message/invitees");
                    if (inv != null) for (El p : inv.kids) join(c, p.attr("id"), p.attr("name"), now).left = false;
                    break;
                case "leave":
                    me.left = true;
                    me.statusTs = now;
                    break;
                case "chat_title_update":
                    c.title = text;
                    break;
                case "chat_icon":
                    c.icon = (int) num(text);
                    break;
                default:
            }
            stored = m.copy();
            stored.attr("from", jid());
            El scm = stored.kid("convo-message", MSG);
            if ("message_retry".equals(kind)) scm.attr("message_type", "message");
            scm.attr("sequence_number", c.messages.size() + 1).attr("timestamp", now);
            c.messages.add(stored);
            c.byId.put(m.attr("id"), stored);
            c.lastTs = now;
            me.lastSeen = c.messages.size();
            for (Map.Entry<String, Part> p : c.parts.entrySet())
                if (!p.getKey().equals(userId()) && !p.getValue().left) p.getValue().unread++;
            List<String> members = new ArrayList<>();
            for (Map.Entry<String, Part> p : c.parts.entrySet()) if (!p.getValue().left) members.add(p.getKey());
            backend.indexMessage(c.id, m.attr("id"), userId(), text, now, c.messages.size(), c.group, c.title, members);
            for (Map.Entry<String, Part> p : c.parts.entrySet())
                if (!p.getValue().left || p.getKey().equals(userId()))
                    sendTo(accountOf(local) + ";" + p.getKey(), seenBy(c, stored, p.getKey()), null);
        }

        /** A read (or voice played) receipt from this user up to the acked sequence number. */
        private void ack(ChatRec c, El m, El cm, boolean read) {
            Part me = c.parts.get(userId());
            if (read) {
                me.lastSeen = Math.max(me.lastSeen, num(cm.attr("sequence_number")));
                me.unread = 0;
                for (int i = (int) me.lastSeen; i < c.messages.size(); i++)
                    if (!userId().equals(userFrom(c.messages.get(i)))) me.unread++;
            }
            if (c.group && read) {
                El push = new El("message").attr("from", "convochat@" + domain);
                push.add(new El("chats").attr("xmlns", "convo:chat:ack:batched")).add(new El("chat").attr("id", c.id))
                        .add(new El("participants")).add(new El("participant").attr("id", userId()).attr("sequence_number", me.lastSeen));
                for (String user : c.parts.keySet()) sendTo(accountOf(local) + ";" + user, push, this);
                return;
            }
            relay(c, m, false);
            El own = from(m);
            own.kid("convo-message", MSG).attr("unread_count", me.unread);
            sendTo(local, own, this);
        }

        /**
         * A copy of a stored message as the user sees it. A call system message (110-117; the app
         * sends the user it names, or for a start the room, as its body) gets a readable text
         * computed from its code and that user, e.g. "Bob Baker declined the call" or "You left the call".
         */
        private El seenBy(ChatRec c, El stored, String user) {
            El m = stored.copy(), cm = m.kid("convo-message", MSG), body = m.kid("body", null);
            int code = (int) num(cm == null ? null : cm.attr("is_system_message"));
            if (code < 110 || code > 117 || body == null) return m;
            String from = userFrom(stored), said = body.text.toString().trim();
            El listed = m.find("call-participant");
            String named = code == 110 ? from : c.parts.containsKey(said) ? said : listed != null ? listed.attr("id") : from;
            String who = user.equals(named) ? "You" : nameOf(c, m, named);
            String text;
            switch (code) {
                case 110: text = who + " started the call"; break;
                case 113: text = who + (user.equals(named) ? " were busy" : " was busy"); break;
                case 114: text = who + " declined the call"; break;
                case 115: text = user.equals(named) && !named.equals(from) ? "You missed a call from " + nameOf(c, m, from) : who + " missed the call"; break;
                case 116: text = who + " left the call"; break;
                case 117: text = who + " ended the call"; break;
                default: text = who + " joined the call"; // 111 added, 112
            }
            body.text.setLength(0);
            body.text(text);
            return m;
        }

        /** A user's name: as the chat knows it, else as the call's participants name it. */
        private String nameOf(ChatRec c, El m, String user) {
            Part p = c.parts.get(user);
            if (p != null && p.name != null) return p.name;
            El parts = m.find("call-participants");
            if (parts != null) for (El k : parts.kids) if (user.equals(k.attr("id")) && k.attr("name") != null) return k.attr("name");
            return "Someone";
        }

        private String userFrom(El stored) {
            String from = stored.attr("from");
            return from == null ? null : userIdOf(from.substring(0, from.indexOf('@')));
        }
    }

    /** Sends a stanza to every bound connection of a user, except one. */
    private void sendTo(String local, El stanza, Conn except) {
        for (Conn c : online.getOrDefault(local, new ArrayList<>())) {
            if (c == except) continue;
            El copy = stanza.copy();
            copy.attr("to", c.jid());
            c.send(copy.toString());
        }
    }

    /** Starts this server and the HTTP back end that hands out its host, port and tokens. */
    public static void main(String[] args) throws Exception {
        int xmppPort = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StubServer[] http = new StubServer[1];
        XmppServer xmpp = start(xmppPort, System.getProperty("stubserver.xmpp.domain", "localhost"), new Backend() {
            @Override
            public boolean checkLogin(String accountId, String userId, String token) {
                return http[0] != null && http[0].checkXmppLogin(accountId, userId, token);
            }

            @Override
            public void indexMessage(String chatId, String messageId, String fromUserId, String body, long timestamp,
                                     long seqNo, boolean group, String title, List<String> members) {
                if (http[0] != null) http[0].indexChatMessage(chatId, messageId, fromUserId, body, timestamp, seqNo, group, title, members);
            }
        });
        System.setProperty("stubserver.xmpp.port", Integer.toString(xmpp.port()));
        http[0] = StubServer.start(httpPort);
        System.out.println("xmpp stub server listening on port " + xmpp.port() + ", http stub server on port " + http[0].port());
        System.out.flush();
    }
}
