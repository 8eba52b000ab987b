/*
 * Wraps a NativePageCache and removes cached pages by keys built from a document's uid and a page
 * index. Removal is returned as a lazy Completable, so nothing leaves the cache until a caller
 * subscribes. Resizing and clearing act on the native cache at once.
 */
package com.pspdfkit.framework;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativePageCache;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * <p>Manages the native page cache.</p>
 */
public final class PageCache {

  private NativePageCache cache;

  public PageCache(NativePageCache cache) {
    this.cache = cache;
  }

  /**
   * Set the number of pages to keep in cache.
   */
  public synchronized final void setCacheSize(final int size) {
    cache.setSize(size);
  }

  public final Completable removePage(PdfDocument document, int pageIndex) {
    return removePages(document, Collections.singletonList(pageIndex));
  }

  /**
   * The page count is read when this method is called, not when the Completable runs.
   */
  public final Completable removeDocument(PdfDocument document) {
    final int pageCount = document.getPageCount();
    final List<Integer> pages = new ArrayList<>(pageCount);
    for (int i = 0; i < pageCount; ++i) {
      pages.add(i);
    }
    return removePages(document, pages);
  }

  /**
   * Remove given pages from cache.
   */
  public final Completable removePages(final PdfDocument document, final Collection<Integer> pageIndexes) {
    // The action runs on subscription, and each new subscription repeats the removal.
    return Completable.fromAction(new Action() {
      @Override
      public void run() throws Exception {
        removePagesInternal(document, pageIndexes);
      }
    });
  }

  private void removePagesInternal(PdfDocument document, Collection pageIndexes) throws Exception {
    final String documentUid = document.getUid();
    for (int pageIndex : (Iterable<Integer>) pageIndexes) {
      cache.remove(getPageKey(documentUid, pageIndex));
    }
  }

  /**
   * Returns the cache page key that combines given
   * page index with document unique identifier.
   */
  public static String getPageKey(String documentUid, int pageIndex) {
    // Builds the key for the uid "abc" and page 3 as "d[abc]p[3]_".
    return String.format(Locale.getDefault(), "d[%s]p[%d]_", documentUid, pageIndex);
  }

  public final NativePageCache getCache() {
    return cache;
  }

  public final void clear() {
    cache.clear();
  }
}
