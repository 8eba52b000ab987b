/*
 * Renders a text stamp annotation as vector shapes plus fitted text. The constructor picks a style
 * from the predefined stamp type and subtitle. onBoundsChange uses that style to build every path,
 * paint and text rect for the current bounds, and draw only paints what was built. Accepted and
 * rejected stamps without a subtitle become a scaled check or cross with no text. Other stamps get
 * a bordered box, or an arrow-shaped outline for signature types, with a title and an optional
 * subtitle. StampUtils supplies the shapes, colors, text and fitting.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.framework.utilities.ColorUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A vector based drawable rendering the shape and texts of a stamp annotation.
 */
public final class StampDrawable extends Drawable {

    /**
     * Stamp types drawn with the arrow-shaped signature border.
     */
    private static final Set<PredefinedStampType> SIGNATURE_TYPES = new HashSet<>(Arrays.asList(PredefinedStampType.INITIAL_HERE, PredefinedStampType.SIGN_HERE, PredefinedStampType.WITNESS));

    private static final Typeface BOLD_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final Typeface BOLD_ITALIC_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);

    /**
     * Different styles we use to render stamp annotations.
     */
    static final class StampStyle {

        /**
         * Style codes chosen once in the constructor. onBoundsChange switches on them.
         */
        public static final int STYLE_ACCEPTED = 1;
        public static final int STYLE_REJECTED = 2;
        public static final int STYLE_SIGNATURE = 3;
        public static final int STYLE_DEFAULT = 4;

        public static int[] getValues() {
            return STYLE_VALUES.clone();
        }

        private static final int[] STYLE_VALUES = {
                STYLE_ACCEPTED,
                STYLE_REJECTED,
                STYLE_SIGNATURE,
                STYLE_DEFAULT
        };

        protected StampStyle() {
            // Utility class, do not instantiate.
        }
    }

    private final StampAnnotation annotation;

    /**
     * Fixed at construction, so the layout kind never changes for this drawable.
     */
    private final int stampStyle;

    /**
     * Stay null until the first bounds change with a positive size. draw skips any that are null.
     */
    private Path fillPath;
    private Path strokePath;
    private Paint fillPaint;
    private Paint strokePaint;

    private Paint titlePaint, subtitlePaint;
    private RectF titleBounds, subtitleBounds;

    /**
     * -1 is the Drawable convention for no intrinsic size, and it holds until setIntrinsicSize is
     * called.
     */
    private int   intrinsicWidth  = -1;
    private int   intrinsicHeight = -1;

    // Configuration parameters.
    private float padding;
    private float strokeWidth;
    private float horizontalPadding;
    private float verticalPadding;
    private float subtitlePadding;
    private float maxTitleHeight;
    private final DisplayMetrics displayMetrics;

    public StampDrawable(@NonNull Context context, @NonNull StampAnnotation annotation) {
        // An annotation with neither a stamp type nor a title has no text or shape to draw, so it
        // is refused.
        if (annotation.getStampType() == null && annotation.getTitle() == null) {
            throw new IllegalArgumentException("StampDrawable can't be used with image stamps.");
        }

        this.annotation = annotation;

        final PredefinedStampType predefinedStampType = PredefinedStampType.fromStampType(annotation.getStampType());

        // Accepted or rejected with a subtitle does not get the shape style. It falls through to
        // STYLE_DEFAULT, because neither type is in SIGNATURE_TYPES.
        if (predefinedStampType == PredefinedStampType.ACCEPTED && annotation.getSubtitle() == null) {
            stampStyle = StampStyle.STYLE_ACCEPTED;
        } else if (predefinedStampType == PredefinedStampType.REJECTED && annotation.getSubtitle() == null) {
            stampStyle = StampStyle.STYLE_REJECTED;
        } else if (SIGNATURE_TYPES.contains(predefinedStampType)) {
            stampStyle = StampStyle.STYLE_SIGNATURE;
        } else {
            stampStyle = StampStyle.STYLE_DEFAULT;
        }

        // The configuration parameters.
        padding = DimensionUtils.dpToPx(context, 6.0f);
        strokeWidth = DimensionUtils.dpToPx(context, 1.0f);
        horizontalPadding = DimensionUtils.dpToPx(context, 6.0f);
        verticalPadding = DimensionUtils.dpToPx(context, 4.0f);
        subtitlePadding = DimensionUtils.dpToPx(context, 2.0f);
        displayMetrics = context.getResources().getDisplayMetrics();
        maxTitleHeight = DimensionUtils.dpToPx(context, 26.0f);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (fillPath != null && fillPaint != null) {
            canvas.drawPath(fillPath, fillPaint);
        }

        if (strokePath != null && strokePaint != null) {
            canvas.drawPath(strokePath, strokePaint);
        }

        if (titlePaint != null && titleBounds != null) {
            // Text is drawn with its baseline at the bottom-left of the rect that centerTextInRect
            // shrank to the text size.
            @NonNull String stampText = StampUtils.getStampText(annotation);
            canvas.drawText(stampText, titleBounds.left, titleBounds.bottom, titlePaint);
        }

        // The subtitle is drawn only if the annotation has one. Its paint and rect exist only when
        // one was present at layout time.
        if (subtitlePaint != null && subtitleBounds != null && annotation.getSubtitle() != null) {
            canvas.drawText(annotation.getSubtitle(), subtitleBounds.left, subtitleBounds.bottom, subtitlePaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Zero or negative bounds keep the previous layout untouched.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        if (getBounds().width() <= 0 || getBounds().height() <= 0) {
            return;
        }

        switch (stampStyle) {
            case StampStyle.STYLE_ACCEPTED:
                // Shape styles set only paths and paints. Title and subtitle paints stay null, so
                // draw shows no text.
                setShapePaths(StampUtils.createCheckPath(), 0xff35581a);
                break;
            case StampStyle.STYLE_REJECTED:
                setShapePaths(StampUtils.createCrossPath(), 0xff7a000e);
                break;
            default: {
                final boolean drawSignatureLabel = (stampStyle == StampStyle.STYLE_SIGNATURE);
                final int textColor = StampUtils.getStampColor(annotation);

                // Setup the paint objects and paths.
                fillPaint = createFillPaint(ColorUtils.applyAlpha(textColor, 0.5f));
                strokePaint = createFillPaint(textColor);

                final RectF boundRect = new RectF(getBounds());

                if (drawSignatureLabel) {
                    // Make the path a bit bigger if it's the fill path.
                    fillPath = StampUtils.createStampBorderPath(boundRect, padding + strokeWidth / 3.0f, padding + strokeWidth / 3.0f, 0.0f);
                    strokePath = StampUtils.createStampBorderPath(boundRect, padding, padding, strokeWidth);
                } else {
                    fillPath = new Path();
                    // Fill radius is padding plus a third of strokeWidth, slightly rounder than
                    // the outer edge of the stroke ring.
                    fillPath.addRoundRect(boundRect, padding + strokeWidth / 3.0f, padding  + strokeWidth / 3.0f, Path.Direction.CW);
                    fillPath.setFillType(Path.FillType.EVEN_ODD);
                    strokePath = new Path();
                    strokePath.addRoundRect(boundRect, padding , padding, Path.Direction.CW);
                    strokePath.setFillType(Path.FillType.EVEN_ODD);
                    // Cut out the inner part.
                    RectF innerRect = new RectF(boundRect);
                    innerRect.inset(strokeWidth, strokeWidth);
                    // The inner rect is inset by strokeWidth, and under EVEN_ODD it cuts the
                    // inside out, leaving a ring that is strokeWidth wide. When the bounds are too
                    // small for an inner rect, the stroke path is a solid rounded rect.
                    if (innerRect.width() > 0.0f && innerRect.height() > 0.0f) {
                        strokePath.addRoundRect(innerRect, padding - strokeWidth, padding - strokeWidth, Path.Direction.CW);
                    }
                }

                // Text rects start half a stroke inside the bounds.
                boundRect.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);

                final boolean isSignature = (stampStyle == StampStyle.STYLE_SIGNATURE);
                final int color = StampUtils.getStampColor(annotation);
                final String mainText = StampUtils.getStampText(annotation);
                final String subtitle = annotation.getSubtitle();
                titleBounds = new RectF(boundRect);
                if (isSignature) {
                    // Leave room for the arrow shape on the left.
                    titleBounds.left += boundRect.width() / 5.0f;
                }

                subtitleBounds = new RectF(boundRect);
                if (isSignature) {
                    subtitleBounds.left += boundRect.width() / 5.0f;
                }

                if (subtitle != null) {
                    // The sub-title takes at most half of the height.
                    float h = Math.min(boundRect.height() / 2.0f, maxTitleHeight);
                    titleBounds.bottom -= h;
                    subtitleBounds.top = subtitleBounds.bottom - h;

                    // Place the sub-title in its rect.
                    subtitleBounds.inset(horizontalPadding, subtitlePadding);
                    subtitlePaint = createTextPaint(color, false);
                    // The subtitle text is fitted to the full inset width and 75% of its rect
                    // height.
                    float size = StampUtils.getTextSize(subtitle, subtitlePaint, subtitleBounds.width(), subtitleBounds.height() * 0.75f, displayMetrics);
                    subtitlePaint.setTextSize(size);
                    StampUtils.centerTextInRect(subtitle, subtitleBounds, subtitlePaint);
                }

                // Place the main title in its rect.
                titleBounds.inset(horizontalPadding, verticalPadding);
                // The second argument is the italic flag, so only stamps whose type is standard
                // get bold italic titles. Custom titles stay bold.
                titlePaint = createTextPaint(color, annotation.getStampType() != null && annotation.getStampType().isStandard() ? true : false);

                // The title is fitted to two thirds of its rect height. Its size is fixed before
                // its bottom is moved below.
                float size = StampUtils.getTextSize(mainText, titlePaint, titleBounds.width(), titleBounds.height() * (2.0f / 3.0f), displayMetrics);
                titlePaint.setTextSize(size);
                if (subtitle != null) {
                    // With a subtitle, the title's bottom edge ends verticalPadding above the
                    // subtitle's centered rect before the title is centered.
                    titleBounds.bottom = subtitleBounds.top - verticalPadding;
                }
                StampUtils.centerTextInRect(mainText, titleBounds, titlePaint);
            }
            break;
        }

        invalidateSelf();
    }

    /**
     * Returns the width set through {@link #setIntrinsicSize(int, int)}, or -1.
     */
    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    /**
     * Returns the height set through {@link #setIntrinsicSize(int, int)}, or -1.
     */
    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void setAlpha(int alpha) { /* Alpha is not supported. */ }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { /* We don't do any color filtering here. */ }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The fill and stroke reference the same Path object, so the single transform below moves
     * both.
     */
    private void setShapePaths(@NonNull Path path, @ColorInt int color) {
        // Set the fill path.
        fillPath = path;
        strokePath = path;

        // Shape coordinates live in a 100 × 100 box, so each axis scales by its bound size over
        // 100.
        final float scaleX = (float)getBounds().width() / 100.0f;
        final float scaleY = (float)getBounds().height() / 100.0f;
        final float scale = Math.max(scaleX,scaleY);

        // Transform the paths.
        Matrix m = new Matrix();
        // Flips y and shifts by the height, so a point maps to (x·sx, height − y·sy). Example: 200
        // × 100 bounds move the check's first point (15.51, 50.08) to (31.02, 49.92).
        m.setScale(scaleX,-scaleY);
        m.postTranslate(0,getBounds().height());
        fillPath.transform(m);

        // Set the paint for the fill path.
        fillPaint = new Paint();
        fillPaint.setStyle(Style.FILL);
        fillPaint.setColor(ColorUtils.applyAlpha(color, 0.35f));
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        // Set the paint for the stroke path.
        strokePaint = new Paint();
        strokePaint.setStyle(Style.STROKE);
        // Stroke width follows the larger axis scale. For 200 × 100 bounds, scale 2 gives a 4 px
        // stroke.
        strokePaint.setStrokeWidth(scale * 2.0f);
        strokePaint.setColor(color);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
    }

    private static Paint createFillPaint(@ColorInt final int color) {
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    /**
     * No text size is set here. Callers set it after fitting the text to its rect.
     */
    private static Paint createTextPaint(@ColorInt final int color, boolean italic) {
        Paint paint = new Paint();
        paint.setTypeface(italic ? BOLD_ITALIC_TYPEFACE : BOLD_TYPEFACE);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        return paint;
    }

    public void setIntrinsicSize(int width, int height) {
        intrinsicWidth = width;
        intrinsicHeight = height;
    }
}
