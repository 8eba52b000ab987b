// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar: the toolbar for selected text.
package com.pspdfkit.ui.toolbar.popup;

import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PopupToolbar;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

public class PdfTextSelectionPopupToolbar extends PopupToolbar {
    private TextSelectionController controller;

    public PdfTextSelectionPopupToolbar(PdfFragment fragment) { super(fragment); }
    public void bindController(TextSelectionController controller) { this.controller = controller; }
    public void showForSelectedText() { if (controller != null) showAgain(); }
}
