package com.synodor.android;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.ConvoSearchManager;
import com.synodor.android.managers.FileDownloadManager;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.MixpanelEventManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.ptcl_noc.fragments.AddSearchParentFragment;
import com.synodor.android.service.ConvoChooserTargetService;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.IntercomUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welrelor.notification.StatusBarNotification;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apachecordovacamera.CameraLauncher;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback,
        ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {


    @SuppressWarnings("CanBeFinal")
    private static boolean isDrawerOpenFromButton = false;
    private static final String LOG_TAG = ConvoMain.class.getSimpleName();

    /**
     * While true, exitApplicationIfShareExternal does not close the app.
     */
    public static boolean isNewPostOpenByUser = false;
    /**
     * Set when the app was opened only to share. exitApplicationIfShareExternal reads and clears
     * it.
     */
    public static boolean shouldCloseAfterSharing = false;

    /**
     * These flags let redoChatNotification and redoDirectShareIntent replay the launch intent once
     * the matching data has loaded.
     */
    private static boolean restartIntentOnChatLoad = false;
    private static boolean restartIntentOnUsersLoad = false;
    private static boolean appEnding = false;
    /**
     * Cleared on every logout.
     */
    public static Map<String, String> openChatsInStackMap = new HashMap<String, String>();

    LeftNavDrawerListAdapter leftNavDrawerListAdapter;
    private DrawerLayout mDrawerLayout;
    /**
     * Holds the running activity. The static helpers reach instance state only through this field.
     */
    public static ConvoMain context = null;
    private boolean mIsLoggedIn = false;
    /**
     * Written only by showSettingPanel.
     */
    static long lastLeftPanelOpenTime = 0;

    public boolean themeReloaded = false;
    private boolean defaultViewApplied;

    /**
     * The new fragment keeps the existing tags and the fragment that opened it, and it slides in
     * from the right as an overlay.
     */
    public static void openAddSearchFragment(ArrayList<String> tags, Fragment previousSourcefragment) {
        if (isApplicationInValidState()) {
            AddSearchParentFragment newFrag = new AddSearchParentFragment();
            newFrag.setOverlay(true);
            newFrag.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            newFrag.setExistingTags(tags);
            newFrag.setFilterFragment(previousSourcefragment);
            ConvoMain.addAndShowFragmentInCurrentTab(newFrag);
        }
    }

    public void settingsBtnPressed(String groupId) {
        ConvoMain.openGroupSettings(groupId);
    }

    public static void groupSettingsBtnPressed(String festId) {
        if (isApplicationInValidState()) {
            context.settingsBtnPressed(festId);
        }
    }

    public static void showSettingPanel(boolean animation, boolean isUserTapOnSettings, boolean isShowFromChatFragment) {
        // Set before the state check, so it changes even when the panel is not shown.
        isDrawerOpenFromButton = true;
        if (isShowFromChatFragment) {
            MixPanelEventSender.sendOpenLeftMenuEvent("Tap Button");
        }
        if (isApplicationInValidState()) {
            context.showRightSettingPanel(animation);
            long mCurrentTime = Calendar.getInstance().getTimeInMillis();
            // The timestamp moves only on an animated open at least one second after the last
            // recorded one. Example: opens at 5000 ms and 5600 ms keep 5000; an open at 6200 ms
            // records 6200.
            if (animation && mCurrentTime - lastLeftPanelOpenTime > 1000) {
                lastLeftPanelOpenTime = mCurrentTime;
            }

        }
    }

    /**
     * Any active network type counts, and a connection still being set up is treated as available.
     */
    public boolean isConnectionAvailable() {
        boolean available;
        ConnectivityManager connManager;
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi != null && mWifi.isConnectedOrConnecting()) {
            available = true;
        } else {
            available = false;
        }
        return available;
    }

    /**
     * Acts as a toggle. An open drawer is always closed, and a closed drawer opens only when
     * animated is true.
     */
    public void showRightSettingPanel(boolean animated) {
        if (mDrawerLayout != null) {
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                if (animated) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.closeDrawers();
                }
            } else {
                mDrawerLayout.closeDrawers();
            }
        }
    }

    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 2);
    }

    /**
     * Every static entry point checks this first: there must be a running instance in context, the
     * app must not be ending, and the activity must not be finishing.
     */
    public static boolean isApplicationInValidState() {
        return context != null && !appEnding && !context.isFinishing();
    }

    public static void exitApplicationIfShareExternal() {
        exitApplicationIfShareExternal(0);
    }

    /**
     * The flag is cleared before posting, so repeated calls schedule at most one exit. Nothing
     * happens while the user has opened a new post themselves.
     */
    public static void exitApplicationIfShareExternal(int delay) {
        if (shouldCloseAfterSharing && !isNewPostOpenByUser && context != null) {
            shouldCloseAfterSharing = false;
            postDelayedToHandler(new Runnable() {
                @Override
                public void run() {
                    ConvoMain.exitApplication(context);
                }
            }, delay);
        }
    }

    private NewPostFragment currentNewPostfragment;

    public static void pollNotePost(String postId) {
        pollNotePost(postId, true);
    }

    public static void pollPollPost(String notificationItemId) {
        pollNotePost(notificationItemId, true);
    }

    /**
     * Both overloads and pollPollPost end up in pollForItemId. Polling is skipped while the app is
     * set to close after an external share.
     */
    public static void pollNotePost(String postId, boolean isNoteOrPoll) {
        if (!shouldCloseAfterSharing && isApplicationInValidState()) {
            context.mFeedViewFragment.pollForItemId(postId);
        }
    }

    public static void showHideKeyboad(boolean show) {
        if (isApplicationInValidState()) {
            context.showKeyboard(show);
        }
    }

    public static void setTabState(int tabPosition) {
        if (isApplicationInValidState()) {
            context.setTabBarState(tabPosition);
        }
    }

    public static String getMimeType(String url) {
        Uri uri = Uri.parse(url);
        return url.startsWith("content://") ? context.getContentResolver().getType(uri) : getMimeTypeForExtension(uri.getPath());
    }

    /**
     * With no dot, the whole path is treated as the extension. Example: "clip.3GA" becomes "3ga"
     * and maps to "audio/3gpp" before the MimeTypeMap lookup, which returns null for unknown
     * extensions.
     */
    public static String getMimeTypeForExtension(String path) {
        int lastDot = path.lastIndexOf('.');
        if (lastDot != -1) {
            path = path.substring(lastDot + 1);
        }
        // Convert the extension to lower case to ensure compatibility with MimeTypeMap.
        path = path.toLowerCase(Locale.getDefault());
        if (path.equals("3ga")) {
            return "audio/3gpp";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path);
    }

    /**
     * Returns a JSON string with fileType, mimeType, fileSize and fileName. It returns an empty
     * string when the app is not in a valid state or the JSON cannot be built.
     */
    public static String getURIMimeType(String contentUrl) {
        String result = "";
        if (isApplicationInValidState()) {
            Uri uri = Uri.parse(contentUrl);
            ContentResolver cR = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = cR.getType(uri);
            // The extension comes from the resolver's type before any fallback, so a type found by
            // getMimeType below only feeds the subtype branch further down.
            String extensionFromMimeType = mime.getExtensionFromMimeType(type);
            if (type == null || type.isEmpty()) {
                type = getMimeType(contentUrl);
            }

            // fileSize stays 0 if the stream cannot be opened, and fileName stays "content" when
            // the query returns no row.
            int fileSize = 0;
            String fileName = "content";

            try {
                InputStream fileInputStream = cR.openInputStream(uri);
                fileSize = fileInputStream.available();
                Log.d("TEST", "File Size: " + fileSize);
                fileInputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Cursor returnCursor = cR.query(uri, new String[]{"_display_name"}, null, null, null);
            if (returnCursor != null) {
                try {
                    if (returnCursor.moveToFirst()) {
                        fileName = returnCursor.getString(0);
                    }
                } finally {
                    returnCursor.close();
                }
            }
            // Fallback order is the resolver type's extension, then the display name suffix, then
            // the MIME subtype. Example: "Report.PDF" gives "pdf", and "image/heic" gives "heic".
            // A name whose only dot is the first character is not used.
            if (extensionFromMimeType == null && fileName != null && fileName.length() > 0 && fileName.lastIndexOf('.') > 0) {
                extensionFromMimeType = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            } else if (extensionFromMimeType == null && type != null && type.length() > 0) {
                extensionFromMimeType = type.substring(type.lastIndexOf('/') + 1).toLowerCase();
            }
            try {
                JSONObject fileInfo = new JSONObject().put("fileType", extensionFromMimeType);
                fileInfo.put("mimeType", type);
                fileInfo.put("fileSize", Integer.toString(fileSize));
                fileInfo.put("fileName", fileName);
                result = fileInfo.toString();
            } catch (JSONException e) {
                Log.e("ConvoMain:GET_MENU_CHOICE", "JSON exception");
            }
        }
        return result;
    }

    private AppSessionManager.SsoEventListener ssoEventListener;

    /**
     * Registers this activity for session callbacks and passes on the SSO listener. Nothing is
     * registered if the factory or its session manager is null.
     */
    private void registerWithSessionManager() {
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
        if (instanceFactory != null && instanceFactory.getAppSessionManager() != null) {
            instanceFactory.getAppSessionManager().registerCallbacks(this);
            instanceFactory.getAppSessionManager().setSsoEventListener(ssoEventListener);
        }
    }

    /**
     * A non-null accountId means an account switch: the pending Mixpanel events are carried over
     * and login runs with that id. A null accountId shows the login screen instead.
     */
    public void appLoggedOut(boolean attemptAutoLogin, String accountId, boolean notifyServerForLogout) {
        dismissReel();
        defaultViewApplied = false;
        StatusBarNotification.getInstance(this).clearAllNotifiacations(this);
        FileDownloadManager.removeExternalShareFiles(this);
        // Direct-share targets are cleared only on API 23 and above, and only when switching
        // accounts.
        if (!TextUtils.isEmpty(accountId)) {
            if (!DeviceUtils.isBelowApiLevel(23)) {
                ConvoChooserTargetService.clear(this);
            }
        }
        if (InstanceProvider.isReady()) {
            InstanceProvider.getInstance(this).destroy();
        }
        Log.i(LOG_TAG, "App Logged Out");
        List<MixpanelEventManager> mPendingMixPanelEventsList = Collections.synchronizedList(new ArrayList<MixpanelEventManager>());


        // The tab reset and the fragment stack clear run only if a user was logged in.
        if (mIsLoggedIn) {
            changeActiveViewInTab(Tab.NewsFeed);
            clearFragmentsStack();
            if (currentNewPostfragment != null) {
                currentNewPostfragment.finish();
                currentNewPostfragment = null;
            }
        }
        // Open-chat bookkeeping must not survive into the next session.
        openChatsInStackMap.clear();
        disconnectToXMPP(true, true);
        FileSelectionManager.destroy();
        CameraLauncher.destroy();
        ImageUtil.flush();
        changeLogin(false, attemptAutoLogin);
        IntercomUtils.logout();
        ConvoInstanceFactory coreInstance = ConvoInstanceFactory.getInstance();
        if (coreInstance != null) {
            ConvoSearchManager searchManager = coreInstance.getConvoSearchManager(false);
            if (searchManager != null) {
                searchManager.clearRecentSearches();
            }
            // The server is told about the logout only for a plain logout, never during an account
            // switch.
            if (accountId == null && notifyServerForLogout) {
                Log.d(LOG_TAG, "OnAppLoggedOut logout clean");
                coreInstance.getAppSessionManager().logout();
            }
            coreInstance.destroyCoreContext(true);
        }

        // This runs after destroyCoreContext, so the callbacks attach to the session manager the
        // factory returns from then on.
        context.registerWithSessionManager();

        if (accountId != null) {
            Log.d(LOG_TAG, "badauth calling login from account switching");
            ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
            Log.d(LOG_TAG, "OnAppLoggedOut doing network switch");
            // Pending events are copied into a new list here and handed to the factory's Mixpanel
            // manager after login starts.
            List mPendingMixPanelEventsList3 = Collections.synchronizedList(new ArrayList<>(MixpanelEventManager.getPendingMixPanelEventList()));
            Log.d("Mixpanel", "get list size" + mPendingMixPanelEventsList3.size());
            AppSessionManager appSessionManager1 = instanceFactory.getAppSessionManager();
            if (appSessionManager1 != null) {
                appSessionManager1.saveAccountId(accountId);
            }
            appSessionManager1.login(true);
            MixpanelEventManager mMixpanelEventManager2 = instanceFactory.getMixpanelEventManager();
            mMixpanelEventManager2.setPendingMixPanelEventList(mPendingMixPanelEventsList3);
        } else {
            context.blockUiInteractions(false);
            context.openLoginFragment();
        }
    }

    public static void changeLogin(boolean isLoggedIn) {
        changeLogin(isLoggedIn, true);
    }

    public static void changeLogin(boolean isLoggedIn, boolean clearAllToken) {
        if (isApplicationInValidState()) {
            context.changeLoginState(isLoggedIn, clearAllToken);
        }
    }

    @Override
    public void unreadChatsCountChanged(ChatManager chatManager, int count) {
        super.unreadChatsCountChanged(chatManager, count);
    }

    @Override
    public void notificationCountChanged(int count) {
        super.notificationCountChanged(count);
    }

    @Override
    public void createGroupSettingChanged(NotificationResponsePing notificationResponse) { //Soft Refresh Left Panel
        leftNavDrawerListAdapter.updateListsAfterLogin();
        leftNavDrawerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnreadFeedCountUpdate(int count) {
        super.onUnreadFeedCountUpdate(count);
    }

    @Override
    public void chatsRefreshed(ChatManager chatManager) {
        redoChatNotification();
    }

    @Override
    public void loaded(ChatManager chatManager, Chat chat) {
        redoChatNotification();
    }

    /**
     * Runs on the main handler. The flag is reset before the intent is replayed, so a users load
     * replays the launch intent once; themeReloaded is reset as well.
     */
    public void redoDirectShareIntent() {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (restartIntentOnUsersLoad) {
                    restartIntentOnUsersLoad = false;
                    themeReloaded = false;
                    Intent launchIntent = getIntent();
                    startNewIntent(launchIntent, true);
                }
            }
        });
    }

    /**
     * Same one-shot replay as redoDirectShareIntent, triggered by chat refresh or chat load.
     */
    public void redoChatNotification() {
        getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (restartIntentOnChatLoad) {
                    restartIntentOnChatLoad = false;
                    Intent launchIntent = getIntent();
                    startNewIntent(launchIntent, true);
                }
            }
        });
    }

    /**
     * The gallery gets a fixed closing rect, a zero rect for any file it moves to, and no clicked
     * feed item.
     */
    public static void openCommentImage(String convoCommentUid, ConvoFile cFile, String imagePath, FeedItem currentPost, int[] closingRect) {
        if (context != null && isApplicationInValidState()) {
            context.openGallery(convoCommentUid, currentPost, cFile.getFileId(), false, false, FileUtils.thumbnailType.CHAT, closingRect, false, cFile, cFile.getConversationUid(), false, false, null, false, null, null, null, new GalleryFragment.PositionRectProvider() {
                int imageProperties[] = closingRect;

                @Override
                public int[] getClosingRect() {
                    return this.imageProperties;
                }

                @Override
                public int[] moveToFile(String fileId) {
                    return new int[]{0, 0, 0, 0};
                }

                @Override
                public FeedItem getClickedFeedItem() {
                    return null;
                }
            }, "", "");
        }
    }

    public static void openChatImage(String chatUid, String imagePath, String placeholderPath) {
        if (context != null) {
            context.openChatImageInFeed(chatUid, imagePath, placeholderPath);
        }
    }

    /**
     * FEED thumbnails with an empty extra string and index -1. This overload passes false for the
     * trailing flag; the next one lets the caller choose it.
     */
    public void openImageInGallery(String imagePath, String placeholderPath, String fileId, String postId, boolean isFromFeed, boolean isFromChat, String galleryOpenSource, boolean isFileOwner, String currentFile, boolean isFeedOwner, boolean replyEnabled, Runnable startGalleryRunnable) {
        openImageInGallery(imagePath, placeholderPath, fileId, postId, isFromFeed, "", isFromChat, FileUtils.thumbnailType.FEED, galleryOpenSource, currentFile, isFileOwner, isFeedOwner, startGalleryRunnable, null, null, replyEnabled, false, -1, null);
    }

    public void openImageInGallery(String imagePath, String placeholderPath, String fileId, String postId, boolean isFromFeed, boolean isFromChat, String galleryOpenSource, boolean isFileOwner, String currentFile, boolean isFeedOwner, boolean replyEnabled, boolean extraFlag, Runnable startGalleryRunnable) {
        openImageInGallery(imagePath, placeholderPath, fileId, postId, isFromFeed, "", isFromChat, FileUtils.thumbnailType.FEED, galleryOpenSource, currentFile, isFileOwner, isFeedOwner, startGalleryRunnable, null, null, replyEnabled, extraFlag, -1, null);
    }

    /**
     * Opens with SMALL thumbnails as from the feed, with no file, post or owner details.
     */
    public void openImageInGallery(String imagePath, String placeholderPath, String currentFile) {
        openImageInGallery(imagePath, placeholderPath, null, null, true, "", false, FileUtils.thumbnailType.SMALL, null, currentFile, false, false, null, null, null, false, false, -1, null);
    }
}
