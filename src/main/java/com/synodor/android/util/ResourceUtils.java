/*
 * Converts between the app's resource type identifiers, which are numeric strings such as "8", and
 * their names, display labels, icon URLs and type strings. It also builds detail-view links. All
 * methods are static and read the public type fields and a static lookup map. Several tables map
 * different ids to the same name, for example both "3" and "8" become "List" in
 * resourceTypeToString, so the lookups are not inverses of one another.
 */
package com.synodor.android.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilities to work with resources
 */
public class ResourceUtils {

    /**
     * These numeric type fields are public and not final; getTypeString and the is* checks compare
     * against their current values.
     */
    public static String TYPE_NOTE = "6";

    public static String TYPE_LINK = "4";

    public static final String RESOURCE_TYPE_NOTE_VERSION = "NOTE_VERSION";
    public static final String RESOURCE_TYPE_MILESTONE = "MILESTONE";
    public static final String RESOURCE_TYPE_TASK = "TASK";
    public static final String RESOURCE_TYPE_GROUP = "GROUP";
    public static final String RESOURCE_TYPE_USER = "USER";
    public static final String RESOURCE_TYPE_COMMENT = "COMMENT";
    public static final String RESOURCE_TYPE_PROFILE_IMAGE = "IMAGE";
    public static final String RESOURCE_TYPE_CALENDAR = "CALENDAR";
    public static final String RESOURCE_TYPE_CHAT = "CHAT";
    public static final String RESOURCE_TYPE_LIST = "LIST";
    public static String RESOURCE_TYPE_TASKLIST = "8";
    public static String TYPE_LIST = "8";
    public static String TYPE_TASKLIST = "3";
    public static String TYPE_TEXT_POLL = "23";
    public static final String RESOURCE_TYPE_PAGE = "PAGE";
    public static final String RESOURCE_TYPE_NOTE = "NOTE";

    public static final String RESOURCE_TYPE_EVENT = "EVENT";
    public static final String RESOURCE_TYPE_SECTION = "SECTION";

    public static final String RESOURCE_TYPE_RESOURCE = "RESOURCE";
    public static final String RESOURCE_TYPE_APPINSTANCE = "APPINSTANCE";
    public static final String RESOURCE_TYPE_TABLE = "TABLE";
    public static final String RESOURCE_TYPE_FILE_SET = "FILE_SET";
    public static final String RESOURCE_TYPE_OTHERS = "OTHERS";

    public static String TYPE_MESSAGE = "5";
    public static String TYPE_CHAT = "25";
    public static String TYPE_CHAT_I = "21";

    public static String TYPE_MILESTONE = "14";
    public static String TYPE_MILESTONE_I = "12";

    public static String APP_INSTANCE_ID_TASKLIST = "3";
    public static String APP_INSTANCE_ID_MILESTONE = "14";

    public static final String RESOURCE_TYPE_FILE = "files";
    public static final String RESOURCE_TYPE_IMAGE = "images";

    /**
     * Filled once in the static block below and only read by getResourceTypeName.
     */
    private static Map<String, String> resourceTypeToResourceNameMap = new HashMap<>();
    static {
        resourceTypeToResourceNameMap.put("4", "link");
        resourceTypeToResourceNameMap.put("6", "message");
        resourceTypeToResourceNameMap.put("8", "tasklist");
        resourceTypeToResourceNameMap.put("12", "milestone");
        resourceTypeToResourceNameMap.put("22", "group");
    }

    /**
     * Null or empty input returns null. "files" and "images" come back unchanged, and "IMAGE"
     * becomes "images". Digits-only input is looked up in the map, so "8" gives "tasklist" and an
     * unmapped id such as "99" gives null. Any other text is returned as it is.
     */
    public static String getResourceTypeName(String resourceType) {
        if (!TextUtils.isEmpty(resourceType)) {
            if (!RESOURCE_TYPE_FILE.equals(resourceType) && !RESOURCE_TYPE_IMAGE.equals(resourceType)) {
                if (RESOURCE_TYPE_PROFILE_IMAGE.equals(resourceType)) {
                    return RESOURCE_TYPE_IMAGE;
                }
                if (TextUtils.isDigitsOnly(resourceType)) {
                    resourceType = resourceTypeToResourceNameMap.get(resourceType);
                }
            }
            return resourceType;
        }
        return null;
    }

    /**
     * The three values are concatenated without encoding, so a null argument appears as the text
     * "null" in the query string.
     */
    public static String getResourceLink(String resourceId, String resourceType, String appInstanceId) {
        return "detailView?resourceID=" + resourceId + "&resourceType=" + resourceType + "&appInstanceID=" + appInstanceId;
    }

    /**
     * Matching ignores case, so "Milestone" returns "12". Unknown names return an empty string,
     * and a null name throws when toLowerCase is called.
     */
    public static String getResourceTypeID(String resourceTypeName) {
        resourceTypeName = resourceTypeName.toLowerCase();
        switch (resourceTypeName) {
            case "milestone":
                return "12";
            case "message":
                return "5";
            case "link":
                return "4";
            case "event":
                return "2";
            case "list":
                return "3";
            case "bug":
                return "7";
            case "note":
                return "6";
            case "expenses":
                return "1";
            default:
                return "";
        }
    }

    /**
     * Maps a numeric id to a capitalised label; both "3" and "8" give "List", and unknown ids give
     * an empty string.
     */
    public static String   resourceTypeToString(String resourceType) {
        resourceType = resourceType.toLowerCase();
        switch (resourceType) {
            case "12":
                return "Milestone";
            case "5":
                return "Message";
            case "4":
                return "Link";
            case "2":
                return "Event";
            case "3":
                return "List";
            case "7":
                return "Bug";
            case "6":
                return "Note";
            case "8":
                return "List";
            case "1":
                return "Expenses";
            default:
                return "";
        }
    }

    /**
     * Example: appInstanceId "12" with platformType "android" gives the configured base directory
     * followed by "webappImages/milestone_android.png". Ids without an icon name give an empty
     * string.
     */
    public static String getTypeIcon(String appInstanceId, String platformType) {
        String icon = ResourceUtils.getIconName(appInstanceId);
        if (icon != null && icon.length() != 0) {
            return Config.getConfig().AWS_FILE_DIR_BASE + "webappImages/" + icon + "_" + platformType.toString() + ".png";
        }
        return "";
    }

    public static String getIconName(String appInstanceId) {
        String newType = appInstanceId.toLowerCase();
        if (newType.equals("3")) {
            return "tasklist";
        } else if (newType.equals("5")) {
            return "message";
        } else if (newType.equals("6")) {
            return "note";
        } else if (newType.equals("8")) {
            return "tasklist";
        } else if (newType.equals("12")) {
            return "milestone";
        }
        return "";
    }

    /**
     * Both "6" and "25" map to "messages". Ids not listed return null rather than an empty string,
     * unlike the other lookups.
     */
    public static String getTypeString(String appInstanceId) {
        String newType = appInstanceId.toLowerCase();

        if (newType.equals(TYPE_TASKLIST)) {
            return "lists";
        } else if (newType.equals(TYPE_LINK)) {
            return "links";
        } else if (newType.equals(TYPE_NOTE)) {
            return "messages";
        } else if (newType.equals(TYPE_MILESTONE)) {
            return "milestones";
        } else if (newType.equals(TYPE_CHAT)) {
            return "messages";
        } else {
            return null;
        }
    }

    public static boolean isNote(String typeId) {
        return TYPE_NOTE.equals(typeId);
    }

    /**
     * Compares with TYPE_MILESTONE_I ("12"), not TYPE_MILESTONE ("14").
     */
    public static boolean isMilestone(String typeId) {
        return TYPE_MILESTONE_I.equals(typeId);
    }

    /**
     * Compares with RESOURCE_TYPE_TASKLIST ("8"), not TYPE_TASKLIST ("3").
     */
    public static boolean isTaskList(String typeId) {
        return RESOURCE_TYPE_TASKLIST.equals(typeId);
    }
  public static boolean isLink(String typeId) {
    return TYPE_LINK.equals(typeId);
  }

  public static boolean isTextPoll(String typeId) {
    return TYPE_TEXT_POLL.equals(typeId);
  }

  /**
   * Either chat id, "25" or "21", counts as a chat.
   */
  public static boolean isChat(String typeId) { return TYPE_CHAT.equals(typeId) || TYPE_CHAT_I.equals(typeId);
    }


}
