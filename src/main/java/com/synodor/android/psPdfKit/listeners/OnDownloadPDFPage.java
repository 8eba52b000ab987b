/*
 * Callback for opening a PDF view, which carries the feed item, page URIs, document URLs and JSON,
 * an image array, a rect provider for positions and the comment context.
 */
package com.synodor.android.psPdfKit.listeners;

import android.net.Uri;

import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.ui.gallery.GalleryFragment;

import java.util.List;

public interface OnDownloadPDFPage {
    void onOpenPDFView(FeedItem feedItem, List<Uri> uris, String initialPdfUrl, String threeDotmenuVisibility, boolean displayName, String fullDocumentWebUrl, String fullDocumentImageUrl, String documentJson, int[] images, GalleryFragment.PositionRectProvider rectProvider, boolean fromComment, Conversation conversations);
}
