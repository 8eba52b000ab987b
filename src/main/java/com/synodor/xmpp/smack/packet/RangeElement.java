/*
 * Holds a from/to index pair and converts it both ways: it writes a self-closing range element
 * with from_index and to_index, and reads one back from the parser's current tag.
 */
package com.synodor.xmpp.smack.packet;

import org.jivesoftware.smack.packet.Element;
import org.xmlpull.v1.XmlPullParser;

public class RangeElement implements Element {

    public static final String ELEMENT = "range";
    private int fromIndex;
    private int toIndex;

    public RangeElement() {
    }

    public RangeElement(int fromIndex, int toIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public int getToIndex() {
        return toIndex;
    }

    @Override
    public CharSequence toXML() {
        return toXML(new StringBuilder());
    }

    /**
     * Appends to the given builder and returns all of that builder's content, not only the range.
     */
    public String toXML(StringBuilder sb) {
        sb.append("<" + RangeElement.ELEMENT + " from_index='");
        sb.append(fromIndex).append("'");
        sb.append(" to_index='");
        sb.append(toIndex).append("'");
        sb.append(" />");
        return sb.toString();
    }

    /**
     * Reads only the current tag's attributes and doesn't advance the parser; a missing attribute
     * stays 0, and a non-numeric value throws NumberFormatException.
     */
    public static RangeElement parseRange(XmlPullParser parser) {
        RangeElement element = new RangeElement();
        int count = parser.getAttributeCount();
        String name;
        for(int i = 0; i < count; i++) {
            name = parser.getAttributeName(i);
            if("from_index".equals(name)) {
                element.fromIndex = Integer.valueOf(parser.getAttributeValue(i));
            } else if ("to_index".equals(name)) {
                element.toIndex = Integer.valueOf(parser.getAttributeValue(i));
            }
        }
        return element;
    }

}
