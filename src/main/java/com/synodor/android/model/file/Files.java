/*
 * Wraps the list found under the files key of a reply.
 */
package com.synodor.android.model.file;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class Files extends ConvoObject {
    @SerializedName("files")
    private List<ConvoFile> files;

    /**
     * Starts with an empty LinkedList so getFiles returns a list, not null, when the reply has no
     * files key.
     */
    public Files() {
        files = new LinkedList<>();
    }

    public List<ConvoFile> getFiles() {
        return files;
    }

    public void setFiles(List<ConvoFile> files) {
        this.files = files;
    }
}
