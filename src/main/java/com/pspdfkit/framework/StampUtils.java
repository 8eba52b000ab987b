/*
 * Supplies stamp geometry and text helpers for StampDrawable. It gives check and cross outlines in
 * a 100 × 100 y-up box, and an arrow-pointed border built either as one filled outline or as a
 * band of a given thickness. It also converts a pixel box into the density-independent fitting
 * done by TextSizeUtils and back, and shrinks a rect around measured text. It resolves a stamp's
 * color and uppercase text from the annotation, using a per-type color table.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;
import com.pspdfkit.framework.utilities.GeometryUtils;
import com.pspdfkit.framework.utilities.TextSizeUtils;

import java.util.HashMap;
import java.util.Map;

public final class StampUtils {

    /**
     * Default colors for predefined types. Any type missing here falls back to a fixed color in
     * getStampColor.
     */
    private final static @NonNull Map<PredefinedStampType, Integer> STAMP_COLORS = new HashMap<>();

    static {
        STAMP_COLORS.put(PredefinedStampType.APPROVED, 0xff35581a);
        STAMP_COLORS.put(PredefinedStampType.COMPLETED, 0xff35581a);
        STAMP_COLORS.put(PredefinedStampType.FINAL, 0xff35581a);
        STAMP_COLORS.put(PredefinedStampType.VOID, 0xff7a000e);
        STAMP_COLORS.put(PredefinedStampType.NOT_APPROVED, 0xff7a000e);
        STAMP_COLORS.put(PredefinedStampType.INITIAL_HERE, 0xff32246d);
        STAMP_COLORS.put(PredefinedStampType.SIGN_HERE, 0xff58000a);
        STAMP_COLORS.put(PredefinedStampType.WITNESS, 0xffc9a043);
        STAMP_COLORS.put(PredefinedStampType.ACCEPTED, 0xff35581a);
        STAMP_COLORS.put(PredefinedStampType.REJECTED, 0xff7a000e);
        STAMP_COLORS.put(PredefinedStampType.CUSTOM, Color.rgb(0x42, 0x42, 0x42));
    }

    private StampUtils() {
        // Utility class, do not instantiate.
    }

    /**
     * Create a path with a check stamp shape.
     */
    static Path createCheckPath() {
        Path path = new Path();
        // Points are in a 100 × 100 box with y growing upward. StampDrawable scales the path and
        // flips it to the screen.
        path.moveTo(15.51f,50.08f);
        path.lineTo(5.5f,43.47f);
        path.lineTo(30.7f,6.52f);
        path.lineTo(60.07f, 45.67f);
        path.lineTo(95.49f, 84.17f);
        path.lineTo(78.69f,93.38f);
        path.lineTo(30.7f,32.84f);
        path.lineTo(21.1f,56.53f);
        path.close();
        return path;
    }

    /**
     * Create a path with a cross stamp shape.
     */
    static Path createCrossPath() {
        Path path = new Path();
        path.moveTo(6.5f,20.01f);
        path.lineTo(37.21f,49.5f);
        path.lineTo(6.5f,80.21f);
        path.lineTo(18.79f,92.5f);
        path.lineTo(49.5f,61.79f);
        path.lineTo(80.21f,92.5f);
        path.lineTo(92.5f,80.21f);
        path.lineTo(61.79f,49.5f);
        path.lineTo(92.5f,20.01f);
        path.lineTo(80.21f,6.5f);
        path.lineTo(49.5f,37.21f);
        path.lineTo(18.79f,6.5f);
        path.close();
        return path;
    }

    /**
     * Creates a path with a stamp annotation shaped border inside the given rect and rounded corners with a given
     * radius. The stroke width will inset the path.
     */
    static Path createStampBorderPath(@NonNull RectF border, float xRadius, float yRadius, float strokeWidth) {
        final float left = border.left;
        final float top = border.top;
        final float right = border.right;
        final float bottom = border.bottom;
        // Radii are clamped to half the width or height, so the corner curves can't cross each
        // other.
        final float radiusX = GeometryUtils.clamp(xRadius, 0.0f, (right - left) / 2.0f);
        final float radiusY = GeometryUtils.clamp(yRadius, 0.0f, (bottom - top) / 2.0f);
        // The left fifth of the width forms the arrow. Its tip sits at the left edge, halfway
        // down.
        final float sideWidth = border.width() / 5.0f;
        final float midHeight = border.top + (bottom - top) / 2.0f;

        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);
        // With a zero stroke, builds one closed outline: the arrow tip, the top edge, quadratic
        // rounded corners on the right, and back along the bottom.
        if (strokeWidth == 0.0f) {
            path.moveTo(left, midHeight);
            path.lineTo(left + sideWidth, top);
            path.lineTo(right - radiusX, top);
            path.rQuadTo(radiusX, 0.0f, radiusX, radiusY);
            path.lineTo(right, bottom - radiusY);
            path.rQuadTo(0.0f, radiusY, -radiusX, radiusY);
            path.lineTo(left + sideWidth, bottom);
            path.lineTo(left, midHeight);
            path.close();
        } else {
            Path mainBody = new Path();
            // The arrow band is stroke·√2 wide horizontally. For example, a stroke of 2 gives
            // about 2.83.
            float diag = (float)(strokeWidth * Math.sqrt(2));
            mainBody.moveTo(left, midHeight);
            mainBody.lineTo(left + sideWidth, top);
            mainBody.lineTo(left + sideWidth + diag, top);
            mainBody.lineTo(left + diag, midHeight);
            mainBody.lineTo(left + sideWidth + diag, bottom);
            mainBody.lineTo(left + sideWidth, bottom);
            mainBody.lineTo(left, midHeight);
            mainBody.close();

            // Traces the outer edge clockwise, then the edge inset by strokeWidth with radii
            // reduced by strokeWidth. This gives a band that is strokeWidth thick and closed at
            // the left by the arrow band.
            Path borderPart = new Path();
            borderPart.moveTo(left + sideWidth, top);
            borderPart.lineTo(right - radiusX, top);
            borderPart.rQuadTo(radiusX, 0.0f, radiusX, radiusY);
            borderPart.lineTo(right, bottom - radiusY);
            borderPart.rQuadTo(0.0f, radiusY, -radiusX, radiusY);
            borderPart.lineTo(left + sideWidth, bottom);
            borderPart.lineTo(left + sideWidth, bottom - strokeWidth);
            // Simplifies to right − radiusX, so the inner curve starts under the outer one.
            // Example: right 100 and radiusX 6 give x = 94.
            borderPart.lineTo(right - strokeWidth - (radiusX - strokeWidth), bottom - strokeWidth);
            borderPart.rQuadTo(radiusX - strokeWidth, 0.0f, radiusX - strokeWidth, -(radiusY - strokeWidth));
            borderPart.lineTo(right - strokeWidth, (radiusY - strokeWidth) + (top + strokeWidth));
            borderPart.rQuadTo(0.0f, -(radiusY - strokeWidth), -(radiusX - strokeWidth), -(radiusY - strokeWidth));
            borderPart.lineTo(left + sideWidth, top + strokeWidth);
            borderPart.lineTo(left + sideWidth, top);
            borderPart.close();
            path.addPath(mainBody);
            path.addPath(borderPart);
        }

        return path;
    }

    /**
     * Get the text size in pixels fitting the given box, which is given in pixels.
     */
    static float getTextSize(String text, @NonNull Paint paint, float widthDp, float heightDP, DisplayMetrics displayMetrics) {
        // Box sizes arrive in pixels, are divided by density for TextSizeUtils, and the result is
        // multiplied back. Example: at density 2, a 300 px width becomes 150, and a fitted size of
        // 20 returns 40 px.
        float size = (TextSizeUtils.getFittingTextSize(text, paint, widthDp / displayMetrics.density, heightDP / displayMetrics.density));
        return size * displayMetrics.density;
    }

    /**
     * Center a text in a RectF.
     */
    static void centerTextInRect(String text, @NonNull RectF rect, @NonNull Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Center the text in its rect.
        rect.inset((int)Math.max(0.0f, (rect.width() - bounds.width()) / 2.0f), (int)Math.max(0.0f, (rect.height() - bounds.height()) / 2.0f));
    }

    /**
     * Get the color of the stamp.
     */
    public static @ColorInt int getStampColor(@NonNull StampAnnotation annotation) {
        // Any non-transparent annotation color wins over the type table.
        if (annotation.getColor() != Color.TRANSPARENT) {
            return annotation.getColor();
        }

        PredefinedStampType predefinedStampType = PredefinedStampType.fromStampType(annotation.getStampType());
        if (STAMP_COLORS.containsKey(predefinedStampType)) {
            return STAMP_COLORS.get(predefinedStampType);
        } else {
            return 0xff141b4f;
        }
    }

    /**
     * Get the text value of the stamp.
     */
    static @NonNull String getStampText(@NonNull StampAnnotation annotation) {
        // Falls back from a non-empty title to the stamp type's name, and to an empty string when
        // neither exists. The result is uppercased with the default locale.
        String stampText = "";
        if (annotation.getTitle() != null && !annotation.getTitle().isEmpty()) {
            stampText = annotation.getTitle();
        } else if (annotation.getStampType() != null) {
            stampText = annotation.getStampType().getName();
        }
        stampText = stampText.toUpperCase();
        return stampText;
    }

}
