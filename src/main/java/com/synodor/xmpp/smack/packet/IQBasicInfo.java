/*
 * A get-type IQ that asks for basic chat info by sending an empty query element. unreadChatsCount
 * is held only as a field read and written through its accessors; it is not part of the serialized
 * request.
 */
package com.synodor.xmpp.smack.packet;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public class IQBasicInfo extends IQ implements Serializable {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "convo:chat:basic:info";
    private int unreadChatsCount;

    public int getUnreadChatsCount() {
        return unreadChatsCount;
    }

    public void setUnreadChatsCount(int unreadChatsCount) {
        this.unreadChatsCount = unreadChatsCount;
    }

    public IQBasicInfo(){
        super(ELEMENT,NAMESPACE);
    }

    public IQBasicInfo(String to) {
       this();
       setTo(to);
       setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Produces a self-closing <query xmlns="convo:chat:basic:info"/> with no child content.
        xml.setEmptyElement();
        return xml;
    }

    @Override
    public String toString() {
        return "IQBasicInfo{" +
                "unreadChatsCount='" + unreadChatsCount + '\'' +
                '}';
    }
}
