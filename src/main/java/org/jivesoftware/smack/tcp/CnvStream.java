/*
 * Serializes a convo-stream element that carries addressing attributes, a language and any child
 * elements. The constructors set the address, id and language fields once. addChildElements
 * appends to a list, and toXML writes that list in insertion order between the start tag and the
 * closing tag.
 */
package org.jivesoftware.smack.tcp;

import com.synodor.android.util.Config;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.FullStreamElement;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class CnvStream extends FullStreamElement {

    public static final String ELEMENT = "convo-stream";
    public static final String VERSION = "1.0";
    public static final String CLIENT_NAMESPACE = "convo:xmpp:sm";
    private final String lang;
    private final String to;
    private final String from;
    private final String id;
    /**
     * Unlike the other fields, this list keeps growing, so a child added after toXML appears only
     * in a later call.
     */
    private List<Element> childElements;

    public CnvStream(CharSequence to) {
        // From is left null, so it is omitted from the output, and a new id comes from
        // XMPPUtils.getUUID.
        this(to, null, XMPPUtils.getUUID(), "en");
    }

    public CnvStream(CharSequence to, CharSequence from, String id) {
        this(to, from, id, "en");
    }

    public CnvStream(CharSequence to, CharSequence from, String id,
                     String lang) {
        this.to = StringUtils.maybeToString(to);
        this.from = StringUtils.maybeToString(from);
        this.id = id;
        this.lang = lang;
        childElements = new ArrayList<>();
    }

    public void addChildElements(Element element) {
        childElements.add(element);
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute("type", "set");
        xml.attribute("to", to);
        xml.attribute("xmlns:stream", "http://etherx.jabber.org/streams");
        xml.attribute("version", VERSION);
        // native_version is written only when a Config instance exists; otherwise the element is
        // emitted without it.
        if (Config.getConfig() != null)
            xml.attribute("native_version", Config.getConfig().nativeVersion);
        // optAttribute skips these when they are null, unlike the to attribute above.
        xml.optAttribute("from", from);
        xml.optAttribute("id", id);
        xml.xmllangAttribute(lang);
        // Closing the start tag here places the appended children inside the element.
        xml.rightAngleBracket();
        if (!childElements.isEmpty()) {
            for (Element element : childElements) {
                xml.append(element.toXML());
            }
        }
        xml.closeElement(ELEMENT);
        return xml;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return CLIENT_NAMESPACE;
    }
}
