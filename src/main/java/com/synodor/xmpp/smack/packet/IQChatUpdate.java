/*
 * A set-type IQ that applies one action to a list of messages in a chat. getIQChildElementBuilder
 * puts the optional action on the query tag, then writes a chat element that holds a messages
 * element. deletedMessages fills that messages element with one convo-message-update element per
 * message id, each in NAMESPACE_MESSAGE and carrying the shared body.
 */
package com.synodor.xmpp.smack.packet;

import java.io.Serializable;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class IQChatUpdate extends IQ implements Serializable {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "convo:chat:message:update";
    public static final String NAMESPACE_MESSAGE = "http://synodor.com/xmpp/chat/message/update";
    public static final String ELEMENT_MESSAGES = "messages";
    public static final String ELEMENT_CONVO_MESSAGE = "convo-message-update";
    public static final String ACTION = "action";
    public static final String MESSAGE_ID = "id";
    public static final String MESSAGE_BODY = "body";


    private String chatId,action;
    /**
     * Stays null until setMessagesIds is called. deletedMessages iterates it directly, so it must
     * be set before the IQ is serialized.
     */
    ArrayList<String> messagesIds = null;
    private String body = "";

    public IQChatUpdate() {
        super(ELEMENT, NAMESPACE);
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public IQChatUpdate(String to) {
        this();
        setTo(to);
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        // The action attribute goes on the query start tag, so it must come before
        // rightAngleBracket. The chat start tag is closed by the literal ">" append, not by a
        // builder call.
        xml.optAttribute(ACTION, action)
               .rightAngleBracket()
               .halfOpenElement("chat")
               .attribute("chat_id", chatId)
               .append(">")
               .append("<").append(ELEMENT_MESSAGES).append(">")
               .append(deletedMessages())
               .append("</").append(ELEMENT_MESSAGES).append(">")
               .append("</chat>");
        return xml;
    }

    @Override
    public String toString() {
        return "IQChatUpdate{" +
                "chatId='" + chatId + '\'' +
                '}';
    }

    private String deletedMessages() {

        // Built in a separate builder and appended as text inside the messages element. For
        // example, ids m1 and m2 give two convo-message-update elements, each with its own id and
        // the same body value.
        XmlStringBuilder sb = new XmlStringBuilder();

        for (String messageId : messagesIds) {
            sb.halfOpenElement(ELEMENT_CONVO_MESSAGE)
                   .xmlnsAttribute(NAMESPACE_MESSAGE)
                    .optAttribute(MESSAGE_ID, messageId)
                    .optAttribute(MESSAGE_BODY, body)
                    .append("/>");
        }

        return sb.toString();
    }

    public ArrayList<String> getMessagesIds() {
        return messagesIds;
    }

    public void setMessagesIds(ArrayList<String> messagesIds) {
        this.messagesIds = messagesIds;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
