/*
 * Holds distinct integer tags, numbered 1000 through 1017 in steps of one, each naming a kind of
 * server request.
 */
package com.synodor.android.util;

public abstract class ServerRequestTags {

    /**
     * The private constructor, together with the abstract class, keeps the class from being
     * instantiated, so it serves only as a holder of constants.
     */
    private ServerRequestTags(){}

    /**
     * These are boxed Integer values outside the default Integer cache range, so compare
     * separately boxed values with equals rather than ==. New tags should keep the numbers unique.
     */
    public static final Integer SERVER_TAG_SEARCH_AUTOCOMPLETE = 1000;
    public static final Integer SERVER_TAG_UPDATE = 1001;
    public static final Integer SERVER_TAG_GENERIC = 1002;
    public static final Integer SERVER_TAG_LOGIN = 1003;
    public static final Integer SERVER_TAG_CREATE_GROUP = 1004;
    public static final Integer SERVER_TAG_POLL = 1005;
    public static final Integer SERVER_TAG_LOGOUT = 1006;
    public static final Integer SERVER_TAG_SESS_LOGOUT = 1007;
    public static final Integer SERVER_TAG_DEACTIVATE = 1008;
    public static final Integer SERVER_TAG_USERS = 1009;
    public static final Integer SERVER_TAG_USER_CONTACTS = 1010;
    public static final Integer SERVER_TAG_GROUPS = 1011;
    public static final Integer SERVER_TAG_RELEVANCIES = 1012;
    public static final Integer SERVER_TAG_FILTER_CHATS = 1013;
    public static final Integer SERVER_TAG_VIDEO_CALL_APPEAR_IN = 1014;
    public static final Integer SERVER_TAG_VIDEO_CALL_ROOM = 1015;
    public static final Integer SERVER_TAG_INVITE_USER = 1016;
    public static final Integer SERVER_TAG_USER_CONTACTS_SYNC = 1017;
}
