package com.synodor.android.standarddizedHashTag;

import static org.junit.Assert.assertTrue;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.StandIns;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.standarddizedHashTag.fragment.RegionListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The label (standardized hashtag) tree that ConvoMain asks SHashTagManager for after sign-in
 * loads from the back-end stand-in, and the drawer's "See more..." list shows its regions.
 */
@RunWith(RobolectricTestRunner.class)
public class SHashTagManagerTest {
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
    public void hashtagListLoadsAfterSignIn() {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.waitFor(() -> SettingsPanelData.getLabelData() != null && SettingsPanelData.getLabelData().size() == 2, 10000));

        ConvoMain.showRegionList();
        assertTrue(AppDriver.waitFor(() -> main.getLastFragment() instanceof RegionListFragment, 5000));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.waitFor(() -> AppDriver.texts(main).containsAll(List.of("North", "South")), 5000));
    }
}
