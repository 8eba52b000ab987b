/*
 * Defines the request that removes an item from a node; it supplies only its namespace, while the
 * shared base builds the node_id attribute and item XML and sends it as type set.
 */
package com.synodor.rtc.smackextension;

import com.synodor.rtc.model.MessageItem;

import java.io.Serializable;

/**
 * IQ removing an item from a pubsub node.
 */
public class IQRemoveItem extends AbstractPubsubIQ implements Serializable {
    public final static String NAMESPACE = "convo:pubsub:item:delete";

    public IQRemoveItem(String to) {
        super(to, NAMESPACE);
    }

    public IQRemoveItem() {
        super(NAMESPACE);
    }

    /**
     * No node configuration is passed, so only the item goes into the body.
     */
    public IQRemoveItem(String to, String nodeId, MessageItem item) {
        super(to, NAMESPACE, nodeId, null, item);
    }

    @Override
    protected String getNamespace() {
        return NAMESPACE;
    }
}
