/*
 * Lists bookmarks in a RecyclerView, one row per bookmark, and passes clicks, swipe-to-remove and
 * drag reordering on to a BookmarkListener. setBookmarks supplies the list and an optional
 * BookmarkPreviewProvider, applyColors supplies the palette, and setCurrentPage marks the rows on
 * the current page. onBindViewHolder builds each row from that state and, when a provider exists,
 * loads the page text and a thumbnail on the io scheduler and applies them on the main thread.
 * Drag moves reorder the shared list in place and set orderChanged. The new order is reported to
 * the listener, bookmark by bookmark, when drag handles are hidden or before a swipe is handled.
 */
package com.pspdfkit.framework;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.framework.utilities.ColorUtils;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.utils.Size;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public final class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> implements SwipeItemCallback.SwipeListener {

    /**
     * Kept by reference from setBookmarks, so sorting, drag moves and removals all change the
     * caller's list, and it must be mutable once it holds more than one item.
     */
    @NonNull
    private List<Bookmark> bookmarks;
    /**
     * Compared with Bookmark.getPageIndex, so it is a zero-based page index; rows on this page get
     * the arrow and the highlight text color.
     */
    private int currentPage = 0;
    @Nullable
    private BookmarkListener listener;
    @NonNull
    private Context       context;
    private int textColor;
    private int dimTextColor;
    private int highlightTextColor;
    /**
     * Row flash color: highlightTextColor with its alpha forced to 64 of 255, set in applyColors.
     */
    int highlightColor;
    private int backgroundColor;
    private int dragHandleIcon;
    private int dragHandleTint;
    private boolean dragHandlesVisible = false;
    /**
     * Set by every drag move and cleared only when drag handles are turned on; while it is set,
     * the list order may differ from what the listener was last told.
     */
    private boolean orderChanged = false;
    private Drawable arrowDrawable;
    @Nullable private BookmarkPreviewProvider dataProvider;
    /**
     * Adapter position whose next bind plays the flash animation; -1 means none. That bind resets
     * it to -1, so the flash plays once.
     */
    private int pendingHighlight = -1;

    /**
     * Holds a row's views plus its loading state. boundPage and boundVersion let onBindViewHolder
     * skip a new thumbnail render when the row already shows the same page at the same provider
     * revision.
     */
    public final class BookmarkViewHolder extends RecyclerView.ViewHolder {

        /**
         * The title view that will display the title of the bookmark, which could either be the
         * user-provided or the default.
         */
        @NonNull public final TextView titleView;

        /**
         * The page number view that displays the page number field that this bookmark points to.
         */
        @NonNull public final TextView pageNumberView;

        /**
         * Description view underneath {@link #titleView}.
         */
        @NonNull public final TextView descriptionView;

        /**
         * The image we use to display the thumbnail of the page pointed to by this bookmark.
         */
        @NonNull public final ImageView pageImage;

        /**
         * Contains {@link #pageImage}.
         */
        @NonNull public final View imageContainer;

        /**
         * Drag handle for manually reordering the bookmark list.
         */
        @NonNull public final ImageView dragHandle;

        /**
         * Subscriptions related to any loading for this item.
         */
        @NonNull public CompositeDisposable loadSubscriptions = new CompositeDisposable();

        /**
         * The last page index loaded into this view holder.
         */
        public int boundPage = -1;

        /**
         * The version reported by the preview provider when this view holder was loaded.
         */
        public int boundVersion = -1;

        BookmarkViewHolder(@NonNull View view) {
            super(view);

            imageContainer = view.findViewById(R.id.pspdf_bookmark_list_page_image_container);
            pageImage = view.findViewById(R.id.pspdf_bookmark_list_page_image);
            titleView = view.findViewById(R.id.pspdf__bookmark_list_item_title);
            pageNumberView =
                    view.findViewById(R.id.pspdf__bookmark_list_item_page_number);
            descriptionView =
                    view.findViewById(R.id.pspdf__bookmark_list_item_description);
            dragHandle = view.findViewById(R.id.pspdf__bookmark_list_drag_handle);

            view.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(@NonNull View v) {
            if (listener != null) {
                final int position = getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or layout is pending, and
                // bookmarks.get(-1) would throw.
                if (position == RecyclerView.NO_POSITION) return;
                listener.onBookmarkClicked(bookmarks.get(position), position);
            }
        }
    }

    /**
     * Until setBookmarks runs the list is empty. Until applyColors runs every color is 0 and
     * arrowDrawable is null, so rows bound earlier use those values.
     */
    public BookmarkAdapter(final @NonNull Context context, @Nullable BookmarkListener listener) {
        this.context = context;
        this.bookmarks = Collections.emptyList();
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the UUID hash, so a row keeps its id while drag moves shift its
        // position.
        return bookmarks.get(position).getUuid().hashCode();
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__outline_bookmarks_list_item, parent, false);
        return new BookmarkViewHolder(view);
    }

    /**
     * Sets every view the row uses, because a recycled holder still carries the previous
     * bookmark's text, tint, arrow and image. A row on currentPage also gets the arrow, the
     * highlight text color and a highlight-tinted drag handle.
     */
    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        final Bookmark bookmark = bookmarks.get(position);
        final int bookmarkPage = bookmark.getPageIndex();
        holder.itemView.setBackgroundColor(backgroundColor);
        holder.titleView.setTextColor(textColor);
        holder.pageNumberView.setTextColor(dimTextColor);
        holder.descriptionView.setTextColor(dimTextColor);

        Drawable dragHandleDrawable =
                DimensionUtils.getTintedDrawable(context, dragHandleIcon, dragHandleTint);
        holder.dragHandle.setImageDrawable(dragHandleDrawable);
        holder.dragHandle.setVisibility(dragHandlesVisible ? View.VISIBLE : View.GONE);

        // A null name falls back to the generic bookmark label.
        if (bookmark.getName() == null) {
            holder.titleView.setText(R.string.pspdf__bookmark);
        } else {
            holder.titleView.setText(bookmark.getName());
        }

        // The zero-based index is shown plus one, so page index 0 is labelled as page 1.
        holder.pageNumberView.setText(
                DateFormatUtils.getString(context, R.string.pspdf__annotation_list_page,
                        holder.pageNumberView, new Object[]{bookmarkPage + 1}));

        if (currentPage == bookmarkPage) {
            holder.pageNumberView.setCompoundDrawablesRelativeWithIntrinsicBounds(arrowDrawable,
                    null,
                    null,
                    null);
            holder.pageNumberView.setTextColor(highlightTextColor);
            holder.dragHandle.setImageDrawable(DimensionUtils.getTintedDrawable(context, dragHandleIcon, highlightTextColor));
        } else {
            holder.pageNumberView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null,
                    null,
                    null);
            holder.pageNumberView.setTextColor(dimTextColor);
        }

        // Cleared first so a recycled row never shows the previous bookmark's text. It stays empty
        // when there is no provider or when extraction fails.
        holder.descriptionView.setText("");
        // Matches the position set by setPendingHighlight. The ArgbEvaluator blends
        // backgroundColor into highlightColor and back, so after 750 ms the row flashes for 1000
        // ms and reaches highlightColor halfway through.
        if (holder.getAdapterPosition() == pendingHighlight) {
            pendingHighlight = -1;
            ValueAnimator animator = ValueAnimator.ofObject(
                    new ArgbEvaluator(), backgroundColor, highlightColor, backgroundColor);
            animator.setStartDelay(750L);
            animator.setDuration(1000L);
            animator.addUpdateListener(a -> setAnimatedBackground(holder, a));
            animator.start();
        }

        if (dataProvider != null) {
            // Disposes the loads started for whatever this holder showed before, so a late result
            // cannot land on the new row. A fresh CompositeDisposable is needed because a disposed
            // one also disposes anything added to it later.
            holder.loadSubscriptions.dispose();
            holder.loadSubscriptions = new CompositeDisposable();
            // Load the description and preview and inject the results when they arrive.
            if (dataProvider.getCachedPageText(bookmark) != null) {
                holder.descriptionView.setText(dataProvider.getCachedPageText(bookmark));
            } else {
                holder.loadSubscriptions.add(
                        dataProvider.extractPageText(bookmark)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(holder.descriptionView::setText, e -> { }));
            }

            // Renders again only when the page or the provider revision differs from what this
            // holder last loaded, or when the container is still transparent, for example because
            // the last render has not arrived or failed. Rebinds for color or current-page changes
            // then keep the shown image.
            if (holder.boundPage != bookmark.getPageIndex() || holder.boundVersion != dataProvider.getRevision() ||
                    holder.imageContainer.getAlpha() == 0) {
                holder.boundPage = bookmark.getPageIndex();
                holder.boundVersion = dataProvider.getRevision();
                // The image is hidden and emptied while loading, and the container is sized from
                // the dimension resources so the row keeps its placeholder size until the bitmap
                // arrives.
                holder.imageContainer.setAlpha(0);
                holder.pageImage.setImageBitmap(null);
                holder.pageImage.setVisibility(View.VISIBLE);

                final int imageWidth = context.getResources()
                        .getDimensionPixelSize(R.dimen.pspdf__bookmark_page_image_width);
                final int imageHeight = context.getResources()
                        .getDimensionPixelSize(R.dimen.pspdf__bookmark_page_image_height);
                holder.imageContainer.getLayoutParams().width = imageWidth;
                holder.imageContainer.getLayoutParams().height = imageHeight;

                holder.loadSubscriptions.add(
                        dataProvider.renderThumbnail(bookmark, new Size(imageWidth, imageHeight))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(b -> setPageBitmap(holder, b),
                                        e -> showPageError(holder, e)));
            }
        }
    }

    /**
     * Runs on every animation frame; the ArgbEvaluator yields the color as an Integer.
     */
    private static void setAnimatedBackground(BookmarkViewHolder holder, ValueAnimator a) {
        holder.itemView.setBackgroundColor((Integer) a.getAnimatedValue());
    }

    /**
     * Resizes the container to the bitmap it got, which may differ from the requested size, then
     * fades it in from the alpha 0 set before loading.
     */
    private static void setPageBitmap(BookmarkViewHolder holder, Bitmap bitmap) throws Exception {
        holder.imageContainer.getLayoutParams().width = bitmap.getWidth();
        holder.imageContainer.getLayoutParams().height = bitmap.getHeight();
        holder.pageImage.setImageBitmap(bitmap);
        holder.imageContainer.animate().alpha(1.0f);
    }

    /**
     * Shrinks the image area to a 1 pixel high container and hides the image. Alpha stays 0, so
     * the next bind of this row tries the render again.
     */
    private static void showPageError(BookmarkViewHolder holder, Throwable e) throws Exception {
        holder.imageContainer.getLayoutParams().height = 1;
        holder.pageImage.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * Sorts in place by Bookmark's natural ordering, so the caller's list is reordered too. A null
     * provider turns off text and thumbnail loading for later binds.
     */
    public void setBookmarks(@NonNull List<Bookmark> bookmarks, @Nullable BookmarkPreviewProvider dataProvider) {
        this.bookmarks = bookmarks;
        this.dataProvider = dataProvider;

        Collections.sort(bookmarks);

        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, because both the old and the new current-page rows change.
     */
    public void setCurrentPage(int pageIndex) {
        this.currentPage = pageIndex;

        notifyDataSetChanged();
    }

    /**
     * Sends no notification, so rows already bound keep their old colors until they are rebound.
     * For example, highlightTextColor 0xFF2196F3 gives highlightColor 0x402196F3, and the arrow is
     * tinted with highlightTextColor.
     */
    public void applyColors(int textColor, int highlightTextColor, int backgroundColor, int dragHandleTint, int dragHandleIcon) {
        this.textColor = textColor;
        this.dimTextColor = ColorUtils.getDimmedColor(textColor);
        this.highlightTextColor = highlightTextColor;
        this.highlightColor = Color.argb(64, Color.red(highlightTextColor), Color.green(highlightTextColor), Color.blue(highlightTextColor));
        this.backgroundColor = backgroundColor;
        this.dragHandleIcon = dragHandleIcon;
        this.dragHandleTint = dragHandleTint;
        this.arrowDrawable = DimensionUtils.tintDrawable(
                ContextCompat.getDrawable(context, R.drawable.pspdf__arrow_right), highlightTextColor);
    }

    /**
     * Adjacent swaps carry the dragged bookmark to target while the items between move one step
     * back. For example, moving 1 to 3 swaps (1,2) then (2,3), so A,B,C,D,E becomes A,C,D,B,E.
     */
    @Override public void onItemMoved(int fromPosition, int target) {
        // Shift all bookmarks from the old index to the new index.
        if (fromPosition < target) {
            for (int i = fromPosition; i < target; i++) {
                Collections.swap(bookmarks, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > target; i--) {
                Collections.swap(bookmarks, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, target);
        orderChanged = true;
    }

    /**
     * Pending order is reported before the listener decides, so it sees current positions. A row
     * that is not removed, including when there is no listener, is rebound so it is drawn in place
     * again.
     */
    @Override public void onItemSwiped(int position) {
        // Notify listener that the order has changed (makes sure all changes have been merged with the list).
        if (orderChanged) {
            notifyBookmarkOrderChanged();
        }

        Bookmark bookmark = bookmarks.get(position);
        boolean removeBookmark = listener != null ? listener.onBookmarkRemoveRequested(bookmark) : false;
        if (removeBookmark) {
            bookmarks.remove(position);
            notifyItemRemoved(position);
        } else {
            notifyItemChanged(position);
        }
    }

    public void setDragHandlesVisible(boolean dragHandlesVisible) {
        // Only a real change rebinds all rows, which shows or hides every drag handle.
        if (dragHandlesVisible != this.dragHandlesVisible) {
            this.dragHandlesVisible = dragHandlesVisible;
            notifyDataSetChanged();

            // When turning the drag handles on, reset the order changed flag.
            // When turning them off, make sure any order changes are merged with the current list.
            if (dragHandlesVisible) {
                this.orderChanged = false;
            } else if (orderChanged) {
                notifyBookmarkOrderChanged();
            }
        }
    }

    /**
     * The flash plays only if that row is bound while pendingHighlight still holds the position;
     * notifyItemChanged asks for that bind.
     */
    public void setPendingHighlight(int position) {
        this.pendingHighlight = position;
        notifyItemChanged(pendingHighlight);
    }

    /**
     * Reports every bookmark with its current index in list order from 0, not just the moved ones.
     * orderChanged is not cleared here, so later swipes report again until handles are turned on.
     */
    private void notifyBookmarkOrderChanged() {
        if (listener != null) {
            for (int i = 0; i < bookmarks.size(); ++i) {
                listener.onBookmarkPositionUpdated(bookmarks.get(i), i);
            }
        }
    }

    /**
     * Listener interface for receiving events triggered by {@link BookmarkAdapter}.
     */
    public interface BookmarkListener {
        /**
         * Triggered when a given bookmark in the list view is clicked.
         *
         * @param bookmark The bookmark which is being clicked.
         * @param position The position of the bookmark in the list.
         */
        void onBookmarkClicked(@NonNull Bookmark bookmark, int position);

        /**
         * Triggered when a given bookmark in the list view is swiped.
         *
         * @param bookmark The bookmark which is being swiped.
         * @return true if the bookmark should be removed from the listView, false otherwise.
         */
        boolean onBookmarkRemoveRequested(@NonNull Bookmark bookmark);

        /**
         * Triggered for each bookmark when the bookmark list order has been changed.
         *
         * @param bookmark The bookmark whose position is reported.
         * @param position The new position of the bookmark in the list.
         */
        void onBookmarkPositionUpdated(@NonNull Bookmark bookmark, int position);
    }
}
