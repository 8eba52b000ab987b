/*
 * Keeps the share-target lists (users, groups and recent recipients) that sharing screens search
 * and pick from, and keeps the account revision numbers that decide when users and groups are
 * fully synced again. It listens to the user manager directly and to the group manager through an
 * inner adapter, and most change events rebuild the base search list and notify the registered
 * callbacks. Login data and feed responses drive the sync: users and groups are parsed or fetched,
 * and the account revision is stored only after both collections report being synced to the same
 * value. init must run before login so that the login callback reaches loginDataReceived.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.AbstractAppSessionManagerCallback;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.model.DefaultPublishToItem;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.resource.AnalyticResponse;
import com.synodor.android.model.resource.feed.FeedRequestResponse;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.xmpp.listeners.GroupManagerListenerAdapter;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;
import org.jsoup.helper.StringUtil;

/**
 * Acts as the user-manager listener itself, while group events arrive through
 * GroupManagerListenerImpl, so both paths share the fields below.
 */
public class ShareBaseManager implements UserManagerCallback {

    /**
     * A set, so registering the same listener twice is ignored and notification order is not
     * fixed.
     */
    private Set<ShareBaseManagerCallback> callbacks;

    /**
     * Used to access user and group information
     */
    private UserManager userManager;
    /**
     * Besides lookups, the group manager supplies sticky, postable and profile groups, whose
     * membership shapes every list built here.
     */
    private GroupManager groupManager;

    /**
     * Most recent share targets, most recent first; setRecentShareBaseListItems caps it at four
     * entries and the list builders prune entries that no longer exist.
     */
    private List<ShareBase> recentRecipients;

    /**
     * Stays null until login data or a publish-settings response sets it; the default-sharing
     * getters return null while it is null.
     */
    private List<DefaultPublishToItem> defaultSharingList;

    /**
     * How many recent recipients are placed ahead of the search results.
     */
    private static final int TOP_SHAREBASE_SUGGESTIONS_COUNT = 3;

    /**
     * shareBaseList is rebuilt in place by createBaseSearch and handed out as-is by
     * loadBaseSearch; shareBaseListPostable is likewise cleared and refilled by the postable
     * loaders.
     */
    private ArrayList<ShareBase> shareBaseList, shareBaseListPostable;

    private String LOG_TAG = "ShareBaseManager";

    /**
     * Current account revision number
     */
    private String accountRevisionNumber = "";

    /**
     * Store revision numbers per collection (synced and pending)
     */
    private String accountRevisionNumberForUsers = "",
            accountRevisionNumberForUsersPending = "",
            accountRevisionNumberForGroups = "",
            accountRevisionNumberForGroupsPending = "";

    /**
     * Revision of the publish settings last stored; a feed carrying a different value triggers
     * fetchPublishSettings.
     */
    private String userSettingsRevisionNumber = "";
    /**
     * Revision of the imported contacts; a change in the feed triggers a contacts fetch.
     */
    private String accountContactsRevisionNumber = "";

    private final AppSessionManager appSessionManager;

    private Context context;

    /**
     * Background thread handler used for JSON parsing at login and for the delayed
     * publish-settings retry.
     */
    private Handler coreBackgroundHandler;

    private ServerManager serverManager;

    /**
     * Only stores dependencies and allocates empty lists; no listener is registered until init
     * runs.
     */
    public ShareBaseManager(Context context, UserManager userManager, GroupManager groupManager, AppSessionManager appSessionManager, Handler coreBackgroundHandler, ServerManager serverManager) {
        this.context = context;
        this.userManager = userManager;
        this.groupManager = groupManager;
        this.coreBackgroundHandler = coreBackgroundHandler;
        this.serverManager = serverManager;
        this.defaultSharingList = null;
        recentRecipients = new ArrayList<>();
        shareBaseList = new ArrayList<>();
        shareBaseListPostable = new ArrayList<>();
        callbacks = new HashSet<>();
        this.appSessionManager = appSessionManager;
    }

    /**
     * Register this manager as listener of the {@link UserManager},
     * {@link GroupManager} and {@link AppSessionManager}.
     */
    public void init() {
        // Registers this instance for user events, so the UserManagerCallback methods below start
        // firing from here on.
        userManager.registerListener(this);
        groupManager.registerListener(new GroupManagerListenerImpl());

        // Set user and group values from loaded data. These will be added at user
        // login, not at app start
        appSessionManager.registerCallbacks(new AbstractAppSessionManagerCallback() {
            @Override
            public void onLoginSuccess(LoginResponse loginData) {
                loginDataReceived(loginData);
                // startup.. sync up imported contacts!
                userManager.fetchAccountUserContacts();
            }
        });
    }

    /**
     * Queues user and group parsing on the background handler when the flags are "1", then
     * continues on the calling thread; a null response skips the parsing but still reaches the
     * steps below.
     */
    public void loginDataReceived(final LoginResponse loginResponse) {
        if (loginResponse != null) {
            if ("1".equals(loginResponse.hasUsers)) {
                Runnable dataFromJSONLoadingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Collection<User> users = JSONParserUtils.parseUsersFromJSON(loginResponse.usersData);
                        // Reads accountRevisionNumber when the runnable runs, not when it is
                        // posted, so a value set in between is the one used.
                        userManager.syncUsers(users, false, accountRevisionNumber, false);
                    }
                };
                coreBackgroundHandler.post(dataFromJSONLoadingRunnable);
            }

            if ("1".equals(loginResponse.hasGroups)) {
                Runnable dataFromJSONLoadingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        List<Group> groups = JSONParserUtils.parseGroupsFromJSON(loginResponse.groupsData);
                        groupManager.syncGroups(groups, false, accountRevisionNumber, false);
                    }
                };
                coreBackgroundHandler.post(dataFromJSONLoadingRunnable);
            }
        }

        // Runs right away, possibly before the queued parsing has finished, so the rankings may
        // apply to a partial user or group set.
        fetchRelevancies();

        // Default targets and the settings revision come from the values the session manager kept,
        // so a later feed fetches settings only when its revision differs.
        setDefaultSharingList(appSessionManager.getDefaultSharingList());
        userSettingsRevisionNumber = appSessionManager.getUserSettingsRevisionNumber();

        userManager.resetUserInfoAtLogin(null);
    }

    /**
     * Fetch and update the user and group relevancy rankings.
     */
    public void fetchRelevancies() {
        // The sticky group ids are sent so the server can rank them along with the other groups.
        String stickyGroupids = groupManager.getListableGroupIds();
        if (ConvoInstanceFactory.getInstance().getFeedManager().isFSessionEstablished()) {
            ServerCommunicator.fetchRelevancies(stickyGroupids, new ServerResponseReceiver.ReceiverAdapter<AnalyticResponse>() {
                @Override
                public void onReceiveResultSuccess(AnalyticResponse analyticResponse, ConvoObject user) {
                    if (analyticResponse.getUsers() != null &&
                            analyticResponse.getUsersRanking() != null) {
                        userManager.syncUserAnalytics(analyticResponse.getUsers(),
                                analyticResponse.getUsersRanking());
                    }
                    if (analyticResponse.getGroups() != null) {
                        groupManager.syncGroupAnalytics(analyticResponse.getGroups(), true);
                    }
                }
            }, context);
        }
    }

    /**
     * Obtain the list of default user who is to be selected
     * throughout the application on post a new link and etc...
     *
     * @return List of destination user or group
     */
    public List<DefaultPublishToItem> getDefaultSharingList() {
        return defaultSharingList;
    }

    /**
     * Obtain the list of default user who is to be selected
     * throughout the application on post a new link and etc...
     *
     * @return List of destination user or group
     */
    public List<ShareBase> getDefaultSharingShareBase() {
        List<ShareBase> shareBaseList = null;
        if (defaultSharingList == null) {
            return null;
        }
        shareBaseList = new ArrayList<>();
        if (userManager.isReady() && groupManager.isReady()) {
            int numDefaultSharingItems = defaultSharingList.size();
            for (int i = 0; i < numDefaultSharingItems; i++) {
                DefaultPublishToItem defaultPublishToItem = defaultSharingList.get(i);
                String type = defaultPublishToItem.getType();
                // Entries with a null or empty type are skipped; "USER" in any case resolves to a
                // user and any other type is treated as a group id.
                if (type != null && !type.isEmpty()) {
                    if (type.equalsIgnoreCase("USER")) {
                        String userId = defaultPublishToItem.getShareTo();
                        // The current user is matched by id and returned directly instead of being
                        // looked up, so it resolves even when absent from the user list.
                        User user = (userId.equals(userManager.getThisUser().getUserId())) ?
                                userManager.getThisUser() : userManager.getUserFromId(userId, true);
                        if (user != null) {
                            shareBaseList.add(user);
                        } else {
                            // Unresolvable ids are logged and left out, so the result can be
                            // shorter than the stored list; for example, [USER u1, GROUP g9
                            // missing] yields [u1].
                            Log.e(LOG_TAG, "Invalid user Id given " + userId);
                        }
                    } else {
                        String groupId = defaultPublishToItem.getShareTo();
                        Group group = groupManager.getGroupFromId(groupId, true);
                        if (group != null) {
                            shareBaseList.add(group);
                        } else {
                            Log.e(LOG_TAG, "Invalid group Id given " + groupId);
                        }
                    }
                }
            }
        }
        return shareBaseList;
    }

    /**
     * Obtain the list of default users who are to be selected
     * throughout the application on post a new link and etc...
     *
     * @return List of destination users
     */
    public List<ShareBase> getDefaultSharingShareBase(boolean userOnly) {
        List<ShareBase> shareBaseList = null;
        if (defaultSharingList == null) {
            return null;
        }
        shareBaseList = new ArrayList<>();
        if (userManager.isReady()) {
            int numDefaultSharingItems = defaultSharingList.size();
            for (int i = 0; i < numDefaultSharingItems; i++) {
                DefaultPublishToItem defaultPublishToItem = defaultSharingList.get(i);
                String type = defaultPublishToItem.getType();
                if (type != null && !type.isEmpty() && type.equalsIgnoreCase("USER")) {
                    String userId = defaultPublishToItem.getShareTo();
                    User user = (userId.equals(userManager.getThisUser().getUserId())) ?
                            userManager.getThisUser() : userManager.getUserFromId(userId, true);
                    if (user != null) {
                        shareBaseList.add(user);
                    } else {
                        Log.e(LOG_TAG, "Invalid user Id given " + userId);
                    }
                }
            }
        }
        return shareBaseList;
    }

    /**
     * Set the list of default user who is to be selected
     * throughout the application on post a new link and etc...
     */
    public void setDefaultSharingList(List<DefaultPublishToItem> defaultSharingList) {
        this.defaultSharingList = defaultSharingList;
    }

    /**
     * Reset the account revision number and clear the default sharing list
     */
    public void destroy() {
        accountRevisionNumber = "";

        if (defaultSharingList != null) {
            defaultSharingList.clear();
            defaultSharingList = null;
        }
    }

    /**
     * Obtains a limited number of last user that the search list will be prioritize it.
     *
     * @return List of {@link User} as limited
     */
    public List<ShareBase> getTopShareBaseListItems() {
        int count = TOP_SHAREBASE_SUGGESTIONS_COUNT;
        if (recentRecipients.size() <= TOP_SHAREBASE_SUGGESTIONS_COUNT) {
            count = recentRecipients.size();
        }
        // subList returns a view backed by recentRecipients, not a copy, so later changes to
        // recentRecipients show through it.
        return recentRecipients.subList(0, count);
    }

    /**
     * Currently has no effect.
     */
    public void setTopShareBaseListItems(List<ShareBase> list) {
    }

    /**
     * Puts the first up-to-four non-sticky items of list at the front of the recent recipients and
     * keeps at most four in total.
     */
    public void setRecentShareBaseListItems(List<ShareBase> list) {
        // Copies the input so removing sticky groups does not alter the caller's list.
        List<ShareBase> shareBaseList = new ArrayList<>(list);

        shareBaseList.removeAll(groupManager.getStickyGroups());
        int topCount = 4;
        if (shareBaseList.size() <= 4) {
            topCount = shareBaseList.size();
        }
        List<ShareBase> topList = shareBaseList.subList(0, topCount);

        // Add the first sharebase items at the beginning of the recent list to preserve them if
        // there is not enough items in the small list
        if (topList.size() < 4) {
            recentRecipients.removeAll(topList);
            recentRecipients.addAll(0, topList);

            topCount = 4;
            if (recentRecipients.size() <= 4) {
                topCount = recentRecipients.size();
            }
            recentRecipients = recentRecipients.subList(0, topCount);
        } else {
            // With four or more new items, the old recents are replaced entirely by the first four
            // new ones.
            recentRecipients = topList.subList(0, 4);
        }
    }

    /**
     * Swaps the old current-user object for the new one at the same index, so the recent order is
     * kept when the user's data changes.
     */
    public void thisUserUpdated(User previousThisUser, User updatedThisUser) {
        if (recentRecipients.contains(previousThisUser)) {
            int oldIndex = recentRecipients.indexOf(previousThisUser);
            recentRecipients.remove(previousThisUser);
            recentRecipients.add(oldIndex, updatedThisUser);
        }
    }

    /**
     * Filter the base search list with the most recent selected items.
     *
     * @return a list combination of shareBaseList and top recent items at the first
     */
    public List<ShareBase> loadBaseSearchWithRecent() {
        List<ShareBase> shareBaseList = loadBaseSearch();
        return loadBaseSearchWithRecent(shareBaseList);
    }

    /**
     * Returns the recent list itself, not a copy.
     */
    public List<ShareBase> loadBaseSearchRecent() {
        return recentRecipients;
    }

    /**
     * Defaults to the non-create-group ordering with sticky groups included.
     */
    public List<ShareBase> loadBaseSearchWithRecent(List<ShareBase> list) {
        return loadBaseSearchWithRecent(list, false, true);
    }

    /**
     * Filter the base search list with the most recent selected items.
     *
     * @return a list combination of shareBaseList and top recent items at the first
     */
    public List<ShareBase> loadBaseSearchWithRecent(List<ShareBase> list, boolean isCreategroup, boolean includeStrickyGroup) {
        List<ShareBase> shareBaseList = new ArrayList<>(list);

        List<Group> stickyGroups = groupManager.getStickyGroups();
        try {

            if (!isCreategroup) {
                if (getTopShareBaseListItems() != null) {
                    // Removing before inserting keeps each recent item once, moved to the front
                    // instead of duplicated.
                    shareBaseList.removeAll(getTopShareBaseListItems());
                    shareBaseList.addAll(0, getTopShareBaseListItems());
                }

                // Inserted after the recent items, so sticky groups end up ahead of them.
                if (stickyGroups.size() > 0 && includeStrickyGroup) {
                    shareBaseList.removeAll(stickyGroups);
                    shareBaseList.addAll(0, stickyGroups);
                }
            } else {
                // Here the sticky groups go in first and the recent items are inserted ahead of
                // them.
                if (stickyGroups.size() > 0 && includeStrickyGroup) {
                    shareBaseList.removeAll(stickyGroups);
                    shareBaseList.addAll(0, stickyGroups);
                }

                List<ShareBase> topShareBaseList = getTopShareBaseListItems();
                if (topShareBaseList != null) {
                    shareBaseList.removeAll(topShareBaseList);
                }
                shareBaseList.addAll(0, topShareBaseList);

            }
        } catch (Exception e) {
            // Any exception is logged and the list is returned in whatever order it had reached.
            Log.e(LOG_TAG, "e.toString(): " + e.toString() + " - e.getMessage(): " + e.getMessage());
        }
        return shareBaseList;
    }

    /**
     * Filter the base search list with the most recent selected items.
     *
     * @return a list combination of shareBaseList and top recent items at the first
     */
    public List<ShareBase> loadBaseSearchWithRecentDefaultView(List<ShareBase> list, boolean includeRecent) {
        List<ShareBase> shareBaseList = new ArrayList<>(list);

        List<Group> stickyGroups = groupManager.getAllGroups();
        try {

            if (!includeRecent) {
                if (getTopShareBaseListItems() != null) {
                    shareBaseList.removeAll(getTopShareBaseListItems());
                    shareBaseList.addAll(0, getTopShareBaseListItems());
                }
                // Inserted after the recent items, so all groups precede them in this branch.
                if (stickyGroups.size() > 0) {
                    shareBaseList.removeAll(stickyGroups);
                    shareBaseList.addAll(0, stickyGroups);
                }
            } else {
                if (stickyGroups.size() > 0) {
                    shareBaseList.removeAll(stickyGroups);
                    shareBaseList.addAll(0, stickyGroups);
                }
                List<ShareBase> topShareBaseList = getTopShareBaseListItems();
                if (topShareBaseList != null) {
                    shareBaseList.removeAll(topShareBaseList);
                }
                shareBaseList.addAll(0, topShareBaseList);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "e.toString(): " + e.toString() + " - e.getMessage(): " + e.getMessage());
        }
        return shareBaseList;
    }

    /**
     * Returns the live field, which createBaseSearch clears and refills, so callers see those
     * rebuilds.
     */
    public List<ShareBase> loadBaseSearch() {
        return shareBaseList;
    }

    /**
     * Builds the list of targets that can be posted to: users plus, optionally, postable groups,
     * sorted by rank with the current user placed first.
     */
    public List<ShareBase> loadBaseSearchPostable(boolean includeGroup) {
        List<User> shareBaseUserList = new ArrayList<>();
        List<Group> shareBaseGroupList = new ArrayList<>();
        // The shared postable list is cleared and refilled, so a list returned by an earlier call
        // changes too.
        shareBaseListPostable.clear();

        List<User> list = userManager.getSortedUserList(false);
        shareBaseUserList = new ArrayList<>(list);

        if (includeGroup) {
            List<Group> groupList = groupManager.getPostableGroup();
            shareBaseGroupList = new ArrayList<>(groupList);
        }

        shareBaseListPostable.addAll(shareBaseUserList);
        if (includeGroup) {
            shareBaseListPostable.addAll(shareBaseGroupList);
        }

        // Sorting happens before the current user is prepended, so the current user stays at index
        // 0 whatever its rank.
        Collections.sort(shareBaseListPostable, ShareBase.getRankComparator());

        if (userManager.getThisUser() != null) {
            shareBaseListPostable.add(0, userManager.getThisUser());
        }

        Group profileGroup = groupManager.getProfileGroup();

        // Remove from recent list the extra items remove/deleted
        if (recentRecipients != null && recentRecipients.size() > 0) {
            List<ShareBase> cleanRecentList = new ArrayList<>();
            // Without groups, every group is dropped from the recent list, not only groups that
            // were removed.
            if (includeGroup) {
                for (ShareBase shareBase : recentRecipients) {
                    if ((shareBase instanceof Group && (shareBase == profileGroup || shareBaseGroupList.contains(shareBase)))
                            || (shareBase instanceof User && (shareBase == userManager.getThisUser()
                            || shareBaseUserList.contains(shareBase)))) {
                        // If the user is in the recent list and still in the list,
                        // we re-add it to preserve user info updates
                        cleanRecentList.add(shareBase);
                    }
                }
            } else {
                for (ShareBase shareBase : recentRecipients) {
                    if ((shareBase instanceof User && (shareBase == userManager.getThisUser()
                            || shareBaseUserList.contains(shareBase)))) {
                        // If the user is in the recent list and still in the list,
                        // we re-add it to preserve user info updates
                        cleanRecentList.add(shareBase);
                    }
                }
            }
            recentRecipients.clear();
            recentRecipients.addAll(cleanRecentList);
        }

        int itemCount = shareBaseListPostable.size();
        // Listeners are told only when the list holds more than one entry.
        if (itemCount > 1) {
            for (ShareBaseManagerCallback callback : callbacks) {
                callback.shareBaseUpdated(this);
            }
        }
        return shareBaseListPostable;
    }

    /**
     * Same as loadBaseSearchPostable with groups included, but it takes the default-view set of
     * postable groups.
     */
    public List<ShareBase> loadBaseSearchPostableDefaultVIew() {
        List<User> shareBaseUserList = new ArrayList<>();
        List<Group> shareBaseGroupList = new ArrayList<>();
        shareBaseListPostable.clear();

        List<User> list = userManager.getSortedUserList(false);
        shareBaseUserList = new ArrayList<>(list);

        List<Group> groupList = groupManager.getPostableGroupDefaultView();
        shareBaseGroupList = new ArrayList<>(groupList);

        shareBaseListPostable.addAll(shareBaseUserList);
        shareBaseListPostable.addAll(shareBaseGroupList);

        // Sorted before the current user is added, which keeps the current user first.
        Collections.sort(shareBaseListPostable, ShareBase.getRankComparator());

        if (userManager.getThisUser() != null) {
            shareBaseListPostable.add(0, userManager.getThisUser());
        }
        Group profileGroup = groupManager.getProfileGroup();
        // Remove from recent list the extra items remove/deleted
        if (recentRecipients != null && recentRecipients.size() > 0) {
            List<ShareBase> cleanRecentList = new ArrayList<>();
            for (ShareBase shareBase : recentRecipients) {
                if ((shareBase instanceof Group && (shareBase == profileGroup || shareBaseGroupList.contains(shareBase)))
                        || (shareBase instanceof User && (shareBase == userManager.getThisUser()
                        || shareBaseUserList.contains(shareBase)))) {
                    // If the user is in the recent list and still in the list,
                    // we re-add it to preserve user info updates
                    cleanRecentList.add(shareBase);
                }
            }
            recentRecipients.clear();
            recentRecipients.addAll(cleanRecentList);
        }

        int itemCount = shareBaseListPostable.size();
        // Listeners are notified only when more than one entry is present.
        if (itemCount > 1) {
            for (ShareBaseManagerCallback callback : callbacks) {
                callback.shareBaseUpdated(this);
            }
        }
        return shareBaseListPostable;
    }

    /**
     * Synchronized because many user and group events call it; it rebuilds the searchable list and
     * then notifies every listener.
     */
    public synchronized void createBaseSearch() {
        List<User> shareBaseUserList;
        List<Group> shareBaseGroupList;
        shareBaseList.clear();

        List<User> list = userManager.getSortedUserList(false);
        shareBaseUserList = new ArrayList<>(list);
        List<User> inaccessibleUsers = userManager.getInaccessibleUser();
        // Inaccessible users are appended after the sorted users, so they follow the accessible
        // ones.
        shareBaseUserList.addAll(inaccessibleUsers);

        List<Group> groupList = groupManager.getPublishableGroups();
        shareBaseGroupList = new ArrayList<>(groupList);

        // Groups are ranked among themselves and placed after all users, not interleaved by rank.
        Collections.sort(shareBaseGroupList, new Group.GroupRankComparator());

        shareBaseList.addAll(shareBaseUserList);
        shareBaseList.addAll(shareBaseGroupList);
        if (userManager.getThisUser() != null) {
            // Goes in last at index 0, so the current user heads the list.
            shareBaseList.add(0, userManager.getThisUser());
        }

        Group profileGroup = groupManager.getProfileGroup();
        // Remove from recent list the extra items remove/deleted
        if (recentRecipients != null && recentRecipients.size() > 0) {
            List<ShareBase> cleanRecentList = new ArrayList<>();
            for (ShareBase shareBase : recentRecipients) {
                // Pruning checks the manager lists rather than the extended copy, so a recent user
                // found only among the inaccessible users is dropped.
                if ((shareBase instanceof Group && (shareBase == profileGroup || groupList.contains(shareBase)))
                        || (shareBase instanceof User && (shareBase == userManager.getThisUser()
                        || list.contains(shareBase)))) {
                    // If the user is in the recent list and still in the list,
                    // we re-add it to preserve user info updates
                    cleanRecentList.add(shareBase);
                }
            }
            recentRecipients.clear();
            recentRecipients.addAll(cleanRecentList);
        }

        for (ShareBaseManagerCallback callback : callbacks) {
            callback.shareBaseUpdated(this);
        }
    }

    /**
     * Returns false when the listener was already registered.
     */
    public boolean registerListener(ShareBaseManagerCallback listener) {
        return callbacks.add(listener);
    }

    public boolean unregisterListener(ShareBaseManagerCallback listener) {
        return callbacks.remove(listener);
    }

    @Override
    public void didReady(UserManager userManager) {
        if (groupManager.isReady()) {
            for (ShareBaseManagerCallback callback : callbacks) {
                callback.didReady(this);
            }
        }
    }

    @Override
    public void usersDidUpdate(UserManager userManager, List<User> usersAdded, List<User> usersRemoved, List<User> usersUpdated, String accountRevisionNumber) {
        // Redo the filtered user list
        createBaseSearch();
    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> usersAdded, List<User> usersRemoved, List<User> usersUpdated, String accountRevisionNumber) {
        if (accountRevisionNumber != null) {
            this.accountRevisionNumberForUsers = accountRevisionNumber;
            this.accountRevisionNumberForUsersPending = "";
            updateAccountRevisionNumber();
        }
    }

    /**
     * Null is stored as an empty string so the equals calls in feedDataReceived never run on null.
     */
    public void setAccountRevisionNumber(String accountRevisionNumber) {
        this.accountRevisionNumber = accountRevisionNumber == null ? "" : accountRevisionNumber;
    }

    /**
     * Stores the account revision only when users and groups are both synced to the same non-blank
     * value; for example, users "12" and groups "12" store "12", while "12" and "11" leave it as
     * it was.
     */
    private void updateAccountRevisionNumber() {
        // Store the account revision number once users and groups
        // are synced to the same revision
        if (StringUtil.isBlank(accountRevisionNumberForUsers) || StringUtil.isBlank(accountRevisionNumberForGroups) ||
                !accountRevisionNumberForUsers.equals(accountRevisionNumberForGroups)) {
            return;
        }
        accountRevisionNumber = accountRevisionNumberForUsers;
        // Saved through the session manager so the value outlives this instance.
        appSessionManager.setAccountRevisionNumberKey(accountRevisionNumber);
    }

    @Override
    public void userIndexDidChange(UserManager userManager, int oldIndex, int newIndex) {
        // Redo the filtered user list
        createBaseSearch();
    }

    @Override
    public void willSynchronizeUsersPresence(UserManager userManager) {
        // Redo the filtered user list
        createBaseSearch();
    }

    @Override
    public void didSynchronizeUsersPresence(UserManager userManager) {
        // Redo the filtered user list
        createBaseSearch();
    }

    @Override
    public void presenceDidChange(UserManager userManager, User user) {
        // Redo the filtered user list
        createBaseSearch();
    }

    @Override
    public void userManagerDidDisconnect(UserManager userManager) {
        // Redo the filtered user list
        createBaseSearch();
    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager userManager, String lastFetchTime) {
        appSessionManager.setUsersLastFetchTime(lastFetchTime);
    }

    @Override
    public void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel userPfrofileModel) {

    }

    @Override
    public void userCustomInfoCallFailed(UserManager userManager, String errorcode) {

    }

    @Override
    public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse getUserInfoResponse) {

    }

    @Override
    public void userInfoCallFailed(UserManager userManager, String errorcode) {

    }

    @Override
    public void usersInvited(UserManager userManager, int successCount, int errorCount) {

    }

    @Override
    public void loginUserUpdated(User updatedUser) {

    }

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> contacts, List<Contact> onDomainContacts) {
        createBaseSearch();
    }

    /**
     * Feeds drive the sync: contacts are refetched when their revision changes, a full user and
     * group sync runs when the account revision differs or no groups are stored, and otherwise
     * only missing entries are added.
     */
    public void feedDataReceived(FeedRequestResponse channelList) {
        if (channelList == null) {
            return;
        }

        String receivedAccountRevisionNumber = channelList.getAccountRevisionNumber();
        String contactsRevisionNumber = channelList.getAccountContactsRevisionNumber();

        // An empty stored revision also counts as a change, so the first feed triggers a contacts
        // fetch.
        if (TextUtils.isEmpty(accountContactsRevisionNumber) || !accountContactsRevisionNumber.equals(contactsRevisionNumber)) {
            accountContactsRevisionNumber = contactsRevisionNumber;
            userManager.fetchAccountUserContacts();
        }

        // Full sync when the account revision changed or no groups are stored yet
        if (StringUtils.isNotEmpty(receivedAccountRevisionNumber) &&
                (!accountRevisionNumber.equals(receivedAccountRevisionNumber) ||
                        ConvoInstanceFactory.getInstance().getGroupDao().readAll().isEmpty())) {
            // Update all the database information first using the received data
            if (channelList.getUsers() != null) {
                // Received users are written first; the fetch below runs only if this revision is
                // neither synced nor already pending.
                userManager.syncUsers(channelList.getUsers(), true, receivedAccountRevisionNumber, false);
            }

            // The pending marker stops repeated fetches; for example, with users at "6", a feed
            // with "7" sets pending to "7" and fetches, and a second "7" feed before the sync
            // finishes skips it.
            if (!receivedAccountRevisionNumber.equals(accountRevisionNumberForUsers) &&
                    !receivedAccountRevisionNumber.equals(accountRevisionNumberForUsersPending)) {
                accountRevisionNumberForUsersPending = receivedAccountRevisionNumber;
                userManager.fetchUsers(receivedAccountRevisionNumber);
                // startup.. sync up imported contacts!
                userManager.fetchAccountUserContacts();
            }

            if (channelList.getGroups() != null) {
                groupManager.syncGroups(channelList.getGroups(), true, receivedAccountRevisionNumber, false);
            }
            // Same guard for groups; the workflow list is refreshed alongside each new group
            // fetch.
            if (!receivedAccountRevisionNumber.equals(accountRevisionNumberForGroups) &&
                    !receivedAccountRevisionNumber.equals(accountRevisionNumberForGroupsPending)) {
                accountRevisionNumberForGroupsPending = receivedAccountRevisionNumber;
                groupManager.fetchGroups(receivedAccountRevisionNumber);
                if (ConvoInstanceFactory.getInstance(context) != null &&
                        ConvoInstanceFactory.getInstance(context).getWorkFlowManager() != null) {
                    ConvoInstanceFactory.getInstance(context).getWorkFlowManager().fetchWorkFlowList(context);
                }
            }
        } else {
            // Only sync the users and groups that are missing
            if (channelList.getUsers() != null) {
                // Without a revision change, received users and groups are only added when
                // missing, so existing entries are left alone.
                userManager.syncUsersIfMissing(channelList.getUsers(), receivedAccountRevisionNumber);
            }
            if (channelList.getGroups() != null) {
                groupManager.syncGroupsIfMissing(channelList.getGroups(), receivedAccountRevisionNumber);
            }
        }

        // Also fetch the publish settings if needed
        if (userSettingsRevisionNumber == null || !userSettingsRevisionNumber.equals(channelList.getAccountUserRevisionNumber())) {
            fetchPublishSettings(channelList.getAccountUserRevisionNumber());
        }
    }

    /**
     * Retrieve publishing default setting information.
     */
    private void fetchPublishSettings(final String accountUserRevisionNumber) {
        ServerCommunicator.sendPublishSettingsRequest(new ServerResponseReceiver.ReceiverAdapter<List<DefaultPublishToItem>>() {
            @Override
            public void onReceiveResultSuccess(List<DefaultPublishToItem> defaultPublishToItems, ConvoObject errorObject) {
                // Keep the list of default sharing users and groups
                setDefaultSharingList(defaultPublishToItems);
                // update the revision number
                userSettingsRevisionNumber = accountUserRevisionNumber;

                appSessionManager.saveDefaultSharingInfo(defaultPublishToItems, userSettingsRevisionNumber);
            }

            @Override
            public void onReceiveResultFailure(String errorCode, String errorMessage, ConvoObject errorObject, int statusCode) {

                Log.d(LOG_TAG, "Error retrieving default Sharing list " + errorCode);

                final Runnable relaunchFetchPublishSettings = new Runnable() {
                    @Override
                    public void run() {
                        fetchPublishSettings(accountUserRevisionNumber);
                    }
                };

                // Each failure schedules one more attempt, so retries continue every second until
                // a request succeeds or the user logs out.
                if (appSessionManager.isLoggedIn()) {
                    coreBackgroundHandler.postDelayed(relaunchFetchPublishSettings, 1000);
                }
            }
        }, context, serverManager);
    }

    /**
     * Copies the on-domain contacts into a new list of share targets, so changes to the result do
     * not reach the user manager's list.
     */
    public List<ShareBase> loadImportedContacts() {
        List<Contact> inaccessibleChats = userManager.getOnDomainContacts();

        List<ShareBase> shareBaseList = new ArrayList<>(inaccessibleChats.size());
        shareBaseList.addAll(inaccessibleChats);

        return shareBaseList;
    }

    /**
     * Inner class so group events can reach this manager's revision fields and listener set.
     */
    public class GroupManagerListenerImpl extends GroupManagerListenerAdapter {

        @Override
        public void groupsRefreshed(boolean isCached) {
            // Relevancies are refetched only for refreshed data that did not come from cache.
            if (!isCached) {
                fetchRelevancies();
            }
        }

        @Override
        public void gruopsSyncedInDatabase(GroupManager updatedGroupManager,
                                           List<Group> added, List<Group> deleted,
                                           List<Group> updated, String accountRevisionNumber) {
            // Mirrors the user-side handler: records the group revision, clears the pending marker
            // and tries to store the account revision.
            if (accountRevisionNumber != null) {
                accountRevisionNumberForGroups = accountRevisionNumber;
                accountRevisionNumberForGroupsPending = "";
                updateAccountRevisionNumber();
            }
        }

        @Override
        public void groupsDidUpdate(GroupManager updatedGroupManager, List<Group> added,
                                    List<Group> deleted, List<Group> updated,
                                    String accountRevisionNumber) {
            // Redo the filtered user list
            createBaseSearch();
        }

        @Override
        public void didReady(GroupManager groupManager) {
            // Mirror of the user-side didReady; listeners are told only when users are ready as
            // well.
            if (userManager.isReady()) {
                for (ShareBaseManagerCallback callback : callbacks) {
                    callback.didReady(ShareBaseManager.this);
                }
            }
        }
    }
}
