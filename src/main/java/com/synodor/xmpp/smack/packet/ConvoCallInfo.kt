/*
 * Serializes a call-info extension element with optional room id and call type attributes and an
 * optional nested participants list, which ConvoCallInfoProvider parses back. toXML adds only the
 * attributes that are set, then either nests the participants element or self-closes.
 */
package com.synodor.xmpp.smack.packet

import java.io.Serializable

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.util.XmlStringBuilder

class ConvoCallInfo : ExtensionElement, Serializable {

    var roomId: String? = null
    var type: String? = null
    var callParticipants: ConvoCallParticipants? = null

    override fun toXML(): CharSequence {
        val xml = XmlStringBuilder(this)

        if (this.roomId != null)
            xml.attribute(ATTR_ID, this.roomId)

        if (this.type != null)
            xml.attribute(ATTR_TYPE, this.type)

        // All attributes are written before the start tag is closed, so this branch comes last;
        // without participants the element self-closes.
        if (this.callParticipants != null) {
            xml.rightAngleBracket()

            xml.element(this.callParticipants)
            xml.closeElement(ELEMENT_NAME)
        } else {
            xml.closeEmptyElement()
        }

        return xml
    }

    override fun getElementName(): String {
        return ELEMENT_NAME
    }

    override fun getNamespace(): String {
        return XMLNS
    }

    companion object {
        const val ELEMENT_NAME = "convo-call-info"

        const val XMLNS = "http://synodor.com/xmpp/chat/call"

        const val ATTR_ID = "id"
        const val ATTR_TYPE = "type"
    }
}
