/*
 * A button paired with a spinner. Every constructor inflates the loading_button layout into this
 * view and keeps its spinner and button, which setLoading, setText and getButton then act on.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.synodor.android.R;

public class LoadingButton extends RelativeLayout {
    private View loadingSpinner;
    private Button textButton;

    public LoadingButton(Context context) {
        super(context);
        init();
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.loading_button, this, true);
        loadingSpinner = root.findViewById(R.id.loading_indicator);
        textButton = root.findViewById(R.id.setup_group_next_btn);
    }

    public void setLoading(boolean isLoading) {
        if(isLoading) {
            loadingSpinner.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the spinner's space in the layout, so nothing
            // shifts when loading toggles.
            loadingSpinner.setVisibility(View.INVISIBLE);
        }
    }

    public void setText(String text) {
        textButton.setText(text);
    }

    /**
     * Callers attach click handling through this button, since the layout itself registers none.
     */
    public Button getButton() {
        return textButton;
    }
}
