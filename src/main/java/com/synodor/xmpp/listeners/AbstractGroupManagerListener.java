/*
 * Gives every GroupManagerListener callback an empty body, so a listener can extend this class and
 * override only the events it needs. No method reads its arguments, stores state or calls anything
 * else, so any call returns at once with no effect.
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
 * The class is concrete and not marked abstract, so it can be instantiated directly as a listener
 * that ignores all group events. GroupManagerListenerAdapter below fills the same role but must be
 * subclassed.
 */
public class AbstractGroupManagerListener implements GroupManagerListener {
    @Override
    public void didReady(GroupManager groupManager) {

    }

    @Override
    public void groupsRefreshed(boolean given) {

    }

    @Override
    public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> groups) {

    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> duplicateGroupsDetail, boolean currentGroupFound) {

    }

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> groups) {

    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean status, GroupDetailUpdateRequest groupUpdateRequest) {

    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean status) {

    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupId, String xmppId, boolean status) {

    }

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean status) {

    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String groupId, boolean status, String requestId) {

    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String groupId, Map<String, PotentialMember> users, boolean status) {

    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String groupId, boolean status) {

    }

    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group group) {

    }

    /**
     * Failure is reported with only an int code, unlike the other results, which carry a boolean
     * status.
     */
    @Override
    public void groupCreateFailure(GroupManager groupManager, int errorCode) {

    }
}
