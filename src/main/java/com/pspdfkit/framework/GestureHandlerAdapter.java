package com.pspdfkit.framework;

import android.view.MotionEvent;

import com.pspdfkit.utils.PdfLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Convenience adapter for implementing {@link GestureHandler}, with the ability to accept each
 * of {@link GestureType#Tap}, {@link GestureType#DoubleTap}, {@link GestureType#LongPress} and
 * {@link GestureType#Scroll} separately on touch down.
 */
public abstract class GestureHandlerAdapter implements GestureHandler {

    /**
     * Define behavior for the given tap down event.
     *
     * @param ev the down event that can claim the tap
     * @return whether this handler wants to receive the tap of the current touch.
     */
    public boolean acceptsTap(MotionEvent ev) {
        // By default every gesture is rejected, so a subclass receives only the types whose
        // accepts method it overrides.
        return false;
    }

    /**
     * See {@link #acceptsTap(MotionEvent)}.
     *
     * @param ev the down event that can claim the double tap
     * @return whether this handler wants to receive the double tap of the current touch.
     */
    public boolean acceptsDoubleTap(MotionEvent ev) {
        return false;
    }

    /**
     * See {@link #acceptsTap(MotionEvent)}.
     *
     * @return whether this handler wants to receive the long press of the current touch.
     */
    public boolean acceptsLongPress() { return false; }

    /**
     * See {@link #acceptsTap(MotionEvent)}.
     *
     * @param e the down event that can claim the scroll
     * @return whether this handler wants to receive the scroll of the current touch.
     */
    public boolean acceptsScroll(MotionEvent e) {
        return false;
    }

    @Override
    public boolean claimsTouch(MotionEvent ev) {
        // By default the touch is not claimed, so it is shared with the other handlers.
        return false;
    }

    @Override
    public void onTouchDown(MotionEvent ev) {
    }

    @Override
    public void onTouchUp(MotionEvent ev) {
    }

    @Override
    public void onTouchCancel(MotionEvent ev) {
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onLongPressConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapped(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX,
                            final float distanceY) {
        return false;
    }

    @Override
    public final boolean acceptsGesture(GestureType type, MotionEvent e) {
        // All four current constants are mapped. A constant added without a case here is logged
        // and rejected.
        switch (type) {
            case Tap:
                return acceptsTap(e);
            case DoubleTap:
                return acceptsDoubleTap(e);
            case LongPress:
                return acceptsLongPress();
            case Scroll:
                return acceptsScroll(e);
            default:
                PdfLog.e("PSPDFKit.Gestures", "Encountered unhandled gesture %s", type);
                return false;
        }
    }

    /**
     * Presents several handlers as one. The given list is held as passed, not copied. The accepts
     * methods take every child without asking the child's own acceptsGesture. As a result, the
     * composite accepts every type whenever it has at least one child, and rejects all types when
     * the list is empty.
     */
    public static final class CompositeGestureHandler extends GestureHandlerAdapter {

        private final List<GestureHandler> handlers;

        // Handlers that receive each gesture type of the current touch.
        private final List<GestureHandler> tapHandlers;
        private final List<GestureHandler> doubleTapHandlers;
        private final List<GestureHandler> longPressHandlers;
        private final List<GestureHandler> scrollHandlers;

        public CompositeGestureHandler(List<GestureHandler> handlers) {
            this.handlers = handlers;

            // Cache these with a fairly sane size to avoid internal resizing at runtime.
            tapHandlers = new ArrayList<>(handlers.size());
            doubleTapHandlers = new ArrayList<>(handlers.size());
            longPressHandlers = new ArrayList<>(handlers.size());
            scrollHandlers = new ArrayList<>(handlers.size());
        }

        @Override
        public final boolean acceptsTap(MotionEvent e) {
            // This is rebuilt on every down, so the tap list never carries handlers over from an
            // earlier touch.
            tapHandlers.clear();
            for (final GestureHandler handler : handlers) {
                tapHandlers.add(handler);
            }
            // The size of this collection determines whether to dispatch taps or not.
            return !tapHandlers.isEmpty();
        }

        @Override
        public final boolean acceptsDoubleTap(MotionEvent e) {
            doubleTapHandlers.clear();
            for (final GestureHandler handler : handlers) {
                doubleTapHandlers.add(handler);
            }
            // The size of this collection determines whether to dispatch double taps or not.
            return !doubleTapHandlers.isEmpty();
        }

        @Override
        public final boolean acceptsLongPress() {
            longPressHandlers.clear();
            for (final GestureHandler handler : handlers) {
                longPressHandlers.add(handler);
            }
            // The size of this collection determines whether to dispatch long presses or not.
            return !longPressHandlers.isEmpty();
        }

        @Override
        public final boolean acceptsScroll(MotionEvent e) {
            scrollHandlers.clear();
            for (final GestureHandler handler : handlers) {
                scrollHandlers.add(handler);
            }
            // The size of this collection determines whether to dispatch scrolls or not.
            return !scrollHandlers.isEmpty();
        }

        @Override
        public final void onTouchDown(MotionEvent ev) {
            // Down, up and cancel go to every child, whatever gestures they would accept. A cancel
            // from the dispatcher therefore reaches all children.
            for (final GestureHandler handler : handlers) {
                handler.onTouchDown(ev);
            }
        }

        @Override
        public final void onTouchUp(MotionEvent ev) {
            for (final GestureHandler handler : handlers) {
                handler.onTouchUp(ev);
            }
        }

        @Override
        public final void onTouchCancel(MotionEvent ev) {
            for (final GestureHandler handler : handlers) {
                handler.onTouchCancel(ev);
            }
        }

        @Override
        public final boolean onSingleTap(MotionEvent e) {
            // Iterate until the first handler returns true.
            boolean tapped = false;
            // Children after the first one returning true are not called. Because the list is
            // cleared afterwards, a second tap in the same touch reaches nobody and returns false.
            for (final GestureHandler handler : tapHandlers) {
                tapped = handler.onSingleTap(e);
                if (tapped) {
                    break;
                }
            }
            // Release the handlers once the gesture is delivered.
            tapHandlers.clear();
            return tapped;
        }

        @Override
        public final boolean onDoubleTapped(MotionEvent e) {
            // Iterate until the first handler returns true.
            boolean doubleTapped = false;
            for (final GestureHandler handler : doubleTapHandlers) {
                doubleTapped = handler.onDoubleTapped(e);
                if (doubleTapped) {
                    break;
                }
            }
            // Release the handlers once the gesture is delivered.
            doubleTapHandlers.clear();
            return doubleTapped;
        }

        @Override
        public final boolean onLongPressConfirmed(MotionEvent e) {
            // First handler to return true wins...
            boolean longPressed = false;
            // Children after the winner are not called, and this method sends no cancel to the
            // others. Cancelling them is left to onTouchCancel.
            for (final GestureHandler handler : longPressHandlers) {
                longPressed = handler.onLongPressConfirmed(e);
                if (longPressed) {
                    break;
                }
            }
            // Release the handlers once the gesture is delivered.
            longPressHandlers.clear();
            return longPressed;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX,
                                      final float distanceY) {
            GestureHandler scrollHandler = null;
            // After the first scroll event, the list holds only the child that accepted. If no
            // child accepted, the list is empty, and every later scroll of the touch returns false
            // until acceptsScroll runs again.
            Iterator<GestureHandler> iterator = scrollHandlers.iterator();
            while (iterator.hasNext()) {
                final GestureHandler handler = iterator.next();
                if (handler.onScroll(e1, e2, distanceX, distanceY)) {
                    scrollHandler = handler;
                    break;
                }
            }

            // Only the handler that accepted the scroll keeps receiving it.
            scrollHandlers.clear();
            if (scrollHandler != null) {
                scrollHandlers.add(scrollHandler);
            }
            return scrollHandler != null;
        }

    }
}
