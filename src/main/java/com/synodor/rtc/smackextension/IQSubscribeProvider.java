/*
 * Parses an incoming subscribe convo-pubsub element into an IQSubscribe. The node ID comes from
 * the root element's node_id attribute. Each item child is parsed by the shared helper, tagged
 * with that node ID and appended to the message item list, so the result can hold any number of
 * items. Errors are logged and swallowed, and the IQ is returned as far as it was filled.
 */
package com.synodor.rtc.smackextension;

import com.synodor.android.util.Log;
import com.synodor.rtc.model.MessageItem;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQSubscribeProvider extends IQProvider<IQSubscribe> {

    @Override
    public IQSubscribe parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        IQSubscribe iqPubSub = new IQSubscribe();
        try {
            int eventType = parser.getEventType();
            while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals(IQSubscribe.ELEMENT))) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // Get the node ID
                    if (elementName.equals(IQSubscribe.ELEMENT)) {
                        int attributesCount = parser.getAttributeCount();
                        for (int i = 0; i < attributesCount; i++) {
                            if (parser.getAttributeName(i).equals(IQSubscribe.ATT_NODE_ID)) {
                                iqPubSub.setNodeId(parser.getAttributeValue(i));
                            }
                        }
                    }
                    else if (elementName.equals("item")) {
                        MessageItem item = IQSubscribe.parseItem(parser);
                        // Tagging works only because the root start tag, with node_id, is handled
                        // before its children; an item seen earlier would carry a null node ID.
                        item.setNodeId(iqPubSub.getNodeId());
                        iqPubSub.getMessageItems().add(item);
                    }
                }
                // Get the next element
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("RTC:IQSubscribe:parseExtension", e.getMessage(), e);
        }
        return iqPubSub;
    }
}
