/*
 * Draws a rounded highlight over a link annotation's screen rectangle and runs the link's action
 * when tapped. Four Paint objects are shared by all instances. The first drawHighlight call of any
 * instance configures them once from the selection style. After that, focus, unfocus and deselect
 * only switch which shared pair an instance points at.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.ActionSender;
import com.pspdfkit.framework.utilities.AnnotationConfigUtils;

public final class LinkAnnotationHighlighter extends AnnotationHighlighter {

    /**
     * Runs the link action in onTap.
     */
    private final @NonNull ActionResolver actionResolver;

    /**
     * True while focused. It decides which shared pair the current paints reference.
     */
    private boolean                          highlighted;

    private Paint currentFillPaint;
    private Paint currentStrokePaint;

    /**
     * Static, so the colors are read from the selection style only once per process. Later style
     * changes don't reach these paints.
     */
    private static boolean                   colorsInitialized = false;
    private static       Paint               normalFillPaint;
    private static       Paint               normalStrokePaint;
    private static       Paint               highlightFillPaint;
    private static       Paint               highlightStrokePaint;

    static {
        // The Paint objects exist from class load, so constructors can reference them before they
        // are configured in the first draw.
        normalFillPaint = new Paint();
        normalStrokePaint = new Paint();
        highlightFillPaint = new Paint();
        highlightStrokePaint = new Paint();
    }

    public LinkAnnotationHighlighter(@NonNull LinkAnnotation annotation, @NonNull ActionResolver actionResolver) {
        super(annotation);

        this.actionResolver = actionResolver;
        highlighted = false;
        currentFillPaint = normalFillPaint;
        currentStrokePaint = normalStrokePaint;
    }

    @Override
    public void drawHighlight(@NonNull Context context, @NonNull Canvas canvas) {
        super.drawHighlight(context, canvas);

        // The shared paints are set up once, on the first draw.
        if (!colorsInitialized) {
            AnnotationSelectionStyle style = AnnotationConfigUtils.getSelectionStyle();

            colorsInitialized = true;

            // All four paints use DARKEN, so each color channel keeps the darker of paint and page
            // content.
            final PorterDuffXfermode blendMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

            normalFillPaint.setStyle(Style.FILL);
            normalFillPaint.setXfermode(blendMode);
            normalFillPaint.setColor(style.linkAnnotationBackgroundColor);

            normalStrokePaint.setStyle(Style.STROKE);
            normalStrokePaint.setXfermode(blendMode);
            normalStrokePaint.setColor(style.linkAnnotationBorderColor);

            highlightFillPaint.setStyle(Style.FILL);
            highlightFillPaint.setXfermode(blendMode);
            highlightFillPaint.setColor(style.linkAnnotationHighlightBackgroundColor);

            highlightStrokePaint.setStyle(Style.STROKE);
            highlightStrokePaint.setXfermode(blendMode);
            highlightStrokePaint.setColor(style.linkAnnotationHighlightBorderColor);

            // Picks this instance's paints by its focus state, even if it received focus before its
            // first draw.
            currentFillPaint = highlighted ? highlightFillPaint : normalFillPaint;
            currentStrokePaint = highlighted ? highlightStrokePaint : normalStrokePaint;
        }

        // Corner radius is 2 dp in pixels. For example, density 3 gives 6 px.
        final float cornerRadius = context.getResources().getDisplayMetrics().density * 2.0f;

        final RectF screenRect = pageRect.getScreenRect();
        // Fill first, then stroke, so the border sits on top of the background.
        canvas.drawRoundRect(screenRect, cornerRadius, cornerRadius, currentFillPaint);
        canvas.drawRoundRect(screenRect, cornerRadius, cornerRadius, currentStrokePaint);
    }

    @Override
    public boolean onTap() {
        // Every path returns true, so the tap counts as handled even when there is nothing to run.
        if (!(annotation instanceof LinkAnnotation)) {
            return true;
        }

        LinkAnnotation linkAnnotation = (LinkAnnotation)annotation;
        Action action = linkAnnotation.getAction();
        if (action == null) {
            return true;
        }

        // The annotation is sent along as the action's sender.
        actionResolver.executeAction(action, new ActionSender(annotation));
        return true;
    }

    @Override
    public boolean onFocus() {
        highlighted = true;
        currentFillPaint = highlightFillPaint;
        currentStrokePaint = highlightStrokePaint;
        return true;
    }

    @Override
    public boolean onUnfocus() {
        highlighted = false;
        currentFillPaint = normalFillPaint;
        currentStrokePaint = normalStrokePaint;
        return true;
    }

    @Override
    public boolean onDeselect() {
        // Returns true only when focus was actually cleared, signaling that the look changed.
        if (highlighted) {
            highlighted = false;
            currentFillPaint = normalFillPaint;
            currentStrokePaint = normalStrokePaint;
            return true;
        }
        else {
            return false;
        }
    }

}
