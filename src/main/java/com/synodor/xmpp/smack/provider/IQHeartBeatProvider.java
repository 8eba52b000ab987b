/*
 * Parses a heartbeat IQ into an IQHeartBeat holding basic counters, a range and two lists of
 * chats, each chat with its participants and messages. The top-level parse loop dispatches on
 * start tags to nested helper parsers that each advance the shared XmlPullParser up to their own
 * closing tag and return there, so the caller's loop resumes right after that element. Attributes
 * are always read while the parser sits on the element's start tag, before any call to next(). Any
 * failure is logged and rethrown as an XmlPullParserException carrying the parser.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;
import com.synodor.xmpp.smack.extension.InviteesExtension;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.smack.packet.IQHeartBeat;
import com.synodor.xmpp.smack.packet.RangeElement;
import com.synodor.xmpp.utils.XMPPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQHeartBeatProvider extends IQProvider {
    
    @Override
    public IQ parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        IQHeartBeat hb = new IQHeartBeat();

        try {
            int eventType = parser.getEventType();
            while (true) {
                // The loop ends at the first closing tag named query at any depth.
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                    break;
                }

                if (eventType != XmlPullParser.START_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if ("basic-info".equals(parser.getName())) {
                            parserBasicInfo(hb, parser);
                        } else if ("chats".equals(parser.getName())) {
                            // parserChats leaves the parser on the closing chats tag, so the
                            // following next() moves past the whole list.
                            List<Chat> chats = parserChats(parser, "chats");
                            hb.setChats(chats);
                        } else if ("range".equals(parser.getName())) {
                            // Only the from and to indexes are kept from the parsed range element.
                            RangeElement range = RangeElement.parseRange(parser);
                            hb.setRange(range.getFromIndex(), range.getToIndex());
                        } else if ("chats-for-status-update".equals(parser.getName())) {
                            // Both chat lists go through the same parser and differ only in the
                            // closing tag that ends them.
                            List<Chat> chatsWithStatusUpdate = parserChats(parser, "chats-for-status-update");
                            hb.setChatsWithStatusUpdate(chatsWithStatusUpdate);
                        }
                    }
                }

                eventType = parser.next();
            }
        } catch (Throwable e) {
            Log.e("IQHeartBeatProvider", "Exception while processing IQHeartBeat packet: " + e.getMessage(), e);
            // Number-format and null errors from the helpers also arrive here and become a single
            // XmlPullParserException.
            throw new XmlPullParserException("Exception while processing IQHeartBeat packet: " + e.getMessage(), parser, e);
        }

        return hb;
    }

    /**
     * Collects one Chat per chat start tag until the closing tag named endTagName, so the same
     * code serves any wrapper element around chats.
     */
    private List<Chat> parserChats(XmlPullParser parser, String endTagName) throws Exception {
        List<Chat> chats = new ArrayList<Chat>();
        int eventType = parser.getEventType();
        while (true) {
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals(endTagName)) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                // parserChat consumes up to this chat's closing tag, keeping its inner message and
                // participant tags from being seen at this level.
                if ("chat".equals(parser.getName())) {
                    Chat chat = parserChat(parser);
                    chats.add(chat);
                }
            }

            eventType = parser.next();
        }
        return chats;
    }

    private void parserBasicInfo(IQHeartBeat hb, XmlPullParser parser) {
        // The flag is set as soon as the element is seen, even when it has no usable attributes.
        hb.setBasicInfo(true);
        for (int i=0;i<parser.getAttributeCount();i++) {
            String attrName = parser.getAttributeName(i);
            if ("timestamp".equals(attrName)) {
                String attrValue = parser.getAttributeValue(i);
                // Blank values are skipped and leave the previous value untouched; non-blank text
                // that is not a number throws.
                if (attrValue.trim().length() > 0) {
                    hb.setLastTimestamp(Long.parseLong(attrValue));
                }
            } else if ("unread_chats_count".equals(attrName)) {
                String attrValue = parser.getAttributeValue(i);
                if (attrValue.trim().length() > 0) {
                    hb.setUnreadChatsCount(Integer.parseInt(attrValue));
                }
            }
        }
    }

    /**
     * Reads a chat's attributes, then its message and participant children up to the matching
     * closing chat tag.
     */
    private Chat parserChat(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        Chat chat = new Chat();

        // The attributes, and so the chat id, must be read before the parser moves on;
        // parserMessage later copies this id onto file extensions.
        for (int i=0;i<parser.getAttributeCount();i++) {
            String attrName = parser.getAttributeName(i);
            if ("mute".equals(attrName)) {
                // Only the exact string true mutes the chat; any other value, including True, sets
                // it unmuted.
                chat.setMuted("true".equals(parser.getAttributeValue(i)));
            } else if ("unread_count".equals(attrName)) {
                int myInt = Integer.valueOf(parser.getAttributeValue(i)).intValue();
                chat.setUnreadCount(myInt);
            } else if ("title".equals(attrName)) {
                chat.setName(parser.getAttributeValue(i));
            } else if ("last_message".equals(attrName)) {
                chat.setSummaryText(parser.getAttributeValue(i));
            } else if ("type".equals(attrName)) {
                String type = parser.getAttributeValue(i);
                Chat.ChatType chatType;
                // Any type other than chat, for example groupchat, maps to a group chat; with no
                // type attribute the chat type is not set here.
                if ("chat".equals(type)) {
                    chatType = Chat.ChatType.KChatTypeP2P;
                } else {
                    chatType = Chat.ChatType.KChatTypeGroup;
                }
                chat.setChatType(chatType);
            } else if ("id".equals(attrName)) {
                chat.setChatId(parser.getAttributeValue(i));
            } else if ("sequence_number".equals(attrName)) {
                chat.setLastMessageSequenceNumber(Long.valueOf(parser.getAttributeValue(i)));
            } else if ("participants_count".equals(attrName)) {
                // participant count is not used
            } else if ("last_message_timestamp".equals(attrName)) {
                chat.setLastMessageTimestamp(Long.valueOf(parser.getAttributeValue(i)));
            } else if("last_message_is_deleted".equals(attrName)) {
                chat.setIs_last_message_deleted(parser.getAttributeValue(i));
            } else if ("last_message_time".equals(attrName)) {
                // This attribute and last_message_timestamp feed the same setter, so when both are
                // present the one later in attribute order wins.
                chat.setLastMessageTimestamp(Long.valueOf(parser.getAttributeValue(i)));
            } else if ("chat_icon_version".equals(attrName)) {
                chat.setChatIcon(Integer.valueOf(parser.getAttributeValue(i)));
            }
        }

        // The first pass sees the chat start tag itself, which matches no branch, so the loop
        // simply advances into the children.
        while (true) {
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals("chat")) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("message")) {
                    parserMessage(parser, chat);
                } else if (parser.getName().equals("participant")) {
                    parserParticipant(parser, chat);
                }
            }

            eventType = parser.next();
        }
        return chat;
    }

    /**
     * Reads only the participant's attributes and does not advance the parser; the surrounding
     * chat loop moves past the element and its end tag.
     */
    private void parserParticipant(XmlPullParser parser, Chat chat) throws XmlPullParserException, IOException {
        String id = null;
        String name = null;
        ChatParticipant.ParticipantStatus status = null;
        // Missing attributes leave these defaults: a null id, name and status, and zero for both
        // numbers.
        long status_timestamp = 0;
        int lastSeenMessageSequenceNumber = 0;

        for (int i=0;i<parser.getAttributeCount();i++) {
            String attrName = parser.getAttributeName(i);
            if ("status".equals(attrName)) {
                status = ChatParticipant.ParticipantStatus.fromValue(parser.getAttributeValue(i));
            } else if ("status_timestamp".equals(attrName)) {
                status_timestamp = Long.valueOf(parser.getAttributeValue(i));
            } else if ("name".equals(attrName)) {
                name = parser.getAttributeValue(i);
            } else if ("last_seen_message_sequence_number".equals(attrName)) {
                lastSeenMessageSequenceNumber = Integer.valueOf(parser.getAttributeValue(i));
            } else if ("id".equals(attrName)) {
                id = parser.getAttributeValue(i);
            }
        }
        ChatParticipant participant = new ChatParticipant(
                id, name, status, lastSeenMessageSequenceNumber, status_timestamp);
        chat.addParticipant(participant);
    }

    /**
     * Builds one ChatMessage from a message element and its children and adds it to the chat,
     * consuming events up to the message's closing tag.
     */
    private void parserMessage(XmlPullParser parser, Chat chat) throws Exception {
        int eventType = parser.getEventType();
        ChatMessage.MessageType messageType = null;
        String is_system_message = "";

        String id = null;
        String from = null;
        String body = null;
        String is_deleted = "";

        for (int i=0;i<parser.getAttributeCount();i++) {
            String attrName = parser.getAttributeName(i);
            if ("id".equals(attrName)) {
                id = parser.getAttributeValue(i);
            } else if ("from".equals(attrName)) {
                // The sender's JID is reduced to a user id through XMPPUtils before it is stored.
                from = XMPPUtils.makeUserIdFromJid(parser.getAttributeValue(i));
            } else if ("to".equals(attrName)) {
                String to = parser.getAttributeValue(i);
            }
        }

        ConvoCallInfo callInfo = null;
        MessageFileInfo fileInfo = null;
        ChatMessage linkedMessage = null;
        long timestamp = 0;
        int sequenceNumber = 0;

        while (true) {

            if (eventType == XmlPullParser.END_TAG && parser.getName().equals("message")) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                // The text is read from the event after the body start tag; an empty body element
                // leaves the parser on its end tag instead of on text.
                if ("body".equals(parser.getName())) {
                    eventType = parser.next();
                    body = parser.getText();
                } else if ("convo-message".equals(parser.getName())) {
                    for (int i=0;i<parser.getAttributeCount();i++) {
                        String attrName = parser.getAttributeName(i);
                        if ("chat_id".equals(attrName)) {
                            String chatId = parser.getAttributeValue(i);
                        } else if ("from_name".equals(attrName)) {
                            String fromName = parser.getAttributeValue(i);
                        } else if ("sequence_number".equals(attrName)) {
                            sequenceNumber = Integer.valueOf(parser.getAttributeValue(i));
                        } else if ("message_type".equals(attrName)) {
                            messageType = ChatMessage.MessageType.fromString(parser.getAttributeValue(i));
                        } else if ("timestamp".equals(attrName)) {
                            // Unlike the linked-message parser, this value is parsed whole, so a
                            // fractional timestamp here throws and fails the whole heartbeat.
                            timestamp = Long.valueOf(parser.getAttributeValue(i));
                        } else if ("is_system_message".equals(attrName)) {
                            is_system_message = parser.getAttributeValue(i);
                        } else if ("chat_icon_version".equals(attrName)) {
                            int version = Integer.valueOf(parser.getAttributeValue(i));
                        } else if ("is_deleted".equals(attrName)) {
                            is_deleted = parser.getAttributeValue(i);
                        }
                    }
                } else if ("convo-file".equals(parser.getName())) {
                    ConvoFileExtensionProvider provider = new ConvoFileExtensionProvider();
                    ConvoFileExtension convoFileExtension = provider.parse(parser);
                    // The owning chat's id is stamped on the file extension, and the file info is
                    // then taken from it.
                    convoFileExtension.setChatId(chat.getChatId());
                    fileInfo = convoFileExtension.getFileInfo();
                } else if ("convo-call-info".equals(parser.getName())) {
                    ConvoCallInfoProvider provider = new ConvoCallInfoProvider();
                    callInfo = provider.parse(parser);
                } else if ("linked-message".equals(parser.getName())) {
                    // A linked message wraps its own message element, and parserLinkedMessage
                    // consumes it through its closing message tag so this loop does not stop early
                    // on the inner one.
                    linkedMessage = parserLinkedMessage(parser);
                }
            }

            eventType = parser.next();
        }
        ChatMessage message = new ChatMessage(id, from, body, messageType,
                timestamp, sequenceNumber, is_system_message);

        message.setFileInfo(fileInfo);
        message.setCallInfo(callInfo);
        if (null != linkedMessage) {
            message.setLinked_message(linkedMessage);
        }
        // is_deleted is passed on only when non-empty, so an absent or blank attribute leaves the
        // message's default state.
        if (is_deleted != null && !is_deleted.isEmpty())
            message.setIs_deleted(is_deleted);

        // Invite messages carry a comma-separated list of user ids in the body; a body of a,b
        // yields invitees a and b, each named No Name. The body must be present for this type,
        // otherwise the split throws.
        if (messageType == ChatMessage.MessageType.KMessageTypeInvite) {
            String[] userIds = body.split(",");
            if (userIds != null && userIds.length > 0) {
                Map<String, String> invitees = new HashMap<String, String>();
                for (String userId : userIds) {
                    invitees.put(userId, "No Name");
                }
                message.setInvitees(invitees);
            }
        }
        chat.addMessage(message);
    }

    /**
     * Parses the message nested inside a linked-message element, taking sender and id from the
     * inner message tag rather than from the caller.
     */
    private ChatMessage parserLinkedMessage(XmlPullParser parser) throws Exception {
        // Advancing first moves off the linked-message start tag so the inner message start tag is
        // examined by the loop.
        int eventType = parser.next();

        ChatMessage.MessageType messageType = null;
        // Defaults to a one-to-one chat type when the convo-message element gives no type
        // attribute.
        Message.Type chatType = Message.Type.chat;

        String is_system_message = "";
        String id = null;
        String from = null;
        String body = null;
        long timestamp = 0;
        long sequenceNumber = 0;
        int chatIconVersion = 0;
        String chatId = null;
        String is_deleted = "";
        Map<String, String> invitees = null;
        ConvoFileExtension convoFileExtension = null;

        while (true) {
            // Breaks at the inner message's closing tag, which the caller's next() then steps
            // past.
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals("message")) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                if ("message".equals(parser.getName())) {
                    for (int i=0;i<parser.getAttributeCount();i++) {
                        String attrName = parser.getAttributeName(i);
                        if ("from".equals(attrName)) {
                            from = XMPPUtils.makeUserIdFromJid(parser.getAttributeValue(i));
                        } else if ("id".equals(attrName)) {
                            id = parser.getAttributeValue(i);
                        }
                    }
                } else if ("body".equals(parser.getName())) {
                    eventType = parser.next();
                    body = parser.getText();
                } else if ("convo-message".equals(parser.getName())) {
                    for (int i=0;i<parser.getAttributeCount();i++) {
                        String attrName = parser.getAttributeName(i);
                        if ("sequence_number".equals(attrName)) {
                            sequenceNumber = Long.valueOf(parser.getAttributeValue(i));
                        } else if ("message_type".equals(attrName)) {
                            String mType = parser.getAttributeValue(i);
                            messageType = ChatMessage.MessageType.fromString(mType);
                        } else if ("from_name".equals(attrName)) {
                            String fromName = parser.getAttributeValue(i);
                        } else if ("chat_id".equals(attrName)) {
                            chatId = parser.getAttributeValue(i);
                        } else if ("timestamp".equals(attrName)) {
                            // Only the part before the decimal point is kept, so 1500.25 becomes
                            // 1500.
                            timestamp = Long.valueOf(parser.getAttributeValue(i).split("\\.")[0]);
                        } else if ("is_system_message".equals(attrName)) {
                            is_system_message = parser.getAttributeValue(i);
                        } else if ("chat_icon_version".equals(attrName)) {
                            chatIconVersion = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("type".equals(attrName)) {
                            String type = parser.getAttributeValue(i);
                            // The type attribute is converted through Smack's
                            // Message.Type.fromString.
                            chatType = Message.Type.fromString(type);
                        } else if ("is_deleted".equals(attrName)) {
                            is_deleted = parser.getAttributeValue(i);
                        }
                    }
                } else if ("invitees".equals(parser.getName())) {
                    // Invitees come from their own extension provider here, whereas the outer
                    // message parser builds them from the body text.
                    InviteessExtensionProvider provider = new InviteessExtensionProvider();
                    InviteesExtension inviteesEXT = provider.parse(parser);
                    invitees = inviteesEXT.getInvitees();
                } else if ("convo-file".equals(parser.getName())) {
                    ConvoFileExtensionProvider provider = new ConvoFileExtensionProvider();
                    convoFileExtension = provider.parse(parser);
                }
            }

            eventType = parser.next();
        }
        ChatMessage message = new ChatMessage(id, from, body, messageType,
                timestamp, sequenceNumber, is_system_message);

        // Parsed invitees are attached only when the message type is invite; for other types they
        // are dropped.
        if (messageType == ChatMessage.MessageType.KMessageTypeInvite) {
            message.setInvitees(invitees);
        }
        message.setChatIcon(chatIconVersion);
        message.setChatId(chatId);
        if (convoFileExtension != null) {
            convoFileExtension.setChatId(chatId);
        }
        message.setChatType(chatType);
        if (is_deleted != null && !is_deleted.isEmpty())
            message.setIs_deleted(is_deleted);
        // The file extension receives the linked message's own chat id before its file info is
        // copied onto the message.
        if (convoFileExtension != null) {
            convoFileExtension.setChatId(chatId);
            message.setFileInfo(convoFileExtension.getFileInfo());
        }
        return message;
    }

}
