/*
 * Holds the detailed view of one group as parsed by Gson: member list, creator, description,
 * access and settings, with most numeric settings kept as nullable Integers that stay null when
 * the response left them out. The toggle methods change access, invite and auto-follow settings in
 * place and report whether a value was present to change. Membership lookups check a
 * caller-supplied map first and scan the parsed users list only when no map was set. toGroup
 * merges these values with an existing Group into a new Group.
 */
package com.synodor.android.model.share.group;

import com.synodor.android.model.group.GroupDetailResponseBase;
import com.synodor.android.model.share.ShareBase;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class GroupDetail extends GroupDetailResponseBase {

    public static final transient int SETTINGS_TYPE_ACCESS_PUBLIC = 1;
    public static final transient int SETTINGS_TYPE_ACCESS_PRIVATE = 2;
    public static final transient int SETTINGS_TYPE_ACCESS_SECRET = 3;
    public static final transient int SETTINGS_TYPE_ADD_EVERYONE = 4;
    public static final transient int SETTINGS_TYPE_MEMBERS_CAN_INVITE = 5;
    public static final transient int SETTINGS_TYPE_MEMBERS_CAN_LEAVE = 6;
    public static final transient int SETTINGS_TYPE_MEMBERS_CAN_POST = 7;
    public static final transient int UPDATEPOSTCREATOR= 8;
    public static final transient int UPDATE_SHOW_LOCATION= 9;


    @SerializedName("members_allowed_to_post")
    private List<String> members_allowed_to_post;

    /**
     * Nullable so that a missing key can be told apart from 0. Group's merging constructor unboxes
     * this value, so it must be set before toGroup is called.
     */
    @SerializedName("members_can_leave")
    private Integer members_can_leave;

    @SerializedName("members_can_post")
    private Integer members_can_post;

    public Integer getMembers_can_leave() {
        return members_can_leave;
    }

    public void setMembers_can_leave(Integer members_can_leave) {
        this.members_can_leave = members_can_leave;
    }

    public List<String> getMembers_allowed_to_post() {
        return members_allowed_to_post;
    }

    public void setMembers_allowed_to_post(List<String> members_allowed_to_post) {
        this.members_allowed_to_post = members_allowed_to_post;
    }

    public Integer getMembers_can_post() {
        return members_can_post;
    }

    public void setMembers_can_post(Integer members_can_post) {
        this.members_can_post = members_can_post;
    }

    @SerializedName("show_mem_loc_and_movement")
    private Integer showMemberLocation;

    /**
     * Parsed member list. isAdmin(String) scans it directly and needs it to be non-null.
     */
    @SerializedName("users")
    private List<GroupMember> users;

    public List<GroupMember> getUsers() {
        return users;
    }

    public void setUsers(List<GroupMember> users) {
        this.users = users;
    }

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @SerializedName("email")
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @SerializedName("notification_settings")
    private NotificationSettings notificationSettings;

    public NotificationSettings getNotificationSettings() {
        // notificationSettings is returned as stored; it can be null if the response had no
        // notification_settings key.
        return notificationSettings;
    }

    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    @SerializedName("access")
    private String access;

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    @SerializedName("hide_from_feed")
    private Integer hideFromFeed;

    public Integer getHideFromFeed() {
        return hideFromFeed;
    }

    public void setHideFromFeed(Integer hideFromFeed) {
        this.hideFromFeed = hideFromFeed;
    }

    @SerializedName("members_can_invite")
    private Integer membersCanInvite;

    public Integer getMembersCanInvite() {
        return membersCanInvite;
    }

    public void setMembersCanInvite(Integer membersCanInvite) {
        this.membersCanInvite = membersCanInvite;
    }

    @SerializedName("creator")
    private GroupMember creator;

    public GroupMember getCreator() {
        return creator;
    }

    public void setCreator(GroupMember creator) {
        this.creator = creator;
    }

    @SerializedName("this_user_can_leave")
    private Boolean thisUserCanLeave;

    public Boolean getThisUserCanLeave() {
        return thisUserCanLeave;
    }

    public void setThisUserCanLeave(Boolean thisUserCanLeave) {
        this.thisUserCanLeave = thisUserCanLeave;
    }

    @SerializedName("is_user_member")
    private Boolean isUserMember;

    public Boolean getIsUserMember() {
        return isUserMember;
    }

    public void setIsUserMember(Boolean isUserMember) {
        this.isUserMember = isUserMember;
    }

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SerializedName("auto_follow_enabled")
    private Integer autoFollowEnabled;

    @SerializedName("is_admin")
    private Boolean isAdmin;

    @SerializedName("is_editable")
    private Boolean isEditable;

    /**
     * A primitive int, unlike the Integer settings above, so a missing key reads as 0 rather than
     * null.
     */
    @SerializedName("hide_from_feed_for_this_user")
    private int hide_from_feed_for_this_user;

    @SerializedName("share_location_with_post_automatically")
    private Integer share_location_with_post_automatically = 0;

    @SerializedName("pinned_contents")
    private List<PinnedContent> pinnedContents;

    public Integer getAutoFollowEnabled() {
        return autoFollowEnabled;
    }

    public void setAutoFollowEnabled(Integer autoFollowEnabled) {
        this.autoFollowEnabled = autoFollowEnabled;
    }

    /**
     * Returns false and changes nothing when the value is null. Otherwise 1 becomes 0 and any
     * other value becomes 1, so 0 becomes 1 and so does 2.
     */
    public boolean toggleAutoFollowEnabled() {
        boolean isSuccess = false;
        if(this.autoFollowEnabled != null) {
            isSuccess = true;
            this.autoFollowEnabled = (autoFollowEnabled == 1) ? 0 : 1;
        }

        return isSuccess;
    }

    public boolean toggleHidePost() {
        this.hide_from_feed_for_this_user = (this.hide_from_feed_for_this_user == 0) ? 0 : 1;
        return (hide_from_feed_for_this_user == 1);
    }

    public boolean toggleLocationShare() {
        int locationShareValue = share_location_with_post_automatically.intValue();
        return locationShareValue != 0;
    }

    /**
     * With isSecret, SECRET becomes PRIVATE and any other value, null included, becomes SECRET.
     * Without it, PRIVATE and PUBLIC swap, any other non-null value such as SECRET stays unchanged
     * but still returns true, and null returns false. Matching is case-sensitive, unlike Group's
     * isAccess* checks.
     */
    public boolean toggleAccess(boolean isSecret) {
        if (isSecret) {
            if (!"SECRET".equals(this.access)) { this.access = "SECRET"; } else { this.access = "PRIVATE"; }
        } else {
            if (this.access != null) {
                if (this.access.equals("PRIVATE")) {
                    this.access = "PUBLIC";
                } else if (this.access.equals("PUBLIC")) {
                    this.access = "PRIVATE";
                }
            } else { return false; }
        }

        return true;
    }

    /**
     * Transient, so Gson never fills it; it holds only what setActiveAndInvitedUsers stored, and
     * stays null until then.
     */
    private transient List<GroupMember> activeAndInvitedUsers;

    public List<GroupMember> getActiveAndInvitedUsers() {
        return activeAndInvitedUsers;
    }

    public void setActiveAndInvitedUsers(List<GroupMember> activeAndInvitedUsers) {
        this.activeAndInvitedUsers = activeAndInvitedUsers;
    }

    public Boolean isEditable() {
        return isEditable;
    }

    public void setIsEditable(Boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Sorts the stored list in place on every call, by numeric id from largest to smallest, so
     * "12" comes before "9" even though a text sort would reverse them. Each id must parse as an
     * int or Integer.valueOf throws NumberFormatException.
     */
    public List<PinnedContent> getPinnedContents() {
        if(pinnedContents!=null)
            Collections.sort(pinnedContents, new Comparator<PinnedContent>() {
                @Override
                public int compare(PinnedContent contentOne, PinnedContent contentTwo) {
                    Integer idOne = Integer.valueOf(contentOne.getId());
                    Integer idTwo = Integer.valueOf(contentTwo.getId());
                    return idTwo.compareTo(idOne);
                }
            });
        return pinnedContents;
    }

    public void setPinnedContents(List<PinnedContent> pinnedContents) {
        this.pinnedContents = pinnedContents;
    }

    public Boolean isAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Scans users in order, and the first member whose user id matches decides the answer. If no
     * member matches, the result is false.
     */
    public boolean isAdmin(String userId) {

        for (GroupMember gm : users) {
            if (userId.equals(gm.getUserId())) {
                return gm.isAdmin();
            }
        }

        return false;
    }

    /**
     * Transient maps filled only through their setters. isMember relies on groupMembersMap when it
     * is set.
     */
    private transient Map<String, ShareBase> groupMembersMap;
    public Map<String, ShareBase> getGroupMembersMap() {
        return groupMembersMap;
    }

    public void setGroupMembersMap(Map<String, ShareBase> groupMembersMap) {
        this.groupMembersMap = groupMembersMap;
    }

    /**
     * A non-null groupMembersMap decides on its own, even when the id appears only in users.
     * Without the map, the users list is scanned, and a null list gives false.
     */
    public boolean isMember(String userId) {
        if(groupMembersMap!=null){
            return groupMembersMap.containsKey(userId);
        }

        if (users != null) {
            for (GroupMember grpMember : users) {
                String id = grpMember.getUserId();
                if (id.equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as toggleAutoFollowEnabled: null is left as it is and returns false, 1 becomes 0,
     * and anything else becomes 1.
     */
    public boolean toggleMembersCanInvite() {
        boolean isSuccess = false;
        if(this.membersCanInvite != null) {
            isSuccess = true;
            if(membersCanInvite == 1) {
                this.membersCanInvite = 0;
            } else {
                this.membersCanInvite = 1;
            }
        }

        return isSuccess;
    }

    private transient Map<String, ShareBase> groupInvitedMap;
    public void setGroupInvitedMap(Map<String, ShareBase> groupInvitedMap) {
        this.groupInvitedMap = groupInvitedMap;
    }

    public Map<String, ShareBase> getGroupInvitedMap() {
        return groupInvitedMap;
    }

    private transient Map<String, ShareBase> postCreators;
    public Map<String, ShareBase> getPostCreators() {
        return postCreators;
    }

    public void setPostCreators(Map<String, ShareBase> postCreators) {
        this.postCreators = postCreators;
    }

    public int getHide_from_feed_for_this_user() {
        return hide_from_feed_for_this_user;
    }

    public void setHide_from_feed_for_this_user(int hide_from_feed_for_this_user) {
        this.hide_from_feed_for_this_user = hide_from_feed_for_this_user;
    }

    public Integer getshare_location_with_post_automatically() {
        return share_location_with_post_automatically;
    }

    public void setshare_location_with_post_automatically(Integer share_location_with_post_automatically) {
        this.share_location_with_post_automatically = share_location_with_post_automatically;
    }

    /**
     * The Group passed in supplies rank, visibility, ownership and share type; this detail
     * supplies the rest, as set out in Group's merging constructor.
     */
    public Group toGroup(Group groups) {
        return new Group(this, groups);
    }

    /**
     * Replaces a null value with 0 in the field itself, so later reads and Group's merging
     * constructor see 0 instead of null.
     */
    public boolean getShowMemberLocation() {
        if(showMemberLocation == null) {
            showMemberLocation = 0;
        }
        return ((showMemberLocation.intValue()) != 0);
    }

    public void setShowMemberLocation(Integer showMemberLocation) {
        this.showMemberLocation = showMemberLocation;
    }

}
