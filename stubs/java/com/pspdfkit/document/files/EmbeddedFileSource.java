// Stand-in for the PDF SDK's com.pspdfkit.document.files.EmbeddedFileSource.
package com.pspdfkit.document.files;

import com.pspdfkit.document.providers.DataProvider;

public class EmbeddedFileSource {
    private final DataProvider dataProvider;
    private final String fileName;
    private final String fileDescription;

    public EmbeddedFileSource(DataProvider dataProvider, String fileName, String fileDescription) {
        this.dataProvider = dataProvider;
        this.fileName = fileName;
        this.fileDescription = fileDescription;
    }
    public DataProvider getDataProvider() { return dataProvider; }
    public String getFileName() { return fileName; }
    public String getFileDescription() { return fileDescription; }
    public long getFileSize() { return dataProvider.getSize(); }
}
