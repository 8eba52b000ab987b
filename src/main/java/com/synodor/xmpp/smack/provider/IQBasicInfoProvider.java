/*
 * Builds an IQBasicInfo from a query element by scanning to the closing query tag and reading
 * unread_chats_count from any basic-info start tag. Any throwable, including a
 * NumberFormatException from a non-numeric count, is logged, and the IQ is returned with whatever
 * was set before the failure.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.smack.packet.IQBasicInfo;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQBasicInfoProvider extends IQProvider
{
	@Override
	public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
			IOException, SmackException
	{
		IQBasicInfo iqBasicInfo = new IQBasicInfo(); 
		try
		{
			int eventType = parser.getEventType();
			while( !((eventType == XmlPullParser.END_TAG) 
					&& (parser.getName().equals("query"))) ){
				
				if(eventType == XmlPullParser.START_TAG){
					if(parser.getName().equals("basic-info")){
						parserBasicInfo(iqBasicInfo,parser);
					}
				}
				eventType = parser.next();
			}
			
			
		} catch (Throwable t) {
			Log.e("IQBasicInfoProvider","Exception while processing IQBasicInfo packet",t);
		}
		
		return iqBasicInfo;
	}

	/**
	 * Only unread_chats_count is read and other attributes are ignored; if that attribute is
	 * absent, the setter is never called.
	 */
	private void parserBasicInfo(IQBasicInfo iqBasicInfo, XmlPullParser parser)
	{	
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			if("unread_chats_count".equals(name)){
				iqBasicInfo.setUnreadChatsCount(Integer.valueOf(parser.getAttributeValue(i)));
			}
		}
	}

}
