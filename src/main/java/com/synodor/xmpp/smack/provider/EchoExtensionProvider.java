/*
 * Parses an echo element by collecting its text content into an EchoExtension, reading until the
 * closing echo tag.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.xmpp.smack.extension.EchoExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EchoExtensionProvider extends ExtensionElementProvider<EchoExtension>
{

	@Override
	public EchoExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
			IOException, SmackException
	{
		EchoExtension echoExtension = new EchoExtension();
		// The parser advances first, so the start tag itself is skipped. Each text event
		// overwrites the previous one, so if the text arrives in several chunks only the last
		// chunk is kept.
		int eventType = parser.next();
		while( ! ((eventType == XmlPullParser.END_TAG)
				&&(parser.getName().equals("echo")))){
			
			if(eventType == XmlPullParser.TEXT){
				echoExtension.setEchoMessage(parser.getText());
			}
			eventType = parser.next();
		}
		return echoExtension;
	}
	
	

}
