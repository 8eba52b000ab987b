package com.synodor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.SplashActivity;
import com.synodor.android.StandIns;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.share.ShareBase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Writing a post and opening it: the compose tab's NewPostFragment posts a note to the back-end
 * stand-in, a feed tap's DetailFragment shows it, and its comment box and like reach the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAndDetailTest {

    private StandIns servers;
    private ConvoMain main;

    @Before
    public void signIn() throws Exception {
        servers = StandIns.start();
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        AppDriver.hostServices(RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        main = Robolectric.buildActivity(ConvoMain.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppDriver.waitFor(() -> main.findViewById(R.id.buttonSignIn) != null || main.findViewById(R.id.edit_user_email) != null, 10000);
        if (main.findViewById(R.id.buttonSignIn) != null) {
            main.findViewById(R.id.buttonSignIn).performClick();
        }
        AppDriver.waitFor(() -> main.findViewById(R.id.edit_user_email) != null, 10000);
        ((EditText) main.findViewById(R.id.edit_user_email)).setText("alice@example.com");
        ((EditText) main.findViewById(R.id.edit_user_password)).setText("alice123");
        main.findViewById(R.id.button_sign_in).performClick();
        // Alice's first sign-in: the home feed as her default view, no invitations.
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.id_radio_group) != null
                && ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildCount() > 0, 20000));
        ((RadioButton) ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildAt(0)).setChecked(true);
        main.findViewById(R.id.get_started_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.cancel_invite_page2) != null
                && main.findViewById(R.id.cancel_invite_page2).isShown(), 10000));
        main.findViewById(R.id.cancel_invite_page2).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && main.getLastFragment().isVisible(), 10000));
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    @Test
    public void postANoteOpenItCommentAndLike() throws Exception {
        // The compose tab: the feed on top gives the default audience.
        Fragment top = main.getLastFragment();
        ShareBase to = top instanceof ConvoWebViewFragment ? ((ConvoWebViewFragment) top).getDefaultDirectedTo() : null;
        main.openNewPostDirectedTo(to, null, main.getCurrentTab(), null, null, false);
        assertTrue(AppDriver.waitFor(() -> shown(NewPostFragment.class) != null, 10000));
        NewPostFragment compose = shown(NewPostFragment.class);
        View root = compose.requireView();
        ((EditText) root.findViewById(R.id.typing_message_box_title)).setText("Pump status");
        ((EditText) root.findViewById(R.id.typing_message_box)).setText("Pump 4 is back online");
        AppDriver.waitFor(() -> root.findViewById(R.id.share_btn).isEnabled(), 5000);
        root.findViewById(R.id.share_btn).performClick();

        // The post reaches the stand-in and comes back in the feed.
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && AppDriver.texts(main).contains("Pump status"), 15000));
        FeedItem item = null;
        for (FeedItem shown : ((ConvoWebViewFragment) main.getLastFragment()).getFeedHandler().getFeedItems()) {
            if ("Pump status".equals(shown.getTitle())) {
                item = shown;
            }
        }
        assertNotNull(item);

        // A feed tap opens the detail, which shows the note.
        main.openDetailView(item, main.getCurrentTab(), false, null, 3, null);
        assertTrue(AppDriver.waitWhileTimePasses(() -> shown(DetailFragment.class) != null
                && AppDriver.texts(main).contains("Pump 4 is back online"), 10000));
        View detail = shown(DetailFragment.class).requireView();

        // A comment through the detail's comment box, and a like from its strip.
        ((EditText) detail.findViewById(R.id.content_edit_text_writebar)).setText("On my way");
        detail.findViewById(R.id.send_btn).performClick();
        detail.findViewById(R.id.like_comment_strip).findViewById(R.id.like_btn).performClick();
        String id = item.getResourceId();
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsBob("/fs/welrelor/feed/conversations?resource_id=" + id).contains("On my way")
                && readAsBob("/welrelor/v3/rest/note?item_id=" + id).contains("\"liked_by\":\"101\""), 10000));
    }

    /** What Bob's app reads from the stand-in (he is in the post's audience). */
    private String readAsBob(String path) {
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> login = client.send(HttpRequest.newBuilder(URI.create(servers.host() + "/cm/cm_android_v43.php"))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("lv=2&email=bob@example.com&pass=bob123")).build(),
                    HttpResponse.BodyHandlers.ofString());
            String session = login.headers().allValues("Set-Cookie").get(0).split(";")[0];
            return client.send(HttpRequest.newBuilder(URI.create(servers.host() + path)).header("Cookie", session).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
