/*
 * Draws a rounded rectangle in three layers: a white base, the fill color, and a border ring
 * tinted with a darker shade of the color. A color that is not fully opaque is filled with a
 * checkerboard shader, so the fill paint is rebuilt on every bounds change to match the new width.
 * Alpha and color filter set from outside are stored so each rebuild can reapply them.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.utilities.ColorUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;

public final class RoundedRectDrawable extends Drawable {

    @NonNull private final Paint backgroundPaint = new Paint();
    @NonNull private final Paint fillPaint = new Paint();
    @NonNull private final Paint shadowPaint = new Paint();
    @NonNull private RectF rect = new RectF();
    @NonNull private Path borderPath = new Path();
    /**
     * Created only for colors below full alpha.
     */
    @Nullable private CheckerboardShaderFactory shaderFactory;
    private final float cornerRadius;
    private final int color;
    private float borderWidth;
    /**
     * Null until setAlpha is called; the flag below plays the same role for the filter, so an
     * explicitly set null filter also survives a rebuild.
     */
    @Nullable private Integer fillAlpha;
    @Nullable private ColorFilter fillColorFilter;
    private boolean hasFillColorFilter;

    public RoundedRectDrawable(@NonNull final Context context, int color, int sizeDp) {
        this.color = color;
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        if (Color.alpha(color) != 255) {
            shaderFactory = new CheckerboardShaderFactory(context);
        }
        // No bounds exist yet, so width 0 selects the small checkerboard tiles until the first
        // bounds change.
        updateFillPaint(0);

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setDither(true);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0xAAFFFFFF);

        final int darkerColor = ColorUtils.getDarkerColor(color);
        // Multiplies the semi-transparent white by the darker color, giving the border its shade.
        shadowPaint.setColorFilter(new PorterDuffColorFilter(darkerColor, PorterDuff.Mode.MULTIPLY));

        // The corner radius is sizeDp converted to pixels; the two-argument constructor uses 2dp.
        cornerRadius = DimensionUtils.dpToPx(context, sizeDp);
        borderWidth = DimensionUtils.dpToPx(context, 1);
    }

    public RoundedRectDrawable(@NonNull final Context context, int color) {
        this(context, color, 2);
    }

    private void updateFillPaint(int btnWidth) {
        // Reset clears the shader, alpha and filter, which is why the stored values are reapplied
        // at the end.
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        if (shaderFactory == null) {
            if (Color.alpha(color) == 255) {
                fillPaint.setColor(color);
                fillPaint.setColorFilter(null);
            } else {
                fillPaint.setColor(0xAAFFFFFF);
                fillPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            }
        } else {
            fillPaint.setShader(shaderFactory.createShader(btnWidth, color));
        }
        if (fillAlpha != null) {
            fillPaint.setAlpha(fillAlpha);
        }
        if (hasFillColorFilter) {
            fillPaint.setColorFilter(fillColorFilter);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        // The border path is filled even-odd, so only the ring between the outer and inset shapes
        // is painted.
        canvas.drawPath(borderPath, shadowPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        fillAlpha = alpha;
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        fillColorFilter = colorFilter;
        hasFillColorFilter = true;
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        updateFillPaint(bounds.width());

        // Build a border ring from the outer rounded rectangle and an inset one.
        borderPath.reset();
        borderPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        borderPath.setFillType(Path.FillType.EVEN_ODD);
        RectF insetRectangle = new RectF(rect);
        insetRectangle.inset(borderWidth, borderWidth);
        // With a 4px corner radius and a 2px border, the inner radius is 2px. When the inset
        // leaves no area, no hole is added and the whole rectangle is painted with the border
        // paint.
        if (insetRectangle.width() > 0 && insetRectangle.height() > 0) {
            borderPath.addRoundRect(insetRectangle, Math.max(cornerRadius - borderWidth, 0), Math.max(cornerRadius - borderWidth, 0), Path.Direction.CW);
        }
    }
}
