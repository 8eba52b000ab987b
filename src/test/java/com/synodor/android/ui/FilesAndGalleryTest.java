package com.synodor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.FrescoNativeMemory;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.ui.drawee.AnnotatableDraweeView;
import com.synodor.android.ui.gallery.GalleryFragment;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Files: pictures picked on the new post screen are uploaded to the stand-in's storage and carried
 * by the note; the feed shows them as pictures, and a tap opens the gallery on the first, where a
 * swipe shows the second and the like button likes it, and the crop tool opens its markup tools on it;
 * the post's page then shows the files, and back in the feed the text file's tile its type and name; another member's
 * like of the second picture shows in the notification centre, whose row opens the gallery on it.
 * The host plays the device's screen (native graphics, windows shown) and Fresco's native memory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {FrescoNativeMemory.class, FrescoNativeMemory.JpegTranscoder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    public void twoPicturesPostedShowAsPicturesAndOpenInTheGallery() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        View window = main.getWindow().getDecorView();
        AppDriver.tap(window, main.findViewById(R.id.btn_compose));
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(main, NewPostFragment.class) != null, 10000));
        View compose = AppDriver.shown(main, NewPostFragment.class).requireView();
        ((EditText) compose.findViewById(R.id.typing_message_box_title)).setText("Site photo");
        ((EditText) compose.findViewById(R.id.typing_message_box)).setText("Crack by the door");

        // Attach → "Choose from Gallery" → the system picker answers with a picture, twice.
        for (String name : new String[]{"site.png", "door.jpg", "handover-notes.txt"}) { // a camera's pictures are JPEGs
            AppDriver.tap(window, compose.findViewById(R.id.attach_btn));
            assertTrue(AppDriver.tapOption("Choose from Gallery"));
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(name.endsWith(".txt") ? text(main, name) : picture(main, name))));
            AppDriver.waitFor(() -> false, 200);
        }

        assertTrue(AppDriver.waitWhileTimePasses(() -> compose.findViewById(R.id.share_btn).isEnabled(), 15000));
        AppDriver.screenshot(main, "new-post-pictures");
        AppDriver.tap(window, compose.findViewById(R.id.share_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && AppDriver.texts(main).contains("Site photo"), 30000));

        // The post's carousel shows both pictures as pictures, not as file tiles, and the text file after them.
        ListView feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> inPost(feed, "Site photo", R.id.carousel_image_feed) != null
                && carouselOf(inPost(feed, "Site photo", R.id.carousel_image_feed)).getAdapter().getCount() == 3
                && pictureAt(carouselOf(inPost(feed, "Site photo", R.id.carousel_image_feed)), 0) != null
                && pictureAt(carouselOf(inPost(feed, "Site photo", R.id.carousel_image_feed)), 1) != null, 10000));

        // The first picture post's tip covers its pictures until its cross closes it; the pictures stay.
        View strip = (View) carouselOf(inPost(feed, "Site photo", R.id.carousel_image_feed)).getParent().getParent();
        assertTrue(AppDriver.waitWhileTimePasses(() -> strip.findViewById(R.id.snippet_tooltip_feed).isShown(), 5000));
        AppDriver.screenshot(main, "feed-pictures-tip");
        AppDriver.tap(window, strip.findViewById(R.id.snippet_tooltip_cross_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !strip.findViewById(R.id.snippet_tooltip_feed).isShown()
                && strip.findViewById(R.id.carousel_view_pager).isShown(), 5000));
        AppDriver.waitWhileTimePasses(() -> false, 2000); // the pictures load
        AppDriver.screenshot(main, "feed-pictures");

        // A tap on the first picture opens the gallery on it; a swipe shows the second.
        AppDriver.tap(window, pictureAt(carouselOf(inPost(feed, "Site photo", R.id.carousel_image_feed)), 0));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GalleryFragment.class) != null, 10000));
        GalleryFragment gallery = AppDriver.shown(main, GalleryFragment.class);
        ViewPager pager = gallery.requireView().findViewById(R.id.pager);
        assertTrue(AppDriver.waitWhileTimePasses(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 10000));
        assertEquals(0, pager.getCurrentItem());
        swipeLeft(pager);
        assertTrue(AppDriver.waitWhileTimePasses(() -> pager.getCurrentItem() == 1, 5000));
        // The second, a JPEG, shows as a picture too.
        assertTrue(AppDriver.waitWhileTimePasses(() -> shownPage(pager) != null
                && ((AnnotatableDraweeView) shownPage(pager).findViewById(R.id.gallery_image)).getHierarchy().hasImage(), 10000));

        View screen = gallery.requireView();
        // Its like button likes the file: the stand-in stores the like, the bar counts it.
        AppDriver.tap(window, screen.findViewById(R.id.like_button));
        assertTrue(AppDriver.waitWhileTimePasses(() -> read("/welrelor/v3/rest/note?item_id=" + gallery.resourceId)
                .contains("\"liked_by\":\"101\",\"path_ids\":\"" + gallery.resourceId + ","), 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("1 Like"), 5000));
        // Its comment button opens the post's page on the file, where a comment on it is stored and shows; back in the
        // gallery the bar counts it beside the like.
        AppDriver.tap(window, screen.findViewById(R.id.comment_button));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) != null, 10000));
        View page = AppDriver.shown(main, DetailFragment.class).requireView();
        EditText writeBar = page.findViewById(R.id.content_edit_text_writebar);
        writeBar.setText("Seal it first");
        AppDriver.tap(window, writeBar);
        assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.send_btn).isShown(), 2000));
        AppDriver.screenshot(main, "gallery-comment");
        AppDriver.tap(window, page.findViewById(R.id.send_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> read("/fs/welrelor/feed/conversations?resource_id=" + gallery.resourceId).contains("Seal it first"), 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shownText(page, "Seal it first") != null, 10000));
        AppDriver.screenshot(main, "gallery-comment-sent");
        AppDriver.tap(main, AppDriver.shownText(page, "Back"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) == null
                && AppDriver.shownText(screen, "1 Comment") != null && AppDriver.shownText(screen, "1 Like") != null, 10000));
        // The crop tool's tip shows over the bar until its cross closes it.
        assertTrue(AppDriver.waitWhileTimePasses(() -> screen.findViewById(R.id.snippet_tooltip).isShown(), 10000));
        AppDriver.screenshot(main, "gallery-tip");
        AppDriver.tap(main, screen.findViewById(R.id.snippet_tooltip_cross_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !screen.findViewById(R.id.snippet_tooltip).isShown(), 5000));
        AppDriver.screenshot(main, "gallery");
        // Sent away and back, taps on the picture still reach the gallery: the second hides the bar and OK
        // (the first after opening leaves them), the third shows them.
        app.pause().resume();
        View picture = shownPage(pager).findViewById(R.id.gallery_image);
        AppDriver.tap(window, picture);
        AppDriver.waitWhileTimePasses(() -> false, 500);
        AppDriver.tap(window, picture);
        assertTrue(AppDriver.waitWhileTimePasses(() -> !screen.findViewById(R.id.gallery_done_button).isShown(), 5000));
        AppDriver.tap(window, picture);
        assertTrue(AppDriver.waitWhileTimePasses(() -> screen.findViewById(R.id.gallery_done_button).isShown(), 5000));

        // Once the picture has loaded, the crop tool (whole beside both counts) opens the snippet view on it: the
        // picture takes markups, and the arrow picked from the markup tools draws on it (undo turns on, and undo
        // takes it back: redo turns on); Cancel leaves the snippet view.
        assertTrue(AppDriver.waitWhileTimePasses(() -> screen.findViewById(R.id.crop_button).isEnabled(), 10000));
        AppDriver.tap(window, screen.findViewById(R.id.crop_button));
        AnnotatableDraweeView image = shownPage(pager).findViewById(R.id.gallery_image);
        assertTrue(AppDriver.waitWhileTimePasses(() -> image.isAnotationModeEnabled() && screen.findViewById(R.id.snippet_bar).isShown(), 5000));
        AppDriver.tap(window, screen.findViewById(R.id.imageViewSnippetTools));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the tools slide out
        AppDriver.screenshot(main, "gallery-markup-tools");
        AppDriver.tap(window, screen.findViewById(R.id.imageViewArrow));
        assertTrue(AppDriver.waitWhileTimePasses(() -> "Arrow".equals(image.getToolMode()), 5000));
        drawAcross(image, 0.04f);
        assertTrue(AppDriver.waitWhileTimePasses(() -> screen.findViewById(R.id.gallery_undo_button).isEnabled(), 5000));
        AppDriver.screenshot(main, "gallery-markup");
        AppDriver.tap(window, screen.findViewById(R.id.gallery_undo_button));
        assertTrue(AppDriver.waitWhileTimePasses(() -> screen.findViewById(R.id.gallery_redo_button).isEnabled(), 5000));
        drawAcross(image, 0f); // a stroke straight down draws an arrow too
        assertTrue(AppDriver.waitWhileTimePasses(() -> screen.findViewById(R.id.gallery_undo_button).isEnabled(), 5000));
        AppDriver.tap(window, screen.findViewById(R.id.gallery_cancel_button));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !image.isAnotationModeEnabled() && !screen.findViewById(R.id.snippet_bar).isShown(), 5000));

        // OK closes the gallery; the post's page shows its files, each with its mark-up button, the liked one its like.
        AppDriver.tap(main, screen.findViewById(R.id.gallery_done_button));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GalleryFragment.class) == null
                && AppDriver.shownText(feed, "Site photo") != null, 5000));
        AppDriver.tap(main, AppDriver.shownText(feed, "Site photo"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) != null, 10000));
        ListView post = AppDriver.shown(main, DetailFragment.class).requireView().findViewById(R.id.content_listview);
        assertTrue(AppDriver.waitWhileTimePasses(() -> find(post, R.id.thumbnail_container) != null
                && find(post, R.id.crop_btn) != null && AppDriver.shownText(post, "1 Like") != null, 10000));
        AppDriver.screenshot(main, "post-files");

        // The text file opens in the gallery as a file it can't show: its name and type apart, OK and "..." usable.
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shownText(post, "handover-notes.txt") != null, 10000));
        View row = AppDriver.shownText(post, "handover-notes.txt");
        while (row.getParent() != post) {
            row = (View) row.getParent();
        }
        AppDriver.tap(main, find(row, R.id.thumbnail_container));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GalleryFragment.class) != null
                && AppDriver.shown(main, GalleryFragment.class).requireView().findViewById(R.id.unsupported_file_layout).isShown(), 10000));
        View file = AppDriver.shown(main, GalleryFragment.class).requireView();
        assertTrue(AppDriver.texts(main).contains("handover-notes.txt") && AppDriver.texts(main).contains("txt"));
        AppDriver.screenshot(main, "gallery-text-file");
        AppDriver.tap(main, file.findViewById(R.id.options_btn_1));
        android.content.pm.PackageInfo provider = new android.content.pm.PackageInfo(); // the device's download service
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new android.content.pm.ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        shadowOf(main.getPackageManager()).installPackage(provider);
        assertTrue(AppDriver.tapOption("Download"));
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf((android.app.DownloadManager) main.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        assertTrue(AppDriver.waitWhileTimePasses(() -> downloads.getRequestCount() == 1, 5000));
        String download = shadowOf(downloads.getRequest(0)).getUri().toString(); // the first download's id is 0
        assertEquals("Keys are in the site office.", java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                java.net.URI.create(download)).build(), java.net.http.HttpResponse.BodyHandlers.ofString()).body());
        AppDriver.tap(main, file.findViewById(R.id.gallery_done_button));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GalleryFragment.class) == null, 5000));
        // Back on the post's page, the text file's row shows its icon, then its whole name and type under it.
        TextView name = (TextView) AppDriver.shownText(post, "handover-notes.txt");
        View box = (View) name.getParent().getParent().getParent(), title = box.findViewById(R.id.file_title_container);
        assertTrue(title.getTop() >= box.findViewById(R.id.thumbnail).getBottom() && title.getBottom() <= box.getHeight() - box.getPaddingBottom()
                && name.getLayout().getEllipsisCount(0) == 0 && AppDriver.shownText(box, "TXT") != null);
        AppDriver.screenshot(main, "post-text-file");
        // Back in the feed, the post's text file tile (its third) shows its type and name over the foot of its icon.
        AppDriver.tap(main, AppDriver.shownText(AppDriver.shown(main, DetailFragment.class).requireView(), "Back"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) == null
                && inPost(feed, "Site photo", R.id.carousel_image_feed) != null, 10000));
        ViewPager carousel = carouselOf(inPost(feed, "Site photo", R.id.carousel_image_feed));
        swipeLeft(carousel);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shownText(carousel, "handover-notes.txt") != null
                && AppDriver.shownText(carousel, "handover-notes.txt").getGlobalVisibleRect(new android.graphics.Rect()), 5000));
        View footer = (View) AppDriver.shownText(carousel, "handover-notes.txt").getParent(), tile = (View) footer.getParent();
        assertTrue(footer.getHeight() > 0 && footer.getBottom() <= tile.getHeight() && AppDriver.shownText(footer, "TXT") != null);
        AppDriver.screenshot(main, "feed-text-file");

        // Bob likes the JPEG from his own client: the row of Alice's notification centre for it opens the gallery on it.
        String site = gallery.resourceId, jpeg = read("/welrelor/v3/rest/note?item_id=" + site).split("\"path_ids\":\"" + site + ",")[1].split("\"")[0];
        assertEquals(200, AppDriver.send(servers, AppDriver.session(servers, "bob@example.com", "bob123"), "POST", "/welrelor/v3/rest/like",
                "{\"resource_id\": \"" + site + "\", \"path_id\": \"" + site + "," + jpeg + "\", \"action\": \"like\"}").statusCode());
        AppDriver.tap(main, main.findViewById(R.id.btn_notifications));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shownText(window, "Bob Baker liked \"Site photo\"") != null, 10000));
        AppDriver.screenshot(main, "notification-picture-like");
        AppDriver.tap(main, AppDriver.shownText(window, "Bob Baker liked \"Site photo\""));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GalleryFragment.class) != null
                && AppDriver.shown(main, GalleryFragment.class).resourceId.equals(site) && shownPage(AppDriver.shown(main, GalleryFragment.class)
                .requireView().<ViewPager>findViewById(R.id.pager)) != null, 10000));
        ViewPager liked = AppDriver.shown(main, GalleryFragment.class).requireView().findViewById(R.id.pager);
        assertEquals(1, liked.getCurrentItem());
        AppDriver.screenshot(main, "notification-picture-gallery");
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith("Exception while processing notification")));
    }

    /** A short text file in the app's cache, as a file manager hands it on. */
    private static File text(Activity activity, String name) throws Exception {
        File notes = new File(activity.getCacheDir(), name);
        java.nio.file.Files.write(notes.toPath(), "Keys are in the site office.".getBytes());
        return notes;
    }

    /** A small picture in the app's cache, as a gallery app hands it on. */
    static File picture(Activity activity, String name) throws Exception {
        File photo = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF2E7D32); // a green picture, so that it shows where it is drawn
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** A finger dragged from right to left across the pager; the screen's frames then settle the page it leaves. */
    private static void swipeLeft(ViewPager view) {
        float y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.8f, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, view.getWidth() * (0.8f - i * 0.12f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, view.getWidth() * 0.2f, y, 0));
        AppDriver.waitWhileTimePasses(() -> {
            view.computeScroll();
            return shownPage(view) != null;
        }, 5000);
    }

    /** The pager's page that fills the screen, or null while it scrolls. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger drawn down across the middle of the view, moving across by this share of its width a step. */
    private static void drawAcross(View view, float across) {
        long t = android.os.SystemClock.uptimeMillis();
        float w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.4f, h * 0.4f, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.4f + i * across), h * (0.4f + i * 0.04f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w * (0.4f + 5 * across), h * 0.6f, 0));
    }

    /** What Alice's app reads from the stand-in at path. */
    private String read(String path) {
        return AppDriver.read(servers, "alice@example.com", "alice123", path);
    }

    /** The shown view with this id in the carousel of the post with this title, scrolled to as a user scrolls. */
    static View inPost(ListView feed, String title, int id) {
        int first = -1;
        for (int i = 0; i < feed.getCount() && first < 0; i++) {
            Object item = feed.getItemAtPosition(i);
            first = item instanceof FeedItem && title.equals(((FeedItem) item).getTitle()) ? i : -1;
        }
        for (int c = 0; first >= 0 && c < feed.getChildCount(); c++) {
            Object item = feed.getItemAtPosition(feed.getFirstVisiblePosition() + c);
            View found = item instanceof FeedItem && title.equals(((FeedItem) item).getTitle()) ? inCarousel(feed.getChildAt(c), id) : null;
            if (found != null) {
                return found;
            }
        }
        if (first >= 0 && feed.getFirstVisiblePosition() != first) {
            feed.setSelection(first);
        }
        return null;
    }

    private static View inCarousel(View view, int id) {
        if (view instanceof ViewPager) {
            return ((ViewPager) view).getAdapter() == null ? null : find(view, id);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = inCarousel(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown picture of the carousel's page for the file at this index. */
    private static View pictureAt(ViewPager carousel, int index) {
        for (int i = 0; i < carousel.getChildCount(); i++) {
            View image = carousel.getChildAt(i).findViewById(R.id.carousel_image_feed);
            if (image.isShown() && Integer.valueOf(index).equals(image.getTag(R.id.position2))) {
                return image;
            }
        }
        return null;
    }

    /** The carousel that shows this view. */
    private static ViewPager carouselOf(View view) {
        return view instanceof ViewPager ? (ViewPager) view : carouselOf((View) view.getParent());
    }

    /** The first shown view with this id. */
    static View find(View view, int id) {
        if (view.isShown() && view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
