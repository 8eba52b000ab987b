/*
 * Wraps one FileConversionItem under the JSON key "file", so it serializes as an object whose
 * "file" member holds the item's own fields.
 */
package com.synodor.android.model.file;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class FileConversionItemContainer extends ConvoObject {

    public FileConversionItemContainer(FileConversionItem file) {
        this.fileConversionItem = file;
    }

    @SerializedName("file")
    private FileConversionItem fileConversionItem;

    public FileConversionItem getFileConversionItem() {
        return fileConversionItem;
    }

    public void setFileConversionItem(FileConversionItem fileConversionItem) {
        this.fileConversionItem = fileConversionItem;
    }
}
