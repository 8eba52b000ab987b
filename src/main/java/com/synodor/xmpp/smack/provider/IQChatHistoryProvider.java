/*
 * Parses a chat history query result into an IQChatHistory. A basic-info element supplies a
 * timestamp and an unread chat count, a range element supplies from and to indices, and each chat
 * element becomes a Chat, with its participants, appended to the IQ's chat list. parse walks
 * events up to the closing query tag and dispatches on start tags. parserChat reads the chat's
 * attributes and then passes the parser to parseParticipant, which consumes events until the
 * closing participants tag. Failures are logged and then rethrown as IOException or
 * XmlPullParserException rather than returning a partial IQ.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.smack.packet.IQChatHistory;
import com.synodor.xmpp.smack.packet.RangeElement;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IQChatHistoryProvider extends IQProvider
{
	
	
	@Override
	public IQ parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException,
			IOException, SmackException
	{
		IQChatHistory iq = new IQChatHistory();
		try {
			int eventType = parser.getEventType();
			while( !((eventType == XmlPullParser.END_TAG) 
					&& (parser.getName().equals("query"))) ){
				// Events other than start tags are stepped over here, so the name dispatch below
				// only sees opening tags.
				if(eventType != XmlPullParser.START_TAG){
					eventType = parser.next();
					continue;
				}
				// basic info
				if(parser.getName().equals("basic-info")){
					parserBasicInfo(iq,parser);
				}else if(parser.getName().equals("range")){
					parserRange(iq,parser);
				}else if(parser.getName().equals("chat")){
					parserChat(iq,parser);
				}
				
				
				eventType = parser.next();
			}
			
		} catch (Throwable e) {
			Log.e("IQChatHistoryProvider","Exception while processing IQChatHistory packet: " + e.getMessage(),e);
			// IOException and XmlPullParserException pass through unchanged. Anything else, such
			// as a NumberFormatException from an attribute, is wrapped in an
			// XmlPullParserException that carries the parser position and the original cause.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			if (e instanceof XmlPullParserException) {
				throw (XmlPullParserException) e;
			}
			throw new XmlPullParserException("Exception while processing IQChatHistory packet: " + e.getMessage(), parser, e);
		}
		return iq;
	}

	
	/**
	 * Chat attributes are read from the start tag. A type of chat marks a one-to-one chat and any
	 * other value marks a group chat, while mute is true only for the text true in any letter
	 * case.
	 */
	private void parserChat(IQChatHistory iq, XmlPullParser parser) throws IOException, XmlPullParserException
	{
		Chat chat = new Chat();
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			if("sequence_number".equals(name)){
				chat.setLastMessageSequenceNumber(Long.valueOf(parser.getAttributeValue(i)));
			}else if("last_message".equals(name)){
				chat.setSummaryText(parser.getAttributeValue(i));
			}else if("id".equals(name)){
				chat.setChatId(parser.getAttributeValue(i));
			}else if("unread_count".equals(name)){
				chat.setUnreadCount(Integer.valueOf(parser.getAttributeValue(i)));
			}else if("title".equals(name)){
				chat.setName(parser.getAttributeValue(i));
			}else if("last_message_time".equals(name)){
				chat.setLastMessageTimestamp(Long.valueOf(parser.getAttributeValue(i)));
			}else if("chat_icon_version".equals(name)){
				chat.setChatIcon(Integer.valueOf(parser.getAttributeValue(i)));
			}else if("last_message_is_deleted".equals(name)){
				chat.setIs_last_message_deleted(parser.getAttributeValue(i));
			}else if("type".equals(name)){
				if(parser.getAttributeValue(i).equals("chat")){
					chat.setChatType(Chat.ChatType.KChatTypeP2P);
				}else{
					chat.setChatType(Chat.ChatType.KChatTypeGroup);
				}
			}else if("mute".equals(name)){
				chat.setMuted(parser.getAttributeValue(i).equalsIgnoreCase("true"));
			}
		}
		
		// Participants are parsed before the chat is added to the list. This call moves the parser
		// up to the closing participants tag, so parse's loop resumes after the chat's participant
		// list.
		parseParticipant(chat,parser);
		
		iq.getChats().add(chat);
	}

	/**
	 * Scans from the event after the chat start tag to the closing participants tag, adding one
	 * ChatParticipant for each participant start tag. The chat element is expected to contain a
	 * participants element for this scan to stop inside it.
	 */
	private void parseParticipant(Chat chat, XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int eventType = parser.next();
		while( !   ( (eventType == XmlPullParser.END_TAG) && 
				(parser.getName().equals("participants") ) ) ){
			// only start tags carry the participant attributes
			if(eventType == XmlPullParser.START_TAG && parser.getName().equals("participant")){
				ChatParticipant participant = new ChatParticipant();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					if("id".equals(name)){
						participant.setUserId(parser.getAttributeValue(i));
					}else if("name".equals(name)){
						participant.setName(parser.getAttributeValue(i));
					}else if("status".equals(name)){
						String status = parser.getAttributeValue(i);
						// Only joined and left are mapped; any other status text leaves the
						// participant's status unset.
						if(status.equals("joined")){
							participant.setStatus(ChatParticipant.ParticipantStatus.KParticipantStatusJoin);
						}else if(status.equals("left")){
							participant.setStatus(ChatParticipant.ParticipantStatus.KParticipantStatusLeft);
						}
					}else if("last_seen_message_sequence_number".equals(name)){
						participant.setLastSeenMessageSequenceNumber( Long.valueOf (parser.getAttributeValue(i)));
					}else if("status_timestamp".equals(name)){
						participant.setStatusTimestamp(Long.valueOf(parser.getAttributeValue(i)));
					}
				}
				chat.addParticipant(participant);
			}
			
			eventType = parser.next();
		}
		
	}

	private void parserRange(IQChatHistory iq, XmlPullParser parser)
	{
		// Range parsing is delegated to RangeElement, and the from and to indices it reads are
		// copied onto the IQ.
		RangeElement rangeElement = RangeElement.parseRange(parser);
		iq.fromIndex(rangeElement.getFromIndex()).toIndex(rangeElement.getToIndex());
	}

	private void parserBasicInfo(IQChatHistory iq, XmlPullParser parser)
	{
		// The basic-info flag is set as soon as the element is seen, even if it carries neither a
		// timestamp nor a count attribute.
		iq.withBasiInfo(true);
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = parser.getAttributeName(i);
			if("timestamp".equals(name)){
				iq.setTimestamp(Long.valueOf(parser.getAttributeValue(i)));
			}else if("unread_chats_count".equals(name)){
				iq.setUnreadCount(Integer.valueOf(parser.getAttributeValue(i)));
			}
		}
	}



}
