/*
 * Stand-in for com.onegravity.rteditor.RTEditorMovementMethod of the Android-RTEditor library,
 * which no registry serves (README, "Stand-ins"): caret movement in an RTEditText, and a tap on a
 * link opens it.
 */
package com.onegravity.rteditor;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class RTEditorMovementMethod extends ArrowKeyMovementMethod {

    /**
     * Edge flags an editor gives a touch that must not open a link.
     */
    private static final int NO_LINK_TOUCH = -10;

    /**
     * Bounds of the touched line. Shared by every editor, so it is used under its own lock.
     */
    public static final Rect sLineBounds = new Rect();

    private static RTEditorMovementMethod instance;

    public static synchronized RTEditorMovementMethod getInstance() {
        if (instance == null) {
            instance = new RTEditorMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getEdgeFlags() != NO_LINK_TOUCH) {
            ClickableSpan link = linkAt(widget, buffer, event);
            if (link != null) {
                link.onClick(widget);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static ClickableSpan linkAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        synchronized (sLineBounds) {
            layout.getLineBounds(line, sLineBounds);
            if (!sLineBounds.contains(x, y)) {
                return null;
            }
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
