/*
 * Holds the settings for a pubsub node, with defaults of 10000 persisted items and all three flags
 * on, and writes them out as one node-config XML element whose flags read yes or no.
 */
package com.synodor.rtc.model;

public class NodeConfiguration
{
    public final static int DEFAULT_MAX_PERSIST_TEIMS = 10000;

    private int     maxPersistItems = DEFAULT_MAX_PERSIST_TEIMS;

    private boolean deleteItemsOnUserOffline = true;

    private boolean unsubscribeUserOnOffline = true;

    private boolean deleteNodeOnLastUnsubscribe = true;

    public NodeConfiguration()
    {
    }

    public int getMaxPersistItems()
    {
        return maxPersistItems;
    }

    public void setMaxPersistItems(int maxPersistItems)
    {
        this.maxPersistItems = maxPersistItems;
    }

    public boolean isDeleteItemsOnUserOffline()
    {
        return deleteItemsOnUserOffline;
    }

    public void setDeleteItemsOnUserOffline(boolean deleteItemsOnUserOffline)
    {
        this.deleteItemsOnUserOffline = deleteItemsOnUserOffline;
    }

    public boolean isUnsubscribeUserOnOffline()
    {
        return unsubscribeUserOnOffline;
    }

    public void setUnsubscribeUserOnOffline(boolean unsubscribeUserOnOffline)
    {
        this.unsubscribeUserOnOffline = unsubscribeUserOnOffline;
    }

    public boolean isDeleteNodeOnLastUnsubscribe()
    {
        return deleteNodeOnLastUnsubscribe;
    }

    public void setDeleteNodeOnLastUnsubscribe(boolean deleteNodeOnLastUnsubscribe)
    {
        this.deleteNodeOnLastUnsubscribe = deleteNodeOnLastUnsubscribe;
    }

    public String toXML()
    {
        return toXML(null);
    }

    /**
     * Appends to the given builder and returns its whole content, including anything it held
     * before; a null builder gets a fresh one. With the defaults the result is <node-config
     * max_persist_items='10000' delete_items_on_user_offline='yes'
     * unsubscribe_user_on_offline='yes' delete_node_on_last_unsubscribe='yes' />.
     */
    public String toXML(StringBuilder builder)
    {
        if(builder == null)
        {
            builder = new StringBuilder();
        }
        // The values written are an int and yes/no strings only, so none of them needs XML
        // escaping.
        builder.append("<node-config");
        builder.append(" max_persist_items='");
        builder.append(maxPersistItems);
        builder.append("' delete_items_on_user_offline='");
        builder.append(stringBool(deleteItemsOnUserOffline));
        builder.append("' unsubscribe_user_on_offline='");
        builder.append(stringBool(unsubscribeUserOnOffline));
        builder.append("' delete_node_on_last_unsubscribe='");
        builder.append(stringBool(deleteNodeOnLastUnsubscribe));
        builder.append("' />");
        return builder.toString();
    }

    private String stringBool(boolean value)
    {
        return value ? "yes" : "no";
    }
}
