/*
 * Request model for creating a group: setters fill permission flags, member lists and text fields,
 * and Gson maps each to its snake_case key. The constructor gives every field a non-null default,
 * so an unset field is sent as empty text, an empty list, false, 0 or 1 rather than being left
 * out.
 */
package com.synodor.android.model.group;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupRequest extends ConvoObject {

    @SerializedName("auto_follow")
    private boolean autoFollow;
    @SerializedName("access")
    private String access;
    @SerializedName("description")
    private String description;
    @SerializedName("members_can_invite_others")
    private boolean membersCanInviteOthers;
    /**
     * Boxed Integer, so unlike the boolean flags above it can hold null after
     * setMembers_can_leave(null); the constructor starts it at 1.
     */
    @SerializedName("members_can_leave")
    private Integer members_can_leave;
    @SerializedName("members_can_post")
    private Integer members_can_post;
    @SerializedName("method")
    private String method;
    @SerializedName("name")
    private String name;
    @SerializedName("users_to_invite")
    private List<String> usersToInvite;
    /**
     * Stored as an Integer and read as a boolean through getShowMemberLocation; the JSON key
     * show_mem_loc_and_movement differs from the field name.
     */
    @SerializedName("show_mem_loc_and_movement")
    private Integer showMemberLocation;
    @SerializedName("members_allowed_to_post")
    private List<String> members_allowed_to_post;

    public CreateGroupRequest() {
        method = "";
        name = "";
        description = "";
        access = "";
        members_can_leave = 1;
        members_can_post = 1;
        autoFollow = false;
        membersCanInviteOthers = false;
        usersToInvite = new ArrayList<>();
        members_allowed_to_post = new ArrayList<>();
        showMemberLocation = 0;
    }

    public List<String> getMembers_allowed_to_post() {
        return members_allowed_to_post;
    }

    public void setMembers_allowed_to_post(List<String> members_allowed_to_post) {
        this.members_allowed_to_post = members_allowed_to_post;
    }

    public Integer getMembers_can_leave() {
        return members_can_leave;
    }

    public void setMembers_can_leave(Integer members_can_leave) {
        this.members_can_leave = members_can_leave;
    }

    public Integer getMembers_can_post() {
        return members_can_post;
    }

    public void setMembers_can_post(Integer members_can_post) {
        this.members_can_post = members_can_post;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean isAutoFollow() {
        return autoFollow;
    }

    public void setAutoFollow(boolean autoFollow) {
        this.autoFollow = autoFollow;
    }

    public boolean isMembersCanInviteOthers() {
        return membersCanInviteOthers;
    }

    public void setMembersCanInviteOthers(boolean membersCanInviteOthers) {
        this.membersCanInviteOthers = membersCanInviteOthers;
    }

    public List<String> getUsersToInvite() {
        return usersToInvite;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list change what is sent; passing
     * null replaces the empty default.
     */
    public void setUsersToInvite(List<String> usersToInvite) {
        this.usersToInvite = usersToInvite;
    }

    /**
     * Any nonzero value reads as true, e.g. 2 gives true and 0 gives false. A null stored through
     * the setter is first replaced by 0, so this getter also writes the field.
     */
    public boolean getShowMemberLocation() {
        if (showMemberLocation == null) {
            showMemberLocation = 0;
        }

        if (showMemberLocation == 0) {
            return false;
        }
        return true;
    }

    public void setShowMemberLocation(Integer showMemberLocation) {
        this.showMemberLocation = showMemberLocation;
    }

    /**
     * Unboxes directly, so it needs a non-null value: the constructor's 0, a later set value, or a
     * prior call to getShowMemberLocation after a null was set.
     */
    public int getShowMemberLocationInt() {
        return this.showMemberLocation;
    }
}
