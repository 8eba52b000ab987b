/*
 * Darkens the image drawn by the parent view and cuts a fully transparent circle out of the
 * centre, so only a round area shows at full brightness. Each constructor runs init to set up the
 * two paints. onDraw draws the parent content first, then lays the cached mask bitmap on top.
 */
package com.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.synodor.android.ui.widget.TouchImageView;

public class RoundedMaskImageView extends TouchImageView {

    // Mask paint
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Image drawing Paint.
    private final Paint imagePaint = new Paint();

    public RoundedMaskImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundedMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // CLEAR mode erases any pixels a shape covers, which is how the circle is punched out of
        // the dark layer.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // setColor also resets alpha to opaque, so the alpha has to be set after it.
        imagePaint.setColor(Color.BLACK);
        imagePaint.setAlpha(150);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // No mask can be sized until layout gives the view non-zero dimensions.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (maskBitmap == null) {
            float radiusX = viewWidth / 2.0F;
            float radiusY = viewHeight / 2.0F;
            // For a 400x300 view the circle is centred at (200,150) with radius 150, so it touches
            // the top and bottom edges.
            float radius = Math.min(radiusX, radiusY);
            maskBitmap = Bitmap
                    .createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas();
            maskCanvas.setBitmap(maskBitmap);
            maskCanvas.drawRect(0, 0, viewWidth, viewHeight, imagePaint);
            maskCanvas.drawCircle(radiusX, radiusY, radius, maskPaint);
        }
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }
}
