package com.synodor.android.model.group;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.share.group.NotificationSettings;
import java.util.List;

/**
 * Request body for updateGroupDetails. Only the keys that are set are sent: unset Integer fields stay null and Gson omits them.
 */
public class GroupDetailUpdateRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("group_id")
    private String groupId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("access")
    private String access;
    @SerializedName("members_can_post")
    private Integer members_can_post;
    @SerializedName("members_can_leave")
    private Integer members_can_leave;
    @SerializedName("members_can_invite")
    private Integer membersCanInvite;
    @SerializedName("show_mem_loc_and_movement")
    private Integer showMemberLocation;
    @SerializedName("auto_follow_enabled")
    private Integer autoFollowEnabled;
    @SerializedName("hide_from_feed_for_this_user")
    private Integer hide_from_feed_for_this_user;
    @SerializedName("share_location_with_post_automatically")
    private Integer share_location_with_post_automatically;
    @SerializedName("members_allowed_to_post")
    private List<String> members_allowed_to_post;
    @SerializedName("notification_settings")
    private NotificationSettings notificationSettings;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public Integer getMembers_can_post() {
        return members_can_post;
    }

    public void setMembers_can_post(Integer members_can_post) {
        this.members_can_post = members_can_post;
    }

    public Integer getMembers_can_leave() {
        return members_can_leave;
    }

    public void setMembers_can_leave(Integer members_can_leave) {
        this.members_can_leave = members_can_leave;
    }

    public Integer getMembersCanInvite() {
        return membersCanInvite;
    }

    public void setMembersCanInvite(Integer membersCanInvite) {
        this.membersCanInvite = membersCanInvite;
    }

    public Integer getShowMemberLocation() {
        return showMemberLocation;
    }

    public void setShowMemberLocation(Integer showMemberLocation) {
        this.showMemberLocation = showMemberLocation;
    }

    public Integer getAutoFollowEnabled() {
        return autoFollowEnabled;
    }

    public void setAutoFollowEnabled(Integer autoFollowEnabled) {
        this.autoFollowEnabled = autoFollowEnabled;
    }

    public Integer getHide_from_feed_for_this_user() {
        return hide_from_feed_for_this_user;
    }

    public void setHide_from_feed_for_this_user(Integer hide_from_feed_for_this_user) {
        this.hide_from_feed_for_this_user = hide_from_feed_for_this_user;
    }

    public Integer getShare_location_with_post_automatically() {
        return share_location_with_post_automatically;
    }

    public void setshare_location_with_post_automatically(Integer share_location_with_post_automatically) {
        this.share_location_with_post_automatically = share_location_with_post_automatically;
    }

    public List<String> getMembers_allowed_to_post() {
        return members_allowed_to_post;
    }

    public void setMembers_allowed_to_post(List<String> members_allowed_to_post) {
        this.members_allowed_to_post = members_allowed_to_post;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }
}
