/*
 * Builds an IQChatUpdate from a chat-update IQ by walking the parser's event stream until the
 * closing query tag. Message ids are collected from every convo-message-update element, while the
 * action, the body and the chat id keep the value from the last element that carries them. Any
 * failure is logged, not rethrown, so a packet missing some fields may still be returned.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.smack.packet.IQChatUpdate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQChatUpdateProvider extends IQProvider {

    @Override
    public Element parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        IQChatUpdate chatUpdate = new IQChatUpdate();
        String action = "";
        // Ids accumulate in order, so two updates with id m1 then id m2 give the list [m1, m2].
        ArrayList<String> msgIds = new ArrayList<String>();
        try {
            int eventType = parser.getEventType();
            while (true) {
                // The loop stops at the first closing tag named query, whatever its depth.
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                    break;
                }

                if (eventType == XmlPullParser.START_TAG) {
                    if ("convo-message-update".equals(parser.getName())) {
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            String attrName = parser.getAttributeName(i);
                            if ("id".equals(attrName)) {
                                msgIds.add(parser.getAttributeValue(i));
                            } else if ("action".equals(attrName)) {
                                // Each later update element's action overwrites the earlier one
                                // rather than being paired with its own id.
                                action = parser.getAttributeValue(i);
                            } else if ("body".equals(attrName)) {
                                chatUpdate.setBody(parser.getAttributeValue(i));
                            }
                        }
                    } else if ("chat".equals(parser.getName())) {
                        for (int i=0;i<parser.getAttributeCount();i++) {
                            String attrName = parser.getAttributeName(i);
                            if ("chat_id".equals(attrName)) {
                                chatUpdate.setChatId(parser.getAttributeValue(i));
                            }
                        }
                    }
                }
                eventType = parser.next();
            }
            // The ids and action are stored only after the loop finishes, so a failure mid-parse
            // leaves them unset on the returned packet.
            chatUpdate.setMessagesIds(msgIds);
            chatUpdate.setAction(action);
        } catch (Throwable e) {
            Log.e("IQChatUpdateProvider", "Exception while processing IQChatUpdate packet: " + e.getMessage(), e);
        }

        return chatUpdate;
    }

}
