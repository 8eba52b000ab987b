/*
 * A named group of gesture handlers; the array-backed implementation returns one fixed list for
 * every call.
 */
package com.pspdfkit.framework;

import java.util.Arrays;
import java.util.List;

public interface GestureHandlerSet {

    public static final class ArrayGestureHandlerSet implements GestureHandlerSet {

        private final List<GestureHandler> handlers;

        public ArrayGestureHandlerSet(GestureHandler... handlers) {
            // Arrays.asList gives a fixed-size view backed by the varargs array.
            this.handlers = Arrays.asList(handlers);
        }

        @Override
        public List<GestureHandler> getHandlers() {
            return handlers;
        }
    }

    /** Return the handlers that make up this set. */
    List<GestureHandler> getHandlers();
}
