/*
 * Builds, shows and tracks the app's alert dialogs and toasts. Most dialogs pass through
 * buildDialog, which sets the theme, fonts, non-cancelable behavior and buttons. Buttons are
 * described by a DialogButtons object, and initDialogButtons turns each button click into the
 * POSITIVE, NEUTRAL or NEGATIVE code. Dialogs shown through showDialog or showVideoFeatureDialouge
 * go into the static displayedDialogs set, so dismissAllDialogs can close them together. Toasts
 * share one static field, so a later call can cancel the toast before it.
 */
package com.synodor.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.camera.Util;
import com.synodor.android.R;
import com.synodor.android.model.security.PasswordPolicyConstraint;
import com.synodor.android.ui.widget.CnvMaterialDialog;
import com.synodor.android.ui.widget.CustomTypefaceSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.util.Objects;

public class DialogsUtil {
    private static final String TAG = DialogsUtil.class.getSimpleName();
    public static final int POSITIVE = 1;
    public static final int NEUTRAL = 2;
    public static final int NEGATIVE = 3;
    /**
     * Dialogs shown through showDialog or showVideoFeatureDialouge. Entries leave only through
     * dismissDialog or dismissAllDialogs, so a dialog closed by other means stays in the set until
     * dismissAllDialogs runs.
     */
    private static Set<DialogInterface> displayedDialogs = new HashSet<>();
    /**
     * The most recent toast; showToast replaces it on every call and cancels it first when
     * dismissOthers is set.
     */
    private static Toast toast;

    /**
     * Source-only marker for the POSITIVE, NEUTRAL and NEGATIVE codes passed to
     * ButtonCallback.onClick; it is gone after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogAction {
    }

    /**
     * Shows a single-button dialog whose button only dismisses it. The dialog is shown directly,
     * not through showDialog, so it is not added to displayedDialogs. Any exception while building
     * or showing is printed and swallowed.
     */
    public static void showAlertDialog(Context context, String title, String message, String buttonName) {
        try {
            buildAlertDialog(context, message, title, new DialogButtons(buttonName, null, null) {
                @Override
                public void onClick(DialogInterface dialog, int action) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context does nothing; otherwise the button label comes from the ok string resource.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        if (context != null) {
            showAlertDialog(context, title, message, context.getString(R.string.ok));
        }
    }

    /**
     * Behaves the same as the three-argument showAlertDialog.
     */
    public static void showAlertDialogEmail(Context context, String title, String message) {
        if (context != null) {
            showAlertDialog(context, title, message, context.getString(R.string.ok));
        }
    }

    public static void showDisconnectionDialog(Context context) {
        showAlertDialog(context, "Chatter", "You are not connected to server.");
    }
    /**
     * Goes through showConfirmDialog, so the dialog is tracked in displayedDialogs and gets an
     * "OK" button.
     */
    public static void showNotePostingInProgressDialog(Context context) {
        showConfirmDialog(context, context.getResources().getString(R.string.saving_post_dialog_title), context.getResources().getString(R.string.saving_post_dialog_message));
    }
    public static void showNotConnectedToServerAlert(Context context) {
        // A null title makes buildDialog skip setTitle, so only the message shows.
        showAlertDialog(context, null, context.getString(R.string.err_not_connected_to_server));
    }

    /**
     * Unlike showAlertDialog, this path shows through showDialog, and the button goes through
     * dismissDialog, so the set entry is added on show and removed on click.
     */
    public static void showConfirmDialog(Context context,
                                         String title, String msg) {
        String[] btnLabels = {"OK"};
        showDialog(buildAlertDialog(context, msg, title, new DialogButtons(btnLabels[0], null, null) {
            @Override
            public void onClick(DialogInterface dialog, int action) {
                DialogsUtil.dismissDialog(dialog);
            }
        }));
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, false, false);
    }

    /**
     * atTop moves the toast to the top center. dismissOthers cancels the toast held in the static
     * field before a new one is made. A null context returns without showing anything.
     */
    public static void showToast(Context context, String msg, boolean atTop, boolean dismissOthers) {
        if (context == null) {
            return;
        }
        try {
            if (dismissOthers) {
                if (toast != null) {
                    toast.cancel();
                }
            }
        } catch (Exception ex) {
        }
        // The whole message gets the regular font. SPAN_EXCLUSIVE_INCLUSIVE lets text added at the
        // end take the same span.
        SpannableStringBuilder spanText = new SpannableStringBuilder(msg);
        spanText.setSpan(new CustomTypefaceSpan(StylesConfig.kRegularFont), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        toast = Toast.makeText(context,
                spanText, Toast.LENGTH_SHORT);
        // Repositioning reads the toast's default view as a LinearLayout whose first child is the
        // text. If that layout differs, the exception is ignored and the toast shows in its
        // default position.
        if (atTop) {
            try {
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setGravity(Gravity.CENTER);

                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            } catch (Exception ex) {
            }
        }
        toast.show();
    }

    public static void showToastAtTop(Context mContext, String message) {
        showToast(mContext, message, true, false);
    }
    /**
     * Shows at the top and replaces any toast already on screen, so repeated calls do not queue
     * up.
     */
    public static void showNoInternetMessage(Context mContext) {
        showToast(mContext, mContext.getResources().getString(R.string.no_internet_msg), true, true);
    }

    /**
     * Returns a MaterialDialog builder with bold title and regular content fonts and theme-based
     * button colors. It closes when a button is pressed but not on back or outside touches.
     */
    public static MaterialDialog.Builder getMaterialDialogBuilder(Context context) {
        return new MaterialDialog.Builder(context)
                .typeface(FontsUtil.getTypeFace(context, FontsUtil.Font.OpenSansBold), FontsUtil.getTypeFace(context, FontsUtil.Font.OpenSansReg))
                .titleColorRes(R.color.darkTextColor)
                .contentColorRes(R.color.textColorDarkGray)
                .negativeColor(ThemeUtil.getTextColor(context))
                .positiveColor(ThemeUtil.getTextColor(context))
                .autoDismiss(true)
                .cancelable(false);
    }

    /**
     * The message argument goes into buildDialog's title position, so it appears as the list's
     * title above the items.
     */
    public static AlertDialog buildListDialog(Context context, String message, CharSequence[] items, DialogInterface.OnClickListener listener,DialogButtons dialogButtons) {
        AlertDialog.Builder dialog = buildDialog(context, null, message, dialogButtons);
        dialog.setItems(items, listener);
        return dialog.create();
    }

    /**
     * A null dialogButtons is replaced by one "dismiss" positive button. The result is not shown
     * and not tracked; pass it to showDialog for tracking.
     */
    public static AlertDialog buildAlertDialog(Context context, String message,String title,DialogButtons dialogButtons) {

        if (dialogButtons == null) {
            dialogButtons = new DialogButtons(context.getString(R.string.dismiss), null, null) {
                @Override
                public void onClick(DialogInterface dialog, int action) {
                    dialog.dismiss();
                }
            };
        }
        AlertDialog.Builder dialog = buildDialog(context, message,title,
                dialogButtons);

        return dialog.create();
    }

    /**
     * Same as buildAlertDialog. The explicit setCancelable(false) matches what buildDialog already
     * sets.
     */
    public static AlertDialog buildAlertDialogRestrictedbg(Context context, String message, String title, DialogButtons dialogButtons) {

        if (dialogButtons == null) {
            dialogButtons = new DialogButtons(context.getString(R.string.dismiss), null, null) {
                @Override
                public void onClick(DialogInterface dialog, int action) {
                    dialog.dismiss();
                }
            };
        }
        AlertDialog.Builder dialog = buildDialog(context, message, title,
                dialogButtons);
        dialog.setCancelable(false);
        return dialog.create();
    }
    /**
     * Builds like buildAlertDialog, then places the given view in the dialog body below any
     * message.
     */
    public static AlertDialog buildTextDialog(Context context,String message,String title,DialogButtons dialogButtons,View view)
    {
        if (dialogButtons == null) {
            dialogButtons = new DialogButtons(context.getString(R.string.dismiss), null, null) {
                @Override
                public void onClick(DialogInterface dialog, int action) {
                    dialog.dismiss();
                }
            };
        }
        AlertDialog.Builder dialog = buildDialog(context, message,title,
                dialogButtons);
        dialog.setView(view);
        return dialog.create();

    }
    /**
     * Adds only the buttons whose labels are non-empty. Each listener ignores the platform's which
     * value and reports this class's own code instead. For example, a negative click calls onClick
     * with 3.
     */
    private static void initDialogButtons(AlertDialog.Builder dialog,
                                          final DialogButtons dialogButtons) {
        if (dialogButtons.hasPositiveButton()) {
            dialog.setPositiveButton(dialogButtons.getPositiveButton(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogButtons.onClick(dialog, POSITIVE);
                        }
                    });

        }
        if (dialogButtons.hasNegativeButton()) {
            dialog.setNegativeButton(dialogButtons.getNegativeButton(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogButtons.onClick(dialog, NEGATIVE);
                        }
                    });
        }
        if (dialogButtons.hasNeutralButton()) {
            dialog.setNeutralButton(dialogButtons.getNeutralButton(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogButtons.onClick(dialog, NEUTRAL);
                        }
                    });
        }
    }

    /**
     * Same as the CharSequence overload, but takes the items from an array resource id.
     */
    public static AlertDialog buildListDialog(Context context, String message,
                                              int items,
                                              DialogInterface.OnClickListener listener, DialogButtons dialogButtons) {
        AlertDialog.Builder dialog = buildDialog(context, null, message, dialogButtons);
        dialog.setItems(items, listener);
        return dialog.create();
    }
    public static AlertDialog.Builder buildDialog(Context context,
                                                  String msg,String title, DialogButtons dialogButtons) {
        // Fails at once on a null context, because the builder and color lookup below need it.
        Objects.requireNonNull(context, "Context can not be null");
        AlertDialog.Builder dialog;
        // The static ThemeUtil flag picks the dialog style when the builder is created, so
        // changing the flag affects only dialogs built later.
        if (ThemeUtil.customThemeEnabled) {
            dialog = new AlertDialog.Builder(context
                    , R.style.AppCompatAlertDialogStyleHM);
        } else {
            dialog = new AlertDialog.Builder(context
                    , R.style.AppCompatAlertDialogStyle);
        }
        // An empty or null title or message is left unset rather than shown as blank space.
        if (!TextUtils.isEmpty(title)) {
            SpannableStringBuilder spanTitleText = new SpannableStringBuilder(title);
            spanTitleText.setSpan(new CustomTypefaceSpan(StylesConfig.kRegularFont), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            dialog.setTitle(spanTitleText);
        }

        if (!TextUtils.isEmpty(msg)) {
            SpannableStringBuilder spanText = new SpannableStringBuilder(msg);
            spanText.setSpan(new CustomTypefaceSpan(StylesConfig.kRegularFont), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The message, unlike the title, also gets a fixed dark-gray color, read through the
            // Resources.getColor overload that takes no theme.
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.convo_gray_dark)), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            dialog.setMessage(spanText);
        }

        if (dialogButtons != null) {
            initDialogButtons(dialog, dialogButtons);
        }
        // Every dialog built here ignores back presses and outside touches. It closes only through
        // a button or code.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * update2 picks both the title and the line that goes before the constraints, and the
     * constraint text goes on the next line. The dialog comes from showAlertDialog, so it is not
     * tracked.
     */
    public static void showPasswordPolicyConstraintsDialog(Context mContext, List<PasswordPolicyConstraint> passwordPolicyConstraintList, boolean update2) {

        String title = mContext.getResources().getString(update2 ? R.string.pass_word_policy_update_notification_title_2 : R.string.pass_word_policy_update_notification_title_1);
        String constraintsMsgPrefix = update2 ? mContext.getResources().getString(R.string.pass_word_policy_update_notification_prefix_2) : mContext.getResources().getString(R.string.pass_word_policy_update_notification_prefix_1);
        String msg = constraintsMsgPrefix + "\n" + ConvoLoginUtils.getDiaplayTextForPasswordConstraints(passwordPolicyConstraintList);
        showAlertDialog(mContext, title, msg);
    }


    /**
     * Holds up to three button labels; a null or empty label means that button is left out.
     * Subclasses supply onClick, which gets the dialog and one of POSITIVE, NEUTRAL or NEGATIVE.
     */
    public abstract static class DialogButtons implements ButtonCallback {
        private String positiveButton;
        private String neutralButton;
        private String negativeButton;

        /**
         * The constructor order is positive, neutral, negative, which differs from the positive,
         * negative, neutral order that buildDialog adds them in.
         */
        public DialogButtons(String positiveButton, String neutralButton, String negativeButton) {
            this.positiveButton = positiveButton;
            this.neutralButton = neutralButton;
            this.negativeButton = negativeButton;
        }

        public boolean hasPositiveButton() {
            return !TextUtils.isEmpty(positiveButton);
        }

        public boolean hasNegativeButton() {
            return !TextUtils.isEmpty(negativeButton);
        }

        public boolean hasNeutralButton() {
            return !TextUtils.isEmpty(neutralButton);
        }

        public String getPositiveButton() {
            return positiveButton;
        }

        /**
         * Setters take effect only if called before the object is passed to a build method,
         * because initDialogButtons reads the labels once.
         */
        public void setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
        }

        public String getNeutralButton() {
            return neutralButton;
        }

        public void setNeutralButton(String neutralButton) {
            this.neutralButton = neutralButton;
        }

        public String getNegativeButton() {
            return negativeButton;
        }

        public void setNegativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
        }
    }

    public interface ButtonCallback {
        void onClick(DialogInterface dialog, @DialogAction int action);
    }

    /**
     * An AlertDialog is shown without a guard, so its exceptions reach the caller; a plain
     * Dialog's failure is printed and ignored. The dialog is added to displayedDialogs either way,
     * including other DialogInterface types that are not shown here.
     */
    public static void showDialog(DialogInterface dialog) {
        if (dialog != null) {
            if (dialog instanceof AlertDialog) {
                ((AlertDialog) dialog).show();
            } else if (dialog instanceof Dialog) {
                try {
                    ((Dialog) dialog).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            displayedDialogs.add(dialog);
        }
    }

    /**
     * Removes the dialog from the tracked set as well as closing it. A null dialog does nothing.
     */
    public static void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
            displayedDialogs.remove(dialog);
        }
    }

    /**
     * Closes every tracked dialog and empties the set.
     */
    public static void dismissAllDialogs() {
        try {
            // Iterate over a copy, entries are removed from the set inside the loop
            for (DialogInterface dialog : new HashSet<>(displayedDialogs)) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "Exception while dismissing dialog, dialog:" + dialog, e);
                } finally {
                    // Removal sits in finally, so a dialog whose dismiss throws still leaves the
                    // set and is not retried on the next call.
                    displayedDialogs.remove(dialog);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a full-width dialog with an audio or video call title and a support link that composes
     * an email to a fixed address. It is tracked in displayedDialogs.
     */
    public static void showVideoFeatureDialouge(final Context context, boolean isVideo){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.video_call_dialouge);
        TextView support = dialog.findViewById(R.id.support);
        TextView title = dialog.findViewById(R.id.title);
        TextView contactvv = dialog.findViewById(R.id.contact_tv);
        TextView pricingvv = dialog.findViewById(R.id.pricing_tv);
        StylesConfig.applyRegularFont(support);
        StylesConfig.applyRegularFont(title);
        StylesConfig.applyRegularFont(pricingvv);
        StylesConfig.applyRegularFont(contactvv);
        if(isVideo){
             title.setText(context.getString(R.string.video_call_dialouge_title));
        }else{
            title.setText(context.getString(R.string.audio_call_dialouge_title));
        }
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] emails = {"support@chatter.example"};
                Util.composeEmail(emails,context);

            }
        });
        // The window's current attributes are copied so that only the width changes when they are
        // applied after show.
        WindowManager.LayoutParams lw = new WindowManager.LayoutParams();
        lw.copyFrom(dialog.getWindow().getAttributes());
        lw.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lw);
        displayedDialogs.add(dialog);
    }

    /**
     * Shows a one-button dialog; the callback only calls the base onAny.
     */
    public static void notConnectedDialog(Context context) {
        String[] btnLabels = {"Ok"};
        CnvMaterialDialog cnvMaterialDialog = new CnvMaterialDialog(context, "Couldn't place call. Make sure that you are online and then try again.", "", btnLabels, new MaterialDialog.ButtonCallback() {
            @Override
            public void onAny(MaterialDialog dialog) {
                super.onAny(dialog);
            }
        });
        cnvMaterialDialog.show();
    }

    /**
     * Same form as notConnectedDialog, with a message about audio playback.
     */
    public static void notConnectedDialogForVN(Context context) {
        String[] btnLabels = {"Ok"};
        CnvMaterialDialog cnvMaterialDialog = new CnvMaterialDialog(context, "Unable to play audio", "", btnLabels, new MaterialDialog.ButtonCallback() {
            @Override
            public void onAny(MaterialDialog dialog) {
                super.onAny(dialog);
            }
        });
        cnvMaterialDialog.show();
    }
}
