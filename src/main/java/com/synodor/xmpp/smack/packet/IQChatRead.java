/*
 * A set-type IQ that marks one chat as read, carrying only a chat element with the chat id.
 */
package com.synodor.xmpp.smack.packet;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public class IQChatRead extends IQ implements Serializable {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "convo:chat:mark:read";

    private String chatId;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * Leaves the IQ type at the library default; only the addressed constructor sets it to set.
     */
    public IQChatRead() {
        super(ELEMENT, NAMESPACE);
    }

    public IQChatRead(String to) {
        this();
        setTo(to);
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // With chatId "c1" this produces <query xmlns="convo:chat:mark:read"><chat id="c1"/>, and
        // the IQ base class then adds the closing query tag.
        xml.rightAngleBracket()
                .halfOpenElement("chat")
                .attribute("id", chatId)
                .closeEmptyElement();

        return xml;
    }

    @Override
    public String toString() {
        return "IQChatRead{" +
                "chatId='" + chatId + '\'' +
                '}';
    }
}
