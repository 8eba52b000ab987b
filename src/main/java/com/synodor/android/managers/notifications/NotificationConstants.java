/*
 * Fixed codes that the notification rendering code compares with each notification's action and
 * relationship, plus the item names it reports for likes.
 */
package com.synodor.android.managers.notifications;

public class NotificationConstants {
    /**
     * Action codes are matched with equals, so case must match exactly.
     */
    public static final String ACTION_GROUP_SHARED = "GROUP_SHARED";
    public final static String ACTION_REQUESTED_GROUP_ACCESS = "REQUESTED_GROUP_ACCESS";
    public final static String ACTION_APPROVED_GROUP_ACCESS = "APPROVED_GROUP_ACCESS";
    public static final String ACTION_FOLLOW = "FOLLOW";
    public static final String ACTION_LIKE = "LIKE";
    /**
     * Lowercase item names written to a presentable as the liked item.
     */
    public static final String ITEM_POST = "post";
    public static final String ITEM_IMAGE = "image";
    public static final String ITEM_COMMENT = "comment";
    public static final String ITEM_PROFILE_IMAGE = "profile_image";
    /**
     * Relationship codes that decide click actions, liked items and profile-image thumbnails.
     */
    public static final String RELATIONSHIP_SINGLE = "SINGLE";
    public static final String RELATIONSHIP_MULTIPLE = "MULTIPLE";
    public static final String RELATIONSHIP_IMAGE = "IMAGE";
    public static final String RELATIONSHIP_POST = "POST";
    public static final String RELATIONSHIP_PROFILE_IMAGE = "PROFILE_IMAGE";
}
