/*
 * Builds repeating bitmap shaders that paint a color over a checkerboard. Each texture holds two
 * faint dark squares on one diagonal, with the requested color then drawn across the whole texture
 * on top. The pixel sizes are converted from dp once in the constructor, and createShader picks
 * the tile size from the width being filled.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.pspdfkit.framework.utilities.DimensionUtils;

/**
 * A factory for creating Bitmap shaders with a checkerboard pattern.
 */
final class CheckerboardShaderFactory {

    private final int smallTilePx;
    private final int largeTilePx;
    private final int thresholdPx;

    /**
     * Initialize.
     *
     * @param context Android context to set up shaders with.
     */
    public CheckerboardShaderFactory(final Context context) {
        thresholdPx = DimensionUtils.dpToPx(context, 36);
        smallTilePx = DimensionUtils.dpToPx(context, 3);
        largeTilePx = DimensionUtils.dpToPx(context, 8);
    }

    public BitmapShader createShader(int widthPx, int color) {
        // Widths under the 36dp threshold get 3dp tiles and all others get 8dp tiles; if the
        // threshold converts to 72px and the small tile to 6px, a 60px width picks 6px tiles and a
        // 12 by 12 texture.
        int tilePx = widthPx < thresholdPx ? smallTilePx : largeTilePx;
        Bitmap shaderTexture = Bitmap.createBitmap(
                2 * tilePx,
                2 * tilePx,
                Bitmap.Config.ARGB_8888);

        Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint.setStyle(Paint.Style.FILL);
        shaderPaint.setColor(0x22000000);

        Canvas shaderTextureCanvas = new Canvas(shaderTexture);
        Rect shaderRect = new Rect(0, 0, tilePx, tilePx);
        shaderTextureCanvas.drawRect(shaderRect, shaderPaint);

        shaderRect.offset(tilePx, tilePx);
        shaderTextureCanvas.drawRect(shaderRect, shaderPaint);

        // The color goes over the squares last, so the checkers show through only when the color
        // is translucent.
        shaderRect.set(0, 0, shaderTexture.getWidth(), shaderTexture.getHeight());
        shaderPaint.setColor(color);
        shaderTextureCanvas.drawRect(shaderRect, shaderPaint);

        return new BitmapShader(shaderTexture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

}
