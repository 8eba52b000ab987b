/*
 * Draws a primary icon with an optional secondary icon overlaid at half size in the lower right
 * corner, as a single Drawable. The constructor loads each icon only when its visibility flag is
 * set, so either field may stay null and every method checks both. Bounds, tint, tint mode and
 * color filter are passed on to whichever icons exist, and per-icon alpha is set only through the
 * two visibility methods.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

/**
 * A drawable that shows a primary and optional secondary drawable inside with the secondary being overlaid in the lower
 * right corner.
 */
public final class DualIconDrawable extends Drawable {

    @Nullable private Drawable primaryDrawable;
    @Nullable private Drawable secondaryDrawable;

    /**
     * Creates a new dual icon drawable.
     */
    public DualIconDrawable(@NonNull Context context,
                            boolean primaryVisibility,
                            boolean secondaryVisibility,
                            @DrawableRes int primaryIconId,
                            @DrawableRes int secondaryIconId) {

        // Create the primary drawable.
        if (primaryVisibility) {
            Drawable primaryIcon = AppCompatResources.getDrawable(context, primaryIconId);
            if (primaryIcon != null) {
                // Mutated so that the tint and alpha set on this icon change only this instance,
                // not state shared with other drawables loaded from the same resource.
                primaryDrawable = primaryIcon.mutate();
            }
        }

        // Create the secondary drawable.
        if (secondaryVisibility) {
            Drawable secondaryIcon = AppCompatResources.getDrawable(context, secondaryIconId);
            if (secondaryIcon != null) {
                secondaryDrawable = secondaryIcon.mutate();
            }
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (primaryDrawable != null) {
            // Primary is drawn first so the secondary appears on top of it.
            primaryDrawable.draw(canvas);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        if (primaryDrawable != null) {
            // The secondary adds a quarter of its own size, e.g. primary 24 and secondary 24 give
            // 24 + 6 = 30.
            return primaryDrawable.getIntrinsicHeight() + (secondaryDrawable != null ? secondaryDrawable.getIntrinsicHeight() / 4 : 0);
        } else if (secondaryDrawable != null) {
            return secondaryDrawable.getIntrinsicHeight();
        }
        // With neither icon loaded, the base Drawable value is returned.
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (primaryDrawable != null) {
            return primaryDrawable.getIntrinsicWidth() + (secondaryDrawable != null ? secondaryDrawable.getIntrinsicWidth() / 4 : 0);
        } else if (secondaryDrawable != null) {
            return secondaryDrawable.getIntrinsicWidth();
        }
        return super.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the icons may be dimmed to half alpha and may overlap.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha for the whole drawable is ignored; use setPrimaryVisible and setSecondaryVisible to
     * change each icon.
     */
    @Override
    public void setAlpha(int alpha) {
        // Do nothing.
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // With both icons, the primary keeps its intrinsic size at the top-left corner rather than
        // filling the bounds.
        if (primaryDrawable != null && secondaryDrawable != null) {
            // Set the bounds on the primary drawable.
            primaryDrawable.setBounds(left, top, left + primaryDrawable.getIntrinsicWidth(),
                                      top + primaryDrawable.getIntrinsicHeight());

            // Set the bounds on the secondary drawable.
            secondaryDrawable.setBounds(right - secondaryDrawable.getIntrinsicWidth() / 2, bottom - secondaryDrawable.getIntrinsicHeight() / 2, right, bottom);
        } else {
            // With a single icon, it fills the whole bounds.
            if (primaryDrawable != null) {
                primaryDrawable.setBounds(left, top, right, bottom);
            } else if (secondaryDrawable != null) {
                secondaryDrawable.setBounds(left, top, right, bottom);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        if (primaryDrawable != null) {
            primaryDrawable.setColorFilter(filter);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setColorFilter(filter);
        }
    }

    @Override
    public void setTint(@ColorInt final int tintColor) {
        if (primaryDrawable != null) {
            primaryDrawable.setTint(tintColor);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setTint(tintColor);
        }
    }

    @Override
    public void setTintList(ColorStateList tint) {
        if (primaryDrawable != null) {
            primaryDrawable.setTintList(tint);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setTintList(tint);
        }
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        if (primaryDrawable != null) {
            primaryDrawable.setTintMode(tintMode);
        }
        if (secondaryDrawable != null) {
            secondaryDrawable.setTintMode(tintMode);
        }
    }

    /**
     * Shows the primary drawable fully opaque, or dimmed to half alpha otherwise.
     */
    public void setPrimaryVisible(boolean visible) {
        if (primaryDrawable != null) {
            // 255 is fully opaque and 128 is about half alpha; the icon is dimmed, never hidden.
            primaryDrawable.setAlpha(visible ? 255 : 128);
            // Requests a redraw so the alpha change shows; nothing happens when the primary icon
            // was never loaded.
            invalidateSelf();
        }
    }

    /**
     * Shows the secondary drawable fully opaque, or dimmed to half alpha otherwise.
     */
    public void setSecondaryVisible(boolean visible) {
        if (secondaryDrawable != null) {
            // Same alpha values and redraw as for the primary; a no-op when the secondary icon is
            // absent.
            secondaryDrawable.setAlpha(visible ? 255 : 128);
            invalidateSelf();
        }
    }
}
