package com.synodor.android.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.util.AlertSettingsUtils;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A group's settings, opened from its feed's header: the administrator edits the description,
 * stops members leaving, makes the group secret and stops members inviting (privacy and
 * permissions), approves a join request, removes a member and deletes the group; a member leaves
 * another group.
 * Each is read back from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupSettingsTest {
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
    public void editApproveRemoveDeleteAndLeave() throws Exception {
        String carol = AppDriver.session(servers, "carol@example.com", "carol123&mfa_method=V_EMAIL&mfa_code=424242");
        AppDriver.send(servers, carol, "POST", "/welrelor/v3/rest/groups", "{\"method\": \"requestToJoinGroup\", \"group_id\": \"202\"}");
        String bob = AppDriver.session(servers, "bob@example.com", "bob123");
        String night = AppDriver.send(servers, bob, "POST", "/welrelor/v3/rest/groups",
                "{\"method\": \"createGroup\", \"name\": \"Night shift\", \"users_to_invite\": [\"101\"]}").body()
                .replaceAll(".*?\"group_id\":\"(\\d+)\".*", "$1");
        for (String more : new String[] {"Stores", "Warehouse", "Yard"}) { // more private groups than the drawer's three
            AppDriver.send(servers, bob, "POST", "/welrelor/v3/rest/groups", "{\"method\": \"createGroup\", \"name\": \"" + more + "\", \"users_to_invite\": [\"101\"]}");
        }
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        View window = main.getWindow().getDecorView();
        // The feed's camera roll asked for storage access; she declines.
        dialogButton("DON'T ALLOW");
        AppDriver.tapDrawerRow(main, "more"); // See more...: her groups past the drawer's three, each with its Settings
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupListFragment
                && rowWith(main, R.id.groups_listview, "Yard") != null, 5000));
        AppDriver.screenshot(main, "group-list");
        // One PRIVATE heading shows after a search and after coming back from a group's settings.
        TextView search = main.getLastFragment().requireView().findViewById(R.id.search_field);
        AppDriver.tap(main, search);
        search.setText("Night");
        assertTrue(AppDriver.waitWhileTimePasses(() -> rowWith(main, R.id.groups_listview, "Yard") == null && oneHeading(main), 5000));
        AppDriver.screenshot(main, "group-list-search");
        search.setText("");
        assertTrue(AppDriver.waitWhileTimePasses(() -> rowWith(main, R.id.groups_listview, "Yard") != null, 5000));
        AppDriver.tap(window, rowWith(main, R.id.groups_listview, "Night shift").findViewById(R.id.settings_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupSettingsFragment
                && AppDriver.texts(main).contains("Night shift"), 10000));
        tap(main, R.id.back_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupListFragment && oneHeading(main), 5000));
        AppDriver.screenshot(main, "group-list-back");
        ListView groups = main.getLastFragment().requireView().findViewById(R.id.groups_listview);
        AppDriver.tapRow(window, groups, groups.getPositionForView(rowWith(main, R.id.groups_listview, "Yard")));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && AppDriver.texts(main.getLastFragment().requireView()).contains("Yard"), 10000));
        AppDriver.tapOption("DON'T ALLOW");
        AppDriver.screenshot(main, "group-list-row-feed");

        View settings = openSettings(main, "Field Ops");
        AppDriver.tapOption("DON'T ALLOW"); // a group's feed asks again, when it does
        ImageView hide = settings.findViewById(R.id.hide_post_switch);
        assertTrue("Hide takes taps once the group's details are in", AppDriver.waitWhileTimePasses(hide::isEnabled, 5000));
        Drawable shown = hide.getDrawable();
        AppDriver.tap(main, hide);
        assertTrue("Hide is ticked", hide.getDrawable() != shown);
        // A new title found free as she moves on to the description, then changed to another group's: Done warns, saves nothing.
        TextView title = settings.findViewById(R.id.group_title_et);
        title.setText("Field crew");
        AppDriver.tap(main, settings.findViewById(R.id.group_desc_et));
        View checking = settings.findViewById(R.id.loading_indicator), taken = settings.findViewById(R.id.duplicate_groups_help_tv);
        assertTrue(AppDriver.waitWhileTimePasses(() -> !checking.isShown(), 5000));
        title.setText("Night shift");
        AppDriver.tap(window, settings.findViewById(R.id.done_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> taken.isShown() && !checking.isShown(), 5000));
        title.setText("Field Ops");
        ((TextView) settings.findViewById(R.id.group_desc_et)).setText("Yard and field work");
        AppDriver.tap(window, settings.findViewById(R.id.done_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail("202").contains("\"description\":\"Yard and field work\"")
                && detail("202").contains("\"hide_from_feed_for_this_user\":1") && !(main.getLastFragment() instanceof GroupSettingsFragment), 10000));

        tap(main, R.id.group_settings_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Join requests (1)"), 10000));
        AppDriver.screenshot(main, "group-settings");
        TextView description = main.getLastFragment().requireView().findViewById(R.id.group_desc_et);
        description.setText("Yard work"); // not saved yet: it stays while the settings reload below
        tap(main, R.id.permissions_privacy_layout);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof PrivacyAndPermissionsFragment
                && !main.getLastFragment().requireView().findViewById(R.id.access_restrict_overlay).isShown(), 5000));
        tap(main, R.id.leave_switch);
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail("202").contains("\"members_can_leave\":0"), 10000));
        // Group privacy off makes the group secret, and members may no longer invite; privacy on makes it private
        // again (its join requests show). The chat alerts' Sound stays as it was.
        boolean sound = AlertSettingsUtils.isSoundEnabled(main);
        tap(main, R.id.privacy_acccess_switch);
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail("202").contains("\"access\":\"SECRET\""), 10000));
        tap(main, R.id.members_can_invite_switch);
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail("202").contains("\"members_can_invite\":0"), 10000));
        AppDriver.screenshot(main, "group-privacy");
        assertEquals("Sound", sound, AlertSettingsUtils.isSoundEnabled(main));
        tap(main, R.id.privacy_acccess_switch);
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail("202").contains("\"access\":\"PRIVATE\""), 10000));
        tap(main, R.id.back_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupSettingsFragment, 5000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Join requests (1)"), 10000)); // reloaded, private again
        assertEquals("Yard work", description.getText().toString());
        tap(main, R.id.members_requests_layout);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof MemberRequestsFragment
                && rowWith(main, R.id.requests_listview, "Carol Cole") != null, 5000));
        AppDriver.screenshot(main, "group-join-requests");
        AppDriver.tap(window, rowWith(main, R.id.requests_listview, "Carol Cole").findViewById(R.id.accept_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail("202").contains("\"user_id\":\"103\""), 10000));
        tap(main, R.id.back_btn);

        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupSettingsFragment, 5000));
        tap(main, R.id.members_layout);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupMembersFragment
                && rowWith(main, R.id.group_members_listview, "Bob Baker") != null, 5000));
        AppDriver.screenshot(main, "group-members");
        AppDriver.tap(window, rowWith(main, R.id.group_members_listview, "Bob Baker").findViewById(R.id.cross_btn));
        dialogButton("Remove");
        assertTrue(AppDriver.waitWhileTimePasses(() -> !detail("202").contains("\"user_id\":\"102\""), 10000));
        tap(main, R.id.back_btn);

        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupSettingsFragment, 5000));
        tap(main, R.id.delete_group_btn);
        dialogButton("Delete");
        assertTrue(AppDriver.waitWhileTimePasses(() -> detail("202").contains("No such group")
                && !(main.getLastFragment() instanceof GroupSettingsFragment), 10000));

        settings = openSettings(main, "Night shift");
        assertFalse(settings.findViewById(R.id.delete_group_btn).isShown());
        AppDriver.screenshot(main, "group-settings-member");
        tap(main, R.id.leave_group_btn);
        dialogButton("Leave");
        assertTrue(AppDriver.waitWhileTimePasses(() -> !detail(night).contains("\"user_id\":\"101\"")
                && !(main.getLastFragment() instanceof GroupSettingsFragment), 10000));
    }

    /** The group's details as its creator reads them from the stand-in. */
    private String detail(String groupId) {
        try {
            String creator = "202".equals(groupId) ? "alice@example.com" : "bob@example.com";
            return AppDriver.send(servers, AppDriver.session(servers, creator, creator.startsWith("alice") ? "alice123" : "bob123"),
                    "POST", "/welrelor/v3/rest/groups", "{\"method\": \"getGroupDetails\", \"group_id\": \"" + groupId + "\"}").body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The drawer's row of the group opens its feed, whose header's settings button opens its settings. */
    static View openSettings(ConvoMain main, String group) {
        main.findViewById(R.id.settings_panel_btn).performClick();
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        int row = 0;
        while (!group.equals(LeftNavDrawerListAdapter.getLeftDrawerListItems().get(row).getTitle())) {
            row++;
        }
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(row)), row);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment().getView() != null
                && main.getLastFragment().requireView().findViewById(R.id.group_settings_btn) != null
                && main.getLastFragment().requireView().findViewById(R.id.group_settings_btn).isShown(), 10000));
        tap(main, R.id.group_settings_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupSettingsFragment
                && AppDriver.texts(main).contains(group), 10000));
        return main.getLastFragment().requireView();
    }

    /** A finger's tap on the shown screen's view with the id. */
    private static void tap(ConvoMain main, int id) {
        AppDriver.tap(main.getWindow().getDecorView(), main.getLastFragment().requireView().findViewById(id));
    }

    private static View rowWith(ConvoMain main, int listId, String text) {
        ListView list = main.getLastFragment().requireView().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The shown PRIVATE headings lie at one place on the screen: the floating one over the first row's own. */
    private static boolean oneHeading(ConvoMain main) {
        ArrayList<View> found = new ArrayList<>();
        main.getLastFragment().requireView().findViewsWithText(found, "PRIVATE", View.FIND_VIEWS_WITH_TEXT);
        java.util.Set<String> places = new java.util.HashSet<>();
        for (View view : found) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            if (view.isShown()) {
                places.add(at[0] + "," + at[1] + "," + view.getHeight());
            }
        }
        return places.size() == 1;
    }

    /** Taps the button with this text on the shown dialog. */
    private static void dialogButton(String text) {
        assertTrue(AppDriver.waitWhileTimePasses(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.hasOnClickListeners()) {
                AppDriver.tap(dialog.getWindow().getDecorView(), view);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
