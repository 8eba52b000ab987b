/*
 * Renders a list of shapes into an offscreen bitmap on a single-thread executor and publishes the
 * result on the main thread. renderAsync does nothing until subscribed; then doRender cancels any
 * pending render and snapshots the bounds, the shape list and the matrix. It schedules the drawing
 * after the given delay. On success, shapes that were DIRTY become RENDERED and the bitmap and
 * bounds are replaced; if the render is disposed, every shape that is not HIDDEN goes back to
 * DIRTY. The bitmap is reused when its size matches and is guarded by the instance lock. An empty
 * list or empty bounds yields Single.never(), so the returned Completable never completes.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.pspdfkit.framework.utilities.ThreadUtils;
import com.pspdfkit.framework.utilities.DisposableUtils;
import com.pspdfkit.framework.utilities.GeometryUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleJust;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class ShapeRenderer implements AnnotationViewInterface {
    /**
     * True only after onRenderComplete; cancelPending clears it so hasBitmap reports false while a
     * new render is pending.
     */
    private boolean bitmapReady = false;
    /**
     * Written by the render thread and by recycle, both under the instance lock.
     */
    Bitmap bitmap = null;
    private Rect bounds = new Rect();
    final Matrix matrix = new Matrix();
    /**
     * Reused across renders and bound to whichever bitmap is current.
     */
    final Canvas canvas = new Canvas();
    final Paint fillPaint;
    private final RenderExecutor executor;
    final Paint strokePaint;
    private Disposable renderSubscription;

    public ShapeRenderer(Paint fillPaint, Paint strokePaint) {
        // The paints are copied, so later changes to the caller's paints do not reach the render
        // thread.
        this.fillPaint = new Paint(fillPaint);
        if (strokePaint != null) {
            this.strokePaint = new Paint(strokePaint);
        } else {
            this.strokePaint = null;
        }
        Modules.ensureLoaded();
        // A single thread means at most one bitmap is drawn at a time.
        this.executor = ThreadUtils.createExecutor("pspdfkit-shape-render", 1);
    }

    public final Completable renderAsync(final Rect bounds, final List<? extends RenderableShape> shapes, final Matrix matrix, final float scale, final long delay) {
        return Completable.create(new io.reactivex.CompletableOnSubscribe() {
            @Override
            public final void subscribe(CompletableEmitter completableEmitter) throws Exception {
                ShapeRenderer.this.doRender(bounds, shapes, matrix, scale, delay, completableEmitter);
            }
        });
    }

    /**
     * Runs on subscription. The previous render is disposed first, and its doOnDispose marks its
     * shapes DIRTY again.
     */
    private void doRender(final Rect bounds, final List shapes, final Matrix matrix, final float scale, long delay, final CompletableEmitter emitter) throws Exception {
        Single render;
        cancelPending();
        if (shapes.size() == 0 || bounds.isEmpty()) {
            // With nothing to draw, only the bounds are recorded; bitmapReady stays false from
            // cancelPending.
            this.bounds = new Rect(bounds);
            render = Single.never();
        } else {
            this.bitmapReady = false;
            // The bounds and list are copied so changes made by the caller while the delay runs do
            // not affect the background draw.
            final Rect boundsCopy = new Rect(bounds);
            final List copy = new ArrayList(shapes);
            this.matrix.set(matrix);
            render = SingleJust.fromCallable(new Callable() {
                @Override
                public Object call() throws Exception {
                    // Holding the lock for the whole draw makes recycle wait until drawing
                    // finishes.
                    synchronized (ShapeRenderer.this) {
                        return renderBitmap();
                    }
                }

                private Bitmap renderBitmap() {
                    Rect rect = boundsCopy;
                    // Example: bounds of 5000×1000 give max(ceil(5000/2048)=3, ceil(1000/1000)=1)
                    // = 3, which computeSampleSize then turns into the actual divisor.
                    int maxWidth = Math.min(2048, rect.width());
                    int maxHeight = Math.min(2048, rect.height());
                    // Downsample so that neither bitmap side exceeds 2048 pixels.
                    int sampleSize = GeometryUtils.computeSampleSize((int) Math.max(Math.ceil((float) rect.width() / maxWidth),
                            Math.ceil((float) rect.height() / maxHeight)));
                    int width = boundsCopy.width() / sampleSize;
                    int height = boundsCopy.height() / sampleSize;
                    Bitmap bitmap;
                    synchronized (ShapeRenderer.this) {
                        bitmap = ShapeRenderer.this.bitmap;
                    }
                    // A bitmap of the same size is cleared and reused; otherwise the old one is
                    // recycled and a new ARGB_8888 bitmap is bound to the canvas.
                    if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        canvas.setMatrix(null);
                    } else {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(bitmap);
                        canvas.setMatrix(null);
                    }
                    // Scaling before translating means the top-left of the bounds lands at the
                    // bitmap's origin and all coordinates are divided by sampleSize.
                    canvas.save();
                    if (sampleSize != 1) {
                        float scaleFactor = 1.0f / sampleSize;
                        canvas.scale(scaleFactor, scaleFactor);
                    }
                    canvas.translate(-boundsCopy.left, -boundsCopy.top);
                    for (RenderableShape shape : (List<RenderableShape>) copy) {
                        // HIDDEN shapes are not drawn, but they stay in the list and keep their
                        // state.
                        if (shape.getState() != RenderableShape.RenderState.HIDDEN) {
                            shape.drawWithMatrix(canvas, fillPaint, strokePaint, ShapeRenderer.this.matrix, scale);
                        }
                    }
                    canvas.restore();
                    return bitmap;
                }
            }).subscribeOn(this.executor.scheduler(5)).delaySubscription(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(new Consumer() {
                @Override
                public final void accept(Object obj) throws Exception {
                    ShapeRenderer.this.onRenderComplete(copy, boundsCopy, (Bitmap) obj);
                }
            }).doOnDispose(new Action() {
                @Override
                public final void run() throws Exception {
                    ShapeRenderer.markShapesDirty(copy);
                }
            });
        }
        // The subscription is kept so that cancelPending can dispose it; on success it is cleared
        // and the caller's Completable completes.
        this.renderSubscription = (Disposable) render.subscribeWith(new SimpleSingleObserver() {
            @Override
            public final void onSuccess(Object value) {
                ShapeRenderer.this.renderSubscription = null;
                emitter.onComplete();
            }
        });
    }

    /**
     * Runs when a render is disposed, so shapes whose drawing was abandoned are drawn again next
     * time.
     */
    private static void markShapesDirty(List shapes) throws Exception {
        Iterator it = shapes.iterator();
        while (it.hasNext()) {
            RenderableShape shape = (RenderableShape) it.next();
            if (shape.getState() != RenderableShape.RenderState.HIDDEN) {
                shape.setState(RenderableShape.RenderState.DIRTY);
            }
        }
    }

    /**
     * Runs on the main thread. Only DIRTY shapes are promoted, so a shape hidden after the
     * snapshot stays HIDDEN.
     */
    private void onRenderComplete(List shapes, Rect bounds, Bitmap bitmap) throws Exception {
        Iterator it = shapes.iterator();
        while (it.hasNext()) {
            RenderableShape shape = (RenderableShape) it.next();
            if (shape.getState() == RenderableShape.RenderState.DIRTY) {
                shape.setState(RenderableShape.RenderState.RENDERED);
            }
        }
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.bitmapReady = true;
    }

    @Override
    public final void recycle() {
        cancelPending();
        synchronized (this) {
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
        }
    }

    public final boolean hasBitmap() {
        // isRecycled is checked as well, so a bitmap freed elsewhere is never reported as usable.
        return this.bitmapReady && this.bitmap != null && !this.bitmap.isRecycled();
    }

    public final Rect getBounds() {
        return this.bounds;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void cancelPending() {
        this.bitmapReady = false;
        // Disposing triggers doOnDispose for an in-flight render, which resets its shapes to
        // DIRTY.
        this.renderSubscription = DisposableUtils.dispose(this.renderSubscription, null);
    }

    @Override
    protected final void finalize() throws Throwable {
        // The render thread is stopped only when this object is garbage-collected.
        this.executor.shutdown();
        super.finalize();
    }
}
