package com.pspdfkit.framework;

import com.pspdfkit.bookmarks.BookmarkProvider;

/**
 * Handler for bookmarks to work with bookmark save process.
 */
public interface BookmarkSaveHandler extends BookmarkProvider {

  /**
   * Called before the document is saved.
   */
  void prepareToSave();

  /**
   * Marks all bookmarks as saved to disk.
   */
  void markBookmarksAsSavedToDisk();
    
}
