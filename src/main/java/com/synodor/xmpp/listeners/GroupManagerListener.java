/*
 * Declares the group events a GroupManager reports to its listeners: readiness, refreshes, diffs
 * of added, deleted and updated groups with a revision string, detail loads, and the results of
 * update, delete, leave, invite, join, join-request and create actions. Most result callbacks pass
 * the group id and a boolean success flag rather than throwing. AbstractGroupManagerListener and
 * GroupManagerListenerAdapter both implement every method with empty bodies.
 */
package com.synodor.xmpp.listeners;

import com.synodor.android.managers.GroupManager;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;

import java.util.List;
import java.util.Map;

/**
 * Every method is abstract, so a new method here must also be added to both empty implementations
 * in this package.
 */
public interface GroupManagerListener {
    void didReady(GroupManager groupManager);

    /**
     * This is the only method that does not receive the GroupManager. It gets just a boolean.
     */
    void groupsRefreshed(boolean loadedFromServer);

    /**
     * Two signatures are identical: groupsDidUpdate and gruopsSyncedInDatabase. The method name
     * alone tells the two events apart, so overrides must use the exact spelling.
     */
    void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber);

    void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> hiddenGroups);

    void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> duplicateGroupsDetail, boolean showEmptyView);

    void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail);

    void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber);

    void groupsBecameInaccessible(GroupManager groupManager, List<Group> availableDirectGroup);

    void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail);

    void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest groupUpdateRequest);

    void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success);

    /**
     * The order is two Strings and then the boolean, while the other results end with the boolean.
     * The second String is named errorMessage here.
     */
    void onLeaveGroupResult(GroupManager groupManager, String groupId, String errorMessage, boolean success);

    void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean success);

    void onJoinGroupResult(GroupManager groupManager, String groupId, boolean success, String responseMessage);

    /**
     * Potential members arrive as a Map keyed by String rather than as a list, so lookups by key
     * need no search.
     */
    void onGetJoinRequestsResult(GroupManager groupManager, String groupId, Map<String, PotentialMember> potientalMembersArray, boolean success);

    void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String userId, boolean success);

    void groupCreateSuccess(GroupManager groupManager, Group group);

    /**
     * Creation failure carries only an int code and no group id.
     */
    void groupCreateFailure(GroupManager groupManager, int code);
}
