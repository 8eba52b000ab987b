/*
 * Note detail model that Gson fills from the keys in its SerializedName annotations, with every
 * note flag kept as a string. It can be built empty, with each string field set to "", or from a
 * FeedItem. The FeedItem path copies the system-message flag and, when the feed has data, the
 * text-broken flag and the note type. An email data model can be attached separately through its
 * own accessors.
 */
package com.synodor.android.model.resource.note;

import com.synodor.android.emailIntegtration.model.EmailsDataModel;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.feed.FeedItem;
import com.google.gson.annotations.SerializedName;

public class NoteItemDetail extends ItemDetail {
    private EmailsDataModel emailsDataModel;

    public void setEmailDataModel(EmailsDataModel emailsDataModel){
            this.emailsDataModel=emailsDataModel;
    }
    public EmailsDataModel getEmailDataModel(){
        return emailsDataModel;
    }
    @SerializedName("revision_no")
    private String revisionNo = "-1";
    @SerializedName("is_system_message")
    private String isSystemMessage;
    @SerializedName("note_type")
    private String noteType;
    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("is_text_broken")
    private String isTextBroken;
    @SerializedName("revision_changes")
    private String revisionChanges;

    /**
     * The "-1" initializer on revisionNo runs first, but both constructors then overwrite it with
     * "", so no instance built through them keeps "-1".
     */
    public NoteItemDetail() {
        isSystemMessage = "";
        isTextBroken = "";
        noteType = "";
        resourceType = "";
        revisionChanges = "";
        revisionNo = "";
    }

    /**
     * Integer.toString turns the feed's int flag into text, so 1 becomes "1". The "" fallback for
     * isTextBroken and noteType applies only when getData() is null, so a null returned by the
     * data getters is stored as is.
     */
    public NoteItemDetail(FeedItem feed) {
        super(feed);
        this.isSystemMessage = Integer.toString(feed.getIsSystemMessage());
        this.isTextBroken = feed.getData() != null ? feed.getData().getIsTextBroken():"";
        this.noteType = feed.getData() != null ? feed.getData().getNoteType():"";
        resourceType = "";
        revisionChanges = "";
        revisionNo = "";
    }

    public String getRevisionNo() {
        return revisionNo;
    }

    public void setRevisionNo(String revisionNo) {
        this.revisionNo = revisionNo;
    }

    public String getIsSystemMessage() {
        return isSystemMessage;
    }

    public void setIsSystemMessage(String isSystemMessage) {
        this.isSystemMessage = isSystemMessage;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
