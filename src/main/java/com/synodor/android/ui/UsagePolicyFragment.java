/*
 * Shows a usage policy that must be accepted after a login attempt returned one, then completes or
 * ends the login. newInstance puts the policy and the login request in the arguments, onCreate
 * reads them back, and onCreateView renders the title and the HTML body. Tapping agree shows
 * progress and asks the app session manager to accept the policy. The answer comes to
 * appSessionManagerCallback, which is registered in onAttach and removed in onDetach; it retries
 * the login with the stored request or logs out, then closes the fragment. Back presses are
 * ignored, so that callback is the only way out.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.AbstractAppSessionManagerCallback;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

public class UsagePolicyFragment extends ConvoBaseFragment {
    private static final String ARG_USAGE_POLICY_INFO = "usagePolicyInfo";
    private static final String ARG_LOGIN_DATA = "loginData";

    private LoginResponse.LoginFailureData.UsagePolicyInfo usagePolicyInfo;

    private TextView titleTV;
    private WebView bodyWV;
    private TypefaceTextView agreeBtn;
    private View progressView;

    private PostLogin loginData;

    /**
     * Empty public constructor lets the system recreate the fragment; state comes back through the
     * arguments.
     */
    public UsagePolicyFragment() {
    }

    /**
     * loginData is also kept in the arguments Bundle, so it is restored when the system recreates
     * the fragment.
     */
    public static UsagePolicyFragment newInstance(LoginResponse.LoginFailureData.UsagePolicyInfo usagePolicyInfo, PostLogin loginData) {
        UsagePolicyFragment fragment = new UsagePolicyFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USAGE_POLICY_INFO, usagePolicyInfo);
        args.putSerializable(ARG_LOGIN_DATA, loginData);
        fragment.setArguments(args);
        // Also set directly so the field is filled even before onCreate runs.
        fragment.loginData = loginData;
        fragment.setIsBottomBarAllowed(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are reloaded from the arguments, which is how they survive the fragment
        // being recreated.
        if (getArguments() != null) {
            this.usagePolicyInfo = (LoginResponse.LoginFailureData.UsagePolicyInfo) getArguments().getSerializable(ARG_USAGE_POLICY_INFO);
            this.loginData = (PostLogin) getArguments().getSerializable(ARG_LOGIN_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View curView = inflater.inflate(R.layout.fragment_usage_policy, container, false);
        titleTV = curView.findViewById(R.id.title_tv);
        bodyWV = curView.findViewById(R.id.body_wv);
        agreeBtn = curView.findViewById(R.id.agree_btn);
        progressView = curView.findViewById(R.id.progress_view);

        titleTV.setText(usagePolicyInfo.getUsagePolicyTitle());

        // The policy text is wrapped with the app's body text style before it is loaded.
        String htmlData = StylesConfig.applyHtmlBodyTextStyle(usagePolicyInfo.getUsagePolicyText(), getActivity());

        // A null base URL and UTF-8 encoding load the HTML string straight into the WebView.
        bodyWV.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

        // This local is the session's LoginData, separate from the PostLogin field used to retry
        // the login.
        LoginData loginData = ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().getLoginData();
        //custom theme
        if (loginData != null) {
            // The theme is initialised here so the agree button reads its text colour from it
            // below.
            new ThemeUtil(loginData.isCustom_theme_enabled()).init();
        }

        agreeBtn.setTextColor(ThemeUtil.getTextColor(getActivity()));

        return curView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress stays visible until the callback closes the fragment.
                progressView.setVisibility(View.VISIBLE);
                ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().acceptUsagePolicy(usagePolicyInfo);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered on attach so the accept result reaches this fragment while it is attached.
        ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().registerCallbacks(appSessionManagerCallback);
    }

    @Override
    public void onDetach() {
        ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().unregisterCallbacks(appSessionManagerCallback);
        super.onDetach();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public FragmentAnimationType getFragmentAnimationType() {
        return FragmentAnimationType.Fade;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    AppSessionManagerCallback appSessionManagerCallback = new AbstractAppSessionManagerCallback(){
        @Override
        public void onAcceptUsagePolicy(boolean isSuccess, boolean shouldLogin) {
            super.onAcceptUsagePolicy(isSuccess, shouldLogin);

            // shouldLogin true retries the login with the request given to newInstance, false logs
            // out; either way the fragment then closes, whatever isSuccess says.
            if (shouldLogin) {
                ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().login(loginData);
            }
            else
            {
                ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().logout();
            }

            finish();
        }
    };
}
