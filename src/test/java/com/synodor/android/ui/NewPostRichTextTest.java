package com.synodor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.api.format.RTFormat;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The new post screen's rich-text toolbar: its bold button, hooked by the RTToolbar it sits in,
 * makes what is typed next bold, and the post's body (the editor's HTML) carries it; plain text cut
 * from the body leaves the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPostRichTextTest {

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
    public void boldFromTheToolbarComesOutAsBoldHtml() {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        main.findViewById(R.id.btn_compose).performClick();
        NewPostFragment[] newPost = {null};
        assertTrue(AppDriver.waitFor(() -> (newPost[0] = find(main.getSupportFragmentManager())) != null && newPost[0].getView() != null, 5000));
        RTEditText message = newPost[0].getView().findViewById(R.id.typing_message_box);
        View bold = newPost[0].getView().findViewById(R.id.toolbar_bold);
        message.requestFocus();

        bold.performClick();
        message.getText().insert(message.getSelectionStart(), "Hello");
        bold.performClick();
        message.getText().insert(message.getSelectionStart(), " world");

        assertEquals("<b>Hello</b> world", message.getText(RTFormat.HTML));

        // Plain text cut from the body (its Cut menu item) leaves the rest and goes to the clipboard.
        message.setText("Dock 4 is open");
        message.setSelection(6, 14);
        message.onTextContextMenuItem(android.R.id.cut);
        assertEquals("Dock 4", message.getText().toString());
        assertEquals(" is open", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Emptied, so that leaving the screen saves no draft: this test is about the editor.
        message.setText("");
    }

    private static NewPostFragment find(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            NewPostFragment found = f instanceof NewPostFragment ? (NewPostFragment) f : f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
