/*
 * Supplies empty bodies for all GroupManagerListener methods, so a subclass overrides only the
 * group events it handles. The bodies keep no state and return immediately. Because the class is
 * abstract, it has to be extended, even anonymously, before use.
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
 * The class is abstract, yet it declares no abstract methods of its own. The abstract modifier
 * only prevents direct instantiation.
 */
public abstract class GroupManagerListenerAdapter implements GroupManagerListener {
    public void didReady(GroupManager groupManager) {
    }

    public void groupsRefreshed(boolean loadedFromServer) {
    }

    public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {
    }

    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> hiddenGroups) {
    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> duplicateGroupsDetail, boolean showEmptyView) {

    }

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> availableDirectGroup) {

    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest groupUpdateRequest) {

    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupId, String errorMessage, boolean success) {

    }

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String groupId, boolean success, String responseMessage) {

    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String groupId, Map<String, PotentialMember> potientalMembersArray, boolean success) {

    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String userId, boolean success) {

    }

    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group group) {

    }

    @Override
    public void groupCreateFailure(GroupManager groupManager, int code) {

    }

}
