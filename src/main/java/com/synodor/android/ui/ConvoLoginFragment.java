/*
 * Runs the login and sign-up screen. Sign-in and sign-up are two modes of the same two text
 * fields: the mode flags change the hints, which controls are visible and where an animated
 * highlight sits. Signing in reads the fields, locks them, calls AppSessionManager.login and
 * copies the credentials into TouchIDPreferences. Results come back through
 * appSessionManagerCallback, which is registered in onAttach, registered again in onResume and
 * removed in onDetach; its handlers unlock the fields 500 ms later. Sign-up first matches a typed
 * network alias against a fetched list and opens that network's URL; with no match it asks for an
 * email and opens an external sign-up URL. The biometric path fills both fields from stored
 * preferences and then runs the same sign-in.
 */
package com.synodor.android.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.AbstractAppSessionManagerCallback;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.signupmodel.Datum;
import com.synodor.android.model.signupmodel.SignUpLinkRequest;
import com.synodor.android.model.signupmodel.Signupurlmodel;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.ui.touch_id.BiometricAuthenticationManager;
import com.synodor.android.ui.touch_id.BiometricCallback;
import com.synodor.android.util.Config;
import com.synodor.android.util.ConvoLoginUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;

import java.net.CookieManager;
import java.net.URLEncoder;

/**
 * Also acts as the sign-up web view's callback target, so a login press there switches this screen
 * back to sign-in mode.
 */
public class ConvoLoginFragment extends ConvoBaseFragment implements ConvoSignupWebViewFragment.SignupCallbacks {
    private final String LOG_TAG = this.getClass().getName();
    private TextView forgotPassword;
    private TextView topSignInBtn, topSignUpBtn;
    LinearLayout fingerprintLL;

    private EditText userName, passWord;
    private ProgressBar spinnerSignUp;
    RelativeLayout btnContainer = null;
    RelativeLayout moveableContainer = null;
    LinearLayout container = null;
    private LinearLayout loginTextViewsLayout;
    ImageView signInButton = null;
     View ssoSignInButton = null;
    ImageView login_logo;
    ImageView signUpButton = null;
    ImageView crossButton = null;
    private RelativeLayout backGroundAnimation;
    /**
     * Only read and written through the two accessors below; nothing in this class branches on it.
     */
    private boolean isRestartingAfterKilledByOS = false;
    private boolean loadPrev = false;
    /**
     * Read once in onCreateView to open sign-up mode shortly after the view is built; showSignUp
     * resets it to false so it takes effect only once.
     */
    private boolean setSignupAtStart = false;
    /**
     * Mode flag: true while sign-up mode is shown. showSignUp and showLogin return early when the
     * flag already matches, so repeated taps on a tab do nothing. The text watchers and the name
     * field's Done action also read it.
     */
    private boolean isSignUpPageOpen = false;
    private String userNameEmail = null;
    /**
     * Marks the step inside sign-up mode. True is the first step, which asks for an optional
     * network alias; false is the second step, which asks for an email or phone number. onResume
     * and the top sign-up tab set it back to true.
     */
    public boolean isNetworkMode = true;
    RelativeLayout progress_layout;
    /**
     * Cached list of sign-up networks, null until getNetworks succeeds. A failed fetch leaves it
     * null, so the next tap on the top sign-up tab fetches again.
     */
    public Signupurlmodel signupurlmodel;

    /**
     * Static, so every instance shares one value. It is set true when the matched network's
     * account key equals "hm" or "h&M" (case ignored) and reset to false when sign-up goes through
     * the email step.
     */
    public static boolean isHNM = false;

    public boolean isRestartingAfterKilledByOS() {
        return isRestartingAfterKilledByOS;
    }

    public void setRestartingAfterKilledByOS(boolean isRestartingAfterKilledByOS) {
        this.isRestartingAfterKilledByOS = isRestartingAfterKilledByOS;
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    /**
     * Stops the bottom bar on construction, matching the override above that always returns false.
     */
    public ConvoLoginFragment() {
        setIsBottomBarAllowed(false);
    }

       private RelativeLayout topLoginSignUpContainer;

    private ProgressBar spinner;
    private RelativeLayout userEmailContainer, userPasswordContainer;
    private boolean xmppReceiverRegistered;



    /**
     * Hides the keyboard, hands the account ID (which may be null) to ConvoMain.handleSsoSignIn
     * and then empties the default java.net cookie store.
     */
    public void openSsoSignInPage(String accountId) {
        SoftKeyboard.hideKeyBoard(getActivity(), null);
        ConvoMain.handleSsoSignIn(true, accountId);
        clearCookies();
    }

    /**
     * Passes the URL of a matched network to ConvoMain after a fixed 1000 ms delay. During that
     * second the spinner shows, the sign-up and clear buttons are hidden and the top sign-up tab
     * is disabled, so the tab cannot toggle modes while the hand-off is pending.
     */
    public void openNetworkUpPage(String url) {
        SoftKeyboard.hideKeyBoardFromEditText(getActivity(), userName);
        Log.d(LOG_TAG, "Open Sign up Page here");
        spinnerSignUp.setVisibility(View.VISIBLE);
        signUpButton.setVisibility(View.GONE);
        crossButton.setVisibility(View.GONE);
        topSignUpBtn.setEnabled(false);
        spinnerSignUp.postDelayed(new Runnable() {
            public void run() {
                spinnerSignUp.setVisibility(View.GONE);
                topSignUpBtn.setEnabled(true);
                spinnerSignUp.setVisibility(View.GONE);
                signUpButton.setVisibility(View.GONE);

                ConvoMain.context.handleSignUpURL(url, ConvoLoginFragment.this);
            }
        }, 1000);

    }

    public void openSignUpPage() {
        SoftKeyboard.hideKeyBoardFromEditText(getActivity(), userName);
        Log.d(LOG_TAG, "Open Sign up Page here");
        spinnerSignUp.setVisibility(View.VISIBLE);
        signUpButton.setVisibility(View.GONE);
        crossButton.setVisibility(View.GONE);
        topSignUpBtn.setEnabled(false);
        spinnerSignUp.postDelayed(new Runnable() {
            public void run() {
                spinnerSignUp.setVisibility(View.GONE);
                topSignUpBtn.setEnabled(true);
                spinnerSignUp.setVisibility(View.GONE);
                signUpButton.setVisibility(View.GONE);

                // The field is read when the runnable fires, one second after the tap, so the
                // encoded text is whatever the field holds at that moment.
                String url = getResources().getString(R.string.external_signup_url_prefix_2, URLEncoder.encode(userName.getText().toString()));

                ConvoMain.context.handleSignUpURL(url, ConvoLoginFragment.this);
            }
        }, 1000);

    }


    /**
     * The URL is the configured domain followed by a string-resource suffix. It is opened with an
     * ACTION_VIEW intent, so the page appears in whatever app handles the link, outside this
     * screen.
     */
    public void openForgetPasswordPage() {
        Log.d(LOG_TAG, "Open Forget password Page here");

        String url = Config.getConfig().domain + getResources().getString(R.string.forgot_password_url_suffix);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }


    /**
     * Shows the progress overlay, which swallows touches (see onCreateView), while the network
     * list loads. Success caches the response. Failure only hides the overlay, so the list stays
     * null.
     */
    public void getNetworks() {

        progress_layout.setVisibility(View.VISIBLE);
        ServerCommunicator.getSignupNetworks(new SignUpLinkRequest(), new ServerResponseReceiver.Receiver<Signupurlmodel>() {
            @Override
            public void onReceiveResultSuccess(Signupurlmodel response, ConvoObject baseRequest) {
                progress_layout.setVisibility(View.GONE);
                signupurlmodel = response;
            }

            @Override
            public void onReceiveResultFailure(String message, String messageDetails, ConvoObject request, int httpResponseCode) {
                progress_layout.setVisibility(View.GONE);
                Log.d("","");
            }

            @Override
            public void onReceiveResultProgress(int uploadPercent, int downloadPercent) {

            }
        }, getActivity());
    }

    /**
     * Switches the fields to the network-alias step: both fields are cleared, the hint and
     * plain-text input type are set, and the SSO button and password row are hidden. The highlight
     * then slides right.
     */
    public void showSignUp() {
        if (isSignUpPageOpen) return;
        isSignUpPageOpen = true;
        topSignInBtn.setSelected(false);
        topSignUpBtn.setSelected(true);
        userNameEmail = userName.getText().toString();
        userName.setText("");
        userNameEmail =  "";
        passWord.setText("");
        userName.setHint("Please enter network name (optional)");
        userName.setInputType(InputType.TYPE_CLASS_TEXT);
        ssoSignInButton.setVisibility(View.INVISIBLE);
        userPasswordContainer.setVisibility(View.INVISIBLE);
        signUpButton.setVisibility(View.GONE);
        userEmailContainer.setVisibility(View.VISIBLE);

        // Uses up the start-up request so a later rebuild of the view does not reopen sign-up.
        setSetSignupAtStart(false);
        // Target X is the parent's measured width minus the highlight's width minus 32 px; for a
        // 600 px parent and a 200 px highlight that is 368. The width used is the one last
        // measured, taken before doUnderlineAnimation gives the highlight its 73 dp sign-up size.
        doUnderlineAnimation(0f, ((View)backGroundAnimation.getParent()).getMeasuredWidth() - backGroundAnimation.getMeasuredWidth() - 32);
        signUpButton.setVisibility(View.VISIBLE);
        fingerprintLL.setVisibility(View.GONE);
    }

    /**
     * Restores the sign-in layout: password cleared, email hint, SSO button and password row
     * shown, fingerprint row shown, highlight animated back to X = 0.
     */
    public void showLogin() {
        if (!isSignUpPageOpen) return;
        isSignUpPageOpen = false;
        topSignInBtn.setSelected(true);
        topSignUpBtn.setSelected(false);
        passWord.setText("");
        userName.setHint("Email or phone number");
        // Refills the name field with the session email, replacing any network alias typed in
        // sign-up mode.
        updateUserEmailFromSession();
        signUpButton.setVisibility(View.GONE);
        ssoSignInButton.setVisibility(View.VISIBLE);
        userPasswordContainer.setVisibility(View.VISIBLE);
        userEmailContainer.setVisibility(View.VISIBLE);

        doUnderlineAnimation(0f);
        signUpButton.setVisibility(View.GONE);
        fingerprintLL.setVisibility(View.VISIBLE);
    }

    /**
     * The number of arguments decides the highlight's width: two values (sign-up) give 73 dp, one
     * value (login) gives 63 dp. All values go to ObjectAnimator as keyframes for View.X over 300
     * ms. With one value the animator starts from the current X, so showLogin slides the highlight
     * from wherever it is back to 0.
     */
    private void doUnderlineAnimation(float... X) {

        if (X.length > 1) {
            // The new params carry no alignment rules, so the highlight's horizontal position
            // comes only from the X animation.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);     //(width, height)
            params.width = UIUtils.dpToPx(73);
            params.height = UIUtils.dpToPx(30);
            backGroundAnimation.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);     //(width, height)
            params.width = UIUtils.dpToPx(63);
            params.height = UIUtils.dpToPx(30);
            backGroundAnimation.setLayoutParams(params);
        }

        ObjectAnimator mover = ObjectAnimator.ofFloat(backGroundAnimation, View.X, X);
        mover.setDuration(300);
        mover.start();
    }

    public void showSpinner() {
        spinner.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the whole host activity instead of going back to an earlier fragment.
     */
    @Override
    public void onBackPressed() {
        getActivity().finish();
    }

    private void makeToast(String message) {
        DialogsUtil.showToastAtTop(getActivity(), message);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the ADJUST_PAN mode set at the end of onCreateView and the portrait lock set in
        // onResume, so later screens get resize behaviour and free rotation.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        StylesConfig.applyHeaderBarColor(v);
        ConvoMain.context.showBottomBar(false);

        AppSessionManager asm = ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager();
        backGroundAnimation = v.findViewById(R.id.background_animation);
        topLoginSignUpContainer = v.findViewById(R.id.top_login_signup_layout);

        userEmailContainer = v.findViewById(R.id.edit_user_email_container);
        userPasswordContainer = v.findViewById(R.id.edit_user_password_container);


        userName = v.findViewById(R.id.edit_user_email);
        userName.setEnabled(true);
        StylesConfig.applyRegularFont(userName);

        loginTextViewsLayout = v.findViewById(R.id.text_views_layout);
        loginTextViewsLayout.setOnClickListener(null);
        fingerprintLL = v.findViewById(R.id.fingerprint_ll);
        // The fingerprint row is removed when the device has no biometric hardware. showLogin
        // later sets it visible again whenever sign-in mode is restored.
        if (!BiometricAuthenticationManager.Companion.isHardWareSupported(getContext()))
            fingerprintLL.setVisibility(View.GONE);

        SoftKeyboard.hideKeyboard();
        topSignInBtn = v.findViewById(R.id.top_login_button);
        topSignInBtn.setSelected(true);
        topSignUpBtn = v.findViewById(R.id.top_sign_up_button);

        progress_layout = v.findViewById(R.id.progress_layout);
        // Returning true consumes every touch, so while the overlay is visible during getNetworks
        // nothing underneath can be tapped.
        progress_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        topSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelEventSender.sendSignUpInTapEvent("Tap Login");
                showLogin();

            }
        });


        passWord = v.findViewById(R.id.edit_user_password);
        passWord.setSelectAllOnFocus(true);
        passWord.setEnabled(true);

        login_logo = v.findViewById(R.id.login_logo);


        StylesConfig.applyRegularFont(passWord);
        login_logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });


        // Keyboard Done in the password field checks connectivity and then signs in directly,
        // skipping the fingerprint-enable prompt that the button path may show. Returning false
        // lets the default Done handling still run.
        passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!NetworkConnectivityManager.isNetworkAvailable(getActivity())) {
                        DialogsUtil.showNoInternetMessage(getActivity());
                    } else {
                        MixPanelEventSender.sendTapOnGoEvent("Log In");
                        signIn(true);
                    }
                }
                return false;
            }
        });

        // In sign-up mode, Done on the name field acts like a tap on the sign-up button, so both
        // steps can be finished from the keyboard.
        userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (isSignUpPageOpen) {
                        signUpButton.performClick();
                    }
                }
                return false;
            }
        });


        forgotPassword = v.findViewById(R.id.forgot_password_textview);
        forgotPassword.setVisibility(View.VISIBLE);

        // Prefills the stored email; when one exists, focus jumps to the password field.
        updateUserEmailFromSession();

        if (!userName.getText().toString().isEmpty()) {
            passWord.requestFocus();
        }

        btnContainer = v.findViewById(R.id.login_container);
        moveableContainer = v.findViewById(R.id.moveable_container);
        container = (LinearLayout) v.findViewById(R.id.container);
        signInButton = v.findViewById(R.id.button_sign_in);
        ssoSignInButton = v.findViewById(R.id.button_sso_sign_in);
        signUpButton = v.findViewById(R.id.button_sign_up);
        crossButton = v.findViewById(R.id.button_cross);
        crossButton.setEnabled(true);
        signUpButton.setEnabled(true);

        // The sign-in button stays hidden until the password watcher below sees text.
        signInButton.setVisibility(View.GONE);

        spinner = v.findViewById(R.id.progressBar1);
        spinnerSignUp = v.findViewById(R.id.progressBarSignUp);

        spinner.setVisibility(View.GONE);


        // Takes the account ID from the session manager when the factory and manager both exist,
        // and passes null otherwise.
        ssoSignInButton.setOnClickListener(v1 -> {
           ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
           String accountId = instance != null && instance.getAppSessionManager() != null
                   ? instance.getAppSessionManager().getAccountId(): null ;
            openSsoSignInPage(accountId);
        });

        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName.setText("");
                crossButton.setVisibility(View.GONE);
                userName.requestFocus();
            }
        });

        // A fresh instance starts with isSignUpPageOpen false, so this call returns at its guard;
        // it only changes the layout when a retained instance rebuilds its view while in sign-up
        // mode.
        showLogin();

        updateUserEmailFromSession();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConvoMain.context.hideKeyboard();
            }
        });
        // Starts a network fetch only when no list is cached, and always restarts at the alias
        // step before switching modes.
        topSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signupurlmodel == null) {
                    getNetworks();
                }
                isNetworkMode = true;
                showSignUp();
                MixPanelEventSender.sendSignUpInTapEvent("Sign Up Tap");

            }
        });
        // Two-step sign-up. At the alias step, the typed text is compared, case ignored, with each
        // network alias; the first match with a non-empty URL is opened and the method returns.
        // For example, aliases ["acme"] and typed "ACME" match. Any other outcome (no match, empty
        // text, or no list loaded yet) moves to the email step, which hides the button until text
        // is typed. At the email step the typed email opens the external sign-up page.
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelEventSender.sendTapOnGoEvent("Sign Up");
                if (isNetworkMode) {
                    if (signupurlmodel != null) {
                        for (Datum datum : signupurlmodel.getData()) {
                            if (userName.getText().toString().equalsIgnoreCase(datum.getAlias())) {
                                if (datum.getUrl() != null && !datum.getUrl().equalsIgnoreCase("")) {
                                    openNetworkUpPage(datum.getUrl());
                                    if (datum.getAccountKey().equalsIgnoreCase("hm") || datum.getAccountKey().equalsIgnoreCase("h&M")) {
                                        isHNM = true;
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    userName.setText("");
                    userName.setHint("Please enter your email or phone number");
                    userName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    isNetworkMode = false;
                    signUpButton.setVisibility(View.GONE);
                } else {
                    isHNM = false;
                    openSignUpPage();
                }

            }
        });

        // Swaps the two controls as the password changes: any text shows the sign-in button and
        // hides forgot-password, and empty text does the reverse.
        passWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                forgotPassword.setVisibility(View.GONE);

                signInButton.setVisibility(View.VISIBLE);
                if (passWord.getText().toString().isEmpty()) {
                    forgotPassword.setVisibility(View.VISIBLE);
                    signInButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With no password, focus changes reset the sign-in area to idle. The clear button shows
        // only while the name field is focused and holds text.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (passWord.getText().toString().equalsIgnoreCase("")) {
                    signInButton.setVisibility(View.GONE);
                    forgotPassword.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                }
                if (!hasFocus && crossButton != null) {
                    crossButton.setVisibility(View.GONE);
                } else if (crossButton != null && !userName.getText().toString().isEmpty()) {
                    crossButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Keeps the clear and sign-up buttons in step with the name field. The clear button is
        // shown only in login mode and the sign-up button only in sign-up mode, each only while
        // the field holds text.
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (passWord.getText().toString().equalsIgnoreCase("")) {
                    signInButton.setVisibility(View.GONE);
                    forgotPassword.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!userName.equals(null) && !userName.getText().toString().isEmpty() && !isSignUpPageOpen) {
                    crossButton.setVisibility(View.VISIBLE);
                } else {
                    crossButton.setVisibility(View.GONE);
                }

                if (isSignUpPageOpen && !userName.getText().toString().isEmpty()) {
                    signUpButton.setVisibility(View.VISIBLE);
                } else {
                    signUpButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //light font while text is entered, regular font when empty
                FontsUtil.Font font;
                if (s.length() > 0) {
                    font = FontsUtil.Font.SourceSansProLight;
                } else {
                    font = FontsUtil.Font.SourceSansProReg;
                }
                Typeface tface = FontsUtil.getTypeFace(userName.getContext(), font);
                userName.setTypeface(tface);
                // Runs after onTextChanged, so at the network-alias step an emptied field brings
                // the sign-up button back, because the network name is optional. The hint text is
                // compared to tell the alias step from the email step.
                if (isSignUpPageOpen && userName.getText().toString().isEmpty() && userName.getHint().toString().equalsIgnoreCase("Please enter network name (optional)")) {
                    signUpButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs after the watchers are attached, so setting the session email here triggers their
        // font and clear-button updates.
        updateUserEmailFromSession();


        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgetPasswordPage();
            }
        });

        // Shared by the sign-in button and its container. It disables the top sign-up tab, which
        // the failure callbacks or the empty-field branch of signIn re-enable. When touch ID is
        // set to enable at login but no password is stored yet, the enable dialog appears first;
        // it then signs in on every button.
        View.OnClickListener signInClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("signin", "signin clicked");

                if (!NetworkConnectivityManager.isNetworkAvailable(getActivity())) {
                    DialogsUtil.showNoInternetMessage(getActivity());
                    return;
                }
                topSignUpBtn.setEnabled(false);
                MixPanelEventSender.sendTapOnGoEvent("Log In");
                if (TouchIDPreferences.isTouchIDEnableOnLogin(getContext()) && TouchIDPreferences.getPassword(getContext()).equals("")) {
                    fingerprintEnableDialog();
                } else {
                    signIn(true);
                }
            }
        };
        signInButton.setOnClickListener(signInClick);
        btnContainer.setOnClickListener(signInClick);

        // Posted 100 ms later instead of run inline, after onCreateView has returned the view; it
        // opens sign-up mode and fetches the network list.
        if (setSignupAtStart) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSignUp();
                    getNetworks();
                }
            }, 100);
        }

        backGroundAnimation.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.login_signup_selected));
        topSignInBtn.setTextColor(getResources().getColorStateList(R.color.login_top_btn_text_color));
        topSignUpBtn.setTextColor(getResources().getColorStateList(R.color.login_top_btn_text_color));


        // Three cases. Without an enrolled biometric, an info dialog is shown that changes
        // nothing. With enrollment, the enable flag and a stored email, the biometric prompt
        // opens. Otherwise a dialog whose OK sets the flag so the next sign-in stores credentials.
        fingerprintLL.setOnClickListener(v1 -> {
            if (!BiometricAuthenticationManager.Companion.isBiometricEnrolled(getContext())){
                fingerprintDialog(getString(R.string.finger_print_not_enrolled_title), getString(R.string.finger_print_not_enrolled), false);
            } else if (BiometricAuthenticationManager.Companion.isBiometricEnrolled(getContext()) && TouchIDPreferences.isTouchIDEnableOnLogin(getContext()) && !TextUtils.isEmpty(TouchIDPreferences.getEmail(getContext()))){
                showTouchIDDialog();
            } else {
                fingerprintDialog(getString(R.string.enable_touch_id), getString(R.string.enable_touch_id_msg), true);
            }
        });

        // ADJUST_PAN lasts while this view exists and is reset to ADJUST_RESIZE in onDestroyView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return v;
    }

    /**
     * Runs on the UI thread to put the sign-in area back to idle. Stored touch ID data is wiped
     * unless the rejection was the MFA case. Inputs are re-enabled 500 ms later.
     */
    public void loginRequestFailure(final String errorMessageKey, boolean is2FA) {
        UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
            public void run() {
                changeToGrey();
                forgotPassword.setVisibility(View.VISIBLE);
                signInButton.setVisibility(View.GONE);
                if (!is2FA) {
                    TouchIDPreferences.clearAll(requireContext());
                }
                userName.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userName.setEnabled(true);
                        passWord.setEnabled(true);
                        crossButton.setEnabled(true);
                        signUpButton.setEnabled(true);

                    }
                }, 500);

            }
        });
    }

    /**
     * Overwrites the name field with the session's stored email; setText fires the name field's
     * text watchers when they are attached.
     */
    public void updateUserEmailFromSession() {
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(getActivity());
        AppSessionManager sessionManager = instance.getAppSessionManager();
        userName.setText(sessionManager.getUserEmail());
    }

    private void hideFragment() {
        finish();
    }


    /**
     * Callers pass true for manual, keyboard and biometric sign-in, and false only from the SAML
     * auto-login listener. True also empties the cookie store before the request.
     */
    private void signIn(boolean clearSession) {
        if (clearSession) {
            clearCookies();
        }

        ConvoMain.context.hideKeyboard();
        String userTrimmedEmail;
        String password;

        changeToOrange();
        showSpinner();
        if (getActivity() != null) {
            // Replaces the activity's intent with a plain launcher MAIN intent before the login
            // request goes out.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            getActivity().setIntent(i);
        }
        forgotPassword.setVisibility(View.GONE);
        signInButton.setVisibility(View.GONE);
        String userEmail = userName.getText().toString();
        userNameEmail = userName.getText().toString();
        userTrimmedEmail = userEmail.replace(" ", "");
        password = passWord.getText().toString();
        // The emptiness check uses the raw text; the message is chosen from the trimmed email.
        // When both fields are empty, "Please enter email." is shown. The sign-up tab is unlocked
        // again because no request is made.
        if (userEmail.isEmpty() || password.isEmpty()) {
            UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
                public void run() {
                    changeToGrey();
                    topSignUpBtn.setEnabled(true);
                    if (userTrimmedEmail.isEmpty())
                        makeToast("Please enter email.");
                    else
                        makeToast("Please enter password.");
                }
            });
            return;
        }
        // The inputs stay locked until a callback re-enables them 500 ms after a result.
        crossButton.setEnabled(false);
        userName.setEnabled(false);
        passWord.setEnabled(false);
        signUpButton.setEnabled(false);

        // On the auto-login path (clearSession false) the password goes through
        // ConvoLoginUtils.md5 before it is sent and stored.
        if (!clearSession)
            password = ConvoLoginUtils.md5(password);

        AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager();
        // accountId is set by the SAML listener and used for one request only; clearing it sends
        // the next plain sign-in without an account.
        if (TextUtils.isEmpty(accountId))
            appSessionManager.login(userTrimmedEmail, password, clearSession);
        else {
            appSessionManager.login(userTrimmedEmail, password, accountId, clearSession);
            accountId = null;
        }
        // When the stored touch ID email differs from this one (case ignored), the flag is turned
        // off and the stored data is cleared before the new values are written.
        if(!TextUtils.isEmpty(TouchIDPreferences.getEmail(getContext())) && !TouchIDPreferences.getEmail(getContext()).equalsIgnoreCase(userTrimmedEmail)){
            TouchIDPreferences.setTouchIDEnableOnLogin(getContext(),false);
            TouchIDPreferences.clearAll(getContext());
        }
        TouchIDPreferences.setUserEmail(getContext(), userTrimmedEmail);
        // Stores the password exactly as it was sent, so after an auto-login it is the md5 form.
        TouchIDPreferences.setUserPassword(getContext(), password);
        TouchIDPreferences.setLoginStatus(getContext(),clearSession);
    }



    /**
     * Account chosen through the SAML login URL flow; signIn reads it and resets it to null after
     * one use.
     */
    private String accountId = null;



    /**
     * Receives login results from AppSessionManager. Registration happens in onAttach and again in
     * onResume; removal happens in onDetach. Several handlers post their UI work with
     * UIUtils.safeRunOnUiThread.
     */
    AppSessionManagerCallback appSessionManagerCallback = new AbstractAppSessionManagerCallback() {





        @Override
         public void onLoginMethodInvalid(String samlUrl) {
            resetUIOnLoginFail();
            ConvoMain.openLoginUrl(samlUrl, new ConvoSignupWebViewFragment.UrlLoginListener() {

                 @Override
                 public void doAutoLoginWithAccountId(String accountId) {

                     UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {

                         @Override
                         public void run() {
                             ConvoLoginFragment.this.accountId = accountId;
                             ConvoLoginFragment.this.signIn(false);
                         }
                     });

                 }

                 @Override
                 public void demandPasswordForAccountId(String accountId) {
                     ConvoLoginFragment.this.accountId = accountId;
                     UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {

                         @Override
                         public void run() {
                             passWord.setText("");
                             SoftKeyboard.showKeyBoardWithTouchEvent(getActivity(), passWord, 500);

                         }});


                 }
             });




        }


        @Override
        public void onLoginSuccess(LoginResponse response) {
            Log.d(LOG_TAG, "succeeded");
            UIUtils.safeRunOnUiThread(ConvoLoginFragment.this.getActivity(), new Runnable() {
                public void run() {
                    changeToGrey();
                    userName.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userName.setEnabled(true);
                            passWord.setEnabled(true);
                            crossButton.setEnabled(true);
                            signUpButton.setEnabled(true);
                        }
                    }, 500);
                    passWord.setText("");
                    showLogin();
                    hideFragment();
                }
            });
        }

        @Override
        public void onTwoFactorAuthenticate(LoginResponse.LoginFailureData.MFAMethod mfaMethod) {
        }

        @Override
            public void onLoginFail(int error) {
                Log.d(LOG_TAG, "failed");
                if (error == 1006) {
                    // nothing to do for this error code
                } else {
                    ConvoLoginFragment.this.topSignInBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            topSignUpBtn.setEnabled(true);
                        }
                    }, 500);

                    if (error == 1004) {
                        showNoAccountDialog();
                    } else {
                        showLowConnectivityDialog();

                    }
                }
            }

            @Override
            public void onLoginPasswordRejected(PostLogin postlogin, LoginResponse response, LoginResponse.LoginFailureData loginFailureData, int error) {
                ConvoLoginFragment.this.topSignInBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topSignUpBtn.setEnabled(true);
                    }
                }, 500);
                Log.d(LOG_TAG, "Password failed");
                boolean isUseMFA = response.signInResponseErrorCode == LoginResponse.SIGN_IN_ERROR_USE_MFA;
                ConvoLoginFragment.this.loginRequestFailure("Incorrect username or password.\nPlease try again.", isUseMFA);

                spinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinner.setVisibility(View.GONE);
                        signInButton.setVisibility(View.GONE);
                        forgotPassword.setVisibility(View.VISIBLE);
                    }
                }, 50);
                spinner.setVisibility(View.GONE);

            }

            @Override
            public void onLoginFailSwitchSso(final boolean switchingToSsoMode, final String email) {
                makeToast(getResources().getString(R.string.login_to_non_sso_from_sso_network_switch));

            }


        @Override
         public void onSignupComplete(String accountDomain) {
            Log.d(LOG_TAG, "onSignupComplete " + accountDomain);

            UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
                public void run() {
                    showLogin();
                    changeToGrey();
                }
            });

        }
    };

    /**
     * Creates the dialog fragment from its class name, so a class must exist under exactly that
     * name with a public no-argument constructor, or instantiate throws.
     */
    private void showCloudSellectionDialog(Bundle bundle) {
        DialogFragment newFragment = (DialogFragment) DialogFragment.instantiate(getActivity(), "com.synodor.android.ui.fragments.ConvoCloudeSelectionDialog");
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "ConvoCloudeSelectionDialog");
    }

    /**
     * Puts the sign-in area back to idle: spinner and sign-in button hidden, forgot-password link
     * shown.
     */
    public void changeToGrey() {
        spinner.setVisibility(View.GONE);
        signInButton.setVisibility(View.GONE);
        forgotPassword.setVisibility(View.VISIBLE);
    }


    @Override
    public void onAttach(Context context) {
        // Registers before super.onAttach, using the context passed in, since getActivity is not
        // yet set at this point.
        AppSessionManagerCallback loginCallBack = appSessionManagerCallback;
        if (loginCallBack != null)
            ConvoInstanceFactory.getInstance(context).getAppSessionManager().registerCallbacks(loginCallBack);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // The no-argument factory lookup can return null, and that case is skipped.
        ConvoInstanceFactory fragmentInfo = ConvoInstanceFactory.getInstance();
        if (fragmentInfo != null) {
            AppSessionManagerCallback loginCallBack = appSessionManagerCallback;
            if (loginCallBack != null)
                fragmentInfo.getAppSessionManager().unregisterCallbacks(loginCallBack);
        }
        super.onDetach();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Called from onResume. Removing the callback before adding it means repeated resumes do not
     * stack registrations, as long as unregisterCallbacks drops the earlier one.
     */
    public void reRegisterCallBacks() {
        ConvoInstanceFactory fragmentInfo = ConvoInstanceFactory.getInstance(getActivity());
        AppSessionManager asm = fragmentInfo.getAppSessionManager();
        AppSessionManagerCallback loginCallBack = appSessionManagerCallback;
        if (loginCallBack != null) {
            asm.unregisterCallbacks(loginCallBack);
            asm.registerCallbacks(loginCallBack);
        }
    }


    /**
     * Does nothing until both views are bound. It colours the container orange, shows the spinner
     * and hides forgot-password while a request is in flight.
     */
    public void changeToOrange() {
        if (btnContainer != null && spinner != null) {
            btnContainer.setBackgroundColor(getResources().getColor(R.color.sign_in_orange));
            spinner.setVisibility(View.VISIBLE);
            forgotPassword.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the idle controls at once and unlocks all four inputs 500 ms later.
     */
    private void resetUIOnLoginFail() {
        forgotPassword.setVisibility(View.VISIBLE);
        signInButton.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);

        userName.postDelayed(new Runnable() {
            @Override
            public void run() {
                userName.setEnabled(true);
                passWord.setEnabled(true);
                crossButton.setEnabled(true);
                signUpButton.setEnabled(true);
            }
        }, 500);
    }

    private void showLowConnectivityDialog() {
        resetUIOnLoginFail();
        ConvoMain.showLowConnectivity();
    }


    private void showNoAccountDialog() {
        resetUIOnLoginFail();
        ConvoMain.showNoAccountMessage();
    }

    public boolean isSetSignupAtStart() {
        return setSignupAtStart;
    }

    public void setSetSignupAtStart(boolean setSignupAtStart) {
        this.setSignupAtStart = setSignupAtStart;
    }

    /**
     * The isAdded check keeps showLogin from touching views when the fragment is detached; the
     * back-press flag is not used.
     */
    @Override
    public void loginBtnPressedFromSignup(boolean isBackPressed) {
        if (this.isAdded()) {
            showLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts sign-up at the alias step, empties the password and locks the
        // screen to portrait.
        isNetworkMode = true;
        passWord.setText("");
        ThemeUtil.setStatusBarColor(getActivity(), true, R.color.black);
        reRegisterCallBacks();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    /**
     * A null default handler or a handler that is not a java.net.CookieManager throws inside the
     * try block. That error is caught and logged, so sign-in continues either way.
     */
    public void clearCookies() {
        try {
            CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
            cookieManager.getCookieStore().removeAll();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to flush all cookies.", e);
        }
    }
    /**
     * Has only an OK button. With enable true, OK turns on the touch-ID-at-login flag; otherwise
     * OK just closes the dialog. A touch outside closes it without changing any flag.
     */
    private void fingerprintDialog(String title,String msg,boolean enable){
        String posTxt = "Ok";
        AlertDialog alertDialog = DialogsUtil.buildAlertDialog(getContext(),msg, title, new DialogsUtil.DialogButtons(posTxt, null, null) {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogsUtil.POSITIVE && enable) {
                    TouchIDPreferences.setTouchIDEnableOnLogin(getContext(),true);
                }
                DialogsUtil.dismissDialog(dialog);
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        DialogsUtil.showDialog(alertDialog);
    }

    /**
     * Every click closes the dialog and calls signIn(true). Only a click reported as
     * DialogsUtil.NEUTRAL first turns the flag off and clears stored credentials. When the flag
     * stays on, signIn's storing step fills in the missing password.
     */
    private void fingerprintEnableDialog() {
        String msg = getString(R.string.convo_fingerprint_enable_msg);
        String posTxt = getString(R.string.enable);
        String negTxt = getString(R.string.cancel);
        AlertDialog alertDialog = DialogsUtil.buildAlertDialog(getContext(), msg, "", new DialogsUtil.DialogButtons(posTxt, negTxt, null) {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogsUtil.NEUTRAL) {
                    TouchIDPreferences.setTouchIDEnableOnLogin(getContext(), false);
                    TouchIDPreferences.clearUserCredentials(getContext());
                }
                DialogsUtil.dismissDialog(dialog);
                signIn(true);
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        DialogsUtil.showDialog(alertDialog);
    }

    private void showTouchIDDialog(){
        // Opens the prompt only when the flag is on, an email is stored and the session manager
        // holds no saved login response.
        if(TouchIDPreferences.isTouchIDEnableOnLogin(getContext()) && TouchIDPreferences.getEmail(getContext()) != null &&
                ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginResponseFromSP() == null){
            BiometricAuthenticationManager biometricAuthenticationManager = new BiometricAuthenticationManager(this, new BiometricCallback() {

                @Override
                public void onBiometricAuthSuccess() {
                    // Setting the field texts fires the watchers, and signIn then reads the same
                    // fields back, so biometric sign-in takes the normal path. The other callbacks
                    // leave the screen unchanged.
                    passWord.setText(TouchIDPreferences.getPassword(getContext()));
                    userName.setText(TouchIDPreferences.getEmail(getContext()));   //authentication success
                    signIn(true);
                }

                @Override
                public void onNoBiometricExist() {

                }

                @Override
                public void onBiometricAuthFailed() {

                }

                @Override
                public void onErrorLock() {

                }

                @Override
                public void onErrorLockPermanent() {

                }

                @Override
                public void onCancelButtonClick() {

                }

                @Override
                public void canceledByUser() {

                }
            });
            biometricAuthenticationManager.showTouchIDDialog();
        }
    }
}
