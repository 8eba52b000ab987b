/*
 * Lists the kinds of action a feed click can stand for; carousel views are tagged with FILE.
 */
package com.synodor.android.ui.feed;

public enum FeedItemActionOption {

    LIKE, COMMENT, POST_COMMENT, LIKES, COMMENTS, OPTION, FILE, FEED, REPLY;
}
