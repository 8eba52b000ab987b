/*
 * Runs the screen where a user changes their password, or sets a new one when forceReset is on.
 * Three text watchers re-check the fields on each edit: they color the fields, show or hide the
 * shared error label and switch the two submit controls through enableSubmit. Submit hands the old
 * and new password to the session manager's resetPassword, and the outcome comes back through
 * onPasswordChanged or onPasswordChangeFailure, because onCreateView registers this fragment for
 * session callbacks and onDestroyView removes it. forceReset is read in onAttach and onCreateView,
 * so setForceReset takes effect only if it is called before them.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.SettingsPanelCallBack;
import com.synodor.android.managers.SettingsPanelManager;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.security.PasswordPolicyConstraint;
import com.synodor.android.model.session.AppUpdateInfo;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.ResetPasswordResponse;
import com.synodor.android.ui.widget.EditTextNoExtractUi;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ThemeUtil;

import java.util.List;

public class ChangePasswordFragment extends ConvoBaseFragment implements SettingsPanelCallBack, AppSessionManagerCallback {

    /**
     * Static, so every instance shares it. onCreate fills it from ConvoMain.context, and the
     * watchers, listeners and dialogs read their colors and resources through it.
     */
    public static Context context;
    private static final String TAG = "ChangePasswordFragment";
    private EditTextNoExtractUi currentPassword;
    private EditTextNoExtractUi newPassword;
    private EditTextNoExtractUi retypeNewPassword;
    private ImageView backButton;
    private RelativeLayout submitButton;
    private RelativeLayout currentPasswordRL;
    private RelativeLayout newPasswordRL;
    private RelativeLayout retypeNewPasswordRL;
    private TextView passwordError;
    private ProgressBar passwordSpinner;
    private SettingsPanelManager settingsPanelManager;
    /**
     * When true, the current-password row and back button are hidden, the old password is not
     * required, and a success result starts a login.
     */
    private boolean forceReset = false;
    /**
     * Second button that shares the submit listener and is enabled and disabled together with
     * submitButton.
     */
    private Button dummyPassword;

    public void setForceReset(boolean forceReset) {
        this.forceReset = forceReset;
    }

    /**
     * Reacts to edits of the retyped password. Empty fields clear the error. Equal fields of 6 or
     * more characters restore the theme color and may enable submit. A retyped prefix of the new
     * password counts as still typing. Anything else is marked as a mismatch. Example: with new
     * "secret1", retyped "sec" is a prefix and shows no error, while "sex" turns both fields red.
     */
    TextWatcher retypePasswordTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (retypeNewPassword.getText().toString().isEmpty() || newPassword.getText().toString().isEmpty()) {
                passwordError.setVisibility(View.INVISIBLE);
            } else if (newPassword.getText().toString().equals(retypeNewPassword.getText().toString()) && !newPassword.getText().toString().isEmpty() && newPassword.getText().toString().length() > 5) {
                passwordError.setVisibility(View.INVISIBLE);
                newPassword.setTextColor(ThemeUtil.getTextColor(context));
                retypeNewPassword.setTextColor(ThemeUtil.getTextColor(context));
                // A match alone is not enough: isEnableSubmit also demands a valid current
                // password unless forceReset is on.
                if (isEnableSubmit()) {
                    enableSubmit(true);
                }
            } else if (retypeNewPassword.getText().toString().length() <= newPassword.getText().toString().length() &&
                    retypeNewPassword.getText().toString().equals(newPassword.getText().toString().substring(0, retypeNewPassword.getText().toString().length()))) {
                // Retyped text is still a prefix of the new password: no mismatch yet.
                if (newPassword.getText().toString().length() >= 6) {
                    // Only new passwords of 6 or more characters reset the colors; shorter ones
                    // leave the colors and submit state as they were.
                    newPassword.setTextColor(context.getResources().getColor(R.color.white));
                    retypeNewPassword.setTextColor(context.getResources().getColor(R.color.white));
                    passwordError.setVisibility(View.INVISIBLE);
                    // A prefix is not yet a match, so submit stays off until the retyped text is
                    // complete.
                    enableSubmit(false);
                }
            } else {
                newPassword.setTextColor(context.getResources().getColor(R.color.red));
                retypeNewPassword.setTextColor(context.getResources().getColor(R.color.red));
                passwordError.setVisibility(View.INVISIBLE);
                passwordError.setText("PASSWORDS DO NOT MATCH!");
                passwordError.setVisibility(View.VISIBLE);
                enableSubmit(false);
            }
        }
    };
    /**
     * Mirror of the retype watcher with the roles swapped: the prefix test checks whether the new
     * password is a prefix of the retyped text. Example: retyped "abcdef" and new "abc" is a
     * prefix, so the fields turn white and submit is disabled, with no mismatch shown.
     */
    TextWatcher newPasswordTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (retypeNewPassword.getText().toString().isEmpty() || newPassword.getText().toString().isEmpty()) {
                passwordError.setVisibility(View.INVISIBLE);
            } else if (retypeNewPassword.getText().toString().equals(newPassword.getText().toString()) && !retypeNewPassword.getText().toString().isEmpty() && retypeNewPassword.getText().toString().length() > 5) {
                passwordError.setVisibility(View.INVISIBLE);
                newPassword.setTextColor(ThemeUtil.getTextColor(context));
                retypeNewPassword.setTextColor(ThemeUtil.getTextColor(context));
                if (isEnableSubmit()) {
                    enableSubmit(true);
                }
            } else if (newPassword.getText().toString().length() <= retypeNewPassword.getText().toString().length() &&
                    newPassword.getText().toString().equals(retypeNewPassword.getText().toString().substring(0, newPassword.getText().toString().length()))) {
                // Uses the retyped length here, because in this branch the retyped text is the
                // longer of the two.
                if (retypeNewPassword.getText().toString().length() >= 6) {
                    newPassword.setTextColor(context.getResources().getColor(R.color.white));
                    retypeNewPassword.setTextColor(context.getResources().getColor(R.color.white));
                    passwordError.setVisibility(View.INVISIBLE);
                    enableSubmit(false);
                }
            } else {
                newPassword.setTextColor(context.getResources().getColor(R.color.red));
                retypeNewPassword.setTextColor(context.getResources().getColor(R.color.red));
                passwordError.setVisibility(View.INVISIBLE);
                passwordError.setText("PASSWORDS DO NOT MATCH!");
                passwordError.setVisibility(View.VISIBLE);
                enableSubmit(false);
            }
        }
    };

    /**
     * Changing the current password re-evaluates the whole form in one step. Submit is enabled
     * only when the new password has at least 6 characters, equals the retyped one, and the
     * current password also has at least 6 characters.
     */
    TextWatcher currentPasswordTW = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!newPassword.getText().toString().isEmpty() && !retypeNewPassword.getText().toString().isEmpty()
                    && newPassword.getText().toString().length() >= 6 && newPassword.getText().toString()
                    .equals(retypeNewPassword.getText().toString()) && currentPassword.getText().toString().length() >= 6) {
                enableSubmit(true);
            } else {
                enableSubmit(false);
            }
        }
    };

    /**
     * Registers with the settings panel only in normal mode; under forceReset no settings panel
     * registration is made.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!forceReset) {
            ConvoInstanceFactory.getInstance(context).getSettingsPanelManager().registerListener(this);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses the context-free getInstance and null checks, so detaching still works when the
        // factory or its settings panel manager is gone. It unregisters whether or not onAttach
        // registered.
        ConvoInstanceFactory newInstance = ConvoInstanceFactory.getInstance();
        if (newInstance != null) {
            SettingsPanelManager settingsPanelManager = newInstance.getSettingsPanelManager(false);
            if (settingsPanelManager != null) {
                settingsPanelManager.unregisterListener(this);
            }
        }
    }

    /**
     * A tap anywhere on the row focuses its field and opens the keyboard; the two listeners below
     * do the same for the other rows.
     */
    private View.OnClickListener currentPasswordRLOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showKeyBoard(currentPassword);
        }
    };

    private View.OnClickListener newPasswordRLOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showKeyBoard(newPassword);
        }
    };

    private View.OnClickListener retypePasswordRLOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showKeyBoard(retypeNewPassword);
        }
    };


    /**
     * Goes through onBackPressed, so the keyboard is hidden and the fragment is removed from its
     * tab.
     */
    private View.OnClickListener backOnClickListener = view -> onBackPressed();


    /**
     * Re-checks the inputs at tap time, because the keyboard action button can also fire it. The
     * new password's length is not checked again here; that rule is carried by the enabled state
     * set by the watchers.
     */
    private View.OnClickListener submitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String oldPassword = currentPassword.getText().toString();
            String newPass = newPassword.getText().toString();
            String retypePassword = retypeNewPassword.getText().toString();

            // A mismatch returns without any message to the user.
            if (!newPass.equals(retypePassword)) return;
            // Outside forceReset the old password needs 6 or more characters; under forceReset it
            // may be empty, since its row is hidden.
            if (!forceReset && (oldPassword.isEmpty() || oldPassword.length() <= 5)) return;
            MixPanelEventSender.sendTapInSettingsEvent("Submit New Password");
            // The spinner stays visible until one of the password result callbacks hides it.
            passwordSpinner.setVisibility(View.VISIBLE);
            ConvoInstanceFactory.getInstance(context).getAppSessionManager().resetPassword(oldPassword, newPass, forceReset);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the activity's static context instead of onAttach's argument; everything below
        // reads this static field.
        context = ConvoMain.context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isBottomBarAllowed = false;
        settingsPanelManager = ConvoInstanceFactory.getInstance(context).getSettingsPanelManager();
        // Inflated without a parent; the fragment machinery attaches the returned view.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_change_password, null, false);
        TextView newPasswordLabel = view.findViewById(R.id.new_pw_label);
        TextView retypeNewLabel = view.findViewById(R.id.retype_new_label);
        if (forceReset) {
            newPasswordLabel.setText("New Password");
            retypeNewLabel.setText("Verify Password");
        }

        backButton = view.findViewById(R.id.back_btn);
        submitButton = view.findViewById(R.id.password_submit);
        submitButton.setOnClickListener(submitOnClickListener);

        dummyPassword = view.findViewById(R.id.password_btn);
        dummyPassword.setOnClickListener(submitOnClickListener);


        // Starts disabled. This must come after both submit controls are found, since enableSubmit
        // touches both.
        enableSubmit(false);

        RelativeLayout containerLayout = view.findViewById(R.id.container);
        containerLayout.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(getActivity()));
        RelativeLayout tobBar = view.findViewById(R.id.settings_panel_top_bar);
        tobBar.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(getActivity()));
        submitButton.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(getActivity()));

        // passwordError is looked up further down in this method; the listeners added here use it
        // only when they fire.
        currentPassword = view.findViewById(R.id.current_password);
        currentPassword.addTextChangedListener(currentPasswordTW);
        // On focus the field turns white and the error hides. On leaving it with 1 to 5 characters
        // it turns red, shows the minimum-length message and disables submit. An empty field only
        // hides the error.
        currentPassword.setOnFocusChangeListener((v, hasFocus) -> {
            Log.v(TAG, "currentPassword, Focus state : " + hasFocus);
            if (hasFocus) {
                currentPassword.setTextColor(context.getResources().getColor(R.color.white));
                passwordError.setVisibility(View.INVISIBLE);
            } else if (currentPassword.getText().toString().length() < 6 && !currentPassword.getText().toString().isEmpty()) {
                currentPassword.setTextColor(context.getResources().getColor(R.color.red));
                passwordError.setText("MINIMUM LENGTH IS 6 CHARACTERS!");
                passwordError.setVisibility(View.VISIBLE);
                enableSubmit(false);
            } else {
                passwordError.setVisibility(View.INVISIBLE);
            }
        });
        ThemeUtil.setCursorColor(context, currentPassword);

        newPassword = view.findViewById(R.id.new_password);
        newPassword.addTextChangedListener(newPasswordTW);
        newPassword.setOnFocusChangeListener((v, hasFocus) -> {
            Log.v(TAG, "newPassword, Focus state : " + hasFocus);
            if (hasFocus) {
                newPassword.setTextColor(context.getResources().getColor(R.color.white));
                passwordError.setVisibility(View.INVISIBLE);
                // Re-shows the error label with whatever text it last held when the current
                // password is too short and a retyped password already exists.
                if (!forceReset && currentPassword.getText().toString().length() < 6 && !retypeNewPassword.getText().toString().isEmpty()) {
                    passwordError.setVisibility(View.VISIBLE);
                }
            } else if (newPassword.getText().toString().length() < 6 && !newPassword.getText().toString().isEmpty()) {
                newPassword.setTextColor(context.getResources().getColor(R.color.red));
                passwordError.setText("MINIMUM LENGTH IS 6 CHARACTERS!");
                passwordError.setVisibility(View.VISIBLE);
                enableSubmit(false);
            } else {
                passwordError.setVisibility(View.INVISIBLE);
            }
        });
        ThemeUtil.setCursorColor(context, newPassword);

        retypeNewPassword = view.findViewById(R.id.retype_new_password);
        retypeNewPassword.addTextChangedListener(retypePasswordTW);
        // Has no leaving-focus branch; mismatch and length errors for this field come from the
        // text watchers.
        retypeNewPassword.setOnFocusChangeListener((v, hasFocus) -> {
            Log.v(TAG, "retypeNewPassword, Focus state : " + hasFocus);
            if (hasFocus) {
                retypeNewPassword.setTextColor(context.getResources().getColor(R.color.white));
                passwordError.setVisibility(View.INVISIBLE);
                // Shows the error label again, with its last text, if the new password is
                // non-empty but under 6 characters.
                if (newPassword.getText().toString().length() < 6 && !newPassword.getText().toString().isEmpty()) {
                    passwordError.setVisibility(View.VISIBLE);
                }
            }
        });
        ThemeUtil.setCursorColor(context, retypeNewPassword);

        passwordError = view.findViewById(R.id.password_error);
        // Starts GONE. The watchers only switch it between VISIBLE and INVISIBLE, so after the
        // first check it keeps its layout space.
        passwordError.setVisibility(View.GONE);

        currentPasswordRL = view.findViewById(R.id.current_password_layout);
        // Under forceReset the back button gets no listener and the current row is hidden, so the
        // user cannot leave this screen that way.
        if (forceReset) {
            backButton.setVisibility(View.GONE);
            currentPasswordRL.setVisibility(View.GONE);
        } else {
            backButton.setOnClickListener(backOnClickListener);
            currentPasswordRL.setOnClickListener(currentPasswordRLOnClickListener);
        }


        newPasswordRL = view.findViewById(R.id.new_password_layout);
        newPasswordRL.setOnClickListener(newPasswordRLOnClickListener);

        retypeNewPasswordRL = view.findViewById(R.id.retype_new);
        retypeNewPasswordRL.setOnClickListener(retypePasswordRLOnClickListener);

        passwordSpinner = view.findViewById(R.id.password_progress);
        // Hidden until submit; both result callbacks hide it again.
        passwordSpinner.setVisibility(View.GONE);

        // Needed for the password-change result callbacks below. onDestroyView removes it.
        ConvoInstanceFactory.getInstance(context).getAppSessionManager().registerCallbacks(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A closed screen takes no later password results. As in onDetach, the factory may be gone.
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            instance.getAppSessionManager().unregisterCallbacks(this);
        }
    }
    /**
     * True when forceReset is on or the current password has at least 6 characters, and both new
     * fields are non-empty. It does not compare the new fields; the callers check for a match
     * first. Example: current "abc" with forceReset off gives false whatever the new fields hold.
     */
    private boolean isEnableSubmit() {
        return (forceReset || (!currentPassword.getText().toString().isEmpty() && currentPassword.getText().toString().length() >= 6)) &&
                !newPassword.getText().toString().isEmpty() && !retypeNewPassword.getText().toString().isEmpty();
    }



    /**
     * Reversed on purpose: the bottom bar is shown while this fragment is hidden and hidden while
     * it is on screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            ConvoMain.showHideBottomBar(true);
        } else {
            ConvoMain.showHideBottomBar(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentPasswordRL != null) {
            // The null check skips this until the view exists. The 500 ms delay defers the
            // simulated tap; under forceReset it targets the new password, because the current row
            // is hidden.
            currentPasswordRL.postDelayed(() -> showKeyBoard(forceReset ? newPassword : currentPassword), 500);
        }
    }

    /**
     * Hides the keyboard first, while a focused view still exists, then finishes and removes this
     * fragment from the current tab. If there is no login data or the user is not logged in, it
     * opens the login screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        finish();
        ConvoMain convoMain = (ConvoMain) getActivity();
        if (convoMain != null) {
            convoMain.removeFragmentFromCurrentTab(this);
        }
        if (LoginInformation.getCurrentLoginData() == null
                || (getActivity() != null && !((ConvoMain) getActivity()).isUserLoggedIn())) {
            ConvoMain.context.openLogin();
        }


    }

    /**
     * Uses the activity's focused view for the window token; does nothing when no view has focus.
     */
    private void hideKeyboard() {
        View currentFocusView = ConvoMain.context.getCurrentFocus();
        if (currentFocusView != null) {
            InputMethodManager inputManager = (InputMethodManager) ConvoMain.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Focuses the view and simulates a tap so the soft keyboard opens.
    private void showKeyBoard(View v) {
        v.requestFocus();
        // Sends a down event and then an up event at (0, 0) with the current uptime, so the field
        // reacts as if tapped.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 0f, 0f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0f, 0f, 0));
    }

    /**
     * The SettingsPanelCallBack methods from here through userProfileUpdated are empty, so
     * settings panel events received after onAttach's registration change nothing here.
     */
    @Override
    public void profileImageUploaded() {

    }

    @Override
    public void profileImageUploadStarted() {

    }

    @Override
    public void profileImageThumbGenerated() {

    }

    @Override
    public void profileImageUpdated() {

    }

    @Override
    public void profileImageChangeAborted() {

    }

    @Override
    public void profileImageChangeFailed() {

    }

    @Override
    public void notificationsSettingsUpdated(int appPresence0, int appPresence1, int appPresence2, int defaultPush0,  int defaultPush1, int defaultPush2, int conversationDM0, int conversationDM1, int conversationDM2, int conversationMention0, int conversationMention1, int conversationMention2) {

    }

    @Override
    public void userInfoUpdated(String field1updated, String value1, String field2updated, String value2, String field3updated, String value3) {

    }

    @Override
    public void userProfileUpdated(UserPfrofileModel userProfile) {

    }

    /**
     * Both branches first go back through onBackPressed. In normal mode the spinner and success
     * text are then set on this fragment's views; under forceReset the session manager's login is
     * started instead.
     */
    @Override
    public void onPasswordChanged() {
        if (!forceReset) {
            onBackPressed();
            passwordSpinner.setVisibility(View.GONE);
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText("PASSWORD CHANGED SUCCESSFULLY");
        } else {
            onBackPressed();
            ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().login();
        }
    }

    /**
     * Resolves one message in order of priority. Password policy constraints, when present, open
     * their own dialog and end the method. Otherwise a null response gives a retry text, and an
     * empty server message falls back to the wrong-old-password text. Example: a response with
     * message "" and no constraints shows "YOUR OLD PASSWORD IS INCORRECT".
     */
    @Override
    public void onPasswordChangeFailure(ResetPasswordResponse response) {
        passwordSpinner.setVisibility(View.GONE);
        if(response != null && response.getData() != null) {
            List<PasswordPolicyConstraint> passwordPolicyConstraintList = response.getData().getPasswordPolicyConstraints();
            if(passwordPolicyConstraintList != null){
                DialogsUtil.showPasswordPolicyConstraintsDialog(getActivity(),passwordPolicyConstraintList, true);
                return;
            }
        }
        String errorMessage = (response != null) ? response.getMessage() : "";
        String errorParsed = (response == null) ? "Your request could not be sent. Please try again! " : errorMessage;
        if (TextUtils.isEmpty(errorParsed)) {
            errorParsed = "YOUR OLD PASSWORD IS INCORRECT";
        }
        if (forceReset) {
            // errorParsed is reassigned above, so the anonymous dialog class needs this final copy
            // to capture it.
            String finalErrorParsed = errorParsed;

            // Under forceReset the only way out is this button, which opens the login fragment and
            // finishes this screen.
            DialogsUtil.DialogButtons buttons = new DialogsUtil.DialogButtons("Go to Login", null, null) {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConvoMain.context.openLoginFragment(false, true, false);
                    ChangePasswordFragment.this.finish();
                }
            };
            DialogsUtil.buildAlertDialog(context, finalErrorParsed, "Convo", buttons).show();
        } else {
            DialogsUtil.showAlertDialog(context, "Convo", errorParsed);
        }
    }

    /**
     * The background color mirrors the state, and both submit controls are switched together, so
     * the keyboard button and the visible button always agree.
     */
    private void enableSubmit(Boolean enable) {
        if (enable) {
            submitButton.setBackgroundColor(ThemeUtil.getTextColor(context));
        } else {
            submitButton.setBackgroundColor(context.getResources().getColor(R.color.submitbtnClr));
        }
        submitButton.setEnabled(enable);
        dummyPassword.setEnabled(enable);
    }

    /**
     * The AppSessionManagerCallback methods from here to the end are empty; of this interface,
     * only the two password result callbacks above act in this fragment.
     */
    @Override
    public void  appUpdateRequired(AppUpdateInfo appUpdateInfo) {

    }

    @Override
    public void onBadAuth() {

    }

    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {

    }

    @Override
    public void onSignupComplete(String message) {

    }

    @Override
    public void onTwoFactorAuthenticate(LoginResponse.LoginFailureData.MFAMethod mfaMethod) {

    }

    @Override
    public void onLoginFailSwitchSso(boolean showSsoText, String redirectUrl) {

    }

    @Override
    public void onSetCookies(LoginResponse response) {

    }

    @Override
    public void onLoginFail(int resultCode) {

    }

    @Override
    public void onAcceptUsagePolicy(boolean isTnCOutdated, boolean isPrivacyPolicyOutdated) {

    }

    @Override
    public void onLoginMethodInvalid(String message) {

    }

    @Override
    public void onPasswordResetByAdmin(boolean passwordResetStatus) {

    }

    @Override
    public void onLoginPasswordRejected(PostLogin lastUsedPostLogin, LoginResponse loginResponse, LoginResponse.LoginFailureData loginFailureData, int responseCode) {

    }

    @Override
    public void onForbiddenInUpdates() {

    }

    @Override
    public void onLogoutSuccess(String message) {

    }

    @Override
    public void onNetworkNotificaionsCountUpdated(List<NotificationResponsePing.NetworksPushCounts> pushCounts) {

    }
}
