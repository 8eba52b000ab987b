package com.synodor.android.model.share.group;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.share.user.User;

import java.util.Map;

/**
 * A post pinned to a group.
 */
public class PinnedContent extends ConvoObject {
    @SerializedName("id")
    private String id;
    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("resource_name")
    private String resourceName;
    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;
    @SerializedName("user_id")
    private String userId;
    private transient User user;
    private transient Map<String, User> users;
    private transient Map<String, Group> groups;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /** The users and groups of the feed response this pin came with. */
    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    public void setGroups(Map<String, Group> groups) {
        this.groups = groups;
    }

    /** The user of the given id from the response's users, else the user held here when it has that id, else null. */
    public User getUserFromId(String userId) {
        if (users != null && userId != null && users.get(userId) != null) {
            return users.get(userId);
        }
        return user != null && userId != null && userId.equals(user.getId()) ? user : null;
    }
}
