/*
 * Loads icon drawables for search results, search pills, autocomplete entries, groups, files,
 * smileys and chat presence, and caches most of them in static fields. Each cached getter loads
 * its resource on the first call with the Context given. Every later caller then gets that same
 * instance back, whatever Context it passes. The dispatch methods pick an icon from a
 * resource-type string, a Group's access flags, a SearchFile type or an integer status code, and
 * delegate to those getters, so calling a dispatcher also fills the caches it touches. Presence
 * bubbles and status colours share one code scheme: 1 offline, 2 idle, 3 busy, 4 online.
 */
package com.synodor.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.synodor.android.R;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.share.group.Group;

public class DrawableUtils {

    /**
     * Every static Drawable field starts null and is filled by its getter on first use. None is
     * ever reset, so the first load lasts as long as the class does.
     */
    private static Drawable groupIcon;

    private static Drawable groupIconPrivate;

    private static Drawable groupIconPublic;

    private static Drawable recentSearchIcon;

    /**
     * Null until getSmiley first runs, then holds exactly seven smileys in resource order.
     */
    private static Drawable[] smileyList;

    private static Drawable searchLinkIcon;

    private static Drawable searchNoteIcon;

    private static Drawable searchFileIcon;

    private static Drawable searchChatIcon;

    /**
     * The small variants back getDrawableForResourceSmall; searchNoteIconSmall is loaded from the
     * posts icon resource.
     */
    private static Drawable searchChatIconSmall;

    private static Drawable searchCommentIconSmall;

    private static Drawable searchFileIconSmall;

    private static Drawable searchNoteIconSmall;

    private static Drawable searchLinkIconSmall;

    /**
     * Pill icons back getSearchTypeDrawableForPill and autocomplete icons back
     * getDrawableForSearchType, with one field per SearchFile type each maps.
     */
    private static Drawable searchPillImageIcon;

    private static Drawable searchPillVideoIcon;

    private static Drawable searchPillPdfIcon;

    private static Drawable searchPillLinksIcon;

    private static Drawable searchPillDocIcon;

    private static Drawable searchPillPptIcon;

    private static Drawable searchPillXlsIcon;

    private static Drawable searchPillAttachmentIcon;

    private static Drawable searchPillDraftIcon;

    private static Drawable searchAutocompleteImageIcon;

    private static Drawable searchAutocompletePdfIcon;

    private static Drawable searchAutocompleteLinksIcon;

    private static Drawable searchAutocompleteDocIcon;

    private static Drawable searchAutocompletePptIcon;

    private static Drawable searchAutocompleteXlsIcon;

    private static Drawable searchAutocompleteAttachmentIcon;

    private static Drawable tagSearchIconDrawable;

    private static Drawable defaultFileIconDrawable;

    private static Drawable defaultFileIconWhiteDrawable;

    private static Drawable defaultFileIconGrayDrawable;

    private static Drawable movieIconDrawable;

    private static Drawable audioIconDrawable;

    private static Drawable audioIconWhiteDrawable;

    /**
     * Filled only by getPresenceDrawable, which loads one bubble per status code 1 to 4.
     */
    private static Drawable presenceBubbleOnline;

    private static Drawable presenceBubbleBusy;

    private static Drawable presenceBubbleIdle;

    private static Drawable presenceBubbleOffline;

    /**
     * Reads the cache without loading it, so it returns null until getSearchChatIcon(Context) or
     * getDrawableForResource with a chat type has run.
     */
    public static Drawable getSearchChatIcon() {
        return searchChatIcon;
    }

    /**
     * Same lazy pattern as every cached getter here: the Context is only used on the first call.
     * Because one instance is shared, bounds, alpha or tint set by one caller show up for all
     * others.
     */
    public static Drawable getSearchLinkIcon(Context context) {
        if (searchLinkIcon == null) {
            searchLinkIcon = getDrawable(context, R.drawable.link_icon);
        }
        return searchLinkIcon;
    }

    public static Drawable getSearchNoteIcon(Context context) {
        if (searchNoteIcon == null) {
            searchNoteIcon = getDrawable(context, R.drawable.note_icon);
        }
        return searchNoteIcon;
    }

    public static Drawable getSearchFileIcon(Context context) {
        if (searchFileIcon == null) {
            searchFileIcon = getDrawable(context, R.drawable.file_icon);
        }
        return searchFileIcon;
    }

    public static Drawable getSearchChatIcon(Context context) {
        if (searchChatIcon == null) {
            searchChatIcon = getDrawable(context, R.drawable.chat_icon);
        }
        return searchChatIcon;
    }

    public static Drawable getChatIconSmall(Context context) {
        if (searchChatIconSmall == null) {
            searchChatIconSmall = getDrawable(context, R.drawable.chats_icon_small);
        }
        return searchChatIconSmall;
    }

    public static Drawable getCommentIconSmall(Context context) {
        if (searchCommentIconSmall == null) {
            searchCommentIconSmall = getDrawable(context, R.drawable.comment_icon_small);
        }
        return searchCommentIconSmall;
    }

    public static Drawable getFileIconSmall(Context context) {
        if (searchFileIconSmall == null) {
            searchFileIconSmall = getDrawable(context, R.drawable.files_icon_small);
        }
        return searchFileIconSmall;
    }

    public static Drawable getNoteIconSmall(Context context) {
        if (searchNoteIconSmall == null) {
            searchNoteIconSmall = getDrawable(context, R.drawable.posts_icon_small);
        }
        return searchNoteIconSmall;
    }

    public static Drawable getLinkIconSmall(Context context) {
        if (searchLinkIconSmall == null) {
            searchLinkIconSmall = getDrawable(context, R.drawable.link_icon_small);
        }
        return searchLinkIconSmall;
    }

    /**
     * Starts from a fresh, uncached posts icon so that an unmatched type still gets an icon. It
     * then swaps in the cached small icon for chat, note or link, tested in that order. For
     * example, a link type returns the link_icon_small instance, and any other type returns the
     * new posts icon.
     */
    public static Drawable getDrawableForResourceSmall(String resourceType, Context context) {
        Drawable drawable = getDrawable(context, R.drawable.posts_icon_small);
        if (ResourceUtils.isChat(resourceType)) {
            drawable = getChatIconSmall(context);
        } else if (ResourceUtils.isNote(resourceType)) {
            drawable = getNoteIconSmall(context);
        } else if (ResourceUtils.isLink(resourceType)) {
            drawable = getLinkIconSmall(context);
        }

        return drawable;
    }

    /**
     * getDrawableForGroup does not use this one; it picks only between the public and private
     * icons.
     */
    public static Drawable getGroupIcon(Context context) {
        if (groupIcon == null) {
            groupIcon = getDrawable(context, R.drawable.group_icon);
        }

        return groupIcon;
    }

    public static Drawable getGroupIconPublic(Context context) {
        if (groupIconPublic == null) {
            groupIconPublic = getDrawable(context, R.drawable.leftpanel_public_group);
        }

        return groupIconPublic;
    }

    public static Drawable getGroupIconPrivate(Context context) {
        if (groupIconPrivate == null) {
            groupIconPrivate = getDrawable(context, R.drawable.leftpanel_private_group);
        }

        return groupIconPrivate;
    }

    public static Drawable getRecentSearchIcon(Context context) {
        if (recentSearchIcon == null) {
            recentSearchIcon = getDrawable(context, R.drawable.recent);
        }

        return recentSearchIcon;
    }

    /**
     * Defaults to the public icon, so a group with none of the three access flags set shows as
     * public. Private and secret both map to the private icon and are tested before public, so a
     * group flagged private and public gets the private icon. A null group throws
     * NullPointerException.
     */
    public static Drawable getDrawableForGroup(Context context, Group group) {
        Drawable res = getGroupIconPublic(context);
        if (group.isAccessPrivate() || group.isAccessSecret()) {
            res = getGroupIconPrivate(context);
        } else if (group.isAccessPublic()) {
            res = getGroupIconPublic(context);
        }

        return res;
    }

    /**
     * Unlike the small variant, the fallback is the recentSearchIcon field read directly, which is
     * null until getRecentSearchIcon has loaded it. Chat, note and link types get the large search
     * icons, checked in that order.
     */
    public static Drawable getDrawableForResource(String resourceType, Context context) {
        Drawable drawable = recentSearchIcon;
        if (ResourceUtils.isChat(resourceType)) {
            drawable = getSearchChatIcon(context);
        } else if (ResourceUtils.isNote(resourceType)) {
            drawable = getSearchNoteIcon(context);
        } else if (ResourceUtils.isLink(resourceType)) {
            drawable = getSearchLinkIcon(context);
        }

        return drawable;
    }

    /**
     * The autocomplete getters below are used only through getDrawableForSearchType here, one per
     * file type.
     */
    public static Drawable getSearchAutocompleteImageIcon(Context context) {
        if (searchAutocompleteImageIcon == null) {
            searchAutocompleteImageIcon = getDrawable(context, R.drawable.search_autocomplete_image_icon);
        }
        return searchAutocompleteImageIcon;
    }

    public static Drawable getSearchAutocompletePdfIcon(Context context) {
        if (searchAutocompletePdfIcon == null) {
            searchAutocompletePdfIcon = getDrawable(context, R.drawable.search_autocomplete_pdf_icon);
        }
        return searchAutocompletePdfIcon;
    }

    public static Drawable getSearchAutocompleteLinksIcon(Context context) {
        if (searchAutocompleteLinksIcon == null) {
            searchAutocompleteLinksIcon = getDrawable(context, R.drawable.search_autocomplete_links_icon);
        }
        return searchAutocompleteLinksIcon;
    }

    public static Drawable getSearchAutocompleteDocIcon(Context context) {
        if (searchAutocompleteDocIcon == null) {
            searchAutocompleteDocIcon = getDrawable(context, R.drawable.search_autocomplete_doc_icon);
        }
        return searchAutocompleteDocIcon;
    }

    public static Drawable getSearchAutocompletePptIcon(Context context) {
        if (searchAutocompletePptIcon == null) {
            searchAutocompletePptIcon = getDrawable(context, R.drawable.search_autocomplete_ppt_icon);
        }
        return searchAutocompletePptIcon;
    }

    public static Drawable getSearchAutocompleteXlsIcon(Context context) {
        if (searchAutocompleteXlsIcon == null) {
            searchAutocompleteXlsIcon = getDrawable(context, R.drawable.search_autocomplete_xls_icon);
        }
        return searchAutocompleteXlsIcon;
    }

    public static Drawable getSearchAutocompleteAttachmentIcon(Context context) {
        if (searchAutocompleteAttachmentIcon == null) {
            searchAutocompleteAttachmentIcon = getDrawable(context, R.drawable.search_autocomplete_attachment_icon);
        }
        return searchAutocompleteAttachmentIcon;
    }

    /**
     * Falls back to the generic search file icon, which is loaded up front even when a case
     * replaces it. Seven types map to autocomplete icons. Videos and Drafts, which the pill
     * variant handles, fall to default here and keep the file icon. A null file or a null type
     * throws NullPointerException at the switch.
     */
    public static Drawable getDrawableForSearchType(SearchFile file, Context context) {
        Drawable drawable = getSearchFileIcon(context);
        switch (file.getType()) {
            case Images:
                drawable = getSearchAutocompleteImageIcon(context);
                break;
            case PDFs:
                drawable = getSearchAutocompletePdfIcon(context);
                break;
            case Links:
                drawable = getSearchAutocompleteLinksIcon(context);
                break;
            case Documents:
                drawable = getSearchAutocompleteDocIcon(context);
                break;
            case Presentations:
                drawable = getSearchAutocompletePptIcon(context);
                break;
            case SpreadSheets:
                drawable = getSearchAutocompleteXlsIcon(context);
                break;
            case AnyAttachments:
                drawable = getSearchAutocompleteAttachmentIcon(context);
                break;
            default:
                break;
        }

        return drawable;
    }

    public static Drawable getSmiley(Context context, int index) {
        // All seven smileys load together on the first call, using that call's Context.
        if (smileyList == null) {
            smileyList = new Drawable[7];
            smileyList[0] = getDrawable(context, R.drawable.smiley_1);
            smileyList[1] = getDrawable(context, R.drawable.smiley_2);
            smileyList[2] = getDrawable(context, R.drawable.smiley_3);
            smileyList[3] = getDrawable(context, R.drawable.smiley_4);
            smileyList[4] = getDrawable(context, R.drawable.smiley_5);
            smileyList[5] = getDrawable(context, R.drawable.smiley_6);
            smileyList[6] = getDrawable(context, R.drawable.smiley_7);
        }

        // An out-of-range index falls back to the first smiley instead of throwing. With length 7,
        // an index of 7 or -1 becomes 0 and returns smiley_1, while index 6 is kept and returns
        // smiley_7.
        if (index < 0 || index > smileyList.length-1) {
            index = 0;
        }

        return smileyList[index];
    }

    /**
     * Shared loader for every cached getter except the presence bubbles. On API 21 (Lollipop) and
     * later it calls the overload that takes a Theme, passing null so no theme is applied; older
     * versions only have the one-argument form. An unknown id throws Resources.NotFoundException.
     */
    public static Drawable getDrawable(Context context, int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(res, null);
        }

        return context.getResources().getDrawable(res);
    }

    /**
     * Pill getters follow the same lazy cache; most load dark-grey small resources, while video
     * and drafts use their own resources.
     */
    public static Drawable getSearchPillImageIcon(Context context) {
        if (searchPillImageIcon == null) {
            searchPillImageIcon = getDrawable(context, R.drawable.darkgrey__imagesmall);
        }
        return searchPillImageIcon;
    }

    public static Drawable getSearchPillVideoIcon(Context context) {
        if (searchPillVideoIcon == null) {
            searchPillVideoIcon = getDrawable(context, R.drawable.refine_search_video_grey);
        }
        return searchPillVideoIcon;
    }

    public static Drawable getSearchPillPdfIcon(Context context) {
        if (searchPillPdfIcon == null) {
            searchPillPdfIcon = getDrawable(context, R.drawable.darkgrey__pdf_small);
        }
        return searchPillPdfIcon;
    }

    public static Drawable getSearchPillLinksIcon(Context context) {
        if (searchPillLinksIcon == null) {
            searchPillLinksIcon = getDrawable(context, R.drawable.darkgrey__linksmall);
        }
        return searchPillLinksIcon;
    }

    public static Drawable getSearchPillDocIcon(Context context) {
        if (searchPillDocIcon == null) {
            searchPillDocIcon = getDrawable(context, R.drawable.darkgrey__doc_small);
        }
        return searchPillDocIcon;
    }

    public static Drawable getSearchPillPptIcon(Context context) {
        if (searchPillPptIcon == null) {
            searchPillPptIcon = getDrawable(context, R.drawable.darkgrey__ppt_small);
        }
        return searchPillPptIcon;
    }

    public static Drawable getTagSearchIconDrawable(Context context) {
        if (tagSearchIconDrawable == null) {
            tagSearchIconDrawable = getDrawable(context, R.drawable.tag_search);
        }
        return tagSearchIconDrawable;
    }

    public static Drawable getDefaultFileIconDrawable(Context context) {
        if (defaultFileIconDrawable == null) {
            defaultFileIconDrawable = getDrawable(context, R.drawable.default_file_icon);
        }
        return defaultFileIconDrawable;
    }

    /**
     * The chat variants load the white file icon and, for the gray one, the uploading file icon.
     * Each has its own cache field, separate from defaultFileIconDrawable.
     */
    public static Drawable getDefaultFileIconDrawableChat(Context context) {
        if (defaultFileIconWhiteDrawable == null) {
            defaultFileIconWhiteDrawable = getDrawable(context, R.drawable.file_icon_white);
        }
        return defaultFileIconWhiteDrawable;
    }

    public static Drawable getGrayFileIconDrawableChat(Context context) {
        if (defaultFileIconGrayDrawable == null) {
            defaultFileIconGrayDrawable = getDrawable(context, R.drawable.uploading_file_icon);
        }
        return defaultFileIconGrayDrawable;
    }

    public static Drawable getMovieIconDrawable(Context context) {
        if (movieIconDrawable == null) {
            movieIconDrawable = getDrawable(context, R.drawable.video_icon);
        }
        return movieIconDrawable;
    }

    public static Drawable getAudioIconDrawable(Context context) {
        if (audioIconDrawable == null) {
            audioIconDrawable = getDrawable(context, R.drawable.audio_file_icon);
        }
        return audioIconDrawable;
    }

    public static Drawable getAudioIconWhiteDrawable(Context context) {
        if (audioIconWhiteDrawable == null) {
            audioIconWhiteDrawable = getDrawable(context, R.drawable.ic_audio_white);
        }
        return audioIconWhiteDrawable;
    }

    public static Drawable getSearchPillXlsIcon(Context context) {
        if (searchPillXlsIcon == null) {
            searchPillXlsIcon = getDrawable(context, R.drawable.darkgrey__xls_small);
        }
        return searchPillXlsIcon;
    }

    public static Drawable getSearchPillAttachmentIcon(Context context) {
        if (searchPillAttachmentIcon == null) {
            searchPillAttachmentIcon = getDrawable(context, R.drawable.darkgrey__attachmentsmall);
        }
        return searchPillAttachmentIcon;
    }

    public static Drawable getSearchPillDraftIcon(Context context) {
        if (searchPillDraftIcon == null) {
            searchPillDraftIcon = getDrawable(context, R.drawable.ic_draft_small_dark);
        }
        return searchPillDraftIcon;
    }

    /**
     * Starts from null rather than a fallback, so any type not listed returns null and callers
     * must handle it. Unlike getDrawableForSearchType, it also covers Videos and Drafts. Drafts
     * ends the switch, so leaving the switch there needs no break.
     */
    public static Drawable getSearchTypeDrawableForPill(SearchFile file, Context context) {
        Drawable drawable = null;
        switch (file.getType()) {
            case Images:
                drawable = getSearchPillImageIcon(context);
                break;
            case PDFs:
                drawable = getSearchPillPdfIcon(context);
                break;
            case Links:
                drawable = getSearchPillLinksIcon(context);
                break;
            case Documents:
                drawable = getSearchPillDocIcon(context);
                break;
            case Presentations:
                drawable = getSearchPillPptIcon(context);
                break;
            case SpreadSheets:
                drawable = getSearchPillXlsIcon(context);
                break;
            case AnyAttachments:
                drawable = getSearchPillAttachmentIcon(context);
                break;
            case Videos:
                drawable = getSearchPillVideoIcon(context);
                break;
            case Drafts:
                drawable = getSearchPillDraftIcon(context);
        }

        return drawable;
    }

    /**
     * Returns the cached presence bubble for a status code from 1 to 4, or null for any other
     * code.
     */
    public static Drawable getStatusShape(Context context, int status, int shape) {
        Drawable drawable = DrawableUtils.getPresenceDrawable(context, status);

        return drawable;
    }

    // Status codes: 1 offline, 2 idle, 3 busy, 4 online
    public static int getBubbleStatusColor(Context context, int status) {
        // Any status outside 1 to 4 keeps this offline default, so for example 0 or 5 are coloured
        // like status 1.
        int drawableId = R.color.chat_users_list_user_status_offline_color;

        switch (status) {
            case 4:
                drawableId = R.color.chat_users_list_user_status_online_color;
                break;
            case 1:
                drawableId = R.color.chat_users_list_user_status_offline_color;
                break;
            case 3:
                drawableId = R.color.chat_users_list_user_status_busy_color;
                break;
            case 2:
                drawableId = R.color.chat_users_list_user_status_idle_color;
                break;
        }

        // The colour is looked up through Resources on every call, with no theme and no caching.
        return context.getResources().getColor(drawableId);
    }

    /**
     * Each status code has its own lazily loaded bubble, read through Resources.getDrawable
     * directly rather than the getDrawable helper. Codes other than 1 to 4 leave drawable null.
     * For example, status 3 loads presence_bubble_busy once and returns that instance on every
     * later busy lookup.
     */
    private static Drawable getPresenceDrawable(Context context, int statusColor) {
        Resources resources = context.getResources();
        Drawable drawable = null;
        switch (statusColor) {
            case 4:
                if (presenceBubbleOnline == null) {
                    presenceBubbleOnline = resources.getDrawable(R.drawable.presence_bubble_online);
                }
                drawable = presenceBubbleOnline;
                break;
            case 1:
                if (presenceBubbleOffline == null) {
                    presenceBubbleOffline = resources.getDrawable(R.drawable.presence_bubble_offline);
                }
                drawable = presenceBubbleOffline;
                break;
            case 3:
                if (presenceBubbleBusy == null) {
                    presenceBubbleBusy = resources.getDrawable(R.drawable.presence_bubble_busy);
                }
                drawable = presenceBubbleBusy;
                break;
            case 2:
                if (presenceBubbleIdle == null) {
                    presenceBubbleIdle = resources.getDrawable(R.drawable.presence_bubble_idle);
                }
                drawable = presenceBubbleIdle;
                break;
        }

        return drawable;
    }

    /**
     * Returns a resource id, not a Drawable. On API 21 and later it picks ic_stat_notify, since
     * notification icons there are drawn as white silhouettes; on older versions it picks the
     * launcher icon.
     */
    public static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_notify: R.drawable.ic_launcher;
    }
}
