package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.GeometryUtils;
import com.pspdfkit.framework.utilities.RectUtils;
import com.pspdfkit.utils.Size;

import io.reactivex.Single;

/**
 * Creates stamp annotations from images.
 */
public final class StampAnnotationFactory {

    private final Context context;
    private float minWidth = 32.0f;
    private float minHeight = 32.0f;

    private boolean keepAspectRatio = true;

    private float maxWidth = 250;
    private float maxHeight = 250;

    public StampAnnotationFactory(final Context context) {
        this.context = context;
    }

    /**
     * Only the maximum size and the aspect-ratio flag are reset. The 32-point minimums are left as
     * they are.
     */
    public StampAnnotationFactory resetToDefaults() {
        maxWidth = 250;
        maxHeight = 250;
        keepAspectRatio = true;
        return this;
    }

    public Single<StampAnnotation> createStampAnnotation(final PdfDocument document,
                                                           final int page,
                                                           final PointF positionPointF,
                                                           final Uri imageUri) {
        // Errors from loading or from building the annotation, including a failing page-size
        // lookup, are delivered through the returned Single.
        return StampImageLoader.loadImage(context, imageUri).map(stamp -> buildStampAnnotation(document, page, positionPointF, stamp));
    }

    private StampAnnotation buildStampAnnotation(final PdfDocument document,
                                                 final int page,
                                                 final PointF positionPointF,
                                                 final LoadedStampImage stamp) throws Exception {
        // Get page size.
        final Size pageSize = document.getPageSize(page);

        // Start from the maximum size.
        float width = maxWidth;
        float height = maxHeight;

        // If we want to keep aspect ratio of the image being loaded.
        if (keepAspectRatio) {
            final float stampAspectRatio = (float) stamp.getWidth() / (float) stamp.getHeight();
            final float sizeAspectRatio = width / height;

            // Recalculate expected width and height if the aspect ratio of the size constraint is different from the one of the image.
            if (!GeometryUtils.areNearlyEqual(sizeAspectRatio, stampAspectRatio)) {

                final RectF maxRect = new RectF(0, 0, width, height);
                final RectF stampRect = new RectF(0, 0, stamp.getWidth(), stamp.getHeight());
                final RectF result;

                // An image smaller than the maximum in both directions keeps its own size. For
                // example, 100x50 stays 100x50.
                if (stampRect.width() < maxRect.width() && stampRect.height() < maxRect.height()) {
                    // Scaling is not needed as the size is smaller than max in both (width and height) directions.
                    result = new RectF(stampRect);
                } else {
                    // Otherwise, fit the image to the constraint rectangle.
                    float scale;
                    // A 500x250 image has ratio 2, which is at least the box ratio of 1, so the
                    // scale is 250/500 = 0.5, giving 250x125.
                    if (stampRect.width() / stampRect.height() >= maxRect.width() / maxRect.height()) {
                        // Fit width, inscribe to height.
                        scale = maxRect.width() / stampRect.width();
                    } else {
                        // Fit height, inscribe to width.
                        scale = maxRect.height() / stampRect.height();
                    }

                    float w = stampRect.width() * scale;
                    float h = stampRect.height() * scale;

                    // The centring offsets do not affect the outcome, since only the result's
                    // width and height are used.
                    final float l = maxRect.left + (maxRect.width() - w) / 2;
                    final float t = maxRect.top + (maxRect.height() - h) / 2;

                    result = new RectF(l, t, l + w, t + h);
                }

                width = result.width();
                height = result.height();
            }
        }

        // Limit image size to the possible intervals.
        width = GeometryUtils.clamp(width, minWidth, pageSize.width);
        height = GeometryUtils.clamp(height, minHeight, pageSize.height);

        final RectF stampRect = RectUtils.createRect(positionPointF.x, positionPointF.y, width, height);

        // Clip the stamp so it doesn't go out of the bounds.
        final RectF boundingRect = new RectF(0, pageSize.height, pageSize.width, 0);
        RectUtils.clampToBounds(stampRect, boundingRect);

        // Create the stamp annotation.
        return new StampAnnotation(page, stampRect, stamp.getBitmap());
    }
}
