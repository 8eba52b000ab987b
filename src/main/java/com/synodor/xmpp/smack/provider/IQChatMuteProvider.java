/*
 * Reads a mute query result into an IQChatMute, taking the chat id and the action from the chat
 * element's attributes and stopping at the closing query tag. Exceptions are logged, and the IQ is
 * returned with whatever was set before the failure.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.smack.packet.IQChatMute;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQChatMuteProvider extends IQProvider
{
	@Override
	public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
			IOException, SmackException
	{
		IQChatMute iqChatMute = new IQChatMute(); 
		try {
			int eventType = parser.getEventType();
			while( ! ((eventType == XmlPullParser.END_TAG) 
					&& (parser.getName().equals("query")) )){
				
				if(eventType != XmlPullParser.START_TAG){
					eventType = parser.next();
					continue;
				}
				if(parser.getName().equals("chat")){
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String name = parser.getAttributeName(i);
						if("id".equals(name)){
							iqChatMute.setChatId(parser.getAttributeValue(i));
						}else if("action".equals(name)){
							// Enum valueOf needs the exact constant name, including letter case.
							// Any other text throws IllegalArgumentException, which the catch
							// below logs, leaving the action and any later attributes unset.
							iqChatMute.setAction(IQChatMute.Action.valueOf(parser.getAttributeValue(i)));
						}
					}
				}
			
				eventType = parser.next();
			}		
		
			
		} catch (Throwable e) {
			Log.e("IQChatMuteProvider","Exception while processing IQChatMute packet: " + e.getMessage(),e);
		}
			
		
		
		return iqChatMute;
	}

}
