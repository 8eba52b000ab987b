package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.file.File;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a poll being created: its text, and for an image poll the uploaded image.
 */
public class PollOptions extends ConvoObject {
    @SerializedName("option_id")
    private String option_id;
    @SerializedName("text")
    private String text;
    @SerializedName("file")
    private File file;

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
