/*
 * Renders the visible part of a zoomed page as a grid of bitmap tiles, each half the display's
 * width and height. draw() scales them by the current zoom relative to the zoom they were rendered
 * at. updateTiles() chooses between clearing, keeping, rebuilding or incrementally updating the
 * tile set. refreshTiles() rebuilds the grid around visibleRect and keeps a fully rendered old set
 * as previousTiles, drawn beneath until the new set completes. Each Tile renders asynchronously
 * into a pooled bitmap. TileSuccessConsumer marks it rendered on the main thread, and when the
 * whole set is done it drops the previous set and notifies the page view.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.framework.utilities.AnnotationConfigUtils;
import com.pspdfkit.framework.utilities.DisposableUtils;
import com.pspdfkit.framework.utilities.ObjectPool;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.framework.views.page.PageContentView;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Renders the page in individual tiles whose size depends on the screen size.
 */
public final class TileSubview extends PageContentView.PageViewComponent implements AnnotationViewInterface {

    @NonNull private final PdfConfiguration configuration;
    /**
     * Current tile set, each tile rendered at previousZoom.
     */
    @NonNull private List<Tile> tiles;
    /**
     * Last fully rendered set, shown beneath the current one until every current tile has
     * rendered.
     */
    private List<Tile> previousTiles;
    private final int tileWidth;
    private final int tileHeight;
    /**
     * Grid of tile rectangles in zoomed page pixels, taken from tileRectPool and rebuilt by
     * computeTileGrid().
     */
    @NonNull private final List<Rect> tileRects;
    @NonNull private final Paint tilePaint = new Paint();

    private PageRenderConfiguration renderConfiguration;

    /** Current area of the page we're looking at. */
    @NonNull private final Rect visibleRect = new Rect();

    /**
     * Zoom the current tiles were rendered at. 0 means there are no tiles, and it disables drawing
     * them and zoom-change detection.
     */
    private float previousZoom = 0.0f;
    /**
     * Zoom of previousTiles, where 0 disables drawing them.
     */
    private float previousTilesZoom = 0.0f;
    private ObjectPool<Rect> tileRectPool = new ObjectPool<>(Rect::new);

    private boolean renderAnnotations;

    public TileSubview(@NonNull PageContentView pageView, @NonNull PdfConfiguration configuration, @NonNull DisplayMetrics displayMetrics) {
        super(pageView);
        this.configuration = configuration;
        // In the worst case our tiles fully cover 3x3 the viewport (in the 4 corners)
        tiles = new ArrayList<>(9);
        // Room for two lists' worth of rectangles, double the tile capacity.
        tileRects = new ArrayList<>(18);
        visibleRect.set(pageView.getLocalVisibleRect());
        tileWidth = displayMetrics.widthPixels / 2;
        tileHeight = displayMetrics.heightPixels / 2;

        // Bitmaps of the tile size are reserved up front.
        Modules.getBitmapPool().preallocate(tileWidth, tileHeight);
    }

    @Override
    public void updateLayout(@NonNull PageLayout.PageState state) {
        super.updateLayout(state);
        renderConfiguration = AnnotationConfigUtils.getPageRenderConfiguration(configuration, state.getDocument());
    }

    public boolean draw(@NonNull Canvas canvas) {
        if (layout == null) {
            throw new IllegalStateException("Trying to draw the TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }
        float scale;
        boolean drewPrevious = false;
        // The previous set is drawn first, beneath the current one. The non-zero zoom check also
        // prevents a division by zero.
        if (pageView.isReady() && previousTiles != null && !previousTiles.isEmpty() && previousTilesZoom != 0.f) {
            // Example: tiles rendered at zoom 2.0 and a current zoom of 3.0 give a scale of 1.5,
            // stretching the old bitmaps until new ones arrive.
            scale = layout.getZoom() / previousTilesZoom;
            canvas.save();
            canvas.scale(scale, scale);
            for (Tile tile : previousTiles) {
                if (tile.rendered) {
                    // Tile bounds are in pixels at the zoom the tile was rendered at, so the
                    // canvas scale places them at the current zoom.
                    canvas.drawBitmap(tile.bitmap, tile.bounds.left, tile.bounds.top, tilePaint);
                }
            }
            canvas.restore();
            drewPrevious = true;
        }
        if (pageView.isReady() && !tiles.isEmpty() && previousZoom != 0) {
            scale = layout.getZoom() / previousZoom;
            canvas.save();
            canvas.scale(scale, scale);
            for (Tile tile : tiles) {
                if (tile.rendered) {
                    canvas.drawBitmap(tile.bitmap, tile.bounds.left, tile.bounds.top, tilePaint);
                }
            }
            canvas.restore();
            return true;
        } else {
            // True only if previous tiles were drawn, which lets the caller know whether anything
            // appeared.
            return drewPrevious;
        }
    }

    public void setRenderAnnotations(boolean renderAnnotations) {
        this.renderAnnotations = renderAnnotations;
    }

    @Override
    public void recycle() {
        super.recycle();
        clearTiles();
    }

    private void clearTiles() {
        clearPreviousTiles();

        // Checked before clearing so a redraw is requested only when tiles actually disappear.
        boolean hasNonEmptyTileSet = !tiles.isEmpty();

        for (Tile tile : tiles) {
            tile.release();
        }
        tiles.clear();
        releaseTileRects();
        // With a zoom of 0, draw() skips the empty set and the next updateTiles() treats the zoom
        // as unchanged, which leads to a fresh refreshTiles().
        previousZoom = 0.0f;
        if (hasNonEmptyTileSet) {
            ViewCompat.postInvalidateOnAnimation(pageView);
        }
    }

    public void updateVisibleRect() {
        if (pageView.isReady()) {
            visibleRect.set(pageView.getLocalVisibleRect());
            // A new visible area always rebuilds the whole set rather than patching it.
            refreshTiles();
        }
    }

    public void updateTiles(boolean force) {
        if (layout == null) {
            throw new IllegalStateException("Trying to update the TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }

        boolean isActivePageView = pageView.getParentView().isActive();
        visibleRect.set(pageView.getLocalVisibleRect());
        float zoom = layout.getZoom();
        float minimumTilingZoom = 0.9f;
        float minimumGoodDeviceTilingZoom = 1.1f;
        boolean zoomAboveMinimum = zoom > minimumTilingZoom;
        boolean zoomAboveGoodDeviceMinimum = layout.getZoom() > minimumGoodDeviceTilingZoom;
        boolean isFastZooming = pageView.getParentView().getParentView().isZooming();
        // A previous zoom of 0 means there are no tiles, which is never counted as a change.
        boolean isZoomChanged = previousZoom != layout.getZoom() && previousZoom != 0;

        // At zoom 1.1 or below, tiles are not updated if the zoom is 0.9 or below or a fast zoom
        // is under way. For example, zoom 1.0 during a fast zoom clears the tiles, while zoom 0.8
        // without fast zooming keeps the existing ones untouched. An inactive page view always
        // clears.
        if (!isActivePageView || (!zoomAboveGoodDeviceMinimum && (!zoomAboveMinimum || isFastZooming))) {
            if (!isActivePageView || isFastZooming) {
                clearTiles();
            }
        } else if (isZoomChanged) {
            // Without force, a zoom change keeps the old tiles and draw() scales them.
            if (force) {
                refreshTiles();
            }
        } else {
            // Same zoom: only tiles that scrolled out are dropped and missing ones are added.
            updateTileSet();
        }
    }

    private void clearPreviousTiles() {
        if (previousTiles == null) {
            return;
        }

        for (Tile t : previousTiles) {
            t.release();
        }

        previousTiles.clear();
        // Zeroing this keeps draw() from using an empty or stale previous set.
        previousTilesZoom = 0;
    }

    private void refreshTiles() {
        if (layout == null) {
            return; // This can happen if we're called right after recycle().
        }

        // An empty set also counts as fully rendered, so it can become previousTiles harmlessly.
        if (allTilesRendered()) {
            clearPreviousTiles();
            // The list object is handed over and tiles gets a new list below, so the old set is
            // not cleared along with it.
            previousTiles = tiles;
            previousTilesZoom = previousZoom;
        } else {
            // An incomplete set is discarded, leaving the older complete previousTiles on screen.
            for (Tile t : tiles) {
                t.release();
            }
            tiles.clear();
        }

        tiles = new ArrayList<>(9);
        computeTileGrid();

        // Set before the tiles render because Tile.render() reads previousZoom to size the full
        // page.
        previousZoom = layout.getZoom();
        for (Rect tileRect : tileRects) {
            if (Rect.intersects(tileRect, visibleRect)) {
                Tile t = new Tile(tileRect);
                tiles.add(t);
                t.render();
            }
        }
    }

    private boolean allTilesRendered() {
        // The result is true when the list is empty.
        for (Tile t : tiles) {
            if (!t.rendered) {
                return false;
            }
        }
        return true;
    }

    private void updateTileSet() {
        if (layout == null) {
            return; // This can happen if we're called right after recycle().
        }
        if (tiles.isEmpty()) {
            refreshTiles();
            return;
        }

        previousZoom = layout.getZoom();
        boolean didChange = false;

        // Collects bounds of tiles kept on screen, so a grid cell that already has a tile is not
        // added twice. contains() compares Rect coordinates, not identity.
        List<Rect> visibleTileRects = new ArrayList<>();

        // Get rid of tiles which are not visible anymore.
        Iterator<Tile> iterator = tiles.iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            if (!Rect.intersects(tile.bounds, visibleRect)) {
                tile.release();
                iterator.remove();
                didChange = true;
            } else {
                visibleTileRects.add(tile.bounds);
            }
        }

        // Add tiles needed to fill the screen.
        for (Rect tileRect : tileRects) {
            // Uses the grid from the last refreshTiles(). This method does not recompute it, which
            // is valid only because the zoom has not changed.
            if (Rect.intersects(tileRect, visibleRect) && !visibleTileRects.contains(tileRect)) {
                Tile t = new Tile(tileRect);
                tiles.add(t);
                t.render();
            }
        }

        // Only removals trigger a redraw here. New tiles request one when they finish rendering.
        if (didChange) {
            ViewCompat.postInvalidateOnAnimation(pageView);
        }
    }

    private void computeTileGrid() {
        if (layout == null) {
            // This can happen if we're called right after recycle().
            return;
        }

        releaseTileRects();
        // The grid starts half a tile before the visible area's top-left corner.
        int xOrigin = visibleRect.left - tileWidth / 2;
        int yOrigin = visibleRect.top - tileHeight / 2;

        if (xOrigin > 0) {
            // A positive origin is shifted back past 0 in whole tiles so the grid also covers the
            // page's left edge. Example: tileWidth 540 and visible left 1500 give 1230, then 1230
            // - 3 * 540 = -390. Columns then start at -390, 150, 690 and 1230.
            xOrigin -= ((xOrigin / tileWidth) + 1) * tileWidth;
        }

        if (yOrigin > 0) {
            yOrigin -= ((yOrigin / tileHeight) + 1) * tileHeight;
        }

        float zoom = layout.getZoom();
        int totalWidth = (int) (layout.getPageSize().width  * zoom);
        int totalHeight = (int) (layout.getPageSize().height * zoom);

        // Enough columns to span from the origin to the right edge of the zoomed page. With origin
        // -390, tileWidth 540 and a width of 3000, this is 3390 / 540 + 1 = 7 columns.
        int tilesX = ((totalWidth + Math.abs(xOrigin)) / tileWidth) + 1;
        int tilesY = ((totalHeight + Math.abs(yOrigin)) / tileHeight) + 1;

        for (int x = 0; x < tilesX; x++) {
            for (int y = 0; y < tilesY; y++) {
                int xPosition = xOrigin + tileWidth * x;
                int yPosition = yOrigin + tileHeight * y;
                Rect tileRect = tileRectPool.acquire();
                tileRect.set(xPosition, yPosition, xPosition + tileWidth, yPosition + tileHeight);
                tileRects.add(tileRect);
            }
        }
    }

    private void releaseTileRects() {
        // Returns the grid rectangles to the pool. Tiles keep their own copies of the bounds, so
        // they are unaffected.
        tileRectPool.release(tileRects);
        tileRects.clear();
    }

    private final class Tile {
        final Rect bounds;
        Bitmap bitmap;
        boolean rendered = false;
        private Disposable renderSubscription;
        private final Consumer<Throwable> errorHandler;
        private final Consumer<Bitmap> successHandler;
        private final PageRegionRenderRequest.PageRegionRenderRequestBuilder requestBuilder;

        Tile(@NonNull Rect rect) {
            // Copied because the grid Rect comes from the pool and is reused on the next
            // computeTileGrid().
            bounds = new Rect(rect);
            bitmap = Modules.getBitmapPool().acquire();
            errorHandler = new TileErrorConsumer(rect);
            successHandler = new TileSuccessConsumer(TileSubview.this, this);
            requestBuilder = new PageRegionRenderRequest.PageRegionRenderRequestBuilder(layout.getDocument(), layout.getPageIndex())
                .applyConfiguration(renderConfiguration)
                .setReuseBitmap(bitmap)
                .setWidth(bitmap.getWidth())
                .setHeight(bitmap.getHeight())
                .setRegionX(-rect.left)
                .setRegionY(-rect.top);
        }

        final void render() {
            cancelRender();

            if (layout == null) {
                throw new IllegalStateException("Trying to render the tile in TileSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
            }

            // Full page size at the tiles' render zoom, so previousZoom must already be set.
            int pageWidth = (int) (layout.getPageSize().width * previousZoom);
            int pageHeight = (int) (layout.getPageSize().height * previousZoom);

            final float threshold = 1.2f;
            // Example: a 1080 px wide visible area gives 1296. A page 1000 px wide at this zoom
            // meets that condition and gets priority 3 instead of 10.
            boolean isZoomedOverTheScreen = visibleRect.width() * threshold > pageWidth || visibleRect.height() * threshold > pageHeight;

            renderSubscription = ImageRenderer.renderPageRegion(this.requestBuilder
                .setPriority(isZoomedOverTheScreen ? 3 : 10)
                .setRegionFullPageWidth(pageWidth)
                .setRegionFullPageHeight(pageHeight)
                .setFormHighlightColor(layout.getFormHighlightColor())
                .setBackgroundColor(layout.getBackgroundColor())
                .setRenderAnnotations(renderAnnotations)
                .build())
            .delaySubscription(100, TimeUnit.MILLISECONDS) // Lets a render be disposed of before it starts.
            .observeOn(AndroidSchedulers.mainThread()) // Adding bitmap to view has to be done on main thread.
            .subscribe(successHandler, errorHandler);
        }

        private void cancelRender() {
            renderSubscription = DisposableUtils.replace(this.renderSubscription, null);
            // Cancelling resets rendered, so draw() and allTilesRendered() stop counting this tile
            // until a new render succeeds.
            rendered = false;
        }

        final void release() {
            cancelRender();
            // Clearing the bitmap after returning it to the pool keeps this tile from holding on
            // to a pooled bitmap.
            Modules.getBitmapPool().recycle(this.bitmap);
            bitmap = null;
        }
    }

    /**
     * Stores the rendered bitmap in the tile if both the tile and the subview are still alive.
     */
    private static final class TileSuccessConsumer implements Consumer<Bitmap> {

        /**
         * Held weakly, so a pending render does not keep the subview or tile reachable. If either
         * has been collected, the result is ignored.
         */
        @NonNull WeakReference<TileSubview> subviewRef;
        @NonNull WeakReference<Tile> tileRef;

        TileSuccessConsumer(@NonNull TileSubview subview, @NonNull Tile tile) {
            this.subviewRef = new WeakReference<>(subview);
            this.tileRef = new WeakReference<>(tile);
        }

        @Override
        public void accept(final Bitmap bitmap) throws Exception {
            final Tile tile = tileRef.get();
            final TileSubview tileSubview = subviewRef.get();

            if (tile != null && tileSubview != null) {
                tile.bitmap = bitmap;
                tile.rendered = true;
                // Once the last tile of the set has rendered, the previous set is no longer needed
                // beneath it and is released.
                if (tileSubview.allTilesRendered()) {
                    tileSubview.clearPreviousTiles();
                    tileSubview.pageView.notifyPageRendered(PageContentView.RenderQuality.Detail);
                    ViewCompat.postInvalidateOnAnimation(tileSubview.pageView);
                }
                ViewCompat.postInvalidateOnAnimation(tileSubview.pageView);
            }
        }
    }

    /**
     * Logs errors that happen while rendering a tile.
     */
    private static final class TileErrorConsumer implements Consumer<Throwable> {
        @NonNull private final Rect rect;

        TileErrorConsumer(@NonNull Rect tileRect) {
            rect = tileRect;
        }

        @Override
        public void accept(final Throwable throwable) throws Exception {
            // Only logged. The tile stays unrendered, so its set is never complete and
            // previousTiles keeps being drawn beneath it.
            PdfLog.e("PSPDFKit.PdfView", "Failed when trying to render a tile at position " +
                rect.toString() + ", reason: " + throwable.getMessage());
        }
    }
}
