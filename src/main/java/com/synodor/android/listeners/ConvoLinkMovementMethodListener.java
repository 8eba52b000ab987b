/*
 * Receives taps on the link kinds that a text view can hold (thread, reply, reply email, count,
 * like and Welrelor), each with the tapped widget and its URL.
 */
package com.synodor.android.listeners;

import android.widget.TextView;

public interface ConvoLinkMovementMethodListener
{

    public void handleIsThreadLink(TextView widget, String url, boolean isComment);
    public void handleIsReplyLink(TextView widget, String url);
    public void handleIsReplyEmailLink(TextView widget, String url) ;

    public void handleIsCountLink(TextView widget, String url);

    public void handleIsLikeLink(TextView widget, String url);

    public void handleIsWelrelorLink(TextView widget, String url);
}
