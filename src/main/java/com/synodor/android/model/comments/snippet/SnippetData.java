/*
 * Holds one snippet attached to a comment, as Gson maps it from JSON: a type string naming the
 * kind of snippet, its payload as a SnippetBase, the file it refers to, and deleted flags for the
 * parent comment and for the file. isImageSnippet and isNoteSnippet compare the stored type with
 * the two constants below, so callers branch on the type string rather than on the payload class.
 */
package com.synodor.android.model.comments.snippet;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

/**
 * Snippet data class
 */
public class SnippetData extends ConvoObject {

    /**
     * These are the exact type strings that isNoteSnippet and isImageSnippet match. A type equal
     * to neither makes both checks return false.
     */
    public static final transient String NOTE_SNIPPET_TYPE = "welrelor.components.snippet.NotesSnippet";
    public static final transient String IMAGE_SNIPPET_TYPE = "welrelor.components.snippet.MarkupBitmapSnippet";

    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private SnippetBase data;

    @SerializedName("file")
    private ConvoFile file;

    @SerializedName("snippet_on_attachment")
    private int snippetOnAttachment=0;

    /**
     * This is boxed, so a response without this key leaves it null even though the setter only
     * ever stores a value. Callers that unbox the getter result must handle null, and fileDeleted
     * works the same way.
     */
    @SerializedName("parent_comment_deleted")
    private Integer parentCommentDeleted;

    @SerializedName("file_deleted")
    private Integer fileDeleted;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SnippetBase getData() {
        return data;
    }

    public void setData(SnippetBase data) {
        this.data = data;
    }

    /**
     * equals is called on the constant, so a null type returns false instead of throwing.
     */
    public boolean isImageSnippet(){
        return  IMAGE_SNIPPET_TYPE.equals(type);
    }

    public boolean isNoteSnippet(){
        return  NOTE_SNIPPET_TYPE.equals(type);
    }

    public ConvoFile getFile() {
        return file;
    }

    public void setFile(ConvoFile file) {
        this.file = file;
    }

    public int getSnippetOnAttachment() {
        return snippetOnAttachment;
    }

    public void setSnippetOnAttachment(int snippetOnAttachment) {
        this.snippetOnAttachment = snippetOnAttachment;
    }

    public Integer getParentCommentDeleted() {
        return parentCommentDeleted;
    }

    public void setParentCommentDeleted(int parentCommentDeleted) {
        this.parentCommentDeleted = parentCommentDeleted;
    }

    public Integer getFileDeleted() {
        return fileDeleted;
    }

    public void setFileDeleted(int fileDeleted) {
        this.fileDeleted = fileDeleted;
    }
}
