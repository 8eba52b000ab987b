package com.synodor.android.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.poll.fragment.VotersPanelFragment;
import com.synodor.android.ui.CommentPanelFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterRecyclerAdapter.NotificationViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

/**
 * A text poll composed on the new post screen (poll button, PollCreateFragment) for the group
 * Everyone reaches the back-end stand-in and the feed, where its option rows (FeedTextPollAdapter)
 * cast a vote, change it, list the option's voters (VotersPanelFragment) and take the vote back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PollManagerTest {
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
    public void pollIsCreatedVotedChangedUndoneAndItsVotersListed() throws Exception {
        // a finger on the screen keeps the windows in touch mode, as on a device (no list selection to keep in view)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        assertTrue(AppDriver.waitFor(() -> ConvoInstanceFactory.getInstance().getGroupManager().getGroupFromId("201") != null, 10000));

        // the group's compose button: a new post for Everyone, turned into a text poll
        ConvoMain.openNewPost(ConvoInstanceFactory.getInstance().getGroupManager().getGroupFromId("201"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.poll_btn) != null && main.findViewById(R.id.poll_btn).isShown(), 10000));
        main.findViewById(R.id.poll_btn).performClick();
        main.findViewById(R.id.poll_from_text).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> views(main.findViewById(R.id.listOptions), R.id.poll_option_et).size() == 2, 10000));
        List<View> options = views(main.findViewById(R.id.listOptions), R.id.poll_option_et);
        // the question and the second option, with the first still blank: nothing to share yet
        ((EditText) options.get(1)).setText("Salad");
        ((EditText) main.findViewById(R.id.titleET)).setText("Lunch?");
        assertFalse(main.findViewById(R.id.share_btn).isEnabled());
        ((EditText) options.get(0)).setText("Pizza");
        ((EditText) options.get(1)).setText("Salad");
        ((EditText) main.findViewById(R.id.titleET)).setText("Lunch?");
        main.findViewById(R.id.userCanViewSwitch).performClick();
        // on a German device the poll ends tomorrow at 10:15, picked under Custom
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        main.findViewById(R.id.pollEndsSwitch).performClick();
        main.findViewById(R.id.dropDownTV).performClick();
        main.findViewById(R.id.customTV).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 5000));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> ((TextView) main.findViewById(R.id.dropDownTV)).getText().toString().endsWith(", 10:15"), 5000));
        Locale.setDefault(device);
        assertTrue(main.findViewById(R.id.share_btn).isEnabled());
        main.findViewById(R.id.share_btn).performClick();
        assertTrue(AppDriver.texts(main).toString(), AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Salad"), 15000));
        assertTrue(AppDriver.texts(main).contains("Lunch?"));
        // posted: nothing is left posting, which would refuse the next shared post and post the poll again on a retry
        assertFalse(ConvoInstanceFactory.getInstance().getNoteManager().isNoteOrLinkPosting());

        row(main, "Salad").performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> "Thanks for your vote!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> "100% (1)".equals(count(main, "Salad")), 10000));

        row(main, "Pizza").performClick();
        confirm("Would you like to change your vote?");
        assertTrue(AppDriver.waitWhileTimePasses(() -> "100% (1)".equals(count(main, "Pizza")) && "0% (0)".equals(count(main, "Salad")), 10000));
        assertTrue(row(main, "Pizza").isSelected());

        TextView[] voter = {null};
        ((View) views(row(main, "Pizza"), R.id.poll_option_count).get(0)).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof VotersPanelFragment
                && (voter[0] = main.findViewById(R.id.voter_name)) != null, 10000));
        assertEquals("Alice Admin", voter[0].getText().toString());
        main.findViewById(R.id.back_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> row(main, "Pizza") != null && row(main, "Pizza").isShown(), 10000));

        row(main, "Pizza").performClick();
        confirm("Would you like to undo your vote?");
        assertTrue(AppDriver.waitWhileTimePasses(() -> "Vote is deleted successfully!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !AppDriver.texts(main).contains("100% (1)"), 10000));
        assertFalse(row(main, "Pizza").isSelected());

        // Bob's comment on her poll, in her notification centre: the swiped row's Reply opens the poll's comments
        ListView feed = main.findViewById(R.id.feed_list_view);
        String id = IntStream.range(0, feed.getCount()).mapToObj(feed::getItemAtPosition)
                .filter(o -> o instanceof FeedItem && "Lunch?".equals(((FeedItem) o).getTitle())).map(o -> ((FeedItem) o).getResourceId()).findFirst().get();
        AppDriver.send(servers, AppDriver.session(servers, "bob@example.com", "bob123"), "PUT", "/welrelor/v3/rest/comments",
                "{\"item_id\": \"" + id + "\", \"comment_text\": \"Salad for me\"}");
        AppDriver.tap(main, main.findViewById(R.id.btn_notifications));
        RecyclerView list = main.findViewById(R.id.notification_recycler_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> notification(list, "commented") != null, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1500); // the list settles
        AppDriver.swipeLeft(main, notification(list, "commented").itemView);
        AppDriver.waitWhileTimePasses(() -> false, 1500);
        AppDriver.tap(main, notification(list, "commented").buttonReply);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof CommentPanelFragment
                && id.equals(((CommentPanelFragment) main.getLastFragment()).getResourceId()), 10000));
        AppDriver.tap(main, AppDriver.shownView(main.getWindow().getDecorView(), R.id.back_btn));
        AppDriver.tap(main, main.findViewById(R.id.btn_feedview));
        assertTrue(AppDriver.waitWhileTimePasses(() -> row(main, "Salad") != null && row(main, "Salad").isShown(), 10000));

        // voted again, then taking the vote back while the back end is gone: the failure is told, not left unsaid
        row(main, "Salad").performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> "100% (1)".equals(count(main, "Salad")), 10000));
        servers.http.stop();
        int toasts = ShadowToast.shownToastCount();
        row(main, "Salad").performClick();
        confirm("Would you like to undo your vote?");
        assertTrue(AppDriver.waitWhileTimePasses(() -> ShadowToast.shownToastCount() > toasts, 10000));
        assertNotEquals("Vote is deleted successfully!", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirm(String question) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The shown result of the option row that shows the text. */
    private static String count(ConvoMain main, String text) {
        TextView count = (TextView) views(row(main, text), R.id.poll_option_count).get(0);
        return count.isShown() ? count.getText().toString() : "";
    }

    /** The shown notification row whose text holds the words, or null. */
    private static NotificationViewHolder notification(RecyclerView list, String words) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder shown = list.getChildViewHolder(list.getChildAt(i));
            if (shown instanceof NotificationViewHolder && ((NotificationViewHolder) shown).notificationTextTV.getText().toString().contains(words)) {
                return (NotificationViewHolder) shown;
            }
        }
        return null;
    }

    /** The clickable row of the feed that shows the text. */
    private static View row(ConvoMain main, String text) {
        for (View v : views(main.findViewById(R.id.feed_list_view), R.id.poll_option_text)) {
            if (text.equals(((TextView) v).getText().toString())) {
                while (!v.hasOnClickListeners()) v = (View) v.getParent();
                return v;
            }
        }
        return null;
    }

    private static List<View> views(View view, int id) {
        List<View> out = new ArrayList<>();
        if (view != null && view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }
}
