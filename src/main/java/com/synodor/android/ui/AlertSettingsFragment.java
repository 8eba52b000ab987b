/*
 * Builds the alert settings screen, where six switches each mirror one flag in AlertSettingsUtils:
 * each switch is set from the stored value first, and every toggle writes the new value back at
 * once. All switches share one pair of tint lists, with a grey track when off, the theme text
 * colour when on, and a white thumb in both states. The notifications switch gates the two network
 * switches: its value sets whether they are enabled and, through setEnable, whether they are drawn
 * at full or half opacity. A chat section is hidden when the current login data says chat is off
 * for the network.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.synodor.android.R;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.AlertSettingsUtils;
import com.synodor.android.util.ThemeUtil;

public class AlertSettingsFragment extends ConvoBaseFragment {

    /**
     * Kept as fields, unlike the other switches, because the notifications listener and setEnable
     * must reach them after onCreateView returns.
     */
    SwitchCompat networkSoundSwitch;
    SwitchCompat networkVibrateSwitch;

    public AlertSettingsFragment() {
        // Set in the constructor, so the flag is in place before any lifecycle call on a new
        // instance.
        setIsBottomBarAllowed(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.settings_alerts_fragment, container, false);

        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Read once and captured by every listener below, so each toggle writes through the
        // context the view was built with.
        final Context context = getContext();
        // ColorStateList uses the first state set that matches, so row 0 (not checked) pairs with
        // index 0 of each colour array and row 1 (checked) with index 1.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked} // checked
        };

        // Example: an unchecked switch gets a Color.GRAY track, and a checked one gets ThemeUtil's
        // text colour for this context.
        int[] track_color = new int[]{
                Color.GRAY,
                ThemeUtil.getTextColor(getContext())
        };

        // Both entries are white, so the thumb colour does not change with the checked state.
        int[] thumb_color = new int[]{
                Color.WHITE,
                Color.WHITE
        };
        LinearLayout containerView = view.findViewById(R.id.container);
        containerView.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));

        RelativeLayout topbarContainer = view.findViewById(R.id.settings_panel_top_bar);
        topbarContainer.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(getActivity()));

        // This one local is reused for four switches because nothing refers to them after their
        // listeners are attached.
        SwitchCompat modes = view.findViewById(R.id.sound_switch);
        // setting initial state
        modes.setChecked(AlertSettingsUtils.isSoundEnabled(getContext()));

        // Attached only after setChecked, so applying the stored value does not fire this listener
        // or write the value back.
        modes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlertSettingsUtils.setSoundEnabled(context, isChecked);
            }
        });
        // The same pattern repeats for every switch: wrap the thumb and track drawables, then tint
        // them with the shared state lists.
        DrawableCompat.setTintList(DrawableCompat.wrap(modes.getThumbDrawable()), new ColorStateList(states, thumb_color));
        DrawableCompat.setTintList(DrawableCompat.wrap(modes.getTrackDrawable()), new ColorStateList(states, track_color));

        modes = view.findViewById(R.id.vibrate_switch);
        // setting initial state
        modes.setChecked(AlertSettingsUtils.isVibrateEnabled(getContext()));

        modes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlertSettingsUtils.setVibrateEnabled(context, isChecked);
            }
        });
        DrawableCompat.setTintList(DrawableCompat.wrap(modes.getThumbDrawable()), new ColorStateList(states, thumb_color));
        DrawableCompat.setTintList(DrawableCompat.wrap(modes.getTrackDrawable()), new ColorStateList(states, track_color));

        modes = view.findViewById(R.id.new_images_switch);
        // setting initial state
        modes.setChecked(AlertSettingsUtils.isNewImageReelEnabled(getContext()));

        modes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlertSettingsUtils.setNewImageReelEnabled(context, isChecked);
            }
        });
        DrawableCompat.setTintList(DrawableCompat.wrap(modes.getThumbDrawable()), new ColorStateList(states, thumb_color));
        DrawableCompat.setTintList(DrawableCompat.wrap(modes.getTrackDrawable()), new ColorStateList(states, track_color));

        modes = view.findViewById(R.id.copy_new_link_switch);
        // setting initial state
        modes.setChecked(AlertSettingsUtils.isNewLinkReelEnabled(getContext()));

        modes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlertSettingsUtils.setNewLinkReelEnabled(context, isChecked);
            }
        });
        DrawableCompat.setTintList(DrawableCompat.wrap(modes.getThumbDrawable()), new ColorStateList(states, thumb_color));
        DrawableCompat.setTintList(DrawableCompat.wrap(modes.getTrackDrawable()), new ColorStateList(states, track_color));

        networkSoundSwitch = view.findViewById(R.id.sound_other_networks_switch);
        // setting initial state
        networkSoundSwitch.setChecked(AlertSettingsUtils.isNetworkSoundEnabled(getContext()));

        networkSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlertSettingsUtils.setNetworkSoundEnabled(context, isChecked);
            }
        });
        DrawableCompat.setTintList(DrawableCompat.wrap(networkSoundSwitch.getThumbDrawable()), new ColorStateList(states, thumb_color));
        DrawableCompat.setTintList(DrawableCompat.wrap(networkSoundSwitch.getTrackDrawable()), new ColorStateList(states, track_color));

        networkVibrateSwitch = view.findViewById(R.id.vibrate_other_networks_switch);
        // setting initial state
        networkVibrateSwitch.setChecked(AlertSettingsUtils.isNetworkVibrateEnabled(getContext()));

        networkVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlertSettingsUtils.setNetworkVibrateEnabled(context, isChecked);
            }
        });
        DrawableCompat.setTintList(DrawableCompat.wrap(networkVibrateSwitch.getThumbDrawable()), new ColorStateList(states, thumb_color));
        DrawableCompat.setTintList(DrawableCompat.wrap(networkVibrateSwitch.getTrackDrawable()), new ColorStateList(states, track_color));

        LinearLayout networkLingu = view.findViewById(R.id.chat_container);
        // The section is hidden only when the login data and its network settings both exist and
        // chat is off; if either is null, the section stays visible.
        if (LoginInformation.getCurrentLoginData() != null &&
                LoginInformation.getCurrentLoginData().getNetwork_settings() != null &&
                !LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_chat_enabled()) {
            networkLingu.setVisibility(View.GONE);
        }

        // network switches are disabled while notifications are turned off
        SwitchCompat notificationsSwitch = view.findViewById(R.id.show_notifications_switch);
        // Tinted like the others even though its listener is attached further down, after its
        // initial state is set.
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationsSwitch.getThumbDrawable()), new ColorStateList(states, thumb_color));
        DrawableCompat.setTintList(DrawableCompat.wrap(notificationsSwitch.getTrackDrawable()), new ColorStateList(states, track_color));
        // The stored notification flag is applied to all three switches before the listener
        // exists, so this setup does not persist anything.
        boolean notificationsEnabled = AlertSettingsUtils.isNetworkNotificationEnabled(getContext());
        networkSoundSwitch.setEnabled(notificationsEnabled);
        networkVibrateSwitch.setEnabled(notificationsEnabled);
        notificationsSwitch.setChecked(notificationsEnabled);
        setEnable(notificationsEnabled);
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new value first, then enables or disables the two network switches and
                // dims them to match; their own checked values are left as they are.
                AlertSettingsUtils.setNetworkNotificationEnabled(context, isChecked);
                networkSoundSwitch.setEnabled(isChecked);
                networkVibrateSwitch.setEnabled(isChecked);
                setEnable(isChecked);
            }
        });
        return view;
    }

    /**
     * Only changes opacity, 1 when enabled and 0.5 when not; the enabled state itself is set
     * separately by the caller.
     */
    private void setEnable(boolean enable){
        if (enable){
            networkSoundSwitch.setAlpha(1f);
            networkVibrateSwitch.setAlpha(1f);
        } else {
            networkSoundSwitch.setAlpha(0.5f);
            networkVibrateSwitch.setAlpha(0.5f);
        }
    }
}
