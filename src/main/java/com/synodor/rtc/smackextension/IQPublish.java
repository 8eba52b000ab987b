/*
 * Defines the publish request by fixing its namespace on the shared pubsub base, which writes the
 * node_id attribute, any node configuration and any item into the IQ body and sends it as type
 * set.
 */
package com.synodor.rtc.smackextension;

import com.synodor.rtc.model.MessageItem;
import com.synodor.rtc.model.NodeConfiguration;

import java.io.Serializable;

/**
 * IQ publishing an item to a pubsub node.
 */
public class IQPublish extends AbstractPubsubIQ implements Serializable {
    public final static String NAMESPACE = "convo:pubsub:item:publish";

    public IQPublish(String to) {
        super(to, NAMESPACE);
    }

    /**
     * This no-argument form is the one the publish provider fills in while parsing.
     */
    public IQPublish() {
        super(NAMESPACE);
    }

    public IQPublish(String to, String nodeId, NodeConfiguration nodeConfiguration, MessageItem item) {
        super(to, NAMESPACE, nodeId, nodeConfiguration, item);
    }

    @Override
    protected String getNamespace() {
        return NAMESPACE;
    }
}
