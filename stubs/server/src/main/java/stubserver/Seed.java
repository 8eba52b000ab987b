/*
 * Stand-in for the app's own back end (see stubs/server/README.md): the seed data it starts with.
 * Plain data: the network and a second one, its users (passwords kept as the md5 hex that the app sends), groups,
 * standardized hashtags, profile fields, workflow forms, awards and default-view options. Everything else
 * (posts, comments, likes, votes, notifications, files) is made by the app's own requests.
 */
package stubserver;

final class Seed {
    private Seed() {
    }

    /*
     * Users and their passwords (the app sends md5(password)):
     *   alice@example.com / alice123  administrator
     *   bob@example.com   / bob123    member
     *   carol@example.com / carol123  member with multi-factor sign-in, code 424242
     *   dave@example.com  / dave123   member who has not accepted the usage policy yet
     *   erin@example.com  / erin123   member whose password must be reset at sign-in
     *   frank@example.com / frank123  member whose password expires in 3 days
     * Networks: the account "Harbor Team" (1001, every user) and "Dock Crew" (1002, Alice), whose
     * settings (the account's, with its own over them) turn on the non-payment banner and whose
     * sign-in asks an app older than its native_version (the app's nv) to update.
     */
    static final String JSON = """
        {
          "account": {
            "account_id": "1001", "account_name": "Harbor Team", "account_key": "harbor",
            "domain_pairs": [{"user_email_domain": "example.com"}],
            "usage_policy": {"revision": 2, "title": "Usage policy",
                             "text": "Share work content only with your team."},
            "black_list_words": ["badword", "spamword"],
            "reminder_times": [{"id": "1", "value": "1 hour", "minutes": 60},
                               {"id": "2", "value": "1 day", "minutes": 1440}],
            "network_settings": {
              "is_chat_enabled": 1, "is_gify_enabled": 1, "is_polls_feature_enabled": 1, "is_workflow_enabled": 1,
              "is_ack_post_feature_enabled": 1, "is_tag_subscription_enable": 1, "is_add_to_search_enabled": 1,
              "is_feed_toggle_enabled": 1, "is_video_audio_calling_enabled": 1, "is_video_calling_enabled": 1,
              "is_set_default_view_enabled": 1, "is_invite_enabled": 1, "is_voice_note_enabled": 1, "enable_post_sharing": 1,
              "enable_download": 1, "is_awards_feature_enabled": 1, "users_can_remove_other_users": 1,
              "is_activated_post_enabled": 1, "is_contacts_import_enabled": 1, "is_bot_enabled": 1,
              "is_compose_email_enabled": 1, "sps_is_enabled": 1, "feature_gpmembs_live_tracking": 1,
              "is_custom_theme_enabled": 0, "is_email_masking_enabled": 0, "force_adding_location_feature": 0,
              "is_banner_enabled": 0, "is_image_resize_enabled": 0, "is_guest_in_call_enabled": 0,
              "only_admins_can_track_mem_loc": 0, "inactive_time_interval": 5, "voice_note_duration": 120000,
              "default_post_permission": 7, "banner_text": ""
            }
          },
          "networks": [
            {"account_id": "1002", "account_name": "Dock Crew", "account_key": "dock", "members": ["101"],
             "network_settings": {"is_banner_enabled": 1,
                                  "banner_text": "This network's subscription is unpaid. Ask your administrator to renew it."},
             "app_update_info": {"native_version": 2026010101, "isAppForceUpdateWarning": "1",
                                 "appUpdateWarningDate": 4102444800000, "appUpdateMessageTitle": "Update Convo",
                                 "appUpdateWarningMessage": "Dock Crew needs a newer version of the app.",
                                 "appUpdateButtonText": "Get the update"}}
          ],
          "users": [
            {"user_id": "101", "email": "alice@example.com", "pass_md5": "7abdccbea8473767e91378e37850d296",
             "first_name": "Alice", "last_name": "Admin", "designation": "Team lead", "phone_no": "+15550101",
             "role": "ADMINISTRATOR", "usage_policy_revision": 2},
            {"user_id": "102", "email": "bob@example.com", "pass_md5": "2acba7f51acfd4fd5102ad090fc612ee",
             "first_name": "Bob", "last_name": "Baker", "designation": "Technician", "phone_no": "+15550102",
             "role": "MEMBER", "usage_policy_revision": 2, "sign_up_identity": 2, "profile_values": {"21": "Maintenance"},
             "awards": [{"award_id": "1", "award_title": "Team player", "assigned_timestamp": "1765000000000"}]},
            {"user_id": "103", "email": "carol@example.com", "pass_md5": "35d9b8a73dad4919a46dfed32701f481",
             "first_name": "Carol", "last_name": "Cole", "designation": "Auditor", "phone_no": "+15550103",
             "role": "MEMBER", "usage_policy_revision": 2, "mfa_method": "V_EMAIL", "mfa_code": "424242"},
            {"user_id": "104", "email": "dave@example.com", "pass_md5": "70b9f55c5b2ab6ab9e5a3fed086f1ce7",
             "first_name": "Dave", "last_name": "Dunn", "designation": "Driver", "phone_no": "+15550104",
             "role": "MEMBER", "usage_policy_revision": 0},
            {"user_id": "105", "email": "erin@example.com", "pass_md5": "d43ac15b55885a2e46d18363acb0b1ea",
             "first_name": "Erin", "last_name": "Evans", "designation": "Planner", "phone_no": "+15550105",
             "role": "MEMBER", "usage_policy_revision": 2, "force_password_reset": 1},
            {"user_id": "106", "email": "frank@example.com", "pass_md5": "a7a192edd9e8fd19a50ea38161786fca",
             "first_name": "Frank", "last_name": "Fox", "designation": "Foreman", "phone_no": "+15550106",
             "role": "MEMBER", "usage_policy_revision": 2, "password_expires_in_days": 3}
          ],
          "groups": [
            {"group_id": "201", "title": "Everyone", "type": "STREAM", "access": "PUBLIC",
             "description": "The whole network", "created_by": "101", "members": ["*"], "admins": ["101"]},
            {"group_id": "202", "title": "Field Ops", "type": "REGULAR", "access": "PRIVATE",
             "description": "Field operations", "created_by": "101", "members": ["101", "102"], "admins": ["101"]},
            {"group_id": "203", "title": "Announcements", "type": "REGULAR", "access": "PUBLIC",
             "description": "News for everyone", "created_by": "101", "members": ["101"], "admins": ["101"]}
          ],
          "standardized_hashtags": [
            {"id": "north", "value": "North", "children": [
              {"id": "north-city", "value": "North City", "children": [
                {"id": "store-11", "value": "Store 11"}, {"id": "store-12", "value": "Store 12"}]}]},
            {"id": "south", "value": "South", "children": [
              {"id": "south-bay", "value": "South Bay", "children": [
                {"id": "store-21", "value": "Store 21"}]}]}
          ],
          "workflows": [
            {"processId": "proc-incident", "processKey": "incident", "displayName": "Incident report",
             "formId": "form-incident", "fields": [
               {"key": "summary", "title": "Summary", "type": "text", "required": true},
               {"key": "severity", "title": "Severity", "type": "dropdown", "required": true,
                "options": ["Low", "Medium", "High"]},
               {"key": "details", "title": "Details", "type": "textarea"}],
             "next": {"formId": "form-incident-share", "key": "convo-share-form", "displayName": "Share the report", "fields": [
               {"key": "approver", "title": "Approver", "type": "hidden", "default": ""},
               {"key": "nextAssignee", "title": "Next assignee", "type": "hidden", "default": "approver"}]}},
            {"processId": "proc-leave", "processKey": "leave", "displayName": "Leave request",
             "formId": "form-leave", "fields": [
               {"key": "from", "title": "From", "type": "datepicker", "required": true},
               {"key": "to", "title": "To", "type": "datepicker", "required": true},
               {"key": "reason", "title": "Reason", "type": "textarea"}]}
          ],
          "profile_fields": {
            "fixed_fields": [
              {"field_id": "1", "field_name": "First name", "user_key": "first_name", "is_mandatory": 1},
              {"field_id": "2", "field_name": "Last name", "user_key": "last_name", "is_mandatory": 1},
              {"field_id": "3", "field_name": "Position", "user_key": "designation"},
              {"field_id": "4", "field_name": "Phone", "user_key": "phone_no"},
              {"field_id": "5", "field_name": "Location"},
              {"field_id": "6", "field_name": "Short bio", "user_key": "about_me"},
              {"field_id": "7", "field_name": "LinkedIn"},
              {"field_id": "8", "field_name": "Twitter"}],
            "custom_fields": [
              {"field_id": "21", "field_name": "Department"},
              {"field_id": "22", "field_name": "Shift"}]
          },
          "awards": [
            {"award_id": "1", "award_title": "Team player"},
            {"award_id": "2", "award_title": "Safety first"}
          ],
          "default_view_options": [
            {"option_id": "1", "option_name": "Home feed", "option_value": "feed"},
            {"option_id": "2", "option_name": "Mentions", "option_value": "atmentions"},
            {"option_id": "3", "option_name": "Starred", "option_value": "starred"},
            {"option_id": "4", "option_name": "Chats", "option_value": "chats"},
            {"option_id": "5", "option_name": "A person, group or label", "option_value": "custom"}
          ]
        }
        """;
}
