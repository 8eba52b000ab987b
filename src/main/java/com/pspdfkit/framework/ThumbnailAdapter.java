/*
 * Supplies page thumbnails to a grid, either for the document or, while a NativeDocumentEditor is
 * set, for the editor's pages. Binding sizes each cell from the page's aspect ratio, shows a
 * paper-colored placeholder and queues a PendingThumbnail. A handler then runs
 * processNextThumbnail, which renders the queue by ascending page index on a computation thread,
 * each finished render starting the next. A finished bitmap replaces the placeholder only if the
 * cell still shows that page, and page highlighting is switched off while an editor is set.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.utilities.AnnotationConfigUtils;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.framework.utilities.DisposableUtils;
import com.pspdfkit.framework.utilities.RectUtils;
import com.pspdfkit.framework.views.document.editor.ThumbnailCellConfig;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.framework.views.document.editor.ThumbnailItemStyle;
import com.pspdfkit.framework.views.document.editor.ThumbnailItemView;
import com.pspdfkit.framework.views.document.editor.ThumbnailViewHolder;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.Size;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public final class ThumbnailAdapter extends RecyclerView.Adapter {

    @NonNull
    private final Context context;

    @NonNull
    private final InternalPdfDocument pageProvider;

    /**
     * While non-null, page count, page sizes and rendering come from the editor, and highlighting
     * is off.
     */
    @Nullable
    private NativeDocumentEditor documentEditor;

    @NonNull
    private final ThumbnailItemStyle labelStyle;

    @Nullable
    private final ThumbnailGridRecyclerView.ThumbnailGridListener thumbnailListener;

    private final ThumbnailCellConfig cellConfig;

    @NonNull
    private final Handler handler;

    /**
     * Kept as one instance so removeCallbacks can cancel an earlier delayed post.
     */
    @NonNull
    private final Runnable processNextRunnable = this::processNextThumbnail;

    private final int thumbnailWidth;
    private boolean showPageLabels;

    /**
     * Pending renders ordered by page index, lowest first; 15 is only the initial capacity.
     */
    @NonNull
    private final PriorityQueue<ThumbnailAdapter.PendingThumbnail> thumbnailQueue = new PriorityQueue<>(
        15,
        (t1, t2) -> {
            if (t1.pageIndex < t2.pageIndex) {
                return -1;
            } else if (t1.pageIndex == t2.pageIndex) {
                return 0;
            } else {
                return 1;
            }
        }
    );

    /**
     * Adapter position of the highlighted page, or -1 for none. It is kept while an editor is set,
     * so the highlight returns on the rebind after clearDocumentEditor.
     */
    private int highlightedPosition = -1;

    private boolean annotationsEnabled;

    @NonNull
    private List<PdfDrawableProvider> drawableProviders = new ArrayList<>();

    /**
     * Copied from the configuration and passed to every render request.
     */
    @NonNull
    private ArrayList<AnnotationType> excludedAnnotationTypes;

    @NonNull
    private PageRenderConfiguration renderConfig;

    public ThumbnailAdapter(
        @NonNull final Context context,
        @NonNull final InternalPdfDocument pageProvider,
        @NonNull final ThumbnailItemStyle labelStyle,
        @Nullable final ThumbnailGridRecyclerView.ThumbnailGridListener thumbnailListener,
        final ThumbnailCellConfig cellConfig,
        @NonNull final PdfConfiguration configuration,
        final int thumbnailWidth,
        final boolean showPageLabels,
        final boolean annotationsEnabled
    ) {
        this.handler = new Handler();
        this.context = context;
        this.pageProvider = pageProvider;
        this.labelStyle = labelStyle;
        this.renderConfig = AnnotationConfigUtils.createPageRenderConfiguration(configuration, pageProvider);
        this.showPageLabels = showPageLabels;
        this.thumbnailListener = thumbnailListener;
        this.cellConfig = cellConfig;
        this.thumbnailWidth = thumbnailWidth;
        this.excludedAnnotationTypes = new ArrayList<>(configuration.getExcludedAnnotationTypes());
        this.annotationsEnabled = annotationsEnabled;
    }

    /**
     * Updates only the visible cells at the new and the old position, and cells bound later pick
     * up the highlight in onBindViewHolder. Example: moving from 3 to 5 unhighlights the cell at 3
     * and highlights the one at 5. Ignored while an editor is set or when the position is already
     * highlighted.
     */
    public void highlightPage(final int position, final RecyclerView recyclerView) {
        if (documentEditor != null) {
            return;
        }
        final boolean alreadyHighlighted = highlightedPosition >= 0 && position == highlightedPosition;
        if (alreadyHighlighted) {
            return;
        }
        final int oldPosition = highlightedPosition;
        highlightedPosition = position;
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View childView = recyclerView.getChildAt(i);
            final int childPosition = recyclerView.getChildAdapterPosition(childView);
            if (childPosition != position && childPosition != oldPosition) {
                continue;
            }
            ThumbnailViewHolder holder = (ThumbnailViewHolder) recyclerView.getChildViewHolder(
                childView
            );
            ThumbnailItemView thumbnail = (ThumbnailItemView) holder.itemView;
            thumbnail.setHighlighted(childPosition == position);
        }
    }

    @Override
    public int getItemCount() {
        if (documentEditor == null) {
            return pageProvider.getPageCount();
        } else {
            return documentEditor.getPageCount();
        }
    }

    /**
     * The id equals the position, so it follows the position rather than the page.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    public void setDocumentEditor(@NonNull final NativeDocumentEditor documentEditor, @NonNull final RecyclerView recyclerView) {
        this.documentEditor = documentEditor;
        // The highlight is removed on screen before the rebind, but highlightedPosition itself is
        // kept.
        if (highlightedPosition >= 0) {
            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(highlightedPosition);
            if (holder != null) {
                ThumbnailViewHolder thumbnailHolder = (ThumbnailViewHolder) holder;
                ((ThumbnailItemView) thumbnailHolder.itemView).setHighlighted(false);
            }
        }
        notifyDataSetChanged();
    }

    public void clearDocumentEditor() {
        this.documentEditor = null;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Every cell uses the same view type and view class.
        final ThumbnailItemView thumbnail = new ThumbnailItemView(context);
        return new ThumbnailViewHolder(thumbnail, thumbnailListener, cellConfig);
    }

    /**
     * Stops any animation still running on the cell when it leaves the window.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((ThumbnailViewHolder) holder).itemView.clearAnimation();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
        // A recycled holder may still have a queued render for its previous page; it is dropped so
        // the holder renders only its new position.
        for (Iterator<ThumbnailAdapter.PendingThumbnail> iterator = thumbnailQueue.iterator(); iterator.hasNext();) {
            if (iterator.next().holder == holder) {
                iterator.remove();
            }
        }

        // Disposing the in-flight render also ends its processNextThumbnail chain, since neither
        // callback runs then; the delayed post queued below restarts processing.
        holder.renderDisposable = DisposableUtils.dispose(holder.renderDisposable, null);

        ThumbnailItemView thumbnail = (ThumbnailItemView) holder.itemView;
        final boolean isDocumentEditor = documentEditor != null;
        // Editor pages and disabled labels show the one-based position, so position 0 shows "1".
        if (isDocumentEditor || !showPageLabels) {
            thumbnail.setItemLabelText(String.valueOf(position + 1));
        } else {
            thumbnail.setItemLabelText(pageProvider.getPageLabel(position, true));
        }

        thumbnail.setItemLabelStyle(labelStyle.itemLabelStyle);
        thumbnail.setItemLabelBackground(labelStyle.itemLabelBackground);

        thumbnail.setHighlighted(!isDocumentEditor && position == highlightedPosition);

        final Size pageSize = isDocumentEditor ? documentEditor.getRotatedPageSize(position) : pageProvider.getPageSize(position);
        final float pageWidth = pageSize.width;
        final float pageHeight = pageSize.height;
        // A page with zero width or height gets a white placeholder and no render.
        if (pageWidth != 0 && pageHeight != 0) {
            int width = thumbnailWidth;
            // Example: thumbnailWidth 100 and a 612 x 792 page give scaledHeight 129. Truncation
            // makes 129/792 smaller than 100/612, so width becomes (int)(612 * 129 / 792) = 99,
            // and the bitmap is 99 x 129.
            final int scaledHeight = (int) (width * (pageHeight / pageWidth));
            int height;
            // Fit the thumbnail into the bounds given by the thumbnail width and the page's aspect ratio.
            if (scaledHeight / pageHeight < width / pageWidth) {
                // Calculated height is constraining. Recalculate width.
                width = (int) (pageWidth * ((double) scaledHeight / (double) pageHeight));
                height = scaledHeight;
            } else {
                // The width is constraining, recalculate height.
                height = (int) (pageHeight * ((double) width / (double) pageWidth));
            }

            // The view itself is sized thumbnailWidth x scaledHeight, while the bitmap uses the
            // width and height computed above.
            ViewGroup.LayoutParams layoutParams = thumbnail.getThumbnailView().getLayoutParams();
            if (layoutParams.width != width || layoutParams.height != height) {
                layoutParams.width = thumbnailWidth;
                layoutParams.height = scaledHeight;
                thumbnail
                    .getThumbnailView()
                    .setLayoutParams(
                        thumbnail
                            .getThumbnailView()
                            .getLayoutParams()
                    );
            }

            // The placeholder uses the paper color, inverted when the configuration inverts
            // colors.
            final int backgroundColor = renderConfig.invertColors ? RectUtils.invertColor(renderConfig.paperColor) : renderConfig.paperColor;
            thumbnail.setThumbnailDrawable(
                new FixedSizeColorDrawable(
                    backgroundColor,
                    thumbnailWidth,
                    scaledHeight
                )
            );

            thumbnail.setContentDescription(
                DateFormatUtils.formatString(
                    context,
                    R.string.pspdf__page_with_number,
                    thumbnail,
                    position + 1
                )
            );

            // The tag records which page this cell shows; onSuccess compares it to drop a result
            // that arrives after the cell was rebound.
            thumbnail.setTag(position);

            thumbnailQueue.add(new ThumbnailAdapter.PendingThumbnail(holder, position, width, height));
            // Each bind cancels the pending post, so processing begins 100 ms after the last bind
            // of a burst.
            handler.removeCallbacks(processNextRunnable);
            // Delays processing, so that thumbnails queued in quick succession are handled in a single pass.
            handler.postDelayed(processNextRunnable, 100);
        } else {
            thumbnail.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Renders the lowest queued page, then continues with the next entry when it finishes. At
     * most one render started here is in flight at a time.
     */
    final void processNextThumbnail() {
        // Takes the lowest page index; an empty queue ends the chain until a later bind posts the
        // runnable again.
        final ThumbnailAdapter.PendingThumbnail current = thumbnailQueue.poll();
        if (current != null) {
            final ThumbnailViewHolder holder = current.holder;
            final int pageIndex = current.pageIndex;
            final int width = current.width;
            final int height = current.height;
            // The current placeholder is handed to the fade-in drawable as its starting image.
            final Drawable placeholderDrawable = ((ThumbnailItemView) holder.itemView).getThumbnailDrawable();
            // Start time that buildThumbnail uses to decide whether to fade.
            final long uptime = SystemClock.uptimeMillis();
            Modules.getThreading();
            holder.renderDisposable =
                (Disposable) Single
                    .defer(
                        () -> this.renderThumbnail(holder, width, height, pageIndex)
                    )
                    .map(
                        (bitmap) -> this.buildThumbnail(uptime, placeholderDrawable, (Bitmap) bitmap)
                    )
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(
                        new SimpleSingleObserver<FadeInBitmapDrawable>() {
                            @Override
                            public void onSuccess(@NonNull final FadeInBitmapDrawable value) {
                                // The holder may have been rebound to another page while
                                // rendering; the result is then dropped, though the chain still
                                // continues.
                                if ((Integer) ((ThumbnailItemView) holder.itemView).getTag() == pageIndex) {
                                    ((ThumbnailItemView) holder.itemView).setThumbnailDrawable(value);
                                }

                                processNextThumbnail();
                            }

                            @Override
                            public void onError(@NonNull final Throwable e) {
                                // A failed page is skipped so the rest of the queue still renders.
                                processNextThumbnail();
                            }
                        }
                    );
        }
    }

    /**
     * Fades in only when more than 50 ms passed since the request started; quicker results appear
     * at once.
     */
    private FadeInBitmapDrawable buildThumbnail(final long uptime, final Drawable placeholderDrawable, final Bitmap bitmap) throws Exception {
        final boolean fadeIn = SystemClock.uptimeMillis() - uptime > 50;
        return new FadeInBitmapDrawable(context.getResources(), bitmap, placeholderDrawable, fadeIn);
    }

    private SingleSource renderThumbnail(final ThumbnailViewHolder holder, final int width, final int height, final int pageIndex)
        throws Exception {
        // The holder's previous bitmap is returned to the pool before a new width x height bitmap
        // is taken, and the render draws into that bitmap.
        Modules.getBitmapPool().recycleBitmap(holder.bitmap);
        holder.bitmap = Modules.getBitmapPool().getBitmap(width, height);
        // Read once, on the render thread, so the null check and the request use the same editor
        // even if the main thread sets or clears the field meanwhile.
        final NativeDocumentEditor editor = documentEditor;
        if (editor == null) {
            // Document pages render with priority 5 and include any provider drawables; editor
            // pages below use priority 10.
            final FullPageRenderRequest.FullPageRenderRequestBuilder builder = new FullPageRenderRequest.FullPageRenderRequestBuilder(
                pageProvider,
                pageIndex
            )
                .setPriority(5)
                .applyConfiguration(renderConfig)
                .setReuseBitmap(holder.bitmap)
                .setWidth(holder.bitmap.getWidth())
                .setHeight(holder.bitmap.getHeight())
                .setBackgroundColor(Integer.valueOf(0))
                .setAnnotationTypes(excludedAnnotationTypes);

            // Drawables from every provider for this page are merged, and null or empty lists are
            // skipped.
            final List<PdfDrawable> drawables = new ArrayList<>();
            if (pageProvider != null) {
                for (PdfDrawableProvider provider : drawableProviders) {
                    final List<? extends PdfDrawable> pageDrawables = provider.getDrawablesForPage(context, pageProvider, pageIndex);
                    if (pageDrawables != null && !pageDrawables.isEmpty()) {
                        drawables.addAll(pageDrawables);
                    }
                }
            }
            final FullPageRenderRequest request = builder.setDrawables(drawables).setRenderAnnotations(annotationsEnabled).build();
            return ImageRenderer.renderFullPage(request);
        }

        // In editor mode the page comes from the editor, and neither drawables nor a background
        // color are set.
        DocumentEditorRenderRequest request = new DocumentEditorRenderRequest.DocumentEditorRenderRequestBuilder(pageProvider, pageIndex, editor)
            .setPriority(10)
            .applyConfiguration(renderConfig)
            .setReuseBitmap(holder.bitmap)
            .setWidth(holder.bitmap.getWidth())
            .setHeight(holder.bitmap.getHeight())
            .setAnnotationTypes(excludedAnnotationTypes)
            .setRenderAnnotations(annotationsEnabled)
            .build();

        return ImageRenderer.renderDocumentEditorPage(request);
    }

    public boolean areAnnotationsEnabled() {
        return this.annotationsEnabled;
    }

    /**
     * Takes effect when cells are next bound; this setter triggers no rebind.
     */
    public void setAnnotationsEnabled(final boolean annotationsEnabled) {
        this.annotationsEnabled = annotationsEnabled;
    }

    /**
     * Takes effect when cells are next bound; this setter triggers no rebind.
     */
    public void setShowPageLabels(final boolean showPageLabels) {
        this.showPageLabels = showPageLabels;
    }

    /**
     * Copies the list into the adapter's own list and rebinds every cell, so thumbnails render
     * again with the new drawables.
     */
    public void setDrawableProviders(@NonNull final List<PdfDrawableProvider> drawableProviders) {
        this.drawableProviders.clear();
        this.drawableProviders.addAll(drawableProviders);
        notifyDataSetChanged();
    }

    /**
     * One queued render: the holder to fill, its page, and the bitmap size computed at bind time.
     */
    private static final class PendingThumbnail {

        final ThumbnailViewHolder holder;
        final int pageIndex;
        final int width;
        final int height;

        PendingThumbnail(
            @NonNull final ThumbnailViewHolder holder,
            final int pageIndex,
            final int width,
            final int height
        ) {
            this.holder = holder;
            this.pageIndex = pageIndex;
            this.width = width;
            this.height = height;
        }
    }
}
