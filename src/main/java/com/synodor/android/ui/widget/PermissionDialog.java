/*
 * Wraps a MaterialDialog that asks the user to grant a permission. The positive button opens the
 * app's system info screen, and the negative button only closes the dialog. The other methods
 * forward straight to the built dialog.
 */
package com.synodor.android.ui.widget;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synodor.android.R;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.UIUtils;

public class PermissionDialog {
    MaterialDialog confirmDialog;

    /**
     * Uses the default title string.
     */
    public PermissionDialog(final Context context, String content) {
        this(context, content, null);
    }

    public PermissionDialog(final Context context, String content, String title) {
        // A null context is rejected at once, because every string, typeface and the builder
        // itself need it.
        if (context == null) {
            throw new NullPointerException("Context can not be null");
        } else {
            if (title == null) {
                title = context.getString(R.string.permission);
            }

            String negative = context.getString(R.string.not_now);
            String positive = context.getString(R.string.go_to_app_info);

            this.confirmDialog = (new MaterialDialog.Builder(context))
                    .typeface(FontsUtil.getTypeFace(context, FontsUtil.Font.OpenSansBold), FontsUtil.getTypeFace(context, FontsUtil.Font.OpenSansReg))
                    .title(title)
                    .titleColorRes(R.color.darkTextColor)
                    .content(content)
                    .contentColorRes(R.color.textColorDarkGray)
                    .negativeText(negative)
                    .negativeColorRes(R.color.darkTextColor)
                    .positiveText(positive)
                    .positiveColorRes(R.color.accent)
                    .autoDismiss(true)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            UIUtils.launchAppInfoActivity(context);
                        }

                    })
                    .build();
        }
    }

    public void setTitle(String title) {
        this.confirmDialog.setTitle(title);
    }

    public void setText(String text) {
        this.confirmDialog.setContent(text);
    }

    public void dismiss() {
        this.confirmDialog.dismiss();
    }

    public void show() {
        this.confirmDialog.show();
    }

    public boolean isShowing() {
        return this.confirmDialog.isShowing();
    }
}
