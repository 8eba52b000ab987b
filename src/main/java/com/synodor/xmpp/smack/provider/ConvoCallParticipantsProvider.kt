/*
 * Parses a call-participants element into a ConvoCallParticipants, adding one entry per
 * call-participant start tag in document order. Attribute values are passed as raw strings to the
 * four-argument addParticipant, which decides the added_in_call flag. Parse errors are not caught
 * here and propagate to the caller.
 */
package com.synodor.xmpp.smack.provider

import com.synodor.xmpp.smack.packet.ConvoCallParticipants

import java.io.IOException

import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ConvoCallParticipantsProvider : ExtensionElementProvider<ConvoCallParticipants>() {
    @Throws(IOException::class, XmlPullParserException::class)
    override fun parse(parser: XmlPullParser, initialDepth: Int): ConvoCallParticipants {
        val convoCallParticipants = ConvoCallParticipants()

        var eventType = parser.eventType

        // Starts on the call-participants start tag and stops on its end tag, leaving the parser
        // there for ConvoCallInfoProvider to advance past.
        while (!(eventType == XmlPullParser.END_TAG && (parser.name == "call-participants"))) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    val acount = parser.attributeCount
                    if (parser.name == "call-participant") {
                        var userId: String? = null
                        var chatId: String? = null
                        var addedInCall: String? = null
                        var name: String? = null

                        // Unrecognized attributes are ignored and a missing one stays null; if an
                        // attribute repeats, the last value wins.
                        for (i in 0 until acount) {
                            when (parser.getAttributeName(i)) {
                                ConvoCallParticipants.CallParticipant.ATTR_PARTICIPANT_USER_ID -> userId =
                                    parser.getAttributeValue(i)


                                ConvoCallParticipants.CallParticipant.ATTR_PARTICIPANT_CHAT_ID -> chatId =
                                    parser.getAttributeValue(i)


                                ConvoCallParticipants.CallParticipant.ATTR_PARTICIPANT_ADDED_IN_CALL -> {
                                    addedInCall = parser.getAttributeValue(i)

                                }
                                ConvoCallParticipants.CallParticipant.ATTR_PARTICIPANT_NAME -> {
                                    name = parser.getAttributeValue(i)
                                }
                            }
                        }

                        // An element with no attributes at all still adds an entry with every
                        // field null.
                        convoCallParticipants.addParticipant(userId, chatId, addedInCall, name)
                    }
                }
            }
            eventType = parser.next()
        }

        return convoCallParticipants
    }
}
