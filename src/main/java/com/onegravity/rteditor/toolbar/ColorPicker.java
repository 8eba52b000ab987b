/*
 * Shows a palette of font colors as a row of tappable circles inside a white LinearLayout. A
 * picker is made through createInstance, which calls init to store the color items and click
 * listener, and init then calls createViews to add one CircularColorView per item; the plain
 * constructors add no children. Every circle shares the one click listener. When a circle draws,
 * it reads the outer selectedColor field, so a circle whose color equals selectedColor is drawn as
 * a ringed swatch and every other circle as a filled disc.
 */
package com.onegravity.rteditor.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.onegravity.rteditor.toolbar.spinner.FontColorSpinnerItem;
import com.onegravity.rteditor.toolbar.spinner.SpinnerItems;

/**
 * View to allow the user to select a color
 */
public class ColorPicker extends LinearLayout {

    /**
     * Kept for resource lookups and for constructing the child circles in createViews.
     */
    private Context context;

    private SpinnerItems<FontColorSpinnerItem> fontColorItems;

    private View.OnClickListener mFontColorListener;

    /**
     * Read by every CircularColorView in onDraw; a circle counts as selected only when its paint
     * color equals this value exactly, alpha included.
     */
    int selectedColor = Color.BLACK;

    /**
     * setter for selected color
     *
     * @param selectedColor color to be selected
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }


    public ColorPicker(Context context) {
        super(context);
        this.context = context;
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Creates the view and adds one circular view per color item.
     *
     * @param fontColorItems items of font colors
     * @param mFontColorListener listener on color click
     *
     * @return Instantiated view for this class
     */
    public static ColorPicker createInstance(final Context context, SpinnerItems<FontColorSpinnerItem> fontColorItems, View.OnClickListener mFontColorListener) {
        ColorPicker colorPicker = new ColorPicker(context);
        // init has to run before the picker is shown, because it supplies the items that
        // createViews iterates; a null item collection makes createViews throw when it calls
        // getItems.
        colorPicker.init(fontColorItems, mFontColorListener);
        return colorPicker;
    }

    void init(SpinnerItems<FontColorSpinnerItem> fontColorItems, View.OnClickListener mFontColorListener) {
        this.fontColorItems = fontColorItems;
        this.mFontColorListener = mFontColorListener;
        createViews();
    }

    private void createViews() {

        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels by the screen density, then truncated to
        // int; at density 2.0 each circle is 48 px square, with 10 px margins on every side.
        int viewSize = (int) (density * 24);
        int margins = (int) (density * 5);

        // One LayoutParams instance with weight 1 is shared by all circles, so they split any
        // extra row width equally, and a change to it affects every circle.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewSize, viewSize, 1);
        layoutParams.gravity = Gravity.CENTER;

        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));

        layoutParams.setMargins(margins, margins, margins, margins);
        // Circles are added in the order getItems returns them; an empty item list leaves the
        // picker with only its white background.
        for (FontColorSpinnerItem color : fontColorItems.getItems()) {
            CircularColorView circularColorView = new CircularColorView(context, color.getColor());
            circularColorView.setLayoutParams(layoutParams);
            // The listener receives the clicked CircularColorView as its View argument, and
            // getColor on that view gives the chosen color.
            circularColorView.setOnClickListener(mFontColorListener);
            addView(circularColorView);
        }
    }

    /** internal view class to create a circular view on given color */
    class CircularColorView extends View {

        private int color = -16777216;
        private int sizeWidth;
        private int sizeHeight;

        private Paint paint = new Paint();
        private Paint transPaint = new Paint();
        private Paint whitePaint = new Paint();

        /** constructor */
        public CircularColorView(Context context, int color) {
            super(context);
            // Builds the three paints: the swatch color, plus a gray and a white paint that are
            // used only for the selected look.
            init(color);
        }

        public CircularColorView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Constructors without a color argument default the swatch to Color.BLACK.
            init(Color.BLACK);
        }

        public CircularColorView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(Color.BLACK);
        }

        public CircularColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            init(Color.BLACK);
        }

        private void init(int color) {
            paint = new Paint();
            this.color = color;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAntiAlias(true);
            transPaint = new Paint();
            transPaint.setStyle(Paint.Style.FILL);
            transPaint.setColor(Color.GRAY);
            transPaint.setAntiAlias(true);
            whitePaint = new Paint();
            whitePaint.setStyle(Paint.Style.FILL);
            whitePaint.setColor(Color.WHITE);
            whitePaint.setAntiAlias(true);
        }

        /** getter for current color */
        public int getColor() {
            return color;
        }

        /**
         * setter for current color
         *
         * @param color int
         */
        public void setColor(int color) {
            this.color = color;
            // The fill paint is updated as well, because onDraw compares and draws with paint
            // rather than the color field; invalidate then requests a redraw.
            paint.setColor(color);
            invalidate();
        }

        /** method to set layout params */
        @Override
        public void setLayoutParams(ViewGroup.LayoutParams params) {
            super.setLayoutParams(params);
            // Centers and radii in onDraw come from these requested layout sizes, not from the
            // measured view size, so a circle needs fixed pixel dimensions; MATCH_PARENT or
            // WRAP_CONTENT would store their negative constants here.
            sizeWidth = params.width;
            sizeHeight = params.height;
        }

        /**
         * internal on draw method
         *
         * @param canvas  Canvas
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The sums are divided as integers before widening to float, so an odd total drops the
            // half pixel: a width of 49 with no padding gives a center of 24.
            float halfWidth = (sizeWidth + getPaddingLeft() + getPaddingRight()) / 2;
            float halfHeight = (sizeHeight + getPaddingTop() + getPaddingBottom()) / 2;
            // At 48 px, the selected look draws a gray disc of radius 24, then a white disc of
            // radius 22 that leaves a 2 px gray ring, then the color disc of radius 48/4+7 = 19;
            // an unselected circle fills the whole radius of 24 with its color.
            if (paint.getColor() == selectedColor) {
                canvas.drawCircle(halfWidth, halfHeight, sizeWidth / 2, transPaint);
                canvas.drawCircle(halfWidth, halfHeight, sizeWidth / 2 - 2, whitePaint);
                canvas.drawCircle(halfWidth, halfHeight, sizeWidth / 4 + 7, paint);
            } else {
                canvas.drawCircle(halfWidth, halfHeight, sizeWidth / 2, paint);
            }
        }
    }

}
