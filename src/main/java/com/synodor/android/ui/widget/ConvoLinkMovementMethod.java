/*
 * Arrow-key movement method that also finds short taps on links in a TextView. It passes the
 * tapped URL to a LinkClickHandler, or shows map options when a map span is tapped. Every event
 * that is not a consumed URL tap goes on to ArrowKeyMovementMethod, so normal cursor and selection
 * handling stays in place.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.synodor.android.util.HtmlParserUtil;

public class ConvoLinkMovementMethod extends ArrowKeyMovementMethod {
    private Context movementContext;
    /**
     * onTouchEvent calls this without a null check, so a tap on a URL span needs a non-null
     * handler; only handleLink(String) checks for null.
     */
    private LinkClickHandler linkClickHandler;
    private long touchDownTime = -1;
    private String LOG_TAG = ConvoLinkMovementMethod.class.getSimpleName();

    public ConvoLinkMovementMethod(Context context, LinkClickHandler mLinkClickHandler) {
        movementContext = context;
        this.linkClickHandler = mLinkClickHandler;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        }

        // Uses the same 500 ms window as ConvoLinkMethod; because touchDownTime starts at -1, a
        // release with no recorded press never counts as a tap.
        if (action == MotionEvent.ACTION_UP && (System.currentTimeMillis() - touchDownTime) < 500) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);

            int off = layout.getOffsetForHorizontal(line, x);

            if(buffer != null){
                if(off != 3)
                if(buffer.toString().contains("You started a call")){
                    off = 29;
                }
            }

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            HtmlParserUtil.MapClickableSpan[] mapClickableSpans = buffer.getSpans(off, off, HtmlParserUtil.MapClickableSpan.class);
            if (link.length != 0) {
                String s = link[0].getURL();
                // The handler receives a null widget here, so its code must not depend on that
                // argument.
                linkClickHandler.handleLink(null, s);

                return true;
            }else if(mapClickableSpans.length > 0){
                HtmlParserUtil.showMapOptions(movementContext, mapClickableSpans[0].url);
            }
        }

        // Map-span taps, long presses and all other actions end here, with the superclass deciding
        // the result.
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Lets callers route a URL through the same handler without a touch event; it does nothing if
     * no handler is set.
     */
    public void handleLink(String s){
        if(linkClickHandler != null) {
            linkClickHandler.handleLink(null, s);
        }
    }

    /**
     * ConvoLinkMethod implements this and dispatches each URL according to its kind.
     */
    public interface LinkClickHandler{
        void handleLink(TextView widget, String s);

    }
}
