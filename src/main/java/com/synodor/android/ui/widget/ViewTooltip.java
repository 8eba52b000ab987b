package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A tip bubble with an arrow pointing at a view, shown in a popup beside it. Set up with the
 * chained setters, then {@link #show()}; {@link #close()} hides it.
 */
public class ViewTooltip {

    public enum Position {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    private final Fragment fragment;
    private final View anchor;
    private final TipView tipView;
    private PopupWindow popupWindow;
    private boolean autoHide;
    private long duration;

    /**
     * @param clickToHide whether a tap on the tip closes it
     */
    public static ViewTooltip on(Fragment fragment, View view, boolean clickToHide) {
        return new ViewTooltip(fragment, view, clickToHide);
    }

    private ViewTooltip(Fragment fragment, View anchor, boolean clickToHide) {
        this.fragment = fragment;
        this.anchor = anchor;
        this.tipView = new TipView(anchor.getContext());
        if (clickToHide) {
            tipView.setOnClickListener(v -> close());
        }
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip textSize(int unit, float textSize) {
        tipView.setTextSize(unit, textSize);
        return this;
    }

    public ViewTooltip corner(int corner) {
        tipView.corner = corner;
        return this;
    }

    public ViewTooltip shadowPadding(int shadowPadding) {
        tipView.shadowPadding = shadowPadding;
        tipView.updatePadding();
        return this;
    }

    public ViewTooltip arrowHeight(int arrowHeight) {
        tipView.arrowHeight = arrowHeight;
        tipView.updatePadding();
        return this;
    }

    public ViewTooltip arrowWidth(int arrowWidth) {
        tipView.arrowWidth = arrowWidth;
        return this;
    }

    public ViewTooltip position(Position position) {
        tipView.position = position;
        tipView.updatePadding();
        return this;
    }

    public ViewTooltip setTextGravity(int gravity) {
        tipView.setGravity(gravity);
        return this;
    }

    public ViewTooltip textTypeFace(Typeface typeface) {
        tipView.setTypeface(typeface);
        return this;
    }

    public ViewTooltip setTextPadding(int left, int top, int right, int bottom) {
        tipView.textPadding = new int[]{left, top, right, bottom};
        tipView.updatePadding();
        return this;
    }

    public ViewTooltip text(String text) {
        tipView.setText(text);
        return this;
    }

    /**
     * Shows the tip beside the anchor, if the fragment is still shown and the anchor laid out.
     */
    public void show() {
        if (!fragment.isAdded() || anchor.getWindowToken() == null) {
            return;
        }
        close();
        popupWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = tipView.getMeasuredWidth();
        int h = tipView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x, y;
        switch (tipView.position) {
            case LEFT:
                x = location[0] - w;
                y = location[1] + (anchor.getHeight() - h) / 2;
                break;
            case RIGHT:
                x = location[0] + anchor.getWidth();
                y = location[1] + (anchor.getHeight() - h) / 2;
                break;
            case BOTTOM:
                x = location[0] + (anchor.getWidth() - w) / 2;
                y = location[1] + anchor.getHeight();
                break;
            default:
                x = location[0] + (anchor.getWidth() - w) / 2;
                y = location[1] - h;
                break;
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        if (autoHide) {
            final PopupWindow shown = popupWindow;
            anchor.postDelayed(() -> {
                if (popupWindow == shown) {
                    close();
                }
            }, duration);
        }
    }

    public void close() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * The bubble: the text on a rounded rectangle with an arrow on the anchor's side.
     */
    private static class TipView extends TextView {
        Position position = Position.BOTTOM;
        int corner = 20;
        int arrowHeight = 15;
        int arrowWidth = 15;
        int shadowPadding = 0;
        int[] textPadding = {30, 20, 30, 20};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();

        TipView(Context context) {
            super(context);
            setTextColor(Color.WHITE);
            paint.setColor(Color.parseColor("#1F7C82"));
            updatePadding();
        }

        void updatePadding() {
            int pad = shadowPadding;
            setPadding(textPadding[0] + pad + (position == Position.RIGHT ? arrowHeight : 0),
                    textPadding[1] + pad + (position == Position.BOTTOM ? arrowHeight : 0),
                    textPadding[2] + pad + (position == Position.LEFT ? arrowHeight : 0),
                    textPadding[3] + pad + (position == Position.TOP ? arrowHeight : 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            rect.set(shadowPadding, shadowPadding, w - shadowPadding, h - shadowPadding);
            path.reset();
            switch (position) {
                case TOP:
                    rect.bottom -= arrowHeight;
                    path.moveTo(w / 2 - arrowWidth / 2f, rect.bottom);
                    path.lineTo(w / 2, h - shadowPadding);
                    path.lineTo(w / 2 + arrowWidth / 2f, rect.bottom);
                    break;
                case BOTTOM:
                    rect.top += arrowHeight;
                    path.moveTo(w / 2 - arrowWidth / 2f, rect.top);
                    path.lineTo(w / 2, shadowPadding);
                    path.lineTo(w / 2 + arrowWidth / 2f, rect.top);
                    break;
                case LEFT:
                    rect.right -= arrowHeight;
                    path.moveTo(rect.right, h / 2 - arrowWidth / 2f);
                    path.lineTo(w - shadowPadding, h / 2);
                    path.lineTo(rect.right, h / 2 + arrowWidth / 2f);
                    break;
                case RIGHT:
                    rect.left += arrowHeight;
                    path.moveTo(rect.left, h / 2 - arrowWidth / 2f);
                    path.lineTo(shadowPadding, h / 2);
                    path.lineTo(rect.left, h / 2 + arrowWidth / 2f);
                    break;
            }
            path.close();
            path.addRoundRect(rect, corner, corner, Path.Direction.CW);
            canvas.drawPath(path, paint);
            super.onDraw(canvas);
        }
    }
}
