/*
 * Carries the user's notification preferences as eleven int fields on top of MultiParams. Each
 * field is tied to a snake_case JSON key by a Gson SerializedName annotation. That annotation, not
 * the Java field name, decides the wire key. The only constructor takes all eleven values in the
 * same order as the field declarations. Every value also has its own getter and setter for changes
 * after construction.
 */
package com.synodor.android.model;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class NotificationSettingsData extends MultiParams {
    /**
     * Gson reads and writes these fields under the annotation strings. Renaming a Java field
     * leaves the JSON unchanged, but editing an annotation changes the key the server sees.
     */
    @SerializedName("notify_comments_on_my_posts")
    private int notifyCommentsOnMyPosts;
    @SerializedName("notify_comments_on_directs")
    private int notifyCommentsOnDirects;
    @SerializedName("notify_new_group_share")
    private int notifyNewGroupShare;
    @SerializedName("notify_new_follower")
    private int notifyNewFollower;
    @SerializedName("notify_incoming_chats")
    private int notifyIncomingChats;

    /**
     * This field keeps an underscore name, unlike its neighbours. That is why its accessors are
     * getNotify_sms_messages and setNotify_sms_messages rather than camel case.
     */
    @SerializedName("notify_sms_messages")
    private int notify_sms_messages;
    @SerializedName("notify_invites_acceptances")
    private int notifyInvitesAcceptances;
    @SerializedName("notify_comments_on_posts_i_comment_on")
    private int notifyCommentsOnPostsICommentOn;
    @SerializedName("notify_directs_and_mentions")
    private int notifyDirectsAndMentions;
    /**
     * The two enable_* values are stored separately from the per-event notify_* values. Nothing in
     * this class links them or checks one against the other.
     */
    @SerializedName("enable_device_notifications")
    private int enableDeviceNotifications;
    @SerializedName("enable_email_notifications")
    private int enableEmailNotifications;

    /**
     * All eleven parameters are ints and positional, so swapping two of them compiles without
     * error and quietly mixes up settings. For example, the sixth argument goes to
     * notify_sms_messages and the seventh to notifyInvitesAcceptances.
     */
    public NotificationSettingsData(int notifyCommentsOnMyPosts, int notifyCommentsOnDirects, int notifyNewGroupShare, int notifyNewFollower, int notifyIncomingChats, int notify_sms_messages, int notifyInvitesAcceptances, int notifyCommentsOnPostsICommentOn, int notifyDirectsAndMentions, int enableDeviceNotifications, int enableEmailNotifications) {
        this.notifyCommentsOnMyPosts = notifyCommentsOnMyPosts;
        this.notifyCommentsOnDirects = notifyCommentsOnDirects;
        this.notifyNewGroupShare = notifyNewGroupShare;
        this.notifyNewFollower = notifyNewFollower;
        this.notifyIncomingChats = notifyIncomingChats;
        this.notify_sms_messages = notify_sms_messages;
        this.notifyInvitesAcceptances = notifyInvitesAcceptances;
        this.notifyCommentsOnPostsICommentOn = notifyCommentsOnPostsICommentOn;
        this.notifyDirectsAndMentions = notifyDirectsAndMentions;
        this.enableDeviceNotifications = enableDeviceNotifications;
        this.enableEmailNotifications = enableEmailNotifications;
    }

    public int getNotify_sms_messages() {
        return notify_sms_messages;
    }

    public void setNotify_sms_messages(int notify_sms_messages) {
        this.notify_sms_messages = notify_sms_messages;
    }

    public int getNotifyCommentsOnMyPosts() {
        return notifyCommentsOnMyPosts;
    }

    public void setNotifyCommentsOnMyPosts(int notifyCommentsOnMyPosts) {
        this.notifyCommentsOnMyPosts = notifyCommentsOnMyPosts;
    }

    public int getNotifyCommentsOnDirects() {
        return notifyCommentsOnDirects;
    }

    public void setNotifyCommentsOnDirects(int notifyCommentsOnDirects) {
        this.notifyCommentsOnDirects = notifyCommentsOnDirects;
    }

    public int getNotifyNewGroupShare() {
        return notifyNewGroupShare;
    }

    public void setNotifyNewGroupShare(int notifyNewGroupShare) {
        this.notifyNewGroupShare = notifyNewGroupShare;
    }

    public int getNotifyNewFollower() {
        return notifyNewFollower;
    }

    public void setNotifyNewFollower(int notifyNewFollower) {
        this.notifyNewFollower = notifyNewFollower;
    }

    public int getNotifyIncomingChats() {
        return notifyIncomingChats;
    }

    public void setNotifyIncomingChats(int notifyIncomingChats) {
        this.notifyIncomingChats = notifyIncomingChats;
    }

    public int getNotifyInvitesAcceptances() {
        return notifyInvitesAcceptances;
    }

    public void setNotifyInvitesAcceptances(int notifyInvitesAcceptances) {
        this.notifyInvitesAcceptances = notifyInvitesAcceptances;
    }

    public int getNotifyCommentsOnPostsICommentOn() {
        return notifyCommentsOnPostsICommentOn;
    }

    public void setNotifyCommentsOnPostsICommentOn(int notifyCommentsOnPostsICommentOn) {
        this.notifyCommentsOnPostsICommentOn = notifyCommentsOnPostsICommentOn;
    }

    public int getNotifyDirectsAndMentions() {
        return notifyDirectsAndMentions;
    }

    public void setNotifyDirectsAndMentions(int notifyDirectsAndMentions) {
        this.notifyDirectsAndMentions = notifyDirectsAndMentions;
    }

    public int getEnableDeviceNotifications() {
        return enableDeviceNotifications;
    }

    public void setEnableDeviceNotifications(int enableDeviceNotifications) {
        this.enableDeviceNotifications = enableDeviceNotifications;
    }

    public int getEnableEmailNotifications() {
        return enableEmailNotifications;
    }

    public void setEnableEmailNotifications(int enableEmailNotifications) {
        this.enableEmailNotifications = enableEmailNotifications;
    }
}
