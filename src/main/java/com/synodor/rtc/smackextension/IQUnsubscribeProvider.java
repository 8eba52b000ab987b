/*
 * Parses an incoming unsubscribe convo-pubsub element into an IQUnsubscribe, taking only the
 * node_id attribute of the root element. Every other event is skipped until the convo-pubsub end
 * tag ends the loop. Any exception is logged and the IQ is returned as it stands, with the node ID
 * left null if it was never reached.
 */
package com.synodor.rtc.smackextension;

import com.synodor.android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQUnsubscribeProvider extends IQProvider<IQUnsubscribe> {
    @Override
    public IQUnsubscribe parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        IQUnsubscribe iqPubSub = new IQUnsubscribe();
        try {
            int eventType = parser.getEventType();
            while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals(IQUnsubscribe.ELEMENT))) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // Get the node ID
                    if (elementName.equals(IQUnsubscribe.ELEMENT)) {
                        // Attributes are matched by name, so their order on the element does not
                        // matter.
                        int attributesCount = parser.getAttributeCount();
                        for (int i = 0; i < attributesCount; i++) {
                            if (parser.getAttributeName(i).equals(IQUnsubscribe.ATT_NODE_ID)) {
                                iqPubSub.setNodeId(parser.getAttributeValue(i));
                            }
                        }
                    }
                }
                // Get the next element
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("RTC:IQUnsubscribe:parseExtension", e.getMessage(), e);
        }
        return iqPubSub;
    }
}
