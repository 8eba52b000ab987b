// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfActivity: the SDK's full-screen viewer activity (not declared by this app).
package com.pspdfkit.ui;

import androidx.appcompat.app.AppCompatActivity;

public class PdfActivity extends AppCompatActivity {
    public static final int MENU_OPTION_THUMBNAIL_GRID = 1;
    public static final int MENU_OPTION_SEARCH = 2;
    public static final int MENU_OPTION_OUTLINE = 3;
    public static final int MENU_OPTION_EDIT_ANNOTATIONS = 4;
    public static final int MENU_OPTION_SHARE = 5;
    public static final int MENU_OPTION_SETTINGS = 6;

    private int pageIndex;
    private DocumentCoordinator documentCoordinator;

    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public DocumentCoordinator getDocumentCoordinator() { return documentCoordinator; }
}
