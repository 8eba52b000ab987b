package com.onegravity.rteditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.toolbar.RTToolbarImageButton;
import com.synodor.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The post editor as NewPostFragment.initRTEditor wires it: an RTManager joining the message box
 * and the toolbar with its buttons (the bold button through NewPostFragment itself is in
 * NewPostRichTextTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RTManagerTest {

    private RTEditText messageBox;
    private RTToolbarImageButton bold;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RTToolbar rtToolbar = new RTToolbar(activity);
        bold = new RTToolbarImageButton(activity);
        bold.setId(R.id.toolbar_bold);
        rtToolbar.addView(bold);
        messageBox = new RTEditText(activity);
        LinearLayout bottomBar = new LinearLayout(activity);
        bottomBar.addView(rtToolbar);
        bottomBar.addView(messageBox);
        activity.setContentView(bottomBar);

        RTManager manager = new RTManager(new RTApi(activity, new RTProxyImpl(activity),
                new RTMediaFactoryImpl(activity, true)), null);
        manager.registerToolbar(bottomBar, null, rtToolbar);
        manager.registerEditor(messageBox, true);
        messageBox.setRichTextEditing(true, "");
        messageBox.requestFocus();
    }

    /**
     * Editing a post loads its HTML and saves the editor's HTML: lists, colours and links must
     * come back, and text must stay escaped.
     */
    @Test
    public void editedPostKeepsItsFormatting() {
        String body = "a &amp; b<ol><li>one</li><li>two</li></ol><ul><li><span style=\"color:#a8a8a8;\">grey</span></li></ul>"
                + "<a href=\"convo:/v1/1/feed\">@Ann</a><br>end";
        messageBox.setRichTextEditing(true, body);

        assertEquals(body, messageBox.getText(RTFormat.HTML));
    }
}
