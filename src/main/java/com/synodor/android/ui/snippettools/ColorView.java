/*
 * Draws a colour swatch: a light grey disc with a slightly smaller disc of the chosen colour on
 * top, leaving a ring about 1dp wide. setColor changes the inner colour and triggers a redraw, and
 * getColor reads it back.
 */
package com.synodor.android.ui.snippettools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ColorView extends View {

  Paint paint;
  Paint backPaint;
  float padding = 0;

  public ColorView(Context context) {
    super(context);
    init();
  }

  public ColorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ColorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    paint = new Paint();
    backPaint = new Paint();
    // set color here, for fallback
    paint.setColor(Color.parseColor("#992820"));
    backPaint.setColor(Color.parseColor("#CCCCCC"));
    paint.setAntiAlias(true);
    backPaint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    backPaint.setStyle(Paint.Style.FILL);
    // One density-independent pixel converted to pixels; this sets the width of the grey ring.
    padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // All four paddings are summed and subtracted from the radius. For example, height 40 with 2px
    // of padding on each side gives outer radius 20-8 = 12, and the inner radius is 12 minus the
    // ring width.
    int space = getPaddingBottom() + getPaddingTop() + getPaddingRight() + getPaddingLeft();
    // The radius comes from the height only and uses integer division, and the disc is centred in
    // the view.
    canvas.drawCircle(getWidth()/2, getHeight()/2, (getHeight()/2)-space, backPaint);
    canvas.drawCircle(getWidth()/2,  getHeight()/2, ((getHeight()/2)-padding) - space, paint);
  }

  public void setColor(int color) {
    paint.setColor(color);
    invalidate();
  }
  public int getColor() {
    return paint.getColor();
  }

}
