/*
 * Parses a file extension element into a ConvoFileExtension by reading the attributes of each
 * start tag from the current event up to the matching end tag. Each known attribute name maps to
 * one setter, with numeric and boolean values converted first; unknown names are ignored. Child
 * start tags are read the same way, so a nested attribute overrides an earlier one with the same
 * name. Any exception inside the loop is logged, and the partly filled extension is returned
 * instead of thrown.
 */
package com.synodor.xmpp.smack.provider;

import com.synodor.android.util.Log;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConvoFileExtensionProvider extends ExtensionElementProvider<ConvoFileExtension> {

    @Override
    public ConvoFileExtension parse(XmlPullParser parser, int depth) throws XmlPullParserException,
            IOException, SmackException {

        ConvoFileExtension extension = new ConvoFileExtension();
        try {
            int eventType = parser.getEventType();

            // The current event is handled first, so the attributes of the opening tag are read too
            while (!(eventType == XmlPullParser.END_TAG && parser.getName().equals(ConvoFileExtension.ELEMENT_NAME))) {
                String attributeName;
                if (eventType == XmlPullParser.START_TAG) {
                    // Only start tags carry attributes, so text and end events are passed over.
                    int length = parser.getAttributeCount();
                    for (int i=0; i<length; i++) {
                        attributeName = parser.getAttributeName(i);
                        try {
                        if(attributeName.equals(ConvoFileExtension.ATT_ID)) {
                            // A malformed number is logged and skipped, and the remaining
                            // attributes are still read.
                            extension.setId(Long.parseLong(parser.getAttributeValue(i)));
                        } else if(attributeName.equals(ConvoFileExtension.ATT_NAME)) {
                            extension.setName(parser.getAttributeValue(i));
                        } else if(attributeName.equals(ConvoFileExtension.ATT_SIZE)) {
                            extension.setSize(Long.parseLong(parser.getAttributeValue(i)));
                        } else if(attributeName.equals(ConvoFileExtension.ATT_HEIGHT)) {
                            extension.setHeight(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if(attributeName.equals(ConvoFileExtension.ATT_WIDTH)) {
                            extension.setWidth(Integer.parseInt(parser.getAttributeValue(i)));
                        } else if(attributeName.equals(ConvoFileExtension.ATT_TYPE)) {
                            extension.setType(parser.getAttributeValue(i));
                        } else if(attributeName.equals(ConvoFileExtension.ATT_THUMBNAIL_NAME)) {
                            extension.setThumbnailName(parser.getAttributeValue(i));
                        } else if(attributeName.equals(ConvoFileExtension.ATT_ORININAL_NAME)) {
                            extension.setOriginalName(parser.getAttributeValue(i));
                        }else if (attributeName.equals(ConvoFileExtension.ATT_FORMAT)) {
                            extension.setFormat(parser.getAttributeValue(i));
                        }else if (attributeName.equals(ConvoFileExtension.ATT_NUMBER_OF_PAGES)) {
                            // The page count is kept as the raw string, unlike the other numeric
                            // fields.
                            extension.setNumberOfPages(parser.getAttributeValue(i));
                        }else if (attributeName.equals(ConvoFileExtension.ATT_AVAIALIBE_PREVIEWS)) {
                            extension.setAvailable_previews(Integer.parseInt(parser.getAttributeValue(i)));
                        }else if (attributeName.equals("preview_name")) {
                            extension.setPreview_name(parser.getAttributeValue(i));
                        } else if (attributeName.equals(ConvoFileExtension.ATT_IS_VOICE)) {
                            // parseBoolean never throws: anything other than a case-insensitive
                            // "true" gives false.
                            extension.setIs_voice(Boolean.parseBoolean(parser.getAttributeValue(i)));
                        } else if (attributeName.equals(ConvoFileExtension.ATT_VOICE_DURATION)) {
                            extension.setDuration(Long.parseLong(parser.getAttributeValue(i)));
                        }
                        } catch (NumberFormatException e) {
                            Log.e("ConvoChat:ConvoFileExtensionProvider:parseExtension", e.getMessage(), e);
                        }
                    }
                }
                // The loop ends with the parser on the extension's end tag.
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("ConvoChat:ConvoFileExtensionProvider:parseExtension", e.getMessage(), e);
        }
        return extension;
    }

}
