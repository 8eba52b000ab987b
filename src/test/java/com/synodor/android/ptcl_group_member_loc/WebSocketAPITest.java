package com.synodor.android.ptcl_group_member_loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationResult;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.native_call.CallingActivity;
import com.synodor.android.ui.chat.ChatWindowFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * J28: the location service saves the device's fix to the back end, and the group's member map,
 * fed over STOMP, shows the saved locations of the signed-in user and of another member, whose
 * card calls him and opens his chat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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
    public void savedFixesReachTheGroupMemberMapOverStomp() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        LocationManager device = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Alice, admin of Field Ops (Alice and Bob), shows its members' locations from her web session.
        call("alice@example.com", "alice123", "/welrelor/v3/rest/groups", "{\"method\": \"updateGroupDetails\", \"group_id\": \"202\", \"show_mem_loc_and_movement\": 1}");
        // The system creates the manifest's providers at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.synodor.android.lifecycle-process");
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        // The device has no Google Play services: she closes the app's notice of it.
        assertTrue(AppDriver.tapOption("OK"));
        // She allows location (and camera and microphone, for calls) in the system settings and switches GPS on: the app starts its location service.
        // (Its permission answer reads Play services' last fix first, which a device without them can't give.)
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationService service = (LocationService) AppDriver.bindStartedService(context, LocationService.class);
        assertTrue(AppDriver.waitFor(() -> shadowOf(service).getLastForegroundNotification() != null, 5000));

        // Google Play services' fused provider hands a fix to the service's location callback, on its thread.
        GroupLocationManager locations = (GroupLocationManager) field(service, "mGroupLocationManager");
        Location fix = new Location("fused");
        fix.setLatitude(31.52);
        fix.setLongitude(74.35);
        fix.setTime(System.currentTimeMillis());
        AtomicBoolean delivered = new AtomicBoolean();
        new Handler(locations.looper).post(() -> {
            locations.onLocationResult(LocationResult.create(Collections.singletonList(fix)));
            delivered.set(true);
        });
        assertTrue(AppDriver.waitFor(delivered::get, 5000));

        // She opens Field Ops' feed and taps the members' map in its header.
        ConvoMain.applyFilter(ConvoInstanceFactory.getInstance(main).getGroupManager().getGroupFromId("202"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.mapView_overlay) != null
                && main.findViewById(R.id.mapView_overlay).hasOnClickListeners(), 10000));
        AppDriver.tap(main, main.findViewById(R.id.mapView_overlay));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof GroupMemberFullMapView
                && ((GroupMemberFullMapView) main.getLastFragment()).getGroupMemberList().size() == 2, 10000));
        GroupMemberFullMapView map = (GroupMemberFullMapView) main.getLastFragment();

        // The service's timer sends the last fix (5 s after the service's start, then every 30 s while signed out, 5 min signed in).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertTrue(AppDriver.waitWhileTimePasses(() -> located(map, "101").contains("[31.52,74.35]"), 10000));
        // Bob's app saves his location; the map's subscription receives it.
        call("bob@example.com", "bob123", "/location_services_localhost:" + servers.http.port() + "/api/location",
                "{\"userId\": \"102\", \"locationStr\": \"{\\\"type\\\":\\\"Point\\\",\\\"coordinates\\\":[31.47,74.41]}\"}");
        assertTrue(AppDriver.waitWhileTimePasses(() -> located(map, "102").contains("[31.47,74.41]"), 10000));

        // In the member search she types "bob" and picks Bob, his picture beside his name: his card opens with his status.
        AppDriver.tap(main, main.findViewById(R.id.map_group_users_search));
        RecyclerView list = main.findViewById(R.id.group_members_listview);
        assertTrue(AppDriver.waitWhileTimePasses(() -> list.isShown() && list.getChildCount() == 2, 5000));
        ((EditText) main.findViewById(R.id.map_group_users_search)).setText("bob");
        assertTrue(AppDriver.waitWhileTimePasses(() -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0, 5000));
        AppDriver.screenshot(main, "member-map-search");
        View picture = list.getChildAt(0).findViewById(R.id.user_dp);
        TextView name = list.getChildAt(0).findViewById(R.id.user_name);
        assertEquals("Bob Baker", name.getText().toString());
        assertTrue(picture.getWidth() > 0 && picture.getRight() <= name.getLeft() && picture.getTop() < name.getBottom() && name.getTop() < picture.getBottom());
        AppDriver.tap(main, list.getChildAt(0));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.user_detail_card).isShown(), 5000));
        assertEquals("Bob Baker", ((TextView) main.findViewById(R.id.member_name_tv)).getText().toString());
        assertEquals("Active", ((TextView) main.findViewById(R.id.assignment_group_name_tv)).getText().toString());
        AppDriver.screenshot(main, "member-map-card");

        // Call on his card starts a call with him (the call screen opens); Chat opens their chat.
        assertTrue(AppDriver.waitWhileTimePasses(ConvoInstanceFactory.getInstance(main).getChatManager()::isConnected, 15000));
        AppDriver.tap(main, main.findViewById(R.id.call_view));
        assertTrue("call screen", AppDriver.waitWhileTimePasses(() -> {
            Intent next = shadowOf(context).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(CallingActivity.class.getName());
        }, 15000));
        AppDriver.tap(main, main.findViewById(R.id.chat_view));
        assertTrue("chat with Bob", AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ChatWindowFragment
                && AppDriver.texts(main).contains("Bob Baker"), 10000));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The location the map lists for a member. */
    private static String located(GroupMemberFullMapView map, String userId) {
        for (com.synodor.android.model.share.user.User u : map.getGroupMemberList()) {
            if (userId.equals(u.getUserIdMap()) && u.getLocationStr() != null) {
                return u.getLocationStr();
            }
        }
        return "";
    }

    /** A user's own session (another device or the web) signs in and posts JSON to the back end. */
    private void call(String email, String password, String path, String json) throws Exception {
        HttpResponse<String> reply = AppDriver.send(servers, AppDriver.session(servers, email, password), "POST", path, json);
        assertTrue(reply.body(), reply.statusCode() == 200);
    }
}
