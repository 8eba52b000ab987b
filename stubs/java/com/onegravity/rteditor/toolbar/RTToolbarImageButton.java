/*
 * Stand-in for com.onegravity.rteditor.toolbar.RTToolbarImageButton of the Android-RTEditor
 * library, which no registry serves (README, "Stand-ins"): a toolbar button that shows whether its
 * effect is on at the editor's selection (the selected state).
 */
package com.onegravity.rteditor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class RTToolbarImageButton extends ImageButton {

    public RTToolbarImageButton(Context context) {
        super(context);
    }

    public RTToolbarImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTToolbarImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    public boolean isChecked() {
        return isSelected();
    }
}
