/*
 * Shows a list of tappable option rows in a scrollable dialog that is 300 dp wide, has no title
 * and a rounded background. Rows are inflated from a layout and appended to a vertical
 * LinearLayout inside a ScrollView. Tapping a row dismisses the dialog and then reports that row's
 * index to the caller's listener. A static list tracks the instances shown through show(), and
 * each show() first closes the others in that list. Typeface and alignment are read when each row
 * is built, so they must be set before the rows are added.
 */
package com.synodor.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.emailIntegtration.model.Integrations;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.Log;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UserUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConvoOptionsDialog extends Dialog {
    private static final String LOG_TAG = ConvoOptionsDialog.class.getSimpleName();
    /**
     * Values for setTextAlignment; any other value, including the default -1, keeps the row
     * layout's own gravity.
     */
    public static final int LEFT_ALIGN = 1;
    public static final int CENTER_ALIGN = 2;
    public static final int RIGHT_ALIGN = 3;
    /**
     * Static and shared by every instance: show() adds to it and dismiss() removes from it, so it
     * refers to each dialog only while that dialog is shown.
     */
    private static List<ConvoOptionsDialog> displayedDialogs = new ArrayList<>();
    /**
     * Holds the rows; each call to a set...Items or setEmailIntegrationOptions method appends more
     * rows to it.
     */
    private LinearLayout dialogView;
    private Typeface typeface = null;
    /**
     * -1 means no alignment override.
     */
    private int alignment = -1;
    private Context context;
    ScrollView scrollView;

    public interface OnClickListener {
        void onClick(int index);
    }

    public ConvoOptionsDialog(Context context) {
        super(context);
        init(context);
    }

    public ConvoOptionsDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public ConvoOptionsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener canceListener) {
        super(context, cancelable, canceListener);
        init(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the dialog after super.dismiss keeps the static list in step with the dialogs
        // that are on screen.
        displayedDialogs.remove(this);
    }

    @Override
    public void show(){
        try {
            // Tracked dialogs close before this one appears; if super.show throws, the exception
            // is logged and this dialog is not added to the list.
            dismissAll();
            super.show();
            displayedDialogs.add(this);
        }catch (Exception e){
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    private void init(Context context) {
        // Must come before setContentView, because Android accepts window feature requests only
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With FLAG_ALT_FOCUSABLE_IM set and FLAG_NOT_FOCUSABLE not set, this window does not
        // interact with the soft keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.context=context;
        scrollView = new ScrollView(context);

        dialogView = new LinearLayout(context);
        dialogView.setBackgroundResource(R.drawable.rounded_corners_white);

        // 300 dp is converted to pixels for the screen density, for example 900 px at density 3.0;
        // the height matches the parent.
        ViewGroup.LayoutParams sclLayoutParams = new LinearLayout.LayoutParams((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                        context.getResources().getDisplayMetrics()),
                ViewGroup.LayoutParams.MATCH_PARENT);

        scrollView.setLayoutParams(sclLayoutParams);

        // A transparent window background lets only the rounded drawable of the row container
        // show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(dialogView);
        setContentView(scrollView);
    }

    /**
     * Plain list: passing -1 twice gives no tinted row and no check mark.
     */
    public void setItems(String[] items, final OnClickListener listener) {
        setItemsWithHighlighting(items, listener, -1, -1);
    }

    /**
     * whiteItemPosition tints that row with the theme colour, and checkedPosition shows the check
     * mark on that row; pass -1 for either to skip it. Rows are appended, so calling this twice
     * doubles the list. The listener is called without a null check.
     */
    public void setItemsWithHighlighting(String[] items, final OnClickListener listener,
                                         int whiteItemPosition, int checkedPosition) {
        for (int i = 0; i < items.length; i++) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root drops the layout_ attributes of the row's root; addView
            // later gives the row the container's default parameters.
            View row = inflater
                    .inflate(R.layout.convo_dialog_row_layout, null);
            // The row layout must be a RelativeLayout whose child 0 is a LinearLayout holding the
            // check mark and text, and whose child 1 is the divider; changing the layout's child
            // order breaks these casts and indexes.
            RelativeLayout rlRow = (RelativeLayout) row;
            LinearLayout parentLLRow = (LinearLayout) rlRow.getChildAt(0);

            ImageView checkedImageView = parentLLRow.findViewById(R.id.selected);
            // The check mark starts hidden and gets a theme-tinted drawable; only the row at
            // checkedPosition shows it.
            checkedImageView.setVisibility(View.GONE);
            checkedImageView.setImageDrawable(ThemeUtil.getDrawableColor(context,
                    ContextCompat.getDrawable(context, R.drawable.check_share)));

            TextView itemTxt = parentLLRow.findViewById(R.id.text);
            StylesConfig.applyRegularFont(itemTxt);
            itemTxt.setText(items[i]);

            // Only the row whose index matches is tinted; for example, whiteItemPosition 2 tints
            // the third row.
            if (whiteItemPosition != -1) {
                if (whiteItemPosition == i) {
                    itemTxt.setTextColor(ThemeUtil.getThemeColor(getContext()));
                }
            }

            // -1, or any index outside the array, matches no row, so no check mark is shown.
            if (i == checkedPosition) {
                checkedImageView.setVisibility(View.VISIBLE);
            }

            // Typeface and alignment are read while the row is built, so setTypeface and
            // setTextAlignment affect only rows added afterwards.
            if (typeface != null) {
                itemTxt.setTypeface(typeface);
            }
            if (alignment != -1) {
                switch (alignment) {
                    case LEFT_ALIGN:
                        itemTxt.setGravity(Gravity.START);
                        break;
                    case CENTER_ALIGN:
                        itemTxt.setGravity(Gravity.CENTER);
                        break;
                    case RIGHT_ALIGN:
                        itemTxt.setGravity(Gravity.END);
                        break;
                }
            }
            dialogView.addView(row);

            // Captures this call's index, so after two calls each row reports its position in its
            // own items array, not its position in the container.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs.
                    dismiss();
                    listener.onClick(index);
                }
            });

            // hide the divider of the last row
            if(i == (items.length-1)){
                ((RelativeLayout) row).getChildAt(1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as setItemsWithHighlighting, plus a second check mark at secondCheckedPosition. A
     * secondCheckedPosition of 0 is ignored, so row 0 can be checked only through checkedPosition.
     * With 4 items, rows 0, 1 and 3 lose their divider and only row 2 keeps it.
     */
    public void setItemsWithMultipleHighlighting(String[] items, final OnClickListener listener,
                                         int whiteItemPosition, int checkedPosition, int secondCheckedPosition) {
        for (int i = 0; i < items.length; i++) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater
                    .inflate(R.layout.convo_dialog_row_layout, null);
            RelativeLayout rlRow = (RelativeLayout) row;
            LinearLayout parentLLRow = (LinearLayout) rlRow.getChildAt(0);

            ImageView checkedImageView = parentLLRow.findViewById(R.id.selected);
            checkedImageView.setVisibility(View.GONE);
            checkedImageView.setImageDrawable(ThemeUtil.getDrawableColor(context,
                    ContextCompat.getDrawable(context, R.drawable.check_share)));

            TextView itemTxt = parentLLRow.findViewById(R.id.text);
            StylesConfig.applyRegularFont(itemTxt);
            itemTxt.setText(items[i]);

            if (whiteItemPosition != -1) {
                if (whiteItemPosition == i) {
                    itemTxt.setTextColor(ThemeUtil.getThemeColor(getContext()));
                }
            }

            if (i == checkedPosition) {
                checkedImageView.setVisibility(View.VISIBLE);
            }

            // Both checks show the same image view, so a row that matches either position shows
            // the one check mark.
            if (i == secondCheckedPosition && secondCheckedPosition !=0) {
                checkedImageView.setVisibility(View.VISIBLE);
            }

            if (typeface != null) {
                itemTxt.setTypeface(typeface);
            }
            if (alignment != -1) {
                switch (alignment) {
                    case LEFT_ALIGN:
                        itemTxt.setGravity(Gravity.START);
                        break;
                    case CENTER_ALIGN:
                        itemTxt.setGravity(Gravity.CENTER);
                        break;
                    case RIGHT_ALIGN:
                        itemTxt.setGravity(Gravity.END);
                        break;
                }
            }
            dialogView.addView(row);

            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(index);
                }
            });

            // only the second-to-last row keeps its divider
            if(i < (items.length-2)){
                ((RelativeLayout) row).getChildAt(1).setVisibility(View.GONE);
            }

            // The last row also loses its divider: with 2 items only row 0 keeps one, and with 1
            // item no row does.
            if(i == (items.length-1)){
                ((RelativeLayout) row).getChildAt(1).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Changes the caller's list. An empty list gets one placeholder, which is drawn as a "No
     * integration to show" row and then removed, so the caller's list ends empty. Alignment is not
     * applied to these rows.
     */
    public void setEmailIntegrationOptions(ArrayList<Integrations> integrationsArrayList, final OnClickListener listener) {
        boolean hasIntegrations = true;
        // Adding the placeholder makes the loop run once, so even an empty list shows a row.
        if (integrationsArrayList.size() == 0) {
            integrationsArrayList.add(new Integrations());
            hasIntegrations = false;
        }
        for (int i = 0; i < integrationsArrayList.size(); i++) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater
                    .inflate(R.layout.convo_integartion_dialog, null);
            // The integration row layout is a RelativeLayout: child 2 is a LinearLayout whose
            // child 0 holds the name and email texts, and child 3 is the divider.
            SimpleDraweeView userImageView = row.findViewById(R.id.integration_icon);
            ImageView userNotImageView = row.findViewById(R.id.no_integration_icon);
            userImageView.setVisibility(View.VISIBLE);
            RelativeLayout rlRow = (RelativeLayout) row;
            LinearLayout parentLLRow = (LinearLayout) rlRow.getChildAt(2);
            LinearLayout parentLLEmail = (LinearLayout) parentLLRow.getChildAt(0);
            TextView nameTxt = parentLLEmail.findViewById(R.id.text);
            TextView emailTxt = parentLLEmail.findViewById(R.id.email_text);
            emailTxt.setVisibility(View.VISIBLE);
            StylesConfig.applyRegularFont(nameTxt);
            StylesConfig.applyRegularFont(emailTxt);
            if (hasIntegrations) {
                // A temporary User carries only the id and the profile image version and type,
                // which are enough for UserUtils to build the image URL that FrescoLoader loads
                // into the icon.
                User user = new User();
                user.setUserId(integrationsArrayList.get(i).getIntegration_user_id());
                user.setProfileImageVersion(integrationsArrayList.get(i).getProfile_image_version());
                user.setProfileImageType(integrationsArrayList.get(i).getProfile_image_type());
                FrescoLoader.load(userImageView, UserUtils.getUserImageUrl(user, null), null, 1);

                nameTxt.setText(integrationsArrayList.get(i).getDisplay_name());
                emailTxt.setText(integrationsArrayList.get(i).getEmail());
                userNotImageView.setVisibility(View.GONE);
                // Only rows for real integrations get a click listener; the placeholder row cannot
                // be tapped.
                final int index = i;
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onClick(index);
                    }
                });
            } else {
                userNotImageView.setVisibility(View.VISIBLE);
                nameTxt.setText("No integration to show");
                emailTxt.setVisibility(View.GONE);
                // Clearing drops the size to 0, so the loop ends after this single placeholder
                // row; its divider is hidden on the next line.
                integrationsArrayList.clear();
                ((RelativeLayout) row).getChildAt(3).setVisibility(View.GONE);
            }
            if (typeface != null) {
                nameTxt.setTypeface(typeface);
            }
            dialogView.addView(row);

            // Reads the list's current size, so after the placeholder clear the check compares 0
            // with -1 and does nothing.
            if(i == (integrationsArrayList.size()-1)){
                ((RelativeLayout) row).getChildAt(3).setVisibility(View.GONE);
            }
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Expects LEFT_ALIGN, CENTER_ALIGN or RIGHT_ALIGN and affects only rows added after the call.
     */
    public void setTextAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Static, so it closes every tracked dialog that is still showing, whichever instance calls
     * it.
     */
    public static void dismissAll() {
        // iterate over a copy, dismiss() removes the dialog from the list
        Iterator<ConvoOptionsDialog> iterator = new ArrayList<>(displayedDialogs).iterator();

        while (iterator.hasNext()) {
            ConvoOptionsDialog elem = iterator.next();

            if (elem.isShowing()) {
                elem.dismiss();
                displayedDialogs.remove(elem);
            }
        }
    }
}
