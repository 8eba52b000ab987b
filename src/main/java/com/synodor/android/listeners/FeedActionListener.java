/*
 * Routes user actions on a feed item to the screens that handle them: the detail view, the comment
 * panel, the likes list, the gallery, a chat started from search values, or the item's menu. The
 * feed UI calls these methods, and the implementer decides how to show each destination. Several
 * calls pass a transition name, animation data, an avatar id or a start position along with the
 * item.
 */
package com.synodor.android.listeners;

import com.synodor.android.Callback;
import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.gallery.GalleryFragment;

import java.util.HashMap;
import java.util.List;

public interface FeedActionListener
{
    /**
     * Takes eleven arguments in a fixed order. Booleans sit side by side (isNoteClick with
     * hasDescription, isFromNotification with scrollToLastComment), so a swapped pair still
     * compiles and callers must match positions carefully.
     */
    void openDetailViewWithFeedItem(FeedItem feedItem,
                                           boolean isNoteClick,
                                           boolean hasDescription,
                                           String transitionName,
                                           String avatarXmppId,
                                           DetailFragment.AnimationData animationData,
                                           boolean isFromNotification,
                                           boolean scrollToLastComment ,
                                           OnclickReplyOptionListener onclickReplyOptionListener,
                                           int position,
                                           String from
    );

    /**
     * Besides the item and transition data, takes an eventId and an isForNotification flag. Two
     * String parameters sit near each other, so their order matters at call sites.
     */
    void openCommentPanelWithFeedItem(FeedItem feedItem,
                                             String transitionName,
                                             boolean isThreadCommentClick,
                                             String avatarXmppId,
                                             String eventId,
                                             boolean isForNotification);

    /**
     * Takes the liker ids as a separate list, alongside the DetailResponse, the post id and the
     * FeedItem itself.
     */
    void openLikesFragment(DetailResponse detailResponse, List<String> likedBy, boolean welrelorMylikes, String from, String postId, FeedItem feedItem);
    /**
     * Takes a start int array and a GalleryFragment.PositionRectProvider together with the item
     * and its transition name.
     */
    void openGalleryWithFeedItem(FeedItem feedItem,
                                        String transitionName,
                                        int[] start,
                                        boolean isThreadCount,
                                        GalleryFragment.PositionRectProvider startPositionRectProvider);

    /**
     * Takes a map of String keys to arbitrary Object values. Which keys and value types are used
     * is settled between caller and implementer, not by this signature.
     */
    public void startChatWithSearch(HashMap<String, Object> strings);
    /**
     * handler is com.synodor.android.Callback, not an Android Handler.
     */
    void showFeedMenu(FeedItem feedItem, Callback handler, OnclickReplyOptionListener onclickReplyOptionListener);
}
