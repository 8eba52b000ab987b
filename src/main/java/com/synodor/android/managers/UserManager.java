/*
 * Keeps the client's in-memory directory of account users and keeps it in step with server lists,
 * the local database, XMPP presence, analytics, contacts and profile lookups. Full or partial user
 * lists are classified under a lock on the XMPP handler thread, then applied to shared tables on
 * the main looper. After that, database writes are queued back on the XMPP handler and listeners
 * are told of the change. Accessible users live in userTable, userTableWithEmailKey and
 * sortedUserList, and inaccessible users live in the inaccessible tables. The login user is kept
 * apart in thisUser. Most lookups and searches read these tables, so a change to one table usually
 * has to be matched in the others.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.OnUserRewardsListener;
import com.synodor.android.model.GetUserInfoRequest;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.GetUserProfileRequest;
import com.synodor.android.model.UserRewards;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.invite.AccountUserContactsResponse;
import com.synodor.android.model.invite.AccountUserContactsResponseVO;
import com.synodor.android.model.invite.InviteRequest;
import com.synodor.android.model.invite.InviteResponse;
import com.synodor.android.model.post.MultiParams;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.resource.AnalyticTerm;
import com.synodor.android.model.resource.feed.UserPresenceData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.user.AccountReward;
import com.synodor.android.model.user.ShowHideEmailPhoneRequest;
import com.synodor.android.model.user.ShowHidePhoneEmailResponse;
import com.synodor.android.model.user.UpdateUserEmailRequest;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.service.ConvoChooserTargetService;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.ValidationUtils;
import com.synodor.persistence.dao.impl.UserDAO;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.chat.model.UserPresence;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.GroupManagerListenerAdapter;
import com.synodor.xmpp.listeners.PresenceManagerCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.packet.Presence;
import org.jsoup.helper.StringUtil;

/**
 * Also serves as the PresenceManager callback: presence events arrive here, update the matching
 * User objects, re-sort the visible list and are passed on to every registered
 * UserManagerCallback.
 */
public class UserManager implements PresenceManagerCallback {

	private final String LOG_TAG = getClass().getSimpleName();
	private static final String PREF_NAME = "UserManagerSharedPreferences";
	private static final String THIS_USRE_ID_KEY = "ThisUserId";

	/**
	 * Static, so the value is shared by every instance. getSortedUserList sets it to true whenever
	 * it serves a filtered list.
	 */
	public static boolean isFiltered = false;
	/**
	 * Static flag, set by the first complete (non-partial) sync and cleared by destroy. It gates
	 * the didReady notification, the chats shortcut and direct-share persistence.
	 */
	public static boolean ready = false;
	private static boolean contactsLoaded;
	/**
	 * Set by destroy. syncUsers, syncUsersIfMissing and each runnable posted to the main looper
	 * check it, so work queued before destroy is dropped instead of refilling cleared tables.
	 */
	private boolean isDestroyed;

	/**
	 * Both lists are cleared and rebuilt by syncContacts, and addInvitedUserWithInfo removes
	 * entries from them once a contact has been invited.
	 */
	private List<Contact> onDomainContacts = new ArrayList<Contact>();
	private List<Contact> offDomainContacts = new ArrayList<Contact>();
	/**
	 * Created lazily by getUserEmailToSuggestedContactMap. Keys are trimmed, lower-cased emails.
	 */
	private Map<String, Contact> userEmailToSuggestedContactMap;

	private Context context;
	/**
	 * The login user. setThisUser removes it from userTable and sortedUserList, and the sync loops
	 * skip its id, so it is reached only through this field.
	 */
	User thisUser = null;

	/**
	 * Accessible users keyed by user id. System-type users are included here but left out of the
	 * email map and the sorted list.
	 */
	public Map<String, User> userTable;
	/**
	 * Filled from the disk cache in the constructor; getUserFromId reads it only after every other
	 * lookup has failed.
	 */
	public Map<String, User> userCacheTable;
	/**
	 * Accessible, non-system users keyed by email exactly as the server sent it; lookups in it are
	 * case-sensitive.
	 */
	public Map<String, User> userTableWithEmailKey;
	public Map<String, User> userFeedList;

	/**
	 * Guards classification and table mutation in the sync paths. It is taken once on the XMPP
	 * thread while deltas are extracted and again on the main looper while they are applied.
	 */
	ReentrantLock lock;

	/**
	 * Accessible, non-system users in display order. It is re-sorted with UserComparator after
	 * each sync and presence change, and it is the list that search and direct share read.
	 */
	private List<User> sortedUserList;
	/**
	 * Users the server marks as not accessible, keyed by id. getUserFromId can still find them,
	 * but they never appear in sortedUserList.
	 */
	public Map<String, User> userInaccessibleTable;
	public Map<String, User> userInaccessibleTableWithEmailKey;
	/**
	 * Last GetUserInfoResponse per user id. getUserInfo serves it first and then refreshes it, and
	 * syncProfilesInfo re-resolves its groups and users once data is ready.
	 */
	private Map<String, GetUserInfoResponse> userProfileInfo;
	private Map<String, UserPfrofileModel> customuserProfileInfo;
	/**
	 * Holds presence results that arrive before any users are loaded. syncUsersFromLists replays
	 * the buffer and then clears it.
	 */
	private Map<String, UserPresenceData> userPresenceData = new HashMap<String, UserPresenceData>();

	/**
	 * Stored by syncUserAnalytics so the values can be applied again after each user sync, since a
	 * sync can replace the User objects.
	 */
	private List<AnalyticTerm> userRelevancies;
	private List<AnalyticTerm> userRankings;

	private Set<UserManagerCallback> userListeners = null;

	private Map<String, AccountRewardsData> rewardsList = new HashMap<String, AccountRewardsData>();

	private GroupManagerListenerAdapter groupManagerListener = null;

	/**
	 * Set by xmppSessionResumed and xmppSessionPaused. Online presence is sent only while this is
	 * true.
	 */
	private boolean foregroundSessionRunning = true;
	/**
	 * Result of the last filterList call. It is reused until searchKeyword differs from
	 * prevSearchKeyword.
	 */
	private List<User> filteredUsers = new ArrayList<User>();
	/**
	 * Static search text set from outside this class. A non-empty value makes getSortedUserList
	 * return filteredUsers instead of the full list.
	 */
	public static String searchKeyword;
	public static boolean clearAddmemberSearchBar;
	private String prevSearchKeyword = null;

	PresenceManager presenceManager;
	private TimestampManager timestampManager;

	/**
	 * Running list of users moved into the inaccessible tables. The sync paths add and remove
	 * entries so it stays in step with userInaccessibleTable, and getInaccessibleUser exposes the
	 * list itself.
	 */
	private ArrayList<User> usersDeletedInaccessible;

	private Handler xmppHandler;

	/**
	 * Server-formatted timestamp sent as last_fetch_time in presence refetches. It starts at the
	 * time of the first refetch and moves forward on each successful reply.
	 */
	private String lastFetchTime;

	/**
	 * Main-looper handler, created on first use by postOnMainLooper.
	 */
	private Handler mainHandler;

	private UserDAO userDao;

	/**
	 * Retry helper for fetchUsers, created on the first failure and reset on success.
	 */
	private FallbackExecutor fallbackExecutor;

	private AppSessionManager appSessionManager;

	private UserDiskManager userDiskManager;

	private OnUserRewardsListener onUserRewardsListener;

	/**
	 * Creates every table empty, then seeds rewardsList from the cached reward data and
	 * userCacheTable from the disk cache. Users appear in the live tables only after a syncUsers
	 * or syncFromDB call.
	 */
	public UserManager(Context context, TimestampManager timestampManager, Handler xmppHandler, PresenceManager presenceManager, ServerManager serverManager, UserDAO userDao, AppSessionManager appSessionManager) {
		this.timestampManager = timestampManager;
		this.context = context;
		this.xmppHandler = xmppHandler;
		this.userDao = userDao;
		this.appSessionManager = appSessionManager;
		lock = new ReentrantLock();
		this.presenceManager = presenceManager;
		this.serverManager = serverManager;
		userTable = new HashMap<String, User>();
		userCacheTable = new HashMap<String, User>();
		userTableWithEmailKey = new HashMap<String, User>();
		userFeedList = new HashMap<>();
		// A synchronized wrapper makes single add and remove calls atomic. Iteration and
		// Collections.sort still rely on the main-looper and lock discipline used by the sync
		// paths.
		sortedUserList = Collections.synchronizedList(new ArrayList<User>());
		userInaccessibleTable = new HashMap<String, User>();
		userInaccessibleTableWithEmailKey = new HashMap<String, User>();
		userProfileInfo = new HashMap<String, GetUserInfoResponse>();
		customuserProfileInfo = new HashMap<String, UserPfrofileModel>();
		userListeners = new HashSet<UserManagerCallback>();
		// When groups become ready, cached profile details are resolved again, so group ids in
		// them map to the now-loaded Group objects.
		groupManagerListener = new GroupManagerListenerAdapter() {

			@Override
			public void didReady(GroupManager groupManager) {
				super.didReady(groupManager);
				syncProfilesInfo();
			}
		};

		usersDeletedInaccessible = new ArrayList<>();


		// Each cached award is stored under its award id, so getUserRewardTitle can answer before
		// getAccountRewards has run.
		if (RewardCacheManager.getAwardsData(context) != null) {
			List<AccountRewardsData> accountRewardsDataList = RewardCacheManager.getAwardsData(context);
			for (AccountRewardsData accountRewardsData : accountRewardsDataList) {
				rewardsList.put(accountRewardsData.getAwardId(), accountRewardsData);
			}
		}

		// The disk manager receives this instance; a null result from loadUsersFromCache leaves
		// userCacheTable empty.
		userDiskManager = new UserDiskManager(context, appSessionManager, this);
		if (userDiskManager.loadUsersFromCache() != null) {
			userCacheTable.putAll(userDiskManager.loadUsersFromCache());
		}
	}

	private ArrayList<AccountRewardsData> accountRewardsData;
	ServerManager serverManager;

	public Map<String, AccountRewardsData> getRewardsList() {
		return rewardsList;
	}

	public void setOnUserRewardsListener(OnUserRewardsListener onUserRewardsListener){
		this.onUserRewardsListener=onUserRewardsListener;
	}



	public UserDiskManager getUserDiskManager() {
		return userDiskManager;
	}

	// region Sync users

	public void syncUsers(final Collection<User> newUserList, final String accountRevisionNumber, final boolean hasDBUsers) {
		// Treats the collection as a complete list, so users missing from it count as deleted
		// unless hasDBUsers is true.
		syncUsers(newUserList, false, accountRevisionNumber, hasDBUsers);
	}

	/**
	 * Entry point for user lists. A call on the main looper is posted to the XMPP handler; a call
	 * on any other thread runs inline under the lock. The result is applied later on the main
	 * looper, so callers must not expect the tables to change before this returns.
	 */
	public void syncUsers(final Collection<User> newUserList, final boolean isPartialList, final String accountRevisionNumber, final boolean hasDBUsers) {
		if (isDestroyed) {
			return;
		}

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					lock.lock();
					extractDeltaAndSyncUsers(newUserList, isPartialList, accountRevisionNumber, hasDBUsers);
				} finally {
					lock.unlock();
				}
			}
		};

		// Keeps the classification loop, which may walk thousands of users, off the UI thread.
		if (UIUtils.isMainLooper()) {
			xmppHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * Variant for server maps keyed by user id. It has no isDestroyed check of its own; the
	 * runnable posted later to the main looper still checks it.
	 */
	public void syncUsers(final Map<String, User> newUserMap, final boolean isPartialList, final String accountRevisionNumber, final boolean hasDBUsers) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					lock.lock();
					for (Entry<String, User> entry : newUserMap.entrySet()) {
						// Copies each map key into its User before classification, because the
						// lookups below key on getUserId.
						entry.getValue().setUserId(entry.getKey());
					}
					extractDeltaAndSyncUsers(newUserMap.values(), isPartialList, accountRevisionNumber, hasDBUsers);
				} finally {
					lock.unlock();
				}
			}
		};

		if (UIUtils.isMainLooper()) {
			xmppHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	// Marks awards that the stored copy of the login user doesn't have yet for animation
	private User compareAwardsLoginUser(User loginUser) {
		// Trace: each award of loginUser is checked against the stored awards; a matching award id
		// sets animate false and stops the scan, and no match leaves it true. If the stored user
		// has no awards at all, every award animates. If thisUser or its stored row is missing,
		// loginUser comes back unchanged.
		if (thisUser != null) {
			User user = userDao.read(thisUser.getUserId());
			if (user != null) {
				boolean animate = false;
				for (AccountRewardsData awardsData : loginUser.getAwardsArray()) {
					if (user.getAwardsArray().size() > 0) {
						for (AccountRewardsData rewardsData : user.getAwardsArray()) {
							if (rewardsData.getAward_id().equals(awardsData.getAward_id())) {
								animate = false;
								break;
							} else {
								animate = true;
							}
						}
						awardsData.setAnimate(animate);
					} else {
						awardsData.setAnimate(true);
					}
				}
			}
		}
		return loginUser;
	}

	/**
	 * Runs under the lock on a worker thread and only reads the tables. It sorts each incoming
	 * user into one of several delta lists. updatedActualUsers collects the existing instances
	 * that are about to receive new fields, so listeners and the database see the objects the UI
	 * already holds.
	 */
	private void extractDeltaAndSyncUsers(Collection<User> newUserList, final boolean isPartialList, final String accountRevisionNumber, boolean hasDBUsers) {
		final List<User> usersUpdated = new ArrayList<User>();
		final List<User> usersInaccessible = new ArrayList<User>();
		final List<User> usersAccessible = new ArrayList<User>();
		final List<User> usersNew = new ArrayList<User>();
		final List<User> usersNewInaccessible = new ArrayList<User>();
		final List<User> usersUpdatedInaccessible = new ArrayList<User>();
		final List<User> usersDeleted = new ArrayList<User>();
		final List<User> usersDeletedInaccessible = new ArrayList<User>();
		final Set<String> userIds = new HashSet<String>(newUserList.size());
		final List<User> updatedActualUsers = new ArrayList<User>();

		for (final User newUser : newUserList) {
			// The login user is never placed in the tables; its data is merged into thisUser
			// instead.
			if (thisUser == null || !thisUser.getUserId().equals(newUser.getUserId())) {

				userIds.add(newUser.getUserId());

				// A known accessible user that turned inaccessible is always recorded. A user that
				// stays accessible is recorded only when userUpdated reports a change, which keeps
				// unchanged users out of the delta.
				User oldUser = userTable.get(newUser.getUserId());
				if (oldUser != null) {
					if (!newUser.isAccessible()) {
						usersInaccessible.add(newUser);
						updatedActualUsers.add(oldUser);
					} else if (oldUser.userUpdated(newUser, isPartialList)) {
						usersUpdated.add(newUser);
						updatedActualUsers.add(oldUser);
						// Tokens are rebuilt on the existing instance because search and matching
						// read them from the object held in the tables.
						oldUser.regenerateTokens();
					}
				} else {
					// Not in the accessible table, so the user is either known as inaccessible or
					// new. New users go into the new-accessible or new-inaccessible list based on
					// isAccessible.
					oldUser = userInaccessibleTable.get(newUser.getUserId());
					if (oldUser != null) {
						if (newUser.isAccessible()) {
							usersAccessible.add(newUser);
							updatedActualUsers.add(oldUser);
						} else if (oldUser.userUpdated(newUser, isPartialList)) {
							usersUpdatedInaccessible.add(newUser);
							updatedActualUsers.add(oldUser);
						}
					} else if (newUser.isAccessible()) {
						usersNew.add(newUser);
						newUser.regenerateTokens();
					} else {
						usersNewInaccessible.add(newUser);
					}
				}
			} else {
				// With awards enabled, new awards are flagged for animation before copyFields
				// merges them, and listeners get loginUserUpdated. Without awards only the merge
				// happens.
				if (LoginInformation.getCurrentLoginData().getNetwork_settings().Is_awards_feature_enabled()) {
					compareAwardsLoginUser(newUser);
					thisUser.copyFields(newUser, isPartialList);
					for (final UserManagerCallback listener : userListeners) {

						listener.loginUserUpdated(newUser);
					}
				} else {
					thisUser.copyFields(newUser, isPartialList);
				}
			}
		}

		// Deletions are derived only from a complete server list. A partial list, or one read back
		// from the database, can omit users without meaning they were removed.
		if (!isPartialList && !hasDBUsers) {
			for (Entry<String, User> entry : userTable.entrySet()) {
				if (!userIds.contains(entry.getKey())) {
					usersDeleted.add(entry.getValue());
				}
			}

			for (Entry<String, User> entry : userInaccessibleTable.entrySet()) {
				if (!userIds.contains(entry.getKey())) {
					usersDeletedInaccessible.add(entry.getValue());
				}
			}
		}

		// Table mutation happens on the main looper, so UI code reading sortedUserList sees each
		// sync applied all at once.
		postOnMainLooper(new Runnable() {

			@Override
			public void run() {
				if (isDestroyed) {
					return;
				}

				try {
					lock.lock();
					syncUsersFromLists(isPartialList, usersUpdated, usersInaccessible, usersAccessible, usersNew, usersNewInaccessible, usersUpdatedInaccessible, usersDeleted, usersDeletedInaccessible);
				} finally {
					lock.unlock();
				}
				// After a full database load the User objects are new instances, so thisUser is
				// pointed at the matching instance from userTable.
				if (isPartialList == false && hasDBUsers) {
					// we have data from DB, so need to update thisUser from the reference.
					updateThisUser();
				}

				// The first complete list marks the manager ready, resolves cached profiles and
				// fires didReady once. Later syncs skip this block until destroy clears the flag.
				if (!ready && !isPartialList) {
					ready = true;
					syncProfilesInfo();
					Log.d(LOG_TAG, "Users did ready.");
					for (UserManagerCallback listener : userListeners) {
						listener.didReady(UserManager.this);
					}
					persistDataForDirectShare();

				}
				// Presence is re-requested so users added by this sync get their online state.
				presenceManager.refreshPresence();

				// Notify usersDidUpdate
				List<User> usersNewCombined = new ArrayList<User>(usersNew.size() + usersNewInaccessible.size());
				usersNewCombined.addAll(usersNew);
				usersNewCombined.addAll(usersNewInaccessible);

				List<User> usersDeletedCombined = new ArrayList<User>(usersDeleted.size() + usersInaccessible.size());
				usersDeletedCombined.addAll(usersDeleted);
				usersDeletedCombined.addAll(usersDeletedInaccessible);

				// Only a complete server list is written back. Data that came from the database,
				// or a partial list, is already stored or incomplete.
				if (!hasDBUsers && !isPartialList) {
					final List<User> usersNewCombined2 = usersNewCombined;
					final List<User> usersDeletedCombined2 = usersDeletedCombined;

					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							try {
								if (thisUser != null) {
									userDao.create(thisUser);
								}

								if (usersNewCombined2.size() > 0) {
									userDao.createAll(usersNewCombined2);
								}

								if (updatedActualUsers.size() > 0) {
									userDao.createAll(updatedActualUsers);
								}

								if (usersDeletedCombined2.size() > 0) {
									userDao.deleteAll(usersDeletedCombined2);
								}
								// usersSyncedInDatabase fires on the main looper only after every
								// write succeeded. An exception is logged and ends the runnable,
								// so listeners are then not told.
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										if (isDestroyed) {
											return;
										}
										for (final UserManagerCallback listener : userListeners) {

											listener.usersSyncedInDatabase(UserManager.this, usersNewCombined2, usersDeletedCombined2, updatedActualUsers, isPartialList ? null : accountRevisionNumber);
										}
									}
								});
							} catch (final IllegalStateException e) {
								Log.w(LOG_TAG, "Illegal State Exception while performing database operations" + " on users data", e);
								return;

							} catch (final Exception e) {
								Log.w(LOG_TAG, "Exception while performing database operations" + " on users data", e);
								return;
							}
						}
					};

					xmppHandler.post(runnable);
				}

				// usersDidUpdate receives the account revision number only for complete lists;
				// partial syncs pass null.
				for (final UserManagerCallback listener : userListeners) {
					listener.didSynchronizeUsersPresence(UserManager.this);
					listener.usersDidUpdate(UserManager.this, usersNewCombined, usersDeletedCombined, updatedActualUsers, isPartialList ? null : accountRevisionNumber);
				}
				persistDataForDirectShare();

			}
		});
	}

	/**
	 * Enables the chats shortcut only once ready and when the visible list is empty.
	 */
	private void showChatsShortcutMaybe() {
		if (ready && sortedUserList.isEmpty()) {
			AppShortcutHelper.enableChatsShortcut(context);
		}
	}

	/**
	 * On API level 23 and above, once ready, the visible list is copied, ordered by rank and
	 * handed to the chooser target service for direct share. The copy keeps the rank sort from
	 * reordering sortedUserList.
	 */
	private void persistDataForDirectShare() {
		showChatsShortcutMaybe();
		if (!DeviceUtils.isBelowApiLevel(23) && ready) {
			final List<User> items = new ArrayList<User>(getSortedUserList());
			Collections.sort(items, ShareBase.getRankComparator());
			ConvoChooserTargetService.persist(context, items, appSessionManager.getLoginData());
		}
	}

	public boolean isDestroyed() {
		return isDestroyed;
	}

	/**
	 * Applies the delta lists to the shared tables on the main looper. Deletions run first, and
	 * the moves between accessible and inaccessible reuse the existing User instance wherever one
	 * exists, so references held by the UI stay valid. Afterwards buffered analytics and presence
	 * are replayed, activity scores are recomputed and the list is re-sorted.
	 */
	private void syncUsersFromLists(final boolean isPartialList, List<User> usersUpdated, List<User> usersInaccessible, List<User> usersAccessible, List<User> usersNew, List<User> usersNewInaccessible, List<User> usersUpdatedInaccessible, List<User> usersDeleted, List<User> usersDeletedInaccessible) {

		// Users that vanished from a complete list are dropped from both inaccessible maps and
		// from the running inaccessible list.
		for (final User user : usersDeletedInaccessible) {
			user.computeData();
			userInaccessibleTable.remove(user.getUserId());
			userInaccessibleTableWithEmailKey.remove(user.getEmail());
			this.usersDeletedInaccessible.remove(user);
		}

		// The table instance is removed from the sorted list rather than the incoming object,
		// because the list holds the old instance.
		for (final User user : usersDeleted) {
			user.computeData();
			final User old = userTable.get(user.getUserId());
			userTable.remove(user.getUserId());
			userTableWithEmailKey.remove(user.getEmail());
			final int index = sortedUserList.indexOf(old);
			if (index >= 0) {
				sortedUserList.remove(index);
			}
		}

		// New accessible users are first cleared out of the inaccessible structures in case an
		// earlier sync placed them there.
		for (final User newUser : usersNew) {

			newUser.computeData();
			userInaccessibleTable.remove(newUser.getUniqueId());
			userInaccessibleTableWithEmailKey.remove(newUser.getEmail());
			this.usersDeletedInaccessible.remove(newUser);

			// If another path added the id meanwhile, its fields are merged into that instance
			// instead of inserting a duplicate.
			if (!userTable.containsKey(newUser.getUserId())) {

				userTable.put(newUser.getUserId(), newUser);

				// System users are kept in userTable for id lookups but are not listed or findable
				// by email.
				if (!newUser.isTypeSystem()) {

					sortedUserList.add(newUser);
					userTableWithEmailKey.put(newUser.getEmail(), newUser);
				}

			} else {

				final User oldUser = userTable.get(newUser.getUserId());

				if (oldUser != null) {
					oldUser.copyFields(newUser, isPartialList);
				}
			}
		}

		// A user first seen as inaccessible may still be in userTable. The old instance is then
		// moved across with the new fields, so the same object ends up in the inaccessible table.
		for (User newUser : usersNewInaccessible) {

			final User oldUser = userTable.remove(newUser.getUserId());

			if (oldUser != null) {

				oldUser.copyFields(newUser, isPartialList);
				sortedUserList.remove(oldUser);
				userTableWithEmailKey.remove(oldUser.getEmail());

				newUser = oldUser;
			}

			newUser.computeData();
			userInaccessibleTable.put(newUser.getUserId(), newUser);
			userInaccessibleTableWithEmailKey.put(newUser.getEmail(), newUser);
			this.usersDeletedInaccessible.add(newUser);
		}

		// Accessible to inaccessible: the existing instance gets the new fields and leaves
		// userTable, the email map and the sorted list for the inaccessible tables.
		for (final User updatedUser : usersInaccessible) {

			updatedUser.computeData();
			final User oldUser = userTable.get(updatedUser.getUserId());

			if (oldUser != null) {

				oldUser.copyFields(updatedUser, isPartialList);
				userTable.remove(updatedUser.getUserId());
				userTableWithEmailKey.remove(updatedUser.getEmail());
				final int index = sortedUserList.indexOf(oldUser);

				if (index >= 0) {
					sortedUserList.remove(index);
				}

				userInaccessibleTable.put(oldUser.getUserId(), oldUser);
				userInaccessibleTableWithEmailKey.put(oldUser.getEmail(), oldUser);
				this.usersDeletedInaccessible.add(oldUser);
			}
		}

		// Inaccessible to accessible: the reverse move, which also takes the user out of the
		// running inaccessible list. A system user goes back into userTable only.
		for (final User updatedUser : usersAccessible) {

			updatedUser.computeData();
			final User oldUser = userInaccessibleTable.get(updatedUser.getUserId());

			if (oldUser != null) {
				oldUser.copyFields(updatedUser, isPartialList);
				userInaccessibleTable.remove(oldUser.getUserId());
				userInaccessibleTableWithEmailKey.remove(oldUser.getEmail());
				this.usersDeletedInaccessible.remove(oldUser);

				if (!userTable.containsKey(updatedUser.getUserId())) {
					userTable.put(oldUser.getUserId(), oldUser);
					if (!updatedUser.isTypeSystem()) {
						userTableWithEmailKey.put(oldUser.getEmail(), oldUser);
						sortedUserList.add(oldUser);
					}
					updatedUser.computeData();
				}
			}
		}

		// For changed accessible users, a non-system user with a non-blank email is re-indexed by
		// email if missing, for example after an email change. A user now typed as system is
		// removed from the email map and the sorted list.
		for (final User updatedUser : usersUpdated) {

			updatedUser.computeData();
			final User oldUser = userTable.get(updatedUser.getUserId());

			if (oldUser != null) {
				oldUser.copyFields(updatedUser, isPartialList);
				if (!oldUser.isTypeSystem()) {
					if (!StringUtil.isBlank(oldUser.getEmail()) && !userTableWithEmailKey.containsKey(oldUser.getEmail())) {
						userTableWithEmailKey.put(oldUser.getEmail(), oldUser);
					}
				} else {
					userTableWithEmailKey.remove(oldUser.getEmail());
					sortedUserList.remove(oldUser);
				}
			}
		}

		for (final User updatedUser : usersUpdatedInaccessible) {

			updatedUser.computeData();
			final User oldUser = userInaccessibleTable.get(updatedUser.getUserId());

			if (oldUser != null) {
				oldUser.copyFields(updatedUser, isPartialList);
			}
		}

		// Analytics received earlier are applied again so rank and relevancy carry over onto newly
		// added instances.
		if (userRelevancies != null && userRankings != null) {
			syncUserAnalytics(userRelevancies, userRankings);
		}

		// Presence that arrived while the list was empty is applied now that users exist. The
		// buffer is cleared under its own monitor, the same one syncUserPresence uses to fill it.
		if (!userPresenceData.isEmpty()) {
			syncUserPresence(userPresenceData);
			synchronized (userPresenceData) {
				userPresenceData.clear();
			}

		}
		// Weights are computed before sorting, and the sort runs last so it sees the final list
		// contents.
		calculateWeights(sortedUserList);
		sortUsers(this.sortedUserList);
	}

	public void refreshPresence() {
		presenceManager.refreshPresence();
	}

	/**
	 * Merges users straight into the tables on the calling thread without taking the lock. The
	 * login user is taken from the current login data, not from thisUser. Afterwards weights, sort
	 * order and presence are refreshed, and listeners get didSynchronizeUsersPresence.
	 */
	public void addUsers(List<User> users) {
		User thisUser = LoginInformation.getCurrentLoginData().getUser();
		for (final User _user : users) {
			if (thisUser == null || !thisUser.getUserId().equals(_user.getUserId())) {
				User oldUser = userTable.get(_user.getUserId());

				if (oldUser != null) {
					// copyFields may change accessibility. A user that became inaccessible moves
					// to the inaccessible maps, but only when it was found in the sorted list.
					oldUser.copyFields(_user);

					if (!oldUser.isAccessible()) {
						final int index = sortedUserList.indexOf(oldUser);

						if (index >= 0) {
							sortedUserList.remove(index);
							userTable.remove(oldUser.getUserId());
							userTableWithEmailKey.remove(oldUser.getEmail());
							userInaccessibleTable.put(oldUser.getUserId(), oldUser);
							userInaccessibleTableWithEmailKey.put(oldUser.getEmail(), oldUser);
						}
					}

				} else if ((oldUser = userInaccessibleTable.get(_user.getUserId())) != null) {
					oldUser.copyFields(_user);

					if (oldUser.isAccessible()) {
						userInaccessibleTable.remove(oldUser.getUserId());
						userInaccessibleTableWithEmailKey.remove(oldUser.getEmail());
						usersDeletedInaccessible.remove(oldUser);

						if (!userTable.containsKey(_user.getUserId())) {
							userTable.put(oldUser.getUserId(), oldUser);
							if (!_user.isTypeSystem()) {
								userTableWithEmailKey.put(oldUser.getEmail(), oldUser);
								sortedUserList.add(oldUser);
							}
						}
					}

				} else {
					if (_user.isAccessible()) {
						if (!userTable.containsKey(_user.getUserId())) {
							userTable.put(_user.getUserId(), _user);

							if (!_user.isTypeSystem()) {
								userTableWithEmailKey.put(_user.getEmail(), _user);
								sortedUserList.add(_user);
							}
						}
					} else {
						userInaccessibleTable.put(_user.getUserId(), _user);
						userInaccessibleTableWithEmailKey.put(_user.getEmail(), _user);
					}
				}
			}
		}

		calculateWeights(sortedUserList);
		sortUsers(sortedUserList);

		presenceManager.refreshPresence();

		for (final UserManagerCallback listener : userListeners) {
			listener.didSynchronizeUsersPresence(UserManager.this);
		}
	}

	/**
	 * Any exception from the comparator is logged and leaves the list in whatever order the sort
	 * reached.
	 */
	public void sortUsers(List<User> list) {
		try {
			Collections.sort(list, new UserComparator());
		} catch (Exception e) {
			Log.e(LOG_TAG, "sortUsers(): " + e.getMessage(), e);
		}
	}
	// endregion

	public void syncUsersIfMissing(final Map<String, User> newUserMap, final String accountRevisionNumber) {
		// Adds only users not yet known in either table and never deletes anything. It uses the
		// same thread handoff as syncUsers.
		if (isDestroyed) {
			return;
		}

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					lock.lock();
					extractMissingAndSyncUsers(newUserMap, accountRevisionNumber);
				} finally {
					lock.unlock();
				}
			}
		};

		if (UIUtils.isMainLooper()) {
			xmppHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	/**
	 * Users are classified without touching the tables. The login user's data is merged into
	 * thisUser as partial, so absent fields keep their current values.
	 */
	void extractMissingAndSyncUsers(final Map<String, User> newUserMap, final String accountRevisionNumber) {
		final List<User> newUsers = new ArrayList<User>();
		final List<User> newUsersInaccessible = new ArrayList<User>();

		for (final Entry<String, User> entry : newUserMap.entrySet()) {
			final User newUser = entry.getValue();
			final String userId = entry.getKey();

			newUser.setUserId(userId);

			if (thisUser == null || !thisUser.getUserId().equals(userId)) {
				if (!userTable.containsKey(userId) && !userInaccessibleTable.containsKey(userId)) {
					if (newUser.isAccessible()) {
						newUsers.add(newUser);
					} else {
						newUsersInaccessible.add(newUser);
					}
				}
			} else {
				thisUser.copyFields(newUser, true);
			}
		}

		// Applied on the main looper under the lock. Listeners are notified only when at least one
		// user was added, because notifyUsersDidUpdate returns early when all three lists are
		// empty.
		postOnMainLooper(new Runnable() {
			public void run() {
				if (isDestroyed) {
					return;
				}

				try {
					lock.lock();
					syncMissingUsersFromLists(newUsers, newUsersInaccessible, accountRevisionNumber);
				} finally {
					lock.unlock();
				}

				List<User> usersNewCombined = new ArrayList<User>(newUsers.size() + newUsersInaccessible.size());
				usersNewCombined.addAll(newUsers);
				usersNewCombined.addAll(newUsersInaccessible);
				List<User> noDeletedUsers = new ArrayList<User>();
				List<User> noUpdatedUsers = new ArrayList<User>();
				notifyUsersDidUpdate(usersNewCombined, noDeletedUsers, noUpdatedUsers);
			}
		});
	}

	/**
	 * Passes a null revision number, since these updates do not come from a versioned account
	 * sync. It then refreshes direct-share data.
	 */
	private void notifyUsersDidUpdate(List<User> addedUsers, List<User> deletedUsers, List<User> updatedUsers) {
		if (addedUsers.isEmpty() && deletedUsers.isEmpty() && updatedUsers.isEmpty()) {
			return;
		}

		for (final UserManagerCallback listener : userListeners) {
			listener.usersDidUpdate(this, addedUsers, deletedUsers, updatedUsers, null);
		}
		persistDataForDirectShare();
	}

	/**
	 * Recomputes derived data for the given users, or for the currently visible list when users is
	 * null. This list may be the filtered one when a search is active. Inaccessible users are
	 * recomputed as well, and the users are reported to listeners as updated.
	 */
	public void resetUserInfoAtLogin(final List<User> users) {
		postOnMainLooper(new Runnable() {

			@Override
			public void run() {
				List<User> list = users;
				if (list == null) {
					list = getSortedUserList();
				}
				for (final User user : list) {
					user.computeData();
				}

				for (final User user : userInaccessibleTable.values()) {
					user.computeData();
				}
				notifyUsersDidUpdate(Collections.<User> emptyList(), Collections.<User> emptyList(), list);
			}
		});
	}

	/**
	 * Inserts users absent from both tables. Inaccessible ones also join the running inaccessible
	 * list. The list is then re-weighted and re-sorted, the same way a full sync does it.
	 */
	private void syncMissingUsersFromLists(List<User> usersNew, List<User> usersNewInaccessible, final String accountRevisionNumber) {

		for (final User newUser : usersNew) {

			if (!userTable.containsKey(newUser.getUserId())) {

				userTable.put(newUser.getUserId(), newUser);

				if (!newUser.isTypeSystem()) {
					sortedUserList.add(newUser);
					userTableWithEmailKey.put(newUser.getEmail(), newUser);
				}
				newUser.computeData();
			} else {
				final User oldUser = userTable.get(newUser.getUserId());
				if (oldUser != null) {
					oldUser.copyFields(newUser, true);
				}
			}
		}

		for (final User newUser : usersNewInaccessible) {

			userInaccessibleTable.put(newUser.getUserId(), newUser);
			userInaccessibleTableWithEmailKey.put(newUser.getEmail(), newUser);
			usersDeletedInaccessible.add(newUser);
			newUser.computeData();
		}

		calculateWeights(sortedUserList);
		sortUsers(this.sortedUserList);
	}

	/**
	 * Creates the main-looper handler on first use. Every later main-thread post in this class
	 * goes through it.
	 */
	private void postOnMainLooper(Runnable r) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(r);
	}

	/**
	 * Requests the full user list. A success resets the retry helper and syncs the result as a
	 * complete list from the server.
	 */
	public void fetchUsers(final String accountRevisionNumber) {
		ServerResponseReceiver.ReceiverAdapter<Map<String, User>> receiver = new ServerResponseReceiver.ReceiverAdapter<Map<String, User>>() {
			@Override
			public void onReceiveResultSuccess(Map<String, User> result, ConvoObject requestObject) {
				if (fallbackExecutor != null) {
					fallbackExecutor.reset();
				}
				if (result != null) {
					syncUsers(result.values(), false, accountRevisionNumber, false);
				}
			}

			@Override
			public void onReceiveResultFailure(String error, String description, ConvoObject requestObject, int responseCode) {
				// On failure, the first call creates a FallbackExecutor around a runnable that
				// calls fetchUsers again with the same revision number; later failures reuse it.
				if (fallbackExecutor != null) {
					fallbackExecutor.retry();
				} else {
					Runnable retryRunnable = new Runnable() {
						@Override
						public void run() {
							fetchUsers(accountRevisionNumber);
						}
					};
					getFallbackExecutor(retryRunnable).retry();
				}
			}
		};

		ServerCommunicator.getUsers(receiver, context, serverManager);
	}

	// region User analytics

	public void syncUserAnalytics(List<AnalyticTerm> userRelevancies, List<AnalyticTerm> userRankings) {
		// The lists are stored before the empty check, so syncUsersFromLists can apply them once
		// users arrive.
		this.userRelevancies = userRelevancies;
		this.userRankings = userRankings;

		if (sortedUserList.isEmpty()) {
			return;
		}

		for (final AnalyticTerm term : userRelevancies) {

			// Relevancy lookups include inaccessible users. Ranking lookups use the one-argument
			// getUserFromId, which also searches suggested contacts and the disk cache.
			final User user = getUserFromId(term.getTerm(), false);

			if (user != null) {
				user.setRelevancy(term.getRank());
			}
		}

		for (final AnalyticTerm term : userRankings) {

			final User user = getUserFromId(term.getTerm());

			if (user != null) {
				user.setRank(term.getRank());
			}
		}
	}

	/**
	 * Reads every stored user on the XMPP handler. Read errors are logged and the load is skipped.
	 */
	public void syncFromDB() {
		xmppHandler.post(new Runnable() {

			@Override
			public void run() {
				List<User> users = null;
				try {
					System.currentTimeMillis();
					users = userDao.readAll();
					System.currentTimeMillis();
				} catch (final IllegalStateException e) {
					Log.w(LOG_TAG, "Illegal State Exception while reading all groups from database", e);
					return;
				} catch (final Exception e) {
					Log.w(LOG_TAG, "Exception while reading all groups from database", e);
					return;
				}

				if (users != null && users.size() > 0) {
					// A null revision number and hasDBUsers set to true mark the list as complete
					// but from the database, so no deletions are derived and nothing is written
					// back.
					syncUsers(users, null, true);
				}
			}
		});
	}
	// endregion

	public void refetchUsersPresence() {

		// The first call sets lastFetchTime to the current server-adjusted time, so the server is
		// asked only for changes after that point.
		final long utcTimestamp = timestampManager.UTCTimestamp();

		if (StringUtil.isBlank(lastFetchTime)) {
			lastFetchTime = TimeUtils.formatTimeForLastPing(utcTimestamp);
		}

		MultiParams multiParams = new MultiParams() {
			@Override
			public Map<String, String> getHashMap() {
				// The map is built on each getHashMap call, so the request sends whatever
				// lastFetchTime holds at that moment.
				Map<String, String> map = super.getHashMap();
				map.put("last_fetch_time", lastFetchTime);
				return map;
			}
		};

		final ServerResponseReceiver.ReceiverAdapter<Map<String, UserPresenceData>> receiver = new ServerResponseReceiver.ReceiverAdapter<Map<String, UserPresenceData>>() {
			@Override
			public void onReceiveResultSuccess(Map<String, UserPresenceData> result, ConvoObject requestObject) {
				// The fetch time moves forward on every success, even when the result is empty.
				lastFetchTime = TimeUtils.formatTimeForLastPing(timestampManager.UTCTimestamp());
				if (result != null && !result.isEmpty()) {
					syncUserPresence(result);
				}
			}
		};

		ServerCommunicator.sendUsersPresenceRequest(multiParams, receiver, context, serverManager);
	}

	/**
	 * Copies the mobile flag and last ping time onto known users, including inaccessible ones. It
	 * then persists them on the XMPP handler and tells listeners the new fetch time. If no users
	 * are loaded yet, the whole result replaces the pending buffer instead.
	 */
	public void syncUserPresence(Map<String, UserPresenceData> result) {
		if (result == null || result.isEmpty()) {
			return;
		} else if (sortedUserList.isEmpty()) {
			// users is not yet synced with server, we will pick it up after
			// users is synced
			synchronized (userPresenceData) {
				userPresenceData.clear();
				userPresenceData.putAll(result);
				return;
			}
		}

		final List<User> updatedUsers = new ArrayList<User>(result.size());

		// The loop runs while holding the result map's monitor, matching callers that guard the
		// same map.
		synchronized (result) {
			for (final Entry<String, UserPresenceData> entry : result.entrySet()) {
				final User user = getUserFromId(entry.getKey(), false);
				if (user != null) {
					UserPresenceData userPresenceData = entry.getValue();
					user.setHasMobile(userPresenceData.getHasMobile());
					user.setLastPingTime(userPresenceData.getLastPingTime());
					updatedUsers.add(user);
				}
			}
		}

		if (!updatedUsers.isEmpty()) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						userDao.createAll(updatedUsers);
					} catch (final IllegalStateException e) {
						Log.w(LOG_TAG, "Illegal State Exception while performing update all users.", e);
						return;

					} catch (final Exception e) {
						Log.w(LOG_TAG, "Exception while performing update all users.", e);
						return;
					}
				}
			};

			xmppHandler.post(runnable);
		}

		// Listeners get didSynchronizeUsersPresenceTime even when no entry matched a known user.
		for (final UserManagerCallback listener : userListeners) {
			listener.didSynchronizeUsersPresenceTime(this, lastFetchTime);
		}
	}

	public GetUserInfoResponse getUserProfileInfo(String userId) {
		return userProfileInfo.get(userId);
	}

	public UserPfrofileModel getCustomUserProfileInfo(String userId) {
		return customuserProfileInfo.get(userId);
	}

	/**
	 * An empty id does nothing. Otherwise any cached response is delivered to listeners at once
	 * and a fresh request follows, so listeners can receive didReceiveUserInfo twice for one call.
	 */
	public void getUserInfo(final String userId, final boolean isEditMode) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}

		GetUserInfoResponse response = userProfileInfo.get(userId);
		if (response != null) {
			for (final UserManagerCallback listener : userListeners) {
				listener.didReceiveUserInfo(UserManager.this, response);
			}
		}

		final GetUserInfoRequest request = new GetUserInfoRequest();
		request.setUserId(userId);
		// In edit mode the request asks for analytics details as well.
		if (isEditMode) {
			request.setDetails("analytics");
		}

		ServerResponseReceiver.ReceiverAdapter<GetUserInfoResponse> userProfileReceiver = new ServerResponseReceiver.ReceiverAdapter<GetUserInfoResponse>() {
			@Override
			public void onReceiveResultSuccess(GetUserInfoResponse result, ConvoObject requestObject) {
				// The response is resolved against local groups and users before it is cached, so
				// later cache hits carry the resolved objects.
				syncProfileInfo(userId, result);
				userProfileInfo.put(userId, result);
				for (final UserManagerCallback listener : userListeners) {
					listener.didReceiveUserInfo(UserManager.this, result);
				}
			}

			@Override
			public void onReceiveResultProgress(int progress, int total) {
				for (final UserManagerCallback listener : userListeners) {
					listener.userInfoCallFailed(UserManager.this, userId);
				}
			}
		};

		ServerCommunicator.sendGetUserInfoRequest(request, userProfileReceiver, context);
	}

	/**
	 * Follows the same cache-then-fetch pattern as getUserInfo, for the custom profile model.
	 * Failures go to the adapter's default handling.
	 */
	public void getCustomUserInfo(final String userId) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}

		UserPfrofileModel userPfrofileModel = customuserProfileInfo.get(userId);
		if (userPfrofileModel != null) {
			for (final UserManagerCallback listener : userListeners) {
				listener.didReceiveCustomUserInfo(UserManager.this, userPfrofileModel);
			}
		}
		GetUserProfileRequest request = new GetUserProfileRequest();
		request.setUserId(userId);

		ServerResponseReceiver.ReceiverAdapter<UserPfrofileModel> userProfileReceiver = new ServerResponseReceiver.ReceiverAdapter<UserPfrofileModel>() {
			@Override
			public void onReceiveResultSuccess(UserPfrofileModel result, ConvoObject requestObject) {
				customuserProfileInfo.put(userId, result);
				for (final UserManagerCallback listener : userListeners) {
					listener.didReceiveCustomUserInfo(UserManager.this, result);
				}
			}

			@Override
			public void onReceiveResultFailure(String errorMessage, String description, ConvoObject requestObject, int responseCode) {
				super.onReceiveResultFailure(errorMessage, description, requestObject, responseCode);

			}

			@Override
			public void onReceiveResultProgress(int progress, int total) {
				for (final UserManagerCallback listener : userListeners) {
					listener.userCustomInfoCallFailed(UserManager.this, userId);
				}
			}
		};

		ServerCommunicator.sendGetUserProfileInfoRequest(request, userProfileReceiver, context);
	}

	/**
	 * Sends the visibility setting. On success only the login user's show_phone flag is updated
	 * locally from the response, whatever type was sent.
	 */
	public void showHideEmailPhone(final String type, final int value) {

		ShowHideEmailPhoneRequest request = new ShowHideEmailPhoneRequest();
		request.setType(type);
		request.setValue(value);
		request.setMethod(Methods.SHOW_HIDE_EMAIL_OR_PHONE);

		ServerResponseReceiver.Receiver<ShowHidePhoneEmailResponse> receiver = new ServerResponseReceiver.Receiver<ShowHidePhoneEmailResponse>() {
			@Override
			public void onReceiveResultSuccess(ShowHidePhoneEmailResponse result, ConvoObject requestObject) {
				ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().setShow_phone(result.getData().getShowPhone());
				return;
			}

			@Override
			public void onReceiveResultFailure(String errorMessage, String transactionID, ConvoObject requestObject, int responseCode) {
			}

			@Override
			public void onReceiveResultProgress(int progress, int total) {
			}
		};

		ServerCommunicator.showhideUserEmailPhone(request, receiver, context);
	}

	/**
	 * The login user's email changes locally only after the server accepts it.
	 */
	public void updateUserEmail(final String newEmail) {
		UpdateUserEmailRequest request = new UpdateUserEmailRequest();
		request.setNew_email(newEmail);
		request.setMethod(Methods.UPDATE_USER_EMAIL);

		ServerResponseReceiver.Receiver<ConvoResponseBase> receiver = new ServerResponseReceiver.Receiver<ConvoResponseBase>() {
			@Override
			public void onReceiveResultSuccess(ConvoResponseBase result, ConvoObject requestObject) {
				ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().setEmail(newEmail);
				return;
			}

			@Override
			public void onReceiveResultFailure(String errorMessage, String errorObject, ConvoObject requestObject, int responseCode) {
				// A non-empty error payload is parsed as JSON, and its message, when present, is
				// shown as a toast.
				if (errorObject != null && !errorObject.toString().equalsIgnoreCase("")) {
					Gson gson = new Gson();
					ConvoResponseBase convoResponseObjectError = gson.fromJson(errorObject, ConvoResponseBase.class);
					if (convoResponseObjectError != null && convoResponseObjectError.getMessage() != null) {
						DialogsUtil.showToast(context, convoResponseObjectError.getMessage(), true, true);
					}
				}
			}

			@Override
			public void onReceiveResultProgress(int progress, int total) {
			}
		};
		ServerCommunicator.updateUserEmail(request, receiver, context);
	}

	/**
	 * Re-resolves every cached profile. It runs once users are ready and again when the group
	 * manager reports ready.
	 */
	private void syncProfilesInfo() {
		if (userProfileInfo != null) {
			for (Iterator<String> it = userProfileInfo.keySet().iterator(); it.hasNext();) {
				String userId = it.next();
				syncProfileInfo(userId, userProfileInfo.get(userId));
			}
		}
	}

	/**
	 * Replaces the group and user references inside a profile response with the locally held
	 * objects. Entries that cannot be resolved are dropped. A response without details takes over
	 * the details of the previously cached response.
	 */
	private void syncProfileInfo(final String userId, GetUserInfoResponse result) {
		if (result == null) {
			return;
		}

		GetUserInfoResponse.Detail detail = result.getDetails();
		GetUserInfoResponse existingResult = userProfileInfo.get(userId);
		User user = getUserFromId(userId);

		// When the server omits the email, the email of the local user is used.
		if (TextUtils.isEmpty(result.getEmail()) && user != null) {
			result.setEmail(user.getEmail());
		}

		if (detail != null) {

			ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
			// Without a factory instance nothing in the details is resolved and the method returns
			// early.
			if (convoInstanceFactory == null) {
				return;
			}

			List<Group> groups = detail.getGroups();
			if (groups != null) {
				List<Group> tempGroups = new ArrayList<Group>();
				List<Group> privateGroups = new ArrayList<Group>();
				List<Group> publicGroups = new ArrayList<Group>();
				GroupManager groupMan = convoInstanceFactory.getGroupManager(false);
				if (groupMan != null) {
					for (Group group : groups) {
						group = groupMan.getGroupFromId(group.getId());
						if (group != null) {
							tempGroups.add(group);
							// Groups are split by access type without duplicates. If no
							// GroupManager exists, both lists end up empty and the groups are
							// cleared.
							if (group.isAccessPublic() && !publicGroups.contains(group)) {
								publicGroups.add(group);
							} else if (!group.isAccessPublic() && !privateGroups.contains(group)) {
								privateGroups.add(group);
							}
						}
					}
				}
				detail.setGroups(tempGroups);
				detail.setPrivatePublicGroups(privateGroups, publicGroups);
			}

			List<User> users = detail.getUsers();
			if (users != null) {
				List<User> tempUsers = new ArrayList<User>();
				UserManager usersMan = convoInstanceFactory.getUserManager(false);
				if (usersMan != null) {
					for (User aUser : users) {
						// Passing true leaves out inaccessible users, so only accessible users or
						// qualifying suggested contacts remain, each once.
						aUser = usersMan.getUserFromId(aUser.getUserId(), true);
						if (aUser != null && !tempUsers.contains(aUser)) {
							tempUsers.add(aUser);
						}
					}
				}
				detail.setUsers(tempUsers);
			}
		} else {
			if (existingResult != null) {
				result.setDetails(existingResult.getDetails());
			}
		}
	}

	// region XMPP

	public void xmppSessionResumed(boolean foreground) {
		// Resuming in the foreground sends an available presence; resuming in the background only
		// records the state.
		this.foregroundSessionRunning = foreground;

		sendOnlinePresenceMaybe();
	}

	public void xmppSessionPaused() {
		this.foregroundSessionRunning = false;
	}
	// endregion

	// start: related to join a network

	public void fetchAccountUserContacts() {
		// Fetches the account's contacts for joining or inviting and passes any data to
		// syncContacts.
		ServerResponseReceiver.ReceiverAdapter<AccountUserContactsResponse> receiver = new ServerResponseReceiver.ReceiverAdapter<AccountUserContactsResponse>() {
			@Override
			public void onReceiveResultSuccess(AccountUserContactsResponse result, ConvoObject requestObject) {
				Log.d("fetchAccountUserContacts", JSONParserUtils.getSpecialGsonParser().toJson(result));
				if (result.getData() != null) {
					syncContacts(result.getData());
				}
			}
		};

		ServerCommunicator.getAccountUserContacts(receiver, context, serverManager);
	}

	/**
	 * Rebuilds the on-domain and off-domain contact lists on the main looper and records every
	 * contact in the suggestion map. When called off the main looper it re-posts itself.
	 */
	private void syncContacts(final AccountUserContactsResponseVO data) {

		if (!UIUtils.isMainLooper()) {
			postOnMainLooper(new Runnable() {
				@Override
				public void run() {
					if (data != null) {
						syncContacts(data);
					}
				}
			});
			return;
		}

		List<Contact> contacts = data.getAccountUserContacts();

		offDomainContacts.clear();
		onDomainContacts.clear();

		boolean isGuestUser = appSessionManager.isGuestUser();

		for (Contact contact : contacts) {
			if (contact.isOffDomain()) {
				offDomainContacts.add(contact);
			} else {
				// Guest users get no on-domain suggestions, but off-domain contacts and the email
				// map are still filled.
				if (!isGuestUser) {
					onDomainContacts.add(contact);
				}
			}

			// The map is added to, not reset, so entries from earlier calls stay and the same
			// normalized email overwrites its entry.
			getUserEmailToSuggestedContactMap().put(contact.getEmail().trim().toLowerCase(), contact);
		}

		// Static, so the loaded state is shared by every instance until destroy clears it.
		contactsLoaded = true;

		for (final UserManagerCallback listener : userListeners) {
			listener.importedContactsUpdated(UserManager.this, offDomainContacts, onDomainContacts);
		}
	}

	public Map<String, Contact> getUserEmailToSuggestedContactMap() {
		if (userEmailToSuggestedContactMap == null) {
			userEmailToSuggestedContactMap = new HashMap<String, Contact>();
		}
		return userEmailToSuggestedContactMap;
	}

	/**
	 * Exact-key lookups. The contact map keys are lower-cased while the user map keys are not, so
	 * callers should pass the form each map uses.
	 */
	public boolean isAlreadyAddedOrSynced(String emailAddressToCheck) {
		return getEmailToUsersMap().containsKey(emailAddressToCheck) || getUserEmailToSuggestedContactMap().containsKey(emailAddressToCheck);
	}

	public List<Contact> getOnDomainContacts() {
		return onDomainContacts;
	}

	public List<Contact> getOffDomainContacts() {
		return offDomainContacts;
	}

	/**
	 * Builds an unsaved Contact with join status "0". Off-domain addresses produce a contact only
	 * when addNonEligibleToOffDomain is true; otherwise the result is null.
	 */
	public Contact createOnDomainContact(String emailAddress, boolean addNonEligibleToOffDomain) {
		emailAddress = emailAddress.trim();
		boolean isOnDomainEmail = isOnDomainEmail(emailAddress);
		Contact contact = null;

		if (isOnDomainEmail || addNonEligibleToOffDomain) {
			contact = new Contact();
			contact.setEmail(emailAddress);
			contact.setOffDomain(!isOnDomainEmail);
			contact.setJoinStatus("0");
		}

		return contact;
	}

	// end: related to join a network

	public static void filteredSortedUserList(String keyword, List<User> values, List<User> uList, Callback<List<User>> onFilterCallback) {
		// Static filter meant for a background thread. Interrupting the thread stops the scan and
		// the callback is never called. The matches are appended to values, or to a new list when
		// values is null.
		if (values == null) {
			values = new ArrayList<User>();
		}
		// Runs of spaces collapse to one, so "ann  lee" splits into the tokens "ann" and "lee".
		keyword = keyword.trim().replaceAll(" +", " ");
		String[] keywords = keyword.toLowerCase().split(" ");
		for (int i = 0, count = uList.size(); i < count; i++) {

			if (Thread.interrupted()) {
				return;
			}

			final User user = uList.get(i);
			if (user.matches(keywords, keyword)) {
				// A user matches on its own token rules, or when its phone number contains the
				// whole normalized keyword.
				values.add(user);
			} else if (user.getPhone_no() != null && !user.getPhone_no().isEmpty() && user.getPhone_no().contains(keyword)) {
				values.add(user);
			}
		}
		onFilterCallback.call(values, 0);
	}

	// start: related to invitation for a user to a network

	public List<User> addInvitedUsersWithInfo(List<User> userWithInfo) {
		// Adds each invited user and announces all of them as added in one notification. Null or
		// empty input returns an empty list and notifies nothing.
		if (userWithInfo == null || userWithInfo.isEmpty()) {
			return Collections.emptyList();
		}

		final int count = userWithInfo.size();
		final List<User> added = new ArrayList<User>(count);

		for (int i = 0; i < count; i += 1) {
			User user = addInvitedUserWithInfo(userWithInfo.get(i));

			if (user != null) {
				added.add(user);
			}
		}

		notifyUsersDidUpdate(added, Collections.<User> emptyList(), Collections.<User> emptyList());
		return added;
	}

	/**
	 * An existing accessible entry is returned unchanged. Otherwise a copy is made, and the copy
	 * enters the tables only when its status is "INVITED". The copy is returned either way, and an
	 * empty id returns null.
	 */
	public User addInvitedUserWithInfo(User user) {
		final String userId = user.getUserId();

		if (TextUtils.isEmpty(userId)) {
			return null;
		}

		User newUser = userTable.get(userId);

		if (newUser == null) {
			newUser = new User(user);
			user = newUser;

			if ("INVITED".equals(user.getStatus())) {
				if (user.isAccessible()) {
					userTable.put(userId, user);
					userTableWithEmailKey.put(user.getEmail(), user);
					sortedUserList.add(user);
				} else {
					userInaccessibleTable.put(userId, user);
					userInaccessibleTableWithEmailKey.put(user.getEmail(), user);
				}

				// An invited address is no longer a suggestion, so it leaves the map and whichever
				// contact list held it.
				Contact emailToSuggestedContact = getUserEmailToSuggestedContactMap().remove(user.getEmail().trim().toLowerCase());

				if (emailToSuggestedContact != null) {
					if (emailToSuggestedContact.isOffDomain()) {
						offDomainContacts.remove(emailToSuggestedContact);
					} else {
						onDomainContacts.remove(emailToSuggestedContact);
					}
				}
			}
		}

		return newUser;
	}

	public boolean isOnDomainEmail(String emailId) {
		String domain = thisUser.getEmail().split("@")[1];
		return emailId.endsWith("@" + domain);
	}

	// end: related to invitation for a user to a network

	public String getThisUserId() {
		// Fills thisUser from the login data if needed. If neither holds a user, the dereference
		// on the next line throws.
		if (thisUser == null) {
			thisUser = getThisUser();
		}

		return thisUser.getUserId();
	}

	/**
	 * Online users are taken from userTable by the presence manager and sorted in place with the
	 * same comparator.
	 */
	public List<User> getOnlineUsersList() {
		List<User> onlineUsersList = presenceManager.getOnlineUsersList(userTable);
		sortUsers(onlineUsersList);
		return onlineUsersList;
	}

	public String getLastFetchTime() {
		return lastFetchTime;
	}

	public void setLastFetchTime(final String timestamp) {
		lastFetchTime = timestamp;
	}

	/**
	 * Gives each user an activity score from its rank. Ranks above the band mean+sd/2 score 1,
	 * ranks inside it score 2, lower ranks and ranks of 0 or less score 3. Worked case: ranks 10,
	 * 20, 0 give sum 30, total 3, mean 10, sqDiff 100, variance 33, factor about 2.87 and a band
	 * of 7.13 to 12.87, so the scores are 2, 1 and 3.
	 */
	public void calculateWeights(List<User> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		int sum = 0;
		for (User user : list) {
			if (user.getRank() > 0) {
				sum += user.getRank();
			}
		}
		int total = list.size();
		// The total counts users without a rank, and the division is on ints, so the mean is
		// truncated and pulled down by unranked users.
		int mean = sum / total;
		long sqDiff = 0;
		for (User user : list) {
			if (user.getRank() > 0) {
				long diff = user.getRank() - mean;
				sqDiff += diff * diff;
			}
		}
		// sqDiff / total is a long division done before conversion to double, so 100 / 3 gives
		// 33.0.
		double variance = sqDiff / total;
		double factor = Math.sqrt(variance) / 2;
		double from = mean - factor;
		double to = mean + factor;

		for (User user : list) {
			if (user.getRank() > 0) {
				if (user.getRank() > to) {
					user.setActivityScore(1);
				} else if (user.getRank() >= from && user.getRank() <= to) {
					user.setActivityScore(2);
				} else {
					user.setActivityScore(3);
				}
			} else {
				user.setActivityScore(3);
			}
		}
	}

	/**
	 * Lazily taken from the session's login data; stays null until login data exists.
	 */
	public User getThisUser() {
		if (thisUser == null && appSessionManager.getLoginData() != null) {
			thisUser = appSessionManager.getLoginData().getUser();
		}
		return thisUser;
	}

	/**
	 * Rebinds thisUser to the instance just loaded into userTable. It prefers the id saved in
	 * preferences and falls back to the current thisUser id; with neither found, nothing changes.
	 */
	private void updateThisUser() {
		String savedUserId = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(THIS_USRE_ID_KEY, null);
		if (!StringUtil.isBlank(savedUserId)) {
			User user = userTable.get(savedUserId);
			if (user != null) {
				setThisUser(user);
			}
		} else if (thisUser != null && thisUser.getUserId() != null) {
			User user = userTable.get(thisUser.getUserId());
			if (user != null) {
				setThisUser(user);
			}
		}
	}

	public void setThisUser(User user) {
		// The share-base manager is told only when the instance changes, with both the old and new
		// objects.
		if (thisUser != user) {
			ConvoInstanceFactory.getInstance(context).getShareBaseManager().thisUserUpdated(thisUser, user);
		}

		user.computeData();
		this.thisUser = user;

		String thisUserId = user.getUserId();
		// store userId for next time we fetch all users.
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(THIS_USRE_ID_KEY, thisUserId).commit();

		// Removing the login user from every accessible structure keeps it out of lists and
		// search; it stays reachable through thisUser.
		if (userTable.containsKey(thisUserId)) {
			User oldMe = userTable.remove(thisUserId);
			sortedUserList.remove(oldMe);
			userTableWithEmailKey.remove(oldMe.getEmail());
		}
	}

	public int getUserCount() {
		return userTable.size();
	}

	/**
	 * Returns a name-sorted copy, so sortedUserList keeps its own order.
	 */
	public List<User> getNameSortedUserList() {
		List<? extends ShareBase> values = new ArrayList<User>(sortedUserList);
		Collections.sort(values, ShareBase.getNameComparator());
		return (List<User>) values;
	}

	/**
	 * Passing false always gives the unfiltered list; true applies the current search keyword.
	 */
	public List<User> getSortedUserList(boolean searched) {
		if (!searched) {
			return sortedUserList;
		}
		return getSortedUserList();
	}

	/**
	 * The filtered result is cached by keyword: filterList runs again only when searchKeyword
	 * changes. Clearing the keyword resets that cache key.
	 */
	public List<User> getSortedUserList() {
		// do filtering/search here.
		if (searchKeyword != null && searchKeyword.length() != 0) {
			isFiltered = true;
			if (!searchKeyword.equals(prevSearchKeyword)) {
				filterList(searchKeyword);
			}
			return filteredUsers;
		} else {
			prevSearchKeyword = null;
			return sortedUserList;
		}
	}

	/**
	 * Keeps users whose display-name words start with the keywords in order; each name word can
	 * only advance to the next keyword. With "jo sm", "John Smith" matches, but with "sm jo" it
	 * does not, because after "smith" matches "sm" no word is left for "jo".
	 */
	public void filterList(String keyword) {

		keyword = keyword.trim().replaceAll(" +", " ");

		filteredUsers = new ArrayList<User>();

		prevSearchKeyword = searchKeyword;

		String[] keywordsarray = keyword.toLowerCase().split(" ");

		for (final User user : sortedUserList) {
			String[] splitUserName = user.getDisplayName().toLowerCase().split(" ");
			loop: for (int i = 0, k = 0, n = splitUserName.length; i < n; i++) {
				if (splitUserName[i].startsWith(keywordsarray[k])) {
					if (k == keywordsarray.length - 1) {
						filteredUsers.add(user);
						break loop;
					} else {
						k++;
					}
				}
			}
		}
	}

	public boolean compareUser(String keyword, User user) {
		return compareUserWithEmail(keyword, user);
	}

	/**
	 * Matches on name or email for anyone. A phone-number match counts only when the login user is
	 * an admin or the user's show_phone flag is 1.
	 */
	public boolean compareUserWithEmail(String keyword, User user) {
		if (matchesComparisonCriteria(keyword, user.getDisplayName()) || matchesEmailComparisonCriteria(keyword, user.getEmail())) {
			return true;
		} else if (LoginInformation.getCurrentLoginData().isAdmin() && matchesEmailComparisonCriteria(keyword, user.getPhone_no())) {
			return true;
		} else if (user.getShow_phone() == 1 && matchesEmailComparisonCriteria(keyword, user.getPhone_no())) {
			return true;
		} else {
			return false;
		}
	}

	public boolean compareUser(String[] keywords, User user) {
		return compareUserWithEmail(keywords, user);
	}

	/**
	 * The array form always checks the phone number, without the admin or visibility condition of
	 * the string form.
	 */
	public boolean compareUserWithEmail(String[] keywords, User user) {
		if (matchesComparisonCriteria(keywords, user.getDisplayName()) || matchesEmailComparisonCriteria(keywords, user.getEmail())) {
			return true;
		} else {
			if (matchesEmailComparisonCriteria(keywords, user.getPhone_no())) {
				return true;
			}
			return false;
		}
	}

	private boolean matchesEmailComparisonCriteria(String keyword, String userEmail) {
		keyword = keyword.trim().replaceAll(" +", " ");
		String[] keywords = keyword.toLowerCase().split(" ");
		return matchesEmailComparisonCriteria(keywords, userEmail);
	}

	/**
	 * True when any keyword occurs anywhere in the value, ignoring case; a null value never
	 * matches.
	 */
	private boolean matchesEmailComparisonCriteria(String[] keywords, String userEmail) {
		if (userEmail != null) {
			for (int i = 0, count = keywords.length; i < count; i++) {
				if (userEmail.toLowerCase().contains(keywords[i].toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean compareGroup(String keyword, Group group) {
		return matchesComparisonCriteria(keyword, group.getDisplayName());
	}

	public boolean compareGroup(String[] keywords, Group group) {
		return matchesComparisonCriteria(keywords, group.getDisplayName());
	}

	public boolean matchesComparisonCriteria(String keyword, String displayName) {
		keyword = keyword.trim().replaceAll(" +", " ");
		String[] keywords = keyword.toLowerCase().split(" ");
		return matchesComparisonCriteria(keywords, displayName);
	}

	/**
	 * Any single keyword as a case-insensitive substring is enough, so "ann x" matches "Joanna".
	 * An empty keyword yields the token "", which every non-null name contains.
	 */
	public boolean matchesComparisonCriteria(String[] keywords, String displayName) {
		if (displayName != null) {
			for (int i = 0, count = keywords.length; i < count; i++) {
				if (displayName.toLowerCase().contains(keywords[i].toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lookup order: accessible users, then suggested contacts under the trimmed, lower-cased id,
	 * then the login user or an inaccessible user, then an email lookup when the id is a valid
	 * email, and last the disk cache. An empty id returns null.
	 */
	public User getUserFromId(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		User user = userTable.get(userId);

		if (user == null) {
			// Contacts are assignable to User, so a suggested contact can be returned for an
			// email-shaped id.
			user = getUserEmailToSuggestedContactMap().get(userId.trim().toLowerCase());

			if (user == null) {
				if (thisUser == null || !thisUser.getUserId().equals(userId)) {
					user = userInaccessibleTable.get(userId);
				} else {
					user = thisUser;
				}
			}
		}

		// For an email id this returns the email-lookup result directly, even null, so the disk
		// cache is not consulted.
		if (user == null && ValidationUtils.isValidEmailAddress(userId)) {

			return getUserFromEmail(userId, false);
		}

		if (user == null) {
			user = userCacheTable.get(userId);
		}
		return user;
	}

	public boolean isThisUser(String userId) {
		if (thisUser == null || thisUser.getUserId() == null) {
			return false;
		}

		return thisUser.getUserId().equals(userId);
	}

	public boolean isThisUser(User user) {
		return isThisUser(user.getUserId());
	}

	public Map<String, User> getEmailToUsersMap() {
		return userTableWithEmailKey;
	}

	public User getInaccessibleUserFromEmail(String emailId) {
		return userInaccessibleTableWithEmailKey.get(emailId);
	}

	/**
	 * Exact-key search of the accessible email map, then a case-insensitive match against the
	 * login user. Inaccessible users are searched only when isWebEmailOmission is true.
	 */
	public User getUserFromEmail(String emailId, boolean isWebEmailOmission) {
		User user = userTableWithEmailKey.get(emailId);

		if (user == null && (thisUser != null && thisUser.getEmail() != null && thisUser.getEmail().equalsIgnoreCase(emailId))) {
			user = thisUser;
		}

		if (user == null && isWebEmailOmission) {
			user = userInaccessibleTableWithEmailKey.get(emailId);
		}

		return user;
	}

	/**
	 * Linear scan with case-sensitive equality; if several users share the email, the last one
	 * visited wins.
	 */
	public User getUserFromEmail(String email) {

		User foundUser = null;

		for (Entry<String, User> entry : userTable.entrySet()) {
			User user = entry.getValue();
			if (user != null && user.getEmail() != null && user.getEmail().equals(email)) {
				foundUser = user;
			}
		}

		// The fallback reads thisUser's email directly, so thisUser and its email must be set when
		// nothing else matched.
		if (foundUser == null && thisUser.getEmail().equals(email)) {
			foundUser = thisUser;
		}
		return foundUser;
	}

	public void registerListener(UserManagerCallback listener) {
		userListeners.add(listener);
	}

	/**
	 * removeInaccessible true leaves out the inaccessible table. isForUser lets the login user be
	 * returned for its own id. A suggested contact is returned only when its email is on the login
	 * user's domain, which needs thisUser set.
	 */
	public User getUserFromId(String userId, boolean removeInaccessible, boolean isForUser) {
		User user = null;

		if (isForUser && (thisUser != null && thisUser.getUserId().equals(userId))) {
			user = thisUser;
		} else {
			user = userTable.get(userId);
		}

		if (user == null && !removeInaccessible) {
			user = userInaccessibleTable.get(userId);
		}

		if (user == null) {
			User tmpUser = getUserEmailToSuggestedContactMap().get(userId.trim().toLowerCase());

			if (tmpUser != null && isOnDomainEmail(tmpUser.getEmail())) {
				return tmpUser;
			} else {
				return user;
			}
		}
		return user;
	}

	public User getUserFromId(String userId, boolean removeInaccessible) {
		return getUserFromId(userId, removeInaccessible, false);
	}

	public void unregisterListener(UserManagerCallback listener) {
		userListeners.remove(listener);
	}

	public void connected() {
		sendOnlinePresenceMaybe();
	}

	/**
	 * Sends an available presence on the XMPP handler, only in the foreground and only when the
	 * factory, calls manager and XMPP connection are all present.
	 */
	private void sendOnlinePresenceMaybe() {
		if (foregroundSessionRunning) {

			xmppHandler.post(new Runnable() {
				@Override
				public void run() {
					if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getCallsManager() != null && ConvoInstanceFactory.getInstance().isXMPPConnected()) {
						ConvoInstanceFactory.getInstance().getCallsManager().sendPacket(new Presence(Presence.Type.available));
					}
				}
			});

		}
	}

	public void disconnected() {
		presenceManager.disconnected();
	}

	@Override
	public void didDisconnect(PresenceManager presenceManager) {
		for (final UserManagerCallback listener : userListeners) {
			listener.userManagerDidDisconnect(this);
		}
	}

	@Override
	public void willSynchronizePresence(PresenceManager presenceManager) {
		for (final UserManagerCallback listener : userListeners) {
			listener.willSynchronizeUsersPresence(this);
		}
	}

	@Override
	public void didSynchronizePresence(PresenceManager presenceManager, HashMap<String, UserPresence> userIdToUserPresenceMap, Map<String, UserPresence> prevUserIdToUserPresenceMap) {
		processUsersPresenceForUserIdToPresenceMap(userIdToUserPresenceMap, prevUserIdToUserPresenceMap);
	}

	@Override
	public void didReceivePresence(PresenceManager presenceManager, String userId, UserPresence.Device device, int status) {
		// Only known users are updated, including suggested contacts and cached users found by
		// getUserFromId.
		User user = getUserFromId(userId);

		if (user == null) {
			return;
		}

		// status 1: the user came online
		if (status == 1) {
			user.setLastPingTime(TimeUtils.formatTimeForLastPing(timestampManager.UTCTimestamp()));
		}
		user.setPresenceStatus(status);
		// A mobile device is stored as "1" and any other device as "0".
		user.setHasMobile(device == UserPresence.Device.mobile ? "1" : "0");
		user.setDevice(device);
		// The list is re-sorted because presence affects UserComparator order.
		sortUsers(sortedUserList);

		for (final UserManagerCallback listener : userListeners) {
			listener.presenceDidChange(UserManager.this, user);
		}
	}

	/**
	 * Empties the accessible and inaccessible tables and the sorted list. The disk cache table,
	 * profile caches and contacts stay as they are.
	 */
	public void clearUsers() {
		userInaccessibleTable.clear();
		userInaccessibleTableWithEmailKey.clear();
		sortedUserList.clear();
		userTable.clear();
		userTableWithEmailKey.clear();
	}

	/**
	 * With no previous snapshot, each visible user either takes its new presence or goes offline.
	 * With a previous snapshot, users in it go offline first and then current presences are
	 * applied. Changed users are persisted, the list is re-sorted and listeners are told.
	 */
	public void processUsersPresenceForUserIdToPresenceMap(HashMap<String, UserPresence> userIdToUserPresenceMap, Map<String, UserPresence> prevUserIdToUserPresenceMap) {

		final long utcTimestamp = timestampManager.UTCTimestamp();
		final Map<String, User> updatedUsers = new HashMap<String, User>();

		// The first pass walks getSortedUserList, so with an active search only the filtered users
		// are visited.
		if (prevUserIdToUserPresenceMap.isEmpty()) {
			List<User> users = getSortedUserList();
			for (int i = 0, count = users.size(); i < count; i++) {
				User user = users.get(i);
				// updateUserPresence runs first; goOffline is tried only for users that have no
				// new presence.
				if (updateUserPresence(userIdToUserPresenceMap.get(user.getUserId()), user) || user.goOffline(utcTimestamp)) {
					updatedUsers.put(user.getUserId(), user);
				}
			}
		} else {
			for (String userId : prevUserIdToUserPresenceMap.keySet()) {
				User user = userTable.get(userId);
				if (user != null && user.goOffline(utcTimestamp)) {
					updatedUsers.put(user.getUserId(), user);
				}
			}

			// The map's monitor is held while iterating, matching code elsewhere that guards the
			// same map. Ids not in userTable are skipped by the null check in updateUserPresence.
			synchronized (userIdToUserPresenceMap) {
				for (Entry<String, UserPresence> entry : userIdToUserPresenceMap.entrySet()) {
					UserPresence newPresence = entry.getValue();
					User user = userTable.get(entry.getKey());

					if (updateUserPresence(newPresence, user)) {
						updatedUsers.put(user.getUserId(), user);
					}
				}
			}
		}

		persistUpdatedUsers(updatedUsers.values());

		sortUsers(this.sortedUserList);

		for (final UserManagerCallback listener : userListeners) {
			listener.didSynchronizeUsersPresence(UserManager.this);
		}
	}

	/**
	 * Copies status and device and derives the mobile flag. It returns true whenever both
	 * arguments are non-null, without comparing old and new values.
	 */
	private boolean updateUserPresence(UserPresence newPresence, User user) {
		if (newPresence == null || user == null) {
			return false;
		}

		user.setPresenceStatus(newPresence.status);
		user.setDevice(newPresence.device);
		user.setHasMobile(newPresence.device == UserPresence.Device.mobile ? "1" : "0");
		return true;
	}

	/**
	 * Writes the users on the XMPP handler; an empty collection writes nothing, and errors are
	 * logged and swallowed.
	 */
	private void persistUpdatedUsers(final Collection<User> persistUsers) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					if (!persistUsers.isEmpty()) {
						userDao.createAll(persistUsers);
					}
				} catch (final IllegalStateException e) {
					Log.w(LOG_TAG, "Illegal State Exception while performing database operations" + " on users data", e);
					return;

				} catch (final Exception e) {
					Log.w(LOG_TAG, "Exception while performing database operations" + " on users data", e);
					return;
				}
			}
		};

		xmppHandler.post(runnable);
	}

	/**
	 * Built with mainHandler, which postOnMainLooper creates on first use.
	 */
	private FallbackExecutor getFallbackExecutor(Runnable retryRunnable) {
		if (fallbackExecutor == null) {
			fallbackExecutor = new FallbackExecutor(mainHandler, retryRunnable);
		}

		return fallbackExecutor;
	}

	/**
	 * Clearing the saved id makes the next full database load fall back to the thisUser id. The
	 * static flags are reset because they are shared with any later instance.
	 */
	public void destroy(boolean resetUserId) {
		if (resetUserId) {
			context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(THIS_USRE_ID_KEY).commit();
		}

		ready = false;
		contactsLoaded = false;
		// Set before the tables are cleared, so runnables already queued bail out instead of
		// repopulating them.
		isDestroyed = true;
		presenceManager.destroy();
		userListeners.clear();
		if (userRelevancies != null) {
			userRelevancies.clear();
			userRelevancies = null;
		}

		if (userRankings != null) {
			userRankings.clear();
			userRankings = null;
		}

		clearUsers();
	}

	public boolean isReady() {
		return ready;
	}

	public static boolean isContactsLoaded() {
		return contactsLoaded;
	}

	// start: related to invitation for a user to a network

	public void inviteToNetwork(List<String> emails) {
		// Sends an invite request for the given emails. Listeners get the invited and not-invited
		// counts, and any returned users are added as invited.
		InviteRequest inviteRequest = new InviteRequest();
		inviteRequest.setEmails(emails);
		inviteRequest.setAppType("MOBILE_APP");
		inviteRequest.setInvitedThroughNag("0");
		inviteRequest.setMethod("inviteUsers");

		ServerResponseReceiver.Receiver<InviteResponse> receiver = new ServerResponseReceiver.Receiver<InviteResponse>() {
			@Override
			public void onReceiveResultSuccess(InviteResponse inviteResponse, ConvoObject requestObject) {
				if (inviteResponse.getData() != null && inviteResponse.getData() != null) {
					// The counts are array lengths from the response, so both arrays must be
					// present when data is.
					int userInvitedSize = inviteResponse.getData().getUserInvited().length;
					int usersNotInvitedSize = inviteResponse.getData().getUsersNotInvited().length;
					userInvitedResponseReceived(userInvitedSize, usersNotInvitedSize);
				}

				List<User> users = InviteService.getUsersFromInviteResponse(inviteResponse);
				if (users != null && users.size() > 0) {
					addInvitedUsersWithInfo(users);
				}
			}

			@Override
			public void onReceiveResultFailure(String errorMessage, String transactionID, ConvoObject requestObject, int responseCode) {
				// A failure reports zero invited and zero not invited.
				userInvitedResponseReceived(0, 0);
			}

			@Override
			public void onReceiveResultProgress(int progress, int total) {
			}
		};

		ServerCommunicator.sendInviteUserRequest(inviteRequest, receiver, context);
	}

	private void userInvitedResponseReceived(int userInvited, int usersNotInvited) {
		for (final UserManagerCallback listener : userListeners) {
			listener.usersInvited(UserManager.this, userInvited, usersNotInvited);
		}
	}

	// end: related to invitation for a user to a network

	public GroupManagerListener getGroupManagerListener() {
		return groupManagerListener;
	}

	/**
	 * Delegates to User.compareTo, so sort order follows User's own ordering.
	 */
	public static class UserComparator implements Comparator<User> {
		@Override
		public int compare(User o1, User o2) {
			return o1.compareTo(o2);
		}
	}

	public static String getEmailAfterMasking(String email) {

		// Masking applies only when the viewer is not an admin, the address differs from the login
		// user's (ignoring case) or the login email is null, and the network enables email
		// masking.
		boolean emailMask = (!LoginInformation.getCurrentLoginData().isAdmin() && ((LoginInformation.getCurrentLoginData().getUser().getEmail() == null || !LoginInformation.getCurrentLoginData().getUser().getEmail().equalsIgnoreCase(email))) && (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_email_masking_enabled()));

		if (emailMask && email != null && email.contains("@")) {
			String[] arr = email.split("@");
			if (arr.length > 1) {
				email = "\u22c6\u22c6\u22c6\u22c6\u22c6\u22c6\u22c6\u22c6\u22c6\u22c6@" + arr[arr.length - 1];
			}
		}
		return email;
	}

	/**
	 * Returns the live running list, not a copy, so callers see later sync changes.
	 */
	public ArrayList<User> getInaccessibleUser() {

		return usersDeletedInaccessible;

	}

	/**
	 * Fetches the account's reward definitions, writes them to the reward cache and merges them
	 * into rewardsList by award id. Failures are only logged.
	 */
	public void getAccountRewards() {
		ServerResponseReceiver.Receiver<AccountReward> receiver = new ServerResponseReceiver.Receiver<AccountReward>() {
			@Override
			public void onReceiveResultSuccess(AccountReward result, ConvoObject requestObject) {
				if (result != null && result.getRewardsData() != null) {
					RewardCacheManager.setRewardsData(context, result.getRewardsData());
					for (AccountRewardsData accountRewardsData : result.getRewardsData()) {
						rewardsList.put(accountRewardsData.getAwardId(), accountRewardsData);
					}
				}

			}

			@Override
			public void onReceiveResultFailure(String errorMessage, String transactionID, ConvoObject requestObject, int responseCode) {
				Log.d("failure", errorMessage);
			}

			@Override
			public void onReceiveResultProgress(int progress, int total) {

			}
		};

		ServerCommunicator.getAccountRewards(receiver, context);
	}

	/**
	 * Unknown award ids get the title "Reward".
	 */
	public String getUserRewardTitle(String awardId) {
		if (rewardsList.get(awardId) != null) {
			return rewardsList.get(awardId).getAwardTitle();
		} else {
			return "Reward";
		}
	}

	/**
	 * Results and failures go to onUserRewardsListener, which must be set through
	 * setOnUserRewardsListener before the reply arrives.
	 */
	public void getUserRewardsList(String userId) {
		ServerResponseReceiver.Receiver<UserRewards> receiver = new ServerResponseReceiver.Receiver<UserRewards>() {
			@Override
			public void onReceiveResultSuccess(UserRewards result, ConvoObject requestObject) {
				if (result != null && result.getData() != null) {
					onUserRewardsListener.onUserRewardSuccess(result.getData());
				}
			}

			@Override
			public void onReceiveResultFailure(String errorMessage, String transactionID, ConvoObject requestObject, int responseCode) {
				onUserRewardsListener.onUserRewardFailure();
			}

			@Override
			public void onReceiveResultProgress(int progress, int total) {

			}
		};

		ServerCommunicator.getUserRewards(userId, receiver, context);
	}

	public void userDidUpdate(User user, boolean isPartialList) {
	}

}
