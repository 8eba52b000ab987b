package com.synodor.android.ui.group;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A group created from the drawer's "+" through the wizard, where a finger's tap on the label of
 * the set-up page's Next and of the settings page's Create (a LoadingButton) moves it on, also after
 * another group's "invite to group" was opened.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void tapsOnTheLabelsCreateTheGroup() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        // Another group's "invite to group" first: it leaves that group's details to the wizard's pages.
        GroupSettingsTest.openSettings(main, "Field Ops").findViewById(R.id.invite_to_group_layout).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddMembersFragment
                && main.getLastFragment().getView() != null, 5000));
        main.getLastFragment().requireView().findViewById(R.id.back_btn).performClick();
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the drawer takes no second tap within a second
        main.findViewById(R.id.settings_panel_btn).performClick();
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        drawer.getExpandableListAdapter().getGroupView(drawerRow("GROUPS/CHANNELS"), false, null, drawer)
                .findViewById(R.id.create_group).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof CreateGroupFragment
                && main.getLastFragment().getView() != null, 10000));
        View wizard = main.getLastFragment().requireView();
        ViewPager pages = wizard.findViewById(R.id.create_group_view_pager);
        main.findViewById(R.id.group_access_next_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> pages.getCurrentItem() == 1, 5000));

        ((TextView) main.findViewById(R.id.group_name_et)).setText("Night shift");
        AppDriver.tap(wizard, main.findViewById(R.id.setup_group_next_btn));
        // the name is checked for duplicates on the stand-in, then the settings page shows
        assertTrue(AppDriver.waitWhileTimePasses(() -> pages.getCurrentItem() == 2, 10000));
        AppDriver.tap(wizard, ((LoadingButton) main.findViewById(R.id.edit_settings_create_btn)).getButton());
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment, 10000));
        assertTrue(AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "POST",
                "/welrelor/v3/rest/groups", "{\"method\": \"getGroupsInfo\", \"group_name\": \"Night shift\"}").body()
                .contains("\"is_admin\":true"));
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
