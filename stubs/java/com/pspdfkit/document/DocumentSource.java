// Stand-in for the PDF SDK's com.pspdfkit.document.DocumentSource: where a document's bytes come from.
package com.pspdfkit.document;

import android.net.Uri;

import com.pspdfkit.document.providers.DataProvider;

public class DocumentSource {
    private final Uri fileUri;
    private final DataProvider dataProvider;
    private final String password;

    public DocumentSource(DataProvider dataProvider) { this(null, dataProvider, null); }
    public DocumentSource(Uri fileUri) { this(fileUri, null, null); }
    public DocumentSource(Uri fileUri, String password) { this(fileUri, null, password); }

    private DocumentSource(Uri fileUri, DataProvider dataProvider, String password) {
        this.fileUri = fileUri;
        this.dataProvider = dataProvider;
        this.password = password;
    }
    public Uri getFileUri() { return fileUri; }
    public DataProvider getDataProvider() { return dataProvider; }
    public String getPassword() { return password; }
}
