package com.synodor.android.model.notifications;

import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.session.LoginInformation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ping reply: the notification count plus per-account flags and limits.
 */
public class NotificationResponsePing extends ConvoResponseBase {

    @SerializedName("data")
    private IpnInfoData data;

    public IpnInfoData getData() {
        return data;
    }

    public void setData(IpnInfoData data) {
        this.data = data;
    }

    /**
     * Only ipn_info is copied from the argument. The new IpnInfoData is bound to this response,
     * and every other field keeps the initial value declared in IpnInfoData. A null data argument
     * throws NullPointerException here.
     */
    public NotificationResponsePing(int code, String message, int pageInfoPageNumber, int pageInfoPageSize, String requestId, String failReason, IpnInfoData data) {
        super(code, message, pageInfoPageNumber, pageInfoPageSize, requestId, failReason);
        this.data = new IpnInfoData();
        this.data.ipn_info = data.ipn_info;
    }

    /**
     * Non-static inner class, so every instance holds a reference to an enclosing
     * NotificationResponsePing. The initial values below hold for objects built with new, as in
     * the constructor.
     */
    public class IpnInfoData {
        public IpnInfo ipn_info;

        /**
         * No initializer and package-private, so it starts at 0.
         */
        @SerializedName("can_user_create_acknowledgement_posts")
        int canUserCreateAckPosts;

        /**
         * The JSON key says count, but it holds a list of per-account unread counts.
         */
        @SerializedName("account_notifs_count")
        public List<NetworksPushCounts> networksPushCounts;

        /**
         * The int fields below act as 0/1 flags, and each starts at its declared value until
         * overwritten.
         */
        @SerializedName("show_whats_new_tooltip")
        private int showWhatsNewTooltip = 0;

        @SerializedName("show_unread_announcements_indicator")
        private int showUnreadAnnouncementsIndicator = 0;

        @SerializedName("notify_about_new_features")
        private int notifyAboutNewFeatures = 0;

        @SerializedName("is_client_version_latest")
        private int isClientVersionLatest = 0;

        @SerializedName("announcements_last_publish_timestamp")
        private long announcementsLastPublishTimestamp = 0;

        @SerializedName("member_can_create_groups")
        private int member_can_create_groups = 1;

        /**
         * Starts at 7 while the other flags start at 0 or 1.
         */
        @SerializedName("default_post_permission")
        private int default_post_permission = 7;

        @SerializedName("enable_post_sharing")
        private int enable_post_sharing = 1;

        @SerializedName("user_subscription_revision_number")
        private int user_subscription_revision_number = 0;

        @SerializedName("is_awards_feature_enabled")
        private int is_awards_feature_enabled = 0;

        @SerializedName("is_video_calling_enabled")
        private int is_video_calling_enabled = 0;

        @SerializedName("is_guest_in_call_enabled")
        private int is_guest_in_call_enabled = 0;

        @SerializedName("is_video_audio_calling_enabled")
        private int is_video_audio_calling_enabled = 0;

        @SerializedName("feature_gpmembs_live_tracking")
        private int feature_gpmembs_live_tracking = 0;

        @SerializedName("inactive_time_interval")
        private int inactive_time_interval = 5;

        @SerializedName("on_the_move_distance")
        private int on_the_move_distance = 3;

        @SerializedName("only_admins_can_track_mem_loc")
        private int only_admins_can_track_mem_loc = 0;

        @SerializedName("is_voice_note_enabled")
        private int is_voice_note_enabled = 1;

        public int getOnly_admins_can_track_mem_loc() {
            return only_admins_can_track_mem_loc;
        }

        public void setOnly_admins_can_track_mem_loc(int only_admins_can_track_mem_loc) {
            this.only_admins_can_track_mem_loc = only_admins_can_track_mem_loc;
        }

        public int getOn_the_move_distance() {
            return on_the_move_distance;
        }

        public void setOn_the_move_distance(int on_the_move_distance) {
            this.on_the_move_distance = on_the_move_distance;
        }

        public int getMember_can_create_groups() {
            return member_can_create_groups;
        }

        public void setMember_can_create_groups(int member_can_create_groups) {
            this.member_can_create_groups = member_can_create_groups;
        }

        public int getNotifyAboutNewFeatures() {
            return notifyAboutNewFeatures;
        }

        public void setNotifyAboutNewFeatures(int notifyAboutNewFeatures) {
            this.notifyAboutNewFeatures = notifyAboutNewFeatures;
        }

        public int getShowWhatsNewTooltip() {
            return showWhatsNewTooltip;
        }

        public void setShowWhatsNewTooltip(int showWhatsNewTooltip) {
            this.showWhatsNewTooltip = showWhatsNewTooltip;
        }

        public int getShowUnreadAnnouncementsIndicator() {
            return showUnreadAnnouncementsIndicator;
        }

        public void setShowUnreadAnnouncementsIndicator(int showUnreadAnnouncementsIndicator) {
            this.showUnreadAnnouncementsIndicator = showUnreadAnnouncementsIndicator;
        }

        public long getAnnouncementsLastPublishTimestamp() {
            return announcementsLastPublishTimestamp;
        }

        public void setAnnouncementsLastPublishTimestamp(long announcementsLastPublishTimestamp) {
            this.announcementsLastPublishTimestamp = announcementsLastPublishTimestamp;
        }

        public int getIsClientVersionLatest() {
            return isClientVersionLatest;
        }

        public void setIsClientVersionLatest(int isClientVersionLatest) {
            this.isClientVersionLatest = isClientVersionLatest;
        }

        public int getUser_subscription_revision_number() {
            return user_subscription_revision_number;
        }


        public void setUser_subscription_revision_number(int user_subscription_revision_number) {
            this.user_subscription_revision_number = user_subscription_revision_number;
        }

        public int getCanUserCreateAckPosts(){
            return canUserCreateAckPosts;
        }

        /**
         * Also pushes the value into the current login data. Gson fills the field directly without
         * calling setters, so a parsed response updates the login data only if this setter is
         * called afterwards.
         */
        public void setCanUserCreateAckPosts(int canUserCreateAckPosts){
            this.canUserCreateAckPosts = canUserCreateAckPosts;
            LoginInformation.getCurrentLoginData().setCanUserCreateAckPosts(canUserCreateAckPosts);
        }

        public int getEnable_post_sharing() {
            return enable_post_sharing;
        }

        public void setEnable_post_sharing(int enable_post_sharing) {
            this.enable_post_sharing = enable_post_sharing;
        }

        /**
         * Boxed Integer, unlike the int flags around it, so it can be null. Unboxing a null into
         * int throws NullPointerException. The getter and setter names do not match the field or
         * the JSON key.
         */
        @SerializedName("enable_download")
        private Integer enable_download = 1;

        public Integer getIsDownloadEnabled() { return enable_download; }

        public void setIsDownloadEnabled(Integer isDownloadEnabled) { enable_download = isDownloadEnabled;}

        public int getDefault_post_permission() {
            return default_post_permission;
        }

        public void setDefault_post_permission(int default_post_permission) {
            this.default_post_permission = default_post_permission;
        }

        public int getIs_awards_feature_enabled() {
            return is_awards_feature_enabled;
        }

        public void setIs_awards_feature_enabled(int is_awards_feature_enabled) {
            this.is_awards_feature_enabled = is_awards_feature_enabled;
        }

        public int getIs_guest_in_call_enabled() {
            return is_guest_in_call_enabled;
        }

        public void setIs_guest_in_call_enabled(int is_guest_in_call_enabled) {
            this.is_guest_in_call_enabled = is_guest_in_call_enabled;
        }

        public int getIs_video_calling_enabled() {
            return is_video_calling_enabled;
        }

        public void setIs_video_calling_enabled(int is_video_calling_enabled) {
            this.is_video_calling_enabled = is_video_calling_enabled;
        }

        public int getIs_video_audio_calling_enabled() {
            return is_video_audio_calling_enabled;
        }

        public void setIs_video_audio_calling_enabled(int is_video_audio_calling_enabled) {
            this.is_video_audio_calling_enabled = is_video_audio_calling_enabled;
        }

        /**
         * Any non-zero value counts as enabled, e.g. 2 returns true. The other check and is
         * methods below follow the same rule.
         */
        public boolean checkIs_video_calling_enabled(){
            return (is_video_calling_enabled!=0);
        }

        public boolean checkIs_guest_in_call_enabled(){
            return (is_guest_in_call_enabled!=0);
        }

        public boolean isOnly_admins_can_track_mem_loc() {
            return (only_admins_can_track_mem_loc != 0);
        }

        public boolean checkis_video_audio_calling_enabled(){
            return (is_video_audio_calling_enabled!=0);
        }

        public int getFeature_gpmembs_live_tracking() {
            return feature_gpmembs_live_tracking;
        }

        public void setFeature_gpmembs_live_tracking(int feature_gpmembs_live_tracking) {
            this.feature_gpmembs_live_tracking = feature_gpmembs_live_tracking;
        }

        public int getInactive_time_interval() {
            return inactive_time_interval;
        }

        public void setInactive_time_interval(int inactive_time_interval) {
            this.inactive_time_interval = inactive_time_interval;
        }

        public int getIs_voice_note_enabled() {
            return is_voice_note_enabled;
        }

        public void setIs_voice_note_enabled(int is_voice_note_enabled) {
            this.is_voice_note_enabled = is_voice_note_enabled;
        }

        /**
         * Starts at 0 until the server supplies a value.
         */
        @SerializedName("voice_note_duration")
        private int voice_note_duration=0;
        public int getVoice_note_duration() { return voice_note_duration; }
        public void setVoice_note_duration(int voiceNoteDuration) { this.voice_note_duration = voiceNoteDuration; }
    }

    public class IpnInfo {
        public int count;

        @SerializedName("update_timestamp")
        public String updateTimestamp;
    }

    /**
     * One entry per account in the account_notifs_count list.
     */
    public class NetworksPushCounts {

        @SerializedName("account_id")
        public String accountId;

        @SerializedName("account_name")
        public String accountName;

        @SerializedName("unread_count")
        public int unreadCount;
    }

}
