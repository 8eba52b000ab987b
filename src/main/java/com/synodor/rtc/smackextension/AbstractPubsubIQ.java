package com.synodor.rtc.smackextension;

import com.synodor.android.util.Log;
import com.synodor.rtc.model.MessageItem;
import com.synodor.rtc.model.NodeConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

/**
 * Root IQ packet for all pubsub extensions.
 */
public abstract class AbstractPubsubIQ extends IQ {
    /**
     * The top level element for all pubsub IQs.
     */
    public static final String ELEMENT = "convo-pubsub";

    /**
     * Attribute of the top-level element that holds the node ID. It is written by
     * getIQChildElementBuilder and read back by every provider.
     */
    public static final String ATT_NODE_ID = "node_id";

    /**
     * The ID of the pubsub node (topic).
     */
    protected String nodeId;

    /**
     * The node configuration to send.
     */
    protected NodeConfiguration nodeConfiguration;

    /**
     * The item to send.
     */
    protected MessageItem item;

    /**
     * The message items parsed from the packet.
     */
    private List<MessageItem> messageItems = new ArrayList<MessageItem>();

    /**
     * Every pubsub IQ starts as a set request. A caller that needs another type must call setType
     * after construction.
     */
    protected AbstractPubsubIQ(String namespace) {
        super(ELEMENT, namespace);
        setType(Type.set);
    }

    /**
     * Each subclass returns the same namespace it passes to the constructor.
     */
    protected abstract String getNamespace();

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public NodeConfiguration getNodeConfiguration() {
        return nodeConfiguration;
    }

    public void setNodeConfiguration(NodeConfiguration nodeConfiguration) {
        this.nodeConfiguration = nodeConfiguration;
    }

    public MessageItem getItem() {
        return item;
    }

    public void setItem(MessageItem item) {
        this.item = item;
    }

    protected AbstractPubsubIQ(String to, String namespace) {
        this(namespace);
        setTo(to);
    }

    protected AbstractPubsubIQ(String to, String namespace, String nodeId, NodeConfiguration nodeConfiguration, MessageItem item) {
        this(to, namespace);
        this.nodeId = nodeId;
        this.nodeConfiguration = nodeConfiguration;
        this.item = item;
    }

    /**
     * Build the XML to include in the body of this IQ. The result may be empty
     * if there is no body content to add, or contain several elements if the
     * body contains node configuration and/or a pubsub item.
     *
     * @return the XML content of the IQ body
     */
    public CharSequence buildXML() {
        // Configuration is always appended before the item. If both are null the body is an empty
        // string.
        StringBuilder result = new StringBuilder();
        if (nodeConfiguration != null)
            nodeConfiguration.toXML(result);
        if (item != null)
            item.toXML(result);
        return result.toString();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closing the opening tag here puts buildXML() output inside the element as child content.
        // The node ID is always sent as an attribute, never as a child.
        xml.attribute(ATT_NODE_ID, nodeId).rightAngleBracket();
        xml.append(buildXML());
        return xml;
    }

    /**
     * Filled by IQSubscribeProvider and IQRemoveItemProvider, which add to the returned list
     * directly. getIQChildElementBuilder does not write it out.
     */
    public List<MessageItem> getMessageItems() {
        return messageItems;
    }

    public void setMessageItems(List<MessageItem> messageItems) {
        this.messageItems = messageItems;
    }

    /**
     * Expects the parser on an item start tag. On any other event it returns null without moving
     * the parser. On success the parser is left on the item's end tag. Only id, publisher_id,
     * format and timestamp are read. An unparsable timestamp is logged and left unset.
     */
    public static MessageItem parseItem(XmlPullParser parser) throws Exception {
        int eventType = parser.getEventType();
        String elementName = parser.getName();
        if (eventType == XmlPullParser.START_TAG) {
            if (elementName.equals("item")) {
                MessageItem item = new MessageItem();
                int attributesCount = parser.getAttributeCount();
                for (int i = 0; i < attributesCount; i++) {
                    elementName = parser.getAttributeName(i);
                    if (elementName.equals("id")) {
                        item.setItemId(parser.getAttributeValue(i));
                    } else if (elementName.equals("publisher_id")) {
                        item.setPublisherID(parser.getAttributeValue(i));
                    } else if (elementName.equals("format")) {
                        item.setFormat(parser.getAttributeValue(i));
                    } else if (elementName.equals("timestamp")) {
                        String timestamp = parser.getAttributeValue(i);
                        try {
                            item.setTimestamp(Long.parseLong(timestamp));
                        } catch (NumberFormatException e) {
                            Log.e("RTC:AbstractPubsubIQ:parseItem",
                                  "Exception while parsing timestamp:" + timestamp, e);
                        }
                    }
                }
                // Read up to the end of the item, picking up the body
                while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals("item"))) {
                    // Steps off the body start tag onto its content, so getText returns the body
                    // text.
                    if (eventType == XmlPullParser.START_TAG && parser.getName().equals("body")) {
                        parser.next();
                        item.setBody(parser.getText());
                    }
                    // Advancing after the check means the item's own start tag is examined first.
                    // The loop stops at the first end tag named item.
                    eventType = parser.next();
                }
                return item;
            }
        }
        return null;
    }
}
