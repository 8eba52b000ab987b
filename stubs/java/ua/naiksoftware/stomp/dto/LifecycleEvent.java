/*
 * Stand-in for ua.naiksoftware.stomp.dto.LifecycleEvent (StompProtocolAndroid), which no
 * registry serves: the transport's state changes, with the exception of an ERROR.
 */
package ua.naiksoftware.stomp.dto;

public class LifecycleEvent {

    public enum Type { OPENED, CLOSED, ERROR }

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
