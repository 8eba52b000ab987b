/*
 * Serializes a reply or forward link to a chat message as a linked-message element that carries a
 * copy of that message. toXML reads the ChatMessage and ConvoMessageExtension given through the
 * setters, along with the from and to fields, so both objects must be set before it runs. Inside
 * linked-message sits a message element that holds, in order, an optional convo-file element built
 * from the message's file info, a convo-message element built from the extension's values, and a
 * body. The file element is built by hand with appendAttribute and escapeAttributeValue, and the
 * other parts with Smack's XmlStringBuilder.
 */
package com.synodor.xmpp.smack.extension;

import com.synodor.android.util.HtmlParserUtil;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.MessageFileInfo;

import java.io.Serializable;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Represents a Convo linked message extension: a linked-message element wrapping
 * a message element with its convo-message, optional convo-file and body children.
 */
public class ConvoLinkedMessageExtension implements ExtensionElement, Serializable {
    public static final String ELEMENT_NAME = "linked-message";
    public static final String ELEMENT_NAME_MESSAGE = "message";

    public static final String XMLNS = "http://synodor.com/xmpp/chat/message/linked";
    public static final String Message_XMLNS = "jabber:client";
    public static final String ATT_LINK_TYPE = "link_type";

    public static final String ATT_MESSAGE_ID = "id";
    public static final String ATT_MESSAGE_FROM = "from";
    public static final String ATT_MESSAGE_TYPE = "type";

    public enum MessageType {
        reply,
        forward,
        unknown;

        /**
         * Matches the link_type string against the constant names exactly and with case; any other
         * name gives unknown, but a null argument is not caught, since Enum.valueOf throws
         * NullPointerException for it.
         */
        public static MessageType fromString(String type) {
            try {
                return valueOf(type);
            } catch (IllegalArgumentException e) {
                return unknown;
            }
        }
    }

    private ChatMessage chatMessage;
    private ConvoMessageExtension convoMessageExtension;

    /**
     * from and to become the from and to attributes of the inner message element, and each is left
     * out when null.
     */
    String from;
    String id;
    String type = "chat";
    String to;

    private MessageType linkType;

    @Override
    public CharSequence toXML() {
        XmlStringBuilder sb = new XmlStringBuilder();


        // link_type is written from linkType, and as reply when linkType is not set.
        sb.halfOpenElement(ELEMENT_NAME).xmlnsAttribute(XMLNS).optAttribute(ATT_LINK_TYPE,(linkType != null ? linkType : MessageType.reply).toString()).append(">");
        Message message = new Message();
        message.setBody(chatMessage.getMessageText());
        message.setFrom(from);
        message.setStanzaId(chatMessage.getMessageId());
        message.setType(Message.Type.chat);
        message.addExtension(convoMessageExtension);


        XmlStringBuilder BodyBuilder = new XmlStringBuilder();
        // For a gif file the body holds the escaped file name instead of the message text; any
        // other file type, or no file at all, gives the HTML-parsed message text. The check
        // ignores case, so GIF matches as well.
        if (chatMessage.getFileInfo() != null) {
            if (chatMessage.getFileInfo().getType().equalsIgnoreCase("gif")) {
                BodyBuilder.halfOpenElement("body").append(">").append(HtmlParserUtil.getEscapedString(chatMessage.getFileInfo().getName()));
                BodyBuilder.closeElement("body");
            } else {
                BodyBuilder.halfOpenElement("body").append(">").append(chatMessage.getHtmlParsedMessageText());
                BodyBuilder.closeElement("body");
            }
        } else {
            BodyBuilder.halfOpenElement("body").append(">").append(chatMessage.getHtmlParsedMessageText());
            BodyBuilder.closeElement("body");
        }
        XmlStringBuilder sbMessage = new XmlStringBuilder();
        // optAttribute leaves out any of these attributes whose value is null.
        sbMessage.halfOpenElement(ELEMENT_NAME_MESSAGE)
                .optAttribute(ATT_MESSAGE_FROM, from)
                .optAttribute(ATT_MESSAGE_TYPE, chatMessage.getChatType())
                .optAttribute(ATT_MESSAGE_ID, chatMessage.getMessageId())
                .optAttribute("to", to)
                .append(">");


        XmlStringBuilder sbCM = new XmlStringBuilder();
        // Unlike ConvoMessageExtension.toXML, timestamp and sequence_number are always written
        // here, because the string concatenation turns even 0 into "0". Smack's optIntAttribute
        // and optBooleanAttribute write chat_icon_version only when it is not negative and
        // is_played only when it is true.
        sbCM.halfOpenElement(ConvoMessageExtension.ELEMENT_NAME)
                .xmlnsAttribute(ConvoMessageExtension.XMLNS)
                .attribute(ConvoMessageExtension.ATT_CHAT_ID, convoMessageExtension.getChatId())
                .optAttribute(ConvoMessageExtension.ATT_FOR_NAME, convoMessageExtension.getForName())
                .optAttribute(ConvoMessageExtension.ATT_FROM_NAME, convoMessageExtension.getFromName())
                .optAttribute(ConvoMessageExtension.ATT_TIMESTAMP, convoMessageExtension.getTimestamp() + "")
                .optAttribute(ConvoMessageExtension.ATT_FOR, convoMessageExtension.getForUser())
                .optAttribute(ConvoMessageExtension.ATT_ACTION, convoMessageExtension.getAction())
                .optAttribute(ConvoMessageExtension.ATT_IS_SYSTEM, convoMessageExtension.getSystem())
                .optIntAttribute(ConvoMessageExtension.ATT_CHAT_ICON, convoMessageExtension.getChatIcon())
                .optAttribute(ConvoMessageExtension.ATT_MESSAGE_TYPE, convoMessageExtension.getMessageType())
                .optAttribute(ConvoMessageExtension.ATT_SEQUENCE_NUMBER, convoMessageExtension.getSequenceNumber() + "")
                .optBooleanAttribute(ConvoMessageExtension.ATT_IS_PLAYED, convoMessageExtension.getIs_played())
                .optAttribute(ConvoMessageExtension.ATT_IS_DELETED, convoMessageExtension.getIs_deleted())
        ;

        sbCM.closeEmptyElement();


        //
        // File info
        //
        if (chatMessage != null && chatMessage.getFileInfo() != null) {
            MessageFileInfo fileInfo = chatMessage.getFileInfo();
            StringBuilder convoFile = new StringBuilder();
            convoFile.append("<").append("convo-file");

            appendAttribute(convoFile, "xmlns", "http://synodor.com/xmpp/chat/file");
            // A null value passes through escapeAttributeValue as null and appendAttribute writes
            // it as an empty string, so every convo-file attribute is always present.
            appendAttribute(convoFile, "id", escapeAttributeValue(fileInfo.getFileIdString()));
            appendAttribute(convoFile, "name", HtmlParserUtil.getEscapedString(fileInfo.getName()));
            // The long size, width and height are cast to int, which keeps only the low 32 bits,
            // so a size of 3000000000 would be written as -1294967296.
            int size = (int) fileInfo.getSize();
            appendAttribute(convoFile, "size", size + "");
            appendAttribute(convoFile, "width", (int) fileInfo.getWidth() + "");
            appendAttribute(convoFile, "height", (int) fileInfo.getHeight() + "");
            appendAttribute(convoFile, "type", escapeAttributeValue(fileInfo.getType()));
            appendAttribute(convoFile, "is_voice", fileInfo.is_voice() + "");
            appendAttribute(convoFile, "duration", fileInfo.getDuration() + "");
            appendAttribute(convoFile, "thumbnail_name", escapeAttributeValue(fileInfo.getThumbnailName()));
            appendAttribute(convoFile, "original_name", escapeAttributeValue(fileInfo.getOriginalName()));
            appendAttribute(convoFile, "format", escapeAttributeValue(fileInfo.getFormat()));
            appendAttribute(convoFile, "available_previews_x", Integer.toString(fileInfo.getAvailablePreviews()));

            convoFile.append(" />");

            sbMessage.append(convoFile.toString());
        }
        // The child order inside message is convo-file, then convo-message, then body.
        sbMessage.append(sbCM);
        sbMessage.append(BodyBuilder);
        sbMessage.closeElement(ELEMENT_NAME_MESSAGE);

        sb.append(sbMessage);
        sb.closeElement(ELEMENT_NAME);
        return sb.toString();
    }

    public MessageType getLinkType() {
        return linkType;
    }

    public void setLinkType(MessageType linkType) {
        this.linkType = linkType;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ConvoMessageExtension getConvoMessageExtension() {
        return convoMessageExtension;
    }

    public void setConvoMessageExtension(ConvoMessageExtension convoMessageExtension) {
        this.convoMessageExtension = convoMessageExtension;
    }

    /**
     * Escapes XML special characters with Smack's StringUtils and passes null through unchanged,
     * leaving appendAttribute to turn it into an empty value.
     */
    private static String escapeAttributeValue(String value) {
        if (value == null) {
            return null;
        }
        return StringUtils.escapeForXML(value).toString();
    }

    /**
     * Writes name="value" with a space on each side and does no escaping of its own, so callers
     * pass values that are already escaped; null becomes an empty value instead of being skipped.
     */
    private static void appendAttribute(StringBuilder stringBuilder, String name, String value) {

        if (value == null) {
            value = "";
        }
        stringBuilder.append(" ");
        stringBuilder.append(name);
        stringBuilder.append("=\"");
        stringBuilder.append(value);
        stringBuilder.append("\" ");
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return XMLNS;
    }
}
