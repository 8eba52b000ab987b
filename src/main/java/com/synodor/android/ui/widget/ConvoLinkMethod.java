/*
 * Turns short taps on a TextView's spanned text into link actions. A tap is an ACTION_DOWN
 * followed by an ACTION_UP within 500 ms. The up position is mapped to a character offset; a URL
 * span at that offset goes to handleLink, and a map span opens map options instead. handleLink
 * sends app-specific links to an optional listener according to their kind, and opens any other
 * URL with a view intent. The class implements ConvoLinkMovementMethod's handler interface, so an
 * instance can also act as that class's link handler.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.UrlUtils;

public class ConvoLinkMethod extends ArrowKeyMovementMethod implements ConvoLinkMovementMethod.LinkClickHandler{
    private Context movementContext;
    /**
     * Starts at -1, so an ACTION_UP with no earlier down gives a difference far above 500 ms and
     * is ignored; every down overwrites it.
     */
    private long touchDownTime = -1;
    private String LOG_TAG = ConvoLinkMethod.class.getSimpleName();
    ConvoLinkMovementMethodListener convoLinkMovementMethodCallback;

    /**
     * Without a listener, handleLink ignores app-specific links and opens only plain URLs.
     */
    public ConvoLinkMethod(Context context) {
        movementContext = context;
    }

    public ConvoLinkMethod(Context context, ConvoLinkMovementMethodListener convoLinkMovementMethodCallback) {
        movementContext = context;
        this.convoLinkMovementMethodCallback = convoLinkMovementMethodCallback;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        }

        // A release 700 ms after the press counts as a long press and is skipped; a release at 300
        // ms is handled as a tap.
        if (action == MotionEvent.ACTION_UP && (System.currentTimeMillis() - touchDownTime) < 500) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Event coordinates are relative to the view, so padding is removed and scroll added
            // to get layout coordinates; a tap at y=120 with 20 px top padding and 300 px scrolled
            // maps to layout y=400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Both span kinds are looked up at the single tapped offset, and a URL span wins when
            // both cover the same character.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            HtmlParserUtil.MapClickableSpan[] mapClickableSpans = buffer.getSpans(off, off, HtmlParserUtil.MapClickableSpan.class);
            if (link.length != 0) {
                handleLink(widget, link[0].getURL());
                return true;
            }else if(mapClickableSpans.length > 0){
                // After the map options are shown, control falls through to the final return of
                // false.
                HtmlParserUtil.showMapOptions(movementContext, mapClickableSpans[0].url);
            }
        }

        // Any event that is not a short tap on a URL returns false here, and the superclass
        // handler is not called.
        return false;
    }

    @Override
    public void handleLink(TextView widget, String s){
        Log.v(ConvoMain.class.getSimpleName(), ": s = " + s.toString());
        Log.v(ConvoMain.class.getSimpleName(), ": s = ");
        if(convoLinkMovementMethodCallback == null && (UrlUtils.isWelrelorLink(s) || UrlUtils.isReplyLink(s)
                || UrlUtils.isReplyEmailLink(s) || UrlUtils.isLikeLink(s) || UrlUtils.isCountLink(s)
                || UrlUtils.isViewThreadLink(s) || UrlUtils.isHideThreadLink(s))){
            // No listener was given, so app-specific links have nothing to handle them.
            return;
        }
        // The tests run in this order, so a string that matches more than one goes to the first
        // matching handler; view and hide thread links share one callback, whose flag is true for
        // view links.
        if(UrlUtils.isWelrelorLink(s)){
            convoLinkMovementMethodCallback.handleIsWelrelorLink(widget,s);
        }else if(UrlUtils.isReplyLink(s)) {
            convoLinkMovementMethodCallback.handleIsReplyLink(widget,s);
        }else if (UrlUtils.isReplyEmailLink(s)) {
            convoLinkMovementMethodCallback.handleIsReplyEmailLink(widget,s);
        }else if (UrlUtils.isLikeLink(s)) {
            convoLinkMovementMethodCallback.handleIsLikeLink(widget,s);
        }else if (UrlUtils.isCountLink(s)){
            convoLinkMovementMethodCallback.handleIsCountLink(widget,s);
        }else if ((UrlUtils.isViewThreadLink(s)) || (UrlUtils.isHideThreadLink(s))) {
            convoLinkMovementMethodCallback.handleIsThreadLink(widget,s, UrlUtils.isViewThreadLink(s));
        }else {
            // Any other string is parsed as a URI and opened with ACTION_VIEW through
            // ConvoMain.context; an exception, such as no activity to handle it, is logged and not
            // rethrown.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                ConvoMain.context.startActivity(i);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }

        }
    }
}
