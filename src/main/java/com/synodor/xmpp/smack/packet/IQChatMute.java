/*
 * A set-type IQ that mutes or unmutes one chat. It is sent as a chat element with an id and an
 * action attribute.
 */
package com.synodor.xmpp.smack.packet;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public class IQChatMute extends IQ implements Serializable {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "convo:chat:mute";

    private String chatId;
    private Action action;

    /**
     * The constant's text is what gets sent, so renaming a constant changes the value written to
     * the action attribute.
     */
    public enum Action {
        mute, unmute;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public IQChatMute() {
        super(ELEMENT, NAMESPACE);
        // The type is set here rather than in the addressed constructor, so both constructors
        // produce a set request.
        setType(Type.set);
    }

    public IQChatMute(String to) {
        this();
        setTo(to);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        xml.rightAngleBracket();
        xml.halfOpenElement("chat")
                .attribute("id", chatId)
                .optAttribute("action",action)
                .closeEmptyElement();
        return xml;
    }

    @Override
    public String toString() {
        return "IQChatMute{" +
                "chatId='" + chatId + '\'' +
                ", action=" + action +
                '}';
    }
}
