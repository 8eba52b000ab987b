package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synodor.android.model.post.SearchFilterData;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterRecyclerAdapter.NotificationViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * ConvoMain as the app joins it: launched from SplashActivity, its first-run pages swiped through,
 * signed in through the login screen against the back-end stand-in, the feed with the posts the
 * stand-in holds, each tab of the bottom bar, and the drawer's views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConvoMainTest {
    private StandIns servers;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        AppDriver.hostServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    /**
     * One path, as a user takes it (the app keeps its managers for the life of the process, so the
     * path runs once): a wrong password is refused on the login screen; Alice's first sign-in shows
     * the feed with Bob's post; her notification centre shows his mention of her and his comment on
     * her post, each with its kind's icon, and a tap on his comment's or his like's row opens her post;
     * each tab opens what ConvoMain routes it to, the chats tab headed by its search box; the drawer's
     * Mentions row opens the filtered feed.
     */
    @Test
    public void signsInShowsTheFeedOpensEachTabAndTheDrawerViews() throws Exception {
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Dock 4", "Dock 4 is open again from noon.");
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Crane",
                "<a href=\\\"/feed?q=from%3A%22101%22\\\">@Alice</a> the crane is free");
        ConvoMain main = launchToLogin();

        AppDriver.signInOnScreen(main, "alice@example.com", "not-her-password");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.forgot_password_textview).getVisibility() == View.VISIBLE, 10000));
        assertFalse(ConvoInstanceFactory.getInstance(main).getAppSessionManager().isLoggedIn());
        assertTrue(main.getLastFragment() instanceof ConvoLoginFragment);
        assertTrue(main.findViewById(R.id.edit_user_email).isShown());
        AppDriver.waitWhileTimePasses(() -> false, 1000);

        signInToFeed(main);
        String berth = bobCommentsOnAlicesPost();
        AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Dock 4 is open again from noon."), 10000);
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains("Dock 4 is open again from noon."));

        // The first-run tips cover the screen, each tab they name under its copy: a tap on Notifications opens it and closes them.
        assertTrue("first-run tips", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.overelay_got_it_btn).isShown(), 5000));
        AppDriver.tap(main, main.findViewById(R.id.btn_notifications));
        assertTrue("notifications", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NotificationCenterFragment.class) != null
                && AppDriver.shown(main, NotificationCenterFragment.class).isVisible(), 5000));
        assertFalse("tips closed", main.findViewById(R.id.interaction_blocking_overlay).isShown());
        markReadFromTheSwipedRow(main);
        opensThePostFromItsRows(main, berth, likeAndReplyToBobsComment(main, berth));
        openTab(main, R.id.btn_chats, ChatsListFragment.class);
        // No teammate of hers is online: the chats list still heads its rows with its search box.
        View chats = AppDriver.shown(main, ChatsListFragment.class).requireView();
        assertTrue("chats search", AppDriver.waitWhileTimePasses(() -> chats.findViewById(R.id.chat_users_search) != null
                && chats.findViewById(R.id.chat_users_search).isShown(), 5000));
        openTab(main, R.id.btn_searchview, SearchFragment.class);
        openTab(main, R.id.btn_feedview, ConvoWebViewFragment.class);

        AppDriver.tapDrawerRow(main, "direc");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && main.getLastFragment().isVisible(), 5000));
        SearchFilterData mentioned = ((ConvoFilteredWebViewFragment) main.getLastFragment()).getPostSearchFilterWrapper()
                .getPostSearchFilter().getFilter().get(0);
        assertEquals("to", mentioned.getType());
        assertEquals("101", mentioned.getValue());
        openTab(main, R.id.btn_compose, NewPostFragment.class);
    }

    /**
     * Bob's mention of Alice in her notification centre: a swipe to the left opens the row's buttons
     * in its place; a tap on Mark read marks it read on the stand-in and closes the row, read.
     */
    private void markReadFromTheSwipedRow(ConvoMain main) throws Exception {
        RecyclerView list = main.findViewById(R.id.notification_recycler_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> craneRow(list) != null, 10000));
        // The feed asked her once for storage access for its camera roll: she doesn't allow it.
        assertTrue(AppDriver.waitWhileTimePasses(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog asked = ShadowDialog.getLatestDialog();
        AppDriver.tap(asked.getWindow().getDecorView(), AppDriver.shownText(asked.getWindow().getDecorView(), "DON'T ALLOW"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !asked.isShowing(), 5000));
        AppDriver.waitWhileTimePasses(() -> false, 1500); // the list settles on its first notification
        NotificationViewHolder row = craneRow(list);
        assertTrue(shows(row.notificationTypeIconIV, R.drawable.ncf_mention_icon));
        // The kind's badge sits in the avatar's corner, clear of Bob's initials; the header's Menu carries its word.
        assertTrue(row.notificationTypeIconIV.getWidth() * 5 <= row.notificationThumbnailIV.getWidth() * 2);
        assertTrue(AppDriver.texts(AppDriver.shown(main, NotificationCenterFragment.class).requireView()).contains("Menu"));
        assertEquals("Mark read", row.buttonMarkText.getText().toString());
        swipeOpen(main, row, row.buttonMark, "notification-row-open");
        AppDriver.tap(main, row.buttonMark);
        String cookie = AppDriver.session(servers, "alice@example.com", "alice123");
        assertTrue(AppDriver.waitWhileTimePasses(() -> stored(cookie).contains("\"isRead\":1"), 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> craneRow(list) != null && craneRow(list).notificationContainer.getTranslationX() == 0
                && craneRow(list).notificationContainer.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) craneRow(list).notificationContainer.getBackground()).getColor() == Color.WHITE, 5000));
        assertEquals("Mark unread", craneRow(list).buttonMarkText.getText().toString());
        AppDriver.screenshot(main, "notification-marked-read");
    }

    /**
     * Bob's comment on Alice's post, in her notification centre with the comment's icon and Reply: the
     * swiped row's Reply, on a post her app hasn't loaded (posted after her feed, never opened), opens
     * the post's comments with his highlighted, and the comment box sends her reply to it; back in the
     * centre, the row's Like likes his comment on the stand-in, not her post; his comment's id.
     */
    private String likeAndReplyToBobsComment(ConvoMain main, String post) throws Exception {
        RecyclerView list = main.findViewById(R.id.notification_recycler_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> row(list, "commented") != null, 10000));
        NotificationViewHolder row = row(list, "commented");
        assertTrue(shows(row.notificationTypeIconIV, R.drawable.ncf_comment_icon));
        assertEquals("Reply", row.buttonReplyText.getText().toString());
        String likes = "/welrelor/v3/rest/likes?item_id=" + post;
        String bobs = JsonParser.parseString(AppDriver.read(servers, "bob@example.com", "bob123", likes)).getAsJsonObject()
                .getAsJsonObject("comments").keySet().iterator().next();
        assertNull(ConvoInstanceFactory.getInstance(main).getFeedManager().getItemDetail(post));
        swipeOpen(main, row, row.buttonReply, "notification-comment-open");
        AppDriver.tap(main, row.buttonReply);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) != null
                && AppDriver.texts(AppDriver.shown(main, DetailFragment.class).requireView()).contains("Berth 7 takes the Osaka ship"), 10000));
        // The panel shows his comment highlighted before she writes her reply, and opened with no fault (ConvoMain logs what a shown screen throws).
        assertTrue(AppDriver.waitWhileTimePasses(() -> highlighted(AppDriver.shown(main, DetailFragment.class).requireView(), "Berth 7 takes the Osaka ship"), 5000));
        assertEquals(List.of(), ShadowLog.getLogsForTag("Exception Show Fragment"));
        AppDriver.screenshot(main, "notification-reply");
        // Her reply from the comment box is stored as a reply to his comment.
        View detail = AppDriver.shown(main, DetailFragment.class).requireView();
        EditText writeBar = detail.findViewById(R.id.content_edit_text_writebar);
        writeBar.append(" thanks");
        AppDriver.tap(main, detail.findViewById(R.id.send_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.read(servers, "bob@example.com", "bob123", "/fs/welrelor/feed/conversations?resource_id=" + post)
                .contains("\"replied_to_comment_id\":\"" + bobs + "\""), 10000));
        backToTheCentre(main);
        assertTrue(AppDriver.waitWhileTimePasses(() -> row(list, "commented") != null, 5000));
        NotificationViewHolder replied = row(list, "commented");
        swipeOpen(main, replied, replied.buttonLike, "notification-comment-replied");
        AppDriver.tap(main, replied.buttonLike);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.read(servers, "bob@example.com", "bob123", likes).contains("\"like_by\":\"101\""), 10000));
        JsonObject liked = JsonParser.parseString(AppDriver.read(servers, "bob@example.com", "bob123", likes)).getAsJsonObject();
        assertEquals("102", liked.getAsJsonObject("like_info").get("like_by").getAsString());
        assertEquals("101", liked.getAsJsonObject("comments").getAsJsonObject(bobs).get("like_by").getAsString());
        assertTrue(AppDriver.waitWhileTimePasses(() -> row(list, "commented").notificationContainer.getTranslationX() == 0, 5000));
        NotificationViewHolder likedRow = row(list, "commented");
        swipeOpen(main, likedRow, likedRow.buttonReply, "notification-comment-liked");
        assertEquals("Unlike", row(list, "commented").buttonLikeText.getText().toString());
        return bobs;
    }

    /**
     * A tap on a row opens the post by the link the centre builds from the notification's path, which
     * rendered with no fault: his like's row opens her post (and closes the comment's open row), his
     * comment's row her post with his comment highlighted.
     */
    private void opensThePostFromItsRows(ConvoMain main, String post, String comment) throws Exception {
        RecyclerView list = main.findViewById(R.id.notification_recycler_view);
        assertTrue(ShadowLog.getLogsForTag("NotificationRenderingHandler").stream().noneMatch(log -> log.msg.startsWith("Exception while processing notification")));
        for (String words : List.of("liked", "commented")) {
            assertTrue(words, AppDriver.waitWhileTimePasses(() -> row(list, words) != null && row(list, words).notificationContainer.getTranslationX() == 0, 5000));
            String link = String.valueOf(row(list, words).notificationObjectPresentable.getLink());
            assertTrue(link, link.endsWith("/apps/6/message/" + post + (words.equals("liked") ? "" : "?comment=" + comment)));
            AppDriver.tap(main, row(list, words).notificationContainer);
            assertTrue(words, AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) != null
                    && post.equals(AppDriver.shown(main, DetailFragment.class).getResourceId())
                    && AppDriver.texts(AppDriver.shown(main, DetailFragment.class).requireView()).contains("Berth 7"), 10000));
            if (words.equals("commented")) {
                assertTrue(AppDriver.waitWhileTimePasses(() -> highlighted(AppDriver.shown(main, DetailFragment.class).requireView(), "Berth 7 takes the Osaka ship"), 5000));
            }
            AppDriver.screenshot(main, "notification-row-" + words);
            backToTheCentre(main);
        }
    }

    /** Back from the screens a row opened to the notification centre, its tab bar shown. */
    private static void backToTheCentre(ConvoMain main) {
        for (int i = 0; i < 3 && !main.findViewById(R.id.btn_chats).isShown(); i++) {
            AppDriver.tap(main, AppDriver.shownView(main.getWindow().getDecorView(), R.id.back_btn));
            AppDriver.waitWhileTimePasses(() -> false, 1000);
        }
    }

    /** Alice's post, and Bob's comment on it and his like of it through the back end's HTTP API, as his own app sends them; the post's id. */
    private String bobCommentsOnAlicesPost() throws Exception {
        String note = AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "PUT", "/welrelor/v3/rest/note",
                "{\"title\": \"Berth 7\", \"body\": \"Berth 7 is free from noon.\"}").body();
        String id = JsonParser.parseString(note).getAsJsonObject().get("item_id").getAsString();
        AppDriver.send(servers, AppDriver.session(servers, "bob@example.com", "bob123"), "PUT", "/welrelor/v3/rest/comments",
                "{\"item_id\": \"" + id + "\", \"comment_text\": \"Berth 7 takes the Osaka ship\"}");
        AppDriver.send(servers, AppDriver.session(servers, "bob@example.com", "bob123"), "POST", "/welrelor/v3/rest/like",
                "{\"resource_id\": \"" + id + "\", \"action\": \"like\"}");
        return id;
    }

    /** The shown row of Bob's mention of Alice in her notification centre, or null. */
    private static NotificationViewHolder craneRow(RecyclerView list) {
        return row(list, "Crane");
    }

    /** The shown notification row whose text holds the words, or null. */
    private static NotificationViewHolder row(RecyclerView list, String words) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder shown = list.getChildViewHolder(list.getChildAt(i));
            if (shown instanceof NotificationViewHolder && shown.itemView.isShown()
                    && ((NotificationViewHolder) shown).notificationTextTV.getText().toString().contains(words)) {
                return (NotificationViewHolder) shown;
            }
        }
        return null;
    }

    /** Whether the shown comment with this text lies on the highlighted comment's background. */
    private static boolean highlighted(View panel, String text) {
        View view = AppDriver.shownText(panel, text);
        while (view != null && view.getId() != R.id.comment_inner_container) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.getBackground() instanceof BitmapDrawable;
    }

    /** Whether the image view shows the drawable's picture. */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) view.getContext().getDrawable(drawable)).getBitmap());
    }

    /** Alice's notifications as the stand-in holds them. */
    private String stored(String cookie) {
        try {
            return AppDriver.send(servers, cookie, "GET", "/welrelor/v3/rest/notifications?method=getOlderNotificationCollectionForGivenTimestamAndLimit&limit=10", null).body();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Swipes the row open; drawn, the open row sizes its buttons to the row: the button is waited for, then drawn again. */
    private static void swipeOpen(ConvoMain main, NotificationViewHolder row, View button, String screen) throws Exception {
        AppDriver.swipeLeft(main, row.itemView);
        AppDriver.waitWhileTimePasses(() -> false, 1500);
        AppDriver.screenshot(main, screen);
        assertTrue(AppDriver.waitWhileTimePasses(() -> button.getHeight() > 0, 5000));
        AppDriver.screenshot(main, screen);
    }

    /** SplashActivity hands on to ConvoMain, which shows the login screen (after the first-run pages). */
    private static ConvoMain launchToLogin() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConvoMain.class.getName(), next.getComponent().getClassName());
        ConvoMain main = Robolectric.buildActivity(ConvoMain.class, next).setup().get();
        AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.buttonSignIn) != null || main.findViewById(R.id.edit_user_email) != null, 10000);
        throughFirstRunPages(main);
        AppDriver.tap(main, main.findViewById(R.id.buttonSignIn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.edit_user_email) != null, 10000));
        return main;
    }

    /** A first run's pages: each is swiped to and plays its animation; each shows its pictures, pages 1, 3 and 4 their texts. */
    private static void throughFirstRunPages(ConvoMain main) {
        ViewPager pager = main.findViewById(R.id.viewPagerOnBoarding);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, true);
            AppDriver.waitWhileTimePasses(() -> false, 3000);
        }
        for (int page = 0; page < pager.getChildCount(); page++) {
            ViewGroup shown = (ViewGroup) pager.getChildAt(page);
            boolean drawn = false;
            for (int i = 0; i < shown.getChildCount(); i++) {
                View child = shown.getChildAt(i);
                drawn |= child.isShown() && child.getWidth() > 0
                        && (child.getBackground() != null || child instanceof ImageView && ((ImageView) child).getDrawable() != null);
            }
            assertTrue("page " + page, drawn);
        }
        assertTrue(AppDriver.texts(main).containsAll(List.of("New post for the team", "Looks good", "Twitter", "Gmail", "Dropbox", "Sign in")));
    }

    /** Alice's first sign-in: she picks the home feed as her default view and cancels the invite screen. */
    private static void signInToFeed(ConvoMain main) {
        AppDriver.signInOnScreen(main, "alice@example.com", "alice123");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.id_radio_group) != null
                && ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildCount() > 0, 20000));
        AppDriver.tap(main, ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildAt(0));
        AppDriver.tap(main, main.findViewById(R.id.get_started_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.cancel_invite_page2) != null
                && main.findViewById(R.id.cancel_invite_page2).isShown(), 10000));
        AppDriver.tap(main, main.findViewById(R.id.cancel_invite_page2));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && main.getLastFragment().isVisible(), 10000));
    }

    /** Taps a tab and waits until a fragment of exactly the class ConvoMain routes it to is shown. */
    private static void openTab(ConvoMain main, int button, Class<?> shown) {
        AppDriver.tap(main, main.findViewById(button));
        assertTrue(shown.getSimpleName(), AppDriver.waitWhileTimePasses(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass() == shown && f.isVisible()), 5000));
    }
}
