/*
 * Runs the code-entry step of a multi-factor sign-in. The hosting screen passes the chosen method
 * to newInstance, and that method decides the prompt, what the bottom link does and which channel
 * a new code is sent to. Verifying hands the typed code to the shared AppSessionManager, and the
 * answer comes back later through appSessionManagerCallback, which is registered in onAttach and
 * removed in onDetach. Wrong codes are counted per account in private SharedPreferences. After
 * enough failures inside a time window, input is disabled for a while before another try is
 * allowed.
 */
package com.synodor.android.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.AbstractAppSessionManagerCallback;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.post.ResendVerificationCode;
import com.synodor.android.model.profile.AuthcodeRequest;
import com.synodor.android.model.profile.AuthencodeResponse.RequestAuthencodeResponse;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ClipboardUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.SoftKeyboard;

public class MultiFactorAuthFragment extends ConvoBaseFragment
{
    //region: Private member variables
    private static final int WRONG_ATTEMPTS_TO_BLOCK = 10;
    /**
     * How long the code field stays disabled once the block is shown. The field is re-enabled
     * after this delay whatever time is left in the counting window.
     */
    private static final long BLOCK_DURATION = 1000 * 60; // 1 minute
    /**
     * Window for the failure count, measured from the first wrong code of a streak, whose time is
     * stored under the time key. Example: first wrong code at 0 s and tenth at 90 s gives 90 000
     * ms elapsed, which is not over this limit, so the user is blocked. A tenth failure at 150 s
     * falls outside it, so no block is shown.
     */
    private static final long WRONG_ATTEMPTS_DURATION = 1000 * 60 * 2; // 2 minutes

    /**
     * Both attempt keys below are prefixed with the account email, so each account keeps its own
     * count and start time in this file.
     */
    private static final String SHARED_PREF_NAME = "MultiFactorAuthSharedPref";
    private static final String WRONG_ATTEMPT_COUNT = "WRONG_ATTEMPT_COUNT";
    private static final String WRONG_ATTEMPT_TIME = "WRONG_ATTEMPT_TIME";
    private static final String EMAIL = "EMAIL";

    /**
     * True from onCreate until the first onResume, so that the clipboard is checked only on later
     * resumes.
     */
    private boolean isResumeOnLaunch;
    private Activity parentActivity;

    private View blockLayout;
    private View backBtn;
    private View verifyAuthBtn;
    private View progressBar;
    private EditText authCodeET;
    private TextView errorTV;
    private TextView bottomTV;
    private TextView enterCodeTV;
    /**
     * Set only by newInstance and read without a null check in onViewCreated and verifyAuth, so
     * the fragment must be built through that factory.
     */
    private LoginResponse.LoginFailureData.MFAMethod mfaMethod;
    /**
     * Cached result of getEmail; while it is null, the next call looks it up again.
     */
    private String email;
    //endregion

    //region: Public static methods
    public static MultiFactorAuthFragment newInstance(LoginResponse.LoginFailureData.MFAMethod mfaMethod)
    {
        // The fragment is shown as an overlay with no bottom bar, slides in from the right and
        // animates when it closes.
        MultiFactorAuthFragment fragment = new MultiFactorAuthFragment();
        fragment.setOverlay(true);
        fragment.setIsBottomBarAllowed(false);
        fragment.setAnimationType(FragmentAnimationType.RightSlide);
        fragment.setAnimateClosing(true);
        fragment.mfaMethod = mfaMethod;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the coming first resume as the launch one, so a digit-only clipboard is not pasted
        // on first display.
        isResumeOnLaunch = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.multi_factor_auth_fragment, container, false);

        blockLayout = view.findViewById(R.id.block_layout);
        backBtn = view.findViewById(R.id.back_btn);
        verifyAuthBtn = view.findViewById(R.id.verify_auth_btn);
        progressBar = view.findViewById(R.id.progress_bar);
        authCodeET = view.findViewById(R.id.auth_code_et);
        errorTV = view.findViewById(R.id.error_tv);
        bottomTV = view.findViewById(R.id.bottom_tv);
        enterCodeTV = view.findViewById(R.id.enter_code_tv);

        return view;
    }

    /**
     * Chooses the prompt and the bottom-link text from the MFA method. Authenticator apps get the
     * code-problem link, and SMS, voice-SMS, voice-email and any other method get a resend link.
     * It then wires the listeners that show the verify button, send codes and close the screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        String enterCode = "";
        final String codeProblemText = getResources().getString(R.string.auth_code_problem_msg);
        String buttonText = "";
        if (mfaMethod.isAuthApp())
        {
            enterCode = getResources().getString(R.string.enter_fma_code_auth_app);
            buttonText = codeProblemText;
        }
        else if (mfaMethod.isV_SMS() || mfaMethod.isSms())
        {
            enterCode = getResources().getString(R.string.enter_v_sms_code_auth_app);
            buttonText = getResources().getString(R.string.resend_code);
        }
        else if (mfaMethod.isV_EMAIL())
        {
            enterCode = getResources().getString(R.string.enter_v_email_code_auth_app);
            buttonText = getResources().getString(R.string.resend_code);
        }
        else
        {
            enterCode = getResources().getString(R.string.enter_mfa_code_sms);
            buttonText = getResources().getString(R.string.resend_code);
        }
        bottomTV.setText(buttonText);
        enterCodeTV.setText(enterCode);
        bottomTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For an authenticator app there is nothing to resend, so the link explains backup
                // codes and switches the hint to the backup-code placeholder.
                if (mfaMethod.isAuthApp()) {
                    DialogsUtil.showAlertDialog(parentActivity, codeProblemText,
                            getResources().getString(R.string.use_backup_code_msg),
                            getResources().getString(R.string.use_backup_code));
                    authCodeET.setHint(R.string.auth_backup_code_placeholder);
                } else {
                    if (mfaMethod.isV_EMAIL()) {
                        requestAuthenticationCode("email", getEmail());
                    } else if (mfaMethod.isV_SMS()) {
                        requestAuthenticationCode("phone", mfaMethod.getPhoneNumber());
                    } else {
                        resendVerificationCode(mfaMethod.getPhoneNumber());
                    }

                    // Bottom button disabled for 5 seconds
                    bottomTV.setEnabled(false);
                    // Re-enables the resend link 5000 ms later so that repeated taps cannot send a
                    // burst of code requests.
                    bottomTV.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomTV.setEnabled(true);
                        }
                    }, 5000);
                }
            }
        });
        authCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The verify button shows only for a trimmed length of 6 or 8. For example,
                // "123456" shows it and "1234567" hides it, and spaces around the code do not
                // count.
                boolean verifyBtnVisible = false;
                String code = editable.toString().trim();
                if (code.length() == 6 || code.length() == 8)
                {
                    verifyBtnVisible = true;
                }
                verifyAuthBtn.setVisibility(verifyBtnVisible ? View.VISIBLE : View.GONE);
            }
        });
        authCodeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's Done key submits only when the verify button is visible, so it
                // follows the same length rule.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (verifyAuthBtn.getVisibility() == View.VISIBLE)
                    {
                        verifyAuth();
                    }
                }

                // Returning false lets the editor keep its default handling of the action after
                // this listener runs.
                return false;
            }
        });
        verifyAuthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyAuth();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Requests a new code for the standard SMS case. A success response of type 1 shows a "sent"
     * toast, while any other type, or a failure, closes the screen with the default dismiss
     * message.
     */
    public void resendVerificationCode(String phoneNumber) {
        ResendVerificationCode.Data data = new ResendVerificationCode.Data();
        data.setPhoneNumber(phoneNumber);
        ResendVerificationCode code = new ResendVerificationCode();
        code.setData(data);

        ServerCommunicator.resendVerificationCode(parentActivity, code,
                new ServerResponseReceiver.ReceiverAdapter<ConvoResponseBase>() {
                    @Override
                    public void onReceiveResultSuccess(ConvoResponseBase response, ConvoObject userTag) {
                        super.onReceiveResultSuccess(response, userTag);
                        if (response.getType() == 1) {
                            DialogsUtil.showToast(parentActivity, parentActivity.getResources().getString(R.string.resend_code_sent_msg));
                        } else {
                            dismiss(true, null);
                        }
                    }

                    @Override
                    public void onReceiveResultFailure(String localizedMessage, String errorCode, ConvoObject userTag, int type) {
                        super.onReceiveResultFailure(localizedMessage, errorCode, userTag, type);

                        dismiss(true, null);
                    }
                });
    }

    /**
     * Closes the screen, first showing a toast if showMsg is set. A null or empty msg is replaced
     * by the generic dismiss text.
     */
    private void dismiss(boolean showMsg, String msg) {
        if (showMsg) {
            String text = msg;
            if (TextUtils.isEmpty(text)) {
                text = getResources().getString(R.string.auth_view_dismiss_msg);
            }
            DialogsUtil.showToast(parentActivity, text, true, true);
        }

        finish();
    }

    /**
     * Returns true while the user is blocked. In that case it clears and disables the code field
     * and shows the blocked message, then after BLOCK_DURATION it re-enables the field and hides
     * the message again.
     */
    private boolean updateUiForAttemptsBlockAllow()
    {
        boolean doNotAllow = false;
        long timeToWait = getWaitTimeBeforeAttemptLogin();
        if (timeToWait > 0)
        {
            doNotAllow = true;

            authCodeET.setText("");
            authCodeET.setEnabled(false);
            errorTV.setVisibility(View.VISIBLE);
            errorTV.setText(R.string.login_blocked_message);
            authCodeET.postDelayed(new Runnable() {
                @Override
                public void run() {
                    authCodeET.setEnabled(true);
                    errorTV.setVisibility(View.INVISIBLE);
                }
            }, BLOCK_DURATION);
        }

        return doNotAllow;
    }

    /**
     * Hides the keyboard first, then stops early while the user is blocked, so no request is sent
     * during a block. It also stops when the network is unavailable.
     */
    private void verifyAuth()
    {
        if (parentActivity != null)
        {
            SoftKeyboard.hideKeyBoard(parentActivity, null);
        }

        if (updateUiForAttemptsBlockAllow())
        {
            return;
        }

        if (!NetworkConnectivityManager.isNetworkAvailable(parentActivity))
        {
            DialogsUtil.showNoInternetMessage(parentActivity);
        }
        else
        {
            // The progress bar and block layout cover the screen until one of the callback methods
            // runs, which calls verifyFailed or closes the fragment.
            verifyAuthBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            blockLayout.setVisibility(View.VISIBLE);

            String codeStr = authCodeET.getText().toString();
            // The login result is not returned here; it arrives asynchronously through
            // appSessionManagerCallback.
            ConvoInstanceFactory.getInstance(parentActivity).getAppSessionManager().login(mfaMethod, codeStr);
        }
    }

    /**
     * Records the failure before restoring the controls, and that write may immediately bring up
     * the block UI through loginAttempted.
     */
    private void verifyFailed()
    {
        loginAttempted(false);
        verifyAuthBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        blockLayout.setVisibility(View.GONE);
    }
    //endregion

    //region: Life-cycle methods
    @Override
    public void onResume()
    {
        super.onResume();

        if (!isResumeOnLaunch)
        {
            // On later resumes, for example after the user copies a code from a message or an app,
            // digit-only clipboard text is pasted. Setting it runs the text watcher, which shows
            // the verify button if the length is 6 or 8.
            String copiedText = ClipboardUtils.getClipboardText(parentActivity);
            if (!TextUtils.isEmpty(copiedText) && TextUtils.isDigitsOnly(copiedText))
            {
                authCodeET.setText(copiedText);
            }
        }
        isResumeOnLaunch = false;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.parentActivity = activity;

        // Registers here so that login results reach this fragment; onDetach must unregister the
        // same instance.
        ConvoInstanceFactory.getInstance(activity).getAppSessionManager().registerCallbacks(appSessionManagerCallback);
    }

    //endregion

    @Override
    public void onDetach()
    {
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
        if (instanceFactory != null)
        {
            AppSessionManager appSessionManager = instanceFactory.getAppSessionManager();
            if (appSessionManager != null)
            {
                appSessionManager.unregisterCallbacks(appSessionManagerCallback);
            }
        }
        // Clearing the activity makes later asynchronous callbacks that check parentActivity skip
        // their UI work.
        this.parentActivity = null;

        super.onDetach();
    }

    @Override
    public boolean shouldAnimateClosing()
    {
        // Animates closing only when the base class allows it and the session manager reports that
        // the overlay intro status is false. If reading that status throws, the base value, true
        // in that branch, is used.
        boolean animClosing = super.shouldAnimateClosing();
        if (animClosing)
        {
            try
            {
                if (!ConvoInstanceFactory.getInstance().getAppSessionManager().getOverlayIntroStatus())
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                return animClosing;
            }
        }

        return false;
    }

    /**
     * Looks the email up lazily from the session manager and keeps it once found; it stays null
     * while no factory instance exists.
     */
    private String getEmail()
    {
        if (email == null)
        {
            ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
            if (instanceFactory != null)
            {
                email = instanceFactory.getAppSessionManager().getUserEmail();
            }
        }
        return email;
    }

    //region: Lock
    private SharedPreferences getSharedPreferences()
    {
        // Needs the fragment to be attached, because the preferences are read through
        // parentActivity.
        return parentActivity.getSharedPreferences(SHARED_PREF_NAME, Activity.MODE_PRIVATE);
    }
    /**
     * Builds the per-account key by putting the email in front of the count suffix; the time key
     * below is built the same way.
     */
    private String getWrongAttemptCountKey()
    {
        return getEmail() + WRONG_ATTEMPT_COUNT;
    }

    private String getWrongAttemptTimeKey()
    {
        return getEmail() + WRONG_ATTEMPT_TIME;
    }

    // Returns a positive value while the user is blocked after too many wrong attempts
    private long getWaitTimeBeforeAttemptLogin()
    {
        // Stays 0 when detached or when fewer than WRONG_ATTEMPTS_TO_BLOCK failures are stored.
        long waitTime = 0;

        if (parentActivity != null)
        {
            SharedPreferences settings = getSharedPreferences();

            int count = settings.getInt(getWrongAttemptCountKey(), 0);

            if (count >= WRONG_ATTEMPTS_TO_BLOCK)
            {
                long attemptMade = settings.getLong(getWrongAttemptTimeKey(), 0);
                long curTime = System.currentTimeMillis();

                // This is the elapsed time since the streak started. It is cleared to 0 once it
                // passes WRONG_ATTEMPTS_DURATION, so a stale streak does not block.
                waitTime = curTime - attemptMade;
                if (waitTime > WRONG_ATTEMPTS_DURATION)
                {
                    waitTime = 0;
                }
            }
        }

        return waitTime;
    }

    /**
     * A success removes both keys. A failure either increments the count, or starts a new streak
     * at 1 with the current time when the count is missing or has already reached the limit.
     */
    private void loginAttempted(boolean success)
    {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();

        String attemptCountKey = getWrongAttemptCountKey();
        String attemptTimeKey = getWrongAttemptTimeKey();

        if (success)
        {
            editor.remove(attemptCountKey);
            editor.remove(attemptTimeKey);
        }
        else
        {
            int count = settings.getInt(attemptCountKey, 0);
            // Example: a stored count of 10 resets to 1 with a new start time, so the block state
            // from the earlier streak does not carry over.
            if (count <= 0 || count >= WRONG_ATTEMPTS_TO_BLOCK)
            {
                editor.putInt(attemptCountKey, 1);
                editor.putLong(attemptTimeKey, System.currentTimeMillis());
            }
            else
            {
                count += 1;
                editor.putInt(attemptCountKey, count);
            }
        }

        // Written synchronously, so that updateUiForAttemptsBlockAllow below reads the new count
        // and time.
        editor.commit();

        if (!success)
        {
            updateUiForAttemptsBlockAllow();
        }
    }
    //endregion
    //endregion

    //region: App session manager
    private AppSessionManagerCallback appSessionManagerCallback = new AbstractAppSessionManagerCallback() {

        //region: Login
        @Override
        public void onLoginSuccess(LoginResponse loginSuccessResponse) {
            super.onLoginSuccess(loginSuccessResponse);
            // Clears the failure history for this account before closing the screen.
            loginAttempted(true);
            finish();
        }

        @Override
        public void onLoginPasswordRejected(PostLogin postLogin, LoginResponse loginFailureData, LoginResponse.LoginFailureData rejectedData, int rejectedReason) {
            super.onLoginPasswordRejected(postLogin, loginFailureData, rejectedData, rejectedReason);

            // Only a wrong MFA code keeps the screen open for another try.
            if (rejectedReason == LoginResponse.SIGN_IN_ERROR_WRONG_MFA_CODE)
            {
                verifyFailed();
            }
            else
            {
                // Any other rejection closes the screen. A toast is shown only when no rejection
                // data came back, using the server message if one exists and the generic text
                // otherwise.
                dismiss(rejectedData == null, loginFailureData != null ? loginFailureData.message : null);
            }
        }

        @Override
        public void onLoginFail(int status) {
            super.onLoginFail(status);
            // Any other failure, e.g. no connection, closes this screen as before.
            finish();
        }
        //endregion
    };
    //endregion

    public void requestAuthenticationCode(String type, String channel) {
        // Asks for a new code on the given channel type, "email" or "phone", sent to the given
        // address or number, with is_mock set to 0.
        AuthcodeRequest request = new AuthcodeRequest();
        request.setType(type);
        request.setChannel(channel);
        request.setIs_mock(0);
        request.setMethod(Methods.AUTH_CODE_REQUEST_METHOD);

        ServerCommunicator.RequestAuthCode(request, new ServerResponseReceiver.Receiver<RequestAuthencodeResponse>() {
                    @Override
                    public void onReceiveResultProgress(int uploadProgress, int downloadProgress) {

                    }

                    // Success needs no UI change because the code arrives through the chosen
                    // channel.
                    @Override
                    public void onReceiveResultSuccess(RequestAuthencodeResponse response, ConvoObject userTag) {

                    }

                    @Override
                    public void onReceiveResultFailure(String localizedMessage, String errorCode, ConvoObject userTag, int type) {
                        // Failure closes the screen with the server's localized message, but only
                        // while the fragment is still attached.
                        if (parentActivity != null) {
                            dismiss(true, localizedMessage);
                        }
                    }
                }, getContext());


    }
}
