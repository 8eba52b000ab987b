/*
 * Parses an incoming node-delete convo-pubsub element into an IQRemoveNode, reading only the
 * node_id attribute of the root element. The parser is advanced event by event until the
 * convo-pubsub end tag, and any child content is skipped. A parse exception is logged and the IQ
 * built so far is returned, so a null node ID means none was read.
 */
package com.synodor.rtc.smackextension;

import com.synodor.android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQRemoveNodeProvider extends IQProvider<IQRemoveNode> {
    @Override
    public IQRemoveNode parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        IQRemoveNode iqPubSub = new IQRemoveNode();
        try {
            int eventType = parser.getEventType();
            while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals(IQRemoveNode.ELEMENT))) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // Get the node ID
                    if (elementName.equals(IQRemoveNode.ELEMENT)) {
                        int attributesCount = parser.getAttributeCount();
                        for (int i = 0; i < attributesCount; i++) {
                            // If node_id appears more than once, the last value wins.
                            if (parser.getAttributeName(i).equals(IQRemoveNode.ATT_NODE_ID))
                                iqPubSub.setNodeId(parser.getAttributeValue(i));
                        }
                    }
                }
                // Get the next element
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("RTC:IQRemoveNode:parseExtension", e.getMessage(), e);
        }
        return iqPubSub;
    }
}
