/*
 * Gathers the app's shared fixed values: size limits for images, snippets and file previews,
 * string tokens for annotation, tool, file and notification kinds, integer codes for how a
 * request's parameters are encoded and which HTTP method is used, result and status codes,
 * animation timings, and keys for storing values on views. Every member is a public static field
 * read directly; nothing here does work. Most fields are final constants; the view-tag keys take
 * their values from generated R.id entries, and one request code is derived from another.
 */
package com.synodor.android.util;

import com.synodor.android.R;

public class Constants {

	/**
	 * Code point 160 is U+00A0, the non-breaking space, which text layout will not break a line
	 * at.
	 */
	public static final char NON_BREAKING_SPACE = (char) 160;

	// Fonts
	public static final float LINE_SPAING = 1.01f;

	// Image height/width limits
	public static final int MAX_IMAGE_WIDTH_1X = 284;
	/**
	 * Each minimum must stay below its matching maximum (170 < 284 wide, 180 < 299 high), or a
	 * clamp between them has no valid range.
	 */
	public static final int MAX_IMAGE_HEIGHT_1X = 299;
	public static final int MIN_IMAGE_WIDTH_1X = 170;
	public static final int MIN_IMAGE_HEIGHT_1X = 180;
	public static final int MIN_IMAGE_HEIGHT_DETAIL = 152;
	public static final int MAX_IMAGE_HEIGHT_DETAIL = 540;

	public static final int MAX_SNIPPET_WIDTH = 250;
	public static final int MAX_SNIPPET_HEIGHT = 100;

	/**
	 * Declared float, unlike its neighbours, so it can enter float arithmetic without a cast.
	 */
	public static final float MAX_NOTIFICATION_IMAGE_WIDTH_1X = 100;
    public static final int FILE_IMAGE_WIDTH_1X = 284;
    public static final int FILE_IMAGE_HEIGHT_1X = 190;

    // ------
	// Annotation types
	public static final String ANNOTATION_TYPE_COMMENT_POST = "post";
	public static final String ANNOTATION_TYPE_LINK = "link";
	public static final String ANNOTATION_TYPE_IMG = "img";
	/**
	 * String comparison is case-sensitive, so this capitalised token only matches data spelled
	 * exactly "Video".
	 */
	public static final String ANNOTATION_TYPE_VIDEO = "Video";
	public static final String ANNOTATION_TYPE_FILE = "file";
	public static final String ANNOTATION_TYPE_TEXT = "text";

	public static final String FILE_TYPE_DOCUMENT = "Document";
	public static final String FILE_TYPE_IMAGE = "Image";

	// Tool types
	public static final String ANNOTATION_TOOL_BOX = "box";
	public static final String ANNOTATION_TOOL_ARROW = "arrow";
	public static final String ANNOTATION_TOOL_LINE = "line";
	public static final String ANNOTATION_TOOL_MULTIPLE = "multiple";

	//--- Constants for server communications
	public static final int REQUEST_PARAMS_MAP = 1;
	/**
	 * The parameter-encoding codes run 1 to 9 and the method codes 0 to 3, so the sets overlap
	 * numerically (REQUEST_PARAMS_MAP and REQUEST_TYPE_POST are both 1) and must never be mixed in
	 * one switch.
	 */
	public static final int REQUEST_PARAMS_JSON = 2;
	public static final int REQUEST_PARAMS_MAP_URL = 3;
	public static final int REQUEST_PARAMS_JSON_ARRAY = 4;
	public static final int REQUEST_PARAMS_MAP_ARRAY = 5;
	public static final int REQUEST_PARAMS_JSON_HASHMAP = 6;
	public static final int REQUEST_PARAMS_MAP_HASHMAP = 7;
	public static final int REQUEST_PARAMS_MAP_URL_ARRAY = 8;
	public static final int REQUEST_PARAMS_MAP_URL_HASHMAP = 9;
	public static final int REQUEST_TYPE_GET = 0;
	public static final int REQUEST_TYPE_POST = 1;
	public static final int REQUEST_TYPE_PUT = 2;
	public static final int REQUEST_TYPE_DELETE = 3;
	public static final int REST_RESULT_OK = 200;
	public static final int REST_RESULT_BAD_REQUEST = 400;
	public static final int REST_RESULT_REQUEST_TIMEOUT = 408;
	public static final int REST_RESULT_INTERNAL_SERVER_ERROR = 500;
	public static final int REST_RESULT_NOT_IMPLEMENTED = 501;
	public static final int REST_RESULT_BAD_GATEWAY = 502;
	public static final int REST_RESULT_SERVICE_UNAVAILABLE = 503;
	public static final int REST_RESULT_GATEWAY_TIMEOUT = 504;
	public static final int REST_RESULT_HTTP_VER_NOT_SUPPORTED = 505;
	public static final int REST_RESULT_FORBIDDEN = 403;
	public static final int REST_RESULT_REDIRECT_ERROR = 302;
	/**
	 * Codes from 1001 up lie outside the three-digit HTTP status range, so they cannot collide
	 * with any status a server returns.
	 */
	public static final int REST_RESULT_UNKNOWN_SERVER_ERROR = 1001;
	public static final int REST_RESULT_NO_CONNECTION_ERROR = 1002;
	public static final int REST_RESULT_TIMEOUT_ERROR = 1003;
	public static final int REST_RESULT_NO_VALID_ACCOUNT = 1004;
	public static final int REST_RESULT_REQUESTS_STOPPED = 1005;
	public static final int REST_RESULT_INVALID_CM = 1006;
	public static final int REST_RESULT_AUTH_FAILURE = 401;


	/**
	 * Finished is 0, error 1 and running 2; the numbers are not in progress order, so compare them
	 * by equality, never by size.
	 */
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_FINISHED = 0;
	public static final int STATUS_ERROR = 1;

	// ------
	public static final float TOUCH_SLOP = 60;
	public static final int VIEW_BOUNCE_DURATION_IN_MS = 150;
	/**
	 * The bounce scales between ratio 1.0 and 1.3, 30% larger at its peak, over 150 ms.
	 */
	public static final float VIEW_BOUNCE_TO_RATIO = 1.3f;
	public static final float VIEW_BOUNCE_FROM_RATIO = 1.f;
    public static final long ZOOM_ANIMATION_DURATION = 200L;


    // View names
	public static final String VIEW_NEWS_FEED = "Newsfeed";
	public static final String VIEW_POST_VIEW = "Post View";
	public static final String VIEW_COMMENT_PANEL = "Comment Panel";
	public static String DETAIL_FRAGMENT = "detailFragment";

	// -----
	// View tag keys
	public final static int POSITION = R.id.position;
	public static final int POSITION_FEED = R.id.position_feed;
	public final static int POSITION_FILE = R.id.position2;
	public static final int POSITION_FEED_POSITION = R.id.feedPosition;
	public static final int POSITION_FEED_ITEM = R.id.position;
	public static final int SELECTED_CONVERSATION_ID = R.id.positionConvesationId;
	public static final int ID_FILE = R.id.file;
	public static final int FEED_SECTION = R.id.position_feed_section;

	// -----
	public static final int POSITION_GIF = R.id.feed_item_gif_url;
	public static final int POSITION_GIF_LOAD_TIME = R.id.feed_item_gif_url_load_time;

	// ------
	public final static int VIEW = R.id.view;
	public final static int POSITION_COMMENT_TOP = R.id.comment_top;
	public final static int VIEW_TYPE = R.id.type;
	public final static int SHOULD_RELOAD_IMAGES = R.id.shouldReload;
	public final static int REPLY_TO_USER = R.id.reply_to_user;
	public final static int IS_PREVIOISLY_LOADED = R.id.is_previously_loaded;
	// ----
	public static final String HASH_TAG_ANCHOR_KEY = "HASH_TAG";

	// HTML tags
	public static final String FEED_TEXT_HIGHLIGHT_SPAN_START_SERVER = "<span class='cnv-sh'>";


	public static final String FEED_TEXT_HIGHLIGHT_SPAN_END_SERVER = "</span>";
	public static final String FEED_TEXT_HIGHLIGHT_SPAN_START_ACTUAL = "<b><font color='#8dc63f'>";
	public static final String FEED_TEXT_HIGHLIGHT_SPAN_END_ACTUAL = "</font></b>";
	public static final int MAX_CAROUSEL_ELEMENTS = 10;
	// Temporary placeholders for highlight spans
	public static final String FEED_TEXT_HIGHLIGHT_SPAN_START_TEMP = ":;:HIGHLIGHT_SPAN_START_TEMP:;:";
	public static final String FEED_TEXT_HIGHLIGHT_SPAN_END_TEMP = ":;:HIGHLIGHT_SPAN_END_TEMP:;:";
	public static final String NOTIFICATION_ACTION_LIKE = "like";
	public static final String NOTIFICATION_ACTION_UNLIKE = "unlike";
	public static final String NOTIFICATION_ACTION_COMMENT = "comment";
	public static final String NOTIFICATION_ACTION_REPLY = "reply";
	public static final String NOTIFICATION_ACTION_REPLY_CHAT = "reply_chat";

	public static final String FILE_LIKE_PATH_TYPE_IMAGE = "IMAGE";
	public static final String FILE_LIKE_PATH_TYPE_FILE = "files";
	/**
	 * U+2022 bullet. formatForRendering places it between "&nbsp" entities to separate the header
	 * links.
	 */
	public static final String DOT_SEPARATOR = "\u2022";
	public static final int PDF_GALLERY_FILES_DELETION_JOB = 121472;
	public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
	public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
	public static final String KEY_TEXT_REPLY = "KEY_TEXT_REPLY";

	public static final int CACHE_RESULT = 51214;

	// Giphy constants
	public static final int GIPHY_INITIAL_GET = 25;
	/**
	 * The first fetch asks for 25 items and each later fetch for 10.
	 */
	public static final int GIPHY_SUBSEQUENT_GET = 10;
	public static final int GIPHY_MAX_TERMS = 3;
	public static final int GIPHY_SEARCH_CALL_DELAY_MS = 500;

	public static final int CHATS_FETCH_PAGE_SIZE = 20;
	public static final int XMPP_CHATS_PAGE_SIZE = 20;

	public static final String FRAGMENT_TYPE_DRAFTS = "Drafts";
	public static final String DEFAULT_FAVICON_PNG = "default_favicon.png";
	public static final int REQUEST_CODE_LEFT_PANEL_SETTINGS = 10010;
	/**
	 * Compile-time constant 10010 + 10 = 10020, inlined at each use.
	 */
	public static final int REQUEST_CODE_CHAT_SETTINGS_GROUP = REQUEST_CODE_LEFT_PANEL_SETTINGS + 10;

	public static String isTextPoll = "isTextPoll";
	public static final int MINIMUM_KEYBOARD_SIZE = 300;

    public static final int ACTIVITY_RESULT_COMMENT = 100;
    public static final int ACTIVITY_RESULT_POST = 100;
}
