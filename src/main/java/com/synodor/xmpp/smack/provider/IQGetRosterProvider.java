/*
 * Builds a ConvoRoster from a roster query by walking events up to the closing query tag. Each
 * presences start tag is handed to PresenceItemExtensionProvider, whose presence items become the
 * roster's item list. Errors are printed and swallowed, so a partly filled roster can come back.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.xmpp.smack.packet.ConvoRoster;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQGetRosterProvider extends IQProvider {

    /**
     * Both the closing-tag check and the element this provider answers for use these names.
     */
    public static final String ELEMENT_NAME = "query";
    public static final String XMLNS = "convo:jabber:iq:roster";

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        ConvoRoster convoRoster = new ConvoRoster();

        try {
            int eventType = parser.getEventType();
            while (true) {
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT_NAME)) {
                    break;
                }

                if (eventType != XmlPullParser.START_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // With more than one presences element, setItemList is called once per
                        // element and the last call's list is what remains set.
                        if (parser.getName().equals("presences")) {
                            convoRoster.setItemList(new PresenceItemExtensionProvider().parse(parser).getPresenceItems());
                        }
                    }
                }

                eventType = parser.next();
            }
        } catch (Throwable e) {
            // No exception leaves this method, unlike the heartbeat provider, which rethrows.
            e.printStackTrace();
        }

        return convoRoster;
    }

}
