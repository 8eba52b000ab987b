/*
 * Parses a convo-message extension element into a ConvoMessageExtension by reading the attributes
 * on its start tag: chat and user ids, names, message type, timestamp, sequence number, unread
 * count, action and several flags. The loop advances one event at a time until the matching end
 * tag, so child elements are passed over. Any exception, such as an unparseable number, is logged,
 * and the partly filled extension is returned instead of failing the stanza.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConvoMessageExtensionProvider extends ExtensionElementProvider<ConvoMessageExtension> {

    @Override
    public ConvoMessageExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
                                                                                        IOException,
                                                                                        SmackException
    {
        ConvoMessageExtension convoMessageExtension = new ConvoMessageExtension();
        try
        {
            int eventType = parser.getEventType();
            // The current event is checked before advancing, so parsing starts on the start tag
            // the parser already sits on and stops on the matching end tag without reading past
            // it.
            while(true)
            {
               if(eventType == XmlPullParser.END_TAG && parser.getName().equals("convo-message")){
            	   break;
               }
               
               // Attributes are taken only from a convo-message start tag; nested elements with
               // other names are skipped.
               if(eventType == XmlPullParser.START_TAG && parser.getName().equals("convo-message")){
                String name = "", value = "";
                int count = parser.getAttributeCount();
                for(int i = 0; i < count; i++)
                {
                    name = parser.getAttributeName(i);
                    value = parser.getAttributeValue(i);
                    if(name.equals("chat_id"))
                    {
                        convoMessageExtension.setChatId(value);
                    } else
                    if(name.equals("for_user_id"))
                    {
                        convoMessageExtension.setForUser(value);
                    } else
                    if(name.equals("for_name"))
                    {
                        convoMessageExtension.setForName(value);
                    } else
                    if(name.equals("from_name"))
                    {
                        convoMessageExtension.setFromName(value);
                    } else
                    if(name.equals("message_type"))
                    {
                        convoMessageExtension.setMessageType(ConvoMessageExtension.MessageType.fromString(value));
                    } else
                    if(name.equals("timestamp"))
                    {
                        // The fractional part is cut off before Long.valueOf, so 1500000000.123
                        // becomes 1500000000. A non-numeric value throws, which ends parsing
                        // through the catch below.
                        int index = value.indexOf(".");
                        if(index != -1)
                            value = value.substring(0, index);
                        convoMessageExtension.setTimestamp(Long.valueOf(value));
                    } else
                    if(name.equals("sequence_number"))
                    {
                        // Numeric attributes throw NumberFormatException on malformed text, which
                        // leaves every attribute after this one unset.
                        convoMessageExtension.setSequenceNumber(Long.parseLong(value));
                    } else
                    if(name.equals("unread_count"))
                    {
                        convoMessageExtension.setUnreadCount(Integer.parseInt(value));
                    } else
                    if(name.equals("action"))
                    {
                        convoMessageExtension.setAction(value);
                    } else
                    if(name.equals("is_system_message"))
                    {
                        convoMessageExtension.setSystem(value);
                    } else
                    if(name.equals("chat_icon_version"))
                    {
                        convoMessageExtension.setChatIcon(Integer.valueOf(value));
                    }else 
                        if(name.equals("is_deleted"))
                        {
                            convoMessageExtension.setIs_deleted(value);
                        }else
                            if(name.equals("is_played"))
                            {
                                // parseBoolean gives true only for the text true in any letter
                                // case; any other text gives false.
                                convoMessageExtension.setIs_played(Boolean.parseBoolean(value));
                            }
                    
                }

            }
               eventType = parser.next(); 
               
            }
        }
        catch(Exception pe)
        {
            // Errors are logged rather than rethrown, so the caller gets an extension back in
            // every case, possibly with some fields left at their defaults.
            Log.e("ConvoChat:ConvoMessageExtensionProvider:parseExtension", pe.getMessage(), pe);
        }
        
        return convoMessageExtension;
    }
}
