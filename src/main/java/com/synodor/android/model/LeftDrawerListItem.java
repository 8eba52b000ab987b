/*
 * Holds the data for one row of a left-side drawer list. Each row carries two separate int codes:
 * a layout code in type (TYPE_* values) and a category code in itemType (ITEM_TYPE_* values). It
 * also has a string key (KEY_* values), a title, an image, an unread count, extra padding and an
 * optional hashtag and index. The longer constructors first call the six-argument one to set the
 * shared fields, then add their extras. The class only stores values and has no behaviour of its
 * own.
 */
package com.synodor.android.model;

public class LeftDrawerListItem {
    /**
     * Plain string identifiers for the key field. Matching on them is exact and case-sensitive, so
     * KEY_WForms must be compared as "Wforms", not "wforms".
     */
    public static final String KEY_NEWS_FEED = "ns";
    public static final String KEY_STARRED = "star";
    public static final String KEY_DRAFTS = "disc";
    public static final String KEY_ATMENTIONS = "direc";
    public static final String KEY_ASK_HELP = "help_and_feedback";
    public static final String KEY_REVIEW = "review";
    public static final String KEY_WHATS_NEW = "whats_new";
    public static final String KEY_MORE_GROUPS = "more";
    public static final String KEY_REGION = "region";
    public static final String KEY_HELP_VIDEOS = "help_videos";

    public static final String KEY_MORE_GROUPS_PUBLIC = "more_public";
    public static final String KEY_PTCL_BOT = "ptcl_bot";
    public static final String KEY_WForms = "Wforms";

    /**
     * Category codes for itemType. The numbers have gaps (no 4, 11 or 12), so code must not loop
     * over them or compute one from another.
     */
    public static final int ITEM_TYPE_ME = 1;
    public static final int ITEM_TYPE_VIEWS = 2;
    public static final int ITEM_TYPE_GROUPS = 3;
    public static final int ITEM_TYPE_NETWORKS = 5;
    public static final int ITEM_TYPE_HELP = 6;
    public static final int ITEM_TYPE_REVIEW = 7;
    public static final int ITEM_TYPE_WHATS_NEW = 8;
    public static final int ITEM_TYPE_REGION = 9;
    public static final int ITEM_TYPE_STATES = 10;
    public static final int ITEM_TYPE_HELP_VIDEOS = 13;
    public static final int ITEM_TYPE_PTCL_BOT = 14;


    /**
     * Layout codes for type. These numbers overlap the ITEM_TYPE_* set: 1 is both
     * TYPE_GROUP_HEADER and ITEM_TYPE_ME, so a value means something only together with the field
     * it was stored in.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_GROUP_HEADER = 1;
    public static final int TYPE_SIMPLE_ITEM = 2;
    public static final int TYPE_ITEM_WITH_IMAGE_LOCAL = 3;
    public static final int TYPE_ITEM_WITH_IMAGE_REMOTE = 4;
    public static final int TYPE_SIMPLE_ITEM_2 = 5;
    public static final int TYPE_SIMPLE_ITEM_3 = 6;
    public static final int TYPE_SIMPLE_ITEM_4 = 7;
    public static final int TYPE_CREATE_GROUP = 8;
    public static final int TYPE_LABEL = 10;
    public static final int TYPE_HASH_TAG = 11;
    public static final int TYPE_SIMPLE_ITEM_LABEL = 12;
    public static final int TYPE_ITEM_WITH_IMAGE_LOCAL_GROUP = 13;

    public static final int TYPES_TOTAL = 9;

    /**
     * Set only through the six-argument and longer constructors, and there is no setter. Rows
     * built with the four-argument constructor keep 0.
     */
    private int unreadNotificaionsCount;

    private int type;

    private String image;

    private String Title;

    private String image_right;

    private String key;

    /**
     * Latitude and longitude are stored as strings and can be set only through their setters. No
     * constructor fills them, so they stay null until set.
     */
    private String latitude;

    private String longitude;

    private int itemType;

    /**
     * Starts false and changes only when the nine- or eleven-argument constructor passes true.
     */
    private boolean showIndicator = false;

    /**
     * Filled only by the eleven-argument constructor or by sethashTag. Otherwise hashTag is null
     * and index is 0.
     */
    private String hashTag;
    private int index;


    /**
     * Both values default to 0 unless a long constructor or a setter supplies them.
     */
    private int extraPaddingTop, extraPaddingBottom;

    public int getExtraPaddingTop() {
        return extraPaddingTop;
    }

    public void setExtraPaddingTop(int extraPaddingTop) {
        this.extraPaddingTop = extraPaddingTop;
    }

    public int getExtraPaddingBottom() {
        return extraPaddingBottom;
    }

    public void setExtraPaddingBottom(int extraPaddingBottom) {
        this.extraPaddingBottom = extraPaddingBottom;
    }

    /**
     * Builds a row with no image, an unread count of 0, no hashtag and index 0. Only type, title,
     * key and itemType are set.
     */
    public LeftDrawerListItem(int type, String title, String key, int itemType) {
        this.type = type;
        Title = title;
        this.key = key;
        this.itemType = itemType;
    }

    public LeftDrawerListItem(String image, String title, int type, String key, int itemType, int unreadNotificaionsCount) {
        this.image = image;
        Title = title;
        this.type = type;
        this.itemType = itemType;
        this.key = key;
        this.unreadNotificaionsCount = unreadNotificaionsCount;


    }

    /**
     * Delegates first so the shared fields are in place, then overwrites the padding and indicator
     * defaults with the given values.
     */
    public LeftDrawerListItem(String image, String title, int type, String key, int itemType, int unreadNotificaionsCount,
                              int extraPaddingTop, int extraPaddingBottom, boolean showIndicator) {
        this(image, title, type, key, itemType, unreadNotificaionsCount);
        this.extraPaddingTop = extraPaddingTop;
        this.extraPaddingBottom = extraPaddingBottom;
        this.showIndicator = showIndicator;
    }

    /**
     * In this parameter list, hashTag and index come before type. Because index and type are both
     * ints, swapping them still compiles, so the argument order must be checked by hand.
     */
    public LeftDrawerListItem(String image, String title, String hashTag, int index, int type,
                              String key, int itemType, int unreadNotificaionsCount,
                              int extraPaddingTop, int extraPaddingBottom, boolean showIndicator) {
        this(image, title, type, key, itemType, unreadNotificaionsCount);
        this.extraPaddingTop = extraPaddingTop;
        this.extraPaddingBottom = extraPaddingBottom;
        this.showIndicator = showIndicator;
        this.hashTag = hashTag;
        this.index = index;
    }


    public int getType() {
        return type;
    }
    public int getUnreadNotificaionsCount() {
        return unreadNotificaionsCount;
    }


    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String gethashTag() {
        return hashTag;
    }

    public void sethashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
