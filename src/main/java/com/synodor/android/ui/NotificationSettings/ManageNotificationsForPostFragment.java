/*
 * Shows and edits the notification settings of one post: in-app, mobile and email switches plus a
 * mute switch. onCreate decodes a bitmask and a mute flag from the arguments into starting switch
 * states, then sends a read request. Its result, delivered to onNotificationSettingsSuccess,
 * overwrites the switches and records which channels the parent settings allow. A channel switch
 * is usable only when its parent channel is allowed and mute is off; parentSettings and then
 * disableEnableSwitches apply those two rules in that order. Done stays disabled until a switch
 * changes; it then sends the switch states through the feed manager and leaves the screen on
 * success.
 */
package com.synodor.android.ui.NotificationSettings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.ptcl_noc.ReadPostNotificationSettingsManager;
import com.synodor.android.ptcl_noc.listeners.OnNotificationSettingsReadListener;
import com.synodor.android.ptcl_noc.listeners.OnUpdatePostNotiSettingsListener;
import com.synodor.android.ptcl_noc.models.ParentSettingsModel;
import com.synodor.android.ptcl_noc.models.ReadNotificationSettingsRequest;
import com.synodor.android.ptcl_noc.models.ReadPostNotificationsDataModel;
import com.synodor.android.ptcl_noc.models.UpdatePostNotiRequest;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.ThemeUtil;

/**
 * Registered as both the read listener and the update listener, so every network result for this
 * screen lands in one of the four callbacks below.
 */
public class ManageNotificationsForPostFragment extends ConvoBaseFragment
        implements OnNotificationSettingsReadListener, OnUpdatePostNotiSettingsListener {

    private SwitchCompat nc_switch, mobile_switch, email_switch, mute_nc_switch;
    public Context context;
    private TextView done_btn;
    /**
     * Channel flags from the response's parent settings. They stay false until the read succeeds,
     * and a switch whose flag is false stays disabled whatever the mute switch says.
     */
    boolean isMobileEnabled = false;
    boolean isEmailEnabled = false;
    boolean isInAppEnable = false;
    /**
     * Bitmask from the arguments that setState decodes: bit 1 is email, bit 2 is mobile and bit 8
     * is in-app.
     */
    int notificationSettings;
    /**
     * Starting switch states built from the arguments. onCreateView applies them before the read
     * result can replace them.
     */
    boolean isMobile = false;
    boolean isEmail = false;
    boolean isNotification = false;
    boolean isMute = false;
    String appInstanceId;
    String resourceId;
    ProgressBar progressBar;
    ReadPostNotificationSettingsManager notificationManger;
    FeedManager feedManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The arguments bundle must be present. A missing notificationSettings reads as 0, which
        // leaves all three channel switches off.
        appInstanceId = getArguments().getString("appInstanceId");
        resourceId = getArguments().getString("resourceId");
        notificationSettings = getArguments().getInt("notificationSettings", 0);
        isMute = getArguments().getBoolean("mute");
        // Must run before onCreateView, which reads the flags that setState fills in.
        setState();
        notificationManger = new ReadPostNotificationSettingsManager(context, this, this);
        notificationManger.readPostNotificationSettings(requestObj());
        feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout layoutCat = (RelativeLayout) inflater.inflate(R.layout.manage_notifications_post_fragment, null, false);

        layoutCat.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Context context = getContext();
        // array to store states
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked} // checked
        };
        // array to store corresponding thumb colors for the states
        int[] thumbColors = new int[]{Color.WHITE, Color.WHITE};
        // array to store corresponding track colors for the states
        int[] trackColors = new int[]{Color.GRAY, ThemeUtil.getTextColor(getContext())};

        LinearLayout container_bg = layoutCat.findViewById(R.id.container);
        container_bg.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));

        RelativeLayout setting_panel_top = layoutCat.findViewById(R.id.settings_panel_top_bar);
        setting_panel_top.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(getActivity()));

        done_btn = layoutCat.findViewById(R.id.done_btn);
        done_btn.setEnabled(false);
        done_btn.setTextColor(ContextCompat.getColor(context, R.color.white_translucent));

        // One listener serves all four switches. Any change enables Done, even a toggle back to
        // the first value. The mute switch also re-evaluates the other three.
        CompoundButton.OnCheckedChangeListener switchListner = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                switch (buttonView.getId()) {
                    case R.id.nc_switch:
                        enableDoneBtn();
                        break;
                    case R.id.mobile_switch:
                        enableDoneBtn();
                        break;
                    case R.id.email_switch:
                        enableDoneBtn();
                        break;
                    case R.id.mute_nc_switch:
                        // Before the read succeeds the parent flags are still false, so this
                        // disables all three channel switches whichever way mute is set.
                        disableEnableSwitches(!isChecked);
                        enableDoneBtn();
                        break;
                }
            }
        };


        nc_switch = layoutCat.findViewById(R.id.nc_switch);
        // setChecked runs before the listener is attached, so the starting state does not enable
        // Done; the same holds for the three switches below.
        nc_switch.setChecked(isNotification);
        nc_switch.setOnCheckedChangeListener(switchListner);

        DrawableCompat.setTintList(DrawableCompat.wrap(nc_switch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(nc_switch.getTrackDrawable()), new ColorStateList(states, trackColors));

        mobile_switch = layoutCat.findViewById(R.id.mobile_switch);
        mobile_switch.setChecked(isMobile);
        mobile_switch.setOnCheckedChangeListener(switchListner);

        DrawableCompat.setTintList(DrawableCompat.wrap(mobile_switch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(mobile_switch.getTrackDrawable()), new ColorStateList(states, trackColors));

        email_switch = layoutCat.findViewById(R.id.email_switch);
        email_switch.setChecked(isEmail);
        email_switch.setOnCheckedChangeListener(switchListner);

        DrawableCompat.setTintList(DrawableCompat.wrap(email_switch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(email_switch.getTrackDrawable()), new ColorStateList(states, trackColors));

        mute_nc_switch = layoutCat.findViewById(R.id.mute_nc_switch);
        mute_nc_switch.setChecked(isMute);
        mute_nc_switch.setOnCheckedChangeListener(switchListner);

        DrawableCompat.setTintList(DrawableCompat.wrap(mute_nc_switch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(mute_nc_switch.getTrackDrawable()), new ColorStateList(states, trackColors));


        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickDone();
            }
        });

        progressBar = layoutCat.findViewById(R.id.progress);
        // Applies only the mute rule, ignoring parent flags, until the read result calls
        // parentSettings and disableEnableSwitches.
        mutedSetting(!isMute);

        return layoutCat;
    }

    private void onclickDone() {
        progressBar.setVisibility(View.VISIBLE);
        // updateRequestObj is built twice. Both builds read the same switches and fields, so the
        // first one serves only to supply the resource id.
        feedManager.manageNotificationsNote(updateRequestObj().getData().getResource_id(), updateRequestObj(), this);
    }

    public void enableDoneBtn() {
        done_btn.setEnabled(true);
        done_btn.setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    @Override
    public void onNotificationSettingsSuccess(ReadPostNotificationsDataModel responseData) {
        if (responseData != null && responseData.getSettings() != null) {
            // The listeners are already attached here, so any value that differs from the current
            // one fires the shared listener and enables Done.
            nc_switch.setChecked(responseData.getSettings().isIn_app());
            mobile_switch.setChecked(responseData.getSettings().isMobile());
            mute_nc_switch.setChecked(responseData.isIs_mute());
            email_switch.setChecked(responseData.getSettings().isEmail());
            isEmailEnabled = responseData.getParent_settings().isEmail();
            isMobileEnabled = responseData.getParent_settings().isMobile();
            isInAppEnable = responseData.getParent_settings().isIn_app();
            // parentSettings sets enabled state and alpha from the parent flags alone;
            // disableEnableSwitches then ANDs in the mute rule. Running them the other way round
            // would drop the mute rule.
            parentSettings();
            disableEnableSwitches(!mute_nc_switch.isChecked());
        }
    }

    @Override
    public void onNotificationSettingsFailed() {

    }

    /**
     * The app instance id goes on the request object itself and only the resource id goes in its
     * data, unlike the update request, which puts both in data.
     */
    private ReadNotificationSettingsRequest requestObj() {
        ReadNotificationSettingsRequest object = new ReadNotificationSettingsRequest();
        object.setApp_instance_id(appInstanceId);
        object.getData().setResource_id(resourceId);
        return object;
    }

    private UpdatePostNotiRequest updateRequestObj() {
        UpdatePostNotiRequest object = new UpdatePostNotiRequest();
        object.getData().setApp_instance_id(appInstanceId);
        object.getData().setResource_id(resourceId);
        // Every value comes from the checked state alone, so a disabled switch still sends
        // whatever it last showed.
        object.getData().setIs_mute(mute_nc_switch.isChecked());
        ParentSettingsModel settingsModel = new ParentSettingsModel();
        settingsModel.setEmail(email_switch.isChecked());
        settingsModel.setMobile(mobile_switch.isChecked());
        settingsModel.setIn_app(nc_switch.isChecked());
        object.getData().setSettings(settingsModel);
        return object;
    }

    @Override
    public void onUpdateSuccess(String message) {
        // Success leaves the screen, so the progress bar shown by onclickDone is not hidden
        // again here.
        onBackPressed();
    }

    @Override
    public void onUpdateFailed() {
        progressBar.setVisibility(View.GONE);
        // Hiding the progress bar while Done stays enabled lets the user try again with the same
        // switch states.
        Toast.makeText(context, "Your changes could not be saved.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameter is true when the switches should be usable; the caller passes the negated mute
     * flag.
     */
    private void mutedSetting(boolean isMute) {
        nc_switch.setEnabled(isMute);
        mobile_switch.setEnabled(isMute);
        email_switch.setEnabled(isMute);
        if (isMute) {
            nc_switch.setAlpha(1f);
            mobile_switch.setAlpha(1f);
            email_switch.setAlpha(1f);
        } else {
            nc_switch.setAlpha(.5f);
            mobile_switch.setAlpha(.5f);
            email_switch.setAlpha(.5f);
        }

    }


    /**
     * Each switch is enabled only when isEnable and its parent flag are both true. Alpha changes
     * only for allowed channels; a disallowed one keeps the alpha it already had. Example:
     * isEnable true with isMobileEnabled false leaves mobile disabled and its alpha untouched.
     */
    private void disableEnableSwitches(boolean isEnable) {
        nc_switch.setEnabled(isEnable && isInAppEnable);
        mobile_switch.setEnabled(isEnable && isMobileEnabled);
        email_switch.setEnabled(isEnable && isEmailEnabled);
        if (isInAppEnable) {
            if (isEnable)
                nc_switch.setAlpha(1f);
            else
                nc_switch.setAlpha(.5f);
        }
        if (isMobileEnabled) {
            if (isEnable)
                mobile_switch.setAlpha(1f);
            else
                mobile_switch.setAlpha(.5f);
        }
        if (isEmailEnabled) {
            if (isEnable)
                email_switch.setAlpha(1f);
            else
                email_switch.setAlpha(.5f);
        }

    }

    private void parentSettings() {

        mobile_switch.setEnabled(isMobileEnabled);
        email_switch.setEnabled(isEmailEnabled);
        nc_switch.setEnabled(isInAppEnable);

        if (isEmailEnabled)
            email_switch.setAlpha(1f);
        else
            email_switch.setAlpha(.5f);

        if (isMobileEnabled)
            mobile_switch.setAlpha(1f);
        else
            mobile_switch.setAlpha(.5f);

        if (isInAppEnable)
            nc_switch.setAlpha(1f);
        else
            nc_switch.setAlpha(.5f);
    }

    private void setState() {
        // Example: 10 is 8|2. It sets isMobile and isNotification; 10 & 1 is 0, so isEmail stays
        // false.
        if ((notificationSettings & 2) >= 1) {
            isMobile = true;
        }
        if ((notificationSettings & 1) >= 1) {
            isEmail = true;
        }
        if ((notificationSettings & 8) >= 1) {
            isNotification = true;
        }
    }

}
