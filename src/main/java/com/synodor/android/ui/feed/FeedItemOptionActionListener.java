package com.synodor.android.ui.feed;

import android.view.View;

import com.synodor.android.Callback;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.ui.gallery.GalleryFragment;

/**
 * Each onClickAction overload lets a click site pass only the context it has.
 */
public interface FeedItemOptionActionListener {

    /**
     * Callback for clicks on file item or file options like file ext etc.
     * @param feedItem The {@link FeedItem} container
     * @param clickedFile The file being clicked
     * @param actionOption option clicked e.g. comment, like, likes etc.
     */
    void onClickAction(FeedItem feedItem, FeedItemFile clickedFile, FeedItemActionOption actionOption);

    /**
     * Also carries the clicked view, its reel position and a position rect provider from the
     * gallery.
     */
    void onClickAction(FeedItem feedItem, FeedItemFile clickedFile, View view, int[] imageReelPos, GalleryFragment.PositionRectProvider positionRectProvider);

    void onClickAction(FeedItem clickedItem, boolean isInConvo, String convoId, String resourceId, final FeedItemActionOption actionOption, final int parentCommentPos, final int commentPos, final int likesCount, final int fileCount, final int replyCount, final int viewCount, final int itemPosition, final boolean showSystemUi, final int pagerFileCount, final int currentPagerFileCount, final boolean isFromGallery);

    void onClickAction(FeedItem clickedItem, FeedItemActionOption actionOption, Callback callback);
}
