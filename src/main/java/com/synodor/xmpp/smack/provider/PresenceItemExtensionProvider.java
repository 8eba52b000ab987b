/*
 * Reads presence items from a presences element into a PresenceItemExtension. parse walks events
 * up to the closing presences tag and passes each item start tag to parseItem, which maps that
 * tag's user_id, device, type and value attributes into one Item.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.model.UserPresence;
import com.synodor.xmpp.smack.extension.PresenceItemExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class PresenceItemExtensionProvider.
 * PresenceItemExtensionProvider parses the Presence Item Extension.
 */
//<presences><item user_id="21" device="web" value="active" type="unavailable" />
public class PresenceItemExtensionProvider extends ExtensionElementProvider<PresenceItemExtension> {
    @Override
    public PresenceItemExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        PresenceItemExtension extension = new PresenceItemExtension();
        int eventType = parser.getEventType();
        // Reads each item up to the closing presences tag; an exception is logged
        // and parsing stops with the items read so far.
        while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals("presences"))) {
            try {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("item")) {
                        extension.addItem(parseItem(parser));
                    }
                }
                // next() sits inside the try, so a stream error while advancing also stops the
                // loop and returns the partial extension. It is logged rather than thrown, and the
                // parser is left where the error occurred instead of on the closing tag.
                eventType = parser.next();
            } catch (Exception e) {
                Log.e("ConvoChat:PresenceItemExtensionProvider:parseExtension", "Exception while parsing extension", e);
                break;
            }
        }

        return extension;
    }


    /**
     * Reads only attributes and never moves the parser. Unknown attributes are ignored, and
     * missing user_id, type or value stay null.
     */
    private PresenceItemExtension.Item parseItem(XmlPullParser parser) {
        int count = parser.getAttributeCount();
        String userId = null;
        UserPresence.Device device = null;
        String deviceStr = null;
        String type = null;
        String value = null;

        for (int i = 0; i < count; i++) {
            String attrName = parser.getAttributeName(i);
            if ("user_id".equals(attrName)) {
                userId = parser.getAttributeValue(i);
            } else if ("device".equals(attrName)) {
                deviceStr = parser.getAttributeValue(i);
            } else if ("type".equals(attrName)) {
                type = parser.getAttributeValue(i);
            } else if ("value".equals(attrName)) {
                value = parser.getAttributeValue(i);
            }
        }
        // Only the exact value mobile maps to Device.mobile. Any other value, a different case
        // such as Mobile, or a missing device attribute becomes web.
        if ("mobile".equals(deviceStr)) {
            device = UserPresence.Device.mobile;
        } else {
            device = UserPresence.Device.web;
        }

        return new PresenceItemExtension.Item(userId, device, type, value);
    }
}
