// Stand-in for the PDF SDK's com.pspdfkit.framework.DocumentInfoStyle (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/** Icons and colours of the document info list; the stand-in uses fixed values rather than theme attributes. */
public class DocumentInfoStyle {
    @DrawableRes public final int type1Icon = R.drawable.pspdf__ic_file;
    @DrawableRes public final int type2Icon = R.drawable.pspdf__ic_outline;
    @DrawableRes public final int type3Icon = R.drawable.pspdf__ic_settings;
    @ColorInt public final int groupTitleColor;
    @ColorInt public final int groupIconColor;
    @ColorInt public final int itemTitleColor;
    @ColorInt public final int itemValueColor;
    @ColorInt public final int itemHintColor;

    public DocumentInfoStyle(Context context) {
        groupTitleColor = ContextCompat.getColor(context, R.color.pspdf__color);
        groupIconColor = ContextCompat.getColor(context, R.color.pspdf__color);
        itemTitleColor = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark);
        itemValueColor = Color.BLACK;
        itemHintColor = ContextCompat.getColor(context, R.color.pspdf__color_gray);
    }
}
