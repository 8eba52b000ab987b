package com.synodor.android.emailIntegtration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;


import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.fragments.IntegrationEmailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A mail written from the new post's email option through the user's mailbox is stored as a mail
 * post; its feed menu's reply opens addressed and sent (the feed row previews it as words, not HTML),
 * marks it read and unread as it labels it, and "Delete this email" deletes it on the stand-in; a mail
 * reported as spam leaves the feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EmailPostTest {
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
    public void composeMailThenDeleteIt() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        // a second mail in alice's mailbox, which she reports as spam at the end (the feed's poll brings it in meanwhile)
        AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "PUT", "/welrelor/v3/rest/note",
                "{\"title\": \"Prize draw\", \"body\": \"You have won\", \"origin\": 14, \"webhook_id\": \"mail-101\"}");

        main.openNewPostDirectedTo(((ConvoWebViewFragment) main.getLastFragment()).getDefaultDirectedTo(), null,
                main.getCurrentTab(), null, null, false);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NewPostFragment.class) != null, 10000));
        View newPost = AppDriver.shown(main, NewPostFragment.class).requireView();
        assertTrue(newPost.findViewById(R.id.email_btn).isShown());
        assertTrue(AppDriver.waitWhileTimePasses(() -> {
            AppDriver.tap(main, newPost.findViewById(R.id.email_btn));
            return AppDriver.option("alice@example.com") != null;
        }, 10000));
        assertTrue(AppDriver.tapOption("alice@example.com"));

        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, IntegrationEmailFragment.class) != null, 10000));
        View mail = AppDriver.shown(main, IntegrationEmailFragment.class).requireView();
        ((EditText) mail.findViewById(R.id.toet)).setText("bob@example.com,");
        ((EditText) mail.findViewById(R.id.toet)).append("carol@example.com,");
        ((EditText) mail.findViewById(R.id.subject_et)).setText("Invoice 42");
        ((EditText) mail.findViewById(R.id.typing_message_box)).setText("Attached is the invoice");
        assertTrue(AppDriver.waitFor(() -> mail.findViewById(R.id.share_btn).isEnabled(), 5000));
        // With two addresses the To row grows; the Cc/Bcc button shows its picture and, below it, its whole word.
        ImageButton ccBcc = mail.findViewById(R.id.to_btn);
        TextView ccBccWord = (TextView) AppDriver.shownText(mail.findViewById(R.id.to_layout), "Cc/Bcc");
        RectF picture = new RectF(ccBcc.getDrawable().getBounds());
        ccBcc.getImageMatrix().mapRect(picture);
        picture.offset(ccBcc.getLeft() + ccBcc.getPaddingLeft(), ccBcc.getTop() + ccBcc.getPaddingTop());
        int baseline = ccBccWord.getLineBounds(0, null);
        Paint.FontMetrics font = ccBccWord.getPaint().getFontMetrics();
        RectF word = new RectF(ccBccWord.getLeft() + ccBccWord.getCompoundPaddingLeft() + ccBccWord.getLayout().getLineLeft(0),
                ccBccWord.getTop() + baseline + font.ascent,
                ccBccWord.getLeft() + ccBccWord.getCompoundPaddingLeft() + ccBccWord.getLayout().getLineRight(0),
                ccBccWord.getTop() + baseline + font.descent);
        assertTrue(picture + " " + word, picture.width() > 0 && !RectF.intersects(picture, word)
                && new RectF(ccBcc.getLeft(), ccBcc.getTop(), ccBcc.getRight(), ccBcc.getBottom()).contains(word));
        AppDriver.screenshot(main, "email-compose");
        AppDriver.tap(main, mail.findViewById(R.id.share_btn));

        // Stored as a mail post (IMAP origin) and listed in the feed.
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && item(main, "Invoice 42") != null, 15000));
        FeedItem item = item(main, "Invoice 42");
        assertEquals(14, item.getOrigin());

        // Reply from the mail's menu opens with the mail's To (the mailbox's own mail) and a "Re:" subject; it is sent as a comment.
        String note = "/welrelor/v3/rest/note?item_id=" + item.getResourceId();
        emailOptions(main);
        assertTrue(AppDriver.tapOption("Reply to this email"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, IntegrationEmailFragment.class) != null
                && "Re: Invoice 42".equals(text(main, R.id.subject_et)) && text(main, R.id.toet).contains("bob@example.com"), 15000));
        View reply = AppDriver.shown(main, IntegrationEmailFragment.class).requireView();
        ((EditText) reply.findViewById(R.id.typing_message_box)).getText().insert(0, "Paid, thanks");
        assertTrue(AppDriver.waitFor(() -> reply.findViewById(R.id.share_btn).isEnabled(), 5000));
        AppDriver.screenshot(main, "email-reply");
        AppDriver.tap(main, reply.findViewById(R.id.share_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, IntegrationEmailFragment.class) == null
                && readAsAlice(note).contains("\"comments_count\":\"1\""), 10000));
        AppDriver.tap(main, AppDriver.shownView(main.getWindow().getDecorView(), R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment, 5000));
        // The feed row's comment preview shows the reply as its words, not its HTML.
        View feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shownView(feed, R.id.stream_comment_content) instanceof TextView
                && ((TextView) AppDriver.shownView(feed, R.id.stream_comment_content)).getText().toString().contains("Paid, thanks"), 30000));
        String preview = ((TextView) AppDriver.shownView(feed, R.id.stream_comment_content)).getText().toString();
        assertTrue(preview, preview.startsWith("Paid, thanks") && preview.contains("<alice@example.com> wrote:")
                && !preview.contains("<br>") && !preview.contains("&lt;") && !preview.contains("href"));
        AppDriver.screenshot(main, "email-reply-feed");

        // Delivered unread, the mail's menu offers "Mark as read" and its tap marks it read; then the reverse.
        emailOptions(main);
        assertTrue(AppDriver.tapOption("Mark as read"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsAlice(note).contains("\"state\":\"READ\"")
                && "Marked as read successfully".equals(ShadowToast.getTextOfLatestToast()), 10000));
        emailOptions(main);
        assertTrue(AppDriver.tapOption("Mark as unread"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsAlice(note).contains("\"state\":\"UnREAD\"")
                && "Marked as unread successfully".equals(ShadowToast.getTextOfLatestToast()), 10000));

        emailOptions(main);
        assertTrue(AppDriver.tapOption("Delete this email"));
        assertTrue(AppDriver.tapOption("Delete"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> "Email deleted successfully".equals(ShadowToast.getTextOfLatestToast())
                && readAsAlice(note).contains("no longer exists"), 10000));

        // Report spam asks first; its "Mark as Spam" takes the mail out of the feed, also on a fresh read.
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.feedRow(main, "Prize draw") != null, 40000));
        emailOptions(main, "Prize draw");
        assertTrue(AppDriver.tapOption("Report spam"));
        AppDriver.screenshot(main, "email-spam-confirm");
        assertTrue(AppDriver.tapOption("Mark as Spam"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> "Marked as spammed successfully".equals(ShadowToast.getTextOfLatestToast())
                && !feedAsAlice().contains("Prize draw"), 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> item(main, "Prize draw") == null, 40000));
        AppDriver.screenshot(main, "email-spam-gone");
    }

    /** The mail row's menu, then its "Email options..." */
    private static void emailOptions(ConvoMain main) {
        emailOptions(main, "Invoice 42");
    }

    private static void emailOptions(ConvoMain main, String title) {
        AppDriver.waitWhileTimePasses(() -> false, 1500); // the feed shows the row again with its new state
        View row = AppDriver.feedRow(main, title);
        assertNotNull(row);
        AppDriver.tap(main, row.findViewById(R.id.more_options_btn));
        assertTrue(AppDriver.tapOption("Email options..."));
    }

    private static String text(ConvoMain main, int id) {
        return ((android.widget.TextView) AppDriver.shown(main, IntegrationEmailFragment.class).requireView().findViewById(id)).getText().toString();
    }

    private static FeedItem item(ConvoMain main, String title) {
        ListView feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        for (int i = 0; feed != null && i < feed.getCount(); i++) {
            Object row = feed.getItemAtPosition(i);
            if (row instanceof FeedItem && title.equals(((FeedItem) row).getTitle())) {
                return (FeedItem) row;
            }
        }
        return null;
    }

    private String feedAsAlice() {
        try {
            return AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "POST",
                    "/fs/welrelor/feed/fetch", "{\"fromIndex\": 0, \"itemsCount\": 20}").body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String readAsAlice(String path) {
        return AppDriver.read(servers, "alice@example.com", "alice123", path);
    }

}
