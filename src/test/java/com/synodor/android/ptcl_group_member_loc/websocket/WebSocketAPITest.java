package com.synodor.android.ptcl_group_member_loc.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.StandIns;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ptcl_group_member_loc.GroupLocationManager;
import com.synodor.android.ptcl_group_member_loc.listeners.UserLocationUpdateListener;
import com.synodor.android.ptcl_group_member_loc.model.MapViewData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fix reaches GroupLocationManager as the fused provider hands it to LocationService's manager
 * and is saved to the back-end stand-in; the group map's socket, made as
 * ConvoFilteredWebViewFragment makes it, receives the group's locations over STOMP.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketAPITest {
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
    public void savedLocationReachesTheGroupMapOverStomp() {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        String userId = LoginInformation.getCurrentLoginData().getUser().getUserId();
        GroupLocationManager locations = new GroupLocationManager(main, Looper.getMainLooper());
        Location fix = new Location("fused");
        fix.setLatitude(31.52);
        fix.setLongitude(74.35);
        locations.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
        locations.startLocationUpdates();

        Map<String, String> start = new HashMap<>();
        start.put("groupId", "201");
        start.put("accountId", LoginInformation.getCurrentLoginData().getAccountId());
        start.put("userId", userId);
        WebSocketAPI socket = new WebSocketAPI(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getLocationTrackingSocketUrl(main),
                "/user/locationrealtimedata/item", "/wsconn/start", "/wsconn/stop");
        socket.setRequestData(new Gson().toJson(start));
        final List<MapViewData> updates = new ArrayList<>();
        socket.setListener(new UserLocationUpdateListener() {
            @Override
            public void onUpdatedResponse(MapViewData mapViewData) {
                updates.add(mapViewData);
            }

            @Override
            public void onConnectionClose() {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onConnectionError(Exception error) {
                throw new AssertionError(error);
            }

            @Override
            public void onConnectionDisconnect() {
            }
        });
        socket.connectWebSocket();
        // the manager sends its fix 5 s after starting; the stand-in pushes it to the group's subscribers
        assertTrue(AppDriver.waitWhileTimePasses(() -> me(updates, userId) != null, 15000));
        locations.stopLocationUpdates();
        User me = me(updates, userId);
        assertEquals(31.52, me.getCoordinates().latitude, 1e-9);
        assertEquals(User.STATUS_ACTIVE, me.getStatus());
        socket.disconnectWebSocket();
    }

    private static User me(List<MapViewData> updates, String userId) {
        for (MapViewData update : new ArrayList<>(updates)) {
            for (User u : update.getUsers()) {
                if (userId.equals(u.getUserIdMap()) && u.getCoordinates() != null) return u;
            }
        }
        return null;
    }
}
