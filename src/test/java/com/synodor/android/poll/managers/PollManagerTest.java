package com.synodor.android.poll.managers;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.poll.model.PollOptions;
import com.synodor.android.util.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A text poll, sent as the compose screen sends it (NoteManager.postNote, which hands polls to the
 * poll endpoint), reaches the back-end stand-in, shows in the feed and is voted on from its option
 * row (FeedTextPollAdapter, then PollManager.writeVoteRequest as the feed calls it).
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
    public void pollIsCreatedAndVotedOnInTheFeed() {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        // what NewPostFragment's share button sends for a text poll shared with the group Everyone
        assertTrue(AppDriver.waitFor(() -> ConvoInstanceFactory.getInstance().getGroupManager().getGroupFromId("201") != null, 10000));
        PutNote note = new PutNote();
        note.setType("text");
        note.setTitle("Lunch?");
        note.setCanUserViewResult(1);
        note.setPollCanEnd(0);
        List<PollOptions> options = new ArrayList<>();
        for (String text : new String[]{"Pizza", "Salad"}) {
            PollOptions option = new PollOptions();
            option.setText(text);
            option.setOption_id(UIUtils.generateUniqueId());
            options.add(option);
        }
        note.setOptions(options);
        note.setItemId("pol-" + UUID.randomUUID());
        note.setPermissions(3);
        Mapping everyone = new Mapping();
        everyone.setAccessLevel("ALL");
        everyone.setType("GROUP");
        everyone.setPublishedTo(ConvoInstanceFactory.getInstance().getGroupManager().getGroupFromId("201").getUniqueId());
        note.setMappings(new ArrayList<>(List.of(everyone)));
        ConvoInstanceFactory.getInstance().getNoteManager().postNote(note);
        assertTrue(AppDriver.texts(main).toString(), AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Salad"), 15000));

        row(main.getWindow().getDecorView(), "Salad").performClick();
        assertTrue(AppDriver.waitFor(() -> "Thanks for your vote!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("100% (1)"), 10000));
    }

    /** The clickable row that shows the text. */
    private static View row(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
