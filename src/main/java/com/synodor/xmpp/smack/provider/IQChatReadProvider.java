/*
 * Reads a chat read query result into an IQChatRead by passing the id attribute of each chat
 * element to setChatId until the closing query tag. If several chat elements appear, the last id
 * passed comes from the last one. Errors are logged instead of thrown, and the result is written
 * to the debug log before it is returned.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.smack.packet.IQChatRead;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQChatReadProvider extends IQProvider
{
	@Override
	public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
			IOException, SmackException
	{
		IQChatRead chatRead = new IQChatRead();
		try {
			int eventType = parser.getEventType();
			while( !( (eventType == XmlPullParser.END_TAG) 
					&&(parser.getName().equals("query"))) ){
				
				if(eventType != XmlPullParser.START_TAG){
					eventType = parser.next();
					continue;
				}
				
				if(parser.getName().equals("chat")){
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++) {
						String name  =   parser.getAttributeName(i);
						if("id".equals(name)){
							chatRead.setChatId(parser.getAttributeValue(i));
						}
					}
				}
				eventType = parser.next();
			}
			
		} catch (Throwable e) {
			Log.e("IQChatReadProvider","Exception while processing IQChatRead packet: " + e.getMessage(),e);
		}
		// The result is logged at debug level through the IQ's toString on every call, whether or
		// not parsing failed.
		Log.d("IQChatReadProvider","\n-----------------------------------------------\n");
		Log.d("IQChatReadProvider", "Chat Read:" + chatRead.toString());
		Log.d("IQChatReadProvider","\n-----------------------------------------------\n");
		return chatRead;
	}

}
