/*
 * Keeps the app's in-memory view of the user's groups in step with server and database snapshots,
 * and sends group actions such as create, detail load, settings changes, join requests, invites,
 * delete and leave to the server, reporting each result to registered GroupManagerListener
 * objects. Incoming groups enter through syncGroups. Off the main thread,
 * extractDeltaAndSyncGroups sorts them into buckets by comparing them with groupTable and
 * groupsInaccessibleTable. The buckets are then applied on the main looper by syncGroupsFromLists,
 * full server snapshots are written through GroupDAO on the background handler, and listeners are
 * told. The sync passes hold one ReentrantLock while they read or change the shared tables and
 * lists. Lookups fall back from accessible groups to inaccessible groups and then to groups cached
 * on disk.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.group.CreateGroupRequest;
import com.synodor.android.model.group.CreateGroupResponse;
import com.synodor.android.model.group.GroupDetailRequest;
import com.synodor.android.model.group.GroupDetailResponse;
import com.synodor.android.model.group.GroupDetailResponseBase;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.GroupJoinStatusUpdateRequest;
import com.synodor.android.model.group.GroupRequestBase;
import com.synodor.android.model.group.GroupsInfoRequest;
import com.synodor.android.model.group.GroupsInfoResponse;
import com.synodor.android.model.group.JoinRequestsResponse;
import com.synodor.android.model.group.RemoveUserGroupRequest;
import com.synodor.android.model.invite.InviteResponse;
import com.synodor.android.model.invite.InviteUsersRequest;
import com.synodor.android.model.resource.AnalyticTerm;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.group.GroupMember;
import com.synodor.android.model.share.group.NotificationSettings;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.ui.group.GroupSettingsFragment;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.UIUtils;
import com.synodor.persistence.dao.impl.GroupDAO;
import com.synodor.xmpp.listeners.GroupManagerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.util.StringUtils;

public class GroupManager 
{
	/**
	 * Uses the runtime class name, so a subclass would log under its own name.
	 */
	private final String LOG_TAG = this.getClass().getName();

	private Context context;
	private Handler backgroundHandler;
	/**
	 * Built in the constructor with a back-reference to this manager. It supplies groupCachedTable
	 * and is asked to clear its disk cache in clearGroups.
	 */
	GroupDiskManager groupDiskManager;
	private GroupDAO groupDao;
	private AppSessionManager appSessionManager;
	/**
	 * The background classification step and the main-thread apply step both take this lock. A
	 * sync pass therefore cannot change the tables while another pass is still reading them.
	 */
	private ReentrantLock lock;
	/**
	 * Entries are added whenever a synced new or updated group reports isSticky. In this class
	 * they are removed only by clearGroups.
	 */
	public Map<String, Group> stickyGroupTable;
	/**
	 * Accessible groups keyed by id. A group object moves between this table and
	 * groupsInaccessibleTable as its accessibility changes, and the same instance is kept so that
	 * outside references stay current.
	 */
	public Map<String, Group> groupTable;
	/**
	 * Filled once from the disk cache at construction. It is read only as the last fallback in
	 * getGroupFromId.
	 */
	public Map<String, Group> groupCachedTable;
	public Map<String, Group> groupFeedList;
	/**
	 * Holds the same groups as groupTable in a synchronized list, re-sorted by Group's natural
	 * order after each sync pass.
	 */
	public List<Group> sortedGroupList;
	/**
	 * Holds accessible, publishable groups whose access is public. privateGroupList holds the rest
	 * of them, and addGroupInPublicPrivateLists keeps a group in at most one of the two.
	 */
	public List<Group> publicGroupList;
	public List<Group> privateGroupList;
	/**
	 * Groups the server still reports but the user can no longer reach, keyed by id. They are kept
	 * out of the sorted and public/private lists.
	 */
	public Map<String, Group> groupsInaccessibleTable;
	private List<ShareBase> topShareBaseListItems;
	/**
	 * Resolved lazily and memoized by getProfileGroup.
	 */
	public Group profileGroup;
	private Set<GroupManagerListener> groupListeners = null;
	/**
	 * Becomes true when the database read returns groups or after a full snapshot has been
	 * persisted. groupsRefreshed receives the value as it was before the current pass.
	 */
	private boolean hadLocalData;
	/**
	 * filteredGroups and prevSearchKeyword cache the last filter result, so the filter is not
	 * rerun until the keyword changes.
	 */
	private List<Group> filteredGroups = new ArrayList<>();
	private String prevSearchKeyword = null;
	/**
	 * Static, so every instance filters on the same keyword.
	 */
	public static String searchKeyword;
	/**
	 * The most recent rank terms. Each sync pass applies them again so that newly merged groups
	 * carry the right rank.
	 */
	private List<AnalyticTerm> groupAnalytics;
	/**
	 * Static. It flips to true on the first full sync and back to false in destroy.
	 */
	static boolean ready;
	/**
	 * Set to true whenever getSortedGroupList returns a filtered list. Nothing in this class sets
	 * it back to false.
	 */
	public static boolean isFiltered;

	/**
	 * Joins the ids of regular, stream and account-announcement groups in sorted order with
	 * commas. For example, listable groups "a" and "b" give "a,b", and no matching groups gives an
	 * empty string.
	 */
	public String getListableGroupIds()
	{
		StringBuilder sb = new StringBuilder();
		for (Group group : sortedGroupList)
		{
			if (group.isTypeRegular() || group.isTypeStream()
					|| group.isTypeAccountAnnouncements())
			{
				// Adds a separator before every id except the first, so the result never starts or
				// ends with a comma.
				if (sb.length() != 0)
					sb.append(",");
				sb.append(group.getId());
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the same comma-joined form, this time for groups that are accessible and not hidden
	 * from the feed.
	 */
	public String getAccessibleAndVisibleGroupIds()
	{
		StringBuilder sb = new StringBuilder();
		for (Group group : sortedGroupList)
		{
			if (group.isAccessible() && !group.isHidden())
			{
				if (sb.length() != 0)
					sb.append(",");
				sb.append(group.getId());
			}
		}
		return sb.toString();
	}

	/**
	 * Created lazily by createMainHandler on the first postOnMainLooper or getFallbackExecutor
	 * call.
	 */
	private Handler mainHandler;
	/**
	 * Created on the first failed fetch and reused for later retries. A successful fetch resets
	 * it.
	 */
	private FallbackExecutor fallbackExecutor;
	/**
	 * Set by destroy. The sync entry points and the main-thread callbacks check it, so results
	 * that arrive late do not change state or reach listeners.
	 */
	private boolean isDestroyed;

	/**
	 * Every table starts empty except groupCachedTable. Until the first sync, getGroupFromId can
	 * therefore answer only from the disk cache.
	 */
	public GroupManager(Context context, Handler backgroundHandler, GroupDAO groupDao, AppSessionManager appSessionManager)
	{
		this.context = context;
		this.backgroundHandler = backgroundHandler;
		this.groupDao = groupDao;
		this.appSessionManager = appSessionManager;

		lock = new ReentrantLock();

		stickyGroupTable = new HashMap<>();

		groupTable = new HashMap<>();
		groupCachedTable = new HashMap<>();
		groupFeedList = new HashMap<>();
		// The ordered lists are wrapped as synchronized lists because both the background and the
		// main threads read them.
		sortedGroupList = Collections.synchronizedList(new ArrayList<>());
		publicGroupList = Collections.synchronizedList(new ArrayList<>());
		privateGroupList = Collections.synchronizedList(new ArrayList<>());
		groupsInaccessibleTable = new HashMap<>();

		groupDiskManager = new GroupDiskManager(context, appSessionManager, this);
		// If the disk cache returns null, groupCachedTable stays empty.
		if(groupDiskManager.loadGroupsFromCache() != null)
			groupCachedTable.putAll(groupDiskManager.loadGroupsFromCache());

		groupListeners = new HashSet<>();


		topShareBaseListItems = new ArrayList<>();
		profileGroup = null;
	}

	/**
	 * Reads every stored group on the background handler. An exception is logged and treated as
	 * having no local data. Groups found here are synced with hasDBGroups set, so the pass never
	 * computes deletions and never writes back to the database.
	 */
	public void syncFromDB()
	{
		backgroundHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				List<Group> groups = null;
				try
				{
					groups = groupDao.readAll();
				}
				catch (IllegalStateException e)
				{
					Log.w(LOG_TAG, "Illegal State Exception while reading all groups from database", e);
				}
				catch (Exception e)
				{
					Log.w(LOG_TAG, "Exception while reading all groups from database", e);
				}
				// hadLocalData records whether the database held anything. A later full server
				// sync uses this value when it reports groupsRefreshed.
				if (groups != null && groups.size() > 0)
				{
					hadLocalData = true;
					syncGroups(groups, true);
				}
				else
					hadLocalData = false;
			}
		});
	}

	/**
	 * Treats the input as a full snapshot with no revision number.
	 */
	public void syncGroups(final Collection<Group> newGroups, boolean hasDBGroups)
	{
		syncGroups(newGroups, false, null, hasDBGroups);
	}

	/**
	 * Classifies the groups under the lock. A call from the main looper is posted to the
	 * background handler; a call from any other thread runs inline on that thread. Nothing happens
	 * once the manager has been destroyed.
	 */
	public void syncGroups(final Collection<Group> newGroups, final boolean isPartialData, final String revisionNumber, final boolean hasDBGroups)
	{
		if (isDestroyed)
			return;

		Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					lock.lock();
					extractDeltaAndSyncGroups(newGroups, isPartialData, revisionNumber, hasDBGroups);
				}
				finally
				{
					lock.unlock();
				}
			}
		};

		if (UIUtils.isMainLooper())
			backgroundHandler.post(runnable);
		else
			runnable.run();
	}

	/**
	 * Map form of syncGroups. Before classification, each value is stamped with its map key as its
	 * id.
	 */
	public void syncGroups(final Map<String, Group> newGroups, final boolean isPartialData, final String revisionNumber, final boolean hasDBGroups)
	{

		Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					lock.lock();
					for (Entry<String, Group> entry : newGroups.entrySet())
					{
						// The map key takes priority over whatever id the value carried.
						entry.getValue().setId(entry.getKey());
					}
					extractDeltaAndSyncGroups(newGroups.values(), isPartialData, revisionNumber, hasDBGroups);
				}
				finally
				{
					lock.unlock();
				}
			}
		};

		if (UIUtils.isMainLooper())
			backgroundHandler.post(runnable);
		else
			runnable.run();
	}

	/**
	 * Compares incoming groups with the current tables and sorts them into buckets. The tables are
	 * only read here; the changes are applied later on the main looper. For example, with A and B
	 * in groupTable and C in groupsInaccessibleTable, a full snapshot holding A (now
	 * inaccessible), C (now accessible) and D (unknown) gives A to groupsInaccessible, C to
	 * groupsAccessible, D to groupsNew, and B to groupsDeleted because B is missing from checkSet.
	 */
	public void extractDeltaAndSyncGroups(final Collection<Group> newGroups, final boolean isPartialData, final String revisionNumber, final boolean hasDBGroups)
	{
		final List<Group> groupsUpdated = new ArrayList<>();
		final List<Group> groupsInaccessible = new ArrayList<>();
		final List<Group> groupsAccessible = new ArrayList<>();
		final List<Group> groupsNew = new ArrayList<>();
		final List<Group> groupsNewInaccessible = new ArrayList<>();
		final List<Group> groupsUpdatedInaccessible = new ArrayList<>();
		final List<Group> groupsDeleted = new ArrayList<>();
		final List<Group> groupsDeletedInaccessible = new ArrayList<>();
		Set<String> checkSet = new HashSet<>();
		// Holds the existing instances rather than the incoming ones. copyFields later updates
		// those instances in place, so the objects persisted and reported already carry the new
		// fields.
		final List<Group> actualUpdatedGroups = new ArrayList<>();

		for (Group group : newGroups)
		{
			checkSet.add(group.getId());
			Group oldGroup = groupTable.get(group.getId());

			if (oldGroup != null)
			{
				// Losing accessibility is recorded even when groupUpdated would report no other
				// change.
				if (!group.isAccessible())
				{
					groupsInaccessible.add(group);
					actualUpdatedGroups.add(oldGroup);
				}
				else if (oldGroup.groupUpdated(group))
				{
					groupsUpdated.add(group);
					actualUpdatedGroups.add(oldGroup);
				}
			}
			else
			{
				Group oldGroupUnauthorised = groupsInaccessibleTable.get(group.getId());
				if (oldGroupUnauthorised != null)
				{
					if (group.isAccessible())
					{
						groupsAccessible.add(group);
						actualUpdatedGroups.add(oldGroupUnauthorised);
					}
					else if (oldGroupUnauthorised.groupUpdated(group))
					{
						groupsUpdatedInaccessible.add(group);
						actualUpdatedGroups.add(oldGroupUnauthorised);
					}
				}
				else
				{
					// Ids unknown to both tables become new groups, placed in the bucket that
					// matches their accessibility.
					if (group.isAccessible())
						groupsNew.add(group);
					else
						groupsNewInaccessible.add(group);
				}
			}
		}

		// Deletions are inferred only from a full server snapshot. A partial update or a database
		// reload says nothing about groups that are absent from it.
		if (!isPartialData && !hasDBGroups)
		{
			for (Entry<String, Group> entry : groupTable.entrySet())
			{
				if (!checkSet.contains(entry.getKey()))
				{
					groupsDeleted.add(entry.getValue());
				}
			}
			for (Entry<String, Group> entry : groupsInaccessibleTable.entrySet())
			{
				if (!checkSet.contains(entry.getKey()))
				{
					groupsDeletedInaccessible.add(entry.getValue());
				}
			}
		}

		// The buckets are captured by the closure and applied on the main looper. Listeners are
		// therefore always notified on the main thread.
		postOnMainLooper(new Runnable()
		{
			@Override
			public void run()
			{
				// A destroy that happens between classification and this post discards the whole
				// pass.
				if (isDestroyed)
					return;
				final List<Group> newCombined = new ArrayList<>(groupsNew.size() + groupsNewInaccessible.size());
				final List<Group> deletedCombined = new ArrayList<>(groupsDeleted.size() + groupsDeletedInaccessible.size());
				final List<Group> inaccessibleGroups = new ArrayList<>(groupsInaccessible.size());

				try
				{
					// This is the same lock the background step uses, so the apply step waits for
					// any classification still in progress.
					lock.lock();
					syncGroupsFromLists(isPartialData, groupsUpdated, groupsInaccessible, groupsAccessible, groupsNew, groupsNewInaccessible, groupsUpdatedInaccessible, groupsDeleted, groupsDeletedInaccessible);

					newCombined.addAll(groupsNew);
					newCombined.addAll(groupsNewInaccessible);

					deletedCombined.addAll(groupsDeleted);
					deletedCombined.addAll(groupsDeletedInaccessible);

					inaccessibleGroups.addAll(groupsInaccessible);

				}
				finally
				{
					lock.unlock();
				}

				// Only the first full sync marks the manager ready and fires didReady. Because
				// ready is static, a second instance would not fire it again until destroy resets
				// it.
				if (!ready && !isPartialData)
				{
					ready = true;
					for (final GroupManagerListener groupListener : groupListeners)
					{
						if (groupListener != null)
							groupListener.didReady(GroupManager.this);
					}
				}

				// The value is read here because the background write below sets hadLocalData to
				// true, and groupsRefreshed must receive the value from before this pass.
				final boolean hadLocalDataBefore = hadLocalData;
				// Only full server snapshots are persisted. Partial updates and database reloads
				// stay in memory only.
				if (!hasDBGroups && !isPartialData)
				{
					Runnable runnable = new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								if (newCombined.size() > 0)
								{
									groupDao.createAll(newCombined);
								}

								if (deletedCombined.size() > 0)
								{
									groupDao.deleteAll(deletedCombined);
								}

								// Updated groups are written through createAll as well as new
								// ones.
								if (actualUpdatedGroups.size() > 0)
								{
									groupDao.createAll(actualUpdatedGroups);
								}

								// Reached only when every DAO call succeeded. After an exception,
								// hadLocalData is left as it was and the database-synced callback
								// is not posted.
								if (!isPartialData)
									hadLocalData = true;
								// The database-synced callback is posted back to the main thread
								// once the writes have finished.
								mainHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (isDestroyed)
											return;
										for (final GroupManagerListener groupListener : groupListeners)
										{
											if (groupListener != null)
												groupListener.gruopsSyncedInDatabase(GroupManager.this, newCombined, deletedCombined, actualUpdatedGroups, isPartialData ? null : revisionNumber);
										}
									}
								});
							}
							catch (IllegalStateException e)
							{
								Log.w(LOG_TAG, "Illegal State Exception while performing database operations on users data", e);
							}
							catch (Exception e)
							{
								Log.w(LOG_TAG, "Exception while performing database operations on users data", e);
							}
						}
					};

					backgroundHandler.post(runnable);
				}

				// groupsRefreshed fires for full snapshots only. This happens whether or not the
				// snapshot came from the database.
				if (!isPartialData)
					for (final GroupManagerListener groupListener : groupListeners)
					{
						if (groupListener != null)
							groupListener.groupsRefreshed(hadLocalDataBefore);
					}

				// Listeners receive the incoming objects for groups that became inaccessible, not
				// the stored instances.
				if (inaccessibleGroups.size() > 0)
					for (final GroupManagerListener groupListener : groupListeners)
					{
						if (groupListener != null)
							groupListener.groupsBecameInaccessible(GroupManager.this, inaccessibleGroups);
					}

				for (final GroupManagerListener groupListener : groupListeners)
				{
					if (groupListener != null)
						groupListener.groupsDidUpdate(GroupManager.this, newCombined, deletedCombined, actualUpdatedGroups, isPartialData ? null : revisionNumber);
				}
			}
		});
	}

	/**
	 * Takes two parallel lists: groupIds.get(i) pairs with hidden.get(i). If either list is null
	 * or their lengths differ, the call does nothing. Only groups in groupTable whose flag
	 * actually changes are updated and reported. For example, ids [a, b] with flags [true, false],
	 * where both are currently visible, changes only a. The change is made in memory only and is
	 * not written to the database.
	 */
	public void groupsHiddenFromFeedChanged(List<String> groupIds, List<Boolean> hidden)
	{
		if (groupIds == null || hidden == null || hidden.size() != groupIds.size())
			return;
		final List<Group> changedGroups = new ArrayList<>();
		for (int i = 0; i < groupIds.size(); i++)
		{
			Group group = groupTable.get(groupIds.get(i));
			boolean groupHidden = hidden.get(i);
			if (group != null && group.isHidden() != groupHidden)
			{
				group.setHidden(groupHidden);
				changedGroups.add(group);
			}
		}
		if (changedGroups.size() > 0)
		{
			for (final GroupManagerListener groupListener : groupListeners)
			{
				if (groupListener != null)
					groupListener.groupsHiddenFromFeedChanged(this, changedGroups);
			}
		}
	}

	/**
	 * Applies the buckets in a fixed order: removals first, then additions, moves between the two
	 * tables, field updates, rank reapplication and finally one sort. The caller must hold the
	 * lock.
	 */
	private void syncGroupsFromLists(boolean isPartialData, List<Group> groupsUpdated, List<Group> groupsInaccessible, List<Group> groupsAccessible, List<Group> groupsNew, List<Group> groupsNewInaccessible, List<Group> groupsUpdatedInaccessible, List<Group> groupsDeleted, List<Group> groupsDeletedInaccessible)
	{
		for (Group group : groupsDeletedInaccessible)
		{
			groupsInaccessibleTable.remove(group.getId());
		}

		for (Group group : groupsDeleted)
		{
			Group actualGroup = groupTable.get(group.getId());
			if (actualGroup != null)
			{
				groupTable.remove(group.getId());
				removeGroupFromPublicPrivateLists(actualGroup);

				// indexOf relies on Group.equals to find the stored instance.
				int index = sortedGroupList.indexOf(actualGroup);
				if (index >= 0)
				{
					sortedGroupList.remove(index);
				}
			}
			else
			{
				Log.w("GroupManager", "We are trying to delete a group:" + group.getDisplayName() + " from groupTable but it doesnt exist in group table");
				continue;
			}
		}

		// An id can already be in groupTable here if another pass added it after this pass
		// classified it. In that case the fields are merged into the existing instance instead of
		// adding a duplicate.
		for (Group group : groupsNew)
		{
			if (!groupTable.containsKey(group.getId()))
			{
				groupTable.put(group.getId(), group);
				sortedGroupList.add(group);
				if (group.isSticky())
				{
					stickyGroupTable.put(group.getId(), group);
				}
				addGroupInPublicPrivateLists(group);
			}
			else
			{
				Group actualGroup = groupTable.get(group.getId());
				if (actualGroup != null)
				{
					actualGroup.copyFields(group, isPartialData);
					addGroupInPublicPrivateLists(actualGroup);
				}
				if (group.isSticky())
				{
					stickyGroupTable.put(actualGroup.getId(), actualGroup);
				}
			}
		}

		for (Group group : groupsNewInaccessible)
		{
			groupsInaccessibleTable.put(group.getId(), group);
		}

		// The same stored instance is moved from groupTable into groupsInaccessibleTable after its
		// fields are refreshed. It leaves the sorted list and the public/private lists.
		for (Group group : groupsInaccessible)
		{
			Group actualGroup = groupTable.get(group.getId());
			if (actualGroup != null)
			{
				actualGroup.copyFields(group, isPartialData);
				groupTable.remove(actualGroup.getId());
				removeGroupFromPublicPrivateLists(actualGroup);
				int index = sortedGroupList.indexOf(actualGroup);
				if (index >= 0)
				{
					sortedGroupList.remove(index);
				}
				else
				{
					Log.w("GroupManager", "We are trying to move a group:" + group.getDisplayName() + " from groupTable to inaccessible but it doesnt exist in sorted group list");
				}
				groupsInaccessibleTable.put(actualGroup.getId(), actualGroup);
			}
			else
			{
				Log.w("GroupManager", "Found a group:" + group.getDisplayName() + " which was supposed to be in the Grouptable but wasnt");
				continue;
			}
		}

		// This is the reverse move. The stored inaccessible instance is refreshed and put back
		// into groupTable and the ordered lists, unless the id is already there.
		for (Group group : groupsAccessible)
		{
			Group actualGroup = groupsInaccessibleTable.get(group.getId());
			if (actualGroup != null)
			{
				actualGroup.copyFields(group, isPartialData);
				groupsInaccessibleTable.remove(actualGroup.getId());
				if (!groupTable.containsKey(group.getId()))
				{
					groupTable.put(actualGroup.getId(), actualGroup);
					sortedGroupList.add(actualGroup);
					addGroupInPublicPrivateLists(actualGroup);
				}
			}
			else
			{
				Log.w("GroupManager", "Found a group which was supposed to be in the groupInaccessibleTable but wasnt");
				continue;
			}
		}

		for (Group group : groupsUpdated)
		{
			Group actualGroup = groupTable.get(group.getId());
			if (actualGroup != null)
			{
				actualGroup.copyFields(group, isPartialData);
				// Adding the group again rebuilds its public/private placement, so a change of
				// access or publishability takes effect.
				addGroupInPublicPrivateLists(actualGroup);
				if (group.isSticky())
				{
					stickyGroupTable.put(actualGroup.getId(), actualGroup);
				}
			}
			else
			{
				Log.w("GroupManager", "Found a group which was supposed to be in the groupTable but wasnt");
				continue;
			}
		}

		for (Group group : groupsUpdatedInaccessible)
		{
			Group actualGroup = groupsInaccessibleTable.get(group.getId());
			if (actualGroup != null)
			{
				actualGroup.copyFields(group, isPartialData);
			}
			else
			{
				Log.w("GroupManager", "Found a group which was supposed to be in the groupInaccessibleTable but wasnt");
				continue;
			}
		}

		// Ranks are applied again without a database write or a listener call, because the caller
		// sorts and notifies afterwards.
		if (groupAnalytics != null && !groupAnalytics.isEmpty())
			syncGroupAnalytics(groupAnalytics, false);

		sortGroups();
	}

	/**
	 * First removes every entry with the same id, so a group whose access changed ends up in only
	 * one list. The group is then added only if it is accessible and publishable. For example,
	 * group X moving from public to private is removed from publicGroupList and appended to
	 * privateGroupList.
	 */
	private void addGroupInPublicPrivateLists(Group group)
	{
		removeGroupFromPublicPrivateLists(group);
		if (!group.isAccessible() || !group.isPublishable())
			return;
		if (group.isAccessPublic())
		{
			if (!publicGroupList.contains(group))
				publicGroupList.add(group);
		}
		else
		{
			if (!privateGroupList.contains(group))
				privateGroupList.add(group);
		}
	}

	/**
	 * Matches on id ignoring case and removes every match from both lists, not just the first.
	 */
	private void removeGroupFromPublicPrivateLists(Group group)
	{
		ListIterator<Group> iter = publicGroupList.listIterator();
		while (iter.hasNext())
		{
			if (iter.next().getId().equalsIgnoreCase(group.getId()))
				iter.remove();
		}

		ListIterator<Group> iter2 = privateGroupList.listIterator();
		while (iter2.hasNext())
		{
			if (iter2.next().getId().equalsIgnoreCase(group.getId()))
				iter2.remove();
		}
	}

	/**
	 * Merges groups synchronously on the caller's thread without the lock, the database or
	 * listeners. Stored instances are updated in place with the single-argument copyFields.
	 */
	public void addGroups(List<Group> currentGroups)
	{
		for (Group group : currentGroups)
		{
			Group actualGroup = groupTable.get(group.getId());
			if (actualGroup != null)
			{
				actualGroup.copyFields(group);
				if (!actualGroup.isAccessible())
				{
					// An accessible group that turned inaccessible is moved only if it is found in
					// sortedGroupList. If it is not there, it stays in groupTable.
					int index = sortedGroupList.indexOf(actualGroup);
					if (index >= 0)
					{
						sortedGroupList.remove(index);
						groupTable.remove(actualGroup.getId());
						removeGroupFromPublicPrivateLists(actualGroup);

						groupsInaccessibleTable.put(actualGroup.getId(), actualGroup);
					}
				}
			}
			else
			{
				Group oldGroupUnauthorised = groupsInaccessibleTable.get(group.getId());
				if (oldGroupUnauthorised != null)
				{
					oldGroupUnauthorised.copyFields(group);
					if (oldGroupUnauthorised.isAccessible())
					{
						groupsInaccessibleTable.remove(oldGroupUnauthorised.getId());
						if (!groupTable.containsKey(group.getId()))
						{
							groupTable.put(oldGroupUnauthorised.getId(), oldGroupUnauthorised);
							sortedGroupList.add(oldGroupUnauthorised);
							addGroupInPublicPrivateLists(oldGroupUnauthorised);
						}
					}
				}
				else
				{
					if (group.isAccessible())
					{
						if (!groupTable.containsKey(group.getId()))
						{
							groupTable.put(group.getId(), group);
							sortedGroupList.add(group);
							addGroupInPublicPrivateLists(group);
						}
					}
					else
						groupsInaccessibleTable.put(group.getId(), group);
				}
			}
		}

		sortGroups();
	}

	/**
	 * All three lists use Group's natural ordering from compareTo.
	 */
	public void sortGroups()
	{
		Collections.sort(sortedGroupList);
		Collections.sort(privateGroupList);
		Collections.sort(publicGroupList);
	}

	/**
	 * Adds only groups whose ids are in neither table. Known groups are never updated or removed
	 * by this path, and nothing is persisted.
	 */
	public void syncGroupsIfMissing(final Map<String, Group> groups, final String revisionNumber)
	{
		if (isDestroyed)
			return;
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					lock.lock();
					extractMissingAndSyncGroups(groups, revisionNumber);
				}
				finally
				{
					lock.unlock();
				}
			}
		};

		if (UIUtils.isMainLooper())
			backgroundHandler.post(runnable);
		else
			runnable.run();
	}

	private void extractMissingAndSyncGroups(Map<String, Group> groups, final String revisionNumber)
	{
		final List<Group> groupsNew = new ArrayList<>();
		final List<Group> groupsNewInaccessible = new ArrayList<>();

		for (Entry<String, Group> entry : groups.entrySet())
		{
			String groupId = entry.getKey();
			// Each new value is stamped with its map key as its id before it is sorted into a
			// bucket.
			if (!groupTable.containsKey(groupId) && !groupsInaccessibleTable.containsKey(groupId))
			{
				Group group = entry.getValue();
				group.setId(groupId);
				if (group.isAccessible())
					groupsNew.add(group);
				else
					groupsNewInaccessible.add(group);
			}
		}

		postOnMainLooper(new Runnable()
		{
			@Override
			public void run()
			{
				if (isDestroyed)
					return;
				try
				{
					lock.lock();
					syncMissingGroupsFromLists(groupsNew, groupsNewInaccessible);
				}
				finally
				{
					lock.unlock();
				}

				List<Group> newCombined = new ArrayList<>(groupsNew.size() + groupsNewInaccessible.size());
				newCombined.addAll(groupsNew);
				newCombined.addAll(groupsNewInaccessible);
				final List<Group> emptyList = new ArrayList<>();
				// Listeners see only the added groups. The deleted and updated lists are empty and
				// the revision is null.
				for (final GroupManagerListener groupListener : groupListeners)
				{
					if (groupListener != null)
						groupListener.groupsDidUpdate(GroupManager.this, newCombined, emptyList, emptyList, null);
				}
			}
		});
	}

	private void syncMissingGroupsFromLists(List<Group> groupsNew, List<Group> groupsNewInaccessible)
	{
		for (Group group : groupsNew)
		{
			if (!groupTable.containsKey(group.getId()))
			{
				groupTable.put(group.getId(), group);
				sortedGroupList.add(group);
				addGroupInPublicPrivateLists(group);
			}
			else
			{
				// Reached when another pass added the id after classification. The fields are
				// merged as partial data.
				Group actualGroup = groupTable.get(group.getId());
				if (actualGroup != null)
				{
					actualGroup.copyFields(group, true);
				}
			}
		}

		for (Group group : groupsNewInaccessible)
		{
			groupsInaccessibleTable.put(group.getId(), group);
		}

		// Inaccessible groups never enter the ordered lists, so a sort is needed only when
		// accessible groups were added.
		if (groupsNew.size() > 0)
			sortGroups();
	}

	/**
	 * Creates the main handler on first use so that callers never post to a null handler.
	 */
	private void postOnMainLooper(final Runnable runnable)
	{
		if (mainHandler == null)
			createMainHandler();
		mainHandler.post(runnable);
	}

	private void createMainHandler()
	{
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Requests the full group list from the server. On success, the retry state is reset and the
	 * list is synced as a full snapshot carrying the given revision. On failure, a retry is
	 * scheduled through FallbackExecutor, whose task calls fetchGroups again with the same
	 * revision.
	 */
	public void fetchGroups(final String revisionNumber)
	{
		ServerResponseReceiver.Receiver<List<Group>> receiver = new ServerResponseReceiver.ReceiverAdapter<List<Group>>()
		{
			@Override
			public void onReceiveResultSuccess(List<Group> responseObject, ConvoObject requestObject)
			{
				if (fallbackExecutor != null)
					fallbackExecutor.reset();
				if (responseObject != null)
				{
					syncGroups(responseObject, false, revisionNumber, false);
					Log.d(LOG_TAG, "Group request Response size:" + responseObject.size());
				}
				else
					Log.w(LOG_TAG, "Group request Response is null");
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				Log.w(LOG_TAG, "Group request failed, going to retry");
				// Once an executor exists, later failures only ask it to retry the task it already
				// holds.
				if (fallbackExecutor != null)
				{
					fallbackExecutor.retry();
					return;
				}
				final String revisionNumberFinal = revisionNumber;
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{
						fetchGroups(revisionNumberFinal);
					}
				};

				// This local variable shadows the field. getFallbackExecutor stores the new
				// executor in the field, so the next failure takes the branch above.
				FallbackExecutor fallbackExecutor = getFallbackExecutor(runnable);
				fallbackExecutor.retry();
			}
		};

		ServerCommunicator.getGroups(receiver, context);
	}

	/**
	 * The executor is built once. If it already exists, the task passed in is ignored and the
	 * existing executor is returned.
	 */
	private FallbackExecutor getFallbackExecutor(Runnable task)
	{
		if (fallbackExecutor == null)
		{
			if (mainHandler == null)
				createMainHandler();
			fallbackExecutor = new FallbackExecutor(mainHandler, task);
		}

		return fallbackExecutor;
	}

	/**
	 * Stores the terms and copies each term's rank onto the group whose id equals the term. The
	 * lookup includes inaccessible and cached groups. For example, a term "g1" with rank 3 and a
	 * group g1 with rank 5 sets g1 to 3 and queues it for the database. If no groups are loaded
	 * yet, the method returns early, but the terms stay stored and the next sync applies them.
	 */
	public void syncGroupAnalytics(List<AnalyticTerm> groupAnalytics, boolean dbWriteRequired)
	{
		this.groupAnalytics = groupAnalytics;
		if (sortedGroupList.isEmpty())
			return;

		final List<Group> dbUpdateList = new ArrayList<>(groupAnalytics.size());
		Group group;
		// Holds the list's own monitor while iterating, so any other code that changes the list
		// under that monitor cannot do so mid-loop.
		synchronized (groupAnalytics)
		{
			for (AnalyticTerm analytic : groupAnalytics)
			{
				group = getGroupFromId(analytic.getTerm(), false);
				if (group == null)
					continue;
				if (group.getRank() != analytic.getRank())
				{
					group.setRank(analytic.getRank());
					dbUpdateList.add(group);
				}
			}
		}
		// The sync path passes false, so only explicit callers trigger the database write, the
		// re-sort and the notification.
		if (dbWriteRequired)
		{
			backgroundHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						groupDao.updateRanks(dbUpdateList);
					}
					catch (IllegalStateException e)
					{
						Log.w(LOG_TAG, "Illegal State Exception while performing updating groups ranks in database", e);
					}
					catch (Exception e)
					{
						Log.w(LOG_TAG, "Exception while performing updating groups ranks in database", e);
					}
				}
			});

			sortGroups();

			if (groupListeners != null)
			{
				ArrayList<Group> emptyList = new ArrayList<>();
				for (final GroupManagerListener groupListener : groupListeners)
				{
					// Groups whose rank changed are reported as updated, with empty new and
					// deleted lists.
					if (groupListener != null)
						groupListener.groupsDidUpdate(this, emptyList, emptyList, dbUpdateList, null);
				}
			}
		}
	}

	/**
	 * Counts accessible groups only.
	 */
	public int getGroupCount()
	{
		return groupTable.size();
	}

	public List<Group> getSortedGroupList(boolean filterList) {

		if (filterList)
			return getSortedGroupList();
		else
			return sortedGroupList;
	}

	/**
	 * With no keyword, returns the live sorted list and forgets the cached filter. Otherwise, the
	 * filter runs again only when the keyword differs from the one last filtered, and the cached
	 * result is returned.
	 */
	public List<Group> getSortedGroupList()
	{
		if (searchKeyword == null || searchKeyword.length() == 0)
		{
			prevSearchKeyword = null;
			return sortedGroupList;
		}
		isFiltered = true;
		if (!searchKeyword.equals(prevSearchKeyword))
		{
			filterList(searchKeyword);
		}
		return filteredGroups;
	}

	/**
	 * The parameter shadows the static searchKeyword. prevSearchKeyword records the untrimmed
	 * static value, which matches what getSortedGroupList compares against. Each search word must
	 * prefix a name word, in order. For example, "pro team" matches "Product Design Team" because
	 * "product" takes "pro" and "team" takes "team". It does not match "Team Product", because
	 * after "product" takes "pro" no later word remains for "team".
	 */
	public void filterList(String searchKeyword)
	{
		searchKeyword = searchKeyword.trim().replaceAll(" +", " ");
		// A fresh list is built, so a list handed out earlier is not changed by a new filter.
		filteredGroups = new ArrayList<>();
		prevSearchKeyword = GroupManager.searchKeyword;

		String itemTags[] = searchKeyword.toLowerCase().split(" ");
		for (Group group : sortedGroupList)
		{
			String[] names = group.getDisplayName().toLowerCase().split(" ");
			int matchedIndex = 0;
			for (String name : names)
			{
				if (name.startsWith(itemTags[matchedIndex]))
				{
					if (matchedIndex == itemTags.length - 1)
					{
						filteredGroups.add(group);
						break;
					}
					matchedIndex++;
				}
			}
		}
	}

	public boolean compareGroup(String searchKeyword, Group group)
	{
		return matchesComparisonCriteria(searchKeyword, group.getDisplayName());
	}

	/**
	 * Uses the same in-order prefix rule as filterList for a single name. It returns true as soon
	 * as the last search word is matched.
	 */
	public boolean matchesComparisonCriteria(String criteria, String name) {
		criteria = criteria.trim().replaceAll(" +", " ");

		String itemTags[] = criteria.toLowerCase().split(" ");
		String[] names = name.toLowerCase().split(" ");
		int matchedIndex = 0;
		for (String itemName : names)
		{
			if (itemName.startsWith(itemTags[matchedIndex]))
			{
				if (matchedIndex == itemTags.length - 1)
				{
					return true;
				}
				matchedIndex++;
			}
		}
		return false;
	}

	public Map<String, Group> getStickyGroupTable()
	{
		return stickyGroupTable;
	}

	/**
	 * Returns a new list of sticky groups sorted by name, keeping only those the member can post
	 * in.
	 */
	public List<Group> getStickyGroups()
	{
		List<Group> stickyGroups = new ArrayList<>();
		List<Group> filteredGroup = new ArrayList<>();

		stickyGroups.addAll(stickyGroupTable.values());

		Collections.sort(stickyGroups, ShareBase.getNameComparator());

		for (Group group : stickyGroups)
		{
			if (group.getMember_can_post_in_this_group())
				filteredGroup.add(group);
		}
		return filteredGroup;
	}

	/**
	 * Returns a copy of the sticky groups only, not every group held.
	 */
	public List<Group> getAllGroups()
	{
		List<Group> allGroups = new ArrayList<>();
		allGroups.addAll(stickyGroupTable.values());
		return allGroups;
	}

	public Group getGroupFromId(String groupId)
	{
		return getGroupFromId(groupId, false);
	}

	/**
	 * Strips spaces from the display name and lowercases both sides, but does not strip spaces
	 * from the query. For example, "My Group" matches "mygroup" and "MyGroup" but not "my group".
	 * Only accessible groups are searched.
	 */
	public Group getGroupFromName(String groupName)
	{
		for (Entry<String, Group> entry : groupTable.entrySet())
		{
			Group g = entry.getValue();
			if (g != null && g.getDisplayName() != null && (g.getDisplayName().replaceAll(" ", "").toLowerCase()).equals(groupName.toLowerCase()))
			{
				return g;
			}
		}
		return null;
	}

	/**
	 * Listeners are held in a HashSet, so registering the same listener twice has no extra effect
	 * and the notification order is not fixed.
	 */
	public void registerListener(GroupManagerListener groupListener)
	{
		groupListeners.add(groupListener);
	}

	/**
	 * Looks in groupTable first, then in groupsInaccessibleTable unless onlyAccessible is set, and
	 * finally in the disk cache. With onlyAccessible set, the cache can still return an
	 * inaccessible group.
	 */
	public Group getGroupFromId(String groupId, boolean onlyAccessible)
	{
		Group group = groupTable.get(groupId);
		if (group == null && !onlyAccessible)
		{
			group = groupsInaccessibleTable.get(groupId);
		}
		if (group == null)
		{
			group = groupCachedTable.get(groupId);
		}
		return group;
	}

	public void unregisterListener(GroupManagerListener groupListener)
	{
		groupListeners.remove(groupListener);
	}

	/**
	 * Empties the in-memory tables and lists and calls destroy on the DAO. groupCachedTable is not
	 * emptied. With clearCache set, the disk caches for both groups and users are cleared too.
	 */
	public void clearGroups(boolean clearCache)
	{
		groupTable.clear();
		groupsInaccessibleTable.clear();
		groupDao.destroy(clearCache);
		sortedGroupList.clear();
		publicGroupList.clear();
		privateGroupList.clear();
		stickyGroupTable.clear();
		if (clearCache)
		{
			if (groupDiskManager != null)
				groupDiskManager.clearGroupsFromCache();
			if (ConvoInstanceFactory.getInstance().getUserManager().getUserDiskManager() != null)
				ConvoInstanceFactory.getInstance().getUserManager().getUserDiskManager().clearUsersFromCache();
		}
	}

	/**
	 * Resets the static ready flag and marks the manager destroyed, so pending sync callbacks drop
	 * their results. The analytics list is cleared in place, which also empties the list object
	 * the caller passed in.
	 */
	public void destroy(boolean clearCache)
	{
		ready = false;
		isDestroyed = true;
		if (groupAnalytics != null)
		{
			groupAnalytics.clear();
			groupAnalytics = null;
		}
		clearGroups(clearCache);
	}

	/**
	 * Memoized once found. Scans accessible groups of type "PROFILE" created by the current user.
	 * If several match, the last one in iteration order wins. Without login data it returns null
	 * and tries again on the next call.
	 */
	public Group getProfileGroup()
	{
		LoginData loginData = appSessionManager.getLoginData();

		if (profileGroup == null && loginData != null)
		{
			String currentUserId = loginData.getUser().getUserId();
			for (Group group : groupTable.values())
			{
				if (group.getType().equals("PROFILE"))
				{
					String ownerId = group.getCreatedBy();
					if (StringUtils.isNotEmpty(ownerId) && ownerId.equals(currentUserId))
						profileGroup = group;
				}
			}
		}
		return profileGroup;
	}

	// Publish

	public List<Group> getPublishableGroups()
	{
		// Returns a new list of accessible, publishable groups sorted by natural order.
		List<Group> groups = new ArrayList<>();
		for (Entry<String, Group> entry : groupTable.entrySet())
		{
			String key = entry.getKey();
			Group value = entry.getValue();
			if (value.isAccessible() && value.isPublishable())
			{
				groups.add(value);
			}
		}
		Collections.sort(groups);
		return groups;
	}

	/**
	 * Uses the same filter as getPublishableGroups and also requires that the member can post in
	 * the group.
	 */
	public List<Group> getPostableGroup()
	{
		List<Group> groups = new ArrayList<>();
		for (Entry<String, Group> entry : groupTable.entrySet())
		{
			String key = entry.getKey();
			Group value = entry.getValue();
			if (value.isAccessible() && value.isPublishable() && value.getMember_can_post_in_this_group())
			{
				groups.add(value);
			}
		}
		Collections.sort(groups);
		return groups;
	}

	/**
	 * Uses the same filter and sort as getPublishableGroups.
	 */
	public List<Group> getPostableGroupDefaultView()
	{
		List<Group> groups = new ArrayList<>();
		for (Entry<String, Group> entry : groupTable.entrySet())
		{
			String key = entry.getKey();
			Group value = entry.getValue();
			if (value.isAccessible() && value.isPublishable())
			{
				groups.add(value);
			}
		}
		Collections.sort(groups);
		return groups;
	}

	/**
	 * Keeps the order of sortedGroupList rather than sorting again, and excludes stream groups.
	 */
	public List<Group> getTopSortedPublishableGroups()
	{
		List<Group> result = new ArrayList<Group>();
		for (Group group : sortedGroupList)
		{
			if (group.isAccessible() && group.isPublishable() && (group.isTypeRegular() || group.isTypeAccountAnnouncements()))
			{
				result.add(group);
			}
		}
		return result;
	}

	/**
	 * When the response type is 1, builds a local Group from the returned id and type plus the
	 * request's name, access and location setting. It merges that group as partial data, so
	 * nothing is deleted or persisted, and tells listeners of success right away, which can be
	 * before the merge has been applied. Any other response type reports failure code -1, and a
	 * transport failure reports respCode.
	 */
	public void createGroup(final CreateGroupRequest request)
	{
		ServerResponseReceiver.Receiver<CreateGroupResponse> serverResponseReceiver = new ServerResponseReceiver.Receiver<CreateGroupResponse>()
		{
			@Override
			public void onReceiveResultSuccess(final CreateGroupResponse responseObject, ConvoObject convoObject)
			{
				CreateGroupRequest createGroupRequest = (CreateGroupRequest) convoObject;
				if (responseObject.getType() == 1)
				{
					Group g = new Group();
					g.setId(responseObject.getData().getGroupInfo().getGroupId());
					g.setType(responseObject.getData().getGroupInfo().getType());
					g.setTitle(createGroupRequest.getName());
					g.setAccess(createGroupRequest.getAccess());
					g.setOwner(true);
					g.setPublishable(true);
					g.setShow_mem_loc_and_movement(createGroupRequest.getShowMemberLocationInt());
					g.setAccessible(true);
					final List<Group> groups = new ArrayList<>(1);
					groups.add(g);
					// Posting to the background handler lets syncGroups classify inline on that
					// thread instead of posting again.
					backgroundHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							syncGroups(groups, true, null, false);
						}
					});

					for (GroupManagerListener listener : groupListeners)
					{
						listener.groupCreateSuccess(GroupManager.this, g);
					}
				}
				else
				{
					for (GroupManagerListener listener : groupListeners)
					{
						listener.groupCreateFailure(GroupManager.this, -1);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				for (GroupManagerListener listener : groupListeners)
				{
					listener.groupCreateFailure(GroupManager.this, respCode);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};
		ServerCommunicator.sendCreateGroupRequest(request, serverResponseReceiver, context);
	}

	/**
	 * Loads one group's details and builds its member list. Only a success response of type 1
	 * reaches listeners; failures produce no callback.
	 */
	public void getGroupDetails(final String groupId)
	{
		GroupDetailRequest groupDetailRequest = new GroupDetailRequest();
		groupDetailRequest.setGroupId(groupId);

		ServerResponseReceiver.Receiver<GroupDetailResponse> sr = new ServerResponseReceiver.Receiver<GroupDetailResponse>()
		{
			@Override
			public void onReceiveResultSuccess(final GroupDetailResponse groupDetailResponse, ConvoObject convoObject)
			{
				if (groupDetailResponse.getType() == 1)
				{
					GroupDetail groupDetail = groupDetailResponse.getData();
					UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
					if (groupDetail.getUsers() != null)
					{
						Map<String, ShareBase> groupMembers = new HashMap<>();
						Map<String, ShareBase> groupInvited = new HashMap<>();
						List<GroupMember> members = new ArrayList<>();

						GroupMember creator = null;
						User usr = userManager.getThisUser();
						// The creator check runs before the status filter. A creator who is
						// neither active nor invited is still recorded, but the later remove finds
						// nothing and the creator is not moved.
						for (GroupMember member : groupDetail.getUsers())
						{
							User user = null;
							// is this users creator ?
							if (member.getUserId().equals(groupDetail.getCreator().getUserId()))
							{
								creator = member;
							}

							// Only active and invited members are listed.
							if (!member.isStatusActive() && !member.isStatusInvited())
							{
								continue;
							}

							// A member is matched to a known User by email, or to the current user
							// when the emails are equal ignoring case. Members with no match are
							// still listed but get no relevancy.
							if (userManager.getEmailToUsersMap().containsKey(member.getEmail()))
							{
								user = userManager.getEmailToUsersMap().get(member.getEmail());
							}
							else
							{
								if (usr == null || usr.getEmail() == null || member.getEmail() == null || !usr.getEmail().equalsIgnoreCase(member.getEmail()))
								{
									user = null;
								}
								else
								{
									user = usr; // This is current user
								}
							}
							if (user != null)
							{
								member.setRelevancy(user.getRelevancy());
								if (user.getEmail() != null)
								{
									String groupEmail = user.getEmail().trim();
									// Both maps are keyed by the trimmed email. Active members go
									// to the members map and invited members go to the invited
									// map.
									if (member.isStatusActive())
									{
										groupMembers.put(groupEmail, user);
									}
									else
										groupInvited.put(groupEmail, user);
								}
								// map active and invited.
							}

							members.add(member);
						}
						groupDetail.setGroupMembersMap(groupMembers);
						groupDetail.setGroupInvitedMap(groupInvited);
						// The list is sorted first and the creator is then moved to the front, so
						// the creator leads no matter what the comparator does.
						Collections.sort(members, new ShareBase.ShareBaseComparator());
						// Get creator at first place.
						if (members.remove(creator))
						{
							members.add(0, creator);
						}
						groupDetail.setActiveAndInvitedUsers(members);
					}
					// A default settings object is supplied so listeners never receive null
					// settings.
					if (groupDetail.getNotificationSettings() == null)
					{
						groupDetail.setNotificationSettings(new NotificationSettings());
					}
					for (GroupManagerListener groupManagerListener : groupListeners)
					{
						// The static reload flag is set before each listener is called.
						GroupSettingsFragment.reloadGroupDetail = true;
						groupManagerListener.groupDetailsLoaded(GroupManager.this, groupDetail);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{

			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendGroupDetailRequest(groupDetailRequest, sr, context);
	}

	/**
	 * Applies the change locally first and sends it afterwards. Type 2 sends the mobile flag and
	 * type 3 the email flag; any other type sends an empty settings object. On failure, the
	 * rollback calls the same local toggle a second time.
	 */
	public void toggleNotificationSettings(final GroupDetail groupDetail, final int settingsType)
	{
		// Apply new settings locally and rollback w/ server failure if needed.
		toggleNotificationSettingsLocally(groupDetail, settingsType);

		// Apply new settings remotely
		GroupDetailUpdateRequest groupDetailUpdateRequest = new GroupDetailUpdateRequest();
		groupDetailUpdateRequest.setGroupId(groupDetail.getGroupId());
		NotificationSettings ns = new NotificationSettings();
		switch (settingsType)
		{
			case 2:
				// Read after the local toggle, so the request carries the new value as 1 or 0.
				ns.setMobile(groupDetail.getNotificationSettings().isMobileNotificationEnabled() ? 1 : 0);
				break;
			case 3:
				ns.setEmail(groupDetail.getNotificationSettings().isEmailNotificationEnabled() ? 1 : 0);
				break;
		}

		groupDetailUpdateRequest.setNotificationSettings(ns);
		ServerResponseReceiver.Receiver<GroupDetailResponseBase> sr = new ServerResponseReceiver.Receiver<GroupDetailResponseBase>()
		{
			@Override
			public void onReceiveResultSuccess(GroupDetailResponseBase responseObject, ConvoObject requestObject)
			{
				// Here the response type is compared as the string "1". The other handlers compare
				// it as an integer.
				if (!responseObject.getType().equals("1"))
				{
					Toast.makeText(context, "Failed to toggle group notifications settings.", Toast.LENGTH_SHORT).show();

					// Rollback settings locally.
					toggleNotificationSettingsLocally(groupDetail, settingsType);
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				Toast.makeText(context, "Failed to toggle group notifications settings.", Toast.LENGTH_SHORT).show();
				// Rollback settings locally.
				toggleNotificationSettingsLocally(groupDetail, settingsType);
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendGroupDetailUpdateRequest(groupDetailUpdateRequest, sr, context);
	}

	private void toggleNotificationSettingsLocally(GroupDetail groupDetail, int settingsType)
	{
		groupDetail.getNotificationSettings().toggleNotificationSettings(settingsType);
		for (GroupManagerListener groupManagerListener : groupListeners)
		{
			groupManagerListener.onGroupSettingsToggle(this, groupDetail);
		}
	}

	/**
	 * Pre-fills the request with the detail's current permission values and then lets the local
	 * toggle overwrite the field for the chosen type. On failure, the local toggle runs again with
	 * a null request. In that case only types 1 to 5 change the detail; types 6 to 9 just notify
	 * listeners.
	 */
	public void togglePrivacyAndPermissionsSettings(final GroupDetail groupDetail, final int settingsType)
	{
		GroupDetailUpdateRequest groupDetailUpdateRequest = new GroupDetailUpdateRequest();
		groupDetailUpdateRequest.setGroupId(groupDetail.getGroupId());
		groupDetailUpdateRequest.setMembers_can_post(groupDetail.getMembers_can_post());
		groupDetailUpdateRequest.setMembers_allowed_to_post(groupDetail.getMembers_allowed_to_post());
		groupDetailUpdateRequest.setMembers_can_leave(groupDetail.getMembers_can_leave());
		groupDetailUpdateRequest.setMembersCanInvite(groupDetail.getMembersCanInvite());
		groupDetailUpdateRequest.setshare_location_with_post_automatically(groupDetail.getshare_location_with_post_automatically());
		groupDetailUpdateRequest.setHide_from_feed_for_this_user(groupDetail.getHide_from_feed_for_this_user());
		// Writes the boolean show-member-location value back as 1 or 0.
		groupDetail.setShowMemberLocation(groupDetail.getShowMemberLocation() ? 1 : 0);

		// Apply new settings locally
		groupDetailUpdateRequest = togglePrivacyAndPermissionsSettingsLocally(groupDetail, groupDetailUpdateRequest, settingsType);

		ServerResponseReceiver.Receiver<GroupDetailResponseBase> sr = new ServerResponseReceiver.Receiver<GroupDetailResponseBase>()
		{
			@Override
			public void onReceiveResultSuccess(GroupDetailResponseBase responseObject, ConvoObject requestObject)
			{
				if (!responseObject.getType().equals("1"))
				{
					// Roll back setting locally
					togglePrivacyAndPermissionsSettingsLocally(groupDetail, null, settingsType);

				}
				else
				{
					// On success, the detail is converted with toGroup against the stored group,
					// and the public/private lists are rebuilt for it.
					Group group = getGroupFromId(groupDetail.getGroupId());
					addGroupInPublicPrivateLists(groupDetail.toGroup(group));
					for (GroupManagerListener groupManagerListener : groupListeners)
					{
						groupManagerListener.onGroupSettingsToggle(GroupManager.this, groupDetail);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				// Roll back setting locally
				togglePrivacyAndPermissionsSettingsLocally(groupDetail, null, settingsType);
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendGroupDetailUpdateRequest(groupDetailUpdateRequest, sr, context);
	}

	/**
	 * Types 4 and 5 flip auto-follow and members-can-invite on the detail. Types 1, 2 and 3 set
	 * access to PUBLIC, PRIVATE and SECRET. Types 6 to 9 only copy values already held by the
	 * detail into the request. Listeners are told in every case, including unknown types, and the
	 * request is returned as given when it is null.
	 */
	private GroupDetailUpdateRequest togglePrivacyAndPermissionsSettingsLocally(GroupDetail groupDetail, GroupDetailUpdateRequest groupDetailUpdateRequest, int settingsType)
	{
		switch (settingsType)
		{
			case 6:
				if (groupDetailUpdateRequest != null)
				{
					if (groupDetail.getMembers_can_leave() == 1)
					{
						groupDetailUpdateRequest.setMembers_can_leave(1);
					}
					else
					{
						groupDetailUpdateRequest.setMembers_can_leave(0);
					}
				}
				break;

			case 7:
				if (groupDetailUpdateRequest != null)
				{
					groupDetailUpdateRequest.setMembers_can_leave(groupDetail.getMembers_can_leave());
					groupDetailUpdateRequest.setMembers_allowed_to_post(groupDetail.getMembers_allowed_to_post());
					// Any value other than 0 is sent as 1. For example, a stored 2 is sent as 1.
					if (groupDetail.getMembers_can_post() == 0)
					{
						groupDetailUpdateRequest.setMembers_can_post(0);
					}
					else
					{
						groupDetailUpdateRequest.setMembers_can_post(1);
					}
				}
				break;

			case 8:
				if (groupDetailUpdateRequest != null)
				{
					if (groupDetail.getMembers_can_post() == 0)
					{
						groupDetailUpdateRequest.setMembers_can_post(0);
						groupDetailUpdateRequest.setMembers_allowed_to_post(groupDetail.getMembers_allowed_to_post());

					}
				}
				break;

			case 5:
				groupDetail.toggleMembersCanInvite();
				if (groupDetailUpdateRequest != null)
				{
					groupDetailUpdateRequest.setMembersCanInvite(groupDetail.getMembersCanInvite());
				}
				break;

			case 9:
				if (groupDetailUpdateRequest != null)
				{
					groupDetailUpdateRequest.setShowMemberLocation(groupDetail.getShowMemberLocation() ? 1 : 0);
				}
				break;

			case 4:
				groupDetail.toggleAutoFollowEnabled();
				if (groupDetailUpdateRequest != null)
				{
					groupDetailUpdateRequest.setAutoFollowEnabled(groupDetail.getAutoFollowEnabled());
				}
				break;
			case 1:
			case 2:
			case 3:
				groupDetail.toggleAccess(false);
				if (settingsType == 1)
					groupDetail.setAccess("PUBLIC");
				else if (settingsType == 2)
					groupDetail.setAccess("PRIVATE");
				else if (settingsType == 3)
					groupDetail.setAccess("SECRET");
				if (groupDetailUpdateRequest != null)
				{
					groupDetailUpdateRequest.setAccess(groupDetail.getAccess());
				}

				break;

		}
		for (GroupManagerListener groupManagerListener : groupListeners)
		{
			groupManagerListener.onGroupSettingsToggle(this, groupDetail);
		}
		return groupDetailUpdateRequest;
	}

	/**
	 * Loads the pending join requests for a group. Listeners receive the requests map with true on
	 * success, and null with false otherwise.
	 */
	public void getGroupJoinRequests(final String groupId)
	{
		GroupRequestBase get = new GroupRequestBase();
		get.setGroupId(groupId);

		ServerResponseReceiver.Receiver<JoinRequestsResponse> sr = new ServerResponseReceiver.Receiver<JoinRequestsResponse>()
		{
			@Override
			public void onReceiveResultSuccess(final JoinRequestsResponse responseObject, ConvoObject requestObject)
			{
				if (responseObject.getType() == 1)
				{
					for (GroupManagerListener gml : groupListeners)
					{
						// The group id is read back from the echoed request object rather than
						// from the method argument.
						gml.onGetJoinRequestsResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), responseObject.getRequestsMap(), true);
					}
				}
				else
				{
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onGetJoinRequestsResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), null, false);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				for (GroupManagerListener gml : groupListeners)
				{
					gml.onGetJoinRequestsResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), null, false);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendGetGroupJoinRequestsRequest(get, sr, context);
	}

	/**
	 * Sends only what changed. Description, title, notification settings and share-location are
	 * included when they differ from the original, and hide-from-feed and members-allowed-to-post
	 * are always sent. For example, an unchanged title with a new description sends the
	 * description but not the title. Members-can-invite is sent only when the user is an admin.
	 */
	public void updateGroupData(GroupDetail groupDetail, GroupDetail updatedGroupDetail)
	{
		final GroupDetailUpdateRequest groupDetailUpdateRequest = new GroupDetailUpdateRequest();
		groupDetailUpdateRequest.setGroupId(groupDetail.getGroupId());
		// A missing original description or title counts as changed.
		if (groupDetail.getDescription() == null || !groupDetail.getDescription().equals(updatedGroupDetail.getDescription()))
			groupDetailUpdateRequest.setDescription(updatedGroupDetail.getDescription());
		if (groupDetail.getTitle() == null || !groupDetail.getTitle().equals(updatedGroupDetail.getTitle()))
			groupDetailUpdateRequest.setTitle(updatedGroupDetail.getTitle());
		if (!groupDetail.getNotificationSettings().equals(updatedGroupDetail.getNotificationSettings()))
			groupDetailUpdateRequest.setNotificationSettings(updatedGroupDetail.getNotificationSettings());
		// A share-location change is sent only when the new value is not null.
		if (!groupDetail.getshare_location_with_post_automatically().equals(updatedGroupDetail.getshare_location_with_post_automatically()))
			if (updatedGroupDetail.getshare_location_with_post_automatically() != null)
				groupDetailUpdateRequest.setshare_location_with_post_automatically(updatedGroupDetail.getshare_location_with_post_automatically());
		groupDetailUpdateRequest.setHide_from_feed_for_this_user(updatedGroupDetail.getHide_from_feed_for_this_user());
		groupDetailUpdateRequest.setMembers_allowed_to_post(groupDetail.getMembers_allowed_to_post());
		if (groupDetail.isAdmin())
			groupDetailUpdateRequest.setMembersCanInvite(groupDetail.getMembersCanInvite());

		ServerResponseReceiver.Receiver<GroupDetailResponseBase> sr = new ServerResponseReceiver.Receiver<GroupDetailResponseBase>()
		{

			@Override
			public void onReceiveResultSuccess(GroupDetailResponseBase responseObject, ConvoObject requestObject)
			{
				if (!responseObject.getType().equals("1"))
				{
					// Group not updated.
					Toast.makeText(context, "Group could not be modified as it has been either archived or deleted.", Toast.LENGTH_SHORT).show();
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onGroupDetailsUpdateResult(GroupManager.this, groupDetailUpdateRequest.getGroupId(), false, groupDetailUpdateRequest);
					}
				}
				else
				{
					Toast.makeText(context, "Group settings updated successfully", Toast.LENGTH_SHORT).show();
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onGroupDetailsUpdateResult(GroupManager.this, groupDetailUpdateRequest.getGroupId(), true, groupDetailUpdateRequest);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				Toast.makeText(context, "Group could not be modified as it has been either archived or deleted.", Toast.LENGTH_SHORT).show();
				for (GroupManagerListener gml : groupListeners)
				{
					gml.onGroupDetailsUpdateResult(GroupManager.this, groupDetailUpdateRequest.getGroupId(), false, groupDetailUpdateRequest);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendGroupDetailUpdateRequest(groupDetailUpdateRequest, sr, context);
	}

	public void approveGroupJoinRequestStatus(final String groupId, final List<String> requestIds)
	{
		updateGroupJoinRequestStatus(groupId, requestIds, "ACCEPTED");
	}

	public void declineGroupJoinRequestStatus(final String groupId, final List<String> requestIds)
	{
		updateGroupJoinRequestStatus(groupId, requestIds, "REJECTED");
	}

	/**
	 * Builds one request entry per user id, each carrying the same status and group id.
	 */
	public void updateGroupJoinRequestStatus(final String groupId, final List<String> requestIds, final String status)
	{
		final GroupJoinStatusUpdateRequest radr = new GroupJoinStatusUpdateRequest();
		radr.setGroupId(groupId);
		List<GroupJoinStatusUpdateRequest.Request> requests = new ArrayList<>();
		for (String userId : requestIds)
		{
			requests.add(new GroupJoinStatusUpdateRequest.Request(userId, status, groupId));
		}
		radr.setRequests(requests);

		ServerResponseReceiver.Receiver<ConvoResponseBase> sr = new ServerResponseReceiver.Receiver<ConvoResponseBase>()
		{

			@Override
			public void onReceiveResultSuccess(ConvoResponseBase responseObject, ConvoObject requestObject)
			{
				if (responseObject.getType() == 1)
				{
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onJoinRequestsStatusUpdateResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), true);
					}
				}
				else
				{
					Toast.makeText(context, "Failed to update join requests status.", Toast.LENGTH_SHORT).show();
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onJoinRequestsStatusUpdateResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), false);
					}
				}

			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				for (GroupManagerListener gml : groupListeners)
				{
					Toast.makeText(context, "Failed to update join requests status.", Toast.LENGTH_SHORT).show();
					gml.onJoinRequestsStatusUpdateResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), false);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.updateGroupJoinRequestStatus(radr, sr, context);
	}

	/**
	 * Sends one invite request for all the emails together. Listeners receive the method's groupId
	 * with a success flag.
	 */
	public void inviteUsers(final String groupId, List<String> emails)
	{
		final InviteUsersRequest iur = new InviteUsersRequest();
		iur.setEmails(emails);
		iur.setGroupId(groupId);

		ServerResponseReceiver.Receiver<InviteResponse> serverResponseReceiver = new ServerResponseReceiver.Receiver<InviteResponse>()
		{
			@Override
			public void onReceiveResultSuccess(InviteResponse responseObject, ConvoObject requestObject)
			{
				if (responseObject.getType() == 1)
				{
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onInviteToGroupResult(GroupManager.this, groupId, true);
					}
				}
				else
				{
					Toast.makeText(context, "Invite to group failed.", Toast.LENGTH_SHORT).show();
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onInviteToGroupResult(GroupManager.this, groupId, false);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				Toast.makeText(context, "Invite to group failed.", Toast.LENGTH_SHORT).show();
				for (GroupManagerListener gml : groupListeners)
				{
					gml.onInviteToGroupResult(GroupManager.this, groupId, false);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendInviteUsersRequest(iur, serverResponseReceiver, context);
	}

	/**
	 * On success, the group is not dropped locally. A copy marked inaccessible, non-owner and
	 * non-publishable is synced as partial data, so classification moves the stored instance into
	 * groupsInaccessibleTable.
	 */
	public void deleteGroup(final String groupId)
	{
		RemoveUserGroupRequest removeUserGroupRequest = new RemoveUserGroupRequest();
		removeUserGroupRequest.setGroupId(groupId);
		removeUserGroupRequest.setUserId(null);

		ServerResponseReceiver.Receiver<ConvoResponseBase> receiver = new ServerResponseReceiver.Receiver<ConvoResponseBase>()
		{

			@Override
			public void onReceiveResultSuccess(ConvoResponseBase responseObject, ConvoObject requestObject)
			{
				if (responseObject.getType() == 1)
				{
					backgroundHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// If the id is unknown to both tables and the cache, nothing is
							// changed locally.
							Group existingGroup = getGroupFromId(groupId);
							if (existingGroup == null)
								return;
							Group updatedGroup = new Group();
							// Working on a copy leaves the stored instance untouched until the
							// apply step, so classification still sees the old state and the group
							// goes to the inaccessible bucket.
							updatedGroup.copyFields(existingGroup);
							updatedGroup.setAccessible(false);
							updatedGroup.setOwner(false);
							updatedGroup.setPublishable(false);
							syncGroups(Arrays.asList(updatedGroup), true, null, false);
						}
					});
					// Listeners are called from a copy of the set, so a listener that unregisters
					// during the callback does not disturb the loop.
					final List<GroupManagerListener> listeners = new ArrayList<>(groupListeners);
					for (GroupManagerListener gml : listeners)
					{
						gml.onDeleteGroupResult(GroupManager.this, groupId, true);
					}
				}
				else
				{
					Toast.makeText(context, "Failed to remove group.", Toast.LENGTH_SHORT).show();
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onDeleteGroupResult(GroupManager.this, groupId, false);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				Toast.makeText(context, "Failed to remove group.", Toast.LENGTH_SHORT).show();
				for (GroupManagerListener gml : groupListeners)
				{
					gml.onDeleteGroupResult(GroupManager.this, groupId, false);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendDeleteGroupRequest(removeUserGroupRequest, receiver, context);
	}

	/**
	 * On success, removes the first member with that user id from the users list, the active and
	 * invited list, and the members map by email. The group tables themselves are not changed.
	 */
	public void removeUserFromGroup(final GroupDetail groupDetail, final String userId)
	{
		RemoveUserGroupRequest removeUserGroupRequest = new RemoveUserGroupRequest();
		removeUserGroupRequest.setGroupId(groupDetail.getGroupId());
		removeUserGroupRequest.setUserId(userId);

		ServerResponseReceiver.Receiver<ConvoResponseBase> sr = new ServerResponseReceiver.Receiver<ConvoResponseBase>()
		{
			@Override
			public void onReceiveResultSuccess(ConvoResponseBase responseObject, ConvoObject requestObject)
			{
				if (responseObject.getType() == 1)
				{
					GroupMember self = null;
					for (GroupMember member : groupDetail.getUsers())
					{
						if (member.getUserId().equals(userId))
						{
							self = member;
							break;
						}
					}
					if (self != null)
					{
						groupDetail.getUsers().remove(self);
						groupDetail.getActiveAndInvitedUsers().remove(self);
						groupDetail.getGroupMembersMap().remove(self.getEmail());
					}
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onLeaveGroupResult(GroupManager.this, groupDetail.getGroupId(), userId, true);
					}
				}
				else
				{
					Toast.makeText(context, "Oops! Looks like you no longer have permission to leave this group.", Toast.LENGTH_SHORT).show();
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onLeaveGroupResult(GroupManager.this, groupDetail.getGroupId(), userId, false);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				Toast.makeText(context, "Oops! Looks like you no longer have permission to leave this group.", Toast.LENGTH_SHORT).show();
				for (GroupManagerListener gml : groupListeners)
				{
					gml.onLeaveGroupResult(GroupManager.this, groupDetail.getGroupId(), userId, false);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendRemoveUserFromGroup(removeUserGroupRequest, sr, context);
	}

	/**
	 * Looks up groups by name on the server. The results go to listeners through
	 * duplicateGroupsInfoLoaded.
	 */
	public void getGroupsInfo(String groupName)
	{
		GroupsInfoRequest groupsInfoRequest = new GroupsInfoRequest();
		groupsInfoRequest.setGroupName(groupName);

		ServerResponseReceiver.Receiver<GroupsInfoResponse> groupInfoReceiver = new ServerResponseReceiver.Receiver<GroupsInfoResponse>()
		{

			@Override
			public void onReceiveResultSuccess(GroupsInfoResponse responseObject, ConvoObject requestObject)
			{
				if (responseObject.getType() == 1)
				{
					for (GroupManagerListener gml : groupListeners)
					{
						gml.duplicateGroupsInfoLoaded(GroupManager.this, responseObject.getData(), true);
					}
				}
				else
				{
					for (GroupManagerListener gml : groupListeners)
					{
						gml.duplicateGroupsInfoLoaded(GroupManager.this, null, false);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				for (GroupManagerListener gml : groupListeners)
				{
					gml.duplicateGroupsInfoLoaded(GroupManager.this, null, false);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.getGroupsInfo(groupsInfoRequest, groupInfoReceiver, context);
	}

	public void requestToJoinGroup(String groupId)
	{
		final GroupRequestBase grb = new GroupRequestBase();
		grb.setGroupId(groupId);

		ServerResponseReceiver.Receiver<ConvoResponseBase> receiver = new ServerResponseReceiver.Receiver<ConvoResponseBase>()
		{

			@Override
			public void onReceiveResultSuccess(ConvoResponseBase responseObject, ConvoObject requestObject)
			{
				if (responseObject.getType() == 1)
				{
					for (GroupManagerListener gml : groupListeners)
					{
						gml.onJoinGroupResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), true, null);
					}
				}
				else
				{
					for (GroupManagerListener gml : groupListeners)
					{
						// On a rejected request, any server message is passed on to listeners;
						// otherwise null is passed.
						gml.onJoinGroupResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), false, responseObject.getMessage() != null ? responseObject.getMessage() : null);
					}
				}
			}

			@Override
			public void onReceiveResultFailure(String status, String message, ConvoObject requestObject, int respCode)
			{
				for (GroupManagerListener gml : groupListeners)
				{
					gml.onJoinGroupResult(GroupManager.this, ((GroupRequestBase) requestObject).getGroupId(), false, null);
				}
			}

			@Override
			public void onReceiveResultProgress(int count, int pertentage)
			{

			}
		};

		ServerCommunicator.sendRequestToJoinGroupRequest(grb, receiver, context);
	}

	/**
	 * Returns the live public list unless it contains the profile group. In that case it returns a
	 * copy with the profile group removed, so callers must not assume the result is shared.
	 */
	public List<Group> getPublicGroups(boolean excludeProfileGroup)
	{
		List<Group> list = publicGroupList;
		if (excludeProfileGroup)
		{
			Group profileGroup = getProfileGroup();
			if (list.contains(profileGroup))
			{
				list = new ArrayList<>(publicGroupList);
				list.remove(profileGroup);
			}
		}

		return list;
	}

	/**
	 * Returns the live synchronized list, so later syncs change what the caller holds.
	 */
	public List<Group> getPublicGroups()
	{
		return publicGroupList;
	}

	public List<Group> getPrivateGroups()
	{
		return privateGroupList;
	}

	public boolean isReady()
	{
		return ready;
	}

	/**
	 * Delegates to Group.compareTo, so it orders groups exactly as sortGroups does.
	 */
	public static class GroupComparator implements Comparator<Group>
	{
		@Override
		public int compare(Group lhs, Group rhs)
		{
			return lhs.compareTo(rhs);
		}
	}
}
