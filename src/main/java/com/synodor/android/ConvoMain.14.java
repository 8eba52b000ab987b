package com.synodor.android;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AbstractSettingsPanelCallBack;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.listeners.PollListener;
import com.synodor.android.managers.CommentDiskManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoSearchWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.group.GroupSettingsFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private static final String LOG_TAG = ConvoMain.class.getSimpleName();
    /**
     * Fragment stacks are keyed by tab tag, with the last entry as the top. The map is static, so
     * it is shared by every instance of this activity.
     */
    public static Map<String, List<Fragment>> fragmentsStack = new HashMap<String, List<Fragment>>();
    public static String currentSelectedTabTag = "VIEW_FEEDS";
    public static String previousSelectedTabTag = "VIEW_FEEDS";
    /**
     * Static flag that gates UI updates posted from the static helpers.
     */
    private static boolean mIsInForegroundMode = true;
    public static boolean isBottomBarVisible = false;
    private static boolean restartIntentOnLogin = false;
    private DrawerLayout mDrawerLayout;
    /**
     * This is the static reference that all the static helpers act on.
     */
    public static ConvoMain context = null;

    public FrameLayout fragContainer;
    public FrameLayout fragContainerFullScreen;
    public FrameLayout topContainer;
    private LinearLayout bottom_layout;

    private ConvoWebViewFragment mFeedViewFragment = null;
    private ChatsListFragment mChatsFragment = null;
    private SearchFragment mSearchFragment = null;
    private NotificationCenterFragment mNotificationFragment = null;

    private boolean mIsLoggedIn = false;
    private Set<PollListener> pollListeners;
    private ExpandableListView leftDrawerLV;

    LeftNavDrawerListAdapter leftNavDrawerListAdapter;
    private boolean enableNativeLeftDrawer = true;

    private CommentDiskManager.CommentsCacheListener commentsCacheListener;
    private AbstractSettingsPanelCallBack settingsPanelCallBack;

    public void showFragment(Fragment fragToShow, FragmentTransaction fragmentTransaction) {


        fragContainer = findViewById(R.id.llFragmentContainer);
        // Hides every fragment of the feeds, chats, search, notifications and starred tabs, so
        // that only fragToShow ends up visible. A tab with no list is skipped.
        List<Fragment> fragmentsInCurrentTab = fragmentsStack.get("VIEW_FEEDS");
        if (fragmentsInCurrentTab!=null) {
            for (Fragment fragmentInTab : fragmentsInCurrentTab) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }
        List<Fragment> chatFragmentsInCurrentTab = fragmentsStack.get("VIEW_CHATS");
        if (chatFragmentsInCurrentTab!=null) {
            for (Fragment fragmentInTab : chatFragmentsInCurrentTab) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }

        List<Fragment> searchFragmentsInCurrentTab = getFragmentsInTab(Tab.Search);
        if (searchFragmentsInCurrentTab!=null) {
            for (Fragment fragmentInTab : searchFragmentsInCurrentTab) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }

        List<Fragment> notificationFragmentsInCurrentTab = getFragmentsInTab(Tab.Notifications);
        if (notificationFragmentsInCurrentTab!=null) {
            for (Fragment fragmentInTab : notificationFragmentsInCurrentTab) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }

        List<Fragment> fragmentsInStarredView = fragmentsStack.get("VIEW_STARRED");
        if (fragmentsInStarredView!=null) {
            for (Fragment fragmentInTab : fragmentsInStarredView) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }

        addFragmentToViewAndUpdateVisibility(fragToShow, fragmentTransaction);

        updateModalBackStackVisibility(fragToShow, fragmentTransaction);

        // Queued after the hides above, so fragToShow is shown even when it sits in one of the
        // hidden tab lists.
        fragmentTransaction.show(fragToShow);
        // Commits even after the activity state is saved, so this transaction may be lost if the
        // activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

        updateLeftDrawerLocks(fragToShow);
    }

    private boolean isShowFullScreen(Fragment fragToShow){
        if(fragToShow instanceof ConvoBaseFragment){
            return ((ConvoBaseFragment) fragToShow).isFullScreen();
        }
        return false;
    }

    public void setVisibleFragment(FragmentTransaction ft, int currentNavigationtag){
        // Only navigation tags 0 to 5 do anything; any other value leaves the view unchanged.
        if (currentNavigationtag == 0 || currentNavigationtag == 1 || currentNavigationtag == 2
                || currentNavigationtag == 3 || currentNavigationtag == 4 || currentNavigationtag == 5) {
            Fragment frag = getLastFragment();
            if (null != frag) {
                showFragment(frag, ft);
            }
        }
    }

    public void showConnectivityBar(final Boolean state) {
        if (mIsInForegroundMode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    state.booleanValue();
                }
            });
        }
    }


    private void updateLeftDrawerLocks(Fragment fragToShow) {
        // Does nothing until the drawer layout exists or when there is no fragment.
        if (mDrawerLayout != null && fragToShow != null) {
            if (fragToShow instanceof ConvoWebViewFragment) {
                // Search web views and non-starred filtered views keep the drawer locked closed.
                // Starred filtered views and other web views unlock it.
                if ((fragToShow instanceof ConvoSearchWebViewFragment) || ((fragToShow instanceof ConvoFilteredWebViewFragment) && !((ConvoFilteredWebViewFragment) fragToShow).isStaredView)) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerLV);
                } else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawerLV);
                }
            } else if (fragToShow instanceof NotificationCenterFragment || fragToShow instanceof ChatsListFragment) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawerLV);
            } else {
                // Every other fragment type keeps the left drawer locked closed.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerLV);
            }
        }
    }

    public void showFragmentWithoutTransaction(Fragment fragment) {
        showFragmentWithoutTransaction(fragment, false);
    }

    public void showFragmentWithoutTransaction(Fragment fragment, boolean isExternalFragment) {
        Log.d(LOG_TAG, "Adding fragment without transaction" + fragment.toString());
        if(isApplicationInValidState()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (fragment instanceof ConvoBaseFragment) {
                ConvoBaseFragment baseFragment = (ConvoBaseFragment) fragment;
                // Custom animations are applied only on the first add, so a fragment shown again
                // appears without them.
                if (!baseFragment.isAdded() && baseFragment.shouldAnimateOpening()) {
                    applyFragmentAnimation(baseFragment, fragmentTransaction);
                }
            }

            // Hide the fragments of the previously selected tab when the tab has changed
            final List<Fragment> fragmentsInPreviousTab = fragmentsStack.get(previousSelectedTabTag);
            // Both previousSelectedTabTag and currentSelectedTabTag must have a list in
            // fragmentsStack; a missing entry throws NullPointerException here and below.
            for (Fragment fragmentInTab : fragmentsInPreviousTab) {
                if (!previousSelectedTabTag.equals(currentSelectedTabTag)) {
                    fragmentTransaction.hide(fragmentInTab);
                }
            }

            final List<Fragment> fragmentsInCurrentTab = fragmentsStack.get(currentSelectedTabTag);
            final int fragmentsInCurrentTabCount = fragmentsInCurrentTab.size();
            final boolean isAddingNewModal = isViewOverlay(fragment);

            boolean firstNonModalVisibleFragmentFound = false;

            // Walking from the top of the stack down: when the new fragment is an overlay, every
            // fragment down to and including the first non-overlay stays visible and only gets
            // silentOnHiddenChanged(true), and everything below it is hidden. For example, with
            // [A, B(overlay), C, D(overlay)] and a new overlay E, D and C stay and B and A are
            // hidden. Otherwise every fragment in the tab is hidden.
            for (int i = (fragmentsInCurrentTabCount - 1); i >= 0; i--) {
                Fragment fragmentInTab = fragmentsInCurrentTab.get(i);

                if(isAddingNewModal && !firstNonModalVisibleFragmentFound) {
                    // Every fragment in the current tab's list must be a ConvoBaseFragment, or
                    // this cast throws ClassCastException.
                    if(fragmentInTab != fragment) {
                        ((ConvoBaseFragment)fragmentInTab).silentOnHiddenChanged(true);
                    }
                } else {
                    fragmentTransaction.hide(fragmentInTab);
                }

                // The flag is set after the hide decision, so the first non-overlay fragment
                // itself is still kept visible.
                if(isViewOverlay(fragmentInTab) == false && !firstNonModalVisibleFragmentFound) {
                    firstNonModalVisibleFragmentFound = true;
                }
            }

            // This runs after the hides above, so these later show operations win over them in the
            // same transaction.
            updateModalBackStackVisibility(fragment, fragmentTransaction);

            addFragmentToViewAndUpdateVisibility(fragment, fragmentTransaction);

            // Read before the commit, because executePendingTransactions below changes the visible
            // state. A fragment that was already visible gets no hidden-state change from show(),
            // so it is told directly.
            boolean beingShownTwice = fragment.isVisible();

            try {
                fragmentTransaction.show(fragment).commitAllowingStateLoss();
                // Runs the transaction now, so the drawer lock update and the hidden-state call
                // below see the fragment already shown.
                getSupportFragmentManager().executePendingTransactions();

                if (beingShownTwice) {
                    ((ConvoBaseFragment) fragment).silentOnHiddenChanged(false);
                }
            } catch (Exception e) {
                e.printStackTrace();

                Log.e("Exception Show Fragment", e.toString());
            }

            updateLeftDrawerLocks(fragment);
        }
    }

    private void addFragmentToViewAndUpdateVisibility(final Fragment fragment,
            FragmentTransaction fragmentTransaction) {
        boolean isNotHideable = false;

        if (fragment instanceof ConvoBaseFragment) {
            ConvoBaseFragment baseFragment = (ConvoBaseFragment) fragment;
            isNotHideable = baseFragment.isNotHideable();
        }

        // A fragment is added only once. Fragments that are not hideable go into topContainer, and
        // all others go into fragContainer.
        if(fragment.isAdded() == false) {
            if (isNotHideable) {
                fragmentTransaction.add(topContainer.getId(), fragment);
            } else {
                fragmentTransaction.add(fragContainer.getId(), fragment);
            }
        }

        if(isNotHideable) {

            // Only topContainer is touched; the full-screen container and bottom bar keep their
            // current visibility.
            topContainer.setVisibility(View.VISIBLE);
            } else {
            // After 100 ms the full-screen check uses whatever getLastFragment() returns at that
            // moment, not the fragment passed in. The bottom bar decision still uses the passed
            // fragment. If the top fragment is full screen by then, nothing changes.
            fragContainerFullScreen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowFullScreen(getLastFragment())) {
                        fragContainerFullScreen.setVisibility(View.GONE);
                        if (hideBottombar(fragment)) {
                            bottom_layout.setVisibility(View.GONE);
                        } else {
                            bottom_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 100);

        }
    }

    private boolean hideBottombar(Fragment fragment){
        if ( fragment instanceof ConvoBaseFragment) {
            return !((ConvoBaseFragment) fragment).isBottomBarAllowed();
        }
        // Fragments that are not ConvoBaseFragment always hide the bottom bar.
        return true;
    }

    private void updateModalBackStackVisibility(Fragment fragment,
            FragmentTransaction fragmentTransaction) {
        // Requires a list for currentSelectedTabTag in fragmentsStack.
        final List<Fragment> fragmentsInCurrentTab = fragmentsStack.get(currentSelectedTabTag);

        if(isViewOverlay(fragment)) {
            // Shows overlays from the top down and stops after the first non-overlay, which is
            // shown too. For example, with [A, B, C(overlay)] and a new overlay D, C and B are
            // shown and A is not. The fragment being added is skipped.
            for(int i = (fragmentsInCurrentTab.size() - 1); i >= 0; i--) {
                Fragment fragmentInTab = fragmentsInCurrentTab.get(i);
                if(fragment != fragmentInTab) {
                    fragmentTransaction.show(fragmentInTab);
                    if(isViewOverlay(fragmentInTab) == false) {
                        break;
                    }
                }
            }
        }
    }

    private boolean isViewOverlay(Fragment fragment) {
        boolean isModal = false;

        // instanceof is false for null, so a null fragment is never treated as an overlay.
        if(fragment instanceof ConvoBaseFragment) {
            isModal = ((ConvoBaseFragment)fragment).isOverlay();
        }

        return isModal;
    }

    public static boolean isPreviousViewModal() {
        // Requires context to be set. A null or non-ConvoBaseFragment result counts as not an
        // overlay.
        return context.isViewOverlay(context.getPreviousFragment(2));
    }

    private void applyFragmentAnimation(ConvoBaseFragment baseFragment,
            FragmentTransaction fragmentTransaction) {
        // With no animation type set, the transaction keeps the default animations.
        if (baseFragment.getFragmentAnimationType() != null) {
            switch (baseFragment.getFragmentAnimationType()) {
                case Fade:
                    fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                    break;
                case RightSlide:
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
                    break;
                case BottomSlide:
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
                    break;
                case OnlyOpen:
                    // An exit animation of 0 means the fragment leaves without animation.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0);
                    break;
                default:
                    break;
            }
        }
    }

    public void changeLoginState(boolean isLoggedIn) {
        changeLoginState(isLoggedIn, true);
    }

    public void changeLoginState(final boolean isLoggedIn, boolean triggered) {
        // Computed before mIsLoggedIn is overwritten. mIsLoggedIn is updated at once, while the UI
        // work below may run later.
        final boolean changed = (mIsLoggedIn != isLoggedIn);
        mIsLoggedIn = isLoggedIn;
        final boolean stateChanged = changed;
        final ConvoMain thisActivity = this;

        UIUtils.safeRunOnUiThread(this, new Runnable() {
            @Override
            public void run() {

                // The logout cleanup runs on every call with false, even when already logged out.
                // Unregistering listeners and resetting the drawer happen only when the state
                // actually changed.
                if (!isLoggedIn) {

                    hideUploadContainer(true);
                    FirebaseCrashlytics.getInstance().setUserId(null);
                    FirebaseCrashlytics.getInstance().setCustomKey("Name", null);
                    FirebaseCrashlytics.getInstance().setCustomKey("Email", null);
                    pollListeners.clear();

                    if (mChatsFragment != null && mChatsFragment.isAdded()) {
                        mChatsFragment.logoutPerformed();
                    }

                    if (mNotificationFragment != null && mNotificationFragment.isAdded()) {
                        mNotificationFragment.logoutPerformed();
                    }

                    if (mFeedViewFragment != null && mFeedViewFragment.isAdded()) {
                        mFeedViewFragment.logoutPerformed();
                    }

                    if (mSearchFragment != null && mSearchFragment.isAdded()) {
                        mSearchFragment.logoutPerformed();
                    }

                    // Login data is replaced with empty objects rather than cleared to null.
                    LoginInformation.setCurrentLoginData(new LoginData());
                    LoginInformation.setCurrentLoginResponse(ConvoMain.this,new LoginResponse());
                    if(leftDrawerLV != null){
                        leftDrawerLV.setAdapter((ExpandableListAdapter)null);
                    }

                    if(stateChanged) {
                        ConvoInstanceFactory convoInstance = ConvoInstanceFactory.getInstance(thisActivity);

                        // Chat, notification and feed listeners are unregistered only when the
                        // XMPP context is ready. The comment cache and settings panel listeners
                        // are always unregistered.
                        if(ConvoInstanceFactory.isXmppContextReady()) {
                            convoInstance.getChatManager().unregisterListener(thisActivity);
                            convoInstance.getNotificationCenterManager().unregisterListener(thisActivity);
                            convoInstance.getFeedManager().unregisterListener(thisActivity);
                        }
                        (convoInstance.getCommentDiskManager()).unregisterListener(commentsCacheListener);
                        (convoInstance.getSettingsPanelManager()).unregisterListener(settingsPanelCallBack);
                        if (enableNativeLeftDrawer && leftNavDrawerListAdapter != null) {
                            leftNavDrawerListAdapter.resetListsAfterLogout();
                            leftNavDrawerListAdapter.notifyDataSetChanged();
                        }
                        closeDrawers();
                    }

                } else {
                    if(stateChanged) {
                        // Initialises the factory before any getInstance call in this branch.
                        ConvoInstanceFactory.init(context);
                        hideUploadContainer(true);

                        ShareBaseManager shareManager = ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager();
                        // Keeps an existing default sharing list, and fills it from the login
                        // response only when none is set and the response carries one.
                        if (shareManager.getDefaultSharingList() == null &&
                                LoginInformation.getCurrentLoginResponse().additionalInfo != null &&
                                LoginInformation.getCurrentLoginResponse().additionalInfo.getDefaultPublishToItems() != null) {
                            shareManager.setDefaultSharingList(LoginInformation.getCurrentLoginResponse().additionalInfo.getDefaultPublishToItems());
                        }

                        if (leftDrawerLV != null) {
                            leftDrawerLV.setAdapter(leftNavDrawerListAdapter);
                            leftNavDrawerListAdapter.updateBeforeSettingsDataFetched();
                        }
                        // leftNavDrawerListAdapter must be non-null here whenever the native left
                        // drawer is enabled.
                        if (enableNativeLeftDrawer) {
                            leftNavDrawerListAdapter.updateListsAfterLogin();
                            leftNavDrawerListAdapter.notifyDataSetChanged();
                        }

                        if (mChatsFragment != null && mChatsFragment.isAdded()) {
                            mChatsFragment.loginPerformed();
                        }
                        if(mFeedViewFragment != null && mFeedViewFragment.isAdded()) {
                            mFeedViewFragment.loginPerformed();
                        }
                        if (mNotificationFragment != null && mNotificationFragment.isAdded()) {
                            mNotificationFragment.loginPerformed();
                        }

                        ConvoInstanceFactory.getInstance(context).getRtcNotificationManager().addDelegate(thisActivity);
                        ConvoInstanceFactory.getInstance(context).getConvoSearchManager().registerCallback(context);
                        // The search fragment is notified even when it is not added, unlike the
                        // other fragments.
                        if(mSearchFragment != null) {
                            mSearchFragment.loginPerformed();
                        }

                        ConvoInstanceFactory convoInstance = ConvoInstanceFactory.getInstance(context);
                        convoInstance.getFeedManager().registerListener(thisActivity);
                        convoInstance.getNotificationCenterManager().getTemplates();
                        convoInstance.getNotificationCenterManager().getNewNotifications(15);
                        loadCommentsFromCache();
                        addUserGroupListeners();
                        (convoInstance.getCommentDiskManager()).registerListener(commentsCacheListener);
                        (convoInstance.getSettingsPanelManager()).registerListener(settingsPanelCallBack);

                        // The flag is cleared before the intent is replayed, so a pending intent
                        // is started at most once.
                        if (restartIntentOnLogin) {
                            Intent intent = getIntent();
                            restartIntentOnLogin = false;
                            startNewIntent(intent, true);
                        }

                        // Reporting identity is set here on login and cleared to null on logout.
                        FirebaseCrashlytics.getInstance().setUserId(LoginInformation.getCurrentLoginData().getUser().getUserId());
                        FirebaseCrashlytics.getInstance().setCustomKey("Name", LoginInformation.getCurrentLoginData().getUser().getDisplayName());
                        FirebaseCrashlytics.getInstance().setCustomKey("Email", LoginInformation.getCurrentLoginData().getUser().getEmail());
                    } else if(isLoggedIn) {
                            if(restartIntentOnLogin) {
                                Intent intent = getIntent();
                                restartIntentOnLogin = false;
                                startNewIntent(intent, true);
                            }
                    }
                }
            }
        });
    }

    public void hideUploadContainer(boolean stopProgress){
        if (mFeedViewFragment != null){
            mFeedViewFragment.hideShowInviteButton();
            // The progress container is hidden only when it is valid and visible. The current post
            // is aborted only when stopProgress is true.
            if (mFeedViewFragment != null && mFeedViewFragment.isProgressBarContainerValid() && mFeedViewFragment.isProgressBarContainerVisible()) {
                if(stopProgress){
                    mFeedViewFragment.abortCurrentPostingNote();
                }
                mFeedViewFragment.showHideProgressBarContainer(false);
            }
        }
    }

    public static void showHideBottomBar(boolean state) {
        if(state) {
            // The flag makes repeated calls with the same state no-ops. Showing is immediate, and
            // hiding waits 500 ms. The flag changes before the delayed hide takes effect.
            if(!isBottomBarVisible) {
                isBottomBarVisible = true;
                showHideBottomBar(state, 0);
            }
        } else {
            if(isBottomBarVisible) {
                isBottomBarVisible = false;
                showHideBottomBar(state, 500);
            }
        }
    }

    public static void showHideBottomBar(boolean state, boolean isPopup) {
        // The static helpers do nothing unless isApplicationInValidState() holds, and they act on
        // the static context instance.
        if(isApplicationInValidState()) {
            context.showBottomBar(state, 0, isPopup);
        }
    }

    public static void showHideBottomBar(boolean state, int delay) {
        if(isApplicationInValidState()) {
            context.showBottomBar(state, delay,false);
        }
    }

    public static void enableSwipeToRefresh(boolean state, boolean disableTouch) {
        if(isApplicationInValidState()) {
            context.enableSwipeToRefreshOnFeed(state, disableTouch);
        }
    }
    public void enableSwipeToRefreshOnFeed(final Boolean state, final boolean disableTouch) {
        // mFeedViewFragment must be set by the time the runnable runs; this method does not check
        // it.
        if (context != null &&
                mIsInForegroundMode) {
            UIUtils.safeRunOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    mFeedViewFragment.enableSwipeToRefreshOnFeed(state, disableTouch);
                }
            });
        }
    }

    public static void openGroupSettings(String groupId) {
        if(isApplicationInValidState()) {

            GroupSettingsFragment groupSettingsFragment = new GroupSettingsFragment();
            // The group is looked up by id, and the id is also set on its own.
            groupSettingsFragment.setGroup(ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(groupId));
            groupSettingsFragment.setGroupId(groupId);
            addAndShowFragmentInCurrentTab(groupSettingsFragment);
        }
    }
}
