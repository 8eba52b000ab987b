package com.synodor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synodor.android.ptcl_group_member_loc.LocationService;
import com.synodor.xmpp.XMPPService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support: plays the host's part for the app under Robolectric (binds and starts its services,
 * runs the main looper while servers answer), and reads and saves what a screen shows.
 */
public final class AppDriver {
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private AppDriver() {
    }

    /** Hands the app's services to bindService, as the system does, creating each once; the device's clock reads the wall clock. */
    public static void hostServices(Application app) {
        SERVICES.clear();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Service xmpp = service(XMPPService.class.getName()).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                xmpp.onBind(new Intent(app, XMPPService.class)));
        Intent location = new Intent(app, LocationService.class).setAction("ACTION_START_FOREGROUND_SERVICE");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(location,
                new ComponentName(app, LocationService.class), service(LocationService.class.getName()).get().onBind(location));
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(String className) {
        ServiceController<? extends Service> controller = SERVICES.get(className);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(className)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(className, controller);
        }
        return controller;
    }

    /** Delivers the intents the app passed to startService to its services. */
    public static void deliverStartedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                service(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long wallEnd = System.currentTimeMillis() + timeoutMs;
        Application app = RuntimeEnvironment.getApplication();
        while (System.currentTimeMillis() < wallEnd) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverStartedServices(app);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The colour drawn at the view's middle, the view alone (transparent where it draws nothing; a picture fades in over its first 300 ms of drawing). */
    public static int middle(View view) {
        if (view.getWidth() == 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Draws the activity's window, and a dialog shown over it, into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws a window's root view (an activity's or a dialog's) into target/screens/NAME.png. */
    public static File screenshot(View root, String name) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow().getDecorView() != root) { // a shown dialog over the dimmed screen, in its middle
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((width - top.getWidth()) / 2f, (height - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Points the app at the stand-ins, launches it as the launcher does (SplashActivity, then
     * ConvoMain) and signs in through its login screen; returns ConvoMain's controller once signed in
     * (destroy it after the test: ConvoMain's onDestroy ends the app's session as the system's does).
     */
    public static ActivityController<ConvoMain> signIn(StandIns servers, String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        servers.pointAppAt(app);
        hostServices(app);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ActivityController<ConvoMain> controller = Robolectric.buildActivity(ConvoMain.class, shadowOf(splash).getNextStartedActivity()).setup();
        ConvoMain main = controller.get();
        waitFor(() -> main.findViewById(R.id.buttonSignIn) != null || main.findViewById(R.id.edit_user_email) != null, 10000);
        if (main.findViewById(R.id.buttonSignIn) != null) {
            tap(main, main.findViewById(R.id.buttonSignIn));
        }
        waitFor(() -> main.findViewById(R.id.edit_user_email) != null, 10000);
        signInOnScreen(main, email, password);
        if (!waitFor(() -> ConvoInstanceFactory.getInstance(main).getAppSessionManager().isLoggedIn(), 20000)) {
            throw new AssertionError("sign-in as " + email + " failed");
        }
        return controller;
    }

    /** Types the address and password into the shown login screen and taps Sign in. */
    public static void signInOnScreen(ConvoMain main, String email, String password) {
        ((TextView) main.findViewById(R.id.edit_user_email)).setText(email);
        ((TextView) main.findViewById(R.id.edit_user_password)).setText(password);
        tap(main, main.findViewById(R.id.button_sign_in));
    }

    /** The next screen of the class that the app starts within the time, as waitWhileTimePasses lets it run; null if none. */
    public static Intent nextStarted(Application app, Class<? extends Activity> screen, long timeoutMs) {
        Intent[] started = new Intent[1];
        waitWhileTimePasses(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) started[0] = next;
            return started[0] != null;
        }, timeoutMs);
        return started[0];
    }

    /**
     * Like waitFor, but the app's clock runs with the wall clock, so that what the app posts with a
     * delay (fragments closing after their animation, timers) happens as on a device.
     */
    public static boolean waitWhileTimePasses(BooleanSupplier condition, long timeoutMs) {
        long last = System.currentTimeMillis();
        long wallEnd = last + timeoutMs;
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            deliverStartedServices(app);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (now >= wallEnd) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** A user posts a note through the back end's HTTP API (sign-in, then PUT note), as their own app would. */
    public static void postNote(StandIns servers, String email, String password, String title, String body) throws Exception {
        HttpResponse<String> note = send(servers, session(servers, email, password), "PUT", "/welrelor/v3/rest/note",
                "{\"title\": \"" + title + "\", \"body\": \"" + body + "\"}");
        if (note.statusCode() != 200) {
            throw new IllegalStateException("note refused: " + note.body());
        }
    }

    /** The back end's sign-in over HTTP, as a user's own app signs in; the reply holds the session cookie and login data. */
    public static HttpResponse<String> httpSignIn(StandIns servers, String email, String password) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(servers.host() + "/cm/cm_android_v43.php"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("lv=2&email=" + email + "&pass=" + password)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** A user's session cookie from the back end's sign-in. */
    public static String session(StandIns servers, String email, String password) throws Exception {
        return httpSignIn(servers, email, password).headers().allValues("Set-Cookie").get(0).split(";")[0];
    }

    /** A JSON request to the stand-in with a user's session cookie (json null: no body); the reply. */
    public static HttpResponse<String> send(StandIns servers, String cookie, String method, String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(servers.host() + path))
                .header("Cookie", cookie).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** What a user's app reads from the stand-in at path (a GET with the user's session). */
    public static String read(StandIns servers, String email, String password, String path) {
        try {
            return send(servers, session(servers, email, password), "GET", path, null).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first fragment of the type that has a view. */
    public static <T extends androidx.fragment.app.Fragment> T shown(ConvoMain main, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The feed row with the menu button of the item showing the text (its actions may be a row of their own). */
    public static View feedRow(ConvoMain main, String text) {
        if (!(main.getLastFragment() instanceof com.synodor.android.ui.ConvoWebViewFragment) || main.getLastFragment().getView() == null) {
            return null;
        }
        android.widget.ListView feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        boolean seen = false;
        for (int i = 0; i < feed.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            feed.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            seen |= !found.isEmpty();
            if (seen && feed.getChildAt(i).findViewById(R.id.more_options_btn) != null) {
                return feed.getChildAt(i);
            }
        }
        return null;
    }

    /** The clickable part of the shown dialog that holds the text. */
    public static View option(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            while (view != null && !view.hasOnClickListeners()) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** A finger's tap on the shown dialog's option with this text, once it is laid out, and its click run; false when none shows. */
    public static boolean tapOption(String text) {
        if (!waitWhileTimePasses(() -> option(text) != null && option(text).getHeight() > 0, 5000)) {
            return false;
        }
        tap(option(text).getRootView(), option(text));
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Hands the started instance of a service to bindService, as the system does for a running service. */
    public static Service bindStartedService(Application app, Class<? extends Service> type) {
        Service service = SERVICES.get(type.getName()).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
        return service;
    }

    /** Goes through a first sign-in's onboarding as a user does (home feed as the default view, no invitations, the tips' OK) to the feed. */
    public static boolean throughOnboarding(ConvoMain main) {
        if (!waitWhileTimePasses(() -> main.findViewById(R.id.id_radio_group) != null
                && ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildCount() > 0, 20000)) {
            return false;
        }
        tap(main, ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildAt(0));
        tap(main, main.findViewById(R.id.get_started_btn));
        if (!waitWhileTimePasses(() -> main.findViewById(R.id.cancel_invite_page2) != null
                && main.findViewById(R.id.cancel_invite_page2).isShown(), 10000)) {
            return false;
        }
        tap(main, main.findViewById(R.id.cancel_invite_page2));
        if (!waitWhileTimePasses(() -> main.getLastFragment() instanceof com.synodor.android.ui.ConvoWebViewFragment
                && main.getLastFragment().isVisible(), 10000)) {
            return false;
        }
        return closeTips(main);
    }

    /** The first-run tips cover the feed until their OK is tapped: taps it when they show; true once they are gone. */
    public static boolean closeTips(ConvoMain main) {
        if (waitWhileTimePasses(() -> main.findViewById(R.id.overelay_got_it_btn).isShown(), 3000)) {
            tap(main, main.findViewById(R.id.overelay_got_it_btn));
        }
        return waitWhileTimePasses(() -> !main.findViewById(R.id.interaction_blocking_overlay).isShown(), 2000);
    }

    /**
     * Once the view is laid out on the activity's screen with a size (scrolled to, as a user scrolls
     * to it), a finger's tap on its middle through the window.
     */
    public static void tap(Activity activity, View view) {
        int[] at = {-1, -1};
        BooleanSupplier settled = () -> {
            int x = at[0], y = at[1];
            view.getLocationInWindow(at);
            return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && !view.isLayoutRequested() && x == at[0] && y == at[1];
        };
        if (!drawFrames(activity, settled)) {
            throw new AssertionError("not on the screen: " + view);
        }
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        drawFrames(activity, settled);
        tap(activity.getWindow().getDecorView(), view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper while the screen is drawn frame by frame, as a display does (a drawer
     * slides and a screen settles as it is drawn), until the condition holds.
     */
    private static boolean drawFrames(Activity activity, BooleanSupplier condition) {
        View root = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        return waitWhileTimePasses(() -> {
            root.draw(frame);
            return condition.getAsBoolean();
        }, 5000);
    }

    /** Opens the drawer from its button and taps the row of the item with this key through the window (target/screens/drawer-KEY.png shows the drawer scrolled to it). */
    public static void tapDrawerRow(ConvoMain main, String key) throws Exception {
        androidx.drawerlayout.widget.DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        android.widget.ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        tap(main, shownView(main.getWindow().getDecorView(), R.id.settings_panel_btn));
        if (!drawFrames(main, () -> layout.isDrawerOpen(drawer) && drawer.isShown())) {
            throw new AssertionError("the drawer did not open");
        }
        int group = 0;
        while (!key.equals(com.synodor.android.ui.adapter.LeftNavDrawerListAdapter.getLeftDrawerListItems().get(group).getKey())) {
            group++;
        }
        int row = drawer.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group));
        drawer.setSelection(row);
        drawFrames(main, () -> !drawer.isLayoutRequested());
        screenshot(main, "drawer-" + key);
        tapRow(main.getWindow().getDecorView(), drawer, row);
        drawFrames(main, () -> !drawer.isShown());
    }

    /** The shown text view under the root that reads this text. */
    public static View shownText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shownText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view with this id under the root (screens beneath may hold hidden views with the same id), or the root's first. */
    public static View shownView(View root, int id) {
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>(List.of(root));
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view.getId() == id && view.isShown()) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return root.findViewById(id);
    }

    /** A finger's tap on the list's row at this position, scrolled to first as a user scrolls; returns once the row's click has run. */
    public static void tapRow(View screen, android.widget.ListView list, int position) {
        list.setSelection(position);
        waitWhileTimePasses(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition(), 2000);
        tap(screen, list.getChildAt(position - list.getFirstVisiblePosition()));
        waitWhileTimePasses(() -> false, 300);
    }

    /** A finger's tap on the middle of the view, as touch events down the screen's view tree from its root. */
    public static void tap(View screen, View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        screen.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's swipe across the view from right to left, as touch events down the screen's view tree. */
    public static void swipeLeft(Activity main, View view) {
        View screen = main.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 180, android.view.MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
    }
}
