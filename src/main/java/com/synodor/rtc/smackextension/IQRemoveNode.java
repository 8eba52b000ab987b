/*
 * Defines the request that deletes a whole node: only the node ID is set, so the body carries the
 * node_id attribute with no configuration or item content.
 */
package com.synodor.rtc.smackextension;

import java.io.Serializable;

/**
 * IQ removing a pubsub node.
 */
public class IQRemoveNode extends AbstractPubsubIQ implements Serializable {
    public final static String NAMESPACE = "convo:pubsub:node:delete";

    public IQRemoveNode() {
        super(NAMESPACE);
    }

    public IQRemoveNode(String to, String nodeId) {
        super(to, NAMESPACE, nodeId, null, null);
    }

    @Override
    protected String getNamespace() {
        return NAMESPACE;
    }
}
