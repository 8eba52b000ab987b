/*
 * Parses a roster query reply into a ConvoRoster by walking events to the query end tag and
 * handing any presences element to PresenceItemExtensionProvider, whose items become the roster's
 * item list. A failure is printed, and the roster is returned with whatever had been set.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.xmpp.smack.extension.PresenceItemExtension;
import com.synodor.xmpp.smack.packet.ConvoRoster;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConvoIQRosterProvider extends IQProvider {
	public static final String ELEMENT_NAME = "query";
	public static final String XMLNS = "convo:jabber:iq:roster";

	@Override
	public IQ parse(XmlPullParser parser, int depth) throws XmlPullParserException,
			IOException, SmackException  {
		ConvoRoster roster = new ConvoRoster();

		try {
			int eventType = parser.getEventType();

			while(!(eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT_NAME))) {
				String nodeName;
				if (eventType == XmlPullParser.START_TAG) {
					nodeName = parser.getName();
					if (nodeName.equals("presences")) {
						PresenceItemExtension extension = new PresenceItemExtensionProvider().parse(parser);
						// A second presences element would replace, not extend, the list set by
						// the first.
						roster.setItemList(extension.getPresenceItems());
					}
				}
				eventType = parser.next();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return roster;
	}
}
