/*
 * Parses a convo-pubsub extension in the item-delete namespace into a PubsubMessageItemDeleted.
 * The loop walks the pull parser from the current event up to the convo-pubsub end tag. The root
 * element's node_id attribute sets the node ID, and an item child's id and format attributes set
 * the deleted item's ID and format. Unlike the IQ providers it keeps no body text. Exceptions are
 * logged and the partly filled element is returned.
 */
package com.synodor.rtc.smackextension;

import com.synodor.android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PubsubMessageItemDeletedProvider extends ExtensionElementProvider<PubsubMessageItemDeleted> {
    @Override
    public PubsubMessageItemDeleted parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        PubsubMessageItemDeleted messageItemDeleted = new PubsubMessageItemDeleted();
        try {
            int eventType = parser.getEventType();
            while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals(PubsubMessageItemDeleted.ELEMENT_NAME))) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // Get the node ID
                    if (elementName.equals(PubsubMessageItemDeleted.ELEMENT_NAME)) {
                        int attributesCount = parser.getAttributeCount();
                        for (int i = 0; i < attributesCount; i++) {
                            // Uses the node_id attribute name defined on the shared pubsub IQ
                            // base, reached through IQSubscribe.
                            if (parser.getAttributeName(i).equals(IQSubscribe.ATT_NODE_ID))
                                messageItemDeleted.setNodeId(parser.getAttributeValue(i));
                        }
                    }
                    else if (elementName.equals("item")) {
                        parseItem(parser, messageItemDeleted);
                    }
                }
                // Get the next element
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("RTC:PubsubMessageItemDeletedProvider:parseExtension", "Exception while parsing convo:pubsub:item:delete packet", e);
        }
        return messageItemDeleted;
    }

    /**
     * Reads only attributes and leaves the parser on the item start tag, so the main loop goes on
     * through the item's children; a later item would overwrite the ID and format.
     */
    private void parseItem(XmlPullParser parser, PubsubMessageItemDeleted messageItemDeleted) throws Exception {
        int attributesCount = parser.getAttributeCount();
        for (int i = 0; i < attributesCount; i++) {
            String elementName = parser.getAttributeName(i);
            String elementValue = parser.getAttributeValue(i);
            if (elementName.equals("id")) {
                messageItemDeleted.setItemId(elementValue);
            } else if (elementName.equals("format")) {
                messageItemDeleted.setFormat(elementValue);
            }
        }
    }
}
