// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem.
package com.pspdfkit.ui.toolbar.popup;

public class PopupToolbarMenuItem {
    private final int id;
    private final int title;
    private boolean enabled = true;

    public PopupToolbarMenuItem(int id, int title) {
        this.id = id;
        this.title = title;
    }
    public int getId() { return id; }
    public int getItemId() { return id; }
    public int getTitle() { return title; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
