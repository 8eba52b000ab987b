// Stand-in for the PDF SDK's com.pspdfkit.bookmarks.BookmarkProvider (not rebuilt; members the project's files call).
package com.pspdfkit.bookmarks;

public interface BookmarkProvider {
}
