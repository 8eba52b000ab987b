/*
 * Draws a small preview of a line style: a horizontal line with optional line ends, or a circle
 * crossed by a diagonal for a preset whose border style is NONE. Bounds changes place the line and
 * build the rounded background path. State changes switch the selected flag, and draw reads that
 * flag to choose colors and to decide whether to paint the background. The shared LineModel and
 * stroke paint get their color rewritten on every draw.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.utilities.ColorUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

/**
 * Preview drawable for a border style or line end configuration. When selected, a rounded
 * background is drawn behind the preview.
 */
public final class BorderDrawable extends Drawable {

    /**
     * Shared, never-modified matrix that draw passes to the line drawer, so no extra transform is
     * supplied.
     */
    private static final Matrix IDENTITY_MATRIX = new Matrix();

    private final @NonNull Context context;
    private final @ColorInt int color;
    private final float borderWidth;
    private final @Nullable LineEndType lineStartType;
    private final @Nullable LineEndType lineEndType;
    /**
     * Holds the whole line setup from the constructor. onBoundsChange sets its end points and draw
     * overwrites its color, so it must get bounds before the first useful draw.
     */
    private final @NonNull LineModel borderEffectDrawer;
    private final @NonNull Path borderPath;
    private @NonNull Paint strokePaint;
    /**
     * Horizontal gap, in pixels, between the drawable's left and right edges and the line's end
     * points.
     */
    private final int inset;
    /**
     * Gap, in pixels, between the edges and the selection background. The crossed-circle preview
     * also uses it, times eight, to shrink its circle.
     */
    private final int margin;
    private final @NonNull Paint fillPaint;

    private @NonNull BorderStylePreset preset;
    private boolean selected;

    /**
     * Creates a new border drawable using the given color and width.
     *
     * @param color The color for the border of the given line type.
     * @param width Width of the stroke applied to the border.
     * @param lineStartType Type of the start line of the border.
     * @param lineEndType Type of the end line of the border.
     */
    public BorderDrawable(@NonNull Context context, @ColorInt int color, float width, @Nullable LineEndType lineStartType, @Nullable LineEndType lineEndType) {
        this(context, color, width, BorderStylePreset.SOLID, lineStartType, lineEndType);
    }

    public BorderDrawable(@NonNull Context context, @ColorInt int color, float width, @NonNull BorderStylePreset preset) {
        this(context, color, width, preset, LineEndType.NONE, LineEndType.NONE);
    }

    private BorderDrawable(@NonNull Context context, @ColorInt int color, float width, @NonNull BorderStylePreset preset, @Nullable LineEndType lineStartType, @Nullable LineEndType lineEndType) {
        this.context = context;
        this.color = color;
        this.borderWidth = width;
        this.lineStartType = lineStartType;
        this.lineEndType = lineEndType;
        this.preset = preset;
        strokePaint = LineModel.createDefaultPaint();

        borderEffectDrawer = new LineModel();
        borderEffectDrawer.setColor(color);
        borderEffectDrawer.setLineWidth(width);
        borderEffectDrawer.setLineEnds(new Pair<LineEndType, LineEndType>(lineStartType, lineEndType));
        borderEffectDrawer.setBorderStylePreset(preset);
        borderEffectDrawer.setDensityScale(DimensionUtils.dpToPx(context, 1.0f));

        borderPath = new Path();
        inset = DimensionUtils.dpToPx(context, 8);
        margin = DimensionUtils.dpToPx(context, 2);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Colors are set again on every draw because the same LineModel and paint serve both
        // states. Skipping the else branch would leave the selected color in place after
        // deselection.
        if (selected) {
            int selectedColor = ColorUtils.getSelectedStateColor(context, color);
            borderEffectDrawer.setColor(selectedColor);
            strokePaint.setColor(selectedColor);
            // The background goes down first so the line is drawn over it. It uses the unselected
            // color, while the line uses the selected-state color.
            canvas.drawPath(borderPath, fillPaint);
        } else {
            strokePaint.setColor(color);
            borderEffectDrawer.setColor(color);
        }
        // For a preset with border style NONE, draws a circle with a diagonal instead of a line.
        // Example: 100 px wide with margin 4 px gives radius 50 - 32 = 18 and line end offset 18 ×
        // sin 45° ≈ 12.7, so the diagonal touches the circle.
        if (preset.getBorderStyle() == BorderStyle.NONE) {
            strokePaint.setStrokeWidth(borderWidth * 2);
            float centerX = getBounds().width() / 2;
            float centerY = getBounds().height() / 2;
            float circleRadius = (getBounds().width() / 2) - margin * 8;
            canvas.drawCircle(centerX, centerY, circleRadius, strokePaint);
            float lineEndOffset = (float) (circleRadius * Math.sin(Math.PI / 4.0f));
            canvas.drawLine(centerX - lineEndOffset, centerY - lineEndOffset, centerX + lineEndOffset , centerY + lineEndOffset, strokePaint);
        } else {
            // Every other preset is drawn by the LineModel, using the points set in
            // onBoundsChange.
            borderEffectDrawer.draw(canvas, strokePaint, null, IDENTITY_MATRIX, 1.0f);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The drawable counts as selected only if state_selected appears in the state array. An
        // empty array means unselected.
        boolean newSelected = false;
        for (int s : state) {
            if (s == android.R.attr.state_selected) {
                newSelected = true;
                break;
            }
        }

        // Returns true only when the selection flips, which tells the caller the look changed and
        // a redraw is needed.
        boolean wasDrawn = newSelected != selected;
        selected = newSelected;
        return wasDrawn;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Empty bounds are ignored, so the previous points and path stay in place.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        float y = bounds.height() / 2.0f;
        if (preset.getBorderEffect() == BorderEffect.CLOUDY) {
            // A cloudy effect is pushed down by 4.25 times the cloudy offset, which moves the
            // whole line below the center.
            y += borderEffectDrawer.getCloudyOffset() * 4.25f;
        }

        borderEffectDrawer.setPoints(inset, y, bounds.width() - inset, y);
        borderPath.reset();
        // Background rect is inset by margin on every side, with 4 px corner radii, and rebuilt
        // from scratch after reset.
        borderPath.addRoundRect(new RectF(margin, margin, bounds.width() - margin, bounds.height() - margin), 4.0f, 4.0f, Path.Direction.CW);
        borderPath.setFillType(Path.FillType.EVEN_ODD);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Must return true, or views would not pass state changes on and selection would never show.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is not supported.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // We don't do any color filtering.
    }

    /**
     * The copy starts unselected, and its background path stays empty until it gets bounds.
     */
    @Override
    public Drawable mutate() {
        // Returns a new instance with the same configuration.
        return new BorderDrawable(context, color, borderWidth, preset, lineStartType, lineEndType);
    }
}
