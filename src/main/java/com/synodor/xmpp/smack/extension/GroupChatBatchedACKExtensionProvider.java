/*
 * Reads a chats element of batched group chat ACKs from a pull parser into a
 * GroupChatBatchedACKExtension. parse walks events until the closing chats tag and sends each chat
 * start tag to parseChat. parseChat reads the chat id, then walks to the closing chat tag and
 * sends each participant start tag to parseParticipant, which reads only attributes and does not
 * move the parser. The shared parser is left on the last event each method consumed, so the
 * caller's next() continues from there.
 */
package com.synodor.xmpp.smack.extension;

import com.synodor.android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the batched group chat ACKs extension into a {@link GroupChatBatchedACKExtension}.
 */
public class GroupChatBatchedACKExtensionProvider extends ExtensionElementProvider<GroupChatBatchedACKExtension> {
    private static final String TAG = GroupChatBatchedACKExtensionProvider.class.getSimpleName();

    @Override
    public GroupChatBatchedACKExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        GroupChatBatchedACKExtension groupChatBatchedACKExtension = new GroupChatBatchedACKExtension();
        try {

            // Parsing begins on the current event, the chats start tag, and ends only on an
            // END_TAG named chats; start tags with any name other than chat are stepped over.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_TAG
                    || !parser.getName().equals(GroupChatBatchedACKExtension.ELEMENT)) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String eltName = parser.getName();
                        if (eltName.equals(GroupChatBatchedACKExtension.ELEMENT_CHAT)) {
                            GroupChatBatchedACKExtension.ChatACK ack = parseChat(parser);
                            groupChatBatchedACKExtension.addChatACK(ack);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Throwable t) {
            // An error such as a non-numeric sequence_number is logged and swallowed. The chats
            // completed before it stay in the result, but the chat in progress is dropped, because
            // it is added only after parseChat returns.
            Log.e(TAG, "Exception while parsing Group chat batched ACKs", t);
        }

        return groupChatBatchedACKExtension;
    }

    private GroupChatBatchedACKExtension.ChatACK parseChat(XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        // The chat id is taken while the parser is still on the chat start tag; if the attribute
        // is absent, the ChatACK gets a null id.
        int attrCount = parser.getAttributeCount();
        String id = null;
        for (int i = 0; i < attrCount; i++) {
            String eltName = parser.getAttributeName(i);
            if (eltName.equals(GroupChatBatchedACKExtension.ATTR_CHAT_ID)) {
                id = parser.getAttributeValue(i);
            }
        }

        GroupChatBatchedACKExtension.ChatACK ack = new GroupChatBatchedACKExtension.ChatACK(id);

        // The first pass sees the chat start tag itself, which is not named participant, so
        // nothing is added for it.
        while (eventType != XmlPullParser.END_TAG || !parser.getName().equals(GroupChatBatchedACKExtension.ELEMENT_CHAT)) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String eltName = parser.getName();
                    if (eltName.equals(GroupChatBatchedACKExtension.ELEMENT_PARTICIPANT)) {
                        parseParticipant(parser, ack);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return ack;
    }

    private void parseParticipant(XmlPullParser parser, GroupChatBatchedACKExtension.ChatACK ack) {
        int attrCount = parser.getAttributeCount();
        String participantId = null;
        // Absent attributes leave participantId null and sequenceNumber 0; id="u1" with
        // sequence_number="15" adds a ParticipantACK of "u1" and 15.
        long sequenceNumber = 0;
        for (int i = 0; i < attrCount; i++) {
            String eltName = parser.getAttributeName(i);
            if (eltName.equals(GroupChatBatchedACKExtension.ATTR_SEQUENCE_NUMBER)) {
                sequenceNumber = Long.parseLong(parser.getAttributeValue(i));
            } else if (eltName.equals(GroupChatBatchedACKExtension.ATTR_PARTICIPANT_ID)) {
                participantId = parser.getAttributeValue(i);
            }
        }
        ack.addParticipant(participantId, sequenceNumber);
    }
}
