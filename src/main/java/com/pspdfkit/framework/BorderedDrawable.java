/*
 * Base for drawables with a border: it keeps a border style, effect, intensity, dash pattern and
 * border color, seeded from a BorderStylePreset. Its final applyPaint turns these into stroke
 * settings, dashing the stroke when the style is DASHED, and puts the border color on the fill
 * paint. onScaleChanged, which BaseDrawable runs between applyPaint and drawContent, stores
 * zoom-adjusted width and intensity for subclasses to draw with.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/**
 * Drawable with a border style, border effect and border color.
 */
public abstract class BorderedDrawable extends BaseDrawable {

    /**
     * Goes onto the fill paint in applyPaint, not onto the stroke.
     */
    private int borderColor;

    private BorderStyle borderStyle;
    private BorderEffect borderEffect;
    private float borderEffectIntensity;
    private List<Integer> dashArray;

    /**
     * Refreshed on every draw by onScaleChanged; an override of it that skips super leaves the
     * values from an earlier draw.
     */
    protected float scaledStrokeWidth;
    protected float scaledEffectIntensity;

    /**
     * The preset supplies style, effect, intensity and dash array; applyPreset later replaces the
     * same four fields and leaves both colors alone.
     */
    BorderedDrawable(final int color, final int borderColor, final float width, final float opacity, BorderStylePreset preset) {
        super(color, width, opacity);
        this.borderStyle = preset.getBorderStyle();
        this.borderEffect = preset.getBorderEffect();
        this.borderEffectIntensity = preset.getBorderEffectIntensity();
        this.dashArray = preset.getDashArray();
        this.borderColor = borderColor;
    }

    /** Called to apply the paint for this drawable. */
    @Override
    protected final void applyPaint(final Paint strokePaint, final Paint fillPaint, Matrix docMatrix, float zoomScale) {
        super.applyPaint(strokePaint, fillPaint, docMatrix, zoomScale);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Sane default.
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(10f);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        // The paint belongs to the caller and may still hold a dash from an earlier draw, so the
        // effect is cleared before the choice below.
        strokePaint.setPathEffect(null);

        // Update the stroke paint by scaling the dash according to the zoom level and document scale.
        final float scaledWidth = MatrixUtils.scaleValue(getStrokeWidth(), docMatrix) / zoomScale;
        // Dash lengths are multiples of the scaled stroke width: with scaledWidth 2, a dash array
        // of 3 and 1 gives 6 on and 2 off.
        if (borderStyle == BorderStyle.DASHED && dashArray != null && dashArray.size() > 0) {
            final float[] dash;
            if (dashArray.size() >= 2) {
                dash = new float[dashArray.size()];
                for (int i = 0; i < dash.length; i++) {
                    dash[i] = dashArray.get(i) * scaledWidth;
                }
            } else {
                // A single value is used for both the dash and the gap.
                dash = new float[] {dashArray.get(0) * scaledWidth, dashArray.get(0) * scaledWidth};
            }

            strokePaint.setPathEffect(new DashPathEffect(dash, 0));
            // A SQUARE cap would lengthen each dash by half the stroke width at both ends and eat
            // into the gaps, so BUTT keeps the computed lengths.
            strokePaint.setStrokeCap(Paint.Cap.BUTT);
        } else {
            strokePaint.setPathEffect(null);
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        }

        if (fillPaint != null) {
            fillPaint.setColor(borderColor);
            // A fully transparent border color keeps alpha 0, so nothing is filled; otherwise the
            // fill takes the stroke alpha, which is opacity times 255, rounded.
            if (Color.alpha(borderColor) != 0) {
                fillPaint.setAlpha(strokePaint.getAlpha());
            }
        }
    }

    @Override
    protected void onScaleChanged(Matrix matrix, float zoomScale) {
        // Unlike applyPaint this always gets the real zoomScale: drawWithMatrix hands applyPaint
        // 1.0 but passes zoomScale here, so this width can differ from the paint's.
        this.scaledStrokeWidth = MatrixUtils.scaleValue(getStrokeWidth(), matrix) / zoomScale;
        this.scaledEffectIntensity = MatrixUtils.scaleValue(borderEffectIntensity, matrix) / zoomScale;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final void setBorderColor(final int color) {
        this.borderColor = color;
    }

    public final BorderStyle getBorderStyle() {
        return borderStyle;
    }

    public final void setBorderStyle(final BorderStyle style) {
        this.borderStyle = style;
    }

    public final void setBorderEffect(final BorderEffect effect) {
        this.borderEffect = effect;
    }

    public final void setBorderEffectIntensity(final float intensity) {
        this.borderEffectIntensity = intensity;
    }

    public final BorderEffect getBorderEffect() {
        return borderEffect;
    }

    public final float getBorderEffectIntensity() {
        return borderEffectIntensity;
    }

    public final List<Integer> getDashArray() {
        return dashArray;
    }

    public final void setDashArray(final List<Integer> dashArray) {
        this.dashArray = dashArray;
    }

    public final void applyPreset(BorderStylePreset preset) {
        this.borderStyle = preset.getBorderStyle();
        this.borderEffect = preset.getBorderEffect();
        this.borderEffectIntensity = preset.getBorderEffectIntensity();
        this.dashArray = preset.getDashArray();
    }

    /**
     * False when intensity is zero or negative, even with CLOUDY set.
     */
    protected final boolean hasCloudyEffect() {
        return borderEffect == BorderEffect.CLOUDY && borderEffectIntensity > 0.0f;
    }

    /**
     * True unless the style is NONE and the effect is NO_EFFECT at once.
     */
    protected final boolean hasBorder() {
        return borderStyle != BorderStyle.NONE || borderEffect != BorderEffect.NO_EFFECT;
    }
}
