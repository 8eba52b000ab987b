/*
 * Reads a response whose "file" key holds a ConvoFile. The constructor starts with an empty
 * ConvoFile, so the getter returns non-null unless deserialization or setConversionFile supplies
 * null.
 */
package com.synodor.android.model.file;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class FileConversionResponse extends ConvoObject {

    @SerializedName("file")
    private ConvoFile conversionFile;

    public FileConversionResponse() {
        conversionFile = new ConvoFile();
    }

    public ConvoFile getConversionFile() {
        return conversionFile;
    }

    public void setConversionFile(ConvoFile conversionFile) {
        this.conversionFile = conversionFile;
    }
}
