/*
 * Parses an incoming item-delete convo-pubsub element into an IQRemoveItem. The root element's
 * node_id attribute sets the node ID. Every item child is parsed by the shared parseItem helper
 * and appended to the message item list, so one packet can carry several removed items. Exceptions
 * are logged and the partly filled IQ is still returned.
 */
package com.synodor.rtc.smackextension;

import com.synodor.android.util.Log;
import com.synodor.rtc.model.MessageItem;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQRemoveItemProvider extends IQProvider<IQRemoveItem> {
    @Override
    public IQRemoveItem parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        IQRemoveItem iqRemoveItem = new IQRemoveItem();
        try {
            int eventType = parser.getEventType();
            while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals(IQRemoveItem.ELEMENT))) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // Get the node ID
                    if (elementName.equals(IQRemoveItem.ELEMENT)) {
                        int attributesCount = parser.getAttributeCount();
                        for (int i = 0; i < attributesCount; i++) {
                            if (parser.getAttributeName(i).equals(IQRemoveItem.ATT_NODE_ID)) {
                                iqRemoveItem.setNodeId(parser.getAttributeValue(i));
                            }
                        }
                    }
                    else if (elementName.equals("item")) {
                        MessageItem item = IQRemoveItem.parseItem(parser);
                        // Copies the node ID read so far onto the item; this relies on the root
                        // element, with its node_id, being seen before any item, or the item would
                        // get a null node ID.
                        item.setNodeId(iqRemoveItem.getNodeId());
                        iqRemoveItem.getMessageItems().add(item);
                    }
                }
                // Get the next element
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("RTC:IQRemoveItem:parseExtension", e.getMessage(), e);
        }
        return iqRemoveItem;
    }
}
