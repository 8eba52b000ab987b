/*
 * Stand-in for fi.vtt.nubomedia.kurentoroomclientandroid.RoomError (on no Maven registry, README
 * "Stand-ins"): the error object of a JSON-RPC answer from the room server.
 */
package fi.vtt.nubomedia.kurentoroomclientandroid;

public class RoomError {
    private final int code;
    private final String message;

    public RoomError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RoomError " + code + ": " + message;
    }
}
