package com.pspdfkit.framework;

import android.content.Context;
import android.view.MotionEvent;

import com.pspdfkit.framework.views.utils.MultiGestureDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Top-level dispatcher which manages the wiring required in order to route gestures from the view
 * to the correct {@link GestureHandler} in {@link #dispatchTouchEvent(MotionEvent)}.
 */
public final class GestureDispatcher {

    private final class DispatchingGestureListener extends MultiGestureDetector.MultiGestureListener {
        @Override
        public void physicalTouchUp(MotionEvent e) {
            // With a claimed touch, only the claimer hears up and cancel. Otherwise every
            // registered handler does, even those that accepted no gesture.
            if (activeHandler != null) {
                activeHandler.onTouchUp(e);
            } else {
                for (GestureHandler handler : handlers) {
                    handler.onTouchUp(e);
                }
            }
        }

        @Override
        public void physicalTouchCanceled(MotionEvent e) {
            if (activeHandler != null) {
                activeHandler.onTouchCancel(e);
            } else {
                for (GestureHandler handler : handlers) {
                    handler.onTouchCancel(e);
                }
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            final List<GestureHandler> longPressHandlers = handlersByType.get(GestureType.LongPress);
            final int handlerCount = longPressHandlers.size();
            // The first handler returning true wins. Every other handler in the list, including
            // earlier ones that returned false, is then cancelled. If none returns true, nothing
            // is cancelled.
            for (int idx = 0; idx < handlerCount; ++idx) {

                // Unroll the cancel and return the event whose handler returns true in order to
                // avoid sending cancellation events to unneeded GestureHandler instances.
                if (longPressHandlers.get(idx).onLongPressConfirmed(e)) {
                    // Cancel all events but the one that returned true.
                    for (int cancelIdx = 0; cancelIdx < handlerCount; ++cancelIdx) {
                        if (cancelIdx != idx) {
                            longPressHandlers.get(cancelIdx).onTouchCancel(e);
                        }
                    }
                    return;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            // This list is changed in place and persists across the scroll events of a touch,
            // until the next onDown rebuilds it.
            final List<GestureHandler> scrollHandlers = handlersByType.get(GestureType.Scroll);

            // Unlike other gesture types, we do a hybrid claim for scrolling: handlers that
            // reject a scroll event are removed for the rest of the scroll, and the first handler
            // that accepts it keeps receiving the scroll on its own.
            Iterator<GestureHandler> it = scrollHandlers.iterator();
            GestureHandler scrollHandler = null;
            while (it.hasNext()) {
                scrollHandler = it.next();
                if (scrollHandler.onScroll(e1, e2, distanceX, distanceY)) {
                    result = true;
                    break;
                } else {
                    scrollHandler = null;
                    it.remove();
                }
            }
            // Clear out non-related handlers once we have the first correct one.

            if (scrollHandlers.size() > 1) {
                scrollHandlers.clear();
                scrollHandlers.add(scrollHandler);
            }
            return result;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            boolean foundHandler = false;
            // The claim is re-evaluated on every down. Among several claimers, the winner follows
            // HashSet iteration order, not registration order.
            activeHandler = null;
            for (GestureHandler handler : handlers) {
                if (handler.claimsTouch(e)) {
                    activeHandler = handler;
                    break;
                }
            }
            if (activeHandler != null) {
                activeHandler.onTouchDown(e);
                // When a handler claims the touch, it becomes the only entry for each type it is
                // registered for and accepts. Every other type's list ends up empty.
                for (GestureType type : handlerSets.keySet()) {
                    final List<GestureHandler> handlers = handlersByType.get(type);
                    handlers.clear();
                    if (handlerSets.get(type).getHandlers().contains(activeHandler) &&
                            activeHandler.acceptsGesture(type, e)) {
                        handlers.add(activeHandler);
                        foundHandler = true;
                    }
                }
            } else {
                // Two passes, in order to avoid exposing MotionEvent to handlers that have rejected it.
                for (GestureHandler handler : handlers) {
                    // Every handler sees the down before being asked about gesture types, even if
                    // it then accepts none.
                    handler.onTouchDown(e);
                }
                for (GestureType type : handlerSets.keySet()) {
                    final List<GestureHandler> handlers = handlersByType.get(type);
                    handlers.clear();
                    // Handlers are asked in the order given to setHandlers, and that order decides
                    // who is offered taps first.
                    for (GestureHandler handler : handlerSets.get(type).getHandlers()) {
                        if (handler.acceptsGesture(type, e)) {
                            foundHandler = true;
                            handlers.add(handler);
                        }
                    }
                }
            }

            return foundHandler;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            boolean handled = false;
            for (GestureHandler handler : handlersByType.get(GestureType.DoubleTap)) {
                // The assignment is intentional: the first handler returning true ends the loop.
                if (handled = handler.onDoubleTapped(e)) {
                    break;
                }
            }

            // MotionEvent no longer desired, so clear out handlers
            handlersByType.get(GestureType.DoubleTap).clear();
            return handled;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean handled = false;
            for (GestureHandler handler : handlersByType.get(GestureType.Tap)) {
                if (handled = handler.onSingleTap(e)) {
                    break;
                }
            }

            // MotionEvent no longer desired, so clear out handlers.
            handlersByType.get(GestureType.Tap).clear();
            return handled;
        }
    }

    private MultiGestureDetector gestureDetector;

    private Map<GestureType, GestureHandlerSet> handlerSets;

    private Map<GestureType, List<GestureHandler>> handlersByType;

    private final Set<GestureHandler> handlers = new HashSet<>();

    private GestureHandler activeHandler;

    public GestureDispatcher(Context context) {
        this.gestureDetector = new MultiGestureDetector(context, new DispatchingGestureListener(), (byte) 0);
        this.gestureDetector.setLongPressEnabled(true);
        this.gestureDetector.enableDoubleTap();
        this.handlerSets = new HashMap<>();
        this.handlersByType = new HashMap<>();
        // Every type gets an empty list up front, so lookups in the callbacks never return null,
        // even for types with no handlers set.
        for (GestureType type : GestureType.values()) {
            handlersByType.put(type, new ArrayList<GestureHandler>());
        }
    }

    /**
     * Set a gesture handler for use with gestures of a specific type.
     *
     * @param type     the type of gesture
     * @param handlers one or more handlers for gestures
     */
    public void setHandlers(final GestureType type, final GestureHandler... handlers) {
        // This replaces any earlier handlers for this type. The combined set is rebuilt from all
        // types, so a handler that appears under several types is stored once.
        GestureHandlerSet.ArrayGestureHandlerSet handlerSet = new GestureHandlerSet.ArrayGestureHandlerSet(handlers);
        handlerSets.put(type, handlerSet);
        this.handlers.clear();
        for (GestureHandlerSet set : handlerSets.values()) {
            this.handlers.addAll(set.getHandlers());
        }
    }

    public boolean dispatchTouchEvent(final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
