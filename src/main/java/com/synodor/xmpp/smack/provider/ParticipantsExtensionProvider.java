/*
 * Builds a ParticipantsExtension from participant elements, adding one id, name and status
 * timestamp for each participant start tag until the closing participants tag, where the parser is
 * left.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.xmpp.smack.extension.ParticipantsExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParticipantsExtensionProvider extends ExtensionElementProvider<ParticipantsExtension> {
    @Override
    public ParticipantsExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        ParticipantsExtension participantsExtension = new ParticipantsExtension();
        int eventType = parser.getEventType();
        // The current event is checked before any next(), so the participants start tag is
        // examined and skipped because it is not a participant.
        while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals("participants"))) {
            if (eventType == XmlPullParser.START_TAG) {
                int count = parser.getAttributeCount();
                if (parser.getName().equals("participant")) {
                    String id = null;
                    String name = null;
                    long statusTimestamp = 0;
                    for (int i = 0; i < count; i++) {
                        String attrName = parser.getAttributeName(i);
                        if (attrName.equals("id")) {
                            id = parser.getAttributeValue(i);
                        } else if (attrName.equals("name")) {
                            name = parser.getAttributeValue(i);
                        } else if ("status_timestamp".equals(attrName)) {
                            // A missing status_timestamp stays 0. A non-numeric one throws
                            // NumberFormatException, which is not caught here and ends the whole
                            // parse.
                            statusTimestamp = Long.valueOf(parser.getAttributeValue(i));
                        }
                    }
                    // Called once per participant element, so duplicate ids are passed on as
                    // separate calls.
                    participantsExtension.addParticipant(id, name, statusTimestamp);
                }
            }
            eventType = parser.next();
        }
        return participantsExtension;
    }
}
