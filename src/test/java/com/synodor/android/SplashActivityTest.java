package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.ui.touch_id.LockedTouchIDOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchHandsOnToConvoMainWithTheLaunchIntent() {
        Intent launch = new Intent(Intent.ACTION_SEND);
        launch.setType("text/plain");
        launch.putExtra(Intent.EXTRA_TEXT, "shared text");

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = controller.get();

        assertTrue(ConvoApplication.getInstance() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConvoMain.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isfromsplash", false));
        assertEquals(Intent.ACTION_SEND, next.getAction());
        assertEquals("text/plain", next.getType());
        Bundle extras = next.getExtras();
        assertEquals("shared text", extras.getString(Intent.EXTRA_TEXT));
        assertTrue(splash.isFinishing());
    }

    /**
     * With the biometric lock on for unlock and its time passed, the launch shows the locked
     * overlay and ConvoMain waits behind it until the user's fingerprint is accepted.
     */
    @Test
    public void biometricLockShowsTheOverlayBeforeConvoMain() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        TouchIDPreferences.setTouchIDEnableOnLogin(app, true);
        TouchIDPreferences.setTouchIDEnableOnUnlock(app, true);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("touchIDFragment") instanceof LockedTouchIDOverlay);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Cancelled, the prompt leaves the lock screen with its retry, whose tap prompts again.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog lock = ((LockedTouchIDOverlay) splash.getSupportFragmentManager().findFragmentByTag("touchIDFragment")).requireDialog();
        AppDriver.tap(lock.getWindow().getDecorView(), lock.findViewById(R.id.touch_id_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ConvoMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
