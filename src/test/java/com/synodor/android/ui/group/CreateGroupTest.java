package com.synodor.android.ui.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.widget.LoadingButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A private group created from the drawer's "+" through the wizard by a finger's taps on its pages
 * (the private row, Next, Invite members, a teammate's row, Invite), as the stand-in then holds it,
 * also after another group's "invite to group" was opened and searched for a name no one has.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreateGroupTest {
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
    public void privateGroupWithATeammate() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        // Another group's "invite to group" first: it leaves that group's details to the wizard's pages.
        AppDriver.tap(main, GroupSettingsTest.openSettings(main, "Field Ops").findViewById(R.id.invite_to_group_layout));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddMembersFragment
                && main.getLastFragment().getView() != null, 5000));
        // a name that matches no one leaves the list's no-match row
        ((TextView) main.getLastFragment().requireView().findViewById(R.id.new_contact_et)).setText("No one");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.no_contact_message) != null
                && main.findViewById(R.id.no_contact_message).isShown(), 5000));
        AppDriver.screenshot(main, "group-invite-no-match");
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.back_btn));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the drawer takes no second tap within a second
        main.findViewById(R.id.settings_panel_btn).performClick();
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        drawer.getExpandableListAdapter().getGroupView(drawerRow("GROUPS/CHANNELS"), false, null, drawer)
                .findViewById(R.id.create_group).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof CreateGroupFragment
                && main.getLastFragment().getView() != null, 10000));
        View window = main.getWindow().getDecorView();
        ViewPager pages = main.getLastFragment().requireView().findViewById(R.id.create_group_view_pager);
        AppDriver.tap(window, main.findViewById(R.id.private_group_layout));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.private_group_selected_btn).isSelected(), 2000));
        AppDriver.screenshot(main, "group-new-access");
        AppDriver.tap(window, main.findViewById(R.id.group_access_next_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> pages.getCurrentItem() == 1, 5000));

        TextView name = main.findViewById(R.id.group_name_et);
        name.setText("N"); // a one-letter name may go on, an emptied one may not
        assertTrue(main.findViewById(R.id.setup_group_next_btn_container).isEnabled());
        name.setText("");
        assertFalse(main.findViewById(R.id.setup_group_next_btn_container).isEnabled());
        name.setText("Night shift");
        AppDriver.screenshot(main, "group-new-setup");
        AppDriver.tap(window, main.findViewById(R.id.setup_group_next_btn));
        // the name is checked for duplicates on the stand-in, then the settings page shows
        assertTrue(AppDriver.waitWhileTimePasses(() -> pages.getCurrentItem() == 2, 10000));
        AppDriver.screenshot(main, "group-new-settings");
        AppDriver.tap(window, main.findViewById(R.id.edit_settings_invite_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> pages.getCurrentItem() == 3 && row(main, "Bob Baker") != null, 5000));
        AppDriver.tap(window, row(main, "Bob Baker"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> pages.findViewById(R.id.invite_btn).isShown(), 2000));
        AppDriver.screenshot(main, "group-new-members");
        AppDriver.tap(window, pages.findViewById(R.id.invite_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment, 10000));
        String night = AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "POST",
                "/welrelor/v3/rest/groups", "{\"method\": \"getGroupsInfo\", \"group_name\": \"Night shift\"}").body();
        assertTrue(night, night.contains("\"is_admin\":true") && night.contains("\"access\":\"PRIVATE\"") && night.contains("\"user_id\":\"102\""));
    }

    /** The shown row of the wizard's people list that holds the name. */
    private static View row(ConvoMain main, String name) {
        ListView list = main.getLastFragment().requireView().findViewById(R.id.add_members_list_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return list.getChildAt(i);
        }
        return null;
    }

    private static int drawerRow(String title) {
        for (int i = 0; i < LeftNavDrawerListAdapter.getLeftDrawerListItems().size(); i++) {
            if (title.equals(LeftNavDrawerListAdapter.getLeftDrawerListItems().get(i).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }
}
