/*
 * Carries a user's notification settings as int fields, each read from the snake_case JSON key
 * named in its annotation. A ten-argument constructor fills the per-event settings, and a getter
 * and setter pair exposes each of the twelve fields. The two enable fields are not constructor
 * parameters. No method checks or limits the values.
 */
package com.synodor.android.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class GetNotificationSettingsResponse extends ConvoObject {

    /**
     * Each annotation fixes the JSON key, so a Java field can be renamed freely, but the
     * annotation string must stay identical to the key the server sends.
     */
    @SerializedName("notify_comments_on_my_posts")
    private int notifyCommentsOnMyPosts;

    @SerializedName("notify_comments_on_directs")
    private int notifyCommentsOnDirects;

    @SerializedName("notify_likes")
    private int notifyLikes;

    @SerializedName("notify_new_group_share")
    private int notifyNewGroupShare;

    @SerializedName("notify_new_follower")
    private int notifyNewFollower;

    @SerializedName("notify_incoming_chats")
    private int notifyIncomingChats;

    @SerializedName("notify_invites_acceptances")
    private int notifyInvitesAcceptances;

    @SerializedName("notify_comments_on_posts_i_comment_on")
    private int notifyCommentsOnPostsICommentOn;

    @SerializedName("notify_directs_and_mentions")
    private int notifyDirectsAndMentions;

    /**
     * This field and enableEmailNotifications are not constructor arguments. In an object built
     * through the constructor they stay 0 until their setters run or they are filled from JSON.
     */
    @SerializedName("enable_device_notifications")
    private int enableDeviceNotifications;

    @SerializedName("enable_email_notifications")
    private int enableEmailNotifications;

    /**
     * Unlike the other fields, this one keeps its JSON key's snake_case spelling, and so do its
     * accessors, getNotify_sms_messages and setNotify_sms_messages.
     */
    @SerializedName("notify_sms_messages")
    private int notify_sms_messages;


    /**
     * Arguments are positional and follow the field order, leaving out the two enable fields, with
     * sms last. Because all ten are int, swapping two of them still compiles and silently stores
     * values under the wrong settings, so callers must keep this exact order.
     */
    public GetNotificationSettingsResponse(int notifyCommentsOnMyPosts, int notifyCommentsOnDirects,
                                           int notifyLikes, int notifyNewGroupShare, int notifyNewFollower,
                                           int notifyIncomingChats, int notifyInvitesAcceptances,
                                           int notifyCommentsOnPostsICommentOn, int notifyDirectsAndMentions, int notify_sms_messages) {
        this.notifyCommentsOnMyPosts = notifyCommentsOnMyPosts;
        this.notifyCommentsOnMyPosts = notifyCommentsOnMyPosts;
        this.notifyCommentsOnDirects = notifyCommentsOnDirects;
        this.notifyLikes = notifyLikes;
        this.notifyNewGroupShare = notifyNewGroupShare;
        this.notifyNewFollower = notifyNewFollower;
        this.notifyIncomingChats = notifyIncomingChats;
        this.notifyInvitesAcceptances = notifyInvitesAcceptances;
        this.notifyCommentsOnPostsICommentOn = notifyCommentsOnPostsICommentOn;
        this.notifyDirectsAndMentions = notifyDirectsAndMentions;
        this.notify_sms_messages = notify_sms_messages;
    }

    /**
     * Each accessor below is a direct read or write with no range check, so any int, including
     * negatives, is stored and returned unchanged.
     */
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

    public int getNotifyLikes() {
        return notifyLikes;
    }

    public void setNotifyLikes(int notifyLikes) {
        this.notifyLikes = notifyLikes;
    }

    public int getNotifyNewGroupShare() {
        return notifyNewGroupShare;
    }

    public void setNotifyNewGroupShare(int notifyNewGroupShare) {
        this.notifyNewGroupShare = notifyNewGroupShare;
    }

    public int getNotify_sms_messages() {
        return notify_sms_messages;
    }

    public void setNotify_sms_messages(int notify_sms_messages) {
        this.notify_sms_messages = notify_sms_messages;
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

    /**
     * For a constructor-built instance this returns 0 until setEnableDeviceNotifications is
     * called, since the constructor never assigns it.
     */
    public int getEnableDeviceNotifications() {
        return enableDeviceNotifications;
    }

    public void setEnableDeviceNotifications(int enableDeviceNotifications) {
        this.enableDeviceNotifications = enableDeviceNotifications;
    }

    /**
     * Behaves like the device flag above: never set by the constructor, so it reads 0 until
     * assigned.
     */
    public int getEnableEmailNotifications() {
        return enableEmailNotifications;
    }

    public void setEnableEmailNotifications(int enableEmailNotifications) {
        this.enableEmailNotifications = enableEmailNotifications;
    }
}
