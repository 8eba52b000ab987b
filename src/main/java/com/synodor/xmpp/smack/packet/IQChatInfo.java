/*
 * A get-type IQ that asks for information about one chat, identified by chatId, optionally with a
 * message count. Only chatId and messagesCount are serialized. The chat field carries a Chat
 * object set through its accessor.
 */
package com.synodor.xmpp.smack.packet;

import com.synodor.xmpp.chat.model.Chat;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public class IQChatInfo extends IQ implements Serializable {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "convo:chat:info";

    private String chatId;
    /**
     * -1 means unset, because optIntAttribute writes the attribute only for non-negative values.
     */
    private int messagesCount = -1;
    private Chat chat;

    public IQChatInfo() {
        super(ELEMENT, NAMESPACE);
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public IQChatInfo(String to) {
        this();
        setTo(to);
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        // For example, chatId "c1" with the default count gives <chat id="c1"/>, while
        // setMessagesCount(30) gives <chat id="c1" messages_count="30"/>.
        xml.halfOpenElement("chat")
                .attribute("id", chatId)
                .optIntAttribute("messages_count",messagesCount)
                .closeEmptyElement();
                return xml;
    }

    @Override
    public String toString() {
        return "IQChatInfo{" +
                "chatId='" + chatId + '\'' +
                '}';
    }
}
