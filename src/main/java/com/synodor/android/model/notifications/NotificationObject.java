/*
 * Data model for a server notification record, built either through the no-argument constructor or
 * through the long constructor from parsed values. The `@SerializedName` annotations give Gson
 * JSON key names that differ from the field names. `actionBy`, `pathIds` and `pathTypes` hold
 * comma-separated strings, and their getters split them on each call; `getResourceId` and
 * `getSubResourceId` take the first and second path ids. `actionByUsers` nests a per-user map of
 * strings built from a `JSONObject`.
 */
package com.synodor.android.model.notifications;

import android.text.TextUtils;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationObject extends ConvoObject {

    /**
     * Empty-string defaults mean an instance from the no-argument constructor reads "" rather than
     * null for these fields until they are set.
     */
    private String pathCreatedBy = "";

    private String accountId = "";
    private String forUser = "";
    private String conversationUid = "";
    private String _explicitType = "";
    private int isArchived = 0;
    private String pathNames = "";
    private String actionBy = "";
    private int version = 0;

    private String pathIds = "";
    private String relationship = "";
    private String notificationId = "";
    private String description = "";
    private String appInstanceId = "";
    private String pathTypes = "";
    private String action = "";

    /**
     * User id mapped to that user's attributes as strings. It becomes null if the constructor's
     * JSON parse fails.
     */
    private HashMap<String, HashMap<String, String>> actionByUsers = new HashMap<>();

    private String notifText = "";
    private String resourceLink = "";
    private int isRead = 0;

    /**
     * Both timestamps are set to the same parsed value in the long constructor, and only setters
     * make them differ.
     */
    private long timestamp;
    private long updateTimestamp;

    /**
     * Only the value 1 counts as deleted in `isDeleted()`.
     */
    @SerializedName("isDeleted") private int isDeleted;
    @SerializedName("thumbnail_name") private String thumbnailName;

    private String data;
    /**
     * The long constructor replaces this with a fresh empty map, so extras are never carried over
     * from its arguments.
     */
    private HashMap<String, String> extras = new HashMap<>();
    private int liked;
    private int muted;

    private int isAtMentioned;

    @SerializedName("is_acknowledgement_post") private int is_acknowledgement_post = 0;

    private String feedId = "";


    public NotificationObject() {
        super();
    }

    /**
     * Fields not among the arguments keep their defaults: liked, muted, `isAtMentioned`,
     * `isDeleted` and `is_acknowledgement_post` stay 0, `feedId` stays "", and `thumbnailName` and
     * `data` stay null.
     */
    public NotificationObject(
            String pathCreatedBy,
            String accountId,
            String forUser,
            String conversationUid,
            String _explicitType,
            int isArchived,
            String pathNames,
            String actionBy,
            int version,
            String timestamp,
            String pathIds,
            String relationship,
            String notificationId,
            String description,
            String appInstanceId,
            String pathTypes,
            String action,
            JSONObject actionByUsers,
            String notifText,
            String resourceLink,
            int isRead) {

        super();
        this.pathCreatedBy = pathCreatedBy;

        this.accountId = accountId;
        this.forUser = forUser;
        this.conversationUid = conversationUid;
        this._explicitType = _explicitType;
        this.isArchived = isArchived;
        this.pathNames = pathNames;
        this.actionBy = actionBy;
        this.version = version;
        long time;
        // `TextUtils.isEmpty` treats null and "" alike, so both yield a time of 0. A non-numeric
        // string makes `Long.valueOf` throw `NumberFormatException`.
        if (TextUtils.isEmpty(timestamp)) {
            time = 0l;
        } else {
            time = Long.valueOf(timestamp);
        }
        this.updateTimestamp = time;
        this.timestamp = time;
        this.pathIds = pathIds;
        this.relationship = relationship;
        this.notificationId = notificationId;
        this.description = description;
        this.appInstanceId = appInstanceId;
        this.pathTypes = pathTypes;
        this.action = action;
        this.actionByUsers = getUserListFromJSON(actionByUsers);
        this.notifText = notifText;
        this.resourceLink = resourceLink;
        this.isRead = isRead;
        extras = new HashMap<>();
    }

    /**
     * Walks two levels: outer keys are user ids, and each inner value is read with `getString`.
     * For example, {"u1":{"name":"Ann"}} becomes {u1={name=Ann}}. Any `JSONException`, such as an
     * outer value that is not an object, discards the partly built map and returns null.
     */
    private HashMap<String, HashMap<String, String>> getUserListFromJSON(JSONObject jsonObject) {
        try {
            HashMap<String, HashMap<String, String>> userList = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()) {
                String userId = keys.next();
                HashMap<String, String> userData = new HashMap<>();
                JSONObject userJson = jsonObject.getJSONObject(userId);
                Iterator<String> userDataKeys = userJson.keys();
                while(userDataKeys.hasNext()) {
                    String key = userDataKeys.next();
                    userData.put(key, userJson.getString(key));
                }
                userList.put(userId, userData);
            }
            return userList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getPathCreatedBy() {
        return pathCreatedBy;
    }

    public void setPathCreatedBy(String pathCreatedBy) {
        this.pathCreatedBy = pathCreatedBy;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getForUser() {
        return forUser;
    }

    public void setForUser(String forUser) {
        this.forUser = forUser;
    }

    public String getConversationUid() {
        return conversationUid;
    }

    public void setConversationUid(String conversationUid) {
        this.conversationUid = conversationUid;
    }

    public String get_explicitType() {
        return _explicitType;
    }

    public void set_explicitType(String _explicitType) {
        this._explicitType = _explicitType;
    }

    public int getIsArchived() {
        return isArchived;
    }

    public void setIsArchived(int isArchived) {
        this.isArchived = isArchived;
    }

    public String getPathNames() {
        return pathNames;
    }

    public void setPathNames(String pathNames) {
        this.pathNames = pathNames;
    }

    /**
     * Builds a new list on each call with no trimming, so "a, b" yields "a" and " b". An empty
     * `actionBy` yields a one-element list holding "".
     */
    public ArrayList<String> getActionBy() {
        ArrayList<String> actionByList = new ArrayList<>();
        Collections.addAll(actionByList, this.actionBy.split(","));
        return actionByList;
    }

    public void setActionBy(String actionBy) {
        this.actionBy = actionBy;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getPathIds() {
        return pathIds;
    }

    public void setPathIds(String pathIds) {
        this.pathIds = pathIds;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String getPathTypes() {
        return pathTypes;
    }

    public void setPathTypes(String pathTypes) {
        this.pathTypes = pathTypes;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public HashMap<String, HashMap<String, String>> getActionByUsers() {
        return actionByUsers;
    }

    public void setActionByUsers(HashMap<String, HashMap<String, String>> actionByUsers) {
        this.actionByUsers = actionByUsers;
    }

    public String getNotifText() {
        return notifText;
    }

    public void setNotifText(String notifText) {
        this.notifText = notifText;
    }

    public String getResourceLink() {
        return resourceLink;
    }

    public void setResourceLink(String resourceLink) {
        this.resourceLink = resourceLink;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * First comma-separated element, e.g. "p1,c2" gives "p1"; an empty `pathIds` gives "".
     */
    public String getResourceId() {
        if (pathIds != null) {
            return pathIds.split(",")[0];
        }

        return null;
    }

    public String getSubResourceId() {
        // Splits once for the length check and again to read the element. Because `split` drops
        // trailing empty strings, "p1," has length 1 and returns null; "p1,c2,x" returns "c2".
        if (pathIds != null && pathIds.split(",").length > 1) {
            return pathIds.split(",")[1];
        }

        return null;
    }

    public String getResourceType() {

        if (pathTypes != null) {
            // Strips brackets and double quotes from the first element, so a JSON-array-style
            // string such as ["post","comment"] gives post.
            return pathTypes.split(",")[0].replace("[", "").replace("]", "").replace("\"", "");
        }

        return null;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isDeleted() {
        return isDeleted == 1;
    }

    public int getMuted() {
        return muted;
    }

    public void setMuted(int muted) {
        this.muted = muted;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getIsAtMentioned() {
        return isAtMentioned;
    }

    public void setIsAtMentioned(int isAtMentioned) {
        this.isAtMentioned = isAtMentioned;
    }

    public int getIsAcknowledgementPost() {
        return is_acknowledgement_post;
    }

    /**
     * Takes an `Integer` that is unboxed into the int field, so a null argument throws
     * `NullPointerException`.
     */
    public void setIsAcknowledgementPost(Integer is_acknowledgement_post) {
        this.is_acknowledgement_post = is_acknowledgement_post;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
