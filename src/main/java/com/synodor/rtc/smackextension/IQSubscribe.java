/*
 * Defines the subscribe request by fixing its namespace on the shared pubsub base, which writes
 * node_id, any node configuration and any item into the IQ body and sends it as type set.
 */
package com.synodor.rtc.smackextension;

import com.synodor.rtc.model.MessageItem;
import com.synodor.rtc.model.NodeConfiguration;

import java.io.Serializable;

/**
 * IQ subscribing to a pubsub node.
 */
public class IQSubscribe extends AbstractPubsubIQ implements Serializable {
    public final static String NAMESPACE = "convo:pubsub:subscribe";

    public IQSubscribe(String to) {
        super(to, NAMESPACE);
    }

    public IQSubscribe() {
        super(NAMESPACE);
    }

    public IQSubscribe(String to, String nodeId, NodeConfiguration nodeConfiguration, MessageItem item) {
        super(to, NAMESPACE, nodeId, nodeConfiguration, item);
    }

    @Override
    protected String getNamespace() {
        return NAMESPACE;
    }
}
