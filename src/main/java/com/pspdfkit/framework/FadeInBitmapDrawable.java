/*
 * Draws a bitmap that, when fading in, is blended over an earlier drawable, with opacity rising
 * linearly over 100 milliseconds counted from construction. Until the fade ends, bounds, alpha and
 * color filter changes are forwarded to the earlier drawable so both layers stay aligned. Once
 * draw sees that the time is up, it drops the earlier drawable and draws normally. Progress only
 * advances as draw is called again.
 */
package com.pspdfkit.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Bitmap drawable that can fade in over a previous drawable.
 */
public final class FadeInBitmapDrawable extends BitmapDrawable {

    private static final float TRANSITION_DURATION = 100.0f;

    private final long startTime;
    private int alpha = 255;
    /**
     * Kept only when fading in, and cleared once the fade completes.
     */
    private Drawable previousDrawable;
    private boolean fadingIn;

    public FadeInBitmapDrawable(@NonNull Resources res, @NonNull Bitmap bitmap, @Nullable Drawable previousDrawable, boolean fadeIn) {
        super(res, bitmap);
        if (fadeIn) {
            this.previousDrawable = previousDrawable;
        } else {
            this.previousDrawable = null;
        }
        fadingIn = fadeIn;
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        if (previousDrawable != null) {
            previousDrawable.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (getBitmap() == null || getBitmap().isRecycled()) {
            // Nothing to draw.
        } else if (!fadingIn) {
            super.draw(canvas);
        } else {
            // Linear transition between start and end time.
            float transitionProgress = (SystemClock.uptimeMillis() - startTime) / TRANSITION_DURATION;
            if (transitionProgress >= 1.0f) {
                // Time is up, draw as usual.
                fadingIn = false;
                previousDrawable = null;
                super.draw(canvas);
            } else {
                // Draw previous drawable below, use an alpha fraction to fade in the new bitmap drawable.
                if (previousDrawable != null) {
                    previousDrawable.draw(canvas);
                }
                // Uses the superclass setter so the stored alpha and the earlier drawable's alpha
                // stay untouched; the restore two lines down puts the full alpha back for later
                // draws.
                super.setAlpha((int) (transitionProgress * alpha));
                super.draw(canvas);
                super.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (previousDrawable != null) {
            previousDrawable.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
        super.setColorFilter(cf);
        if (previousDrawable != null) {
            previousDrawable.setColorFilter(cf);
        }
    }
}
