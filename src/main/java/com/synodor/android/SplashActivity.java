/*
 * Launch screen that forwards to ConvoMain, optionally behind a biometric lock overlay. onCreate
 * builds the forwarding intent: it copies the launch intent's type, action and extras and marks
 * the intent as coming from the splash. onResume either shows the overlay or starts ConvoMain and
 * finishes at once. onPause dismisses the overlay, so it is shown again each time the activity
 * resumes.
 */
package com.synodor.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.ui.touch_id.BiometricAuthenticationManager;
import com.synodor.android.ui.touch_id.LockedTouchIDOverlay;
import com.synodor.android.util.TimeUtils;

public class SplashActivity extends AppCompatActivity {

    LockedTouchIDOverlay dialogTouch;
    /**
     * Extra key, set to true on the forwarded intent.
     */
    static String ISFROMSPLASH = "isfromsplash";
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final Bundle extras = getIntent().getExtras();
        intent = new Intent(this, ConvoMain.class);
        intent.putExtra(ISFROMSPLASH, true);
        // Type and action are copied only when the launch intent has them.
        if (getIntent().getType() != null) {
            intent.setType(getIntent().getType());
        }


        if (getIntent().getAction() != null) {
            intent.setAction(getIntent().getAction());
        }

        if (extras != null) {
            intent.putExtras(extras);
        }
    }


    private void openTouchIDOverlay() {
        // Re-checks the same device and preference conditions as onResume, but without the SSO
        // check.
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(this)
                && BiometricAuthenticationManager.Companion.isBiometricEnrolled(this)
                && TouchIDPreferences.isTouchIDEnableOnLogin(this) && TouchIDPreferences.isTouchIDEnableOnUnlock(this)
                && TimeUtils.isTouchIDLockedTimePassed(this)) {
            dialogTouch = new LockedTouchIDOverlay(new LockedTouchIDOverlay.DialogListener() {
                @Override
                public void onDismiss() {


                    // On dismiss, ConvoMain starts after 200 ms and finish() is scheduled 200 ms
                    // after that, about 400 ms from dismissal.
                    new Handler().postDelayed(() -> {
                        startActivity(intent);
                        finishActivity();
                    }, 200);

                }

                @Override
                public void finishActivity() {
                    new Handler().postDelayed(() -> finish(), 200);
                }
            });

            // Not cancelable, so back presses and outside taps do not close the overlay.
            dialogTouch.setCancelable(false);
            dialogTouch.show(getSupportFragmentManager(), "touchIDFragment");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The overlay is used only when biometric hardware exists, a biometric is enrolled, both
        // touch ID preferences are on, the lock time has passed and the login is not SSO.
        // Otherwise ConvoMain starts immediately.
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(this) && BiometricAuthenticationManager.Companion.isBiometricEnrolled(this) && TouchIDPreferences.isTouchIDEnableOnLogin(this) && TouchIDPreferences.isTouchIDEnableOnUnlock(this) && TimeUtils.isTouchIDLockedTimePassed(this) && !ConvoInstanceFactory.getInstance(this).getAppSessionManager().isSSoLogin()) {
            openTouchIDOverlay();
        } else {
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onPause() {
        if (dialogTouch != null)
            dialogTouch.dismiss();
        super.onPause();
        // Cleared after dismissal, so the next pause finds no overlay until onResume creates a new
        // one.
        dialogTouch = null;
    }
}
