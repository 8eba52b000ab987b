package com.synodor.android;
import android.Manifest;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.session.AppUpdateInfo;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.native_call.models.CallState;
import com.synodor.android.native_call.utils.CallIntent;
import com.synodor.android.ptcl_group_member_loc.LocationService;
import com.synodor.android.ptcl_noc.fragments.AddSearchChildFragment;
import com.synodor.android.ptcl_noc.fragments.AddSearchLastChildFragment;
import com.synodor.android.ptcl_noc.listeners.UpdateTitle;
import com.synodor.android.standarddizedHashTag.fragment.DistrictListFragment;
import com.synodor.android.standarddizedHashTag.fragment.RegionListFragment;
import com.synodor.android.standarddizedHashTag.fragment.StoreListFragment;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.AppUpdateAdFragment;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.InviteScreenFragment;
import com.synodor.android.ui.MultiFactorAuthFragment;
import com.synodor.android.ui.camera.CameraActivity;
import com.synodor.android.ui.group.CreateGroupFragment;
import com.synodor.android.ui.group.GroupListFragment;
import com.synodor.android.ui.widget.PermissionDialog;
import com.synodor.android.util.Config;
import com.synodor.android.util.Log;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.synodor.android.workflow.WorkFlowFormsListFragment;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.rtc.manager.RTCHelper;
import com.synodor.rtc.model.MessageItem;
import com.google.android.gms.common.api.GoogleApiClient;
import java.net.CookieManager;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.util.StringUtils;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback,
ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate,
PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback,
OnEmailActionListener
{
    private static final String LOG_TAG = ConvoMain.class.getSimpleName();
    /**
     * This maps a tab tag to that tab's fragment list. It is static and shared with the static
     * helpers below, which reach the activity through context once isApplicationInValidState
     * passes.
     */
    public static Map<String, List<Fragment>> fragmentsStack = new HashMap<>();
    public static ConvoMain context = null;
    private ConvoWebViewFragment mFeedViewFragment = null;
    private View interactionBlockingOverlay = null;
    private PermissionDialog permissionDialog;
    private boolean isLocationServiceBound;
    private boolean frontCamera = false;
    private boolean isPollSelected = false;
    private boolean cameraActivityRunning = false;
    private boolean appUpdateDialogDisplayed;
    public static Handler handler;
    private boolean badAuthHandled;
    private boolean isShowOverlayScreen;
    private ServiceConnection serviceConnection;
    public static CreateGroupFragment createGroupFragment;


    @Override
    public void onCommentDeleted(Boolean status, String feedId, String commentId)
    {

        // status is unboxed here, so a null Boolean throws. The feed is re-polled only when the
        // delete succeeded.
        if (isApplicationInValidState()) {
            if (status) {
                pollForFeedOnUiThread();
            }//end of if
        }//end of if
    }

    @Override
    public void onPostDeleted(String feedId)
    {
        super.onPostDeleted(feedId);
    }

    public static void startCreateGroupSequence()
    {
        // Groups created this way default to public access.
        startCreateGroupSequence(true);
    }

    public static void startCreateGroupSequence(boolean isPublic)
    {
        if (isApplicationInValidState()) {
            // The static field always holds the most recently started create-group fragment. Each
            // call replaces it.
            createGroupFragment = new CreateGroupFragment();
            createGroupFragment.setAccessPublic(isPublic);
            addAndShowFragmentInSelectedTab(createGroupFragment, context.getCurrentTab());
        }
    }

    public static void showMoreGroups(boolean isMyGroupsShown) {
        // No title, management enabled, bottom bar hidden and no preloaded group lists.
        showGroupsList(null, isMyGroupsShown, true, false, null, null);
    }

    public static void showGroupsList(String title, boolean isMyGroupsShown, boolean enableManagement, boolean shouldShowBottomBar, List<Group> favorites, List<Group> groups) {
        if (isApplicationInValidState()) {
            GroupListFragment groupList = new GroupListFragment();
            groupList.setOverlay(true);
            groupList.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            groupList.setIsBottomBarAllowed(shouldShowBottomBar);
            groupList.setTitle(title);
            groupList.setEnableManagement(enableManagement);
            groupList.setFocusPublic(isMyGroupsShown);
            groupList.setGroups(favorites, groups);
            addAndShowFragmentInCurrentTab(groupList);
        }
    }

    public static void showRegionList() {
        RegionListFragment regionListFragment;
        if (ConvoMain.isApplicationInValidState()) {
            regionListFragment = new RegionListFragment();
            regionListFragment.setOverlay(true);
            regionListFragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            regionListFragment.setIsBottomBarAllowed(true);
            addAndShowFragmentInCurrentTab(regionListFragment);
        }
    }

    public static void showDistrictList(int length, String title, List<StandardizeTag> standardizedHashTagList) {
        DistrictListFragment districtListFragment;
        if (ConvoMain.isApplicationInValidState()) {
            districtListFragment = new DistrictListFragment();
            districtListFragment.setOverlay(true);
            districtListFragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            districtListFragment.setIsBottomBarAllowed(true);
            // The length argument is passed as the fragment index.
            districtListFragment.setIndex(length);
            districtListFragment.setTitle(title, standardizedHashTagList);
            addAndShowFragmentInCurrentTab(districtListFragment);
        }
    }

    public static void showWorkflowFormsList() {
        WorkFlowFormsListFragment fragment;
        if (ConvoMain.isApplicationInValidState()) {
            fragment = new WorkFlowFormsListFragment();
            fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            fragment.setIsBottomBarAllowed(true);
            addAndShowFragmentInCurrentTab(fragment);
        }
    }

    public static void showAddSearchChildFragment(int childDepth, String title, List<StandardizeTag> standardizedHashTagList, Fragment fragment,
                                                  UpdateTitle showTitle, Fragment filterDynamicFragment, boolean ifFilter, ArrayList<String> tags) {
        AddSearchChildFragment searchChildFragment;
        if (ConvoMain.isApplicationInValidState()) {
            searchChildFragment = new AddSearchChildFragment();
            searchChildFragment.setOverlay(true);
            searchChildFragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            searchChildFragment.setIsBottomBarAllowed(true);
            searchChildFragment.setIndex(childDepth);
            searchChildFragment.setTitle(title, standardizedHashTagList);
            searchChildFragment.setUpdateTitle(showTitle);
            searchChildFragment.setParentFragment(fragment);
            searchChildFragment.setFilterFragment(filterDynamicFragment);
            searchChildFragment.setTagsUpdated(ifFilter);
            searchChildFragment.setExistingTags(tags);
            addAndShowFragmentInCurrentTab(searchChildFragment);
        }
    }

    public static void showAddSearchLastChildFragment(int cellDepth,int childDepth, String title,
                                                      List<StandardizeTag> standardizedHashTagList, Fragment fragment,
                                                      UpdateTitle showTitle, Fragment filterDynamicFragment, boolean ifFilter, ArrayList<String> tags,
                                                      Fragment fragmentSec) {
        AddSearchLastChildFragment searchChildFragment;
        if (ConvoMain.isApplicationInValidState()) {
            searchChildFragment = new AddSearchLastChildFragment();
            searchChildFragment.setOverlay(true);
            searchChildFragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            searchChildFragment.setIsBottomBarAllowed(true);
            searchChildFragment.setIndex(childDepth);
            searchChildFragment.setTitle(title, standardizedHashTagList);
            searchChildFragment.setUpdateTitle(showTitle);
            searchChildFragment.setParentFragment(fragment);
            searchChildFragment.setFilterFragment(filterDynamicFragment);
            searchChildFragment.setTagsUpdated(ifFilter);
            searchChildFragment.setExistingTags(tags);
            // cellDepth goes to setIndexDes and childDepth goes to setIndex, matching
            // showStoreList.
            searchChildFragment.setIndexDes(cellDepth);
            searchChildFragment.setSecondParentFragment(fragmentSec);
            addAndShowFragmentInCurrentTab(searchChildFragment);
        }
    }

    public static void showStoreList(int cellDepth, int childDepth, String title, List<StandardizeTag> standardizedHashTagList) {
        StoreListFragment fragment;
        if (ConvoMain.isApplicationInValidState()) {
            fragment = new StoreListFragment();
            fragment.setOverlay(true);
            fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            fragment.setIsBottomBarAllowed(true);
            fragment.setIndexDes(cellDepth);
            fragment.setIndex(childDepth);
            fragment.setTitle(title, standardizedHashTagList);
            addAndShowFragmentInCurrentTab(fragment);
        }
    }

    private void clearFragmentsStack() {
        if (isApplicationInValidState()) {
            if (fragmentsStack != null) {
                // Each tab stack is peeled with peelOffOnlyPastFragments set to false.
                for (String key : fragmentsStack.keySet()) {
                    clearTabStack(Tab.getTabFromTabTag(key), false);
                }
            }
        }

    }

    public static void clearCurrentTabStack() {
        if (isApplicationInValidState()) {
            ConvoMain.context.clearTabStack(ConvoMain.context.getCurrentTab(), true);
        }
    }

    private void clearTabStack(Tab tab, boolean peelOffOnlyPastFragments) {

        // The list is copied so removal works on a stable size. A tab with one fragment or none is
        // left untouched, so the root fragment stays.
        List<Fragment> list = fragmentsStack.get(Tab.getTabTag(tab));
        if (list != null) {
            List<Fragment> freshList = new ArrayList<>(list);
            if(ConvoMain.context !=  null) {
                if (freshList.size() <= 1) {
                    return;
                }
                int lastPosition = freshList.size() - 1;
                removeFragmentsFromTab(lastPosition, tab, peelOffOnlyPastFragments);
            }
        }
    }

    public static void startLogoutSequence() {

        if (isApplicationInValidState()) {
            context.call_strip.setVisibility(View.GONE);
            context.startLogout();
        }
    }

    public void startLogout() {
        if (isServiceRunning(ConvoCallService.class)) {
            setCallStatusAndTimeInStrip(CallState.ENDED, -1L);
            CallIntent.sendCallEndFromUIToService(getContext());
            // With a call service running, the strip is marked ENDED with -1 as the time and the
            // end is sent first. Logout then runs 100 ms later on the shared handler instead of
            // straight away.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logoutPerformFun();
                }
            }, 100);
        } else logoutPerformFun();
    }

    private void logoutPerformFun(){
        goHome();
        // After returning home, the top fragment of the news feed tab is popped before the session
        // manager logs out.
        removeFragmentFromTab(getLastFragmentInTab(Tab.NewsFeed),Tab.NewsFeed);
        ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().logout();
    }

    @Override
    public boolean isInAppAllowed() {
        boolean isEnabled = true;

        // Defaults to allowed when the top fragment is not a ConvoBaseFragment.
        if (getLastFragment() instanceof ConvoBaseFragment) {
            isEnabled = ((ConvoBaseFragment) getLastFragment()).isInAppUiAllowed();
        }
        return isEnabled;
    }

    public void blockUiInteractions(boolean shouldBlockUI) {
        // This does nothing until the overlay view is assigned.
        if (interactionBlockingOverlay != null) {
            if (shouldBlockUI) {
                interactionBlockingOverlay.setVisibility(View.VISIBLE);
            } else {
                interactionBlockingOverlay.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void rtcNotificationManagerDidReceiveNotificationItems(List<MessageItem> notificationsList) {
        // RTC items trigger a feed poll and the hidden-groups check only while logged in.
        if (isApplicationInValidState() && ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().isLoggedIn()) {
            Log.d(LOG_TAG, "Polling due to RTC");
            ConvoMain.context.pollForFeed();
            RTCHelper.processRtcForGroupsHiddenChanged(this, notificationsList, ConvoMain.getMainHandler());
        }
    }

    public static void ToastException(final Exception e, final String reference) {
        UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
            @Override
            public void run() {
                // A null reference is shown as "None ".
                Toast.makeText(ConvoMain.context, "Exception at " + (reference == null ? "None " : reference) + " Exception : " + e.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void ToastMessage(final String message) {
        UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
            @Override
            public void run() {

                Toast.makeText(ConvoMain.context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean showOverlayScreen() {

        boolean shouldDisplaySecond = false;
        if (isShowOverlayScreen) {
            if (ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().getOverlayIntroStatus()) {
                // Retry shortly while the multi-factor screen is still on top
                if ((getLastFragment().getClass() == MultiFactorAuthFragment.class) && (handler != null)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showOverlayScreen();
                        }
                    }, 10);
                    return true;
                }
                // Clearing the stored intro status first means the overlay is shown at most once
                // per stored status. A failure later in this block does not bring it back.
                ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().setOverlayIntroStatus(false);
                shouldDisplaySecond = true;
                findViewById(R.id.overlay_layout).setVisibility(View.VISIBLE);
                LoginData loginData = ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().getLoginData();
                // Guests, and members whose current login data forbids inviting, get the invite
                // button hidden. Either condition alone is enough. A null login data on either
                // side counts as allowed.
                if ( (loginData != null && loginData.isGuestUser()) || (LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().canMemberInvite()) ) {
                    hideInviteOverlayButton(true);
                }

            }
            // This is cleared whether or not the overlay was shown. A later call returns false
            // until something sets the flag again.
            isShowOverlayScreen = false;
        }

        return shouldDisplaySecond;
    }

    public void sendPubSubUpdate(String s) {
        ConvoInstanceFactory.getInstance(ConvoMain.context).getRtcNotificationManager().sendNotificationWithPayload(s);
    }

    @Override
    public void onFeedManagerBadAuth() {
        ConvoWebViewFragment webViewFragment = mFeedViewFragment;
        if (webViewFragment!=null&& webViewFragment.isAdded()) {
            // onLoginStatusChanged runs only when the fragment is attached and has a view.
            View view  = mFeedViewFragment.getView();
            if(view != null) {
                mFeedViewFragment.onLoginStatusChanged(false);
            }
        }
    }

    @Override
    public void onBadAuth() {

        onFeedManagerBadAuth();

        if(isServiceRunning(LocationService.class)) {
            if (serviceConnection!=null&&isLocationServiceBound) {
                try {
                    // unbindService throws if the connection is not registered. The exception is
                    // logged and ignored, and isLocationServiceBound is left unchanged.
                    unbindService(serviceConnection);
                } catch (Exception e) {
                    Log.e("location Service","Location service on Bad Auth");
                }
            }
        }
        // The keyboard is hidden only on the first bad auth for SSO logins. The flag below is set
        // on every call, but unbinding the location service above is tried each time.
        if (!badAuthHandled) { //One time condition.
            ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
            if (instance != null && instance.getAppSessionManager().isSSoLogin()) {
                SoftKeyboard.hideKeyBoard(this, null);
            }

        }
        badAuthHandled = true;
    }

    @Override
    public void onNetworkNotificaionsCountUpdated(List<NotificationResponsePing.NetworksPushCounts> countsList) {
        updateSettingsData();
    }

    @Override
    public void onSetCookies(LoginResponse loginResponse) {
        // createInstance must run before the getInstance().sync() at the end of this method.
        // CookieSyncManager.getInstance throws if no instance was created.
        CookieSyncManager.createInstance(ConvoMain.context);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

        // The PHP session cookie goes both to the WebView store and to the java.net default
        // handler. The feed session cookie below goes only to the WebView store. An empty or null
        // id skips that cookie.
        if (StringUtils.isNotEmpty(loginResponse.appSessId)) {

            String cookie = NetworkUtil.createPHPCookieString(loginResponse.appSessId);
            cookieManager.setCookie(Config.getConfig().domain,cookie);
            Log.d(LOG_TAG, "Setting cookie");

            List<String> php = new ArrayList<>(Arrays.asList(cookie));
            Map<String,List<String>> phpCookie = new HashMap<>();
            // The "Set-Cookie" key makes CookieHandler.put read the value as a response header for
            // the configured domain.
            phpCookie.put("Set-Cookie",php);
            try {
                // getDefault returns null when no handler is installed. The resulting exception is
                // caught and printed, and the WebView cookie set above stays in place.
                java.net.CookieHandler NEWcookieManager = CookieManager.getDefault();
                NEWcookieManager.put(new URI(Config.getConfig().domain),phpCookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isNotEmpty(loginResponse.feedSessId)) {
            String cookie = NetworkUtil.createJavaCookieString(loginResponse.feedSessId);
            cookieManager.setCookie(Config.getConfig().domain,cookie);
            Log.d(LOG_TAG, "Setting cookie");
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void appUpdateRequired(AppUpdateInfo appUpdateInfo) {
        showAppUpdateFragment(appUpdateInfo, true);
    }

    private void showAppUpdateFragment(AppUpdateInfo appUpdateInfo, boolean showWhenExists) {

        // The update screen shows at most once per activity instance, unless the info demands a
        // forced update, which shows it every time.
        if (!appUpdateDialogDisplayed || appUpdateInfo.shouldForceUpdate()) {
            showFragmentWithoutTransaction(AppUpdateAdFragment.newInstance(appUpdateInfo), true);
            appUpdateDialogDisplayed = true;
        }
    }

    public void showInviteFragment(){
        InviteScreenFragment fragment = new InviteScreenFragment();
        addAndShowFragmentInTab(fragment);
    }

    public void showCoworkersDialog() {
        openInviteView(true);
    }

    public static boolean isCurrentViewDetailForMoreOptions(){
        if (isApplicationInValidState()) {
            Fragment f = context.getLastFragment();
            return f instanceof DetailFragment;
        }
        return false;
    }

    private static boolean cameraDone = false;

    public static void setCameraDone(boolean cameraResultStatusFromActivity) {
        cameraDone = cameraResultStatusFromActivity;
    }

    public static void startCameraActivity(boolean isFrontCamera,boolean isPoll){
        if (!isApplicationInValidState()) {
            return;
        }
        // Only one camera activity at a time. The running flag is set just before launch, so
        // repeat taps before it starts are dropped.
        if (CameraActivity.isInstanceRunning()) {
            return;
        }
        context.isPollSelected = isPoll;
        context.frontCamera = isFrontCamera;

        // Camera and storage are always required. Audio is required only when this is not a poll.
        if (PermissionUtils.hasCameraPermission(context) && PermissionUtils.hasStoragePermission(context)
                && (isPoll || (PermissionUtils.hasAudioPermission(context)))) {
            // This is reset on every launch. Only setCameraDone changes it afterwards.
            cameraDone = false;
            context.cameraActivityRunning = true;
            CameraActivity.setIsInstanceRunning(true);
            Intent i = new Intent(context, CameraActivity.class);
            i.putExtra("front_camera", isFrontCamera);
            i.putExtra("is_poll_selected",isPoll);
            // The result returns to this activity's onActivityResult under request code 1888.
            // Changing the code here means changing it there too.
            context.startActivityForResult(i, 1888);
        } else if (isPoll && (!PermissionUtils.hasCameraPermission(context) && !PermissionUtils.hasStoragePermission(context))) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},2);

        } else if ((!PermissionUtils.hasCameraPermission(context) && !PermissionUtils.hasStoragePermission(context) && (!PermissionUtils.hasAudioPermission(context)))) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 2);
        } else if (!PermissionUtils.hasCameraPermission(context)) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA},2);

        } else if (!PermissionUtils.hasStoragePermission(context)) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);

        }else if (!isPoll && (!PermissionUtils.hasAudioPermission(context))){
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.RECORD_AUDIO},2);
        }
    }

    public PermissionDialog getPermissionDialog(String title, String message){
        PermissionDialog permissionDialog = getPermissionDialog();
        permissionDialog.setTitle(title);
        permissionDialog.setText(message);
        return permissionDialog;
    }

    /**
     * The dialog is created lazily, once per activity. The two-argument overload overwrites its
     * title and text, so later callers see the last values set.
     */
    public PermissionDialog getPermissionDialog(){
        if (permissionDialog == null) {
            String message  = getString(R.string.review_permission_request);
            permissionDialog = new PermissionDialog(this, String.format(message,"Camera or Storage or Audio"));
        }
        return permissionDialog;
    }

}
