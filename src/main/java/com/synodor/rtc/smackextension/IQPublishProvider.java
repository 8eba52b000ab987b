/*
 * Turns an incoming convo-pubsub publish element into an IQPublish by walking the pull parser from
 * its current event to the matching end tag. The node_id attribute of the root element becomes the
 * node ID, and each item child is read by the shared parseItem helper. Any exception is logged and
 * swallowed, so callers get an IQPublish that may be only partly filled instead of an error.
 */
package com.synodor.rtc.smackextension;

import com.synodor.android.util.Log;
import com.synodor.rtc.model.MessageItem;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQPublishProvider extends IQProvider<IQPublish> {

    @Override
    public IQPublish parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        IQPublish iqPubSub = new IQPublish();
        try {
            int eventType = parser.getEventType();
            while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals(IQPublish.ELEMENT))) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    // Get the node ID
                    if (elementName.equals(IQPublish.ELEMENT)) {
                        int attributesCount = parser.getAttributeCount();
                        for (int i = 0; i < attributesCount; i++) {
                            if (parser.getAttributeName(i).equals(IQPublish.ATT_NODE_ID))
                                iqPubSub.setNodeId(parser.getAttributeValue(i));
                        }
                    }
                    // This is not an else branch, but the root element cannot also be named item.
                    // Each item replaces the one before it, so only the last item read is kept.
                    if (elementName.equals("item")) {
                        MessageItem item = IQPublish.parseItem(parser);
                        iqPubSub.setItem(item);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("RTC:IQSubscribeProvider:parseExtension", e.getMessage(), e);
        }
        return iqPubSub;
    }
}
