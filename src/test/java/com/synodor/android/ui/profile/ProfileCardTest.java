package com.synodor.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.FrescoNativeMemory;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.managers.UserManager;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.rewardsbadge.RewardsBadgeView;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A tap on a post's author opens their feed under a profile card (name, award badge with its icon,
 * position from the stand-in); a touch on the badge names the award and its date; a tap on "About <name>"
 * opens their profile with its custom fields; his card has the Chat/Call/Video row. A member Bob invited, found in
 * the search, has the invited picture and no such row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {FrescoNativeMemory.class, FrescoNativeMemory.JpegTranscoder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileCardTest {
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
    public void authorsCardAndAbout() throws Exception {
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Dock 4", "Dock 4 is open again");
        // Bob invites Gina, as his app's InviteService sends it (Alice's own sign-in stays her first, with its onboarding).
        assertEquals(200, AppDriver.send(servers, AppDriver.session(servers, "bob@example.com", "bob123"), "POST", "/welrelor/v3/rest/invite",
                "{\"app_type\": \"MOBILE_APP\", \"invited_through_nag\": \"0\", \"method\": \"inviteUsers\", \"emails\": [\"gina@example.com\"]}").statusCode());
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Dock 4"), 10000));
        assertTrue(AppDriver.tapOption("DON'T ALLOW")); // the feed's storage prompt, which would cover the card
        ListView feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        View author = null;
        for (int i = 0; author == null && i < feed.getChildCount(); i++) {
            View dp = feed.getChildAt(i).findViewById(R.id.owner_dp_iv);
            author = dp != null && dp.isShown() ? dp : null;
        }
        assertNotNull(author);
        AppDriver.tap(main, author);

        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && AppDriver.texts(main).contains("Technician") && AppDriver.texts(main).contains("About Bob"), 10000));
        View card = main.getLastFragment().requireView();
        RewardsBadgeView badges = card.findViewById(R.id.rewards_badge_view);
        assertTrue(badges.isShown());
        // His award's icon, which the stand-in serves, is drawn in the badge.
        View icon = badges.findViewById(R.id.badge_image);
        assertTrue(AppDriver.waitWhileTimePasses(() -> Color.alpha(AppDriver.middle(icon)) == 255, 10000));
        // He has no picture of his own: the card draws the stand-in's default picture (opaque blue-grey).
        View picture = card.findViewById(R.id.user_dp);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.middle(picture) == Color.rgb(0x5C, 0x7C, 0x99), 10000));
        assertTrue(card.findViewById(R.id.chat_call_main_layout).isShown());
        AppDriver.screenshot(main, "award-badge");
        // A touch on his award badge shows its name in a tooltip.
        AppDriver.tap(main, ((ViewGroup) badges.findViewById(R.id.badges_recycler)).getChildAt(0));
        assertTrue(AppDriver.waitWhileTimePasses(() -> badges.getRewardsTooltip() != null && badges.getRewardsTooltip().isShowing(), 5000));
        View tip = badges.getRewardsTooltip().getToolTipPopupWindow().getContentView();
        AppDriver.waitWhileTimePasses(() -> false, 500);
        AppDriver.screenshot(tip.getRootView(), "award-tooltip");
        assertEquals("Team player", AppDriver.texts(tip).get(0));
        assertTrue(AppDriver.texts(tip).get(1).endsWith(" Dec 2025")); // awarded at 1765000000000 ms
        badges.getRewardsTooltip().dismiss();
        // scrolled to the top, as a user does, the card is tapped where it says "About Bob"
        ((ListView) card.findViewById(R.id.feed_list_view)).setSelectionFromTop(0, 0);
        AppDriver.waitWhileTimePasses(() -> false, 500);
        AppDriver.screenshot(main, "user-feed");
        AppDriver.tap(card, card.findViewById(R.id.user_profile_link));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ProfileDetailFragment
                && AppDriver.texts(main).contains("Department") && AppDriver.texts(main).contains("Maintenance"), 10000));
        // Back from the profile, then the feed's Back (over the card's top) to the home feed.
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the profile slides out
        AppDriver.tap(main, AppDriver.shownView(main.getWindow().getDecorView(), R.id.filter_top_back));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !(main.getLastFragment() instanceof ConvoFilteredWebViewFragment), 10000));
        // Closed, his feed no longer listens for user info on the shared user manager.
        java.lang.reflect.Field listeners = UserManager.class.getDeclaredField("userListeners");
        listeners.setAccessible(true);
        Set<?> userListeners = (Set<?>) listeners.get(ConvoInstanceFactory.getInstance().getUserManager());
        assertTrue(AppDriver.waitWhileTimePasses(() -> userListeners.stream()
                .noneMatch(l -> l.getClass().getEnclosingClass() == ConvoFilteredWebViewFragment.class), 5000));
        // Gina's suggestion in the Search tab, tapped, opens her card: the invited picture (opaque teal), which covers the card's grey, and no Chat/Call/Video.
        AppDriver.tap(main, main.findViewById(R.id.btn_searchview));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof SearchFragment && main.getLastFragment().getView() != null, 5000));
        TextView query = main.getLastFragment().requireView().findViewById(R.id.search_text_editable);
        AppDriver.tap(main, query);
        query.setText("gina");
        View[] gina = {null};
        assertTrue(AppDriver.waitWhileTimePasses(() -> (gina[0] = AppDriver.shownView(main.getLastFragment().requireView(), R.id.title_tv)) != null
                && gina[0].isShown() && "gina".equals(((TextView) gina[0]).getText().toString()), 10000));
        AppDriver.tap(main, gina[0]);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment && main.getLastFragment().getView() != null
                && AppDriver.middle(AppDriver.shownView(main.getLastFragment().requireView(), R.id.user_dp)) == Color.rgb(0x2E, 0x9E, 0x8F), 10000));
        AppDriver.screenshot(main, "invited-card");
        assertFalse(main.getLastFragment().requireView().findViewById(R.id.chat_call_main_layout).isShown()); // no chat with an invited member
    }
}
