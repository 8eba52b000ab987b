/*
 * An IQ that requests a page of chat history. Its builder-style setters (withBasiInfo, fromIndex,
 * toIndex) return this, so a request can be chained before sending. getIQChildElementBuilder
 * writes the flag and the range. The timestamp, unread count and chats list are not serialized;
 * they only hold values set through their accessors.
 */
package com.synodor.xmpp.smack.packet;

import com.synodor.xmpp.chat.model.Chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class IQChatHistory extends IQ implements Serializable {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "convo:chat:history:chats";

    /**
     * With these defaults the request sends a range of 0 to 0 and no basic-info attribute.
     */
    private boolean basicInfo=false;
    private int fromIndex=0;
    private int toIndex=0;

    private long timestamp;
    private int unreadCount;
    private List<Chat> chats = new ArrayList<>();

    public IQChatHistory() {
        super(ELEMENT, NAMESPACE);
    }

    public IQChatHistory(String to) {
        this();
        setTo(to);
        setType(Type.get);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

    /**
     * Sets the flag and returns this for chaining; the no-argument overload reads the flag back.
     */
    public IQChatHistory withBasiInfo(boolean basicInfo){
        this.basicInfo=basicInfo;
        return this;
    }

    public boolean withBasiInfo(){
        return basicInfo;
    }

    public IQChatHistory fromIndex(int from){
        fromIndex=from;
        return this;
    }

    public IQChatHistory toIndex(int to){
        toIndex=to;
        return this;
    }

    public int fromIndex() {
        return fromIndex;
    }

    public int toIndex() {
        return toIndex;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // This must run before rightAngleBracket, because attributes can only be added while the
        // query start tag is still open.
        if(basicInfo)
        xml.attribute("basic-info","true");

        xml.rightAngleBracket();
        // Always written, even at the default of 0 to 0. For example, fromIndex(0).toIndex(20)
        // yields <range from_index="0" to_index="20"/>.
        xml.halfOpenElement("range")
                .attribute("from_index",fromIndex)
                .attribute("to_index",toIndex)
                .closeEmptyElement();

        return xml;
    }

    @Override
    public String toString() {
        return "IQChatHistory{" +
                "basicInfo=" + basicInfo +
                ", fromIndex=" + fromIndex +
                ", toIndex=" + toIndex +
                ", timestamp=" + timestamp +
                ", unreadCount=" + unreadCount +
                ", chats=" + chats +
                '}';
    }
}
