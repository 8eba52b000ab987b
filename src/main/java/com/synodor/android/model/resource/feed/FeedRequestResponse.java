/*
 * Models the body of a feed response as Gson reads it: a list of feed items, string-keyed maps of
 * groups and users, pinned content, and three revision-number strings. The class has no logic
 * beyond its accessors. Its getters return the stored collections themselves.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FeedRequestResponse extends ConvoObject {

    /**
     * The list and both maps start empty, so they can be iterated when the JSON omits their keys.
     * pinnedContents has no initializer and stays null in that case.
     */
    @SerializedName("feed_items")
    private List<FeedItem> feedItems = new LinkedList<>();

    @SerializedName("groups")
    private Map<String, Group> groups = new HashMap<>();

    @SerializedName("users")
    private Map<String, User> users = new HashMap<>();

    /**
     * Revision numbers are kept as the strings received; nothing here parses or compares them.
     */
    @SerializedName("account_contacts_revision_number")
    private String accountContactsRevisionNumber;

    @SerializedName("account_revision_number")
    private String accountRevisionNumber;

    @SerializedName("pinned_items")
    private List<PinnedContent> pinnedContents;

    @SerializedName("account_user_revision_number")
    private String accountUserRevisionNumber;

    public String getAccountContactsRevisionNumber() {
        return accountContactsRevisionNumber;
    }

    public void setAccountContactsRevisionNumber(String accountContactsRevisionNumber) {
        this.accountContactsRevisionNumber = accountContactsRevisionNumber;
    }

    public String getAccountRevisionNumber() {
        return accountRevisionNumber;
    }

    public void setAccountRevisionNumber(String accountRevisionNumber) {
        this.accountRevisionNumber = accountRevisionNumber;
    }

    public String getAccountUserRevisionNumber() {
        return accountUserRevisionNumber;
    }

    public void setAccountUserRevisionNumber(String accountUserRevisionNumber) {
        this.accountUserRevisionNumber = accountUserRevisionNumber;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this response.
     */
    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    public void setFeedItems(List<FeedItem> feedItems) {
        this.feedItems = feedItems;
    }

    public Map<String, Group> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, Group> groups) {
        this.groups = groups;
    }

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    public List<PinnedContent> getPinnedContents() {
        return pinnedContents;
    }

    public void setPinnedContents(final List<PinnedContent> pinnedContents) {
        this.pinnedContents = pinnedContents;
    }
}
