/*
 * Response whose data part holds a chat icon image version under the key chat_icon_image_version.
 * The constructor creates an empty data object, so getData returns non-null until setData replaces
 * it.
 */
package com.synodor.android.model.profile;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class DisplayPictureAssociateWithChatResponse extends ProfileImageResponseBase {

    @SerializedName("data")
    private DisplayPictureAssociateWithChatData data;

    public DisplayPictureAssociateWithChatResponse() {
        data = new DisplayPictureAssociateWithChatData();
    }

    public DisplayPictureAssociateWithChatData getData() {
        return data;
    }

    public void setData(DisplayPictureAssociateWithChatData data) {
        this.data = data;
    }


    /**
     * A non-static inner class, so each instance belongs to an outer response. Its no-argument
     * constructor leaves the version at 0.
     */
    public class DisplayPictureAssociateWithChatData extends ConvoObject {

        @SerializedName("chat_icon_image_version")
        private int chatIconImageVersion;

        public DisplayPictureAssociateWithChatData() {
        }

        public DisplayPictureAssociateWithChatData( int chatIconImageVersion) {
            this.chatIconImageVersion = chatIconImageVersion;
        }

        public int getChatIconImageVersion() {
            return chatIconImageVersion;
        }

        public void setChatIconImageVersion(int chatIconImageVersion) {
            this.chatIconImageVersion = chatIconImageVersion;
        }
    }
}
