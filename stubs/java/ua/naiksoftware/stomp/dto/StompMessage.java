/*
 * Stand-in for ua.naiksoftware.stomp.dto.StompMessage (StompProtocolAndroid), which no registry
 * serves: one STOMP frame, parsed from and written to the wire text.
 */
package ua.naiksoftware.stomp.dto;

import java.util.LinkedHashMap;
import java.util.Map;

public class StompMessage {
    private final String command;
    private final Map<String, String> headers;
    private final String payload;

    public StompMessage(String command, Map<String, String> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getStompCommand() {
        return command;
    }

    public String findHeader(String name) {
        return headers.get(name);
    }

    public String getPayload() {
        return payload;
    }

    /** The frame as sent: command, headers, blank line, body, NUL. */
    public String compile() {
        StringBuilder b = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> h : headers.entrySet()) b.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        return b.append('\n').append(payload == null ? "" : payload).append('\0').toString();
    }

    /** One frame of wire text (without its NUL); null for a heart-beat (blank line). */
    public static StompMessage from(String frame) {
        int start = 0;
        while (start < frame.length() && (frame.charAt(start) == '\n' || frame.charAt(start) == '\r')) start++;
        if (start == frame.length()) return null;
        String text = frame.substring(start).replace("\r\n", "\n");
        int end = text.indexOf("\n\n");
        String head = end < 0 ? text : text.substring(0, end);
        String body = end < 0 ? "" : text.substring(end + 2);
        String[] lines = head.split("\n");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // STOMP 1.2: the first occurrence of a repeated header wins.
            if (colon > 0) headers.putIfAbsent(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        return new StompMessage(lines[0], headers, body);
    }
}
