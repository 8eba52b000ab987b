/*
 * Parses a chat info query result into an IQChatInfo that holds one Chat. parse walks to the
 * closing query tag, building the Chat from a chat start tag and adding a ChatParticipant for each
 * participant start tag. Participants are attached to whatever chat the IQ holds at that moment,
 * so the chat element has to come before its participants. Errors are logged and rethrown, with
 * unexpected exceptions wrapped in an XmlPullParserException.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.smack.packet.IQChatInfo;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQChatInfoProvider extends IQProvider
{
	@Override
	public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
			IOException, SmackException
	{
		IQChatInfo iqChatInfo = new IQChatInfo();
		
		try {
			int eventType = parser.getEventType();
			while( !((eventType == XmlPullParser.END_TAG) 
					&& (parser.getName().equals("query")))){
				
				// Only start tags are dispatched; text and end tags are stepped over.
				if(eventType != XmlPullParser.START_TAG){
					eventType = parser.next();
					continue;
				}
				if(parser.getName().equals("chat")){
					parseChat(parser,iqChatInfo);
				}else if(parser.getName().equals("participant")){
					parseParticipant(parser,iqChatInfo);
				}
				eventType = parser.next();
			}
			
			
		} catch (Throwable t) {
			 Log.e("IQChatInfoProvider","Exception while processing IQChatInfo packet: " + t.getMessage(),t);
			 if (t instanceof IOException) {
				 throw (IOException) t;
			 }
			 if (t instanceof XmlPullParserException) {
				 throw (XmlPullParserException) t;
			 }
			 // Any exception other than the two declared ones, such as a NumberFormatException, is
			 // wrapped so that callers see a single XmlPullParserException type with the cause
			 // kept.
			 throw new XmlPullParserException(t.getMessage(), parser, t);
		}
		
		
		return iqChatInfo;
	}

	/**
	 * Reads the participant's attributes and appends the participant to the chat already stored in
	 * the IQ. The status text is converted by ParticipantStatus.fromValue rather than matched
	 * here.
	 */
	private void parseParticipant(XmlPullParser parser, IQChatInfo iqChatInfo)
	{
		Chat chat = iqChatInfo.getChat();
		ChatParticipant participant = new ChatParticipant();
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			if("status".equals(name)){
				participant.setStatus(ChatParticipant.ParticipantStatus.fromValue(parser.getAttributeValue(i)));
			}else if("id".equals(name)){
				participant.setUserId(parser.getAttributeValue(i));
			}else if("name".equals(name)){
				participant.setName(parser.getAttributeValue(i));
			}else if("last_seen_message_sequence_number".equals(name)){
				participant.setLastSeenMessageSequenceNumber(Long.valueOf(parser.getAttributeValue(i)));
			}
			else if("status_timestamp".equals(name)){
				participant.setStatusTimestamp(Long.valueOf(parser.getAttributeValue(i)));
			}
		}
		
		chat.addParticipant(participant);
		
	}

	/**
	 * Builds the Chat from the start tag's attributes and stores it in the IQ. A type of chat
	 * means one-to-one and anything else means group. The last message time is read from
	 * last_message_timestamp here, whereas the history provider reads last_message_time.
	 */
	private void parseChat(XmlPullParser parser, IQChatInfo iqChatInfo)
	{
		Chat chat = new Chat();
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			if("type".equals(name)){
				String type= parser.getAttributeValue(i);
				chat.setChatType(   type.equals("chat") ? Chat.ChatType.KChatTypeP2P : Chat.ChatType.KChatTypeGroup );
			}else if("last_message".equals(name)){
				chat.setSummaryText(parser.getAttributeValue(i));
			}else if("unread_count".equals(name)){
				chat.setUnreadCount(Integer.valueOf(parser.getAttributeValue(i)));
			}else if("participants_count".equals(name)){
				parser.getAttributeValue(i);
			}else if("title".equals(name)){
				chat.setName(parser.getAttributeValue(i));
			}else if("sequence_number".equals(name)){
				chat.setLastMessageSequenceNumber(Long.valueOf(parser.getAttributeValue(i))) ;
			}else if("id".equals(name)){
				chat.setChatId(parser.getAttributeValue(i));
			}else if("mute".equals(name)){
				chat.setMuted(parser.getAttributeValue(i).equalsIgnoreCase("true"));
			}else if("last_message_timestamp".equals(name)){
				chat.setLastMessageTimestamp(Long.valueOf(parser.getAttributeValue(i)));
			}else if("last_message_is_deleted".equals(name)){
			    chat.setIs_last_message_deleted(parser.getAttributeValue(i));
		    }else if("chat_icon_version".equals(name)){
                chat.setChatIcon(Integer.valueOf(parser.getAttributeValue(i)));
            }
		}
		iqChatInfo.setChat(chat);
	}
	
	

}
