package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
