package com.synodor.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.blockword.BlockWordManager;
import com.synodor.android.listeners.FeedHandlerListener;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.file.BlockWordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The feed screen's fetch: a FeedHandler made by FeedManager pages the feed from the back-end
 * stand-in through ServerCommunicator and hands the items to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedManagerTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        LoginResponse.LoginFailureData hosts = new LoginResponse.LoginFailureData();
        hosts.setAppServerHost("http://127.0.0.1:" + server.port());
        LoginUrlsPrefrence.setLoginFailureData(context, hosts);
        LoginInformation.getCurrentLoginResponse().setLogInFailureData(LoginUrlsPrefrence.getLoginFailureData(context));

        // The feed screen lives in ConvoMain, which installs the cookie store and the context
        // the managers report to; it binds the app's services, which the host hands it.
        AppDriver.hostServices(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(ConvoMain.class).create();
        AppSessionManager session = ConvoInstanceFactory.getInstance(context).getAppSessionManager();
        session.login("alice@example.com", "alice123", true); // typed, as the login screen sends it
        waitFor(session::isLoggedIn);
    }

    @After
    public void tearDown() {
        server.stop();
        CookieHandler.setDefault(null);
    }

    @Test
    public void feedFetchReturnsThePostsTheUserCanSee() {
        final boolean[] posted = {false};
        ServerCommunicator.SendNoteRequest("", "Pump 4 is back online", "Pump status", null, null,
                new ServerResponseReceiver.ReceiverAdapter<NoteResponse>() {
                    @Override
                    public void onReceiveResultSuccess(NoteResponse reply, ConvoObject data) {
                        posted[0] = true;
                    }
                }, context);
        waitFor(() -> posted[0]);

        final List<FeedItem> received = new ArrayList<>();
        FeedHandler handler = ConvoInstanceFactory.getInstance(context).getFeedManager()
                .createFeedHandler(new FeedHandlerListener() {
                    @Override
                    public void feedItemsUpdated(FeedHandler.FeedDeltaChange change, boolean fromScroll) {
                        if (change.hasNewItems()) {
                            received.addAll(change.getNewItems());
                        }
                    }

                    @Override
                    public void updatePollEndDate() {
                    }

                    @Override
                    public void loadedMoreItems(FeedHandler.FeedDeltaChange change) {
                    }

                    @Override
                    public void loadPinnedContent(List<PinnedContent> pinnedContents) {
                    }
                });
        handler.refresh();
        waitFor(() -> !received.isEmpty());

        assertEquals(1, received.size());
        FeedItem item = received.get(0);
        assertEquals("Pump status", item.getTitle());
        assertTrue(item.getDetails().contains("Pump 4 is back online"));
        assertNotNull(handler.getFeedItem(item.getResourceId()));
        assertTrue(ConvoInstanceFactory.getInstance().getFeedManager().isFSessionEstablished());

        // The sign-in also fetched the account's blocked words: they leave what a user writes (a
        // poll's options, a profile's fields) also where one ends the text or stands between "|"s.
        BlockWordManager words = ConvoInstanceFactory.getInstance().getBlockWordManager();
        waitFor(() -> words.getBlockWordsRegixwithoutspace() != null);
        assertEquals("Lunch at noon", BlockWordUtil.comapreWithBlockListAndGetClean("Lunch at noon badword").trim());
        assertEquals("Gate A B", BlockWordUtil.comapreWithBlockListAndGetClean("Gate A|spamword|B"));

        // In an outage a failed fetch is not sent again at once, over and over: it ends, and
        // frees the next refresh.
        server.stop();
        handler.refresh();
        waitFor(() -> !handler.isFetchCallInProgress());
    }

    /**
     * Volley and the handlers deliver on the main looper, which Robolectric runs only when told.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
