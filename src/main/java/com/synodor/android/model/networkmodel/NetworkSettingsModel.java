/*
 * Holds the per-network feature switches that arrive as JSON, with each field bound to its key
 * through Gson's SerializedName. The server sends most switches as 0/1 integers. The no-argument
 * constructor fills in defaults, so a field keeps its default when its key is missing from the
 * JSON. Most switches have a boolean view, and some also have a raw Integer getter. The boolean
 * views use two rules: "!= 0", where any nonzero value means on, and "== 1", where only 1 means
 * on. canImportContacts is the odd one out: it reads the settings of the current login, not this
 * instance.
 */
package com.synodor.android.model.networkmodel;

import com.synodor.android.model.session.LoginInformation;
import com.google.gson.annotations.SerializedName;

public class NetworkSettingsModel {

    /**
     * Stored as a primitive int, like the voice note fields and is_banner_enabled, so it can never
     * hold null; the other switches are Integer and can.
     */
    @SerializedName("only_admins_can_track_mem_loc")
    private int only_admins_can_track_mem_loc;

    @SerializedName("is_voice_note_enabled")
    private int is_voice_note_enabled;

    /**
     * Returned and stored as a raw number with no range check here; the constructor default is 0.
     */
    @SerializedName("voice_note_duration")
    private int voice_note_duration;



    @SerializedName("is_chat_enabled")
    private Integer is_chat_enabled;

    @SerializedName("is_gify_enabled")
    private Integer is_gify_enabled;

    @SerializedName("is_custom_theme_enabled")
    private Integer is_custom_theme_enabled;

    @SerializedName("is_bot_enabled")
    private Integer is_bot_enabled;

    @SerializedName("users_can_remove_other_users")
    private Integer users_can_remove_other_users;

    public int getOnly_admins_can_track_mem_loc() {
        return only_admins_can_track_mem_loc;
    }

    public void setOnly_admins_can_track_mem_loc(int only_admins_can_track_mem_loc) {
        this.only_admins_can_track_mem_loc = only_admins_can_track_mem_loc;
    }

    @SerializedName("is_feed_toggle_enabled")
    private Integer is_feed_toggle_enabled;

    @SerializedName("is_polls_feature_enabled")
    private Integer is_polls_feature_enabled;

    @SerializedName(value = "is_email_masking_enabled")
    private Integer is_email_masking_enabled;

    @SerializedName(value ="is_contacts_import_enabled")
    private Integer is_contacts_import_enabled;

    @SerializedName("is_workflow_enabled")
    private Integer is_workflow_enabled;

    @SerializedName("is_ack_post_feature_enabled")
    private Integer is_ack_post_feature_enabled;

    @SerializedName("is_tag_subscription_enable")
    private Integer is_tag_subscription_enable;

    @SerializedName("is_add_to_search_enabled")
    private Integer is_add_to_search_enabled;

    @SerializedName("is_video_audio_calling_enabled")
    private Integer is_video_audio_calling_enabled;

    /**
     * Only a raw getter exists for this switch, so callers interpret the Integer themselves,
     * including a possible null.
     */
    @SerializedName("force_adding_location_feature")
    private Integer force_adding_location_feature;

    @SerializedName("is_compose_email_enabled")
    private Integer is_compose_email_enabled;

    @SerializedName("sps_is_enabled")
    private Integer sps_is_enabled;

    /**
     * The JSON key "is_activated_post_enabled" is bound to a field with a different name, so
     * renaming the field is safe but changing the annotation is not.
     */
    @SerializedName("is_activated_post_enabled")
    private Integer activated_post_enabled;

    @SerializedName("default_post_permission")
    private Integer default_post_permission;

    @SerializedName("enable_post_sharing")
    private Integer enable_post_sharing;

    @SerializedName("is_image_resize_enabled")
    private Integer is_image_resize_enabled;

    @SerializedName("is_awards_feature_enabled")
    private Integer is_awards_feature_enabled;

    @SerializedName("is_video_calling_enabled")
    private Integer is_video_calling_enabled;



    @SerializedName("is_guest_in_call_enabled")
    private Integer is_guest_in_call_enabled;

    @SerializedName("is_set_default_view_enabled")
    private Integer is_set_default_view_enabled;

    @SerializedName("is_invite_enabled")
    private Integer is_invite_enabled;


    //---------------------------------------------------GroupMember Live Tracking--------------------------------------------------

    @SerializedName("feature_gpmembs_live_tracking")
    private Integer feature_gpmembs_live_tracking;

    /**
     * Exposed raw through getInactive_time_interval; the constructor default is 5.
     */
    @SerializedName("inactive_time_interval")
    private Integer inactive_time_interval;

    @SerializedName("enable_download")
    private Integer enable_download;


    @SerializedName("is_banner_enabled")
    private int is_banner_enabled;

    /**
     * Sets the defaults before Gson copies in any keys present in the JSON. Chat, gify, removing
     * other users, contacts import, post sharing and download start at 1 (on); the rest of the
     * switches start at 0. default_post_permission starts at 7 and inactive_time_interval at 5.
     * banner_text can be assigned here even though it is declared further down, because fields
     * exist before any constructor body runs.
     */
    public NetworkSettingsModel()
    {
        only_admins_can_track_mem_loc = 0;
        is_voice_note_enabled = 0;
        voice_note_duration = 0;
        is_chat_enabled = 1;
        is_gify_enabled = 1;
        is_custom_theme_enabled = 0;
        is_bot_enabled = 0;
        users_can_remove_other_users = 1;
        is_feed_toggle_enabled = 0;
        is_polls_feature_enabled = 0;
        is_email_masking_enabled = 0;
        is_contacts_import_enabled = 1;
        is_workflow_enabled = 0;
        is_ack_post_feature_enabled = 0;
        is_tag_subscription_enable = 0;
        is_add_to_search_enabled = 0;
        is_video_audio_calling_enabled = 0;
        force_adding_location_feature = 0;
        is_compose_email_enabled = 0;
        sps_is_enabled = 0;
        activated_post_enabled = 0;
        default_post_permission = 7;
        enable_post_sharing = 1;
        is_image_resize_enabled = 0;
        is_awards_feature_enabled = 0;
        is_video_calling_enabled = 0;
        is_guest_in_call_enabled = 0;
        is_set_default_view_enabled = 0;
        is_invite_enabled = 0;
        feature_gpmembs_live_tracking = 0;
        inactive_time_interval = 5;
        enable_download = 1;
        is_banner_enabled = 0;
        banner_text = "";
    }

    /**
     * Nonzero means on, so a server value of 2 also returns true.
     */
    public boolean getUsers_can_remove_other_users() {
        return users_can_remove_other_users != 0;
    }

    /**
     * Boolean view of the video calling switch; getIs_video_calling_enabled returns the same field
     * as a raw Integer.
     */
    public boolean checkIs_video_calling_enabled() {
        return is_video_calling_enabled != 0;
    }

    /**
     * Uses the "!= 0" rule, while is_guest_call_enable uses "== 1" on the same field. A stored 2
     * therefore gives true here and false there.
     */
    public boolean checkIs_guest_in_call_enabled() {
        return is_guest_in_call_enabled != 0;
    }


    public void setUsers_can_remove_other_users(Integer users_can_remove_other_users) {
        this.users_can_remove_other_users = users_can_remove_other_users;
    }

    /**
     * Named without a get prefix. It reads the Integer field with unboxing and has no null guard.
     */
    public boolean is_feed_toggle_enabled() {
        return is_feed_toggle_enabled != 0;
    }

    public void setIs_feed_toggle_enabled(Integer is_feed_toggle_enabled) {
        this.is_feed_toggle_enabled = is_feed_toggle_enabled;
    }

    public boolean getIs_chat_enabled() {
        return is_chat_enabled != 0;
    }

    public void setIs_chat_enabled(Integer is_chat_enabled) {
        this.is_chat_enabled = is_chat_enabled;
    }

    public boolean getIs_gify_enabled() {
        return is_gify_enabled != 0;
    }

    public boolean is_polls_feature_enabled() {
        return is_polls_feature_enabled != 0;
    }

    public void setIs_polls_feature_enabled(Integer is_polls_feature_enabled) {
        this.is_polls_feature_enabled = is_polls_feature_enabled;
    }

    public void setIs_gify_enabled(Integer is_gify_enabled) {
        this.is_gify_enabled = is_gify_enabled;
    }


    public boolean getIs_custom_theme_enabled() {
        return is_custom_theme_enabled != 0;
    }

    public void setIs_custom_theme_enabled(Integer is_custom_theme_enabled) {
        this.is_custom_theme_enabled = is_custom_theme_enabled;
    }


    public boolean getIs_email_masking_enabled() {
        return is_email_masking_enabled != 0;
    }

    public void setIs_email_masking_enabled(Integer is_email_masking_enabled) {
        this.is_email_masking_enabled = is_email_masking_enabled;
    }

    public boolean getIs_contacts_import_enabled() {
        return is_contacts_import_enabled!=0;
    }

    public void setIs_contacts_import_enabled(Integer is_contacts_import_enabled) {
        this.is_contacts_import_enabled = is_contacts_import_enabled;
    }


    /**
     * Ignores this instance's is_contacts_import_enabled field. It asks LoginInformation for the
     * current login data and returns that login's network setting. When there is no current login
     * data it returns true, so contacts import is allowed by default before any login exists.
     */
    public boolean canImportContacts()
    {
        // getCurrentLoginData is called twice, once for the null check and once to read the value.
        if(LoginInformation.getCurrentLoginData() != null)
            return LoginInformation.getCurrentLoginData().getNetwork_settings()
                    .getIs_contacts_import_enabled();
         return true;
    }


    /**
     * Null-safe: a null field gives false. Only exactly 1 counts as on, so a value of 2 gives
     * false.
     */
    public boolean getIs_ack_post_feature_enabled() {
        return is_ack_post_feature_enabled!=null && is_ack_post_feature_enabled == 1;
    }

    public void setIs_ack_post_feature_enabled(Integer is_ack_post_feature_enabled) {
        this.is_ack_post_feature_enabled = is_ack_post_feature_enabled;
    }

    /**
     * Null-safe like the getters that follow. A null field gives false; any other nonzero value
     * gives true.
     */
    public boolean is_video_audio_calling_enabled() {
        return is_video_audio_calling_enabled != null && is_video_audio_calling_enabled != 0;
    }

    public Integer getForce_adding_location_feature() {
        return force_adding_location_feature;
    }

    public boolean getIs_tag_subscription_enable() {
        return is_tag_subscription_enable != null && is_tag_subscription_enable != 0;
    }

    public void setIs_tag_subscription_enable(Integer is_tag_subscription_enable) {
        this.is_tag_subscription_enable = is_tag_subscription_enable;
    }

    public boolean getIs_add_to_search_enabled() {
        return is_add_to_search_enabled != null && is_add_to_search_enabled != 0;
    }

    public void setIs_add_to_search_enabled(Integer is_add_to_search_enabled) {
        this.is_add_to_search_enabled = is_add_to_search_enabled;
    }

    public boolean getIs_compose_email_enabled() {
        return is_compose_email_enabled != null && is_compose_email_enabled != 0;
    }


    /**
     * The sps switch uses the "!= 0" rule with no null guard.
     */
    public boolean getSps_is_enabled() {
        return sps_is_enabled != 0;
    }

    public void setSps_is_enabled(Integer sps_is_enabled) {
        this.sps_is_enabled = sps_is_enabled;
    }

    /**
     * Only 1 counts as on, so the default of 0 or any other value gives false.
     */
    public boolean isActivated_post_enabled() {
        return activated_post_enabled ==1;
    }

    public void setActivated_post_enabled(Integer activated_post_enabled) {
        this.activated_post_enabled = activated_post_enabled;
    }


    /**
     * Raw Integer; the constructor default is 7, and no range is checked here or in the setter.
     */
    public Integer getDefault_post_permission() {
        return default_post_permission;
    }


    public void setDefault_post_permission(Integer default_post_permission) {
        this.default_post_permission = default_post_permission;
    }

    /**
     * Returned raw rather than as a boolean; the constructor default is 1.
     */
    public Integer getEnable_post_sharing() {
        return enable_post_sharing;
    }

    public void setEnable_post_sharing(Integer enable_post_sharing) {
        this.enable_post_sharing = enable_post_sharing;
    }

    /**
     * Only 1 counts as on, compared after unboxing.
     */
    public boolean getIs_image_resize_enabled() {
        return is_image_resize_enabled == 1;
    }

    /**
     * Capitalized name with no get prefix. A null field gives false, and only 1 counts as on.
     */
    public boolean Is_awards_feature_enabled() {
        return is_awards_feature_enabled!=null && is_awards_feature_enabled == 1;
    }

    public void setIs_awards_feature_enabled(Integer is_awards_feature_enabled) {
        this.is_awards_feature_enabled = is_awards_feature_enabled;
    }

    public Integer getIs_video_calling_enabled() {
        return is_video_calling_enabled;
    }

    public void setIs_video_calling_enabled(Integer is_video_calling_enabled) {
        this.is_video_calling_enabled = is_video_calling_enabled;
    }

    public Integer getIs_guest_in_call_enabled() {
        return is_guest_in_call_enabled;
    }

    public void setIs_guest_in_call_enabled(Integer is_guest_in_call_enabled) {
        this.is_guest_in_call_enabled = is_guest_in_call_enabled;
    }

    /**
     * Reads is_set_default_view_enabled; null gives false and only 1 counts as on.
     */
    public boolean is_default_view_enabled() {
        return is_set_default_view_enabled!=null && is_set_default_view_enabled == 1;
    }
    /**
     * The strict "== 1" view of the guest-in-call switch, null-safe; compare
     * checkIs_guest_in_call_enabled.
     */
    public boolean is_guest_call_enable() {
        return is_guest_in_call_enabled!=null && is_guest_in_call_enabled == 1;
    }



    public boolean getIs_invite_enabled() {
        return is_invite_enabled!=null && is_invite_enabled == 1;
    }

    /**
     * Boolean view of the live tracking switch: null gives false and only 1 counts as on.
     * getFeature_gpmembs_live_tracking returns the same field raw.
     */
    public boolean getIsFeature_gpmembs_live_tracking() {
        return feature_gpmembs_live_tracking!=null && feature_gpmembs_live_tracking == 1;
    }


    public Integer getFeature_gpmembs_live_tracking() {
        return feature_gpmembs_live_tracking;
    }

    public void setFeature_gpmembs_live_tracking(Integer feature_gpmembs_live_tracking) {
        this.feature_gpmembs_live_tracking = feature_gpmembs_live_tracking;
    }

    public Integer getInactive_time_interval() {
        return inactive_time_interval;
    }

    public void setInactive_time_interval(Integer inactive_time_interval) {
        this.inactive_time_interval = inactive_time_interval;
    }

    /**
     * Reads is_bot_enabled and treats only 1 as on; the default is 0.
     */
    public boolean isPtclBotenabled() {
        return is_bot_enabled==1;
    }


    public Integer getIs_workflow_enabled() {
        return is_workflow_enabled;
    }

    /**
     * Returns a boxed Boolean that is never null: a null field gives false, and only 1 gives true.
     */
    public Boolean getIsWorkflowEnabled() {
        return is_workflow_enabled!=null && is_workflow_enabled == 1;
    }


    /**
     * Unlike the other null-safe getters, a null field counts as enabled here. So null or 1 gives
     * true, 0 or 2 gives false, and the default of 1 gives true.
     */
    public Boolean getIsDownloadEnabled() {
        return enable_download == null || enable_download == 1;
    }

    /**
     * is_banner_enabled is a primitive int, so this needs no null check and returns a boxed
     * Boolean that is true only for 1.
     */
    public Boolean getIsBannerEnabled() {
        return is_banner_enabled == 1;
    }

    public void setIs_workflow_enabled(Integer is_workflow_enabled) {
        this.is_workflow_enabled = is_workflow_enabled;
    }

    /**
     * The setter's name differs from the field it writes, enable_download; the getter to pair it
     * with is getIsDownloadEnabled.
     */
    public void setIsDownloadEnabled(Integer enable_download) {
        this.enable_download = enable_download;
    }



    /**
     * The primitive field means no null case; any nonzero value returns true.
     */
    public boolean isOnly_admins_can_track_mem_loc() {
        return only_admins_can_track_mem_loc!=0;
    }


    /**
     * Declared after the methods but set to a value in the constructor, so it only becomes null if
     * the JSON or other code sets it that way.
     */
    @SerializedName("banner_text")
    private String banner_text;

    public String getBanner_text() {
        return banner_text;
    }

    /**
     * Boolean view of is_voice_note_enabled using "!= 0"; getIs_voice_note_enabled returns the raw
     * int.
     */
    public boolean isVoiceNoteEnabled() {
        return is_voice_note_enabled !=0;
    }

    public int getIs_voice_note_enabled() {
        return is_voice_note_enabled;
    }

    public void setIs_voice_note_enabled(int is_voice_note_enabled) {
        this.is_voice_note_enabled = is_voice_note_enabled;
    }

    public int getVoice_note_duration() {
        return voice_note_duration;
    }

    public void setVoice_note_duration(int voice_note_duration) {
        this.voice_note_duration = voice_note_duration;
    }
}
