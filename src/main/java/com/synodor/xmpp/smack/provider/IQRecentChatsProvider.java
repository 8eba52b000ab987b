/*
 * Parses a recent-chats IQ by running IQHeartBeatProvider on the same parser and then marking the
 * resulting IQHeartBeat as a RECENT_CHATS request; the cast throws if that provider returns
 * another IQ type.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.xmpp.smack.packet.IQHeartBeat;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQRecentChatsProvider extends IQProvider {

    @Override
    public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        IQHeartBeat heartBeat = (IQHeartBeat) new IQHeartBeatProvider().parse(parser);
        heartBeat.requestType = IQHeartBeat.RequestType.RECENT_CHATS;
        return heartBeat;
    }
}
