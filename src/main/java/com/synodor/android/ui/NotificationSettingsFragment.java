/*
 * Builds the notification settings screen, where three rows open the network notification, in-app
 * alert and subscription management screens through the main activity. The subscription row is
 * switched to visible only when login data exists, the account key is not "hm", and network
 * settings enable tag subscriptions. Theme colours are applied to the background, header, arrows
 * and labels, and the network row's label names the current account.
 */
package com.synodor.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.ThemeUtil;

public class NotificationSettingsFragment extends ConvoBaseFragment{


    /**
     * Set in the constructor, so the bottom bar is already disallowed before any lifecycle call.
     */
    public NotificationSettingsFragment(){
        setIsBottomBarAllowed(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_notifications_fragment, container, false);
        rootView.findViewById(R.id.notifications_for_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvoMain.context.showNetworkNotificationSettingsFragment();
            }
        });
        rootView.findViewById(R.id.alerts_in_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvoMain.context.showAlertSettingsFragment();
            }
        });

        // Each nested check guards the next lookup on the current login data. If any check fails,
        // the row keeps its layout visibility.
        if (LoginInformation.getCurrentLoginData() != null){
            if(!LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")){
                if(LoginInformation.getCurrentLoginData().getNetwork_settings() != null){
                    if(LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_tag_subscription_enable()){
                        rootView.findViewById(R.id.manage_subscription_container).setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        // The click listener is attached whether or not the row was made visible above.
        rootView.findViewById(R.id.manage_subscription_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvoMain.context.showManageSubscriptionFragment();
            }
        });

        rootView.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button calls the base fragment's onBackPressed instead of navigating
                // itself.
                onBackPressed();
            }
        });


        LinearLayout container_ = rootView.findViewById(R.id.contariner);
        container_.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));

        RelativeLayout top_bar_ = rootView.findViewById(R.id.settings_panel_top_bar);
        top_bar_.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(getActivity()));

        TextView alertsInAppText = rootView.findViewById(R.id.alerts_in_app_tv);
        TextView alertsInAppTextSecond = rootView.findViewById(R.id.alerts_in_app_tv);
        TextView networkText = rootView.findViewById(R.id.notifications_for_network_tv);
        TextView subscripttionText = rootView.findViewById(R.id.manage_subscription_tv);



        ImageView arrow1 = rootView.findViewById(R.id.arrow1);
        ImageView arrow2 = rootView.findViewById(R.id.arrow2);
        ImageView arrow3 = rootView.findViewById(R.id.arrow3);

        // Each arrow gets its own drawable instance from ContextCompat, which
        // ThemeUtil.getDrawableColor then tints.
        arrow1.setImageDrawable(ThemeUtil.getDrawableColor(getContext(),ContextCompat.getDrawable(getContext(), R.drawable.forwardarrow)));
        arrow2.setImageDrawable(ThemeUtil.getDrawableColor(getContext(),ContextCompat.getDrawable(getContext(), R.drawable.forwardarrow)));
        arrow3.setImageDrawable(ThemeUtil.getDrawableColor(getContext(),ContextCompat.getDrawable(getContext(), R.drawable.forwardarrow)));

        alertsInAppText.setTextColor(ThemeUtil.getTextColor(getContext()));
        alertsInAppTextSecond.setTextColor(ThemeUtil.getTextColor(getContext()));
        networkText.setTextColor(ThemeUtil.getTextColor(getContext()));
        subscripttionText.setTextColor(ThemeUtil.getTextColor(getContext()));


        TextView noti = rootView.findViewById(R.id.notifications_for_network_tv);

        // The label becomes "Notifications for " followed by the current account name. noti is the
        // same view as networkText, so this replaces that view's text but keeps the themed colour
        // set above.
        String appName = "Notifications for " + ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager()
                .getLoginData().getCurrentAccount().getAccountName();

        noti.setText(appName);


        return rootView;

    }


}
