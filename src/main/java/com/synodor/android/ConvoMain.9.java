package com.synodor.android;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RadioButton;
import androidx.appcompat.app.AppCompatActivity;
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
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.model.DefaultPublishToItem;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.ConvoSearchWebViewFragment;
import com.synodor.android.ui.ConvoSignupWebViewFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.SearchQuery;
import com.synodor.android.ui.UsersListFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.onboarding.OnBoardingLessAnimation;
import com.synodor.android.ui.profile.ProfileDetailFragment;
import com.synodor.android.ui.profile.ProfileDetailTagsFragment;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.SearchUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * The activity keeps its latest instance in the static context. Static helpers forward to it and
 * do nothing when it is absent or the app is not in a valid state.
 */
public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll,
        FragmentCallback, ConvoSearchManagerCallback,
        AppSessionManagerCallback, ConvoLinkMovementMethodListener,
        FeedManagerListener, RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private static final String LOG_TAG                                 = ConvoMain.class.getSimpleName();

    /**
     * Fragment stacks are keyed by tab tag and shared across instances because the map is static.
     * The last element is the top of a tab's stack.
     */
    public static Map<String, List<Fragment>>fragmentsStack             = new HashMap<>();
    /**
     * navigateBack looks up the stack under this key.
     */
    public static String currentSelectedTabTag                          = "VIEW_FEEDS";

    private static boolean isNativeInitialized                          = false;
    public static boolean shouldCloseAfterSharing                       = false;
    private static boolean appEnding                                    = false;

    private SearchFragment mSearchFragment                              = null;
    private ConvoLoginFragment mConvoLoginFragment                      = null;
    private OnBoardingLessAnimation mOnBoardingLessAnimation            = null;
    private Fragment mResultAwaitingFragment                            = null;

    private boolean mWebLoginCredentialReceived                         = true;
    private boolean enableNativeLeftDrawer                              = true;
    public  static ConvoMain context                                    = null;
    private boolean isSSoLoginRequire;
    public static RadioButton btn_feedview;


    LeftNavDrawerListAdapter leftNavDrawerListAdapter;

    public void openSsoSignIn(final boolean isFromLoginScreen, final String networkId,
                              final String idpUrl) {
        // The pending flag is set before the UI work is queued. It is cleared only when the signup
        // page's login button reports back.
        ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().setIsSsoLoginPending(true);
        UIUtils.safeRunOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                ConvoSignupWebViewFragment signUpWebViewFragment
                        = new ConvoSignupWebViewFragment();
                signUpWebViewFragment.setIsSsoLogin(true);
                signUpWebViewFragment.setIsFromLoginScreen(isFromLoginScreen);
                signUpWebViewFragment.setCallbacks(new ConvoSignupWebViewFragment.SignupCallbacks() {
                    @Override
                    public void loginBtnPressedFromSignup(boolean isFromSignInSso) {
                        ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().setIsSsoLoginPending(false);
                        // Pressing login from the signup page logs out, unless it came from the
                        // SSO sign-in itself.
                        if(!isFromSignInSso) {
                            appLoggedOut(true, null, true);
                        }
                    }
                });

                String startingUrl;
                // Without an IdP URL, the first SSO URL is the default. A non-blank networkId
                // replaces it with the second URL used as a format string filled with networkId.
                if(TextUtils.isEmpty(idpUrl)) {
                    startingUrl = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getSSOSignInUrl1(ConvoMain.this);

                    if (!StringUtil.isBlank(networkId)) {
                        startingUrl = String
                                .format(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getSSOSignInUrl2(ConvoMain.this), networkId);
                    }
                }else{
                    startingUrl = idpUrl;
                }

                signUpWebViewFragment.setStartingURL(startingUrl);
                // The flag is raised only when SSO is opened from outside the login screen.
                if(!isFromLoginScreen) {
                    isSSoLoginRequire = true;
                }
                addAndShowFragmentInTab(signUpWebViewFragment);
            }
        });
    }

    // Share Intent: receiving one or more stream URIs
    private List<String> getFilesUrisListFromIntent(Intent intent) {
        List<String> mImageUris = new ArrayList<>();
        // Returns an empty list when there is no EXTRA_STREAM. With ACTION_SEND_MULTIPLE every
        // item is cast to Uri.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            for (Parcelable item : imageUris) {
                mImageUris.add(((Uri) item).toString());
            }
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            mImageUris.add(imageUri.toString());
        }
        return mImageUris;
    }

    private List<String> getTextsListFromIntent(Intent intent) {
        // Always holds exactly one entry, the EXTRA_TEXT value as received.
        List<String> mTexts = new ArrayList<>();
        String textShared = intent.getStringExtra(Intent.EXTRA_TEXT);
        mTexts.add(textShared);
        return mTexts;
    }

    void handleSendTextImage(Intent intent, boolean isImage) {

        List<String> shares;
        if (isImage) {
            Log.v("MixPanelIssues", "Image shared");
            // The image event is sent before the stream list is read, so it fires even when no URI
            // is found.
            MixPanelEventSender.sendAppLaunchThroughOpenInEvent("Image", "Gallery");
            shares = getFilesUrisListFromIntent(intent);
        } else {
            shares = getTextsListFromIntent(intent);
        }

        if(shares.size() > 0) {
            boolean isSharedFromTwitterApp = false;
            String sharedData;
            for (int i = 0; i < shares.size(); i++) {
                final Pattern pattern = Pattern.compile("(^check out )(.+)( tweet: )", Pattern.CASE_INSENSITIVE);
                sharedData = shares.get(i);
                Matcher m = pattern.matcher(sharedData);
                if(m.find()) {
                    int index = m.end();
                    if (index != -1) {
                        shares.set(i, sharedData.substring(index));
                        isSharedFromTwitterApp = true;
                    }
                }

                // Every entry gets a trailing space, whether or not the prefix was stripped.
                shares.set(i, shares.get(i) + " ");
            }

            // Only one tweet event is sent, even when several entries matched the prefix.
            if (isSharedFromTwitterApp) {
                Log.v("MixPanelIssues", "Tweet shared");
                MixPanelEventSender.sendAppLaunchThroughOpenInEvent("Link", "Twitter");
            }

            //Only for LINK
            if (!isSharedFromTwitterApp && !isImage) {
                Log.v("MixPanelIssues", "Plain Link shared");
                MixPanelEventSender.sendBookmarkletEvent("Android");
            }

            // Sharing closes the screen afterwards unless the intent carries a true boolean extra
            // keyed by the prod_package_name string resource.
            shouldCloseAfterSharing = !intent.getBooleanExtra(getString(R.string.prod_package_name), false);
            openNewPostDirectedTo(null, shares);

            // This removes the extra from the activity's own intent from getIntent(), not from the
            // argument, so that intent no longer carries the shared data once the post is opened.
            if (isImage) {
                getIntent().removeExtra(Intent.EXTRA_STREAM);
            } else {
                getIntent().removeExtra(Intent.EXTRA_TEXT);
            }
        }
    }

    public void updateDefaultShareList(final JSONArray jsonArray) {
        try {
            List<DefaultPublishToItem> defaultPublishToItemList = new ArrayList<>();
            int size = jsonArray.length();
            for (int i=0; i<size; i++) {
                // If any entry lacks "type" or "id", getString throws and the catch below skips
                // setDefaultSharingList. In that case nothing is stored, not even the entries
                // already parsed.
                JSONObject defaultPublishToJSONObject = jsonArray.getJSONObject(i);
                String defaultPublishToType = defaultPublishToJSONObject.getString("type");
                // Entries with an empty type are skipped.
                if (defaultPublishToType != null && !defaultPublishToType.isEmpty()) {
                    String defaultPublishToId = defaultPublishToJSONObject.getString("id");
                    DefaultPublishToItem defaultPublishToItem = new DefaultPublishToItem();
                    defaultPublishToItem.setShareTo(defaultPublishToId);
                    defaultPublishToItem.setType(defaultPublishToType);
                    defaultPublishToItemList.add(defaultPublishToItem);
                }
            }

            ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager().setDefaultSharingList(defaultPublishToItemList);
        } catch (Exception e) {
            Log.e("ConvoMain", e.getMessage(), e);
            e.printStackTrace();
        }
    }


    public static void updateDefaultShare(final JSONArray jsonArray) {
        // Nothing happens when no activity instance exists.
        if(context!=null) {
            context.updateDefaultShareList(jsonArray);
        }
    }

    public static void updateUsers(final List<User> users)
    {
        if(isApplicationInValidState()) {
            // The runnable reads the static context when it runs on the main thread, not when it
            // is posted.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    context.updateUserList(users);
                }
            });
        }
    }

    public void updateUserList(final List<User> users) {
        ConvoInstanceFactory.getInstance(getContext()).getUserManager().syncUsers(users, null, false);
        // The drawer adapter is refreshed only when the native left drawer is enabled.
        if (enableNativeLeftDrawer) {
            leftNavDrawerListAdapter.updateListsAfterLogin();
            leftNavDrawerListAdapter.notifyDataSetChanged();
        }
    }

    public static void updateGroups(final List<Group> groups) {
        if(isApplicationInValidState()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    context.updateGroupList(groups);
                }
            });
        }
    }

    public void updateGroupList(final List<Group> groups) {
        ConvoInstanceFactory.getInstance(getContext()).getGroupManager().syncGroups(groups, false);
        if (enableNativeLeftDrawer) {
            leftNavDrawerListAdapter.updateListsAfterLogin();
            leftNavDrawerListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void goToFeed() {
        changeActiveViewInTab(Tab.NewsFeed);
    }

    //----------------------------------------------------------------------------------------------
    // Searching Resources
    //----------------------------------------------------------------------------------------------
    //region Search resources

    @Override
    public void onSearchQueryApplied(SearchQuery searchQuery, PostSearchFilterWrapper filterWrapper) {
        // After the delay, the results open only if the search fragment is still on top
        final PostSearchFilterWrapper finalFilterWrapper = filterWrapper;
        final SearchQuery finalSearchQuery = searchQuery;
        postDelayedToHandler(new Runnable() {
            @Override
            public void run() {
                if (getLastFragmentInTab(getCurrentTab()) == mSearchFragment) {
                    openSearchFilteredFragment(finalSearchQuery, finalFilterWrapper);
                }
            }
        }, 100);
    }

    @Override
    public void onFragmentCancelled(Fragment fragment, boolean triggerAnimation) {
        // The fragment argument is ignored. A pending web search is cancelled, and the awaiting
        // fragment is always cleared.
        if (mResultAwaitingFragment instanceof ConvoSearchWebViewFragment) {
            ConvoSearchWebViewFragment convoSearchWebViewFragment = (ConvoSearchWebViewFragment) mResultAwaitingFragment;
            convoSearchWebViewFragment.cancelSearch();
        }
        mResultAwaitingFragment = null;
    }


    //endregion

    //--------------------------------------------------------------------------------------------
    // UI
    //--------------------------------------------------------------------------------------------
    //region ui
    public static void setNativeStatus(Boolean isInitializedNative)
    {
        isNativeInitialized = isInitializedNative;
    }
    //endregion

    public void navigateBack() {
        // Precondition: the current tab must have a non-empty stack, because the last element is
        // read unconditionally. Back is forwarded only when the top fragment is visible and is not
        // the tab's root. It must be a ConvoBaseFragment.
        List<Fragment> fragments = fragmentsStack.get(currentSelectedTabTag);
        Fragment topFragment = fragments.get(fragments.size() - 1);
        if (fragments.size() > 1 && topFragment.isVisible()) {
            ((ConvoBaseFragment) topFragment).onBackPressed();
        }
    }

    /**
     * Sends the user to the launcher with a home intent. The activity itself is not finished.
     */
    public static void pauseApplication(AppCompatActivity context) {

        Intent i=new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(i);

    }

    public static void exitApplication(AppCompatActivity context) {
        Log.d(ConvoMain.class.getSimpleName(), "exitApplication andoid application");
        // The flag is set before finish() so that teardown code reading it sees the app as ending.
        appEnding = true;
        context.finish();
    }

    //--------------------------------------------------------------------------------------------
    // Notification Polling
    //--------------------------------------------------------------------------------------------
    //region notification polling methods

    public static void pollForNotification() {
        // Nothing happens when no activity instance exists. The poll itself runs on the UI thread.
        if(context!=null){
            context.pollForNotification(false);
        }
    }
    //endregion

    public void webViewLoginCredentials(final String email, final String password, final String sNSAccountId) {
        Log.d(LOG_TAG, "webViewLoginCredentials");

        // The flag is set on the calling thread, before the UI work runs.
        mWebLoginCredentialReceived = true;
        UIUtils.safeRunOnUiThread(ConvoMain.this, new Runnable() {
            @Override
            public void run() {
                // Credentials are acted on only while the session manager reports a first install.
                if(ConvoInstanceFactory.getInstance(context).getAppSessionManager().isFirstInstall()) {
                    if(UIUtils.isStringValid(email) && UIUtils.isStringValid(password) && UIUtils.isStringValid(sNSAccountId)) {
                        Log.d(LOG_TAG,"Checking to see if login fragment is visible");

                        // The login fragment is closed only if it is attached. The account id is
                        // saved before login starts.
                        if(mConvoLoginFragment != null && mConvoLoginFragment.isAdded()) {
                            Log.d(LOG_TAG,"Getting rid of login fragment");
                            mConvoLoginFragment.finish();
                        }

                        Log.d(LOG_TAG,"login in with valid credentials");
                        ConvoInstanceFactory.getInstance(context).getAppSessionManager().saveAccountId(sNSAccountId);
                        ConvoInstanceFactory.getInstance(context).getAppSessionManager().login(email, password, false);
                    }else if(mOnBoardingLessAnimation != null && mOnBoardingLessAnimation.isAdded()) {
                        Log.d(LOG_TAG,"There is onboarding show login screen");
                    }else {
                        Log.d(LOG_TAG,"There is no onboarding show login screen");
                        openLoginFragment();
                    }
                }
            }
        });
    }

    public void endOnboarding()
    {
        Log.d(LOG_TAG, "endOnboarding");
        // Releases any orientation lock held during onboarding.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        AppSessionManager appSessionManager=ConvoInstanceFactory.getInstance(context).getAppSessionManager();
        appSessionManager.setFirstInstall(true);
        appSessionManager.setOverlayIntroStatus(true);
        appSessionManager.setNewLoggedIn(true);

        // The login screen opens only when no login has happened, no credentials are saved and no
        // login call is in flight. Otherwise it would appear over a login already under way.
        if(!appSessionManager.isLoggedIn() && !appSessionManager.loginCredentialSaved() && !appSessionManager.isLoginCallPending()) {
            openLoginFragment();
        }
        };

    public void pollForNotification(boolean immediately) {
        UIUtils.safeRunOnUiThread(ConvoMain.this, new Runnable() {
            @Override
            public void run() {
                ConvoInstanceFactory.getInstance(context).getNotificationCenterManager().pollForUpdates();
            }
        });
    }

    //region Open other screens

    public void openProfileDetailFragment(String sUserId) {
        // Each open call is skipped unless the application is in a valid state.
        if(isApplicationInValidState()) {
            ProfileDetailFragment profileDetailFragType = new ProfileDetailFragment();
            profileDetailFragType.setUserId(sUserId);
            addAndShowFragmentInTab(profileDetailFragType);
        }

    }

    public void openProfileDetailTagsFragment(String sUserId) {
        if(isApplicationInValidState()) {
            ProfileDetailTagsFragment profileDetailTaghFragType = new ProfileDetailTagsFragment();
            profileDetailTaghFragType.setUserId(sUserId);
            addAndShowFragmentInTab(profileDetailTaghFragType);
        }
    }

    public void openUsersListFragment(String title, List<User> users) {
        if(isApplicationInValidState()) {
            UsersListFragment usersListFragType = new UsersListFragment();
            usersListFragType.setUsers(users);
            usersListFragType.setTitle(title);
            addAndShowFragmentInTab(usersListFragType);
        }
    }

    public static void inviteToNetwork() {
        if (isApplicationInValidState()) {
            context.openInviteView();
        }
    }

    //endregion

    //--------------------------------------------------------------------------------------------
    //region Applying filter
    //--------------------------------------------------------------------------------------------

    public static void applyFilter(User user) {
        applyFilter(user, null);
    }

    public static void applyFilter(User user, Runnable onDismiss) {
        if (isApplicationInValidState()) {
            PostSearchFilterWrapper postSearchFilterWrapper=SearchUtil.createFilterWrapper(user);
            context.openFilteredFragment(postSearchFilterWrapper, onDismiss);
        }
    }


    public static void applyFilterUser(String user, String user_name) {
        if (isApplicationInValidState()) {
            PostSearchFilterWrapper postSearchFilterWrapper=SearchUtil.createFilterWrapperUser(user, user_name);
            context.openFilteredFragment(postSearchFilterWrapper, null);
        }
    }

    public static void applyHashTagFilter(String hashTag) {
        applyHashTagFilter(hashTag, null);
    }

    /**
     * For each selected entry, a top-level tag matches by display name, while second- and
     * third-level tags match by tag value. Matches are added in that order, and duplicates are
     * kept. Only three levels are searched. An empty input gives an empty list.
     */
    public ArrayList<String> getStagTag(ArrayList<String> selectedTagSerachList ) {
        ArrayList<String>shtaglist=new ArrayList<>();

        for (int x=0;x<selectedTagSerachList.size();x++){
            ArrayList<StandardizeTag> labelData = new ArrayList<>();
            labelData.addAll(SettingsPanelData.getLabelData());
            for (StandardizeTag tag : labelData) {
                if(tag.getName().equalsIgnoreCase(selectedTagSerachList.get(x))) {
                    shtaglist.add(tag.getTag());
                }
            }

            for (StandardizeTag tag : labelData) {
                for (StandardizeTag tag1 : tag.getChildTags()) {
                    if(tag1.getTag().equalsIgnoreCase(selectedTagSerachList.get(x))) {
                        shtaglist.add(tag1.getTag());
                    }

                }
            }

            for (StandardizeTag tag : labelData) {
                for (StandardizeTag tag1 : tag.getChildTags()) {
                    for (StandardizeTag tag2 : tag1.getChildTags()) {
                        if(tag2.getTag().equalsIgnoreCase(selectedTagSerachList.get(x))) {
                            shtaglist.add(tag2.getTag());
                        }
                    }
                }
            }
        }




        return shtaglist;
    }


    public static void applyHashTagFilter(ArrayList<String> hashTag, String hash, String lableSlected, boolean isSortNew) {
        applyHashTagFilter(hashTag, hash, lableSlected, null, isSortNew);
    }

    public static void applyHashTagFilter(ArrayList<String> hashTag, String hash, String lableSlected, Runnable onDismiss, boolean isSortNew)
    {
        if (isApplicationInValidState()) {
            // "&" becomes "," and "#" is dropped. For example, "#a&#b" gives the tag name "a,b".
            String tagname=hash.replaceAll("&", ",");
            tagname=tagname.replaceAll("#", "");
            PostSearchFilterWrapper postSearchFilterWrapper = SearchUtil.createFilterWrapper("tag", hashTag, tagname, hash);
            postSearchFilterWrapper.setIsSearch(true);
            // This overload clears the title hash, while the single-tag overload below sets it
            // from hash.
            postSearchFilterWrapper.setTitleStringHash("");
            context.openFilteredFragment(postSearchFilterWrapper, onDismiss, null, null, isSortNew);
        }
    }
    public static void applyHashTagFilter(String hashTag, String hash, String stagName, String heading, boolean isSortNew)
    {
        applyHashTagFilter(hashTag, hash, null, stagName, heading, isSortNew);
    }

    public static void applyHashTagFilter(String hashTag, String hash, Runnable onDismiss, String stagName, String heading, boolean isSortNew)
    {
        if (isApplicationInValidState()) {

            ArrayList<String> hashTagList = new ArrayList<>();
            hashTagList.add(hashTag);


            PostSearchFilterWrapper postSearchFilterWrapper = SearchUtil.createFilterWrapper("tag", hashTagList, hashTag, "#" + hashTag);
            postSearchFilterWrapper.setIsSearch(true);
            postSearchFilterWrapper.setTitleStringHash(hash);
            context.openFilteredFragment(postSearchFilterWrapper, onDismiss, stagName,heading, isSortNew);
        }
    }

    public static void applyHashTagFilter(String hashTag, Runnable onDismiss) {

        if (isApplicationInValidState()) {
            // Nothing opens when compareSHTag(hashTag) is true.
            if(!compareSHTag(hashTag)) {
                ArrayList<String> hashTagList = new ArrayList<>();
                hashTagList.add(hashTag);


                PostSearchFilterWrapper postSearchFilterWrapper = SearchUtil.createFilterWrapper("tag", hashTagList, hashTag, "#" + hashTag);
                postSearchFilterWrapper.setIsSearch(true);
                context.openFilteredFragment(postSearchFilterWrapper, onDismiss);
            }
        }
    }

    public static void applyTrendFilter(ArrayList<TrendResponseObject> trendList) {
        if (isApplicationInValidState()) {
            context.openTrendsFragment(trendList);
        }

    }


    public static void applyFilter(Group group) {
        applyFilter(group,false, null);
    }

    public static void applyFilter(String stagTag, String filterName) {
        applyFilter(stagTag, filterName, null);
    }

    public static void applyFilter(Group group, Runnable onDismiss) {
        applyFilter(group, false, onDismiss);
    }

    /**
     * isSearchable is not passed on. Unlike the other filter overloads, opening is posted to the
     * main handler rather than run directly.
     */
    public static void applyFilter(Group group, boolean isSearchable, final Runnable runOnDismiss) {
        if (isApplicationInValidState()) {
            final Group finalGroup = group;

            Runnable r = new Runnable() {
                public void run() {
                    context.openFilteredFragment(SearchUtil.createFilterWrapper(finalGroup), finalGroup, runOnDismiss);
                }
            };

            getMainHandler().post(r);
        }
    }

    public static void applyFilter(String stagTag, String filterName, Runnable onDismiss) {
        if (isApplicationInValidState()) {
            PostSearchFilterWrapper postSearchFilterWrapper=SearchUtil.createFilterWrapper(stagTag, filterName);
            context.openFilteredFragment(postSearchFilterWrapper, onDismiss);
        }
    }

    /**
     * homeNavigationOption must be non-null. "ns" clicks the feed button, so btn_feedview must
     * already be set. "direc" filters to the current user's mentions with type "to". "star" and
     * "disc" use type "in" for starred posts and drafts. "more" and "more_public" show the group
     * list. Any other value opens an unfiltered wrapper with a null heading.
     */
    public static void applyFilter(String homeNavigationOption) {
        if (isApplicationInValidState()) {
            String term;
            String filterType = "in";
            String displayName;
            String heading;
            if(homeNavigationOption.equals("ns")){
                btn_feedview.performClick();
                return ;
            }else if(homeNavigationOption.equals("direc")){
                term = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getThisUser().getUserId();
                filterType = "to";
                displayName =ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getThisUser().getDisplayName();
                heading = "Mentions";
            }else if(homeNavigationOption.equals("star")) {
                term = "starred";
                displayName = "starred";
                heading = "Starred";
            }else if(homeNavigationOption.equals("disc")){
                term = "drafts";
                displayName = "drafts";
                heading = "Drafts";
            }else if (homeNavigationOption.equals("more") ||
                    homeNavigationOption.equals("more_public")) {
                boolean isPublic = false;
                if(homeNavigationOption.equals("more_public")) {
                    isPublic = true;
                }
                showMoreGroups(isPublic);
                return;
            }else{
                term = "";
                filterType = "";
                displayName = "";
                heading = null;
            }
            PostSearchFilterWrapper postSearchFilterWrapper=SearchUtil.createFilterWrapper(filterType, term, displayName, heading);
            context.openFilteredFragment(postSearchFilterWrapper, null);
        }
    }

    //endregion
    //--------------------------------------------------------------------------------------------

    public static void openResource(String filterType, String term, String heading, String searchOriginType, String searchOriginTerm,
                                    boolean isSortNew, Runnable onDismiss, String hash) {
        // The three extra flags are always passed as false at their fixed positions.
        openResource(filterType, term, heading, searchOriginType, searchOriginTerm, false, isSortNew, false, false, onDismiss,hash);
    }

}
