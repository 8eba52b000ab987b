/*
 * Shows a prompt asking the user to update the app, filled from an AppUpdateInfo that newInstance
 * stores on the fragment along with flags that disallow the bottom bar and in-app UI and mark it
 * as not hideable. onCreateView inflates the layout and caches its views. onViewCreated then fills
 * the title, body and button text, picks the portrait or landscape phone icon, and wires the close
 * and update buttons. onConfigurationChanged picks the icon again when the orientation changes. A
 * forced update removes the close button. Otherwise, closing sends a dismiss event, and tapping
 * update opens the update page and sends a tap event; both events carry the native_version string.
 */
package com.synodor.android.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.synodor.android.R;
import com.synodor.android.model.session.AppUpdateInfo;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.OSUtils;
import com.synodor.android.util.UIUtils;

public class AppUpdateAdFragment extends ConvoBaseFragment {

    private AppUpdateInfo appUpdateInfo;

    private View root;
    private TextView adTitle;
    private TextView adBody;
    private View crossBtn;
    private AppCompatButton adGetUpdateBtn;
    private View landscapeImageContainer;
    private View portraitMobileIcon;

    /**
     * The factory sets the flags and the update info directly on the new instance before returning
     * it.
     */
    public static AppUpdateAdFragment newInstance(AppUpdateInfo info) {
        AppUpdateAdFragment appUpdateAdFragment = new AppUpdateAdFragment();
        appUpdateAdFragment.setIsBottomBarAllowed(false);
        appUpdateAdFragment.setAppUpdateInfo(info);
        appUpdateAdFragment.setNotHideable(true);
        appUpdateAdFragment.setInAppUiAllowed(false);

        return appUpdateAdFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public AppUpdateInfo getAppUpdateInfo() {
        return appUpdateInfo;
    }

    public void setAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        this.appUpdateInfo = appUpdateInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child views are cached here because onViewCreated and onConfigurationChanged both use
        // them later.
        root = inflater.inflate(R.layout.fragment_app_update, container, false);
        crossBtn = root.findViewById(R.id.cross_btn);
        adTitle = root.findViewById(R.id.app_update_ad_title);
        adBody = root.findViewById(R.id.app_update_ad_body);
        adGetUpdateBtn = root.findViewById(R.id.app_update_ad_get_update_btn);
        landscapeImageContainer = root.findViewById(R.id.app_update_mobile_icon_land_container);
        portraitMobileIcon = root.findViewById(R.id.app_update_mobile_icon);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tablets are always treated as portrait. Example: a phone turned sideways gives false and
        // shows the landscape container, while a tablet turned sideways still gives true.
        boolean isPortrait = UIUtils.isPortrait()||UIUtils.isTablet(getContext());
        initMobileIcons(isPortrait);
        // With no info, the layout's default texts stay and the close button keeps its XML
        // visibility, but the update button below is still wired.
        if (appUpdateInfo != null) {
            adTitle.setText(appUpdateInfo.getAppUpdateMessageTitle());
            adBody.setText(appUpdateInfo.getAppUpdateWarningMessage());
            adGetUpdateBtn.setText(appUpdateInfo.getAppUpdateButtonText());

            // A forced update removes the close button, so this fragment offers no way to dismiss
            // the prompt.
            if (appUpdateInfo.shouldForceUpdate()) {
                crossBtn.setVisibility(View.GONE);
            } else {
                crossBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is sent before close(), so it is recorded even though the
                        // fragment is going away.
                        MixPanelEventSender.sendDismissAppUpdateAd(getContext().getString(R.string.native_version));
                        close();
                    }
                });
                crossBtn.setVisibility(View.VISIBLE);
            }
        }

        adGetUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OSUtils.openAppUpdatePage(getContext());
                MixPanelEventSender.sendTapAppUpdateButtonEvent(getContext().getString(R.string.native_version));
            }
        });
    }

    /**
     * The two containers are always set to opposite visibilities, so exactly one icon shows.
     */
    private void initMobileIcons(boolean isPortrait) {
        if (isPortrait) {
            landscapeImageContainer.setVisibility(View.GONE);
            portraitMobileIcon.setVisibility(View.VISIBLE);
        } else {
            landscapeImageContainer.setVisibility(View.VISIBLE);
            portraitMobileIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the new configuration rather than from UIUtils; tablets still
        // force the portrait icon.
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||UIUtils.isTablet(getContext());
        initMobileIcons(isPortrait);
    }
}
