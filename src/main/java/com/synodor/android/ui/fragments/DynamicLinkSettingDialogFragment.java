/*
 * Shows a full-screen form with the current server settings from the login response's failure
 * data. On save it writes eight of them back, rebuilds Config and stores the data with
 * LoginUrlsPrefrence. onCreateView inflates the layout and finds every field, and onViewCreated
 * fills them afterwards, so every field exists before it is filled. Seven more URLs are only
 * displayed. Nothing changes until save is tapped, and a bad port stops the save before any value
 * is written.
 */
package com.synodor.android.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.synodor.android.R;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.util.Config;
import com.synodor.android.util.SoftKeyboard;

public class DynamicLinkSettingDialogFragment extends DialogFragment {

    View mRootView;
    TextView save_tv;
    /**
     * Eight editable fields whose text is saved, and seven read-only fields that are filled only
     * for display.
     */
    EditText xmppServerHost_et,bosh_server_host_et,xmpp_server_port_et,xmpp_server_domain_et,app_server_host_et,feed_server_host_et,cm_php_url_et,welrelor_link_prefix_et,
            external_login_url_prefix_1_et,external_login_url_prefix_2_et,external_signup_url_prefix_1_et,external_signup_url_prefix_2_et,sso_sign_in_url_1_et,sso_sign_in_url_2_et,
            features_announcement_url_et;


    public DynamicLinkSettingDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.dynamic_link_setting_screen, container, false);
        inflateViews();
        addClickListeners();
        return mRootView;
    }

    /**
     * Save is the only listener set, so leaving the dialog any other way writes nothing.
     */
    private void addClickListeners() {
        save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewDataInAppConfig();
            }
        });
    }

    /**
     * The port field must hold a decimal integer. Empty or other text marks the field with an error
     * and keeps the form open, with nothing changed or saved.
     */
    private void setNewDataInAppConfig(){
        // The port is parsed first, so a bad port aborts before anything is written. "443" gives
        // 443, while "", "44a" or "443 " throw NumberFormatException. Only the format is checked,
        // so "0" or "70000" also pass, and Integer.valueOf accepts a leading sign such as "-1".
        int xmppServerPort;
        try {
            xmppServerPort = Integer.valueOf(xmpp_server_port_et.getText().toString());
        } catch (NumberFormatException e) {
            xmpp_server_port_et.setError(getString(R.string.xmpp_server_port_error));
            return;
        }
        // Text is saved as typed, with no trimming or check; an emptied field stores an empty
        // string.
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerHost(xmppServerHost_et.getText().toString());
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setBosh_server_host(bosh_server_host_et.getText().toString());
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerPort(xmppServerPort);
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setXmppServerDomain(xmpp_server_domain_et.getText().toString());
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setAppServerHost(app_server_host_et.getText().toString());
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setFeedServerHost(feed_server_host_et.getText().toString());
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setCmPhpUr(cm_php_url_et.getText().toString());
        LoginInformation.getCurrentLoginResponse().getLogInFailureData().setWelrelorLinkPrefix(welrelor_link_prefix_et.getText().toString());
        // Called after all eight setters, so anything it reads from the failure data already holds
        // the new values.
        Config.getConfig(true);
        if (SoftKeyboard.isKeyboardShown())
            SoftKeyboard.hideKeyboard();
        // Saved after Config is rebuilt. The keyboard is hidden first so that it does not stay
        // open once the dialog goes.
        LoginUrlsPrefrence.setLoginFailureData(getContext(),LoginInformation.getCurrentLoginResponse().getLogInFailureData());
        dismiss();
    }

    private void inflateViews() {
        // Runs from onCreateView, so every field is found before onViewCreated fills them. A view
        // id missing from the layout gives null here and a NullPointerException later.
        xmppServerHost_et = mRootView.findViewById(R.id.xmppServerHost_et);
        bosh_server_host_et = mRootView.findViewById(R.id.bosh_server_host_et);
        xmpp_server_port_et = mRootView.findViewById(R.id.xmpp_server_port_et);
        xmpp_server_domain_et = mRootView.findViewById(R.id.xmpp_server_domain_et);
        app_server_host_et = mRootView.findViewById(R.id.app_server_host_et);
        feed_server_host_et = mRootView.findViewById(R.id.feed_server_host_et);
        cm_php_url_et = mRootView.findViewById(R.id.cm_php_url_et);
        welrelor_link_prefix_et = mRootView.findViewById(R.id.welrelor_link_prefix_et);

        external_login_url_prefix_1_et = mRootView.findViewById(R.id.external_login_url_prefix_1_et);
        external_login_url_prefix_2_et = mRootView.findViewById(R.id.external_login_url_prefix_2_et);
        external_signup_url_prefix_1_et = mRootView.findViewById(R.id.external_signup_url_prefix_1_et);
        external_signup_url_prefix_2_et = mRootView.findViewById(R.id.external_signup_url_prefix_2_et);
        sso_sign_in_url_1_et = mRootView.findViewById(R.id.sso_sign_in_url_1_et);
        sso_sign_in_url_2_et = mRootView.findViewById(R.id.sso_sign_in_url_2_et);
        features_announcement_url_et = mRootView.findViewById(R.id.features_announcement_url_et);
        // These seven are built from the app server host and have no stored value of their own, so
        // they are shown but not edited: an edit here could not be saved.
        external_login_url_prefix_1_et.setEnabled(false);
        external_login_url_prefix_2_et.setEnabled(false);
        external_signup_url_prefix_1_et.setEnabled(false);
        external_signup_url_prefix_2_et.setEnabled(false);
        sso_sign_in_url_1_et.setEnabled(false);
        sso_sign_in_url_2_et.setEnabled(false);
        features_announcement_url_et.setEnabled(false);


        save_tv=mRootView.findViewById(R.id.save_tv);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        infalteDateToViews();
    }

    private void infalteDateToViews() {
        // Each getter takes a Context. The port is an int shown through String.valueOf, so 443
        // appears as "443" and saves back unchanged.
        xmppServerHost_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getXmppServerHost(getContext()));
        bosh_server_host_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getBosh_server_host(getContext()));
        xmpp_server_port_et.setText(String.valueOf(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getXmppServerPort(getContext())));
        xmpp_server_domain_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getXmppServerDomain(getContext()));
        app_server_host_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getAppServerHost(getContext()));
        feed_server_host_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getFeedServerHost(getContext()));
        cm_php_url_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getCmPhpUr(getContext()));
        welrelor_link_prefix_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getWelrelorLinkPrefix(getContext()));

        // Shown for reference only; setNewDataInAppConfig never reads these seven fields.
        external_login_url_prefix_1_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getExternalLoginUrlPrefix1(getContext()));
        external_login_url_prefix_2_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getExternalLoginUrlPrefix2(getContext()));
        external_signup_url_prefix_1_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getExternalSignUpUrlPrefix1(getContext()));
        external_signup_url_prefix_2_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getExternalSignUpUrlPrefix2(getContext()));
        sso_sign_in_url_1_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getSSOSignInUrl1(getContext()));
        sso_sign_in_url_2_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getSSOSignInUrl2(getContext()));
        features_announcement_url_et.setText(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getFeatureAnnouncementUrl(getContext()));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fills the screen in both directions, unlike the wrap-content height of the cloud choice
        // dialog.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return  dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
