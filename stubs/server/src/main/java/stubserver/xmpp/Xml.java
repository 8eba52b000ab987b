/*
 * Stand-in for the app's own XMPP server (see stubs/server/README.md): a small XML reader and
 * element tree for one XMPP stream. It reads tags one at a time, so an open stream header never
 * has to close; prefixes stay part of names ("stream:features") and namespaces are plain
 * xmlns attributes.
 */
package stubserver.xmpp;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {
    private Xml() {
    }

    /** An element: name, attributes in order, text and child elements. */
    static final class El {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<El> kids = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        /** Set on a tag read from the stream when it ended with "/>" (no children follow). */
        boolean empty;
        /** Set on an end tag read from the stream. */
        boolean end;

        El(String name) {
            this.name = name;
        }

        El attr(String key, Object value) {
            if (value != null) attrs.put(key, String.valueOf(value));
            return this;
        }

        String attr(String key) {
            return attrs.get(key);
        }

        El add(El kid) {
            kids.add(kid);
            return kid;
        }

        El text(String t) {
            text.append(t);
            return this;
        }

        /** The first child with this name, and with this xmlns when one is given. */
        El kid(String name, String xmlns) {
            for (El k : kids)
                if (k.name.equals(name) && (xmlns == null || xmlns.equals(k.attr("xmlns")))) return k;
            return null;
        }

        /** The first element with this name at any depth below this one. */
        El find(String name) {
            for (El k : kids) {
                if (k.name.equals(name)) return k;
                El f = k.find(name);
                if (f != null) return f;
            }
            return null;
        }

        El copy() {
            El c = new El(name);
            c.attrs.putAll(attrs);
            c.text.append(text);
            for (El k : kids) c.kids.add(k.copy());
            return c;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet())
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
            if (kids.isEmpty() && text.length() == 0) {
                sb.append("/>");
                return;
            }
            sb.append('>').append(escape(text.toString()));
            for (El k : kids) k.write(sb);
            sb.append("</").append(name).append('>');
        }
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Reads tags and text from a character stream. */
    static final class In {
        private final Reader in;
        private int pushed = -2;
        /** Text read before the last tag returned by next(). */
        final StringBuilder text = new StringBuilder();

        In(Reader in) {
            this.in = in;
        }

        private int read() throws IOException {
            if (pushed != -2) {
                int c = pushed;
                pushed = -2;
                return c;
            }
            return in.read();
        }

        private int readOrFail() throws IOException {
            int c = read();
            if (c < 0) throw new IOException("stream ended inside a tag");
            return c;
        }

        /** The next start or end tag, or null at the end of the stream. */
        El next() throws IOException {
            text.setLength(0);
            while (true) {
                int c = read();
                if (c < 0) return null;
                if (c != '<') {
                    text.append((char) c);
                    continue;
                }
                decode(text);
                c = readOrFail();
                if (c == '?' || c == '!') {
                    skipTo(c == '?' ? "?>" : ">");
                    text.setLength(0);
                    continue;
                }
                if (c == '/') {
                    El e = new El(word(readOrFail()));
                    e.end = true;
                    skipTo(">");
                    return e;
                }
                El e = new El(word(c));
                while (true) {
                    c = skipSpace(readOrFail());
                    if (c == '>') return e;
                    if (c == '/') {
                        skipTo(">");
                        e.empty = true;
                        return e;
                    }
                    String key = word(c);
                    c = skipSpace(readOrFail());
                    if (c != '=') throw new IOException("attribute without value: " + key);
                    int quote = skipSpace(readOrFail());
                    StringBuilder v = new StringBuilder();
                    for (c = readOrFail(); c != quote; c = readOrFail()) v.append((char) c);
                    decode(v);
                    e.attrs.put(key, v.toString());
                }
            }
        }

        /** The whole element that the start tag begins, children included. */
        El element(El start) throws IOException {
            if (start.empty) return start;
            while (true) {
                El t = next();
                if (t == null) throw new IOException("stream ended inside " + start.name);
                start.text.append(text);
                if (t.end) return start;
                start.kids.add(element(t));
            }
        }

        private int skipSpace(int c) throws IOException {
            while (Character.isWhitespace(c)) c = readOrFail();
            return c;
        }

        /** A name starting with c; the character after it is pushed back. */
        private String word(int c) throws IOException {
            StringBuilder sb = new StringBuilder();
            while (c != '>' && c != '/' && c != '=' && !Character.isWhitespace(c)) {
                sb.append((char) c);
                c = readOrFail();
            }
            pushed = c;
            return sb.toString();
        }

        private void skipTo(String end) throws IOException {
            int matched = 0;
            while (matched < end.length()) {
                int c = readOrFail();
                matched = c == end.charAt(matched) ? matched + 1 : (c == end.charAt(0) ? 1 : 0);
            }
        }
    }

    /** Replaces the five named entities and numeric references in place. */
    static void decode(StringBuilder sb) {
        int amp = sb.indexOf("&");
        while (amp >= 0) {
            int semi = sb.indexOf(";", amp);
            if (semi < 0) return;
            String ent = sb.substring(amp + 1, semi);
            String rep;
            switch (ent) {
                case "lt": rep = "<"; break;
                case "gt": rep = ">"; break;
                case "amp": rep = "&"; break;
                case "quot": rep = "\""; break;
                case "apos": rep = "'"; break;
                default:
                    try {
                        rep = new String(Character.toChars(ent.startsWith("#x")
                                ? Integer.parseInt(ent.substring(2), 16) : Integer.parseInt(ent.substring(1))));
                    } catch (RuntimeException e) {
                        rep = "&" + ent + ";";
                    }
            }
            sb.replace(amp, semi + 1, rep);
            amp = sb.indexOf("&", amp + rep.length());
        }
    }
}
