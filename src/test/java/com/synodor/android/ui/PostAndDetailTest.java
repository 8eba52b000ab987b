package com.synodor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.FrescoNativeMemory;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.SelectionRect;
import com.synodor.android.model.comments.CollaborationInfo;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.sharedPreferences.FeedTogglePrefrence;
import com.synodor.android.ui.markup.ImageSnippetPlaybackFragment;
import com.synodor.android.ui.widget.CommentBinderCustom;
import com.synodor.android.ui.widget.CommentBox;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writing a post and opening it: ConvoMain's NewPostFragment posts a note to the back-end stand-in,
 * ConvoMain's DetailFragment shows it, and its comment box and like reach the stand-in (and make no edit of the post);
 * another member sees a comment's picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {FrescoNativeMemory.class, FrescoNativeMemory.JpegTranscoder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostAndDetailTest {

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
    public void postANoteOpenItCommentAndLike() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        View window = main.getWindow().getDecorView();

        // The feed's title opens the sort bar; "Latest post" is stored and closes it.
        AppDriver.tap(main, main.findViewById(R.id.title_text_news_feed));
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.feed_toggle_container).isShown(), 5000));
        AppDriver.screenshot(main, "feed-sort");
        AppDriver.tap(main, main.findViewById(R.id.feedtoggle));
        assertEquals("latestPost", FeedTogglePrefrence.getPostFilter(main));
        assertFalse(main.findViewById(R.id.feed_toggle_container).isShown());

        // The compose tab's screen: its header's Share over the title and body.
        AppDriver.tap(window, main.findViewById(R.id.btn_compose));
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(main, NewPostFragment.class) != null, 10000));
        View compose = AppDriver.shown(main, NewPostFragment.class).requireView();
        assertTrue(AppDriver.tapOption("DON'T ALLOW"));
        // The title opens and closes as compose opens; a swipe down the body opens it again, to
        // 30dp, and the title typed there shows whole under the To row.
        EditText title = compose.findViewById(R.id.typing_message_box_title);
        EditText body = compose.findViewById(R.id.typing_message_box);
        assertTrue(AppDriver.waitWhileTimePasses(() -> title.getLayoutParams().height == 0, 5000));
        swipeDown(main, body);
        int opened = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, main.getResources().getDisplayMetrics());
        assertTrue(AppDriver.waitWhileTimePasses(() -> title.getHeight() == opened, 5000));
        AppDriver.tap(main, title);
        title.setText("Pump status");
        AppDriver.tap(main, body);
        body.setText("Pump 4 is back online");
        assertTrue(AppDriver.waitFor(() -> compose.findViewById(R.id.share_btn).isEnabled() && !title.isLayoutRequested(), 5000));
        assertEquals(0, title.getScrollY());
        assertTrue(title.getLayout().getHeight() <= opened - title.getTotalPaddingTop() - title.getTotalPaddingBottom());

        // The To row's Add opens "Share With": none is recent yet, so OTHERS, pinned over the
        // list, covers its first row's header; Bob is picked for Everyone.
        AppDriver.tap(main, compose.findViewById(R.id.to_btn));
        ListView audience = compose.findViewById(R.id.new_post_users_list_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> audience.isShown() && audience.getChildCount() > 2 && !audience.isLayoutRequested(), 5000));
        AppDriver.screenshot(main, "share-with");
        assertPinned(compose, audience, "OTHERS");
        AppDriver.tapRow(window, audience, position(audience, "Everyone"));
        AppDriver.tapRow(window, audience, position(audience, "Bob Baker"));
        AppDriver.tap(main, compose.findViewById(R.id.done_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shownText(compose, "Bob Baker") != null && !audience.isShown(), 5000));
        AppDriver.screenshot(main, "new-post");
        AppDriver.tap(window, compose.findViewById(R.id.share_btn));

        // The note reaches the stand-in and comes back in the feed.
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && AppDriver.texts(main).contains("Pump status"), 15000));
        AppDriver.screenshot(main, "feed");
        ListView feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        FeedItem item = null;
        for (int i = 0; i < feed.getCount(); i++) {
            Object row = feed.getItemAtPosition(i);
            item = row instanceof FeedItem && "Pump status".equals(((FeedItem) row).getTitle()) ? (FeedItem) row : item;
        }
        assertNotNull(item);
        String note = readAsBob("/welrelor/v3/rest/note?item_id=" + item.getResourceId());
        assertTrue(note.contains("\"published_to\":\"102\"") && !note.contains("\"published_to\":\"201\""));

        // A tap on the feed row opens the post, whose list shows the note's body (in its WebView).
        AppDriver.tap(window, find(feed, "Pump status"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) != null
                && body(AppDriver.shown(main, DetailFragment.class).requireView()).contains("Pump 4 is back online"), 10000));
        View detail = AppDriver.shown(main, DetailFragment.class).requireView();
        assertEquals(1, commentBoxConnectivityListeners());
        // The page's script (after jQuery) and styles are in the app's assets.
        Matcher link = Pattern.compile("file:///android_asset/([^'\"]+)").matcher(body(detail));
        List<String> linked = new ArrayList<>();
        while (link.find()) {
            main.getAssets().open(link.group(1)).close();
            linked.add(link.group(1));
        }
        assertEquals(Arrays.asList("css/post_detail_style.css", "javascript/jquery-2.2.4.min.js", "javascript/text_snippet_handler.js"), linked);

        // A comment from the comment box (a tap on it shows its send bar) is stored and listed.
        EditText writeBar = detail.findViewById(R.id.content_edit_text_writebar);
        writeBar.setText("On my way");
        AppDriver.tap(window, writeBar);
        assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.send_btn).isShown(), 2000));
        AppDriver.tap(window, detail.findViewById(R.id.send_btn));
        String id = item.getResourceId();
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsBob("/fs/welrelor/feed/conversations?resource_id=" + id).contains("On my way")
                && AppDriver.texts(main).contains("On my way"), 10000));

        AppDriver.screenshot(main, "post");
        // A like from the detail's strip is stored.
        AppDriver.tap(window, detail.findViewById(R.id.like_comment_strip).findViewById(R.id.like_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsBob("/welrelor/v3/rest/note?item_id=" + id)
                .contains("\"liked_by\":\"101\",\"path_ids\":\"" + id + "\""), 10000));

        // The Like link in the comment's header likes the comment on the stand-in.
        assertTrue(tapLink(comment(detail, "On my way").findViewById(R.id.stream_comment_user_name_time), "like."));
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsBob("/fs/welrelor/feed/conversations?resource_id=" + id)
                .contains("\"likes_count\":1"), 10000));

        // A second comment with a picture (Attach → "Choose from Gallery"): stored with its file, its picture drawn in its row.
        writeBar.setText("Gate code is 4411");
        AppDriver.tap(window, writeBar);
        AppDriver.waitFor(() -> detail.findViewById(R.id.send_btn).isShown(), 2000);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.tap(window, detail.findViewById(R.id.picture_btn));
        assertTrue(AppDriver.tapOption("Choose from Gallery"));
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File gate = FilesAndGalleryTest.picture(main, "gate.png");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gate)));
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail.findViewById(R.id.send_btn).isEnabled(), 10000));
        AppDriver.tap(window, detail.findViewById(R.id.send_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsBob("/fs/welrelor/feed/conversations?resource_id=" + id).matches("(?s).*Gate code.*gate\\.png.*")
                && AppDriver.middle(comment(detail, "Gate code").findViewById(R.id.carousel_image_feed)) == 0xFF2E7D32, 15000));
        String stored = readAsBob("/fs/welrelor/feed/conversations?resource_id=" + id);
        Matcher upload = Pattern.compile("\"original_name\":\"([^\"]+)\"").matcher(stored);
        assertTrue(upload.find() && readAsBob("/storage/1001/note" + id + "/" + upload.group(1)).contains("PNG"));
        // Others draw it from its thumbnail, named in its stored file, where the app reads comment pictures.
        assertTrue(stored.contains("\"thumbnail_name\":\"" + upload.group(1) + "\""));
        assertTrue(readAsBob("/storage/1001/note" + id + "/thumbnails/566x600/" + upload.group(1)).contains("PNG"));
        AppDriver.screenshot(main, "post-comment-picture");

        // The comment bar's GIF opens its search (no GIF service here, so no GIFs); Back in the search closes it.
        // A sent comment closes the bar 300 ms on (the stored comment can come sooner); a tap in the box opens it.
        assertTrue(AppDriver.waitWhileTimePasses(() -> !detail.findViewById(R.id.giphy_btn).isShown(), 2000));
        AppDriver.tap(window, writeBar);
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail.findViewById(R.id.giphy_btn).isShown(), 2000));
        AppDriver.tap(window, detail.findViewById(R.id.giphy_btn));
        EditText gifSearch = detail.findViewById(R.id.giphy_search_et);
        assertTrue(AppDriver.waitWhileTimePasses(() -> gifSearch.isShown(), 5000));
        AppDriver.screenshot(main, "post-gif-search");
        gifSearch.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !gifSearch.isShown(), 5000));

        // Long press on the first comment → Delete → confirm: the stand-in drops it and counts one.
        comment(detail, "On my way").findViewById(R.id.comment_inner_container).performLongClick();
        assertTrue(AppDriver.tapOption("Delete"));
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        View confirm = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitWhileTimePasses(() -> confirm.getHeight() > 0, 2000);
        AppDriver.tap(confirm.getRootView(), confirm);
        assertTrue(AppDriver.waitWhileTimePasses(() -> {
            String conversations = readAsBob("/fs/welrelor/feed/conversations?resource_id=" + id);
            return !conversations.contains("On my way") && readAsBob("/welrelor/v3/rest/note?item_id=" + id).contains("\"conversations_count\":1");
        }, 10000));

        // Comments and likes are no edits: back in the feed, neither the post nor its comment reads as edited.
        detail.findViewById(R.id.back_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) == null
                && AppDriver.texts(main).containsAll(Arrays.asList("1 Comment", "1 Like")), 10000));
        // The closed post's comment box no longer listens for connectivity, so the app's manager lets it go.
        assertEquals(0, commentBoxConnectivityListeners());
        feed.setSelection(0);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Pump status"), 5000));
        assertFalse(AppDriver.texts(main).toString().toLowerCase().contains("edited"));

        // Compose again: Bob, picked last time, is recent: RECENT over his row, OTHERS under it.
        AppDriver.tap(window, main.findViewById(R.id.btn_compose));
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(main, NewPostFragment.class) != null, 10000));
        View again = AppDriver.shown(main, NewPostFragment.class).requireView();
        AppDriver.tap(main, again.findViewById(R.id.to_btn));
        ListView recent = again.findViewById(R.id.new_post_users_list_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> recent.isShown() && recent.getChildCount() > 2 && !recent.isLayoutRequested(), 5000));
        AppDriver.screenshot(main, "share-with-recent");
        assertPinned(again, recent, "RECENT");
        assertEquals(Arrays.asList("RECENT", "Bob Baker", "OTHERS", "Alice Admin"), AppDriver.texts(recent).subList(0, 4));

        // Alice signs out; Bob signs in, as on his own phone: no copy of Alice's picked picture, none in
        // his picture cache. He sees the comment's picture in his feed's preview and on the post.
        ConvoInstanceFactory.getInstance(main).getAppSessionManager().logout();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.edit_user_email) != null && main.findViewById(R.id.edit_user_email).isShown(), 10000));
        assertTrue(gate.delete());
        Fresco.getImagePipeline().clearCaches();
        servers.pointAppAt(main.getApplication());
        com.synodor.android.util.Config.getConfig(true); // as the app does when its setting changes (the logout reset it)
        // His default view, the home feed, chosen on his phone before: his sign-in opens it.
        AppDriver.send(servers, AppDriver.session(servers, "bob@example.com", "bob123"), "POST", "/welrelor/v3/rest/defaultview", "{\"option_id\": \"1\"}");
        AppDriver.signInOnScreen(main, "bob@example.com", "bob123");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment && main.getLastFragment().isVisible(), 10000));
        assertTrue(AppDriver.closeTips(main));
        assertTrue(AppDriver.waitWhileTimePasses(() -> find(window, "Gate code") != null
                && AppDriver.middle(comment(window, "Gate code").findViewById(R.id.carousel_image_feed)) == 0xFF2E7D32, 15000));
        AppDriver.screenshot(main, "feed-comment-picture-bob");
        // From his feed, where the post's page is not loaded yet, a comment's image snippet whose file is still the
        // placeholder (no preview name) opens its playback, with its picture page.
        SnippetImage shot = new SnippetImage();
        shot.setSelectionRect(new SelectionRect(0, 0, 20, 20));
        SnippetData snippet = new SnippetData();
        snippet.setData(shot);
        CollaborationInfo info = new CollaborationInfo();
        info.setSnippetData(snippet);
        Conversation onPicture = new Conversation();
        onPicture.getResourceLink().setCollaborationInfo(info);
        com.synodor.android.model.file.File placeholder = new com.synodor.android.model.file.File();
        placeholder.setFileFormat("IMAGE");
        placeholder.setPreviewName("");
        placeholder.setFileId("f1");
        ConvoMain.openImageSnippetPlaybackFragment(id, item.getResourceType(), "f1", placeholder, null, onPicture, null, null);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ImageSnippetPlaybackFragment.class) != null
                && AppDriver.shown(main, ImageSnippetPlaybackFragment.class).requireView().findViewById(R.id.gallery_image) != null, 5000));
        AppDriver.shown(main, ImageSnippetPlaybackFragment.class).finish();
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ImageSnippetPlaybackFragment.class) == null, 5000));
        // Closed, the playback takes no later storage permission result.
        main.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.tap(window, find(window, "Pump status"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) != null
                && find(AppDriver.shown(main, DetailFragment.class).requireView(), "Gate code") != null
                && AppDriver.middle(comment(AppDriver.shown(main, DetailFragment.class).requireView(), "Gate code").findViewById(R.id.carousel_image_feed)) == 0xFF2E7D32, 15000));
        AppDriver.screenshot(main, "post-comment-picture-bob");
    }

    /** How many of the app's connectivity listeners are comment boxes'. */
    private static long commentBoxConnectivityListeners() throws Exception {
        Field listeners = NetworkConnectivityManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((Set<?>) listeners.get(ConvoInstanceFactory.getInstance().getNetworkConnectivityManager())).stream()
                .filter(l -> l.getClass().getName().startsWith(CommentBox.class.getName() + "$")).count();
    }

    /** A finger's swipe down from the view's middle, through the window. */
    private static void swipeDown(ConvoMain main, View view) {
        View screen = main.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + 100, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + 200, 0));
    }

    /** The audience list's pinned header reads the first row's section and covers that row's own header. */
    private static void assertPinned(View compose, ListView audience, String section) {
        TextView pinned = compose.findViewById(R.id.new_post_separator);
        View header = audience.getChildAt(0).findViewById(R.id.recent_separator_tv);
        assertEquals(section, pinned.getText().toString());
        assertTrue(pinned.isShown() && header.isShown());
        assertEquals(top(header), top(pinned));
        assertTrue(pinned.getHeight() >= header.getHeight());
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The list's position of the person or group with this name. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(String.valueOf(list.getItemAtPosition(i)))) {
                return i;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The shown comment row whose text view shows text. */
    private static View comment(View view, String text) {
        for (View v = find(view, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof CommentBinderCustom) {
                return v;
            }
        }
        throw new AssertionError("no comment " + text);
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text view where its link with this start is drawn, as a finger does. */
    private static boolean tapLink(TextView text, String start) {
        Spanned spanned = (Spanned) text.getText();
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            if (span.getURL().startsWith(start)) {
                int offset = spanned.getSpanStart(span) + 2;
                Layout layout = text.getLayout();
                int line = layout.getLineForOffset(offset);
                float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
                float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
                text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                return text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0)) | true;
            }
        }
        return false;
    }

    /** What the detail's content row loaded into its WebView. */
    static String body(View detail) {
        WebView web = detail.findViewById(R.id.content_listview).findViewById(R.id.link_detail_WebView);
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** What Bob's app reads from the stand-in (he is in the post's audience). */
    private String readAsBob(String path) {
        return AppDriver.read(servers, "bob@example.com", "bob123", path);
    }

}
