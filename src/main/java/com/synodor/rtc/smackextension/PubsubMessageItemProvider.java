/*
 * Parses a convo-pubsub extension in the publish namespace into a PubsubMessageItem that holds one
 * MessageItem. A single MessageItem is created up front and filled as the parser walks to the
 * convo-pubsub end tag. The root node_id attribute goes to both the extension and the item, the
 * item attributes supply ID, publisher, format and timestamp, and a body element's text becomes
 * the body. The item is attached only after the loop finishes, so if an exception is logged, the
 * extension is returned without a message item.
 */
package com.synodor.rtc.smackextension;

import com.synodor.android.util.Log;
import com.synodor.rtc.model.MessageItem;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PubsubMessageItemProvider extends ExtensionElementProvider<PubsubMessageItem> {
    @Override
    public PubsubMessageItem parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        PubsubMessageItem pubsubIQ = new PubsubMessageItem();
        try {
            int eventType = parser.getEventType();
            MessageItem messageItem = new MessageItem();
            while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals(PubsubMessageItem.ELEMENT_NAME))) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // Get the node ID
                    if (elementName.equals(PubsubMessageItem.ELEMENT_NAME)) {
                        int attributesCount = parser.getAttributeCount();
                        for (int i = 0; i < attributesCount; i++) {
                            if (parser.getAttributeName(i).equals(IQSubscribe.ATT_NODE_ID)) {
                                String nodeId = parser.getAttributeValue(i);
                                pubsubIQ.setNodeId(nodeId);
                                messageItem.setNodeId(nodeId);
                            }
                        }
                    }
                    else if (elementName.equals("item")) {
                        // parseItem fills the same instance and returns it, so this assignment
                        // leaves the reference unchanged; a second item element would overwrite
                        // the first one's attributes.
                        messageItem = parseItem(parser, messageItem);
                    }
                    else if (elementName.equals("body")) {
                        // Steps onto the event after the body start tag, expected to be its text,
                        // so getText can read it; the loop's own next call then moves past it.
                        eventType = parser.next();
                        messageItem.setBody(parser.getText());
                    }
                }
                // Get the next element
                eventType = parser.next();
            }
            pubsubIQ.setMessageItem(messageItem);
        } catch (Exception e) {
            Log.e("RTC:PubsubMessageItemProvider:parseExtension", e.getMessage(), e);
        }
        return pubsubIQ;
    }

    private MessageItem parseItem(XmlPullParser parser, MessageItem messageItem) throws Exception {
        int attributesCount = parser.getAttributeCount();
        for (int i = 0; i < attributesCount; i++) {
            String elementName = parser.getAttributeName(i);
            if (elementName.equals("id")) {
                messageItem.setItemId(parser.getAttributeValue(i));
            } else if (elementName.equals("publisher_id")) {
                messageItem.setPublisherID(parser.getAttributeValue(i));
            } else if (elementName.equals("format")) {
                messageItem.setFormat(parser.getAttributeValue(i));
            } else if (elementName.equals("timestamp")) {
                String timestamp = parser.getAttributeValue(i);
                try {
                    // A timestamp that is not a whole number, for example "12.5", is logged and
                    // skipped. The item's timestamp stays as it was, and the remaining attributes
                    // are still read.
                    messageItem.setTimestamp(Long.parseLong(timestamp));
                } catch (NumberFormatException e) {
                    Log.e("RTC:PubsubMessageItemProvider:parseItem",
                          "Exception while parsing timestamp:" + timestamp, e);
                }
            }
        }
        return messageItem;
    }
}
