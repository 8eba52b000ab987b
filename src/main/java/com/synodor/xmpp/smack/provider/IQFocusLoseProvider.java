/*
 * Skips over the content of a focus-lose IQ up to the closing query tag and returns a new
 * IQFocusLose without reading any fields from it. A parse failure is logged and the empty packet
 * is still returned.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.smack.packet.IQFocusLose;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQFocusLoseProvider extends IQProvider {

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {
        IQFocusLose focusLose = new IQFocusLose();
        try {
            int eventType = parser.getEventType();
            while (true) {
                // The parser must be advanced past the whole query element so that the next
                // packet's parsing starts after it.
                if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                    break;
                }

                eventType = parser.next();
            }
        } catch (Throwable e) {
            Log.e("IQFocusLoseProvider", "Exception while processing IQChatMute packet: " + e.getMessage(), e);
        }

        return focusLose;
    }

}
