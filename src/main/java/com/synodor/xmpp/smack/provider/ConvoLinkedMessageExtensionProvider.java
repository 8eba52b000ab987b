/*
 * Parses a linked-message extension. It first reads the link_type attribute, then walks the
 * embedded message stanza to build a ChatMessage from the message, body, convo-message, invitees
 * and convo-file elements it contains. parse expects the parser to sit on the linked-message start
 * tag and hands the rest of the work to parserLinkedMessage, which advances until the closing
 * message tag. Nested invitees and convo-file elements are delegated to their own providers. A
 * failure while reading the embedded message is printed and swallowed, so the extension is still
 * returned, just without a chat message.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;
import com.synodor.xmpp.smack.extension.ConvoLinkedMessageExtension;
import com.synodor.xmpp.smack.extension.InviteesExtension;
import com.synodor.xmpp.utils.XMPPUtils;

import java.io.IOException;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConvoLinkedMessageExtensionProvider extends ExtensionElementProvider<ConvoLinkedMessageExtension>
{
	@Override
	public ConvoLinkedMessageExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
			IOException, SmackException
	{
		int eventType = parser.getEventType();
		ConvoLinkedMessageExtension extension= new ConvoLinkedMessageExtension();
		// The loop runs only while the parser still sits on a linked-message start tag.
		// parserLinkedMessage advances the parser, so the condition fails once the embedded
		// message has been consumed.
		while(  (eventType == XmlPullParser.START_TAG)   &&   (parser.getName().equals("linked-message"))  ){
			
			String name = "", value = "";
			int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++)
            {
                name = parser.getAttributeName(i);
                value = parser.getAttributeValue(i);
                // Only link_type is read; any other attributes on linked-message are ignored.
                if(name.equals("link_type")){
                	extension.setLinkType(ConvoLinkedMessageExtension.MessageType.fromString(value));
                }
            }
            // A parse failure inside the embedded message, such as a non-numeric sequence_number,
            // is printed here, and the extension goes back to the caller without its chat message.
            try{
            	extension.setChatMessage(parserLinkedMessage(parser));
            }catch (Exception e) {
            	e.printStackTrace();
			}
		}
		
		return extension;
	}
	
	/**
	 * Reads events from the one after the current tag up to the end tag of message, collecting
	 * fields into locals and building the ChatMessage only at the end, so the order of elements
	 * inside the stanza does not matter. If their attributes are absent, the XMPP type defaults to
	 * chat and the numeric fields to zero.
	 */
	private ChatMessage parserLinkedMessage(XmlPullParser parser)throws Exception{
		Message.Type xmppType = Message.Type.chat;
		String body = null, is_system_message = "",is_deleted = "";
		long timeSpamp = 0, sequenceNumber = 0;
		String messageId = null,fromId = null;
		String chatId = null;
		ConvoFileExtension file = null;
		ChatMessage.MessageType messageType = null;
		Map<String, String> invitees = null;
		int chatIconVersion = 0;
		boolean isPlayed=false;
		int eventType = parser.next();
		while( ! ((eventType == XmlPullParser.END_TAG)
				&&("message".equals(parser.getName()))) ){
			if(eventType == XmlPullParser.START_TAG){
				if("message".equals(parser.getName())){
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++)
		            {
						String attName = parser.getAttributeName(i);
						if("from".equals(attName)){
							fromId = XMPPUtils.makeUserIdFromJid(parser.getAttributeValue(i));
						}else if("id".equals(attName)){
							messageId = parser.getAttributeValue(i);
						}
		            }
				}else if("body".equals(parser.getName())){
					// Moves to the event after the body start tag and takes its text as the
					// message body.
					eventType = parser.next();
					body = parser.getText();
				}else if("convo-message".equals(parser.getName())){
					int count = parser.getAttributeCount();
					for (int i = 0; i < count; i++)
		            {
                        String attName = parser.getAttributeName(i);
                        
                        if("sequence_number".equals(attName)){
                        	sequenceNumber = Long.valueOf(parser.getAttributeValue(i));
                        }else if("message_type".equals(attName)){
                        	messageType = ChatMessage.MessageType.fromString(parser.getAttributeValue(i));
                        	
                        }else if("from_name".equals(attName)){
                        	parser.getAttributeValue(i);
                        }else if("chat_id".equals(attName)){
                        	chatId = parser.getAttributeValue(i);
                        }else if("timestamp".equals(attName)){
                        	// As in ConvoMessageExtensionProvider, a fractional part is stripped
                        	// before the value is read as an integer.
                        	String timestampValue = parser.getAttributeValue(i);
                        	// For example 1500000000.123 becomes 1500000000, while a value without
                        	// a dot is parsed as it stands. A non-numeric value throws and aborts
                        	// the whole embedded message.
                        	int dotIndex = timestampValue.indexOf('.');
                        	timeSpamp = Long.valueOf(dotIndex >= 0 ? timestampValue.substring(0, dotIndex) : timestampValue);
                        }else if("is_system_message".equals(attName)){
                        	is_system_message = parser.getAttributeValue(i);
                        }else if("chat_icon_version".equals(attName)){
                        	chatIconVersion= Integer.parseInt(parser.getAttributeValue(i));
                        }else if("type".equals(attName)){
                        	xmppType = Message.Type.fromString(parser.getAttributeValue(i));
                        }else if("is_deleted".equals(attName)){
                        	is_deleted = parser.getAttributeValue(i);
                        }else if("is_played".equals(attName)){
                        	// Boolean.valueOf gives true only for the text true in any letter
                        	// case; anything else gives false.
                        	isPlayed = Boolean.valueOf(parser.getAttributeValue(i));
                        }	
		            }
				}else if("invitees".equals(parser.getName())){
					// Delegates the invitees element to its provider and keeps only the resulting
					// map.
					InviteessExtensionProvider inviteeProvider = new InviteessExtensionProvider(); 
					InviteesExtension inviteesExtension = inviteeProvider.parse(parser);
					invitees = inviteesExtension.getInvitees();
				}else if("convo-file".equals(parser.getName())){
					ConvoFileExtensionProvider provider = new ConvoFileExtensionProvider();
					file = provider.parse(parser);
				}
			}
			eventType = parser.next();
		}
		
		
		
		ChatMessage message = new ChatMessage(messageId,fromId,body,
				  messageType,timeSpamp,sequenceNumber,is_system_message);
			// Invitees are attached only to invite messages; for other message types a parsed
			// invitees element is dropped.
			if(messageType == ChatMessage.MessageType.KMessageTypeInvite){
				message.setInvitees(invitees);
			}
			message.setChatId(chatId);
			message.setChatIcon(chatIconVersion);
			if(file != null){
				// chat_id may be read after convo-file has already been parsed, so the chat id is
				// copied into the file extension here, once all attributes are known, before its
				// file info is taken.
				file.setChatId(chatId);
				message.setFileInfo(file.getFileInfo());
			}
			message.setChatType(xmppType);
			message.setIs_deleted(is_deleted);
			message.setIs_played(isPlayed);
			return message;
	}

}
