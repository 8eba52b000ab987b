/*
 * Keeps one conversation's client-side state: participants keyed by user id, the loaded messages
 * in a synchronized list indexed by message id and by positive sequence number, and derived values
 * such as the title, summary line and "seen by" text. Messages enter through addMessage,
 * prependMessages and appendMessages. These skip duplicates by id, track the lowest and highest
 * loaded sequence numbers, re-sort through XMPPUtils and clear the cached summary. Title, summary,
 * last-read message and seen text are computed lazily on first read and cached until a writer
 * clears or invalidates them. Searches run through a ChatSearchInfo that uses this chat as its
 * data source and delegate, and results reach the ChatDelegate only for the current search.
 * Transient fields hold session-only state and are left out when the object is serialized.
 */
package com.synodor.xmpp.chat.model;

import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.utils.CallSystemMessages;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.manager.interfaces.ChatDelegate;
import com.synodor.xmpp.chat.manager.interfaces.ChatSearchInfoDataSource;
import com.synodor.xmpp.chat.manager.interfaces.ChatSearchInfoDelegate;
import com.synodor.xmpp.utils.XMPPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Equality and hashing depend only on chatId, and the natural ordering puts the chat with the
 * newest lastMessageTimestamp first.
 */
public class Chat implements Serializable, Cloneable, Comparable<Chat>, ChatSearchInfoDataSource,
        ChatSearchInfoDelegate {

    /**
     * makeTitle names at most this many other participants before adding "+N". The seen-text loop
     * tests index > this value before incrementing, so it names up to three.
     */
    private static final int MAX_PARTICIPANTS_TO_DISPLAY = 2;
    private Boolean is_voice;
    private Boolean is_played;
    public transient boolean isFetchingRecentMessagesForMissedMessages;

    /*
     *
     * Serializables
     *
     */

    public enum ChatType {
        KChatTypeP2P,
        KChatTypeGroup
    }

    /**
     * Sole key for equals and hashCode, so it must be non-null before either is called or the chat
     * is put into a hash-based collection.
     */
    private String chatId;
    /**
     * True only while title came from makeTitle. setTitle and setTemporaryTitle clear it, and
     * matches ignores titles that have it set.
     */
    private boolean isDefaultTitle;
    /**
     * Last non-blank title passed to setTitle. Whenever title is empty, getTitle falls back to it
     * before generating a new one.
     */
    private String oldTitle;
    private ChatType chatType;
    private int unreadCount;
    /**
     * Newest message time. The add, append, prepend and update paths only raise it, cancelMessage
     * can lower it, and compareTo orders chats by it.
     */
    private long lastMessageTimestamp;
    /**
     * Highest sequence number known for the chat, which can lie beyond the loaded messages.
     * getLastReadMessageSequenceNumber recomputes only while this is positive.
     */
    private long lastMessageSequenceNumber;
    /**
     * Keyed by user id. addParticipant keeps the first object stored for an id.
     */
    private HashMap<String, ChatParticipant> participants;
    /**
     * The code treats the last element as the newest, so most lookups walk backwards. Iterating it
     * across threads needs a synchronized block on the list, as getMessageContainingText uses.
     */
    private List<ChatMessage> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Both summary fields are cached together and cleared together by clearSummaryText.
     * getSummaryText rebuilds them from the loaded messages.
     */
    private String summaryText;
    private String summaryPrefix;
    private boolean isMuted;
    private User thisUser;
    /**
     * Lowest and highest positive sequence numbers among loaded messages. Zero in both means none
     * has been recorded yet.
     */
    private long minSequenceNumber;
    private long maxSequenceNumber;
    /**
     * Stays -1 until setChatIcon receives a larger value, and after that it only increases.
     */
    private int chatIcon = -1;
    /**
     * Lookup by message id that the three insert paths use to detect duplicates.
     */
    private HashMap<String, ChatMessage> messagesMap;
    /**
     * Holds only messages with a positive sequence number. invalidateSeenInfoForSeqNum can add
     * entries it finds by scanning the list.
     */
    private HashMap<Long, ChatMessage> messagesMapWithSeqKey;

    /**
     * String flag set by a constructor, update(Chat) or its setter. This class stores and copies
     * it without reading its value.
     */
    private String is_last_message_deleted = "0";

    /**
     * Recording state exposed through the recording getters and setters. Every constructor resets
     * both values.
     */
    private Uri uri = null;
    private long timeBuff = 0;
    public long getRecordingPauseTime() {
        return timeBuff;
    }
    public void setRecordingPauseTime(long timeBuff) {
        this.timeBuff = timeBuff;
    }

    public Uri getRecordingUri() {
        return uri;
    }
    public void setRecordingUri(Uri uri) {
        this.uri = uri;
    }


    /*
     *
     * Transients
     *
     */

    private transient long lastReadMessageSequenceNumber;
    /**
     * Other participants whose last seen sequence reaches the last read message. The calculate
     * methods fill it and clearLastReadMessageState empties it.
     */
    private transient List<ChatParticipant> lastReadMessageParticipants = new ArrayList<>();
    /**
     * Cached result. getLastReadMessage recomputes only while this is null.
     */
    private transient ChatMessage lastReadMessage;
    /**
     * The "Seen by ..." line. getSeenText recomputes on every call while it is empty.
     */
    private transient String seenText;

    private transient boolean isLoadingInProgress;
    private transient boolean isSearch;
    private transient boolean isInUi;

    private transient String title;
    /**
     * Maps user id to the latest composing timestamp. composingParticipants holds the same
     * participants in the order they started.
     */
    private transient Map<String, Long> composingParticipantsInfo;
    private transient List<ChatParticipant> composingParticipants;
    private transient ChatDelegate delegate;
    private transient boolean muteStatusUpdateInProgress;
    private transient boolean isInviteChat;
    private transient boolean waitingForInviteResponse;
    /**
     * The active search. Search callbacks carrying any other ChatSearchInfo are ignored.
     */
    private transient ChatSearchInfo searchInfo;
    /**
     * Not transient, so a draft is kept when the chat is serialized.
     */
    private String messageDraft;

    /*
     *
     * Constructors
     *
     */

    public Chat() {
        // Each constructor creates every collection so later methods can use them without null
        // checks. This form leaves chatId, chatType and thisUser unset, and getThisUser later
        // fills thisUser from the login data.
        isInUi = false;
        is_played=false;
        is_voice=false;
        uri = null;
        timeBuff =0;
        participants = new HashMap<>();
        messagesMap = new HashMap<String, ChatMessage>();
        messagesMapWithSeqKey = new HashMap<Long, ChatMessage>();
        composingParticipants = new ArrayList<>();
        composingParticipantsInfo = new HashMap<>();
    }

    public Chat(String chatId, String title, String summaryText, ChatType chatType,
                int unreadCount, long messageTimestamp, long lastMessageSequenceNumber,
                boolean isMuted, User thisUser) {
        isInUi = false;
        is_played = false;
        is_voice=false;
        uri = null;
        timeBuff = 0;

        this.chatId = chatId;
        this.title = title;
        // Goes through setSummaryText so the stored summary is plain text rather than HTML.
        setSummaryText(summaryText);
        this.chatType = chatType;
        this.unreadCount = unreadCount;
        this.lastMessageTimestamp = messageTimestamp;
        this.lastMessageSequenceNumber = lastMessageSequenceNumber;
        participants = new HashMap<>();
        this.thisUser = thisUser;
        messagesMap = new HashMap<String, ChatMessage>();
        messagesMapWithSeqKey = new HashMap<Long, ChatMessage>();
        minSequenceNumber = 0;
        composingParticipants = new ArrayList<>();
        composingParticipantsInfo = new HashMap<>();
        this.isMuted = isMuted;
    }

    /**
     * Same as the previous constructor, except it also stores the deleted-last-message flag.
     */
    public Chat(String chatId, String title, String summaryText, ChatType chatType,
                int unreadCount, long messageTimestamp, long lastMessageSequenceNumber,
                boolean isMuted, User thisUser, String is_last_message_deleted) {
        isInUi = false;
        is_played = false;
        is_voice=false;
        uri = null;
        timeBuff = 0;

        this.chatId = chatId;
        this.title = title;
        setSummaryText(summaryText);
        this.chatType = chatType;
        this.unreadCount = unreadCount;
        this.lastMessageTimestamp = messageTimestamp;
        this.lastMessageSequenceNumber = lastMessageSequenceNumber;
        participants = new HashMap<>();
        this.thisUser = thisUser;
        messagesMap = new HashMap<String, ChatMessage>();
        messagesMapWithSeqKey = new HashMap<Long, ChatMessage>();
        minSequenceNumber = 0;
        this.is_last_message_deleted = is_last_message_deleted;
        composingParticipants = new ArrayList<>();
        composingParticipantsInfo = new HashMap<>();
        this.isMuted = isMuted;
    }

    /*
     *
     * Getter / Setters
     *
     */

    public boolean isInUi() {
        return isInUi;
    }

    public void setInUi(boolean isInUi) {
        this.isInUi = isInUi;
    }

    /**
     * Returns true when a loaded text message contains text, ignoring case, or when summaryText
     * contains it. The summary check is case-sensitive and uses text exactly as given.
     */
    public boolean hasMessageContainingText(String text) {
        ChatMessage msgContainingText = getMessageContainingText(text);
        return msgContainingText != null || (summaryText != null && summaryText.contains(text));
    }

    /**
     * Returns null for an empty query. Otherwise both the query and each message are lowercased,
     * and only KMessageTypeMessage entries are checked, against their HTML-parsed text so markup
     * never matches.
     */
    public ChatMessage getMessageContainingText(String text) {
        if (TextUtils.isEmpty(text))
            return null;

        text = text.toLowerCase();
        ChatMessage chatMessageFound = null;
        if (messages != null && !messages.isEmpty()) {
            synchronized (messages) {
                // A list iterator opened at size() starts past the last element, so previous()
                // walks from newest to oldest and the first hit is the most recent match.
                ListIterator<ChatMessage> iterator = this.messages.listIterator(messages.size());
                while (iterator.hasPrevious()) {
                    ChatMessage chatMessage = iterator.previous();
                    if (chatMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage) {
                        if (chatMessage.getHtmlParsedMessageText().toString()
                                .toLowerCase().contains(text)) {
                            chatMessageFound = chatMessage;
                            break;
                        }

                    }

                }
            }
        }
        return chatMessageFound;
    }

    /**
     * Clears the summary instead of storing the passed text, so the next getSummaryText rebuilds
     * it from the loaded messages. lastMessageTimestamp is only raised, never lowered.
     */
    public void update(String title, String summaryText, int unreadCount, long lastMessageTimestamp,
                       boolean isMuted) {
        this.title = title;
        clearSummaryText();
        this.unreadCount = unreadCount;
        this.isMuted = isMuted;
        if (this.lastMessageTimestamp < lastMessageTimestamp) {
            this.lastMessageTimestamp = lastMessageTimestamp;
        }
    }

    /**
     * lastMessageSequenceNumber is overwritten even when the other value is lower, while
     * lastMessageTimestamp only advances. Messages, participants and summary are left untouched.
     */
    public void update(Chat chat) {
        this.title = chat.title;
        this.chatType = chat.chatType;
        this.unreadCount = chat.unreadCount;
        if (this.lastMessageTimestamp < chat.lastMessageTimestamp) {
            this.lastMessageTimestamp = chat.lastMessageTimestamp;
        }

        this.lastMessageSequenceNumber = chat.lastMessageSequenceNumber;
        this.isMuted = chat.isMuted;

        is_last_message_deleted = chat.getIs_last_message_deleted();
    }

    /**
     * Returns the last read message.
     * If not found returns null.
     *
     * @return The last read message.
     */
    public ChatMessage getLastReadMessage() {
        // Both calls are needed, in this order. The first sets lastReadMessage and its sequence
        // number, and the second builds the seen participant list and seenText from them.
        if (lastReadMessage == null) {
            calculateLastReadMessageSequenceNumber();
            calculateLastReadMessageParticipants(lastReadMessageSequenceNumber);
        }
        return lastReadMessage;
    }

    public void setLastReadMessageSequenceNumber(long lastReadMessageSequenceNumber) {
        // Zero or a negative value drops all cached last-read state. A positive value only stores
        // the number and keeps any cached lastReadMessage.
        if (lastReadMessageSequenceNumber <= 0)
            clearLastReadMessageState();
        else
            this.lastReadMessageSequenceNumber = lastReadMessageSequenceNumber;
    }

    private void clearLastReadMessageState() {
        lastReadMessageSequenceNumber = 0;
        lastReadMessageParticipants.clear();
        lastReadMessage = null;
    }

    public ChatParticipant updateParticipantLastSeenMessageSequenceNumber(String participantId,
                                                                          long seenMessageSequenceNo) {
        // For an unknown id no participant changes, but the cached last-read state is still
        // cleared and null is returned.
        ChatParticipant chatParticipant = participants.get(participantId);
        if (chatParticipant != null) {
            long oldSeenMessageSequenceNo = chatParticipant.getLastSeenMessageSequenceNumber();
            chatParticipant.updateLastSeenMessageSequenceNumber(seenMessageSequenceNo);
            // Invalidates both positions, so the message the participant had seen before and the
            // one seen now both lose their cached seen lists.
            invalidateSeenInfoForSeqNum(oldSeenMessageSequenceNo);
            invalidateSeenInfoForSeqNum(chatParticipant.getLastSeenMessageSequenceNumber());
        }
        clearLastReadMessageState();
        return chatParticipant;
    }

    /*
     *
     * Last Read message / participants Calculations
     *
     */

    /**
     * Clears the cached seen participants of the message with the given sequence number,
     * or of the nearest earlier text message when that message is not a text message.
     */
    public void invalidateSeenInfoForSeqNum(long seqNumFilter) {
        // A sequence number of zero or below means nothing was seen, so there is nothing to clear.
        if (messagesMapWithSeqKey == null || seqNumFilter <= 0)
            return;

        // Get the current seen message
        ChatMessage lastSeenMessageForParticipant = messagesMapWithSeqKey.get(seqNumFilter);

        /**
         * We will try to find the last seen message with message.getSequenceNumber() <= seqNumFilter
         * which is present in messages array
         */
        if (null != messages && (lastSeenMessageForParticipant == null || !lastSeenMessageForParticipant.isMessage())) {
            ChatMessage message;
            for (int i = messages.size() - 1; i >= 0; i--) {
                message = messages.get(i);
                if (null == message)
                    continue;

                if (lastSeenMessageForParticipant == null) {
                    // Try to initial last seen message for sequence number
                    if (message.getSequenceNumber() == seqNumFilter) {
                        lastSeenMessageForParticipant = message;
                        messagesMapWithSeqKey.put(message.getSequenceNumber(), message);
                        break;
                    }
                } else if (message.isMessage() && message.getSequenceNumber() <= seqNumFilter) {
                    /**
                     * Reset the seen participant for the first message which has sequence number less than the required
                     */
                    message.setSeenParticipantsList(null);
                    break;
                }
            }
        }

        if (null != lastSeenMessageForParticipant) {
            // Invalidate the cached seen participants of the last seen message
            lastSeenMessageForParticipant.setSeenParticipantsList(null);
        }
    }

    public long getLastReadMessageSequenceNumber() {
        // Zero means not computed yet. Only chats with a positive lastMessageSequenceNumber
        // trigger the scan.
        if (lastReadMessageSequenceNumber == 0 && lastMessageSequenceNumber > 0) {
            calculateLastReadMessageSequenceNumber();
            calculateLastReadMessageParticipants(lastReadMessageSequenceNumber);
        }

        return lastReadMessageSequenceNumber;
    }

    private void calculateLastReadMessageSequenceNumber() {
        // First pass: finds the highest last seen sequence among other participants and collects
        // everyone tied at it. Example: B at 10, C at 10 and D at 7 give 10, the list [B, C] and a
        // count of 2.
        String thisUserId = getThisUser().getUserId();
        String lastSeenId = null;
        ChatParticipant chatParticipant;
        int latestSeenCount = 0;
        for (Map.Entry<String, ChatParticipant> entry : participants.entrySet()) {
            chatParticipant = entry.getValue();
            if (!chatParticipant.getUserId().equals(thisUserId)) {
                // The comparison starts from the current field value rather than zero, so a number
                // computed earlier stays unless some participant exceeds it.
                if (chatParticipant.getLastSeenMessageSequenceNumber() > lastReadMessageSequenceNumber) {
                    lastReadMessageSequenceNumber = chatParticipant.getLastSeenMessageSequenceNumber();
                    lastSeenId = chatParticipant.getUserId();
                    lastReadMessageParticipants.clear();
                    lastReadMessageParticipants.add(chatParticipant);
                    latestSeenCount = 1;
                } else if (chatParticipant.getLastSeenMessageSequenceNumber() == lastReadMessageSequenceNumber) {
                    lastReadMessageParticipants.add(chatParticipant);
                    latestSeenCount++;
                }
            }
        }

        // Second pass runs only when messages are loaded, minSequenceNumber is recorded and the
        // seen number does not exceed the highest loaded sequence number.
        if (lastReadMessageSequenceNumber > 0 &&
                messages.size() > 0 &&
                minSequenceNumber > 0 &&
                maxSequenceNumber >= lastReadMessageSequenceNumber) {
            ChatMessage message;
            ListIterator<ChatMessage> iterator = this.messages.listIterator(messages.size());
            while (iterator.hasPrevious()) {
                message = iterator.previous();
                if (message.getSequenceNumber() > 0 &&
                        message.getSequenceNumber() <= lastReadMessageSequenceNumber &&
                        message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage) {
                    // When only one participant reached the number, their own messages are
                    // skipped, so the mark lands on a message someone else sent. Example: B alone
                    // saw 10, and messages 8 (from A), 9 and 10 (from B) are loaded, so
                    // lastReadMessage becomes 8 and the number drops to 8.
                    if (latestSeenCount > 1 || !message.getSenderId().equals(lastSeenId)) {
                        lastReadMessage = message;
                        lastReadMessageSequenceNumber = message.getSequenceNumber();
                        break;
                    }
                }
            }
        }
    }

    public ChatMessage getLastTextMessage() {
        // Returns the newest text message. If there is none, the loop ends on the first list
        // element and returns it. An empty list returns null.
        ListIterator<ChatMessage> iterator = this.messages.listIterator(messages.size());
        ChatMessage chatMessage = null;
        while (iterator.hasPrevious()) {
            chatMessage = iterator.previous();
            if (chatMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage) {
                break;
            }
        }
        return chatMessage;
    }

    public List<ChatParticipant> getLastReadMessageParticipants() {
        // Calls the getter rather than reading the field, so the list is computed on first use.
        // While the number stays 0, an immutable empty list is returned.
        if (getLastReadMessageSequenceNumber() != 0) {
            return lastReadMessageParticipants;
        }
        return Collections.emptyList();
    }

    private void calculateLastReadMessageParticipants(long lastReadMessageSequenceNumber) {
        if (!lastReadMessageParticipants.isEmpty())
            lastReadMessageParticipants.clear();

        // Without a last read message the list stays empty and seenText keeps its previous value.
        if (lastReadMessage == null)
            return;

        String thisUserId = getThisUser().getUserId();

        ChatParticipant participant;
        // participantsCount counts other participants, excluding the sender, who have either seen
        // the message or are joined. Matching counts produce "Seen by everyone".
        int participantsCount = 0;
        for (Map.Entry<String, ChatParticipant> entry : participants.entrySet()) {
            participant = entry.getValue();
            if (!participant.getUserId().equals(thisUserId) &&
                    !participant.getUserId().equals(lastReadMessage.getSenderId())) {

                // A participant who has seen the message counts toward both totals whatever their
                // status. An unseen participant counts only when joined. Example: three have seen
                // and one joined participant has not, giving 3 against 4, so names are listed.
                if (participant.getLastSeenMessageSequenceNumber() >= lastReadMessageSequenceNumber) {
                    lastReadMessageParticipants.add(participant);
                    participantsCount++;
                } else {
                    if (participant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusJoin)
                        participantsCount++;
                }
            }

        }

        int seenParticipantsCount = lastReadMessageParticipants.size();
        seenText = "";
        if (seenParticipantsCount > 0) {
            StringBuilder infoString = null;
            // Example with five of eight seen: the first three names are appended, then index is 3
            // and remaining is 2, giving "Seen by Ann, Bob, Cy and 2 more". With three seen, the
            // third name hits index == seenParticipantsCount and reads "Seen by Ann, Bob and Cy".
            if (seenParticipantsCount != participantsCount) {
                infoString = new StringBuilder();
                String[] uniqueNameSplit;
                int index = 0;
                for (ChatParticipant chatParticipant : lastReadMessageParticipants) {
                    if (index > MAX_PARTICIPANTS_TO_DISPLAY) {
                        break;
                    }

                    index++;
                    // Only the first space-separated word of each name is shown.
                    uniqueNameSplit = chatParticipant.getName().split(" ");

                    if (TextUtils.isEmpty(infoString)) {
                        infoString.append("Seen by ");
                        infoString.append(uniqueNameSplit[0]);
                    } else if (index == seenParticipantsCount) {
                        infoString.append(" and ");
                        infoString.append(uniqueNameSplit[0]);
                    } else {
                        infoString.append(", ");
                        infoString.append(uniqueNameSplit[0]);
                    }
                }

                int remainingReadCount = seenParticipantsCount - index;
                if (remainingReadCount > 0) {
                    infoString.append(" and ");
                    infoString.append(remainingReadCount);
                    infoString.append(" more");
                }
            } else {
                infoString = new StringBuilder("Seen by everyone");
            }

            if (infoString != null)
                seenText = infoString.toString();
        }
    }

    public String getSeenText() {
        // While seenText is empty, including when nobody has seen anything, both calculations run
        // again on every call.
        if (TextUtils.isEmpty(seenText)) {
            calculateLastReadMessageSequenceNumber();
            calculateLastReadMessageParticipants(lastReadMessageSequenceNumber);
        }
        return seenText;
    }

    public long lastPresentMessageTimeStamp() {
        // Timestamp of the last element in the list, or 0 when the list is empty or null.
        if (messages != null) {
            int count = messages.size();
            if (count > 0) {
                return messages.get(count - 1).getTimestamp();
            }
        }

        return 0;
    }

    /*
     *
     * Delegate
     *
     */

    public void setDelegate(ChatDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isMuteStatusUpdateInProgress() {
        return muteStatusUpdateInProgress;
    }

    public void setMuteStatusUpdateInProgress(boolean muteStatusUpdateInProgress) {
        this.muteStatusUpdateInProgress = muteStatusUpdateInProgress;
    }

    /*
     *
     * Participants
     *
     */

    public void addParticipant(ChatParticipant participant) {
        // A later object with an id already present is ignored rather than replacing the stored
        // one.
        if (!participants.containsKey(participant.getUserId())) {
            participants.put(participant.getUserId(), participant);
        }
    }

    public ChatParticipant participantForId(String participantId) {
        return participants.get(participantId);
    }

    public ChatParticipant getOtherParticipant() {
        return getOtherParticipant(null);
    }

    public ChatParticipant getOtherParticipant(String thisUserId) {
        ChatParticipant otherParticipant = null;
        // An empty id falls back to the local user's id.
        if (TextUtils.isEmpty(thisUserId))
            thisUserId = getThisUser().getUserId();

        Map.Entry<String, ChatParticipant> entry;
        // Returns the first entry whose key differs from the local id. HashMap order is
        // unspecified, so in a group the result is any other participant. Returns null when only
        // the local user is present.
        Iterator<Map.Entry<String, ChatParticipant>> iterator = participants.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (!entry.getKey().equals(thisUserId)) {
                otherParticipant = entry.getValue();
                break;
            }
        }

        return otherParticipant;
    }

    /*
     *
     * Messages
     *
     */

    public void addMessage(ChatMessage msg) {
        // Null messages and ids already in messagesMap are ignored. Otherwise the message is
        // appended, indexed, folded into the sequence range and timestamp, and sorted when needed.
        if (msg != null && !messagesMap.containsKey(msg.getMessageId())) {
            int length = messages.size();
            boolean sortNeeded = true;
            // A sort is skipped for an empty list, for a message without a sequence number, or
            // when the new message is not older than the current last one. Example: last timestamp
            // 1000 and a new message at 900 with sequence 50 triggers a sort, while a sequence 0
            // message stays at the end unsorted.
            if (length <= 0 || msg.getSequenceNumber() <= 0 || messages.get(length - 1).getTimestamp() <= msg.getTimestamp())
                sortNeeded = false;

            messages.add(msg);
            // Only text messages change the preview, so only they clear the cached summary.
            if (msg.getMessageType().equals(ChatMessage.MessageType.KMessageTypeMessage)) {
                clearSummaryText();
            }

            messagesMap.put(msg.getMessageId(), msg);
            if(msg.getSequenceNumber() > 0)
            messagesMapWithSeqKey.put(msg.getSequenceNumber(), msg);
            updateSequenceNumbers(msg.getSequenceNumber());

            if (this.lastMessageTimestamp < msg.getTimestamp()) {
                this.lastMessageTimestamp = msg.getTimestamp();
            }

            if (sortNeeded) {
                XMPPUtils.sortMessages(messages);
            }
            // UI attributes are parsed after the message is in place and sorted.
            XMPPUtils.parseMessageAttributesForUi(msg);
        }
    }

    public void clearSummaryText() {
        summaryText = null;
        summaryPrefix = null;
    }

    public int prependMessages(List<ChatMessage> listMsgToAppend) {
        // Returns the net number of new entries. Replacing a pending message adds nothing to the
        // count.
        int count = 0;
        if (null != listMsgToAppend && !listMsgToAppend.isEmpty()) {
            boolean modified = false;
            ChatMessage msgToAdd;
            ChatMessage newInsertedMsg;

            int size = listMsgToAppend.size();
            ChatMessage maxSeqChat = null;
            ChatMessage minSeqChat = null;
            if (size > 0) {
                int index = 0;
                // Walks the input from its end while inserting at positions 0, 1, 2 and so on. The
                // final order comes from sortMessages below.
                for (int i = size - 1; i >= 0; i--) {
                    msgToAdd = listMsgToAppend.get(i);
                    // Minimum and maximum are taken over the whole input, including duplicates
                    // that are skipped. updateSequenceNumbers ignores values of zero or below.
                    if (null == minSeqChat || (minSeqChat.getSequenceNumber() > msgToAdd.getSequenceNumber())) {
                        minSeqChat = msgToAdd;
                    }
                    if (null == maxSeqChat || (maxSeqChat.getSequenceNumber() < msgToAdd.getSequenceNumber())) {
                        maxSeqChat = msgToAdd;
                    }

                    newInsertedMsg = messagesMap.get(msgToAdd.getMessageId());
                    // An existing entry with sequence 0 is replaced: it is removed with count--
                    // and re-added with count++, so the net change is 0. Any other existing entry
                    // is skipped. Example: input [new, pending copy, known] returns 1.
                    if (null != newInsertedMsg) {
                        if (newInsertedMsg.getSequenceNumber() == 0) {
                            messages.remove(newInsertedMsg);
                            count--;
                        } else {
                            continue;
                        }
                    }

                    messages.add(index++, msgToAdd);
                    messagesMap.put(msgToAdd.getMessageId(), msgToAdd);
                    if(msgToAdd.getSequenceNumber() > 0)
                    messagesMapWithSeqKey.put(msgToAdd.getSequenceNumber(), msgToAdd);
                    count++;
                    modified = true;

                }
            }

            // These steps run only when something was inserted.
            if (modified) {
                XMPPUtils.sortMessages(messages);
                clearSummaryText();
                updateSequenceNumbers(minSeqChat.getSequenceNumber());
                updateSequenceNumbers(maxSeqChat.getSequenceNumber());
                // After sorting, the last element gives the candidate timestamp.
                msgToAdd = messages.get(messages.size() - 1);

                if (this.lastMessageTimestamp < msgToAdd.getTimestamp()) {
                    this.lastMessageTimestamp = msgToAdd.getTimestamp();
                }
            }

            // Parses UI attributes for every input message, including skipped duplicates.
            XMPPUtils.parseMessagesAttributesForUi(listMsgToAppend);
        }

        return count;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    /**
     * Same duplicate and count rules as prependMessages, but appends to the end. Only positive
     * sequence numbers are considered for the minimum.
     */
    public int appendMessages(List<ChatMessage> listMsgToAppend) {
        int count = 0;
        if (null != listMsgToAppend && listMsgToAppend.size() != 0) {
            boolean modified = false;
            ChatMessage msgToAppend;
            ChatMessage newInsertedMsg;
            int size = listMsgToAppend.size();
            ChatMessage maxSeqChat = null;
            ChatMessage minSeqChat = null;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    msgToAppend = listMsgToAppend.get(i);
                    if (msgToAppend.getSequenceNumber() > 0 && ((null == minSeqChat) || (minSeqChat.getSequenceNumber() > msgToAppend.getSequenceNumber()))) {
                        minSeqChat = msgToAppend;
                    }
                    if (null == maxSeqChat || (maxSeqChat.getSequenceNumber() < msgToAppend.getSequenceNumber())) {
                        maxSeqChat = msgToAppend;
                    }

                    newInsertedMsg = messagesMap.get(msgToAppend.getMessageId());
                    if (null != newInsertedMsg) {
                        if (newInsertedMsg.getSequenceNumber() == 0) {
                            messages.remove(newInsertedMsg);
                            count--;
                        } else {
                            continue;
                        }
                    }

                    messages.add(msgToAppend);
                    messagesMap.put(msgToAppend.getMessageId(), msgToAppend);
                    if(msgToAppend.getSequenceNumber() > 0)
                    messagesMapWithSeqKey.put(msgToAppend.getSequenceNumber(), msgToAppend);
                    count++;
                    modified = true;
                }
            }

            if (modified) {

                XMPPUtils.sortMessages(messages);
                clearSummaryText();
                // minSeqChat stays null when no appended message has a sequence number yet
                if (minSeqChat != null)
                    updateSequenceNumbers(minSeqChat.getSequenceNumber());
                updateSequenceNumbers(maxSeqChat.getSequenceNumber());

                msgToAppend = messages.get(messages.size() - 1);

                if (this.lastMessageTimestamp < msgToAppend.getTimestamp()) {
                    this.lastMessageTimestamp = msgToAppend.getTimestamp();
                }
            }

            XMPPUtils.parseMessagesAttributesForUi(listMsgToAppend);
        }

        return count;
    }

    public ChatMessage messageForId(String messageId) {
        return messagesMap.get(messageId);
    }

    public void messageUpdated(ChatMessage message) {
        // Lets callers widen the loaded range once a message receives its sequence number.
        updateSequenceNumbers(message.getSequenceNumber());
    }

    /**
     * Values of zero or below are ignored, and the first positive value sets both ends. Example:
     * from 0/0, 5 gives 5/5, then 3 gives min 3, then 9 gives max 9.
     */
    private void updateSequenceNumbers(long seqNum) {
        if (seqNum > 0) {
            if (minSequenceNumber == 0 && maxSequenceNumber == 0) {
                maxSequenceNumber = seqNum;
                minSequenceNumber = seqNum;
            } else if (minSequenceNumber > seqNum) {
                minSequenceNumber = seqNum;
            } else if (maxSequenceNumber < seqNum) {
                maxSequenceNumber = seqNum;
            }
        }
    }


    public void updateLastMessageSequenceNumber(long sequenceNumber) {
        // Only raises the number, so an older value arriving late does not lower it.
        if (this.lastMessageSequenceNumber < sequenceNumber) {
            this.lastMessageSequenceNumber = sequenceNumber;
        }
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean isMuted) {
        this.isMuted = isMuted;
    }

    public long getMinSequenceNumber() {
        return minSequenceNumber;
    }

    public void setMinSequenceNumber(long minSequenceNumber) {
        // Assigns directly without the range rules. Zero in both fields makes the next positive
        // number set both ends.
        this.minSequenceNumber = minSequenceNumber;
    }

    public long getMaxSequenceNumber() {
        return maxSequenceNumber;
    }

    public void resetMinSequenceNumber() {
        // Takes the first element's sequence number, which is 0 when that message has none yet.
        this.minSequenceNumber = messages.size() > 0 ? messages.get(0).getSequenceNumber() : 0;
    }

    public boolean cancelMessage(ChatMessage message) {
        // Finds the message by id, scanning from the newest. Returns false for null or when the
        // message is not found.
        if (message != null) {
            ChatMessage msg;

            int index = messages.size() - 1;
            int ret = index;
            while (index >= 0) {
                msg = messages.get(index);
                if (msg.getMessageId().equals(message.getMessageId())) {
                    break;
                }

                index--;
            }

            if (index >= 0) {
                // When the removed message is the last element and carries the current
                // lastMessageTimestamp, the timestamp rolls back to the previous element's, or to
                // 0 if nothing remains.
                if ((index == ret) && (message.getTimestamp() == this.lastMessageTimestamp)) {
                    if (index == 0) {
                        this.lastMessageTimestamp = 0;
                    } else {
                        msg = messages.get(index - 1);
                        this.lastMessageTimestamp = msg.getTimestamp();
                    }
                }
                messages.remove(index);
                messagesMap.remove(message.getMessageId());
                // The key comes from the passed message's sequence number, not from the list
                // entry.
                messagesMapWithSeqKey.remove(message.getSequenceNumber());
                clearSummaryText();
                return true;
            }
        }
        return false;
    }

    public void removeAllMessages() {
        // Resetting both ends lets the next positive sequence number set the range afresh.
        this.messages.clear();
        messagesMap.clear();
        messagesMapWithSeqKey.clear();
        minSequenceNumber = 0;
        maxSequenceNumber = 0;
    }

    /*
     *
     * Getter/Setter extensions
     *
     */


    public String getChatId() {
        return chatId;
    }

    /**
     * Sets the chat id for this chat
     *
     * @param chatId The chat id which represents this chat
     */
    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * Built lazily. A title saved by setTitle wins over a generated one. isDefaultTitle marks
     * generated titles so resetDefaultTitle can drop them and matches ignores them. "&amp;" is
     * unescaped on every read.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(oldTitle)) {
                // makeTitle returns null when no ConvoInstanceFactory instance exists. The title
                // then stays null and generation is tried again on the next call.
                this.title = makeTitle(getThisUser(), this.participants, chatType);
                isDefaultTitle = true;
            } else {
                //old title has priority over default title
                this.title = oldTitle;
                isDefaultTitle = false;
            }
        }
        if (title != null) {
            // The unescaped value is stored back into title, not only returned.
            title = title.replace("&amp;", "&");
        }
        return title;
    }

    public boolean matches(String[] queries, String text) {
        // Default titles and empty titles never match. Title words come from splitting the
        // lowercased title on spaces and commas. Each query, compared as given, must be a prefix
        // of a later word than the previous query's. Example: "Design Team, Berlin" with ["des",
        // "ber"] matches "design", then "berlin", and returns true.
        if (!isDefaultTitle && !TextUtils.isEmpty(title)) {
            int queryPointer = 0;
            String[] words = title.toLowerCase().split("[ ,]");
            for (String w : words) {
                if (w.startsWith(queries[queryPointer])) {
                    if (queryPointer == queries.length - 1)
                        return true;
                    else
                        queryPointer++;
                }
            }
        }
        return false;
    }

    public static String makeTitle(User localUser, Map<String, ChatParticipant> participantsMap, ChatType chatType) {
        // Without a factory instance no title can be built, so the method returns null.
        ConvoInstanceFactory xmppInstanceFactory = ConvoInstanceFactory.getInstance(null);
        if(xmppInstanceFactory == null)
            return null;

        UserManager userManager = xmppInstanceFactory.getUserManager();
        // The local user comes from the argument, then the UserManager, then the current login
        // data.
        if (localUser == null) {
            localUser = userManager.getThisUser();
            if (localUser == null) {
                if (LoginInformation.getCurrentLoginData() != null) {
                    localUser = LoginInformation.getCurrentLoginData().getUser();
                }
            }
        }

        int containsOnlyMe = 0;
        int participantsCount = 0;
        StringBuilder titleBuilder = new StringBuilder();
        User userForParticipant;
        for (ChatParticipant participant : participantsMap.values()) {
            // Only joined participants are counted. The local user is left out of the names but
            // recorded in containsOnlyMe.
            if (participant.getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusJoin)) {
                if (participant.getUserId().equals(localUser.getUserId())) {
                    containsOnlyMe = 1;
                    continue;
                }
                participantsCount++;

                // Group chats show first names and P2P chats show display names. Each falls back
                // to the participant's own name when the UserManager has no user.
                if (participantsCount <= MAX_PARTICIPANTS_TO_DISPLAY) {
                    if (titleBuilder.length() > 0) {
                        titleBuilder.append(", ");
                    }

                    userForParticipant = userManager.getUserFromId(participant.getUserId());
                    if (chatType == ChatType.KChatTypeGroup) {
                        titleBuilder.append(userForParticipant != null ? userForParticipant.getFirstName() : participant.getName().split(" ")[0]);
                    } else {
                        titleBuilder.append(userForParticipant != null ? userForParticipant.getDisplayName() : participant.getName());
                    }
                }
            }
        }

        // Example: four other joined participants give "Ann, Bob +2".
        int remainingParticipantsCount = participantsCount - MAX_PARTICIPANTS_TO_DISPLAY;
        if (remainingParticipantsCount > 0) {
            titleBuilder.append(" +");
            titleBuilder.append(remainingParticipantsCount);
        }

        String title = titleBuilder.toString();
        // With no other joined participant, the title is "Group Chat" if the local user is joined
        // and "Empty Room" otherwise.
        if (title.isEmpty()) {
            if (containsOnlyMe != 0)
                title = "Group Chat";
            else
                title = "Empty Room";
        }

        return title;
    }

    public void resetDefaultTitle() {
        // Only a generated title is dropped. The next getTitle then uses oldTitle or builds a new
        // one.
        if (isDefaultTitle) {
            this.title = null;
        }
    }

    public void setTitle(String title) {
        // A null or blank title is stored as given and changes neither oldTitle nor
        // isDefaultTitle. Any other title is unescaped, stripped of HTML, saved as oldTitle and
        // marked as not default.
        this.title = title;
        if (title != null && !title.trim().isEmpty()) {
            this.title = Html.fromHtml(HtmlParserUtil.getUnEscapedString(title)).toString();
            this.oldTitle = this.title;
            isDefaultTitle = false;
        }
    }

    public String getSummaryText() {
        // The cached summary is returned only when both summaryText and a non-empty prefix are
        // set. A summary built from a system message has an empty prefix, so it is rebuilt on
        // every call.
        getSummary: {
            if (summaryText != null) {
                if (summaryPrefix != null && !summaryPrefix.equals("")) {
                    break getSummary;
                }
            }

            ChatMessage message;
            int count = messages.size();
            if (count > 0) {
                for (int i = count - 1; i >= 0; i--) {
                    message = messages.get(i);
                    // The newest text message that is not a volatile call system message supplies
                    // the preview. With none, summaryText keeps its earlier value.
                    if (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage &&
                            !CallSystemMessages.isCallVolatileSystemMessage(message.getSystemMessage())) {
                        // System messages get no sender prefix.
                        summaryPrefix = message.isSystem() ? "" : getSummaryPrefix(message.getSenderId());
                        // A message marked "2" with deleted text shows that deleted text in the
                        // preview.
                        if (message.getIs_deleted()!=null && message.getIs_deleted().equals("2") && message.getDeletedText()!=null) {
                            summaryText = summaryPrefix + HtmlParserUtil.htmlToText(message.getDeletedText(), true);
                        } else {
                            summaryText = summaryPrefix + HtmlParserUtil.htmlToText(message.getMessageText(), true);
                        }
                        break;
                    }
                }
            }
        }
        return summaryText;
    }


    public boolean isDefaultTitle() {
        return isDefaultTitle;
    }

    /*
     *
     * Getter / Setters
     *
     */


    public String getSummaryPrefix(String fromUserId) {
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        // Returns "You:" for the local user and the sender's first name in group chats. P2P
        // senders, unknown users or a missing factory give an empty prefix.
        if (instance != null) {
            if (fromUserId.equals(getThisUser().getUserId())) {
                // The trailing non-breaking space keeps the prefix on the same line as the text
                // that follows.
                return "" + instance.getContext().getString(R.string.you_prefix) + ":\u00A0";
            } else if (!isP2PChat()) {
                User user = instance.getUserManager().getUserFromId(fromUserId);
                if (user != null) {
                    return  user.getFirstName() + ":\u00A0";
                }
            }
        }
        return "";
    }

    public void setSummaryText(String summaryText) {
        // The stored summary is always the HTML-to-text conversion of the argument.
        this.summaryText = HtmlParserUtil.htmlToText(summaryText, true);
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    public void setLastMessageTimestamp(long messageTimestamp) {
        this.lastMessageTimestamp = messageTimestamp;
    }

    public long getLastMessageSequenceNumber() {
        return lastMessageSequenceNumber;
    }

    public void setLastMessageSequenceNumber(long lastMessageSequenceNumber) {
        this.lastMessageSequenceNumber = lastMessageSequenceNumber;
    }

    public int getPartcipentCount() {
        // Counts only joined participants, whatever the map holds.
        int count = 0;
        for (ChatParticipant participant : participants.values()) {
            if (participant.getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusJoin)) {
                count++;
            }
        }
        return count;
    }

    public HashMap<String, ChatParticipant> getParticipants() {
        // Returns the live map, so changes made through it affect this chat.
        return participants;
    }

    public void setParticipants(HashMap<String, ChatParticipant> participants) {
        this.participants = participants;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        // Null clears the current list instead of replacing it. A non-null list replaces the
        // reference, and the messagesMap and messagesMapWithSeqKey indexes are left as they are.
        if (null == messages) {
            this.messages.clear();
        } else {
            this.messages = messages;
        }
    }

    public User getThisUser() {
        // Fills thisUser from the login data on first use when it was not set, and keeps it
        // afterwards.
        if (thisUser == null && LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getUser() != null)
            thisUser = LoginInformation.getCurrentLoginData().getUser();
        return thisUser;
    }

    public void setThisUser(User thisUser) {
        this.thisUser = thisUser;
    }

    public boolean isLoadingInProgress() {
        return isLoadingInProgress;
    }

    public void setLoadingInProgress(boolean isLoadingInProgress) {
        this.isLoadingInProgress = isLoadingInProgress;
    }

    /*
     *
     * Composing
     *
     */

    public boolean composingStartedByParticipant(ChatParticipant participant, long timeStamp) {
        // Only chat participants are tracked. A repeated start refreshes the timestamp without
        // adding a second list entry.
        String userId = participant.getUserId();
        if (participants.containsKey(userId)) {
            if (!composingParticipantsInfo.containsKey(userId)) {
                composingParticipants.add(participant);
            }
            composingParticipantsInfo.put(userId, timeStamp);
            return true;
        }
        return false;
    }

    public boolean composingEndedByParticipant(ChatParticipant participant) {
        String participantId = participant.getUserId();
        if (participants.containsKey(participantId) && composingParticipantsInfo.containsKey(participantId)) {
            // List removal relies on the participant object's equals. The map is keyed by user id.
            composingParticipants.remove(participant);
            composingParticipantsInfo.remove(participantId);
            return true;
        }
        return false;
    }

    public boolean clearAllComposing() {
        // Returns whether anything was cleared.
        if (composingParticipantsInfo.size() > 0) {
            composingParticipants.clear();
            composingParticipantsInfo.clear();
            return true;
        }
        return false;
    }

    public List<ChatParticipant> getComposingParticipants() {
        return composingParticipants;
    }

    public Map<String, Long> getComposingParticipantsInfo() {
        return composingParticipantsInfo;
    }

    /**
     * Moves the specified message to the top of the chat
     *
     * @param chatMessage The chat message which is to be moved
     */
    public void moveMessageToTop(ChatMessage chatMessage) {
        // The end of the list is treated as the top, so the message moves there unless it is
        // already last.
        if (!messages.get(messages.size() - 1).equals(chatMessage)) {
            messages.remove(chatMessage);
            messages.add(chatMessage);
            clearSummaryText();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only chatId is compared. Title, messages and other state do not affect equality.
        if (o == null || !(o instanceof Chat)) {
            return false;
        }
        if (this == o) {
            return true;
        }

        Chat c = (Chat) o;

        return chatId.equals(c.chatId);
    }

    @Override
    public int hashCode() {
        return chatId.hashCode();
    }

    @Override
    public int compareTo(Chat another) {
        // Compares the other chat's timestamp to this one, so sorting puts the newest first.
        // Example: timestamps 200 and 100 sort as [200, 100].
        return ((Long) another.lastMessageTimestamp).compareTo(this.lastMessageTimestamp);
    }

    @Override
    public String toString() {
        // Includes the full participant map and message list, so the string can be long.
        return "Chat{" +
                "chatId='" + chatId + '\'' +
                ", title='" + title + '\'' +
                ", summaryText='" + summaryText + '\'' +
                ", chatType=" + chatType +
                ", unreadCount=" + unreadCount +
                ", lastMessageTimestamp=" + lastMessageTimestamp +
                ", lastMessageSequenceNumber=" + lastMessageSequenceNumber +
                ", participants=" + participants +
                ", messages=" + messages +
                ", isMuted=" + isMuted +
                ", thisUser=" + thisUser +
                ", minSequenceNumber=" + minSequenceNumber +
                ", maxSequenceNumber=" + maxSequenceNumber +
                '}';
    }

    public void clearMessagesMap() {
        // The message list is kept. Duplicate checks that rely on messagesMap no longer see the
        // messages still in the list.
        messagesMap.clear();
        messagesMapWithSeqKey.clear();
    }

    public HashMap<String, ChatMessage> getMessagesMap() {
        return messagesMap;
    }

    public HashMap<Long, ChatMessage> getMessagesMapWithSeqKey() {
        return messagesMapWithSeqKey;
    }

    public ChatSearchInfo getSearchInfo() {
        return searchInfo;
    }

    public void setSearchInfo(ChatSearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    public String getMessageDraft() {
        return messageDraft;
    }

    public void setMessageDraft(String messageDraft) {
        this.messageDraft = messageDraft;
    }

    @Override
    public Object clone() {
        Chat chat = null;
        try {

            // super.clone copies the fields shallowly, and Chat is Cloneable, so it does not throw
            // here.
            chat = (Chat) super.clone();
            chat.participants = new HashMap<String, ChatParticipant>();

            Iterator<Map.Entry<String, ChatParticipant>> iterator = this.participants.entrySet().iterator();
            chat.messagesMap = new HashMap<String, ChatMessage>();
            chat.messagesMapWithSeqKey = new HashMap<Long, ChatMessage>();
            // The copy starts with an empty message list and empty indexes, so it carries no
            // messages.
            chat.messages = Collections.synchronizedList(new ArrayList<ChatMessage>());
            Map.Entry<String, ChatParticipant> entry = null;
            while (iterator.hasNext()) {
                entry = iterator.next();
                // Each participant is cloned, so participant changes on the copy do not reach this
                // chat.
                ChatParticipant cloneedChatParticipant = (ChatParticipant) entry.getValue().clone();
                chat.getParticipants().put(entry.getKey().toString(), cloneedChatParticipant);
            }
        } catch (CloneNotSupportedException ex) {
            Log.e("ConvoChat:Chat:clone", "CloneNotSupportedException while cloning Chat:" + chat.getChatId(), ex);
        }

        return chat;

    }

    /*
     *
     * Search
     *
     */

    public void initSearchInfo(String query, Match matchType, boolean toSearchChatAttachment,
                               boolean discardOldResults, Handler handler) {
        // Replaces any earlier search. This chat becomes the data source and delegate, and the
        // callbacks below check against the new object.
        searchInfo = new ChatSearchInfo(query, matchType, toSearchChatAttachment, discardOldResults, handler);
        searchInfo.setDataSource(this);
        searchInfo.setDelegate(this);
    }

    public void initSearchInfoWithSearchSession(long searchSessionId,
                                                long searchSessionFetchTimeStamp, boolean fetchLatestMessages, Handler handler) {
        // Same wiring, for resuming a search session rather than starting a new query.
        searchInfo = new ChatSearchInfo(searchSessionId, searchSessionFetchTimeStamp, fetchLatestMessages, handler);
        searchInfo.setDataSource(this);
        searchInfo.setDelegate(this);
    }

    public void flushThumbnailsTillSequenceNumber(long sequenceNumber) {
        // Walks from the newest message and resets thumbnails of messages whose sequence number is
        // at or above the given one. It stops at the first lower number. Negative input does
        // nothing.
        if (sequenceNumber < 0)
            return;

        ChatMessage message;
        for (int i = messages.size() - 1; i >= 0; i--) {
            message = messages.get(i);
            // Messages without a sequence number are passed over: the walk neither resets them nor
            // stops on them.
            if (message.getSequenceNumber() != 0) {
                if (message.getSequenceNumber() < sequenceNumber)
                    break;
                if (message.getFileInfo() != null) {
                    message.getFileInfo().resetThumbnailImage();
                }
            }
        }
    }

    @Override
    public long lastMessageSequenceNumber(ChatSearchInfo chatSearchInfo) {
        // Compared with equals here, while the callbacks below compare by identity.
        if (chatSearchInfo != null && chatSearchInfo.equals(searchInfo)) {
            return lastMessageSequenceNumber;
        }
        return 0;
    }


    @Override
    public String fetchMessagesForChatSearchInfo(ChatSearchInfo chatSearchInfo, long fromSequenceNumber, long toSequenceNumber) {
        // Returns null unless the argument is the current search and a delegate is set.
        if (chatSearchInfo == searchInfo && null != delegate) {
            return delegate.chatFetchMessages(this, fromSequenceNumber, toSequenceNumber);
        }
        return null;
    }

    @Override
    public void chatSearchInfoFetchedMessages(ChatSearchInfo searchInf, ChatMessage chatMessage, boolean fetchedAllMessages) {
        if (searchInf == searchInfo && null != delegate) {
            delegate.chatFetchedMessagesInSearch(this, chatMessage, fetchedAllMessages);
        }
    }

    @Override
    public void chatSearchInfoMatchesReceived(ChatSearchInfo chatSearchInfo) {
        if (chatSearchInfo == searchInfo && null != delegate) {
            delegate.chatSearchMatchesReceived(this);
        }
    }

    @Override
    public void chatSearchInfoFetchedMessages(ChatSearchInfo chatSearchInfo, boolean fetchedMessages) {
        if (chatSearchInfo == searchInfo && null != delegate) {
            delegate.chatFetchedMessagesInSearch(this, fetchedMessages);
        }
    }

    /*
     *
     * Calculated properties
     *
     */

    public boolean isActive() {
        User loggedInUser = getThisUser();
        // True only when the local user is known, is in the participant map and has joined status.
        return loggedInUser != null && participants.containsKey(loggedInUser.getUserId()) && participants.get(loggedInUser.getUserId()).hasStatusJoined();
    }

    public void setIsInviteChat(boolean isInviteChat) {
        this.isInviteChat = isInviteChat;
    }

    public boolean isInviteChat() {
        return isInviteChat;
    }

    public void setInviteChat(boolean inviteChat) {
        isInviteChat = inviteChat;
    }

    public boolean isWaitingForInviteResponse() {
        return waitingForInviteResponse;
    }

    public void setWaitingForInviteResponse(boolean waitingForInviteResponse) {
        this.waitingForInviteResponse = waitingForInviteResponse;
    }

    public boolean isP2PChat() {
        return this.chatType == ChatType.KChatTypeP2P;
    }

    public String getSummaryPrefix() {
        if (TextUtils.isEmpty(summaryPrefix)) {
            getSummaryText();
        }
        return summaryPrefix;
    }

    public ChatParticipant getComposingParticipant() {
        // the most recently added composing participant
        return composingParticipants.isEmpty() ? null : composingParticipants.get(composingParticipants.size() - 1);
    }

    public String getName() {
        return this.title;
    }

    public void setTemporaryTitle(String titlypa) {
        // Unlike setTitle, this does not update oldTitle, and it clears isDefaultTitle even for a
        // null or blank title.
        this.title = titlypa;
        if (titlypa != null && !titlypa.trim().isEmpty()) {
            this.title = Html.fromHtml(HtmlParserUtil.getUnEscapedString(titlypa)).toString();
        }
        isDefaultTitle = false;
    }

    public void setName(String mDisplayName) {
        // Stores the raw value without unescaping and leaves isDefaultTitle unchanged.
        this.title = mDisplayName;
    }

    public void setChatIcon(int prizeId) {
        // Keeps the largest value seen. Example: 3, then 1, leaves 3.
        if (prizeId > this.chatIcon) {
            this.chatIcon = prizeId;
        }
    }

    public int getChatIcon() {
        return this.chatIcon;
    }

    public ArrayList<String> getParticipantsIds() {
        // Returns a new list of the participant ids in the map's unspecified order.
        return new ArrayList<>(participants.keySet());
    }


    public Boolean getIs_played() {
        return is_played;
    }

    public void setIs_played(Boolean is_played) {
        this.is_played = is_played;
    }


    public Boolean getIs_voice() {
        return is_voice;
    }

    public void setIs_voice(Boolean is_voice) {
        this.is_voice = is_voice;
    }


    public String getIs_last_message_deleted() {
        return is_last_message_deleted;
    }

    public void setIs_last_message_deleted(String is_last_message_deleted) {
        this.is_last_message_deleted = is_last_message_deleted;
    }

}
