package com.synodor.android;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.FileDownloadManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.post.OnboardingAction;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.OnboardingState;
import com.synodor.android.model.session.PasswordExpiryTooltipData;
import com.synodor.android.model.share.user.UserLoggedIn;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.standarddizedHashTag.SHashTagManager;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.MultiFactorAuthFragment;
import com.synodor.android.ui.MultiFactorAuthMessageFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.fragments.DefaultViewSelectionFragment;
import com.synodor.android.ui.pinpost.PinPostFragment;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.ClipboardUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.IntercomUtils;
import com.synodor.android.util.LocationHelper;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UrlUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welrelor.gcm.GCMRegistrar;
import com.welrelor.notification.StatusBarNotification;
import java.util.ArrayList;
import java.util.List;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback,
        ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener,
        RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnClickIndicator,
        StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    public static ConvoMain context = null;

    private ConvoWebViewFragment mFeedViewFragment = null;
    private ConvoLoginFragment mConvoLoginFragment = null;
    private boolean badAuthHandled;
    public static boolean isBottomBarVisible = false;
    private boolean switchingNetworkAsRequired;
    public static String currentSelectedTabTag = "VIEW_FEEDS";
    SHashTagManager hashTagManager;
    public boolean reloadneeded = true;
    LeftNavDrawerListAdapter leftNavDrawerListAdapter;
    RadioButton Started_Btn, chat_Btn;
    PermissionUtilsMap permissionUtils;
    public ArrayList<String> permissionsArray;
    private boolean isShowOverlayScreen;
    private boolean usersPresenceCallPending;
    private LinearLayout bottom_layout;

    FeedItem SnippetFeedItem;
    Chat chat;
    private static ChatManager mChatManager;

    /**
     * Builds, but does not show, the options dialog for a file. Menu entries come from the flags
     * and file fields, and the list order is the display order.
     */
    private ConvoOptionsDialog showDownloadDialog(final FeedItem feedItem, final String source, final String fileUrl,
                                                  final String fileName, final String fileId, final String resourceId,
                                                  final String resourceType, final String subResourceType, final String fileFormat,
                                                  final boolean isChat, boolean showGoToOption, boolean showCopyLinkOption,
                                                  boolean showViewImageOption, boolean showViewVideoOption,
                                                  final Callback callback, final boolean isTopReply, final String snapshot,
                                                  final String chatId, final boolean extraFlag, final int messageIndex, final String senderId, final ChatMessage chatMessage) {
        ConvoOptionsDialog dialog = new ConvoOptionsDialog(context);
        dialog.setTypeface(FontsUtil.openSansReg);
        // Kept on the activity, like chat below, so later handlers can reach the item the last
        // dialog was built for.
        SnippetFeedItem = feedItem;
        final String fileLink;

        // A link is built only when all five of these fields are non-empty. Otherwise fileLink
        // stays null, which hides "Copy link" and makes "Go to image" fall back to the gallery.
        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType) &&
                !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(fileFormat) && !TextUtils.isEmpty(fileName))
            fileLink = UrlUtils.getWelrelorLinkForFile(fileName, fileId, resourceId, resourceType,
                    subResourceType, fileFormat.toLowerCase(), isChat);
        else
            fileLink = null;

        final List<String> downloadMenuOptions = new ArrayList<>();
        // In chat mode, resourceId must name a chat known to the chat manager. chatMessage must be
        // set whenever this is a group chat and messageIndex is not -1.
        if (isChat) {
            ChatManager chatManager =
                    ConvoInstanceFactory.getInstance().getChatManager();
            UserManager userManager =
                    ConvoInstanceFactory.getInstance().getUserManager();
            chat = chatManager.getChat(resourceId);
            // "Reply" needs a file message. In a one-to-one chat the sender must be neither
            // removed nor inaccessible; in a group chat the user must not have left it.
            if (chatMessage != null && chatMessage.getFileInfo() != null &&
                    ((chat.isP2PChat() && !(userManager.getUserFromId(chatMessage.getSenderId()).isRemovedUser()) && (userManager.getUserFromId(chatMessage.getSenderId())).isAccessible()) || ((!chat.isP2PChat() && !IsChatLeft(chat))))) {
                downloadMenuOptions.add("Reply");
            }
            // "Reply privately" is offered only in group chats, for a real message index, when the
            // sender is another user who has not been removed.
            if (ConvoInstanceFactory.getInstance() != null &&
                    !chat.isP2PChat() && messageIndex != -1 && !chatMessage.getSenderId().equalsIgnoreCase(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getUserId())
                    && !ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(chatMessage.getSenderId()).isRemovedUser()) {
                downloadMenuOptions.add("Reply privately");
            }
        }
        if (showCopyLinkOption && !TextUtils.isEmpty(fileLink))
            downloadMenuOptions.add("Copy link");
        if (showViewImageOption)
            downloadMenuOptions.add("Go to image");
        if (showViewVideoOption)
            downloadMenuOptions.add("Go to video");
        if (showGoToOption) {
            downloadMenuOptions.add(isChat ? "Go to chat" : "Go to post");
        }

        // Download and Share both need a file URL and downloads enabled in the network settings.
        if (!TextUtils.isEmpty(fileUrl) && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsDownloadEnabled()) {
            downloadMenuOptions.add("Download");
            downloadMenuOptions.add("Share");
        }

        dialog.setItems(downloadMenuOptions.toArray(new String[downloadMenuOptions.size()]), new ConvoOptionsDialog.OnClickListener() {
            @Override
            public void onClick(int which) {
                // The option is looked up by label, so the case labels below must match the
                // strings added above exactly.
                String option = downloadMenuOptions.get(which);
                // The callback always runs first, with the chosen label and 0, whatever the switch
                // then does.
                if (callback != null) {
                    callback.call(option, 0);
                }

                switch (option) {
                    case "Copy link":
                        ClipboardUtils.toClipboard(ConvoMain.context, "fileLink", fileLink);
                        DialogsUtil.showToast(ConvoMain.context, "Copied to clipboard");
                        break;
                    case "View":
                        break;
                    case "Download":
                        // Download permission is read again at click time rather than relying on
                        // the check made when the menu was built.
                        if (LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsDownloadEnabled())
                            ConvoInstanceFactory.getInstance(ConvoMain.context).getFileDownloadManager()
                                    .downloadFile(source, fileUrl, fileName);
                        break;
                    case "Share":
                        ConvoInstanceFactory.getInstance(ConvoMain.context).getFileDownloadManager()
                                .shareFile(source, fileUrl, fileId + "_" + fileName, fileFormat);
                        break;
                    case "Go to post":
                        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType)) {
                            openDetailView(resourceId, resourceType, false);
                        }
                        break;
                    case "Go to chat":
                        if (!TextUtils.isEmpty(resourceId)) {
                            startNewChat(resourceId, false, null, null);
                        }
                        break;
                    case "Reply":
                        if (!TextUtils.isEmpty(resourceId)) {
                            startNewChat(resourceId, false, null, null, resourceId, messageIndex);
                        }
                        break;
                    case "Reply privately":
                        if (chat != null)
                            openChatFragmentFromOtherWindow(chatMessage.getSenderId(), true, chat.getChatId(), messageIndex, chatMessage);
                        break;
                    case "Go to image":
                        if (!TextUtils.isEmpty(fileLink)) {
                            UrlUtils.handleLink(ConvoMain.context, fileLink);
                        } else if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType) &&
                                !TextUtils.isEmpty(fileId))
                            (ConvoMain.this).openImageInGallery(resourceId, fileId, ResourceUtils.TYPE_NOTE);
                        break;
                    case "Go to video":
                        if (TextUtils.isEmpty(fileLink) && !TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType) &&
                                !TextUtils.isEmpty(fileId))
                            (ConvoMain.this).openImageInGallery(resourceId, fileId, ResourceUtils.TYPE_NOTE);
                        break;
                }
            }
        });
        return dialog;
    }
    //[START] functions related to TwoFactorAuthentication
    @Override
    public void onTwoFactorAuthenticate(final LoginResponse.LoginFailureData.MFAMethod mfaMethod) {
        // Retries every 50 ms until the login fragment is attached and visible, so the MFA screen
        // is added on top of it.
        if (mConvoLoginFragment == null || !mConvoLoginFragment.isVisible()) {
            ConvoMain.this.postDelayedToHandler(new Runnable() {
                @Override
                public void run() {
                    onTwoFactorAuthenticate(mfaMethod);
                }
            }, 50);
        } else {
            // A null method means there is no method to enter, so only the message screen is
            // shown.
            if (mfaMethod == null) {
                addAndShowFragmentInCurrentTab(MultiFactorAuthMessageFragment.newInstance());
            } else {
                addAndShowFragmentInCurrentTab(MultiFactorAuthFragment.newInstance(mfaMethod));
            }
        }
    }



    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        switchingNetworkAsRequired = false;

        isBottomBarVisible = false;
        showHideBottomBar(true);

        bottom_layout.setVisibility(View.VISIBLE);
        Log.d("Profiling:ConvoMain", "Login success received");
        LoginData loginDate = ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().getLoginData();
        ThemeUtil.setIsPosAckEnabled(loginDate.getNetwork_settings().getIs_ack_post_feature_enabled());
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(this);
        AppSessionManager appSessionManager;
        if (instanceFactory.getChatManager() != null) {
            instanceFactory.getChatManager().registerListener(this);
        }
        if (instanceFactory.getNotificationCenterManager() != null) {
            instanceFactory.getNotificationCenterManager().registerListener(this);
        }
        appSessionManager = instanceFactory.getAppSessionManager();


        // The dashboard overlay blocks the UI once per install. It runs only when the theme
        // matches, the default view is off, and no pin post is waiting, then records that it has
        // been shown.
        if (!LoginData.isDashboardOverLayshown(getActivity()) && appSessionManager.getLoginData().isCustom_theme_enabled() == ThemeUtil.customThemeEnabled
                && !appSessionManager.getLoginData().getNetwork_settings().is_default_view_enabled()
                && !((loginDate.getNetwork_settings().isActivated_post_enabled() && loginDate.getPinPostApi() != null && !loginDate.getPinPostApi().getWelrelorLink().isEmpty()))) {
            blockUiInteractions(true);
            LoginData.DashboardOverLayshown(true, getActivity());
        }

        if (appSessionManager.isSSoLogin()) {
            //Remove stored touch ID data
            TouchIDPreferences.clearAll(context);
        }
        if (!LoginData.isDashboardOverLayshown(getActivity()) && appSessionManager.getLoginData().isCustom_theme_enabled() == ThemeUtil.customThemeEnabled
                && !appSessionManager.getLoginData().getNetwork_settings().is_default_view_enabled()
                && !((loginDate.getNetwork_settings().isActivated_post_enabled() && loginDate.getPinPostApi() != null && !loginDate.getPinPostApi().getWelrelorLink().isEmpty()))) {
            blockUiInteractions(true);
            LoginData.DashboardOverLayshown(true, getActivity());
        }
        startLocationService();
        if (loginDate != null) {
            StatusBarNotification.getInstance(this).clearAllNotifiacations(this);
        }

        leftNavDrawerListAdapter.updateViewList();
        // The login screen is closed once login succeeds.
        if (getLastFragment() instanceof ConvoLoginFragment) {
            ((ConvoBaseFragment) getLastFragment()).finish();
        }

        if (loginDate != null) {
            hashTagManager = new SHashTagManager(this, this);
            hashTagManager.getSHashTagData();
        }
        badAuthHandled = false;

        if (mFeedViewFragment != null && mFeedViewFragment.isAdded() && mFeedViewFragment.getView() != null) {
            mFeedViewFragment.onLoginStatusChanged(true);
        }

        ConvoInstanceFactory.getInstance(this).getMixpanelEventManager().initMixPanelBatchTask();

        mChatManager = ConvoInstanceFactory.getInstance(this).getChatManager();

        // The first tooltip takes priority. The recorded action name tells which of the two was
        // shown.
        OnboardingState onboardingState = loginDate.getOnboardingState();
        if (onboardingState != null) {
            PasswordExpiryTooltipData tooltip1 = onboardingState.getPwdExpTooltip1();
            PasswordExpiryTooltipData tooltip2 = onboardingState.getPwdExpTooltip2();

            PasswordExpiryTooltipData toShow = null;
            if (tooltip1 != null && tooltip1.getShow() == 1) {
                toShow = tooltip1;
            } else if (tooltip2 != null && tooltip2.getShow() == 1) {
                toShow = tooltip2;
            }

            if (toShow != null) {
                OnboardingAction onboardingAction = new OnboardingAction();
                onboardingAction.setMethod("recordAction");
                onboardingAction.setAction(toShow == tooltip1 ? "pwd_exp_tooltip1_shown" : "pwd_exp_tooltip2_shown");
                showPasswordExpiryDialog(onboardingAction, toShow);
            }
        }

        ConvoInstanceFactory.getInstance(context).getNetworkConnectivityManager().refresh();

        UserLoggedIn user = loginDate.getUser();

        //Register the user with Intercom
        IntercomUtils.registerUser(user);


        // The XMPP user name comes from the account and user ids, and the password is the session
        // token. Both must be stored before connectToXMPP runs.
        if (loginDate != null && loginDate.getAccountId() != null) {
            XMPPLocalStore localStore = XMPPLocalStore.getXMPPLocalStore(context);
            localStore.setXmppUserName(XMPPUtils.makeUserName(loginDate.getAccountId(), loginDate.getUser().getUserId()));

            localStore.setPassword(loginDate.getXmppSessionToken());
            Log.i("ConvoMain", "Login successful.");

            connectToXMPP(loginDate.getUser());

            ConvoInstanceFactory.getInstance(this).getChatManager().updateThisUser(user);
            updateSettingsData();
            GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");

        }

        changeLogin(true);

        // Removes files left behind by earlier shares and picture views.
        FileDownloadManager.removeExternalShareFiles(this);
        FileDownloadManager.removeExternalPictureFiles(this);

        //overlay buttons depend on whether chat is enabled
        RadioButton stared_Btn = (RadioButton) findViewById(R.id.overlay_btn_stared);
        RadioButton chat_Btn = (RadioButton) findViewById(R.id.overlay_btn_chats);
        TextView chat_text = (TextView) findViewById(R.id.chat_overlay_text);
        // The overlay buttons and the activity's own buttons are switched together. Chat enabled
        // shows chat; otherwise the starred view is shown.
        if (loginDate.getNetwork_settings().getIs_chat_enabled()) {

            chat_Btn.setVisibility(View.VISIBLE);
            stared_Btn.setVisibility(View.GONE);

            this.chat_Btn.setVisibility(View.VISIBLE);
            Started_Btn.setVisibility(View.GONE);


        } else {

            chat_Btn.setVisibility(View.GONE);
            stared_Btn.setVisibility(View.VISIBLE);
            chat_text.setText("View your starred posts");

            this.chat_Btn.setVisibility(View.GONE);
            Started_Btn.setVisibility(View.VISIBLE);

        }

        //Invite teammates fragment at the first time user signin
        boolean overlayShown = true;
        // A first sign-in by a non-guest shows the invite screen. overlayShown then stays true, so
        // the notifications prompt is skipped.
        if (loginDate.isUserFirstSignin() && !loginDate.isGuestUser()) {

            isShowOverlayScreen = true;
            appSessionManager.setOverlayIntroStatus(true);
            appSessionManager.setNewLoggedIn(true);
            showInviteFragment();
        } else {

            isShowOverlayScreen = true;
            overlayShown = showOverlayScreen();

        }
        // A presence fetch requested before login is run now, and only once.
        if (usersPresenceCallPending) {
            ConvoInstanceFactory.getInstance(this).getUserManager().refetchUsersPresence();
            usersPresenceCallPending = false;
        }
        // The notifications prompt appears only when no overlay is covering the screen.
        if (!overlayShown)
            showEnableNotificationsIfRequired();
        // A theme mismatch rebuilds the activity. The return stops the rest of login handling from
        // running on the instance being recreated.
        if (appSessionManager.getLoginData() != null && reloadneeded && appSessionManager.getLoginData().isCustom_theme_enabled() != ThemeUtil.customThemeEnabled) {

            if (loginDate != null && reloadneeded) {
                reloadActivity(loginDate);
                StatusBarNotification.getInstance(this).clearAllNotifiacations(this);
                recreate();
                return;
            }
        }
        // A stored default view is applied directly. Otherwise, when the feature is on, the
        // selection screen is pushed once, without the bottom bar.
        if (appSessionManager != null && appSessionManager.getLoginData() != null && appSessionManager.getLoginData().getDefault_view() != null) {
            setDefaultView();
        } else {
            //first time Selection
            if (!(getLastFragment() instanceof DefaultViewSelectionFragment)) {
                if (appSessionManager.getLoginData().getNetwork_settings().is_default_view_enabled()) {
                    DefaultViewSelectionFragment defaultViewSelectionFragment = new DefaultViewSelectionFragment(context);
                    defaultViewSelectionFragment.setDefaultViewCallback(this);
                    defaultViewSelectionFragment.setIsBottomBarAllowed(false);
                    addFragmentToStack(defaultViewSelectionFragment);
                    showFragmentWithoutTransaction(defaultViewSelectionFragment);
                }
            }
        }
        // With the default-view feature off, the feed tab is always made active.
        if (!appSessionManager.getLoginData().getNetwork_settings().is_default_view_enabled())
            changeActiveViewInTab(Tab.NewsFeed);
        RateAppHandler.appLaunched(context);

        // Pin post and notification handling wait while the default-view selection screen is on
        // top.
        if (!(getLastFragment() instanceof DefaultViewSelectionFragment)) {
            //pin post parser
            parseWelrelorLinkPinPost(loginDate);
        }
        // Live tracking asks for location permission (request code 1) only when location is on;
        // otherwise it opens the location settings dialog.
        if (!(ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager()== null) && !(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() == null) && !(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings() == null) && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getIsFeature_gpmembs_live_tracking()) {
            if (LocationHelper.isLocationEnabled(context)) {
                permissionUtils.check_permission(permissionsArray, "Need GPS permission for getting your location", 1);
            } else {
                showSettingDialog();
            }
        }
    }

    /**
     * Opens the pinned post only when the feature is active, its link is non-empty, a fragment is
     * showing, and that fragment is not already a pin post. In every other case the pending
     * notification intent is handled instead.
     */
    private void parseWelrelorLinkPinPost(LoginData loginDate) {
        if (loginDate.getNetwork_settings().isActivated_post_enabled() && loginDate.getPinPostApi() != null && !loginDate.getPinPostApi().getWelrelorLink().isEmpty()
                && getLastFragment() != null && !(getLastFragment() instanceof PinPostFragment)) {
            String welrelorLink = loginDate.getPinPostApi().getWelrelorLink();
            welrelorLink = UrlUtils.getConvoSchemedWelrelorLink(welrelorLink);
            handleIsWelrelorLink(null, welrelorLink, null, null, true);
        } else {
            handleNotificationIntent();
        }
    }

    /**
     * Loads the post detail and opens the pin post screen once the detail arrives.
     */
    private void openPinPost(final String resourceId, final String resourceType, final String fileId, final String commentId, final boolean isImage, final boolean isChat, final Runnable runnable, final String fileFormatFromQuery) {

        ConvoFilteredWebViewFragment.FeedManagerListener feedManagerListener = new ConvoFilteredWebViewFragment.FeedManagerListener() {

            @Override
            public void onFeedItemDetailLoaded(DetailResponse feedItemDetailResponse) {
                super.onFeedItemDetailLoaded(feedItemDetailResponse);
                // The feed manager reports every detail load to this listener, so only the
                // matching resource is acted on, compared without case. The listener removes
                // itself on the first match.
                if (resourceId.equalsIgnoreCase(feedItemDetailResponse.getResourceId())) {
                    ConvoInstanceFactory.getInstance().getFeedManager().unregisterListener(this);
                    FeedItem feedItem = new FeedItem();
                    feedItem.setResourceId(feedItemDetailResponse.getResourceId());
                    feedItem.setResourceType(feedItemDetailResponse.getResourceType());
                    feedItemDetailResponse.setBaseFeedItem(feedItem);
                    Bundle bundle = new Bundle();
                    bundle.putString("resourceId", resourceId);
                    bundle.putString("resourceType", resourceType);
                    bundle.putString("fileId", fileId);
                    bundle.putString("commentId", commentId);
                    // Booleans are passed as strings, so readers must parse "true"/"false".
                    bundle.putString("isImage", String.valueOf(isImage));
                    bundle.putString("isChat", String.valueOf(isChat));
                    bundle.putString("fileFormatFromQuery", fileFormatFromQuery);
                    // The current tab tag is stored under the key "VIEW_FEEDS".
                    bundle.putString("VIEW_FEEDS", currentSelectedTabTag);
                    PinPostFragment pinPostFragment = new PinPostFragment();
                    pinPostFragment.setArguments(bundle);
                    ConvoMain.this.addFragmentToStack(pinPostFragment);
                    ConvoMain.this.showFragmentWithoutTransaction(pinPostFragment);
                    // Turns the feature flag off, so parseWelrelorLinkPinPost no longer opens the
                    // pin post.
                    ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().setActivated_post_enabled(0);
                }
            }

            @Override
            public void onNotificationUpdateSuccess(DetailResponse detailResponse) {

            }
        };
        FeedManager feedManager = ConvoInstanceFactory.getInstance().getFeedManager();
        feedManager.registerListener(feedManagerListener);
        feedManager.loadDetail(null, resourceId, resourceType);
    }

}
