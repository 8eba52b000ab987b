// Stand-in for the PDF SDK's com.pspdfkit.ui.LocalizedTextView.
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LocalizedTextView extends AppCompatTextView {
    public LocalizedTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
