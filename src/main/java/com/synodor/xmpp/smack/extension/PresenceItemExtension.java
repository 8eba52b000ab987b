/*
 * Batches presence entries into one custom extension element. Items are kept in a list in
 * insertion order. toXML wraps them in a presences element with XMLNS, and each Item writes its
 * own self-closing item element into the shared builder. ConvoRoster reuses the same Item type to
 * build its roster query payload.
 */
package com.synodor.xmpp.smack.extension;

import com.synodor.xmpp.chat.model.UserPresence;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;

public class PresenceItemExtension implements ExtensionElement {

    public static final String ELEMENT_NAME = "presences";
    public static final String XMLNS = "convo:presence:batched";
    /**
     * Duplicates are kept; adding the same item twice writes it twice.
     */
    private List<Item> presenceItems = new ArrayList<>();

    public List<Item> getPresenceItems() {
        return presenceItems;
    }

    public void setPresenceItems(List<Item> presenceItems) {
        this.presenceItems = presenceItems;
    }

    public void addItem(Item item) {
        presenceItems.add(item);
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(XMLNS).append("\">");
        for (Item item : presenceItems) {
            item.appendXML(sb);
        }
        sb.append("</").append(ELEMENT_NAME).append(">");
        return sb.toString();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return XMLNS;
    }

    /**
     * Values come only through the constructor and there are no setters. device must be non-null
     * because appendXML calls its name().
     */
    public static class Item {
        private String userId;
        private UserPresence.Device device;
        private String type;
        private String value;

        public Item(String userId, UserPresence.Device device, String type, String value) {
            this.userId = userId;
            this.device = device;
            this.type = type;
            this.value = value;
        }

        public void appendXML(StringBuilder sb) {
            // The type attribute's closing quote is written by whichever branch follows. With
            // value "v" the item ends type="t" value="v" />; with a null value it ends type="t"
            // />.
            sb.append("<item")
                    .append(" user_id=\"").append(userId).append("\"")
                    .append(" device=\"").append(device.name()).append("\"")
                    .append(" type=\"").append(type);
            if (value != null)
                sb.append("\" value=\"").append(value);
            sb.append("\" />");
        }

        public String getUserId() {
            return userId;
        }

        public UserPresence.Device getDevice() {
            return device;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
