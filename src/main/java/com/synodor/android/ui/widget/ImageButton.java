/*
 * An image button that tints its image with a colour filter according to touch and enabled state.
 * Three optional colours drive it: touch down applies the pressed colour, touch up or cancel
 * restores the normal colour or clears the filter, and disabling applies the disabled colour or a
 * colour resource. The tints are set only through the setters and setEnabled, so a colour set
 * before the next state change is the one used.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.synodor.android.R;

public class ImageButton extends AppCompatImageButton {

    /**
     * Each colour may be null; a null colour leaves that state with no tint of its own.
     */
    private Integer pressedColor;
    private Integer disabledColor;
    private Integer normalColor;

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton(Context context) {
        super(context);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touch tinting is skipped while disabled, so the disabled tint stays in place.
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (pressedColor != null) {
                        setColorFilter(pressedColor);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (normalColor != null) {
                        setColorFilter(normalColor);
                    } else {
                        clearColorFilter();
                    }
                    break;
            }
        }

        // Super still runs for every action, so click handling is unchanged by the tinting.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (!enabled) {
            // The resource colour is looked up on every disable and used only when no disabled
            // colour was set.
            int disabledColorId = getResources().getColor(R.color.image_button_disabled_color);
            setColorFilter((disabledColor != null) ? disabledColor : disabledColorId);

        } else {
            if (normalColor != null) {
                setColorFilter(normalColor);
            } else {
                clearColorFilter();
            }
        }
    }

    /**
     * Takes effect on the next ACTION_DOWN; nothing is tinted here.
     */
    public void setPressedColor(Integer color) {
        pressedColor = color;
    }

    /**
     * Takes effect on the next setEnabled(false); a button already disabled keeps its current
     * tint.
     */
    public void setDisabledColor(Integer color) {
        disabledColor = color;
    }

    public void setNormalColor(Integer color) {
        normalColor = color;
        // The tint applies at once. A null colour clears the filter.
        if (color != null) {
            setColorFilter(color);
        } else {
            clearColorFilter();
        }
    }
}
