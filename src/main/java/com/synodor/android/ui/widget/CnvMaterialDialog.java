/*
 * Builds an app-styled MaterialDialog and delegates title, content, show and dismiss calls to it.
 * The dialog uses the app fonts and colors, cannot be cancelled and dismisses itself when a button
 * is pressed. Buttons come from an array: null or empty gives a single Dismiss button, one entry
 * gives a positive button only, and two give buttons[1] as positive and buttons[0] as negative.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synodor.android.R;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.ThemeUtil;

import org.jivesoftware.smack.util.Objects;

public class CnvMaterialDialog {
   protected MaterialDialog materialDialog;

    public CnvMaterialDialog(Context context, String content){
        // No title or callback, with one Dismiss button.
        this(context, content, null, null, null);
    }

    public CnvMaterialDialog(Context context, String content, String title, String[] buttons, MaterialDialog.ButtonCallback callback){
        Objects.requireNonNull(context, "Context can not be null");
        if(buttons == null || buttons.length == 0)
            buttons = new String[] {context.getString(R.string.dismiss)};

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .typeface(FontsUtil.getTypeFace(context, FontsUtil.Font.OpenSansBold), FontsUtil.getTypeFace(context, FontsUtil.Font.OpenSansReg))
                .content(content)
                .contentColorRes(R.color.textColorDarkGray)
                .autoDismiss(true)
                .cancelable(false);

        if(callback != null) 
            builder.callback(callback);

        if(!TextUtils.isEmpty(title))
            builder.title(title).titleColorRes(R.color.darkTextColor);

        // For {"Cancel","OK"}, OK is positive and Cancel negative; entries after index 1 are
        // ignored.
        if(buttons.length > 1)
            builder.positiveText(buttons[1]).positiveColorRes(R.color.invite_screen_blue_color).negativeText(buttons[0]).negativeColorRes(R.color.darkTextColor);
        else
            builder.positiveText(buttons[0]).positiveColor(ThemeUtil.getTextColor(context));
            

        // Built once; every method below acts on this instance.
        materialDialog = builder.build();

        
    }

    public void setTitle(String title){
        materialDialog.setTitle(title);
    }

    public void setText(String text){
        materialDialog.setContent(text);
    }

    public void dismiss(){
        materialDialog.dismiss();
    }

    public void show(){
        materialDialog.show();
      
       
    }

    public boolean isShowing(){
        return materialDialog.isShowing();
    }

}
