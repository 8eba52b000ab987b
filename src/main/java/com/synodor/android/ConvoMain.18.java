package com.synodor.android;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import androidx.core.app.ActivityCompat;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.listeners.PollListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.post.OnboardingAction;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.security.PasswordPolicyConstraint;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.PasswordExpiryTooltipData;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.ptcl_group_member_loc.LocationService;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.sharedPreferences.FeedTogglePrefrence;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.UsagePolicyFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.ui.onboarding.OnBoardingLessAnimation;
import com.synodor.android.ui.pinpost.PinPostFragment;
import com.synodor.android.util.Config;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.XMPPLocalStore;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.List;
import java.util.Set;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll,
		FragmentCallback,  ConvoSearchManagerCallback,
		AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener,
		RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback,
		ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener
{
	private static final String LOG_TAG = ConvoMain.class.getSimpleName();
	/**
	 * Handed to a newly created login fragment.
	 */
	public static boolean isRestartingAfterKilledByOS; //to check if app is restarting after killed by OS memory recovery
	/**
	 * The static helpers act on this instance only when isApplicationInValidState() is true.
	 */
	public static ConvoMain context = null;
	private ConvoWebViewFragment mFeedViewFragment = null;
	private ChatsListFragment mChatsFragment = null;
	private ConvoLoginFragment mConvoLoginFragment = null;
	private OnBoardingLessAnimation mOnBoardingLessAnimation = null;
	private NotificationCenterFragment mNotificationFragment = null;
	public static Handler handler;
	public boolean reloadneeded = true;
	LeftNavDrawerListAdapter leftNavDrawerListAdapter;
	private Set<PollListener> pollListeners;
	private LinearLayout bottom_layout;
	boolean IsPdfFileLoading;
	String fileID,conversationID;
	private boolean isLocationServiceBound;
	private LocationService locationService;
	private ServiceConnection serviceConnection;

	private boolean switchingNetworkAsRequired;

	/**
	 *  Whether we should open pinpost or not
	 * @return true if activated_post_enabled and welrelor link not null and last fragment not pinpost
	 */
	private boolean isPinPostActive() {
		// The null check on getPinPostApi must stay before getWelrelorLink. An empty link, no last
		// fragment, or a pin post already on top all give false.
		LoginData loginData = ConvoInstanceFactory.getInstance(context).getAppSessionManager().getLoginData();

		return loginData.getNetwork_settings().isActivated_post_enabled() &&
				loginData.getPinPostApi() != null  &&
				!loginData.getPinPostApi().getWelrelorLink().isEmpty()  &&
				this.getLastFragment() != null &&
				!(this.getLastFragment() instanceof PinPostFragment);
	}



	/**
	 * The custom theme flag is written to "themepref" and then read back, so ThemeUtil is built
	 * from the value just stored together with the network feature switches.
	 */
	public void reloadActivity(LoginData data) {

		SharedPreferences sharedPref = getApplicationContext()
				.getSharedPreferences("themepref", Context.MODE_PRIVATE);

			if (data.isCustom_theme_enabled())
			{
				SharedPreferences.Editor  editor = sharedPref.edit();
				editor.putBoolean("themebitenable", true);
				editor.apply();
				editor.commit();

			} else {
				SharedPreferences.Editor  editor = sharedPref.edit();
				editor.putBoolean("themebitenable", false);
				editor.apply();
				editor.commit();
			}

		SharedPreferences sharedPref1 = getApplicationContext()
				.getSharedPreferences("themepref", Context.MODE_PRIVATE);

		boolean value = sharedPref1.getBoolean("themebitenable",false);
			ThemeUtil themeUtil = new ThemeUtil(value,data.getNetwork_settings().getIs_gify_enabled(),data.getNetwork_settings().getIs_chat_enabled(),data.getNetwork_settings().is_feed_toggle_enabled(),data.getNetwork_settings().is_polls_feature_enabled(),data.getNetwork_settings().getUsers_can_remove_other_users(),data.getNetwork_settings().getIs_email_masking_enabled(),data.getNetwork_settings().getIs_ack_post_feature_enabled());
			themeUtil.init();
	}
	/**
	 * The warning text is formatted with the remaining days, e.g. 5 fills the format's placeholder
	 * with 5.
	 */
	private void showPasswordExpiryDialog(OnboardingAction action, PasswordExpiryTooltipData pSPolicyData) {

		final String expiry_msg = context.getString(R.string.password_expiry_warning_msg);
		int remainingDays = pSPolicyData.getRemainingDays();
		final String msg = String.format(expiry_msg,remainingDays);

		final String[] headerListener = {"Cancel", "OK"};
		DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), msg, "Convo", new DialogsUtil.DialogButtons(headerListener[1], null, headerListener[0]) {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Only index 1 (OK) opens the non-forced password change. The onboarding action is
				// sent and the dialog dismissed for any button, and the response is ignored.
				switch (i) {
					//OK
					case 1:
						findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
						showChangePasswordFragment(false);
						break;
				}
				ServerResponseReceiver.Receiver receiver = new ServerResponseReceiver.Receiver() {
					@Override
					public void onReceiveResultFailure(String error, String errorCode, ConvoObject object, int requestCode) {

					}

					@Override
					public void onReceiveResultProgress(int progress, int requestCode) {

					}

					@Override
					public void onReceiveResultSuccess(Object response, ConvoObject object) {

					}
				};
				ServerCommunicator.sendOnboardingActionRequest(action, receiver, ConvoMain.this);
				DialogsUtil.dismissDialog(dialogInterface);
			}
		}));

	}

	private void loadCommentsFromCache()
	{
		ConvoInstanceFactory instance= ConvoInstanceFactory.getInstance(this);
		if (instance.getUserManager().isReady() && instance.getGroupManager().isReady() && instance.getAppSessionManager().isLoggedIn())
		{
			instance.getCommentDiskManager().loadCommentsFromCache();
		}
	}

	/**
	 * Works only on KitKat and later and only while the app is in a valid state. Just the read
	 * grant is kept from the activity intent's flags, e.g. 0x41 & FLAG_GRANT_READ_URI_PERMISSION
	 * (0x1) gives 0x1. Any failure is swallowed.
	 */
	public static void takePersistableUriPermission(Uri targetUri){
		if(!DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.KITKAT))
		{
			if(ConvoMain.isApplicationInValidState()) {
				try
				{
					int takeFlags = context.getIntent().getFlags()
							& Intent.FLAG_GRANT_READ_URI_PERMISSION;
					context.getContentResolver().takePersistableUriPermission(targetUri, takeFlags);
				}catch (Exception ignored)
				{

				}
			}
		}
	}

	public static void showLowConnectivity(){
		if(ConvoMain.isApplicationInValidState())
		{
			context.showLowConnectivityDialog(false);
		}
	}

	public void showLowConnectivityDialog(final boolean isInternalCall){
		if(isInternalCall){
			ConvoInstanceFactory.getInstance(context).getAppSessionManager().login();
		}
	}
	public static void showNoAccountMessage(){
		if(ConvoMain.isApplicationInValidState())
		{
			context.showNoAccountDialog();
		}
	}

	public void showNoAccountDialog(){
		final String[] headerListener = {"Sign Up","Cancel"};
		DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), "You don't have access to any networks.\n\nSign up to join your company network.\n", "Error", new DialogsUtil.DialogButtons(headerListener[0], null, headerListener[1]) {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Index 1 opens sign up, reusing the login fragment if it is already on top. Index
				// 3 opens the plain login unless it is already showing.
				switch (i) {
					//Sign up
					case 1:
						if(getLastFragment() instanceof ConvoLoginFragment){
							mConvoLoginFragment.showSignUp();
						}else {
							openLoginFragment(true,false,false);
						}
						break;
					//Login
					case 3:
						if(!(getLastFragment() instanceof ConvoLoginFragment))
							openLoginFragment();
						break;
				}
				DialogsUtil.dismissDialog(dialogInterface);
			}
		}));

	}

	@Override
	public void onLoginMethodInvalid(String message) {
		switchingNetworkAsRequired = false;
	}

	@Override
	public void onLoginFailSwitchSso(final boolean switchToSso, final String idpUrl) {
		if(!isApplicationInValidState())
			return;
		switchingNetworkAsRequired = false;
		UIUtils.safeRunOnUiThread(this, new Runnable() {
			@Override
			public void run() {
				if(switchToSso){
					ConvoInstanceFactory.getInstance(context).getAppSessionManager().setIsSsoLogin("1");
					openSsoSignIn(false, null, idpUrl);
					blockUiInteractions(false);
				}else{
					DialogsUtil.showToastAtTop(context, getResources().getString(R.string.login_to_non_sso_from_sso_network_switch));
					onLoginPasswordRejected(null,null,null,0);
				}
			}
		});
		
	}

	@Override
	public void onLoginFail(final int errorCode) {
		if(!isApplicationInValidState())
			return;
		switchingNetworkAsRequired = false;
		UIUtils.safeRunOnUiThread(this, new Runnable() {
			@Override
			public void run() {
				blockUiInteractions(false);
				if((mConvoLoginFragment!= null && mConvoLoginFragment.isVisible()) ||
						(mOnBoardingLessAnimation!= null && mOnBoardingLessAnimation.isVisible()) ||
						errorCode == 1006)
				{
					Log.d(LOG_TAG,"Have either a login fragment or onboarding fragment running");
				} else {
					if (errorCode == 1004) {
						showNoAccountDialog();
					} else {
						showLowConnectivityDialog(true);
					}
				}
			}
		});

	}


	@Override
	public void onLoginPasswordRejected( final PostLogin loginData, final LoginResponse loginResponse, final LoginResponse.LoginFailureData loginFailureData, final int signErrorCode) {
		if(!isApplicationInValidState())
			return;
		switchingNetworkAsRequired = false;
		postDelayedToHandler(new Runnable() {
			@Override
			public void run() {
				if(loginFailureData != null &&
						signErrorCode != 3018) {
					if ((mConvoLoginFragment != null && mConvoLoginFragment.isVisible())) {
						mConvoLoginFragment.close();
						if(mFeedViewFragment != null
								&& mFeedViewFragment.isAdded()
								&& mFeedViewFragment.getView() != null) {
							mFeedViewFragment.onLoginStatusChanged(false);
						}
					}
					LoginResponse.LoginFailureData.UsagePolicyInfo usagePolicy = loginFailureData.getUsagePolicyInfo();
					List< PasswordPolicyConstraint> passwordConstraints = loginFailureData.getPasswordPolicyConstraints();

					if (usagePolicy != null) {
						blockUiInteractions(false);
						showUsagePolicy(usagePolicy, loginData);

					} else if (loginFailureData.getForcePasswordReset() == 1 ||
							passwordConstraints != null ||
							loginFailureData.getPasswordExpired() == 1) {
						showChangePasswordFragment(true);
					}
				}else{

					blockUiInteractions(false);

					// The reset runs only when neither the login nor the onboarding fragment is on
					// screen, so a failure raised from those screens does not log the user out.
					if((mConvoLoginFragment == null || !mConvoLoginFragment.isVisible()) &&
							(mOnBoardingLessAnimation == null || !mOnBoardingLessAnimation.isVisible()))
					{
						// Start a fresh login: drop the stored failure data and reset the cloud urls
						LoginUrlsPrefrence.clearLoginFailureData(context);

						// Replaces the current response's failure data with an empty object
						// instead of null. All of this runs before notifyLogoutToFeed, whose
						// logout fires another 100 ms later.
						LoginInformation.getCurrentLoginResponse().setLogInFailureData(new LoginResponse.LoginFailureData());
						Config.getConfig(true);
						XMPPLocalStore.getXMPPLocalStore(context).resetCloudUrls(context);
						notifyLogoutToFeed(null,true);
					}
				}

			}
		},100);

	}

	public static void showUsagePolicy(LoginResponse.LoginFailureData.UsagePolicyInfo usagePolicyInfo, PostLogin postLogin){
		UsagePolicyFragment usagePolicyFragement = UsagePolicyFragment.newInstance(usagePolicyInfo, postLogin);
		context.addAndShowFragmentInTab(usagePolicyFragement);
	}

	@Override
	public void onSignupComplete(String response) {

		// The current tab's stack is cleared 100 ms after sign-up completes.
		postDelayedToHandler(new Runnable() {
			@Override
			public void run() {
				ConvoMain.this.clearTabStack(getCurrentTab(), true);
			}
		}, 100);

	}


	@Override
	public void onLogoutSuccess(String accountId)
	{
		Log.d(LOG_TAG,"onLogoutSuccess");

		// Cookies are removed only when the current network has the bot setting enabled;
		// CookieSyncManager is created first so the cookie manager can be used.
		if(LoginInformation.getCurrentLoginData()!= null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().isPtclBotenabled())
		{
			CookieSyncManager.createInstance(getContext());
			android.webkit.CookieManager.getInstance().removeAllCookie();
		}

		if(accountId == null)
			bottom_layout.setVisibility(View.GONE);
		notifyLogoutToFeed(accountId,false);
		//From touchID perspective, we have performed a logout and there we delete last known alias, password from shared preferences
		if(accountId == null && !TouchIDPreferences.isTouchIDEnableOnLogin(this)){
			TouchIDPreferences.clearUserCredentials(this);
			TouchIDPreferences.clearTouchIDTimeSettings(this);
		}
		reloadneeded = true;
		// Clear post filter on logout
		FeedTogglePrefrence.clearPostFilter(this);
		if(ConvoInstanceFactory.getInstance(this).getChatManager()!=null)
			ConvoInstanceFactory.getInstance(this).getChatManager().unregisterListener(this);
		if(ConvoInstanceFactory.getInstance(this).getNotificationCenterManager()!=null)
			ConvoInstanceFactory.getInstance(this).getNotificationCenterManager().unregisterListener(this);


		// The service is unbound only while bound and running; any failure is printed and the
		// logout goes on.
		try{
			//Unbind the currently running location service
			if(locationService!=null) {
				if (isLocationServiceBound && isServiceRunning(LocationService.class)) {
					unbindService(serviceConnection);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPasswordResetByAdmin(boolean passwordResetSuccess) {
		appLoggedOut(true, null,true);
	}

	@Override
	public void onForbiddenInUpdates() {
		// The logout is run through the shared main-looper handler.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				appLoggedOut(true,null,true);
			}
		});

	}
	/**
	 * Lazily creates the shared main-looper handler; passing override replaces it even when one
	 * exists, so later callers of getMainHandler() post to the new instance.
	 */
	private static Handler getMainHandler(boolean override)
	{
		if(handler==null || override)
		{
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	static Handler getMainHandler()
	{
		return getMainHandler(false);
	}
	/**
	 * Hops to the UI thread, then runs appLoggedOut 100 ms later. A null newAccountId means a full
	 * logout (first argument true); a non-null id is passed on as the account to switch to.
	 */
	public void notifyLogoutToFeed(final String newAccountId, final boolean networkDeleted)
	{
		Log.d(LOG_TAG,"notifyLogoutToFeed");
		if(!isApplicationInValidState())
			return;

		UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
			public void run() {
				getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						appLoggedOut((newAccountId == null), newAccountId,networkDeleted);
					}
				},100);

			}
		});
	}
	public void  createLoginFragment()
	{
		createLoginFragment(false,false,false);
	}


	/**
	 * Always switches to the NewsFeed tab. An existing login fragment is reused unless forced. The
	 * launch intent extras and the restart flag are applied only when a new one is created, but
	 * the sign-up flag is set on a reused one too.
	 */
	public void  createLoginFragment(boolean startAtSignup,boolean forced,boolean rightSlide)
	{
		final	ConvoMain.Tab tab = ConvoMain.Tab.NewsFeed;

		setCurrentSelectedTabTag(Tab.getTabTag(tab));
		if(forced || mConvoLoginFragment == null )
		{
			ConvoLoginFragment convoLoginFrag = new ConvoLoginFragment();
			if(rightSlide)
				convoLoginFrag.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
			mConvoLoginFragment = convoLoginFrag  ;
			convoLoginFrag.setRestartingAfterKilledByOS(isRestartingAfterKilledByOS);
			mConvoLoginFragment.setArguments(getIntent().getExtras());
		}
		mConvoLoginFragment.setSetSignupAtStart(startAtSignup);
		addFragmentInTab(mConvoLoginFragment,tab);
	}
	public void openOnboardingFragment()
	{
		// The result is not used; onboarding is locked to portrait on every device.
		getResources().getBoolean(R.bool.is_tablet);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setCurrentSelectedTabTag("VIEW_FEEDS");
		if( mOnBoardingLessAnimation == null ) {
			mOnBoardingLessAnimation =new OnBoardingLessAnimation();
			mOnBoardingLessAnimation.setArguments(getIntent().getExtras());
		}
		addAndShowFragmentInTab(mOnBoardingLessAnimation);
	}
	/**
	 * Returns false when the listener is already in the set.
	 */
	public boolean addPollListener(PollListener listener) {
		return pollListeners.add(listener);
	}

	public boolean removePollListener(PollListener listener) {
		return pollListeners.remove(listener);
	}


	public void updateSettingsData () {

		ConvoInstanceFactory from = ConvoInstanceFactory.getInstance(ConvoMain.context);
		List<Group> publicGroups = from.getGroupManager().getPublicGroups(true);
		List<Group> privateGroups = from.getGroupManager().getPrivateGroups();

		SettingsPanelData.setPublicGroups(publicGroups);
		SettingsPanelData.setPrivateGroups(privateGroups);

		LoginData loginData   = from.getAppSessionManager().getLoginData();

		// The indicator is on when there are network notifications or an unread announcement. The
		// drawer adapter is refreshed even when there is no login data.
		if(loginData !=null) {
			SettingsPanelData.setData(loginData.getUserAccounts(), loginData.getAccountId(), loginData.showUnreadAnnouncementsIndicator());
			if(mFeedViewFragment!=null) {
				mFeedViewFragment.setAccountNotificationsIndicator(SettingsPanelData.hasNetworkNotificaions || SettingsPanelData.hasUnreadAccouncement);
			}
			if(mChatsFragment!=null) {
				mChatsFragment.setAccountNotificationsIndicator(SettingsPanelData.hasNetworkNotificaions || SettingsPanelData.hasUnreadAccouncement);
			}
			if(mNotificationFragment!=null) {
				mNotificationFragment.setAccountNotificationsIndicator(SettingsPanelData.hasNetworkNotificaions || SettingsPanelData.hasUnreadAccouncement);
			}
		}

		leftNavDrawerListAdapter.updateViewList();
		leftNavDrawerListAdapter.updateListsAfterLogin();
		leftNavDrawerListAdapter.notifyDataSetChanged();

	}


	@Override
	public void onStarUpdateSuccess(DetailResponse detailResponse) {
		pollForFeedOnUiThread();
	}



	@Override
	public void onSharingInfoUpdated(DetailResponse detailResponse) {
		pollForFeedOnUiThread();
	}


	@Override
	public void onMuteUpdateSuccess(DetailResponse detailResponse) {
		pollForFeedOnUiThread();

	}


	@Override
	public void onNotificationUpdateSuccess(DetailResponse detailResponse) {
		pollForFeedOnUiThread();
	}





	@Override
	public void onCommentPublishingStatusChanged(DetailResponse detailResponse, boolean isChainedPublishing, boolean hasPublishingStopped, Conversation conversationMessage, Conversation ParentConversation, Runnable r) {
		// The feed is polled only while publishing continues and the comment is not part of a
		// chained publish.
		if(!hasPublishingStopped){
			if(!isChainedPublishing)
				pollForFeedOnUiThread();
		}
	}

	@Override
	public void onFeedItemConversationDetailLoaded(FeedManager feedCached, DetailResponse detailResponse, String conversationId, boolean isFromCache) {
		super.onFeedItemConversationDetailLoaded(feedCached, detailResponse, conversationId, isFromCache);
		feedCached.addFeedItemDetailResponseInMap(detailResponse);
		// The pending PDF request is one-shot: the flag is cleared even when the conversation or
		// file is not found. Every file whose id matches is opened.
		if(IsPdfFileLoading)
		{
			Conversation con = detailResponse.getConversation(conversationID);
			if(con != null )
			{
				if(con.getFiles()!=null){
					boolean isOriginalPost = false;
					// isOriginalPost is true only when the base item's resource type is "25".
					if(detailResponse.getBaseFeedItem()!= null && detailResponse.getBaseFeedItem().getResourceType().equals("25"))
					{
						isOriginalPost = true;
					}

					for (ConvoFile convoFile : con.getFiles()) {
						if (convoFile.getFileId().equals(fileID)) {
							openPdfGallery(detailResponse.getBaseFeedItem(),detailResponse.getResourceId(),convoFile,null,null,0, null,true,isOriginalPost);
						}
					}

				 }
			}
			IsPdfFileLoading = false;
		}
	}

	@Override
	public void onLikeSuccess(DetailResponse detailResponse)
	{
		pollForFeedOnUiThread();
	}


}
