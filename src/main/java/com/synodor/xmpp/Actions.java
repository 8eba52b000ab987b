/*
 * Defines string action identifiers, each built by appending a fixed suffix to one shared private
 * prefix, so every value starts with "com.synodor.android.action.". Because the prefix is itself a
 * constant, every public field is a compile-time constant and can be used as a switch case label
 * or compared with equals. Any comparison sees only the string values, so renaming a field leaves
 * them unchanged, while editing a suffix changes them.
 */
package com.synodor.xmpp;

public class Actions {

	/**
	 * Changing this prefix changes every value below at once; it stays private, so outside code
	 * sees only the finished strings.
	 */
	private static final String ACTION_PREFIX = "com.synodor.android.action.";

	public static final String ACTION_TOGGLE = Actions.ACTION_PREFIX + "TOGGLE";
	public static final String ACTION_CONNECT = Actions.ACTION_PREFIX + "CONNECT";
	public static final String ACTION_RECONNECT = Actions.ACTION_PREFIX + "RECONNECT";
	public static final String ACTION_DISCONNECT = Actions.ACTION_PREFIX + "DISCONNECT";
	public static final String NOTIFICATION_DISCARDED = Actions.ACTION_PREFIX + "NOTIFICATION_DISCARDED";
	/**
	 * The field name and its suffix differ: the value ends in LOAD_MESSAGES, giving
	 * "com.synodor.android.action.LOAD_MESSAGES", not CHAT_OPENED.
	 */
	public static final String ACTION_CHAT_OPENED = Actions.ACTION_PREFIX + "LOAD_MESSAGES";
	public static final String ACTION_CHAT_READ = Actions.ACTION_PREFIX + "CHAT_READ";
	/**
	 * The suffix repeats the word ACTION, giving "com.synodor.android.action.ACTION_CONNECTING";
	 * the same pattern holds for ACTION_LOAD_CHAT, ACTION_UPDATE_CHAT_TITLE and the two focus
	 * actions.
	 */
	public static final String ACTION_CONNECTING = Actions.ACTION_PREFIX + "ACTION_CONNECTING";
	public static final String ACTION_LOAD_CHAT = Actions.ACTION_PREFIX + "ACTION_LOAD_CHAT";
	/**
	 * The value ends in LOAD_OLD_MESSAGES, so it is distinct from the LOAD_MESSAGES value of
	 * ACTION_CHAT_OPENED and from ACTION_LOAD_CHAT.
	 */
	public static final String ACTION_LOAD_CHAT_MESSAGES = Actions.ACTION_PREFIX + "LOAD_OLD_MESSAGES";
	public static final String ACTION_REFRESH_CHAT_LIST = Actions.ACTION_PREFIX + "REFRESH_CHAT_LIST";
	public static final String ACTION_UPDATE_CHAT_TITLE = Actions.ACTION_PREFIX + "ACTION_UPDATE_CHAT_TITLE";
	public static final String ACTION_FOCUS_GAIN = Actions.ACTION_PREFIX + "ACTION_FOCUS_GAIN";
	public static final String ACTION_FOCUS_LOSE = Actions.ACTION_PREFIX + "ACTION_FOCUS_LOSE";
	public static final String ACTION_RESEND_MESSAGE = Actions.ACTION_PREFIX + "RESEND_MESSAGE";
	public static final String ACTION_MUTE_STATUS_CHANGED = Actions.ACTION_PREFIX + "MUTE_STATUS_CHANGED";
	public static final String ACTION_MESSAGE_READ = Actions.ACTION_PREFIX + "MESSAGE_READ";
	/**
	 * The suffix is plural, MESSAGES_DELETE, although the field name is singular.
	 */
	public static final String ACTION_MESSAGE_DELETE = Actions.ACTION_PREFIX + "MESSAGES_DELETE";
	public static final String ACTION_SEND_MESSAGE = Actions.ACTION_PREFIX + "SEND_MESSAGE";
	public static final String ACTION_SEND_GROUP_MESSAGE = Actions.ACTION_PREFIX + "SEND_GROUP_MESSAGE";
	public static final String ACTION_SEND_FETCH_CALL_TO_SERVER_FOR_CHAT = Actions.ACTION_PREFIX + "SEND_FETCH_CALL_TO_SERVER_FOR_CHAT";

	/**
	 * Values from here on carry an extra "XMPP." segment after the prefix, e.g.
	 * "com.synodor.android.action.XMPP.CONNECTION_CHANGED".
	 */
	public static final String ACTION_XMPP_CONNECTION_CHANGED = Actions.ACTION_PREFIX + "XMPP.CONNECTION_CHANGED";
	public static final String PROCESS_CHAT_LOAD = Actions.ACTION_PREFIX + "XMPP.PROCESS_CHAT_LOAD";
	public static final String PROCESS_CHAT_LOAD_FAILED = Actions.ACTION_PREFIX + "XMPP.PROCESS_CHAT_LOAD_FAILED";
	public static final String PROCESS_CHAT_UPDATE_FAILED = Actions.ACTION_PREFIX + "XMPP.PROCESS_CHAT_UPDATE_FAILED";
	public static final String PROCESS_CHATS_LOAD_FAILED = Actions.ACTION_PREFIX + "XMPP.PROCESS_CHATS_LOAD_FAILED";
	public static final String PROCESS_CHATS_LOAD_FAILED_QUERY = Actions.ACTION_PREFIX + "XMPP.PROCESS_CHATS_LOAD_FAILED_QUERY";
	public static final String PROCESS_MUTE_CHAT_FAILED = Actions.ACTION_PREFIX + "XMPP.PROCESS_MUTE_CHAT_FAILED";
	public static final String PROCESS_CHAT_MARK_READ = Actions.ACTION_PREFIX + "XMPP.PROCESS_CHAT_MARK_READ";
	public static final String PROCESS_RECEIVED_CHATS = Actions.ACTION_PREFIX + "XMPP.PROCESS_RECEIVED_CHATS";
	public static final String PROCESS_RECEIVED_CHATS_UPDATE = Actions.ACTION_PREFIX + "XMPP.PROCESS_RECEIVED_CHATS_UPDATE";
	public static final String RECEIVED_UNREAD_CHATS_COUNT = Actions.ACTION_PREFIX + "XMPP.RECEIVED_UNREAD_CHATS_COUNT";
	public static final String PROCESS_RECEIVED_MESSAGES = Actions.ACTION_PREFIX + "XMPP.PROCESS_RECEIVED_MESSAGES";
	public static final String PROCESS_RECEIVED_CHAT_MESSAGE = Actions.ACTION_PREFIX + "XMPP.PROCESS_RECEIVED_CHAT_MESSAGE";
	public static final String PROCESS_RECEIVED_PRESENCE = Actions.ACTION_PREFIX + "XMPP.PROCESS_RECEIVED_PRESENCE";
	public static final String PROCESS_RECEIVED_ROSTER = Actions.ACTION_PREFIX + "XMPP.PROCESS_RECEIVED_ROSTER";
	public static final String MESSAGES_IQ_FAILED = Actions.ACTION_PREFIX + "XMPP.MESSAGES_IQ_FAILED";
	public static final String MESSAGE_ACK_RECEIVED = Actions.ACTION_PREFIX + "XMPP.MESSAGE_ACK_RECEIVED";
	public static final String GROUP_CHATS_ACK_RECEIVED = Actions.ACTION_PREFIX + "XMPP.GROUP_CHATS_ACK_RECEIVED";
	public static final String VOICE_ACK_MESSAGE_RECEIVED = Actions.ACTION_PREFIX + "XMPP.VOICE_ACK_MESSAGE_RECEIVED";
	/**
	 * Unlike the fields around it, this value has no XMPP. segment:
	 * "com.synodor.android.action.VOICE_ACK_MESSAGE_SEND".
	 */
	public static final String VOICE_ACK_MESSAGE_SEND = Actions.ACTION_PREFIX + "VOICE_ACK_MESSAGE_SEND";
	public static final String GROUP_MESSAGE_RECEIVED = Actions.ACTION_PREFIX + "XMPP.GROUP_MESSAGE_RECEIVED";
	public static final String MESSAGE_SEND_FAILED = Actions.ACTION_PREFIX + "XMPP.MESSAGE_SEND_FAILED";
	public static final String COMPOSING_MESSAGE_RECEIVED = Actions.ACTION_PREFIX + "XMPP.COMPOSING_MESSAGE_RECEIVED";
	public static final String RECORDING_MESSAGE_RECEIVED = Actions.ACTION_PREFIX + "XMPP.RECORDING_MESSAGE_RECEIVED";
	/**
	 * These two carry COMPOSING_IN_CHAT and RECORDING_IN_CHAT, values separate from the
	 * COMPOSING_MESSAGE_RECEIVED and RECORDING_MESSAGE_RECEIVED pair above, so each pair compares
	 * unequal to the other.
	 */
	public static final String ACTION_COMPOSING_IN_CHAT = Actions.ACTION_PREFIX + "XMPP.COMPOSING_IN_CHAT";
	public static final String ACTION_RECORDING_IN_CHAT = Actions.ACTION_PREFIX + "XMPP.RECORDING_IN_CHAT";
	public static final String PROCESS_HEART_BEAT = Actions.ACTION_PREFIX + "XMPP.PROCESS_HEART_BEAT";
	public static final String PROCESS_MUTE_CHANGE = Actions.ACTION_PREFIX + "XMPP.PROCESS_MUTE_CHANGE";

	/**
	 * Like PROCESS_RECEIVED_CHATS and PROCESS_RECEIVED_CHATS_UPDATE, this has its own suffix, so
	 * all three stay distinct strings.
	 */
	public static final String PROCESS_RECEIVED_OLDER_CHATS = Actions.ACTION_PREFIX + "XMPP.PROCESS_RECEIVED_OLDER_CHATS";

	/**
	 * Both chat membership actions also take the XMPP. segment, for example
	 * "com.synodor.android.action.XMPP.LEAVE_CHAT".
	 */
	public static final String ACTION_LEAVE_CHAT = Actions.ACTION_PREFIX + "XMPP.LEAVE_CHAT";
	public static final String ACTION_INVITE_USERS = Actions.ACTION_PREFIX + "XMPP.INVITE_USERS";

}
