/*
 * Defines the unsubscribe request: only a target address and node ID are set, so the body is just
 * the node_id attribute on the convo-pubsub element, sent as type set.
 */
package com.synodor.rtc.smackextension;

import java.io.Serializable;

/**
 * IQ unsubscribing from a pubsub node.
 */
public class IQUnsubscribe extends AbstractPubsubIQ implements Serializable {
    public final static String NAMESPACE = "convo:pubsub:unsubscribe";

    public IQUnsubscribe() {
        super(NAMESPACE);
    }

    public IQUnsubscribe(String to, String nodeId) {
        super(to, NAMESPACE, nodeId, null, null);
    }

    @Override
    protected String getNamespace() {
        return NAMESPACE;
    }
}
