/*
 * Lets the user pick one of two fixed server presets, or cancel, before logging in. Each preset
 * button writes its values into the current login response's failure data and into two fields of
 * the response itself: hosts, port 443, the XMPP domain, the feed and app hosts, a path and a link
 * prefix. It then saves that data with LoginUrlsPrefrence, rebuilds Config, resets the XMPP
 * store's cloud URLs and logs in with the credentials passed as arguments. The two preset methods
 * differ only in their values.
 */
package com.synodor.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.util.Config;
import com.synodor.xmpp.XMPPLocalStore;

public class ConvoCloudeSelectionDialog extends DialogFragment {

    View mRootView;
    TextView pak_cloud_tv,aws_cloude_tv,cancel_tv;
    /**
     * These are filled from the arguments in onCreateView. Without arguments they stay empty
     * strings, and manual stays null.
     */
    private String accountId = "", userTrimmedEmail = "", userPwd = "";
    Boolean manual;


    public ConvoCloudeSelectionDialog() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.cloud_selection_dialog, container, false);
        inflateViews();
        addClickListeners();
        // The keys are "accountId", "userTrimmedEmail" and "userPwd" (Strings) and "manual" (a
        // Boolean). A value of another type throws ClassCastException on the cast.
        if (getArguments() != null) {
            accountId = (String) getArguments().get("accountId");
            userTrimmedEmail = (String) getArguments().get("userTrimmedEmail");
            userPwd = (String) getArguments().get("userPwd");
            manual = (Boolean) getArguments().get("manual");
        }
        return mRootView;
    }


    /**
     * Each preset button applies its preset, logs in and dismisses. Cancel only dismisses, leaving
     * every setting as it was.
     */
    private void addClickListeners() {
        pak_cloud_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPakCloudDataInAppConfig();
            }
        });
        aws_cloude_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAwsDataInAppConfig();
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setPakCloudDataInAppConfig(){
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerHost("bosh.cloud-a.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setBosh_server_host("bosh.cloud-a.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerPort(443);
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerDomain("xmpp.cloud-a.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setAppServerHost("app.cloud-a.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setFeedServerHost("feed.cloud-a.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setCmPhpUr("/cm/cm_android_v35.php");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setWelrelorLinkPrefix("https://links.cloud-a.example");
        // Besides the failure data, the response's own XMPP domain and BOSH host are set to the
        // same values.
        LoginInformation.getCurrentLoginResponse().xmpp_domain = "xmpp.cloud-a.example";
        LoginInformation.getCurrentLoginResponse().bosh_host = "bosh.cloud-a.example";
        // The values are saved first, then Config.getConfig(true) and the XMPP store reset run,
        // and the login comes last, so every step runs with the new preset already written.
        LoginUrlsPrefrence.setLoginFailureData(getContext(),LoginInformation.getCurrentLoginResponse().getLogInFailureData());
        Config.getConfig(true);
        XMPPLocalStore.getXMPPLocalStore(getContext()).resetCloudUrls(getContext());
        AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager();
        // TextUtils.isEmpty treats null and "" alike, so a missing account id selects the
        // three-argument login.
        if (TextUtils.isEmpty(accountId))
            appSessionManager.login(userTrimmedEmail, userPwd, manual);
        else {
            appSessionManager.login(userTrimmedEmail, userPwd, accountId, manual);
            // Cleared after use, so any later login from this instance takes the three-argument
            // form.
            accountId = null;
        }
        dismiss();
    }

    /**
     * Same steps as setPakCloudDataInAppConfig, with the second preset's hosts and a different
     * path. A change to the order of steps in one method should be made in the other as well.
     */
    private void setAwsDataInAppConfig() {
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerHost("bosh.cloud-b.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setBosh_server_host("bosh.cloud-b.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerPort(443);
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerDomain("xmpp.cloud-b.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setAppServerHost("app.cloud-b.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setFeedServerHost("feed.cloud-b.example");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setCmPhpUr("/cm/cm_android_v43.php");
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setWelrelorLinkPrefix("https://links.cloud-b.example");
        LoginInformation.getCurrentLoginResponse().xmpp_domain = "xmpp.cloud-b.example";
        LoginInformation.getCurrentLoginResponse().bosh_host = "bosh.cloud-b.example";
        LoginUrlsPrefrence.setLoginFailureData(getContext(),LoginInformation.getCurrentLoginResponse().getLogInFailureData());
        Config.getConfig(true);
        XMPPLocalStore.getXMPPLocalStore(getContext()).resetCloudUrls(getContext());
        AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager();
        if (TextUtils.isEmpty(accountId))
            appSessionManager.login(userTrimmedEmail, userPwd, manual);
        else {
            appSessionManager.login(userTrimmedEmail, userPwd, accountId, manual);
            accountId = null;
        }
        dismiss();
    }


    private void inflateViews() {
        pak_cloud_tv = mRootView.findViewById(R.id.pak_cloud_tv);
        aws_cloude_tv = mRootView.findViewById(R.id.aws_cloude_tv);
        cancel_tv = mRootView.findViewById(R.id.cancel_tv);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full width, with the height fitted to the content and no title bar.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return  dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The layout is set again once the dialog has started, so the full width holds for the
        // window as shown.
        if (dialog != null)
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
