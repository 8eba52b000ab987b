package com.synodor.rtc.smackextension;

import com.synodor.rtc.model.MessageItem;

import java.io.Serializable;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Message extension carrying a published item. Its element name and namespace match IQPublish, so
 * they alone do not tell the two apart.
 */
public class PubsubMessageItem implements ExtensionElement, Serializable {
    public static final String ELEMENT_NAME = "convo-pubsub";
    public static final String XMLNS = "convo:pubsub:item:publish";

    private MessageItem messageItem;
    private String nodeId;

    /**
     * The message item carried by this extension.
     * 
     * @return the message item carried by this extension.
     */
    public MessageItem getMessageItem() {
        return messageItem;
    }

    /**
     * Sets the message item carried by this extension.
     * 
     * @param messageItem
     *            the message item carried by this extension.
     */
    public void setMessageItem(MessageItem messageItem) {
        this.messageItem = messageItem;
    }

    /**
     * Id of the node.
     * 
     * @return Id of the node.
     */
    public String getNodeId() {
        return nodeId;
    }

    /**
     * Sets the id of the node.
     * 
     * @param nodeId
     *            id of the node.
     */
    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return XMLNS;
    }

    @Override
    public CharSequence toXML() {
        // Returns the fixed text "PubsubMessageItem". Neither the node ID nor the item is
        // included.
        return "PubsubMessageItem";
    }
}
