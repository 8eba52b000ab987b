/*
 * Shared base for feed resources that holds creation, state, tag, sharing and permission metadata
 * and answers permission questions from it. Two copy paths, the copying constructor and update,
 * move the same set of fields from another FeedBase, so both must change together when a field is
 * added. Permission checks read one of two bit fields, the general permissions or the logged-in
 * user's, and test them against the CAN_* masks; edit and comment checks also pass whenever the
 * current login data reports a starter, while the view check does not.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.google.gson.annotations.SerializedName;

public class FeedBase extends ConvoObject {

    @SerializedName("created_by")
    private String created_by;

    @SerializedName("origin")
    private int origin;

    @SerializedName("state")
    private String state;

    @SerializedName("created_date")
    private String created_date;

    @SerializedName("deleted")
    private int deleted;

    @SerializedName("draft")
    private int draft;

    @SerializedName("starred")
    private int starred;

    @SerializedName("muted")
    private int muted;

    @SerializedName("tags")
    private String tags;

    @SerializedName("hide_from_feed")
    private String hide_from_feed;

    @SerializedName("permissions_changed_by")
    private String permissions_changed_by;

    @SerializedName("permissions_change_date")
    private String permissions_change_date;

    @SerializedName("permissions")
    private int permissions;

    /**
     * Defaults to 7, all three permission bits, so when the payload lacks this key the logged-in
     * user may edit and comment.
     */
    @SerializedName("logged_in_user_permissions")
    private int loggedInUserPermissions = 7;

    @SerializedName("can_change_permissions")
    private int can_change_permissions;

    /**
     * Defaults to 1, so sharing counts as enabled when the payload lacks the key.
     */
    @SerializedName("enable_sharing")
    private int enable_sharing =1;

    @SerializedName("last_shared_timestamp")
    private String last_shared_timestamp;

    @SerializedName("last_shared_by")
    private String last_shared_by;

    /**
     * Strings become empty and flags 0; permissions stays 0, so canView(false) is false, while
     * loggedInUserPermissions keeps its default 7.
     */
    public FeedBase() {
        created_by = "";
        created_date = "";
        deleted = 0;
        draft = 0;
        starred = 0;
        muted = 0;
        tags = "";
        hide_from_feed = "";
    }

    /**
     * Copies each field declared in this class through its setter, so a subclass that overrides a
     * setter has that override run during construction.
     */
    public FeedBase(FeedBase origin) {
        setCreatedBy(origin.getCreatedBy());
        setCreatedDate(origin.getCreatedDate());
        setDeleted(origin.getDeleted());
        setDraft(origin.getDraft());
        setStarred(origin.getStarred());
        setMuted(origin.getMuted());
        setTags(origin.getTags());
        setHideFromFeed(origin.getHideFromFeed());
        setPermissionsChangedBy(origin.getPermissionsChangedBy());
        setPermissionsChangeDate(origin.getPermissionsChangeDate());
        setCanChangePermissions(origin.getCanChangePermissions());
        setPermissions(origin.getPermissions());
        setLoggedInUserPermissions(origin.getLoggedInUserPermissions());
        setOrigin(origin.getOrigin());
        setState(origin.getState());
        setEnable_sharing(origin.getEnable_sharing());
        setLast_shared_by(origin.getLast_shared_by());
        setLast_shared_timestamp(origin.getLast_shared_timestamp());
    }


    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreatedBy() {
        return created_by;
    }

    public void setCreatedBy(String created_by) {
        this.created_by = created_by;
    }

    public String getCreatedDate() {
        return created_date;
    }

    public void setCreatedDate(String created_date) {
        this.created_date = created_date;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getDraft() {
        return draft;
    }

    public void setDraft(int draft) {
        this.draft = draft;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Same field list as the copying constructor, applied to an existing object; fields declared
     * only in a subclass of origin are not copied.
     */
    public void update(FeedBase origin) {
        this.setCreatedBy(origin.getCreatedBy());
        this.setCreatedDate(origin.getCreatedDate());
        this.setDeleted(origin.getDeleted());
        this.setDraft(origin.getDraft());
        this.setStarred(origin.getStarred());
        this.setMuted(origin.getMuted());
        this.setTags(origin.getTags());
        this.setHideFromFeed(origin.getHideFromFeed());
        this.setPermissionsChangedBy(origin.getPermissionsChangedBy());
        this.setPermissionsChangeDate(origin.getPermissionsChangeDate());
        this.setCanChangePermissions(origin.getCanChangePermissions());
        this.setPermissions(origin.getPermissions());
        this.setLoggedInUserPermissions(origin.getLoggedInUserPermissions());
        this.setOrigin(origin.getOrigin());
        this.setState(origin.getState());
        this.setEnable_sharing(origin.getEnable_sharing());
        this.setLast_shared_timestamp(origin.getLast_shared_timestamp());
        this.setLast_shared_by(origin.getLast_shared_by());
    }

    /**
     * Any positive value counts as deleted, e.g. 2 gives true; 0 and negatives give false.
     */
    public boolean isDeleted() {
        return deleted > 0;
    }

    public int getStarred() {
        return starred;
    }

    public void setStarred(int starred) {
        this.starred = starred;
    }

    public int getMuted() {
        return muted;
    }

    public void setMuted(int muted) {
        this.muted = muted;
    }

    public String getHideFromFeed() {
        return hide_from_feed;
    }

    public void setHideFromFeed(String hide_from_feed) {
        this.hide_from_feed = hide_from_feed;
    }

    public String getPermissionsChangedBy() {
        return permissions_changed_by;
    }

    public void setPermissionsChangedBy(String permissions_changed_by) {
        this.permissions_changed_by = permissions_changed_by;
    }

    public String getPermissionsChangeDate() {
        return permissions_change_date;
    }

    public void setPermissionsChangeDate(String permissions_change_date) {
        this.permissions_change_date = permissions_change_date;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getLoggedInUserPermissions() {
        return loggedInUserPermissions;
    }

    public void setLoggedInUserPermissions(int loggedInUserPermissions) {
        this.loggedInUserPermissions = loggedInUserPermissions;
    }

    public int getCanChangePermissions() {
        return can_change_permissions;
    }

    public void setCanChangePermissions(int canChangePermissions) {
        this.can_change_permissions = canChangePermissions;
    }

    /**
     * True only for exactly 1; other non-zero values such as 2 give false.
     */
    public boolean canChangePermissions() {
        return can_change_permissions == 1;
    }

    /**
     * Bit masks: 7 is bits 1, 2 and 4, 3 is bits 1 and 2, 1 is bit 1; CAN_SHARE has the same value
     * as CAN_VIEW but is tested against enable_sharing instead.
     */
    public static final int CAN_EDIT_AND_COMMENT = 7;
    public static final int CAN_COMMENT = 3;
    public static final int CAN_VIEW = 1;
    public static final int CAN_SHARE = 1;

    /**
     * Chooses the logged-in user's bits or the general bits, then grants when the login is a
     * starter or all three mask bits are set; e.g. bits 3 give 3 & 7 = 3, not 7, so false, while 7
     * gives true. Null login data skips the starter bypass.
     */
    public boolean canEditAndComment(boolean loggedInUser) {
        final int permissionBits = loggedInUser ? loggedInUserPermissions : permissions;

        LoginData loginData = LoginInformation.getCurrentLoginData();
        return (loginData != null && loginData.isStarter()) || ((permissionBits & CAN_EDIT_AND_COMMENT) == CAN_EDIT_AND_COMMENT);
    }

    /**
     * Tests only the lowest bit of enable_sharing, so 3 passes here while isSharingEnable, which
     * needs exactly 1, returns false for 3; a starter login always passes.
     */
    public boolean canShareEnableByDefault(){
        LoginData loginData = LoginInformation.getCurrentLoginData();
        return (loginData != null && loginData.isStarter()) || ((enable_sharing & CAN_SHARE) == CAN_SHARE);
    }

    /**
     * Needs both bits of 3; e.g. bits 5 give 5 & 3 = 1, so false unless the login is a starter,
     * while 7 or 3 gives true.
     */
    public boolean canComment(boolean loggedInUser) {
        final int permissionBits = loggedInUser ? loggedInUserPermissions : permissions;
        LoginData loginData = LoginInformation.getCurrentLoginData();
        return (loginData != null && loginData.isStarter()) || ((permissionBits & CAN_COMMENT) == CAN_COMMENT);
    }

    /**
     * No starter bypass: only bit 1 decides, so 6 gives false and 1 gives true even for a starter.
     */
    public boolean canView(boolean loggedInUser) {
        final int permissionBits = loggedInUser ? loggedInUserPermissions : permissions;
        return ((permissionBits & CAN_VIEW) == CAN_VIEW);
    }

    /**
     * Same result as canEditAndComment, so edit is never granted without comment permission.
     */
    public boolean canEdit(boolean loggedInUser) {
        return canEditAndComment(loggedInUser);
    }

    public int getEnable_sharing() {
        return enable_sharing;
    }

    public void setEnable_sharing(int enable_sharing) {
        this.enable_sharing = enable_sharing;
    }

    public String getLast_shared_timestamp() {
        return last_shared_timestamp;
    }

    public void setLast_shared_timestamp(String last_shared_timestamp) {
        this.last_shared_timestamp = last_shared_timestamp;
    }

    public String getLast_shared_by() {
        return last_shared_by;
    }

    public void setLast_shared_by(String last_shared_by) {
        this.last_shared_by = last_shared_by;
    }

    /**
     * True only when enable_sharing equals 1 exactly, stricter than the bit test in
     * canShareEnableByDefault.
     */
    public boolean isSharingEnable(){
        if(enable_sharing==1){
            return true ;
        }else{
            return false ;
        }
    }
}
