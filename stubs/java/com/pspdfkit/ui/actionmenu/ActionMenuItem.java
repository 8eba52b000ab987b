// Stand-in for the PDF SDK's com.pspdfkit.ui.actionmenu.ActionMenuItem.
package com.pspdfkit.ui.actionmenu;

import android.graphics.drawable.Drawable;

public class ActionMenuItem {
    public enum MenuItemType { STANDARD, FIXED }

    private final int id;
    private final MenuItemType itemType;
    private final Drawable icon;
    private final String label;
    private boolean enabled = true;

    public ActionMenuItem(int id, MenuItemType itemType, Drawable icon, String label) {
        this.id = id;
        this.itemType = itemType;
        this.icon = icon;
        this.label = label;
    }
    public int getId() { return id; }
    public MenuItemType getItemType() { return itemType; }
    public Drawable getIcon() { return icon; }
    public String getLabel() { return label; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
