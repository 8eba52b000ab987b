package com.synodor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.ui.camera.CameraActivity;
import com.synodor.android.ui.exo.SimpleExoPlayerView;
import com.synodor.android.ui.exo.VideoViewFragmentExo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A picture from the camera (a content:// Uri of the app's file provider) is shared at once and
 * uploads; a video posted next shows with a play button and plays its stored URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraAndVideoPostTest {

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
    public void cameraPictureSharedAtOnceThenAVideoThatPlays() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // Attach → "Launch Camera": the camera app writes its picture into the file the app hands it.
        View compose = compose(main, "Gate", "The gate is bent");
        attach(main, compose, "Launch Camera");
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<CameraActivity> cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera).setup();
        Intent chooser = shadowOf(cameraScreen.get()).getNextStartedActivityForResult().intent;
        Uri photo = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        File shot = new File(main.getCacheDir(), "shot.jpg"); // held upright: its EXIF tag turns the sensor's picture
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        try (OutputStream out = main.getContentResolver().openOutputStream(photo)) {
            java.nio.file.Files.copy(shot.toPath(), out);
        }
        shadowOf(cameraScreen.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(main).receiveResult(camera, shadowOf(cameraScreen.get()).getResultCode(), shadowOf(cameraScreen.get()).getResultIntent());
        // The new post shows the picture standing, as it was taken.
        assertTrue(AppDriver.waitWhileTimePasses(() -> compose.findViewById(R.id.carousel_image) != null
                && compose.findViewById(R.id.carousel_image).getLayoutParams().height > compose.findViewById(R.id.carousel_image).getLayoutParams().width, 5000));

        // Shared at once: the picture's thumbnail arrives after the screen closed, and the upload goes on.
        compose.findViewById(R.id.share_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && AppDriver.texts(main).contains("Gate") && feedJson().contains(".jpg"), 30000));

        // A video from the gallery: the next post is taken, shown with a play button, and plays its stored URL.
        File clip = new File(main.getCacheDir(), "drill.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[4096]);
        }
        ListView feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        feed.setSelection(0); // she is at the top of her feed, where new posts come in
        View compose2 = compose(main, "Drill", "Fire drill at noon");
        attach(main, compose2, "Choose from Gallery");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrue(AppDriver.waitWhileTimePasses(() -> compose2.findViewById(R.id.share_btn).isEnabled(), 15000));
        compose2.findViewById(R.id.share_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> FilesAndGalleryTest.inPost(feed, "Drill", R.id.playOverlay) != null, 30000));
        ((View) FilesAndGalleryTest.inPost(feed, "Drill", R.id.playOverlay).getParent()).performClick();
        VideoViewFragmentExo[] video = {null};
        assertTrue(AppDriver.waitWhileTimePasses(() -> (video[0] = shown(main.getSupportFragmentManager())) != null
                && ((SimpleExoPlayerView) video[0].requireView().findViewById(R.id.player_view)).getPlayer() != null
                && ((SimpleExoPlayerView) video[0].requireView().findViewById(R.id.player_view)).getPlayer().getCurrentMediaItem() != null, 10000));
        String url = ((SimpleExoPlayerView) video[0].requireView().findViewById(R.id.player_view)).getPlayer()
                .getCurrentMediaItem().playbackProperties.uri.toString();
        assertTrue(url, url.startsWith(servers.host() + "/storage/1001/note") && url.endsWith(".mp4"));
        assertEquals(4096, java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(url)).build(),
                java.net.http.HttpResponse.BodyHandlers.ofByteArray()).body().length);
        // Its bytes are no video: the player stops on the error and shows Retry, whose tap prepares it again.
        View retry = video[0].requireView().findViewById(R.id.retry_button);
        com.google.android.exoplayer2.Player player = ((SimpleExoPlayerView) video[0].requireView().findViewById(R.id.player_view)).getPlayer();
        assertTrue(AppDriver.waitWhileTimePasses(() -> retry.isShown() && player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_IDLE, 10000));
        AppDriver.tap(main, retry);
        assertTrue(!retry.isShown() && player.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_IDLE);
        assertTrue(AppDriver.waitWhileTimePasses(() -> retry.isShown() && player.getPlayerError() != null, 10000));
    }

    /** The new post screen from the compose button, with a title and a body. */
    private static View compose(ConvoMain main, String title, String body) {
        main.findViewById(R.id.btn_compose).performClick();
        NewPostFragment[] screen = {null};
        assertTrue(AppDriver.waitWhileTimePasses(() -> (screen[0] = AppDriver.shown(main, NewPostFragment.class)) != null, 10000));
        View compose = screen[0].requireView();
        ((EditText) compose.findViewById(R.id.typing_message_box_title)).setText(title);
        ((EditText) compose.findViewById(R.id.typing_message_box)).setText(body);
        return compose;
    }

    private static void attach(ConvoMain main, View compose, String option) {
        AppDriver.tap(main, compose.findViewById(R.id.attach_btn));
        assertTrue(AppDriver.tapOption(option));
    }

    /** The home feed as Alice's app reads it from the stand-in. */
    private String feedJson() {
        try {
            return AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "POST",
                    "/fs/welrelor/feed/fetch", "{\"fromIndex\":0,\"itemsCount\":10}").body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static VideoViewFragmentExo shown(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            VideoViewFragmentExo found = f instanceof VideoViewFragmentExo && f.getView() != null ? (VideoViewFragmentExo) f
                    : f.isAdded() ? shown(f.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
