package com.synodor.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.ui.feed.FeedItemActionOption;
import com.synodor.android.ui.gallery.GalleryFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Files: an image picked on the new post screen is uploaded to the stand-in's storage and carried
 * by the note; the feed shows it, and a tap on it opens the gallery with the file's counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilesAndGalleryTest {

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
    public void attachAnImagePostItAndOpenItInTheGallery() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(main.getCacheDir(), "site.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.openNewPostDirectedTo(((ConvoWebViewFragment) main.getLastFragment()).getDefaultDirectedTo(), null,
                main.getCurrentTab(), null, null, false);
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(main, NewPostFragment.class) != null, 10000));
        View compose = AppDriver.shown(main, NewPostFragment.class).requireView();
        ((EditText) compose.findViewById(R.id.typing_message_box_title)).setText("Site photo");
        ((EditText) compose.findViewById(R.id.typing_message_box)).setText("Crack by the door");

        // Attach → "Choose from Gallery" → the system picker answers with the image.
        compose.findViewById(R.id.attach_btn).performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from Gallery");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertTrue(AppDriver.waitWhileTimePasses(() -> compose.findViewById(R.id.share_btn).isEnabled(), 15000));
        compose.findViewById(R.id.share_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && AppDriver.texts(main).contains("Site photo"), 30000));

        // A tap on the image in the feed row opens the gallery on it.
        View image = find(main.getLastFragment().requireView().findViewById(R.id.feed_list_view));
        image.performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GalleryFragment.class) != null, 10000));
        GalleryFragment gallery = AppDriver.shown(main, GalleryFragment.class);

        // Its like button likes the file: the stand-in stores the like, the bar counts it.
        gallery.requireView().findViewById(R.id.like_button).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> read("/welrelor/v3/rest/note?item_id=" + gallery.resourceId)
                .contains("\"liked_by\":\"101\",\"path_ids\":\"" + gallery.resourceId + ","), 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("1 Like"), 5000));
    }

    /** What Alice's app reads from the stand-in at path. */
    private String read(String path) {
        try {
            return AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "GET", path, null).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view the feed tags as a file of its row. */
    private static View find(View view) {
        if (view.isShown() && view.getTag(R.id.position_feed) == FeedItemActionOption.FILE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

}
