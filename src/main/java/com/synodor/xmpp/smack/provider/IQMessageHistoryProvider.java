/*
 * Turns a message-history IQ into an IQMessageHistory that holds one ChatMessage per message
 * element, with the list sorted before it is returned. parse walks events until the closing query
 * tag. It takes the chat id from a chat element and hands each message element to parserMessage,
 * which reads that element's attributes and children and appends a ChatMessage to the shared
 * history list. A nested linked-message element is read by parserLinkedMessage into its own
 * ChatMessage, which is attached to the outer one. Invitees, file and call-info children go to
 * their own providers, and parserMessage carries on from wherever they leave the parser.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.smack.packet.IQMessageHistory;
import com.synodor.xmpp.utils.XMPPUtils;

import java.io.IOException;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQMessageHistoryProvider extends IQProvider {

    /**
     * Starts from the parser's current event without advancing and does not use initialDepth. The
     * loop ends at the first END_TAG named query, at any depth.
     */
    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        IQMessageHistory history = new IQMessageHistory();
        try {
            int event = parser.getEventType();
            while (true) {
                if (event == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                    break;
                }
                // Text, end tags and any other event types are not examined; they only reach the
                // next() at the bottom of the loop.
                if (event != XmlPullParser.START_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        if ("message".equals(parser.getName())) {
                            // parserMessage consumes the whole message element up to its own
                            // closing tag, so the next() below resumes after it. A message that
                            // fails to parse is logged, skipped to its closing tag and left out.
                            int messageDepth = parser.getDepth();
                            try {
                                parserMessage(history, parser);
                            } catch (Exception e) {
                                Log.e("IQMessageHistoryProvider", "Skipping message in IQChatHistory packet: " + e.getMessage(), e);
                                // messageDepth is the depth of the message start tag, so the
                                // END_TAG found at that same depth is this message's own closing
                                // tag. This holds even when the failure happened inside a linked
                                // message whose inner closing message tag sits deeper.
                                skipToEndOfElement(parser, messageDepth);
                            }
                        } else if ("chat".equals(parser.getName())) {
                            //update chat iq
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                // The chat element's id becomes the history chat id. A later
                                // message whose convo-message carries chat_id overwrites it in
                                // parserMessage, so the last value seen wins.
                                String attName = parser.getAttributeName(i);
                                if ("id".equals(attName)) {
                                    history.setChatId(parser.getAttributeValue(i));
                                }
                            }
                        }
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // XML and I/O errors reach Smack unchanged. Only other exceptions and errors fall into
            // the Throwable branch below.
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            // Any other failure ends parsing here; the messages gathered so far are still sorted
            // and returned.
            Log.e("IQMessageHistoryProvider", "Exception while processing IQChatHistory packet: " + e.getMessage(), e);
        }

        // An empty list is not sorted; the ordering itself comes from XMPPUtils.sortMessages.
        if (history.getMessages().size() > 0) {
            //sort
            XMPPUtils.sortMessages(history.getMessages());
        }
        return history;
    }

    /**
     * Advances from the current event until an END_TAG at the given depth or the end of the
     * document. If the parser already sits on that closing tag, nothing is consumed. Example: a
     * message opens at depth 3 and an error occurs inside its body at depth 4; the loop passes
     * body's end tag (depth 4) and stops on the message end tag (depth 3).
     */
    private static void skipToEndOfElement(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)
                && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
    }


    //<message from="2" to="" id="57034f181c6c4f3aa4b196644c5f8980" message_id="57034f181c6c4f3aa4b196644c5f8980" chat_id="c3e1a288f8d34b98b4c22c883f600acd" message_type="GROUP-MESSAGE" type="chat">

    private void parserMessage(IQMessageHistory history, XmlPullParser parser) throws Exception {
        //<message from="2" to="103" id="6af344c34f9141f8a155c158016cfcd8" chat_id="6af344c34f9141f8a155c158016cfcd8" message_type="ONE-TO-ONE-MESSAGE" type="chat">
        String messageId = null;
        // Called with the parser on a message start tag. The sender, converted by
        // XMPPUtils.makeUserIdFromJid, and the id come from that tag's attributes; everything else
        // comes from children read up to the first closing message tag. Fields that are never seen
        // keep the defaults below: 0 for the numbers, null for type, body and chat id, and empty
        // for the flags.
        String fromUserId = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attName = parser.getAttributeName(i);
            if ("from".equals(attName)) {
                fromUserId = XMPPUtils.makeUserIdFromJid(parser.getAttributeValue(i));
            } else if ("id".equals(attName)) {
                messageId = parser.getAttributeValue(i);
            }
        }
        int event = parser.next();
        long timestamp = 0;
        long sequenceNumber = 0;
        String chatId = null;
        ChatMessage.MessageType msgType = null;
        String bodyText = null;
        Map<String, String> inviteesMap = null;
        ConvoFileExtension fileExtension = null;
        String deletedFlag = "";
        String systemFlag = "";
        int chatIcon = 0;
        ConvoCallInfo callInfo = null;
        ChatMessage linkedMsg = null;
        // parserLinkedMessage consumes a linked message's inner closing message tag, so that tag
        // never ends this loop early.
        while (!(event == XmlPullParser.END_TAG && "message".equals(parser.getName()))) {
            if (event == XmlPullParser.START_TAG) {
                if ("body".equals(parser.getName())) {
                    //<body>ujJe4G85Vt8AAARQAAABADe7pVkerd7iWalnx/d8y100jssw5o6pv8xubrd7nNuhvXe/feq9eeq9eeq9eeq909eeq9eeq9eeq909ee6e53b0IQAAQgggggQfwH4</body>
                    event = parser.next();
                    // Treats the single event right after the body start tag as the whole body
                    // text. The loop's next() then moves on to the body end tag.
                    bodyText = parser.getText();
                } else if ("convo-message".equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attName = parser.getAttributeName(i);
                        if ("sequence_number".equals(attName)) {
                            // Long.valueOf throws on a non-numeric value, which makes parse()
                            // skip this message.
                            sequenceNumber = Long.valueOf(parser.getAttributeValue(i));
                        } else if ("message_type".equals(attName)) {
                            msgType = ChatMessage.MessageType.fromString(parser.getAttributeValue(i));
                        } else if ("from_name".equals(attName)) {
                            parser.getAttributeValue(i);
                        } else if ("chat_id".equals(attName)) {
                            chatId = parser.getAttributeValue(i);
                        } else if ("timestamp".equals(attName)) {
                            // The value must be a whole number. For example, 1500.5 throws here
                            // and parse() drops the message, whereas parserLinkedMessage turns the
                            // same value into 1500.
                            timestamp = Long.valueOf(parser.getAttributeValue(i));
                        } else if ("is_system_message".equals(attName)) {
                            systemFlag = parser.getAttributeValue(i);
                        } else if ("chat_icon_version".equals(attName)) {
                            // A non-integer chat_icon_version also throws and makes parse() skip
                            // the message.
                            chatIcon = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("is_deleted".equals(attName)) {
                            deletedFlag = parser.getAttributeValue(i);
                        }
                    }
                } else if ("invitees".equals(parser.getName())) {
                    // The invitees provider reads up to the closing invitees tag, so this loop
                    // resumes after it. The map is kept only for invite messages (see below).
                    inviteesMap = new InviteessExtensionProvider().parse(parser).getInvitees();
                } else if ("convo-file".equals(parser.getName())) {
                    fileExtension = new ConvoFileExtensionProvider().parse(parser);
                } else if ("convo-call-info".equals(parser.getName())) {
                    callInfo = new ConvoCallInfoProvider().parse(parser);
                }
                else if ("linked-message".equals(parser.getName())) {
                    // parserLinkedMessage returns on the inner message's closing tag. This loop's
                    // next() then reaches the linked-message end tag.
                    linkedMsg = parserLinkedMessage(parser);
                }
            }
            event = parser.next();
        }
        ChatMessage chatMessage = new ChatMessage(messageId, fromUserId, bodyText, msgType, timestamp, sequenceNumber, systemFlag);
        chatMessage.setCallInfo(callInfo);
        // Invitees are attached only for KMessageTypeInvite; for any other type a parsed invitees
        // element is dropped.
        if (msgType == ChatMessage.MessageType.KMessageTypeInvite) {
            chatMessage.setInvitees(inviteesMap);
        }
        chatMessage.setChatIcon(chatIcon);
        if (fileExtension != null) {
            // The chat id from convo-message is copied onto the file extension before its file
            // info is read. It is null when no chat_id attribute was seen.
            fileExtension.setChatId(chatId);
            chatMessage.setFileInfo(fileExtension.getFileInfo());
        }

        // Because empty is the default, is_deleted is set only when the attribute was present and
        // non-empty.
        if (null != deletedFlag && !deletedFlag.isEmpty()){
            chatMessage.setIs_deleted(deletedFlag);
        }
        if (chatId != null) {
            history.setChatId(chatId);
        }
        if (null != linkedMsg) {
            chatMessage.setLinked_message(linkedMsg);
        }

        // Messages are appended in document order; parse() sorts the list afterwards.
        history.getMessages().add(chatMessage);
    }

    /**
     * Called with the parser on the linked-message start tag. Unlike parserMessage, it takes the
     * sender and id from a nested message element, stores the chat id on the message itself and
     * adds a Message.Type from convo-message's type attribute, which defaults to chat. It ignores
     * call info and further linked messages and returns at the first closing message tag.
     */
    private ChatMessage parserLinkedMessage(XmlPullParser parser) throws Exception {
        String messageId = null;
        String fromUserId = null;
        Message.Type type = Message.Type.chat;

        // Steps off the linked-message start tag so that the loop sees the nested message start
        // tag.
        int event = parser.next();
        long timestamp = 0;
        long sequenceNumber = 0;
        String chatId = null;
        ChatMessage.MessageType msgType = null;
        String bodyText = null;
        Map<String, String> inviteesMap = null;
        ConvoFileExtension fileExtension = null;
        String deletedFlag = "";
        String systemFlag = "";
        int chatIcon = 0;
        while (!(event == XmlPullParser.END_TAG && "message".equals(parser.getName()))) {
            if (event == XmlPullParser.START_TAG) {
                if ("message".equals(parser.getName())) {
                    //<message from="2" to="103" id="6af344c34f9141f8a155c158016cfcd8" chat_id="6af344c34f9141f8a155c158016cfcd8" message_type="ONE-TO-ONE-MESSAGE" type="chat">
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attName = parser.getAttributeName(i);
                        if ("from".equals(attName)) {
                            fromUserId = XMPPUtils.makeUserIdFromJid(parser.getAttributeValue(i));
                        } else if ("id".equals(attName)) {
                            messageId = parser.getAttributeValue(i);
                        }
                    }
                } else if ("body".equals(parser.getName())) {
                    event = parser.next();
                    bodyText = parser.getText();
                } else if ("convo-message".equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attName = parser.getAttributeName(i);
                        if ("sequence_number".equals(attName)) {
                            sequenceNumber = Long.valueOf(parser.getAttributeValue(i));
                        } else if ("message_type".equals(attName)) {
                            msgType = ChatMessage.MessageType.fromString(parser.getAttributeValue(i));
                        } else if ("from_name".equals(attName)) {
                            parser.getAttributeValue(i);
                        } else if ("chat_id".equals(attName)) {
                            chatId = parser.getAttributeValue(i);
                        } else if ("timestamp".equals(attName)) {
                            // Keeps only the part before the first dot, so "1500.25" becomes 1500.
                            // A value with no dot is parsed whole.
                            timestamp = Long.valueOf(parser.getAttributeValue(i).split("\\.")[0]);
                        } else if ("is_system_message".equals(attName)) {
                            systemFlag = parser.getAttributeValue(i);
                        } else if ("chat_icon_version".equals(attName)) {
                            chatIcon = Integer.parseInt(parser.getAttributeValue(i));
                        } else if ("type".equals(attName)) {
                            type = Message.Type.fromString(parser.getAttributeValue(i));
                        } else if ("is_deleted".equals(attName)) {
                            deletedFlag = parser.getAttributeValue(i);
                        }
                    }
                } else if ("invitees".equals(parser.getName())) {
                    inviteesMap = new InviteessExtensionProvider().parse(parser).getInvitees();
                } else if ("convo-file".equals(parser.getName())) {
                    fileExtension = new ConvoFileExtensionProvider().parse(parser);
                }
            }
            event = parser.next();
        }
        ChatMessage chatMessage = new ChatMessage(messageId, fromUserId, bodyText, msgType, timestamp, sequenceNumber, systemFlag);
        if (msgType == ChatMessage.MessageType.KMessageTypeInvite) {
            chatMessage.setInvitees(inviteesMap);
        }
        chatMessage.setChatIcon(chatIcon);
        // Unlike parserMessage, the chat id goes onto the message and leaves the history's chat id
        // unchanged.
        chatMessage.setChatId(chatId);
        if (fileExtension != null) {
            fileExtension.setChatId(chatId);
            chatMessage.setFileInfo(fileExtension.getFileInfo());
        }
        chatMessage.setChatType(type);
        if (null != deletedFlag && !deletedFlag.isEmpty()){
            chatMessage.setIs_deleted(deletedFlag);
        }
        return chatMessage;
    }
}
