/*
 * Collects invitee elements into an InviteesExtension. Each invitee start tag met before the
 * closing invitees tag adds one id and name pair, and either value is null when its attribute is
 * missing.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.xmpp.smack.extension.InviteesExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InviteessExtensionProvider extends ExtensionElementProvider<InviteesExtension> {

    @Override
    public InviteesExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        InviteesExtension inviteesExtension = new InviteesExtension();
        int eventType = parser.getEventType();
        // Begins at the current event without advancing, so the invitees start tag itself is
        // checked and ignored. The method returns positioned on the closing invitees tag, which
        // the caller's next() then passes.
        while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals("invitees"))) {
            if (eventType == XmlPullParser.START_TAG) {
                int count = parser.getAttributeCount();
                if (parser.getName().equals("invitee")) {
                    String id = null;
                    String name = null;
                    for (int i = 0; i < count; i++) {
                        String attrName = parser.getAttributeName(i);
                        if (attrName.equals("id")) {
                            id = parser.getAttributeValue(i);
                        } else if (attrName.equals("name")) {
                            name = parser.getAttributeValue(i);
                        }
                    }
                    // Called once per invitee element, duplicates included; how repeats are stored
                    // is up to InviteesExtension.
                    inviteesExtension.addInvitee(id, name);
                }
            }
            eventType = parser.next();
        }
        return inviteesExtension;
    }
}
