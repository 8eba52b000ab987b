/*
 * Holds the display state of a feed title bar: two button visibility flags, whether a filtered
 * view is active with its title, and user and group ids. All of it is plain fields with getters
 * and setters and no cross-checks.
 */
package com.synodor.android.model;

public class FeedTitleBar {

    public static final String TITLE_NEWS_FEED = "News Feed";

    /**
     * A new instance shows the new-post button, hides the manage-group button and starts
     * unfiltered.
     */
    private boolean manageGroupBtnFlag = false;
    private boolean newPostBtnFlag = true;
    private boolean isFilteredView = false;
    /**
     * The title defaults to TITLE_NEWS_FEED even while isFilteredView is false, so it is never
     * null unless set to null.
     */
    private String filteredViewTitle = TITLE_NEWS_FEED;
    /**
     * Ids start as empty strings rather than null, so callers can compare or call string methods
     * on them without a null check.
     */
    private String userId = "";
    private String groupId = "";

    public boolean isManageGroupBtnFlag() {
        return manageGroupBtnFlag;
    }

    public void setManageGroupBtnFlag(boolean manageGroupBtnFlag) {
        this.manageGroupBtnFlag = manageGroupBtnFlag;
    }

    public boolean isNewPostBtnFlag() {
        return newPostBtnFlag;
    }

    public void setNewPostBtnFlag(boolean newPostBtnFlag) {
        this.newPostBtnFlag = newPostBtnFlag;
    }

    public boolean isFilteredView() {
        return isFilteredView;
    }

    public void setFilteredView(boolean filteredView) {
        isFilteredView = filteredView;
    }

    public String getFilteredViewTitle() {
        return filteredViewTitle;
    }

    public void setFilteredViewTitle(String filteredViewTitle) {
        this.filteredViewTitle = filteredViewTitle;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
