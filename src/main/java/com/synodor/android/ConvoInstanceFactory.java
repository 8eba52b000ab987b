/*
 * Holds one process-wide instance that builds, wires and hands out the app's managers, DAOs and
 * background handlers. The constructor makes only the core pieces: a core handler thread plus the
 * session-disk, server, app-session and network-connectivity managers. Everything else comes from
 * createInstances, which many getters run lazily through createInstancesIfNull when the field they
 * return is still null. Two lifecycles share the object: the core context, marked ready near the
 * end of createInstances, and the XMPP context, marked by the static xmppContextReady flag. Each
 * has its own destroy method with a clearData variant. XMPP connection status changes flow through
 * updateXMPPConnectionStatus into the user and chat managers and XMPPStatus.
 */
package com.synodor.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.webkit.CookieManager;

import com.synodor.android.blockword.BlockWordManager;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.AppShortcutHelper;
import com.synodor.android.managers.ChatAndUserManager;
import com.synodor.android.managers.CommentDiskManager;
import com.synodor.android.managers.ContactManager;
import com.synodor.android.managers.ConvoSearchManager;
import com.synodor.android.managers.DefaultViewManager;
import com.synodor.android.managers.FeedHandler;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.FileDownloadManager;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.GalleryManager;
import com.synodor.android.managers.GiphyDataManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.InviteService;
import com.synodor.android.managers.MixpanelEventManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.managers.PresenceManager;
import com.synodor.android.managers.RewardCacheManager;
import com.synodor.android.managers.ServerManager;
import com.synodor.android.managers.SessionDiskManager;
import com.synodor.android.managers.SettingsPanelManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.TagManager;
import com.synodor.android.managers.TrendsManager;
import com.synodor.android.managers.UpdateDPManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.managers.notifications.NotificationCenterManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.psPdfKit.Downloader;
import com.synodor.android.ptcl_group_member_loc.websocket.WebSocketAPI;
import com.synodor.android.util.Config;
import com.synodor.android.util.OSUtils;
import com.synodor.android.workflow.WorkFlowManager;
import com.synodor.persistence.ConvoSQLiteHelper;
import com.synodor.persistence.dao.impl.GroupDAO;
import com.synodor.persistence.dao.impl.SubscriptionDAO;
import com.synodor.persistence.dao.impl.UserDAO;
import com.synodor.rtc.manager.PubsubManager;
import com.synodor.rtc.manager.RTCNotificationManager;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.xmpp.XMPPConnectionManager;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.manager.DeltaFetcher;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.chat.manager.VideoCallManager;
import com.synodor.xmpp.chat.manager.XMPPCallsManager;
import com.synodor.xmpp.smack.SmackChatsLoader;
import com.synodor.xmpp.smack.SmackMessagesLoader;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.util.Objects;

/**
 * Reachable only through the static getters, since the constructor is private; init(Context) and
 * getInstance(Context) create the single instance on first call.
 */
public class ConvoInstanceFactory {

    /**
     * Static so isNetworkConnected works without an instance; createInstances sets it from
     * NetworkConnectivityManager.isNetworkAvailable and setNetworkConnected overwrites it.
     */
    private static boolean networkConnected;
    /**
     * Static flag set true inside createInstances and false at the end of destroyXMPPContext;
     * updateXMPPConnectionStatus ignores changes while it is false.
     */
    private static boolean xmppContextReady;
    /**
     * Each is set by its own destroy method; destroyXMPPContext clears the singleton only once
     * coreContextDestroyed is set.
     */
    private boolean coreContextDestroyed, xmppContextDestroyed;
    /**
     * destroyCoreContext returns at once while this is false, so a call before setup or a repeated
     * call does nothing.
     */
    private boolean coreContextReady;
    private Context context;
    /**
     * coreBackgroundHandler runs on the thread started in the constructor, xmppBackgroundHandler
     * on one started in createInstances, and mainThread posts to the main looper.
     */
    private Handler coreBackgroundHandler, xmppBackgroundHandler, mainThread;

    private XMPPConnectionManager connectionManager;
    private GroupManager groupManager;
    private UserManager userManager;
    private ChatManager chatManager;
    private ChatAndUserManager chatAndUserManager;
    private DeltaFetcher deltaFetcher;
    private TimestampManager timestampManager;
    private FileUploadManager fileUploadManager;
    private SettingsPanelManager settingsPanelManager;
    private GalleryManager galleryManager;
    private XMPPCallsManager callsManager;
    private SmackChatsLoader smackChatsLoader;
    private SmackMessagesLoader smackMessagesLoader;
    private ShareBaseManager shareBaseManager;
    private XMPPStatus xmppStatus;
    private InviteService inviteService;
    private MixpanelEventManager mixpanelEventManager;
    private PubsubManager pubsubManager;
    private RTCNotificationManager rtcNotificationManager;
    /**
     * createInstances starts it at 1; isXMPPConnecting tests for 2 and isXMPPConnected for 3.
     */
    private int xmppConnectionStatus;
    private GiphyDataManager giphyDataManager;
    private ContactManager contactManager;
    private InternetSpeedTestManager internetSpeedTestManager;
    private TagManager tagManager;
    private TrendsManager trendsManager;
    private DefaultViewManager defaultViewManager;
    private ConvoSearchManager convoSearchManager;
    private SessionDiskManager sessionDiskManager;
    private ServerManager serverManager;
    private AppSessionManager appSessionManager;
    private FeedManager feedManager;
    /**
     * Only stored and returned through its getter and setter; nothing else in the class reads it.
     */
    private Location mLastLocation;
    private NotificationCenterManager notificationCenterManager;
    private ConvoSQLiteHelper dbHelper;
    private UserDAO userDao;
    private GroupDAO groupDao;
    private FileDownloadManager fileDownloadManager;
    private Downloader pdfFileDownloadManager;
    private NetworkConnectivityManager networkConnectivityManager;
    private NoteManager noteManager;
    private CommentDiskManager commentDiskManager;

    /**
     * Created on the first createUpdateDPManager call and keyed by token; as a WeakHashMap, an
     * entry can drop out once its key string is no longer strongly referenced elsewhere.
     */
    private Map<String, UpdateDPManager> updateDPManagerWeakMap;

    /**
     * Built once in createInstances; its null check keeps the same object across later
     * createInstances calls.
     */
    private WebSocketAPI webSocketAPI;

    private BlockWordManager blockWordManager;

    public Location getmLastLocation() {
        return mLastLocation;
    }

    public void setmLastLocation(Location mLastLocation) {
        this.mLastLocation = mLastLocation;
    }

    /**
     * Config is initialised and the core thread started before the managers, because each is
     * handed coreBackgroundHandler, and AppSessionManager needs the session-disk and server
     * managers built just before it.
     */
    private ConvoInstanceFactory(Context context) {
        this.context = context;
        Config.init(context);
        // The looper exists only after start(), so the handler must be created after this thread
        // starts.
        HandlerThread coreThread = new HandlerThread("ConvoInstanceFactory.Handler", Process.THREAD_PRIORITY_BACKGROUND);
        coreThread.start();
        coreBackgroundHandler = new Handler(coreThread.getLooper());

        sessionDiskManager = new SessionDiskManager(context, coreBackgroundHandler);
        serverManager = new ServerManager(context, coreBackgroundHandler);
        appSessionManager = new AppSessionManager(context, coreBackgroundHandler, sessionDiskManager, serverManager);
        networkConnectivityManager = new NetworkConnectivityManager(context);

    }

    /**
     * Builds the remaining managers in dependency order: handlers, then the database and DAOs,
     * then user and group managers loaded from the database, then the XMPP stack, chat, search,
     * feed and utility managers. Each call starts a new chat HandlerThread and replaces most
     * manager fields; only dbHelper, the DAOs and webSocketAPI are guarded by null checks. With a
     * null context only the default view manager, the handlers and the Giphy manager are made.
     */
    private void createInstances() {
        defaultViewManager = new DefaultViewManager();

        HandlerThread chatBackgroundThread = new HandlerThread("ConvoChat.Handler", Process.THREAD_PRIORITY_BACKGROUND);
        chatBackgroundThread.start();
        xmppBackgroundHandler = new Handler(chatBackgroundThread.getLooper());
        mainThread = new Handler(Looper.getMainLooper());

        giphyDataManager = new GiphyDataManager(context, coreBackgroundHandler, mainThread);
        if (context != null) {
            // All three DAOs share the one writable database opened here, and this guard keeps
            // later createInstances calls from opening another helper.
            if (dbHelper == null) {
                dbHelper = new ConvoSQLiteHelper(context, appSessionManager);
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                userDao = new UserDAO(writableDatabase);
                groupDao = new GroupDAO(writableDatabase);
                subscriptionDAO = new SubscriptionDAO(writableDatabase);

            }

            if (webSocketAPI == null) {
                // Reads the current login response from LoginInformation and calls through it, so
                // it depends on that response being present when this first runs; the three path
                // strings are passed as they stand.
                webSocketAPI = new WebSocketAPI(
                        LoginInformation.getCurrentLoginResponse().getLogInFailureData()
                                .getLocationTrackingSocketUrl(context),
                        "/user/locationrealtimedata/item",
                        "/wsconn/start",
                        "/wsconn/stop");
            }

            // 1: initial status, before any connection attempt
            xmppConnectionStatus = 1;

            // One shared timestamp manager is handed to the user, calls, delta-fetch, chat, Smack
            // loader and RTC notification managers.
            timestampManager = new TimestampManager();

            // Its broadcast receiver is started here, but userManager becomes its listener only
            // after loading users from the database.
            PresenceManager presenceManager = new PresenceManager(context);
            presenceManager.initBroadcastReceiver();

            userManager = new UserManager(context,
                    timestampManager,
                    xmppBackgroundHandler,
                    presenceManager,
                    serverManager,
                    userDao,
                    appSessionManager
            );
            // Restores the users' last fetch time saved in the app session before the cached users
            // are loaded.
            userManager.setLastFetchTime(appSessionManager.getUsersLastFetchTime());
            userManager.syncFromDB();
            presenceManager.registerListener(userManager);

            // Group changes are passed on to the user manager's own listener, so userManager must
            // already exist.
            groupManager = new GroupManager(context, xmppBackgroundHandler, groupDao, appSessionManager);
            groupManager.syncFromDB();
            groupManager.registerListener(userManager.getGroupManagerListener());

            // Needs both the user and group managers, hence built after them; its account revision
            // number is restored from the session.
            shareBaseManager = new ShareBaseManager(context, userManager, groupManager, appSessionManager, coreBackgroundHandler, serverManager);
            shareBaseManager.init();
            shareBaseManager.setAccountRevisionNumber(appSessionManager.getAccountRevisionNumber());

            notificationCenterManager = new NotificationCenterManager(context, appSessionManager);
            notificationCenterManager.registerListener(appSessionManager);

            // The calls manager wraps this connection manager, and both run on the chat handler.
            connectionManager = new XMPPConnectionManager(context, xmppBackgroundHandler);
            callsManager = new XMPPCallsManager(context, connectionManager, xmppBackgroundHandler, timestampManager);

            deltaFetcher = new DeltaFetcher(context, callsManager, timestampManager, userManager, xmppBackgroundHandler);

            // Replaces the instance made in the constructor with a new one; the speed test manager
            // registers this new object as a listener, and destroyCoreContext removes that same
            // listener.
            networkConnectivityManager = new NetworkConnectivityManager(context);
            internetSpeedTestManager = new InternetSpeedTestManager(context);
            internetSpeedTestManager.addSpeedTestListener(networkConnectivityManager);
            fileUploadManager = new FileUploadManager(context, networkConnectivityManager);
            videoCallManager = new VideoCallManager(serverManager, context);
            // Takes most of the XMPP-side pieces built above, then loads chats from cache before
            // chatAndUserManager is built around it.
            chatManager = new ChatManager(context, userManager, timestampManager,
                    deltaFetcher, callsManager, xmppBackgroundHandler, fileUploadManager, mainThread, appSessionManager,videoCallManager);
            chatManager.loadChatsFromCache();

            chatAndUserManager = new ChatAndUserManager(context, chatManager, userManager, appSessionManager, serverManager);

            smackChatsLoader = new SmackChatsLoader(context, callsManager, timestampManager, deltaFetcher);
            smackMessagesLoader = new SmackMessagesLoader(context, callsManager, userManager);

            settingsPanelManager = new SettingsPanelManager(context, fileUploadManager, xmppBackgroundHandler);
            galleryManager = new GalleryManager(context);

            // One XMPPStatus is shared by the RTC notification manager, every
            // RTCommunicationManager from getRTCommunicationManager, and
            // updateXMPPConnectionStatus.
            xmppStatus = new XMPPStatus();
            pubsubManager = new PubsubManager(callsManager, xmppBackgroundHandler);

            rtcNotificationManager = new RTCNotificationManager(pubsubManager, timestampManager, xmppBackgroundHandler, xmppStatus);

            // Connects the RTC notification manager over the pubsub manager as soon as it is
            // built.
            rtcNotificationManager.connect();

            // A snapshot of connectivity at setup time; later changes arrive only through
            // setNetworkConnected.
            networkConnected = NetworkConnectivityManager.isNetworkAvailable(context);
            // From here on updateXMPPConnectionStatus can act, since rtcNotificationManager is
            // already built.
            xmppContextReady = true;

            tagManager = new TagManager(context, coreBackgroundHandler);
            trendsManager = new TrendsManager(context, coreBackgroundHandler);

            // Needs the share-base, user, group, tag and trends managers, so tag and trends are
            // created just before it.
            convoSearchManager = new ConvoSearchManager(context, coreBackgroundHandler, mainThread, shareBaseManager, userManager,
                    groupManager, appSessionManager, tagManager, trendsManager);

            feedManager = new FeedManager(context, appSessionManager, shareBaseManager, coreBackgroundHandler, mainThread, serverManager, notificationCenterManager, groupManager
                    , userManager, fileUploadManager , networkConnectivityManager);
            contactManager = new ContactManager(context, coreBackgroundHandler, userManager);
            mixpanelEventManager = new MixpanelEventManager(context, coreBackgroundHandler, appSessionManager);
            // Needs the feed and RTC notification managers, so it comes after both.
            noteManager = new NoteManager(context, fileUploadManager, rtcNotificationManager, feedManager, serverManager);
            fileDownloadManager = new FileDownloadManager(context);
            pdfFileDownloadManager = new Downloader(context);
            commentDiskManager = new CommentDiskManager(context, coreBackgroundHandler);

            // Marks the core context ready before the block-word and workflow managers are built;
            // destroyXMPPContext destroys those two, destroyCoreContext does not.
            coreContextReady = true;

            blockWordManager = new BlockWordManager(context);
            workFlowManager = new WorkFlowManager(context);
        }
    }

    /**
     * Package-private, unlike the other fields; set alongside the user and group DAOs on the
     * shared database.
     */
    SubscriptionDAO subscriptionDAO;

    private WorkFlowManager workFlowManager;

    private VideoCallManager videoCallManager;

    /**
     * True from init until a destroy clears the instance; it says nothing about whether
     * createInstances has run.
     */
    public static boolean isReady() {
        return instance != null;
    }

    /**
     * After this only the constructor's core managers exist; the rest appear on the first lazy
     * getter.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    private static ConvoInstanceFactory instance;

    /**
     * Returns null before init or after a destroy clears the instance; unlike the Context overload
     * it never creates one.
     */
    public static synchronized ConvoInstanceFactory getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; a later call with
     * another context keeps the first instance and ignores the new context.
     */
    public static synchronized ConvoInstanceFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ConvoInstanceFactory(context);
        }
        return instance;
    }

    public InternetSpeedTestManager getInternetSpeedTestManager() {
        return internetSpeedTestManager;
    }

    public GiphyDataManager getGiphyDataManager() {
        // Fails the context check when context is null, and otherwise runs createInstances if this
        // manager is missing.
        createInstancesIfNull(giphyDataManager);
        return giphyDataManager;
    }

    /**
     * With initialised false it returns the stored field, possibly null, without touching context
     * or createInstances.
     */
    public ConvoSearchManager getConvoSearchManager(boolean initialised) {
        if (initialised) {
            createInstancesIfNull(convoSearchManager);
        }
        return convoSearchManager;
    }

    /**
     * Builds a new manager on each call rather than caching one, sharing the pubsub manager,
     * XMPPStatus and chat handler with the rest of the XMPP stack.
     */
    public RTCommunicationManager getRTCommunicationManager(String callId) {
        return new RTCommunicationManager(context, callId,pubsubManager,timestampManager,xmppStatus, userManager, xmppBackgroundHandler);
    }

    public ConvoSearchManager getConvoSearchManager() {
        return getConvoSearchManager(true);
    }

    public AppSessionManager getAppSessionManager() {
        return appSessionManager;
    }

    public ServerManager getServerManager() {
        return serverManager;
    }

    public TagManager getTagManager() {
        return tagManager;
    }
    public TrendsManager getTrendsManager() {
        return trendsManager;
    }

    public DefaultViewManager getDefaultViewManager() {
        return defaultViewManager;
    }

    /**
     * Unlike the other lazy getters, it calls createInstances with no context check and swallows
     * any exception, so it can still return null.
     */
    public MixpanelEventManager getMixpanelEventManager() {
        if (mixpanelEventManager == null) {
            try {
                createInstances();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mixpanelEventManager;
    }

    public SessionDiskManager getSessionDiskManager() {
        return sessionDiskManager;
    }

    /**
     * Calls createInstances directly with no context check; with a null context the manager stays
     * null and null is returned.
     */
    public ContactManager getContactManager() {
        if (contactManager == null) {
            createInstances();
        }
        return contactManager;
    }

    public NetworkConnectivityManager getNetworkConnectivityManager(){
        return networkConnectivityManager;
    }

    public void destroyCoreContext() {
        destroyCoreContext(false);
    }

    /**
     * The ready flag is cleared first, so a repeated call returns early. clearData is passed to
     * the managers and DAOs that take it and also decides whether dynamic shortcuts are removed;
     * rewards data is cleared either way.
     */
    public void destroyCoreContext(boolean clearData) {
        if (!coreContextReady) {
            return;
        }
        coreContextReady = false;
        FeedHandler.isRelevenciesCallMade = false;
        // Drops the WebView session cookie along with the app session.
        CookieManager.getInstance().removeSessionCookie();
        // The feed cache is updated or cleared while appSessionManager is still alive, since that
        // manager is destroyed next.
        feedManager.updateOrClearCache(clearData);
        appSessionManager.destroy(clearData);
        giphyDataManager.destroy();
        contactManager.destroy(clearData);
        commentDiskManager.destroy(clearData);
        feedManager.onDestroy();
        mixpanelEventManager.destroy();
        // Drops all pending core-thread work before the remaining managers are destroyed; the
        // handler itself is handed to OSUtils.quitHandler only at the end.
        coreBackgroundHandler.removeCallbacksAndMessages(null);
        convoSearchManager.destroy(clearData);
        tagManager.destroy(clearData);
        trendsManager.destroy(clearData);
        defaultViewManager.destroy(clearData);
        noteManager.destroy();
        serverManager.destroy();
        // Removes the listener added in createInstances before the connectivity manager is
        // destroyed.
        internetSpeedTestManager.removeSpeedTestListener(networkConnectivityManager);
        networkConnectivityManager.destroy();
        settingsPanelManager.destroy(clearData);

        coreContextDestroyed = true;
        userDao.destroy(clearData);
        groupDao.destroy(clearData);
        subscriptionDAO.destroy(clearData);
        // The DAOs are destroyed before the helper that opened their shared database is closed.
        dbHelper.close();
        // Mirrors the check in destroyXMPPContext; the instance is also cleared unconditionally at
        // the end of this method.
        if (xmppContextDestroyed) {
            instance = null;
        }
        fileDownloadManager.destroy();
        fileDownloadManager = null;
        notificationCenterManager.destroy(clearData);

        // With context cleared below, a later lazy getter on this object fails its context check
        // instead of rebuilding these.
        tagManager = null;
        trendsManager = null;
        defaultViewManager = null;
        convoSearchManager = null;

        if (clearData) {
            AppShortcutHelper.removeAllDynamicShortcuts(context);
        }
        RewardCacheManager.clearRewardsData(context);
        context = null;
        appSessionManager = null;
        OSUtils.quitHandler(coreBackgroundHandler);
        coreBackgroundHandler = null;

        instance = null;
    }

    public RTCNotificationManager getRtcNotificationManager() {
        return rtcNotificationManager;
    }

    public SettingsPanelManager getSettingsPanelManager() {
        return getSettingsPanelManager(true);
    }

    /**
     * With initializeInstance false it returns the stored field, possibly null, and skips the
     * context check.
     */
    public SettingsPanelManager getSettingsPanelManager(boolean initializeInstance) {
        if (initializeInstance) {
            createInstancesIfNull(settingsPanelManager);
        }
        return settingsPanelManager;
    }

    public ShareBaseManager getShareBaseManager() {
        return shareBaseManager;
    }

    public GroupManager getGroupManager() {
        return getGroupManager(true);
    }

    public GroupManager getGroupManager(boolean initialised) {
        if (initialised) {
            createInstancesIfNull(groupManager);
        }
        return groupManager;
    }

    public UserManager getUserManager() {
        return getUserManager(true);
    }

    public UserManager getUserManager(boolean initializeInstance) {
        if (initializeInstance) {
            createInstancesIfNull(userManager);
        }
        return userManager;
    }

    /**
     * No lazy creation here, so this is null until createInstances has run.
     */
    public ChatAndUserManager getChatsAndUserManager() {
        return chatAndUserManager;
    }

    public ChatManager getChatManager() {
        return getChatManager(true);
    }

    public ChatManager getChatManager(boolean initializeInstance) {
        if (initializeInstance) {
            createInstancesIfNull(chatManager);
        }
        return chatManager;
    }

    /**
     * Shared by the lazy getters: it checks context first, even when obj is already set, then runs
     * the full createInstances only when obj is null; one missing field therefore replaces most of
     * the other managers too.
     */
    private void createInstancesIfNull(Object obj) {
        Objects.requireNonNull(context, "Context can not be null");
        if (obj == null) {
            createInstances();
        }
    }

    public FileUploadManager getFileUploadManager() {
        return fileUploadManager;
    }

    public NoteManager getNoteManager() {
        return getNoteManager(true);
    }

    public NoteManager getNoteManager(boolean initializeInstance) {
        if (initializeInstance) {
            createInstancesIfNull(noteManager);
        }
        return noteManager;
    }

    public XMPPCallsManager getCallsManager() {
        createInstancesIfNull(callsManager);
        return callsManager;
    }

    public SmackChatsLoader getSmackChatsLoader() {
        return smackChatsLoader;
    }

    public SmackMessagesLoader getSmackMessagesLoader() {
        return smackMessagesLoader;
    }

    public static boolean isXmppContextReady() {
        return xmppContextReady;
    }

    public XMPPConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public DeltaFetcher getDeltaFetcher() {
        return deltaFetcher;
    }

    public NotificationCenterManager getNotificationCenterManager() {
        return notificationCenterManager;
    }

    public FeedManager getFeedManager() {
        return getFeedManager(true);
    }

    public FeedManager getFeedManager(boolean createInstances) {
        if (createInstances) {
            createInstancesIfNull(feedManager);
        }
        return feedManager;
    }

    public GalleryManager getGalleryManager() {
        return galleryManager;
    }

    public void destroyXMPPContext() {
        destroyXMPPContext(false);
    }

    /**
     * If the XMPP context was never ready, it only marks it destroyed so a later
     * destroyCoreContext can clear the singleton. Otherwise it destroys the XMPP-side managers,
     * quits the chat handler and clears the XMPP local store.
     */
    public void destroyXMPPContext(boolean clearData) {
        if (!xmppContextReady) {
            xmppContextDestroyed = true;
            return;
        }
        // The invite service exists only if getInviteService has been called, hence the null
        // check.
        if (inviteService != null) {
            inviteService.destroy(clearData);
        }
        userManager.destroy(clearData);
        groupManager.destroy(clearData);
        shareBaseManager.destroy();
        connectionManager.destroy();
        chatManager.destroy(clearData);
        chatAndUserManager.destroy(clearData);
        callsManager.destroy();
        smackChatsLoader.destroy();
        smackMessagesLoader.destroy();
        fileUploadManager.destroy();
        blockWordManager.destroy();
        workFlowManager.destroy();
        deltaFetcher.destroy();
        pubsubManager.destroy();
        rtcNotificationManager.destroy();
        xmppStatus.destroy();


        OSUtils.quitHandler(xmppBackgroundHandler);
        XMPPLocalStore.getXMPPLocalStore(context).destroy(clearData);
        xmppContextDestroyed = true;

        if (coreContextDestroyed) {
            instance = null;
        }

        // Cleared last; after this updateXMPPConnectionStatus ignores status changes and
        // isXmppContextReady reports false.
        xmppContextReady = false;
    }

    // Status 3 means connected; only moves into or out of it reach the user and chat managers.
    public void updateXMPPConnectionStatus(int connectionStatus) {
        // Every new status is stored, so isXMPPConnecting() reports 2 whether it follows 1 or 3.
        if (xmppConnectionStatus != connectionStatus && xmppContextReady && rtcNotificationManager != null) {
            // Worked cases: 2 then 3 stores 3 and calls connected() on users then chats; 3 then 2
            // stores 2 and calls disconnected() on chats then users; 1 then 2 only stores 2.
            if (connectionStatus == 3) {
                xmppConnectionStatus = connectionStatus;
                userManager.connected();
                chatManager.connected();

            } else if (xmppConnectionStatus == 3) {
                xmppConnectionStatus = connectionStatus;
                chatManager.disconnected();
                userManager.disconnected();
            } else {
                xmppConnectionStatus = connectionStatus;
            }
            // XMPPStatus hears every accepted change, including ones that skip the user and chat
            // managers.
            xmppStatus.statusChanged(connectionStatus);
        }
    }

    public boolean isXMPPConnected() {
        return xmppConnectionStatus == 3;
    }

    public boolean isXMPPConnecting() {
        return xmppConnectionStatus == 2;
    }


    public TimestampManager getTimestampManager() {
        return timestampManager;
    }

    public FileDownloadManager getFileDownloadManager() {
        return fileDownloadManager;
    }

    public Downloader getPDFFileDownloadManager() {
        return pdfFileDownloadManager;
    }

    public static boolean isNetworkConnected() {
        return networkConnected;
    }

    /**
     * Static, so it can be updated with no instance present; nothing here ties it to the
     * connectivity manager.
     */
    public static void setNetworkConnected(boolean networkConnected) {
        ConvoInstanceFactory.networkConnected = networkConnected;
    }

    public CommentDiskManager getCommentDiskManager() {
        return commentDiskManager;
    }

    /**
     * Same test as isReady.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    public Handler getCoreBackgroundHandler() {
        return coreBackgroundHandler;
    }

    public Handler getMainThread() {
        // Uses mainThread as the trigger, which createInstances sets even when context is null.
        createInstancesIfNull(mainThread);
        return mainThread;
    }

    /**
     * Built on first request rather than in createInstances; getUserManager(true) makes sure the
     * user manager exists first.
     */
    public InviteService getInviteService() {
        if (inviteService == null) {
            inviteService = new InviteService(context, getUserManager(true));
        }
        return inviteService;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns one UpdateDPManager per token while the map holds it; a new one is registered with
     * chatManager before caching, so chatManager must already exist. For example, two calls with
     * equal token strings while the first entry survives return the same object and register it
     * only once.
     */
    public UpdateDPManager createUpdateDPManager(String token) {

        if (updateDPManagerWeakMap == null) {
            // Initial capacity 1; the map grows as more tokens arrive.
            updateDPManagerWeakMap = new WeakHashMap<>(1);
        }

        UpdateDPManager updateDPManager = updateDPManagerWeakMap.get(token);
        if (updateDPManager == null) {
            updateDPManager = new UpdateDPManager(context, fileUploadManager, coreBackgroundHandler, token);
            chatManager.registerToUpdateDPManager(updateDPManager);
            updateDPManagerWeakMap.put(token, updateDPManager);
        }
        return updateDPManager;
    }

    public BlockWordManager getBlockWordManager() {
        return getBlockWordManager(true);
    }

    public WorkFlowManager getWorkFlowManager() {
        return getWorkFlowManager(true);
    }

    /**
     * Private; the public no-argument getter always passes true.
     */
    private WorkFlowManager getWorkFlowManager(boolean initializeInstance) {
        if (initializeInstance) {
            createInstancesIfNull(workFlowManager);
        }
        return workFlowManager;
    }

    public BlockWordManager getBlockWordManager(boolean initializeInstance) {
        if (initializeInstance) {
            createInstancesIfNull(blockWordManager);
        }
        return blockWordManager;
    }
    public GroupDAO getGroupDao() {
        return groupDao;
    }

    public UserDAO getUserDao() {
        return userDao;
    }

    public Handler getXmppBackgroundHandler() {
        return xmppBackgroundHandler;
    }

    public SubscriptionDAO getSubscriptionDAO() {
        return subscriptionDAO;
    }

    /**
     * Later lazy creation uses this context; managers built earlier were constructed with the
     * previous one.
     */
    public void setConvoMainContext(Context context) {
        this.context = context;
    }

    public WebSocketAPI getWebSocketAPI() {
        return webSocketAPI;
    }
}
