/*
 * Models a list of call participants as an extension element whose children are call-participant
 * elements, one per entry in order of insertion. Entries come from the addParticipant overloads,
 * and ConvoCallParticipantsProvider uses the four-argument one when parsing. toXML then writes
 * each entry through CallParticipant.toXML, which emits only the attributes that hold values.
 */
package com.synodor.xmpp.smack.packet

import java.io.Serializable

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.NamedElement
import org.jivesoftware.smack.util.XmlStringBuilder

class ConvoCallParticipants : ExtensionElement, Serializable {

    val participants: ArrayList<CallParticipant> = ArrayList()

    override fun toXML(): CharSequence {
        val xml = XmlStringBuilder(this)

        // The start tag is always closed and paired with an end tag, so an empty list yields an
        // open/close pair rather than a self-closing element.
        xml.rightAngleBracket()

        if (participants.isNotEmpty()) {
            for (participant in participants) {
                xml.element(participant)
            }
        }

        xml.closeElement(ELEMENT_NAME)

        return xml
    }

    override fun getElementName(): String {
        return ELEMENT_NAME
    }

    override fun getNamespace(): String {
        return XMLNS
    }

    fun addParticipant(userId: String?, chatId: String?) {
        participants.add(CallParticipant(userId, chatId))
    }

    fun addParticipant(participant: CallParticipant) {
        participants.add(participant)
    }

    fun addParticipant(userId: String?, chatId: String?, addedInCall: String?, name: String?) {
        val participant = CallParticipant(userId, chatId)
        // Turns the raw attribute text into the flag: "1" or "true" gives true, and any other
        // non-blank text such as "yes" gives false. Null or blank leaves addedInCall null, so the
        // attribute is omitted on output.
        if (!addedInCall.isNullOrBlank()) {
            participant.addedInCall = (addedInCall == "1" || addedInCall == "true")
        }
        if (!name.isNullOrBlank()) {
            participant.name = name
        }
        participants.add(participant)
    }

    companion object {
        const val ELEMENT_NAME = "call-participants"
        const val XMLNS = "http://synodor.com/xmpp/chat/call/participants"
    }

    class CallParticipant(
        var participantUserId: String? = null,
        var participantChatId: String? = null
    ) :
        NamedElement, Serializable {

        var addedInCall: Boolean? = null
        var name: String? = null

        override fun toXML(): CharSequence {
            val xml = XmlStringBuilder(this)

            if (!participantUserId.isNullOrBlank()) {
                xml.attribute(ATTR_PARTICIPANT_USER_ID, participantUserId)
            }
            if (!participantChatId.isNullOrBlank()) {
                xml.attribute(ATTR_PARTICIPANT_CHAT_ID, participantChatId)
            }
            if (addedInCall != null) {
                // The flag is written as "1" or "0", which the four-argument addParticipant reads
                // back as true and false.
                xml.attribute(ATTR_PARTICIPANT_ADDED_IN_CALL, if (addedInCall == true) "1" else "0")
            }
            if (!name.isNullOrBlank()) {
                xml.attribute(ATTR_PARTICIPANT_NAME, name)
            }

            xml.closeEmptyElement()

            return xml
        }

        override fun getElementName(): String {
            return ELEMENT_NAME
        }


        companion object {
            const val ELEMENT_NAME = "call-participant"

            const val ATTR_PARTICIPANT_USER_ID = "id"
            const val ATTR_PARTICIPANT_CHAT_ID = "chat_id"
            const val ATTR_PARTICIPANT_ADDED_IN_CALL = "added_in_call"
            const val ATTR_PARTICIPANT_NAME = "name"
        }
    }
}
