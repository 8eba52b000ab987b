/*
 * Collects the chat messages returned for one fetch over the range minSequenceNoForCall to
 * maxSequenceNoForCall. insertMessages, also run by the constructor, skips ids already held and
 * re-sorts by sequence number, so the list stays ascending. allMessagesReceived checks that this
 * sorted list covers the range without gaps.
 */
package com.synodor.xmpp.chat.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesFetchCall {

	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	private Map<String, ChatMessage> messageIdToMessageMap = new HashMap<String, ChatMessage>();
	private long minSequenceNoForCall, maxSequenceNoForCall, lastCallTimestamp;
	private boolean hasFailedLoading;

	public MessagesFetchCall(List<ChatMessage> messages, long minSequenceNoForCall, long maxSequenceNoForCall) {
		this.minSequenceNoForCall = minSequenceNoForCall;
		this.maxSequenceNoForCall = maxSequenceNoForCall;
		hasFailedLoading = false;
		insertMessages(messages);

	}

	public boolean hasFailedLoading() {
		return hasFailedLoading;
	}

	public void setFailedLoading(boolean hasFailedLoading) {
		this.hasFailedLoading = hasFailedLoading;
	}

	public long getMinSequenceNoForCall() {
		return minSequenceNoForCall;
	}

	public void setMinSequenceNoForCall(long minSequenceNoForCall) {
		this.minSequenceNoForCall = minSequenceNoForCall;
	}

	public long getMaxSequenceNoForCall() {
		return maxSequenceNoForCall;
	}

	public void setMaxSequenceNoForCall(long maxSequenceNoForCall) {
		this.maxSequenceNoForCall = maxSequenceNoForCall;
	}

	/**
	 * Returns the backing list itself, so changes made through it bypass the id map.
	 */
	public List<ChatMessage> getMessages() {
		return messages;
	}

	/**
	 * Relies on the ascending sort; an empty list gives 0.
	 */
	public long getMinSequenceNoOfMessages() {
	    return messages.size() > 0 ? messages.get(0).getSequenceNumber() : 0;
	}

	/**
	 * Takes the larger of the last message's number and the upper bound, e.g. messages up to 12
	 * with a bound of 10 give 12.
	 */
	public long getMaxSequenceNoOfMessages() {

	    long maxSequenceNoForMessages = messages.size() > 0 ? messages.get(messages.size() - 1)
                    .getSequenceNumber() : 0;
	    return (maxSequenceNoForMessages > maxSequenceNoForCall) ? maxSequenceNoForMessages : maxSequenceNoForCall;
	}

	public void insertMessages(List<ChatMessage> messages) {
		if (messages!=null && messages.size() > 0) {
			for (ChatMessage message : messages) {
				if (!messageIdToMessageMap.containsKey(message.getMessageId())) {
					messageIdToMessageMap.put(message.getMessageId(), message);
					this.messages.add(message);
				}
			}

			// Collections.sort is stable, so equal sequence numbers keep insertion order.
			Collections.sort(this.messages, new Comparator<ChatMessage>() {
				@Override
				public int compare(ChatMessage lhs, ChatMessage rhs) {
					if (lhs.getSequenceNumber() < rhs.getSequenceNumber())
						return -1;
					else if (lhs.getSequenceNumber() > rhs.getSequenceNumber())
						return 1;
					else
						return 0;
				}
			});
		}
	}

	/**
	 * Skips messages until one equals the lower bound, then needs each next one to be exactly one
	 * higher until the upper bound. With bounds 5 to 7: 5, 6, 7 gives true; 5, 7 fails at 7; 5, 6
	 * runs out and gives false.
	 */
	public boolean allMessagesReceived() {
		int messageSize = messages.size();
		if (messageSize == 0) {
			return false;
		}
		long lastSeqNum = 0;
		boolean isSecondMessage = false;
		for (ChatMessage message : messages) {
			if (isSecondMessage) {
				if (message.getSequenceNumber() == lastSeqNum + 1) {
					lastSeqNum = message.getSequenceNumber();
					if (lastSeqNum == maxSequenceNoForCall)
						return true;
				} else {
					return false;
				}
			} else {
				if (message.getSequenceNumber() == minSequenceNoForCall) {
					lastSeqNum = message.getSequenceNumber();
					if (lastSeqNum == maxSequenceNoForCall) {
						return true;
					}
					isSecondMessage = true;
				}
			}
		}
		return false;
	}

}
