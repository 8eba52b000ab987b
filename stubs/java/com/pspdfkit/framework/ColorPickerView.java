// Stand-in for the PDF SDK's internal ColorPickerView: a row of colour swatches.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.pspdfkit.framework.utilities.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends LinearLayout {
    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerView view, int color);
    }

    private final List<Integer> colors;
    private OnColorPickedListener listener;
    private boolean showSelectionIndicator = true;
    private int selectedColor;

    public ColorPickerView(Context context, List<Integer> colors, boolean circles) {
        super(context);
        this.colors = new ArrayList<>(colors);
        int size = DimensionUtils.dpToPx(context, 32);
        for (int color : colors) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(circles ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(color);
            swatch.setBackground(shape);
            swatch.setOnClickListener(v -> {
                setSelectedColor(color);
                if (listener != null) listener.onColorPicked(this, color);
            });
            addView(swatch, new LayoutParams(size, size));
        }
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) { this.listener = listener; }
    public void setShowSelectionIndicator(boolean show) { showSelectionIndicator = show; }

    public void setSelectedColor(int color) {
        selectedColor = color;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(showSelectionIndicator && colors.get(i) == color);
    }

    public int getSelectedColor() { return selectedColor; }
}
