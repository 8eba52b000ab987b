/*
 * Decides which four-value rectangle the gallery gets back for a chat image. While the gallery
 * shows the file it was opened on, it gets the array it was built with. After it moves to any
 * other non-empty file id, it gets an all-zero array. moveToFile sets the value that
 * getClosingRect later returns.
 */
package com.synodor.android.ui.chat;

import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.ui.gallery.GalleryFragment;

class ChatImageRectProvider implements GalleryFragment.PositionRectProvider {
   String currentFileId = null;
   int[] imageData = null;
   final String fileId;
   final int[] imageProperties;
   final ChatWindowFileLoader fileLoader;

   ChatImageRectProvider(ChatWindowFileLoader fileLoader, String fileId, int[] imageProperties) {
      this.fileLoader = fileLoader;
      this.fileId = fileId;
      this.imageProperties = imageProperties;
      this.currentFileId = fileId;
      this.imageData = imageProperties;
   }

   public int[] getClosingRect() {
      return this.imageData;
   }

   public int[] moveToFile(String newFileId) {
      // currentFileId is never reassigned after the constructor, so this always compares against
      // the opening file. An empty id is treated like the opening file.
      if (!newFileId.isEmpty() && !this.currentFileId.equals(newFileId)) {
         this.imageData = new int[]{0, 0, 0, 0};
      } else {
         this.imageData = this.imageProperties;
      }

      return this.imageData;
   }

   public FeedItem getClickedFeedItem() {
      return null;
   }
}
