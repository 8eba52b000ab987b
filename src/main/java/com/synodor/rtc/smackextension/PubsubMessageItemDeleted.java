package com.synodor.rtc.smackextension;

import java.io.Serializable;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Notice of a removed item. It holds only the node ID, item ID and format, with no body.
 */
public class PubsubMessageItemDeleted implements ExtensionElement, Serializable {
    public static final String ELEMENT_NAME = "convo-pubsub";
    /**
     * Same namespace as IQRemoveItem.NAMESPACE.
     */
    public static final String XMLNS = "convo:pubsub:item:delete";

    private String nodeId;
    private String itemId;
    private String format;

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

    /**
     * Sets the id of the publish item.
     *
     * @param itemId a string
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Gets the id of the publish item.
     *
     * @return itemId a string
     */
    public String getItemId() {
        return itemId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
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
        // Returns the same fixed text as PubsubMessageItem. None of the fields are included.
        return "PubsubMessageItem";
    }
}
