package com.synodor.xmpp.smack.extension;

import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.util.FileUtils;
import com.synodor.xmpp.chat.model.MessageFileInfo;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The uploaded file that a chat message carries: a convo-file element whose attributes describe
 * the file. Chat files are stored under the chat's id, so the download and thumbnail URLs are
 * built from the chat id once it is set.
 */
public class ConvoFileExtension implements ExtensionElement {

    public static final String ELEMENT_NAME = "convo-file";
    public static final String XMLNS = "http://synodor.com/xmpp/chat/file";
    public static final String ATT_ID = "id";
    public static final String ATT_NAME = "name";
    public static final String ATT_SIZE = "size";
    public static final String ATT_HEIGHT = "height";
    public static final String ATT_WIDTH = "width";
    public static final String ATT_TYPE = "type";
    public static final String ATT_THUMBNAIL_NAME = "thumbnail_name";
    public static final String ATT_ORININAL_NAME = "original_name";
    public static final String ATT_FORMAT = "format";
    public static final String ATT_NUMBER_OF_PAGES = "number_of_pages";
    public static final String ATT_AVAIALIBE_PREVIEWS = "available_previews";
    public static final String ATT_PREVIEW_NAME = "preview_name";
    public static final String ATT_IS_VOICE = "is_voice";
    public static final String ATT_VOICE_DURATION = "duration";

    /** Chat files are filed as notes (app instance 6). */
    private static final int CHAT_FILE_APP_INSTANCE = 6;

    private long id;
    private String name;
    private long size;
    private int height;
    private int width;
    private String type;
    private String thumbnailName;
    private String originalName;
    private String format;
    private String numberOfPages;
    private int available_previews;
    private String preview_name;
    private boolean is_voice;
    private long duration;
    private String chatId;

    public ConvoFileExtension() {
    }

    public ConvoFileExtension(MessageFileInfo fileInfo, String chatId) {
        this.id = fileInfo.getFileId();
        this.name = fileInfo.getName();
        this.size = (long) fileInfo.getSize();
        this.height = (int) fileInfo.getHeight();
        this.width = (int) fileInfo.getWidth();
        this.type = fileInfo.getType();
        this.thumbnailName = fileInfo.getThumbnailName();
        this.originalName = fileInfo.getOriginalName();
        this.format = fileInfo.getFormat();
        this.numberOfPages = fileInfo.getNumberOfPages();
        this.available_previews = fileInfo.getAvailablePreviews();
        this.preview_name = fileInfo.getPreview_name();
        this.is_voice = fileInfo.is_voice();
        this.duration = fileInfo.getDuration() != null ? fileInfo.getDuration() : 0;
        this.chatId = chatId;
    }

    /**
     * The file as the chat shows it: uploaded (status success, not local), with its URLs under
     * the chat's id when the chat id is known.
     */
    public MessageFileInfo getFileInfo() {
        String fileURL = null;
        String thumbnailURL = null;
        if (chatId != null) {
            fileURL = FileUtils.getFilePath(chatId, originalName, CHAT_FILE_APP_INSTANCE);
            thumbnailURL = thumbnailName != null && thumbnailName.trim().length() > 0
                    ? FileUtils.getChatImageThumbnailPath(chatId, thumbnailName.trim(), CHAT_FILE_APP_INSTANCE)
                    : fileURL;
        }
        return new MessageFileInfo(name, type, originalName, thumbnailName, null, id, thumbnailURL, fileURL,
                format, size, width, height, 100, FileUploadManager.Status.StatusSuccess, false, numberOfPages,
                available_previews, preview_name, is_voice, duration);
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return XMLNS;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute(ATT_ID, Long.toString(id));
        xml.optAttribute(ATT_NAME, name);
        xml.attribute(ATT_SIZE, Long.toString(size));
        xml.attribute(ATT_WIDTH, Integer.toString(width));
        xml.attribute(ATT_HEIGHT, Integer.toString(height));
        xml.optAttribute(ATT_TYPE, type);
        xml.optAttribute(ATT_THUMBNAIL_NAME, thumbnailName);
        xml.optAttribute(ATT_ORININAL_NAME, originalName);
        xml.optAttribute(ATT_FORMAT, format);
        xml.optAttribute(ATT_NUMBER_OF_PAGES, numberOfPages);
        xml.attribute(ATT_AVAIALIBE_PREVIEWS, Integer.toString(available_previews));
        xml.optAttribute(ATT_PREVIEW_NAME, preview_name);
        xml.attribute(ATT_IS_VOICE, Boolean.toString(is_voice));
        xml.attribute(ATT_VOICE_DURATION, Long.toString(duration));
        xml.closeEmptyElement();
        return xml;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setNumberOfPages(String numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public void setAvailable_previews(int available_previews) {
        this.available_previews = available_previews;
    }

    public void setPreview_name(String preview_name) {
        this.preview_name = preview_name;
    }

    public void setIs_voice(boolean is_voice) {
        this.is_voice = is_voice;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
