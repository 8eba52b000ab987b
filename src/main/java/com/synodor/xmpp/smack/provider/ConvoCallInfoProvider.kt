/*
 * Parses a convo-call-info element from a pull parser into a ConvoCallInfo, reading its id and
 * type attributes and handing any nested call-participants element to
 * ConvoCallParticipantsProvider. The loop advances event by event until the matching end tag. Any
 * exception, including one from a null parser, is logged, and the partly filled object is returned
 * instead of propagating.
 */
package com.synodor.xmpp.smack.provider

import com.synodor.android.util.Log
import com.synodor.xmpp.smack.packet.ConvoCallInfo

import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser

class ConvoCallInfoProvider : ExtensionElementProvider<ConvoCallInfo>() {
    override fun parse(parser: XmlPullParser?, initialDepth: Int): ConvoCallInfo {
        val convoCallInfo = ConvoCallInfo()
        try {
            var eventType = parser!!.eventType

            // Read until the closing tag of this element
            while (!(eventType == XmlPullParser.END_TAG && (parser.name == "convo-call-info"))) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (parser.name == "convo-call-info") {
                            val att_count = parser.attributeCount
                            for (i in 0 until att_count) {
                                val attName = parser.getAttributeName(i)

                                if (attName == "id")
                                    convoCallInfo.roomId = (parser.getAttributeValue(i))

                                if (attName == "type")
                                    convoCallInfo.type = (parser.getAttributeValue(i))
                            }

                        } else if (parser.name == "call-participants") {
                            // The nested provider consumes events up to the call-participants end
                            // tag, so the following next() resumes after it and its child tags are
                            // not revisited here.
                            val extensionProvider = ConvoCallParticipantsProvider()
                            convoCallInfo.callParticipants = (extensionProvider.parse(parser))
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: Exception) {
            Log.e("ConvoChat:ConvoCallInfoProvider:parseExtension", e.message, e)
        }

        return convoCallInfo
    }
}
