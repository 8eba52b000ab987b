// Stand-in for the PDF SDK's native binding NativeFileResourceInformation: the description of a file attached to an annotation.
package com.pspdfkit.framework.jni;

import java.util.Date;

public class NativeFileResourceInformation {
    private final String fileName;
    private final Long fileSize;
    private final String mimeType;
    private final String fileDescription;
    private final Date modificationDate;

    public NativeFileResourceInformation(String fileName, Long fileSize, String mimeType, String fileDescription, Date modificationDate) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.fileDescription = fileDescription;
        this.modificationDate = modificationDate;
    }
    public String getFileName() { return fileName; }
    public Long getFileSize() { return fileSize; }
}
