/*
 * Stand-in for com.onegravity.rteditor.RTToolbar of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): a row holding RTToolbarImageButtons. A button acts by its
 * id, toolbar_<effect> (toolbar_bold, toolbar_italic, toolbar_underline, toolbar_strikethrough,
 * toolbar_fontcolor, toolbar_bullet, toolbar_number, toolbar_link); its selected state shows the
 * effect at the editor's selection.
 */
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.onegravity.rteditor.effects.Effects;
import com.onegravity.rteditor.toolbar.ColorPicker;
import com.onegravity.rteditor.toolbar.RTToolbarImageButton;
import com.onegravity.rteditor.toolbar.spinner.FontColorSpinnerItem;
import com.onegravity.rteditor.toolbar.spinner.SpinnerItems;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class RTToolbar extends LinearLayout {

    /**
     * The font colours the colour button offers.
     */
    private static final int[] FONT_COLORS = {Color.BLACK, 0xFF757575, 0xFFD32F2F, 0xFFF57C00,
            0xFF388E3C, 0xFF1976D2, 0xFF7B1FA2};

    private final Map<Effects, RTToolbarImageButton> buttons = new EnumMap<>(Effects.class);
    private RTManager manager;
    private int fontColor = Color.BLACK;
    private PopupWindow colorPopup;

    public RTToolbar(Context context) {
        super(context);
    }

    public RTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void register(RTManager manager) {
        this.manager = manager;
        hookButtons(this);
    }

    void unregister() {
        for (RTToolbarImageButton button : buttons.values()) {
            button.setOnClickListener(null);
        }
        buttons.clear();
        if (colorPopup != null) {
            colorPopup.dismiss();
        }
        manager = null;
    }

    private void hookButtons(View view) {
        if (view instanceof RTToolbarImageButton && view.getId() != View.NO_ID) {
            String name = getResources().getResourceEntryName(view.getId());
            for (final Effects effect : Effects.values()) {
                if (name.equals("toolbar_" + effect.name().toLowerCase(Locale.ROOT))) {
                    buttons.put(effect, (RTToolbarImageButton) view);
                    view.setOnClickListener(button -> onButtonClicked(effect, button));
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookButtons(group.getChildAt(i));
            }
        }
    }

    private void onButtonClicked(Effects effect, View button) {
        if (effect == Effects.FONTCOLOR) {
            showColorPicker(button);
        } else if (effect == Effects.LINK) {
            manager.editLink();
        } else {
            manager.toggleEffect(effect);
        }
    }

    void setChecked(Effects effect, boolean checked) {
        RTToolbarImageButton button = buttons.get(effect);
        if (button != null) {
            button.setChecked(checked);
        }
    }

    void setFontColor(int color) {
        fontColor = color;
    }

    private void showColorPicker(View anchor) {
        final SpinnerItems<FontColorSpinnerItem> items = new SpinnerItems<>();
        for (int color : FONT_COLORS) {
            items.add(new FontColorSpinnerItem(color));
        }
        final PopupWindow popup = new PopupWindow(getContext());
        // the picker holds one circle per item, in the items' order
        ColorPicker picker = ColorPicker.createInstance(getContext(), items, circle -> {
            int index = ((ViewGroup) circle.getParent()).indexOfChild(circle);
            popup.dismiss();
            manager.applyEffect(Effects.FONTCOLOR, items.getItems().get(index).getColor());
        });
        picker.setSelectedColor(fontColor);
        popup.setContentView(picker);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
        colorPopup = popup;
    }
}
