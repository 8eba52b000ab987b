/*
 * Holds one notification ready for display: preformatted text and time strings, avatar sources, a
 * type icon, read, liked, muted and mentioned flags, and the target a tap should open, given as an
 * action code plus resource, sub-resource, user and conversation ids. Every member is a plain
 * field accessor except getThumbnailURL, which builds an image path from the tap target's resource
 * id and type together with thumbnailName. No accessor reads another field, so fields may be set
 * in any order. The resource type must be set before a thumbnail URL is asked for.
 */
package com.synodor.android.model.notifications;

import android.graphics.drawable.BitmapDrawable;

import com.synodor.android.util.FileUtils;
import com.synodor.android.util.ResourceUtils;

public class NotificationObjectPresentable {
    private String id;
    private String conversationUid;
    private String appInstanceId;
    private String notificationText;
    private String timeString;
    private String headerTimeString;
    private String dp;
    private String profileImageUrl;

    /**
     * Marked transient, so Java serialization, and Gson under its default settings, skip the
     * rendered drawable. After an object is restored from either form this is null until
     * setInitials is called again.
     */
    private transient BitmapDrawable initials;
    private String typeIcon;

    /**
     * A plain int code with no constants in this class; it reads 0 until setOnClickAction is
     * called.
     */
    private int onClickAction;
    private String onClickResourceId;
    private String onClickResourceType;
    private String onClickSubResourceId;
    private String onClickActionByUserId;
    private String onClickConversationId;

    private String likeItem;

    private boolean isRead;

    private boolean liked;

    private boolean muted;
    private boolean atMentioned;

    /**
     * Stored apart from timeString and headerTimeString; this class derives none of the three from
     * another, so each must be set on its own.
     */
    private String originalTime;
    private String thumbnailName;
    private int version;

    private String link;
    private String action;

    /**
     * These defaults mean an object that never had them set reports a non-acknowledgement post
     * with an empty, not null, feed id.
     */
    private boolean is_acknowledgement_post=false;
    private String feedId="";


    public boolean isLiked() {
        return liked;
    }

    /**
     * Reads conversationUid, which is separate from onClickConversationId; setting one never
     * changes the other.
     */
    public String getConversationUId() {
        return conversationUid;
    }

    public void setConversationUId(String conversationUid) {
        this.conversationUid = conversationUid;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String text) {
        this.notificationText = text;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public BitmapDrawable getInitials() {
        return initials;
    }

    public void setInitials(BitmapDrawable initials) {
        this.initials = initials;
    }

    public int getOnClickAction() {
        return onClickAction;
    }

    public void setOnClickAction(int onClickAction) {
        this.onClickAction = onClickAction;
    }

    public String getOnClickResourceId() {
        return onClickResourceId;
    }

    public void setOnClickResourceId(String onClickResourceId) {
        this.onClickResourceId = onClickResourceId;
    }

    public String getOnClickResourceType() {
        return onClickResourceType;
    }

    public void setOnClickResourceType(String onClickResourceType) {
        this.onClickResourceType = onClickResourceType;
    }

    public String getOnClickSubResourceId() {
        return onClickSubResourceId;
    }

    public void setOnClickSubResourceId(String onClickSubResourceId) {
        this.onClickSubResourceId = onClickSubResourceId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOnClickConversationId() {
        return onClickConversationId;
    }

    public void setOnClickConversationId(String onClickConversationId) {
        this.onClickConversationId = onClickConversationId;
    }

    public String getOnClickActionByUserId() {
        return onClickActionByUserId;
    }

    public void setOnClickActionByUserId(String onClickActionByUserId) {
        this.onClickActionByUserId = onClickActionByUserId;
    }

    public String getLikeItem() {
        return likeItem;
    }

    public void setLikeItem(String likeItem) {
        this.likeItem = likeItem;
    }

    public String getHeaderTimeString() {
        return headerTimeString;
    }

    public void setHeaderTimeString(String headerTimeString) {
        this.headerTimeString = headerTimeString;
    }

    public String getOriginalTime() {
        return originalTime;
    }

    public void setOriginalTime(String originalTime) {
        this.originalTime = originalTime;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Passes the click resource id, thumbnailName, whether ResourceUtils.isLink treats the
     * resource type as a link, and that same type parsed as an integer. The type must hold a
     * decimal integer string: a null or non-numeric value makes Integer.valueOf throw
     * NumberFormatException, so FileUtils is never reached.
     */
    public String getThumbnailURL() {
        return FileUtils.getImageThumbnailPath(getOnClickResourceId(), thumbnailName, ResourceUtils.isLink(this.onClickResourceType), Integer.valueOf(this.onClickResourceType));
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setProfileImageUrl(String url) {
        this.profileImageUrl = url;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setAtMentioned(boolean atMentioned) {
        this.atMentioned = atMentioned;
    }

    public boolean isAtMentioned() {
        return this.atMentioned;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setIsAcknowledgementPost(boolean is_acknowledgement_post) {
        this.is_acknowledgement_post = is_acknowledgement_post;
    }


    public boolean isAcknowledgementPost() {
        return is_acknowledgement_post;
    }

    public String getFeedId() {
        return feedId;
    }


    /**
     * A null argument is stored as is and replaces the empty-string default.
     */
    public void setFeedId(String feedid) {
         this.feedId=feedid;
    }
}
