package com.synodor.android.ui.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.FrescoNativeMemory;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.ui.EditProfileFragment;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the settings panel, Bob edits a fixed and a custom profile field and hides his email, then
 * sets a picture from the gallery (cropped on the crop screen); each is read back from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {FrescoNativeMemory.class, FrescoNativeMemory.JpegTranscoder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.pause().stop().destroy();
        }
        servers.stop();
    }

    @Test
    public void editFieldsHideEmailAndSetPicture() throws Exception {
        app = AppDriver.signIn(servers, "bob@example.com", "bob123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        AppDriver.tapDrawerRow(main, "tuid");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof LeftPanelSettingsFragment
                && main.getLastFragment().isVisible(), 5000));
        ListView fields = main.getLastFragment().requireView().findViewById(R.id.f_listView);
        assertTrue(AppDriver.waitWhileTimePasses(() -> fields.getChildCount() > 2, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        AppDriver.screenshot(main, "settings-profile");

        // His phone's Verify sends a code (the stand-in's first is 318001) to his number; a wrong code
        // is refused with its message, then the right one verifies it.
        View verify = null;
        for (int i = 0; verify == null && i < fields.getChildCount(); i++) {
            View button = fields.getChildAt(i).findViewById(R.id.verifyBtn);
            verify = button.isShown() ? button : null;
        }
        AppDriver.tap(main, verify);
        assertTrue(AppDriver.waitWhileTimePasses(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        android.app.Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.waitWhileTimePasses(() -> "A verification code was sent to +15550102.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        ((TextView) code.findViewById(R.id.et_aut_code)).setText("318000");
        assertTrue(AppDriver.tapOption(main.getString(R.string.mfa_verify)));
        TextView error = code.findViewById(R.id.error_mesg);
        assertTrue(AppDriver.waitWhileTimePasses(() -> error.isShown() && "Invalid Verification Code".equals(error.getText().toString()), 15000));
        AppDriver.screenshot(main, "verify-phone-wrong");
        ((TextView) code.findViewById(R.id.et_aut_code)).setText("318001");
        AppDriver.waitWhileTimePasses(() -> false, 500);
        AppDriver.screenshot(main, "verify-phone");
        assertTrue(AppDriver.tapOption(main.getString(R.string.mfa_verify)));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !code.isShowing() && read("/welrelor/v3/rest/user").contains("\"phone_verified\":1")
                && read("/welrelor/v3/rest/user").contains("\"phone_no\":\"+15550102\""), 10000));

        AppDriver.tap(main, fields.getChildAt(2));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof EditProfileFragment
                && main.getLastFragment().getView() != null, 5000));

        View edit = main.getLastFragment().requireView();
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        AppDriver.screenshot(main, "edit-profile");
        ListView fixed = edit.findViewById(R.id.f_listView);
        ListView custom = edit.findViewById(R.id.c_listView);
        ((TextView) row(fixed, "Position").findViewById(R.id.et_field)).setText("Senior technician");
        ((TextView) row(custom, "Department").findViewById(R.id.et_field)).setText("Workshop");
        fixed.setSelection(fixed.getCount() - 1);
        AppDriver.waitWhileTimePasses(() -> row(fixed, "Email") != null, 2000);
        AppDriver.tap(main, row(fixed, "Email").findViewById(R.id.eye_icon));
        AppDriver.tap(main, edit.findViewById(R.id.done_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> read("/welrelor/v3/rest/user/profiles?method=readUserProfile")
                .contains("\"field_name\":\"Department\",\"field_value\":\"Workshop\"")
                && read("/welrelor/v3/rest/user").contains("\"designation\":\"Senior technician\"")
                && read("/welrelor/v3/rest/user").contains("\"show_email\":false"), 10000));
        assertTrue(read("/welrelor/v3/rest/user").contains("\"show_phone\":true")); // the eye left open stays open

        // Camera icon → "Choose from Gallery" → the system picker answers with a PNG → the crop screen's OK.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(main.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.camera_icon));
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from Gallery");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult[] crop = {null};
        assertTrue(AppDriver.waitWhileTimePasses(() -> (crop[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 5000));
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop[0].intent).setup().get();
        clickText(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        shadowOf(main).receiveResult(crop[0].intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(AppDriver.waitWhileTimePasses(() -> read("/welrelor/v3/rest/user").contains("\"profile_image_version\":1"), 15000));
        // The new picture shows on the screen, as the app reads it (its thumbnail of version 1), in the
        // settings panel shown at that moment; a failure tells what its picture was asked to load.
        SimpleDraweeView[] picture = {null};
        boolean shown = AppDriver.waitWhileTimePasses(() -> (picture[0] = main.getLastFragment().requireView()
                .findViewById(R.id.user_image_left_panel_settings)).getHierarchy().hasImage(), 20000);
        assertTrue(String.valueOf(picture[0].getController()), shown);
    }

    /** The shown row of the list whose field has this hint. */
    private static View row(ListView list, String hint) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hint.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.et_field)).getHint())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void clickText(View screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view = found.get(0); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
    }

    /** What Bob's app reads from the stand-in. */
    private String read(String path) {
        return AppDriver.read(servers, "bob@example.com", "bob123", path);
    }
}
