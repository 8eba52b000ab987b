/*
 * Declares what a gallery overlay must do. It takes the item to show from a chat message, a feed
 * item or a plain file, and handles playback, crop and dialog callbacks. It also exposes its image
 * and thumbnail URIs and its fragments, and records which screen opened it as a restricted source
 * string.
 */
package com.synodor.android.ui.exo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.StringDef;

import com.synodor.android.model.CropResult;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.File;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.gallery.GalleryImageFragment;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.MessageFileInfo;

public interface OverlayInterface {

  String SOURCE_CHAT = "Chat";
  String SOURCE_NEWS_FEED = "News Feed";
  String SOURCE_COMMENT = "Comment";
  String SOURCE_DETAIL_VIEW = "Detail View";

  /**
   * StringDef lets lint flag any value passed to setSource or returned by getSource that is not
   * one of these four constants; nothing checks it at runtime.
   */
  @StringDef({SOURCE_CHAT, SOURCE_NEWS_FEED, SOURCE_COMMENT, SOURCE_DETAIL_VIEW})
  @interface Source {
  }

  void setData(MessageFileInfo messageFileInfo, Chat chat);
  void setData(FeedItemFile feedItemFile, FeedItem feedItem);
  void setData(ConvoFile file, String displayUri);
  void croppedFile(FeedItemFile feedItemFile, File file, CropResult cropResult);

  void onRelease();

  void pausePlayback();

  void resumePlayback();

  void setGalleryManagerCallback(GalleryOverlayFragment.GalleryManagerCallbacks GalleryManagerCallback);

  Drawable getBackgroundView();;

  void setOverlay(View overlay);

  String getImageUri();

  String getThumbUri();

  GalleryImageFragment getImageFragment();

  ConvoBaseFragment getFragment();

  void pause();

  void resume();

  void hideOverlay();

  void animateClose(int[] move, int[] scale);

  void setSource(@Source String source);

  @Source
  String getSource();

  void onCropStart(int cropMode);

  void onCropEnd();

  void onCommentButtonTopClick();

  void overlayOnHiddenChanged(boolean hidden);

  void dialogDismissed();

  void onDialogShow();

  String getToolTipText(Context context);
}
