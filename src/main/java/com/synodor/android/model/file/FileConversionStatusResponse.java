/*
 * Response model for a conversion-status reply, read into either a list of files under
 * files_status or a single file under file.
 */
package com.synodor.android.model.file;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileConversionStatusResponse extends ConvoObject {
    @SerializedName("files_status")
    private List<ConvoFile> conversionFiles;
    @SerializedName("file")
    private ConvoFile conversionFile;

    /**
     * Both fields start non-null (an empty list and a blank ConvoFile), so a reply without either
     * key leaves these defaults in place; an explicit JSON null would still replace them.
     */
    public FileConversionStatusResponse() {
        conversionFiles = new ArrayList<ConvoFile>();
        conversionFile = new ConvoFile();
    }

    public List<ConvoFile> getConversionFiles() {
        return conversionFiles;
    }

    public void setConversionFiles(List<ConvoFile> conversionFiles) {
        this.conversionFiles = conversionFiles;
    }

    public ConvoFile getConversionFile() {
        return conversionFile;
    }

    public void setConversionFile(ConvoFile conversionFile) {
        this.conversionFile = conversionFile;
    }
}
