// Stand-in for the PDF SDK's com.pspdfkit.ui.PopupToolbar: a small toolbar over the page. Its place on the page comes from the renderer, so it is kept as state only.
package com.pspdfkit.ui;

import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem;

import java.util.ArrayList;
import java.util.List;

public class PopupToolbar {
    public interface OnPopupToolbarItemClickedListener {
        boolean onItemClicked(PopupToolbarMenuItem item);
    }

    protected final PdfFragment fragment;
    private List<PopupToolbarMenuItem> menuItems = new ArrayList<>();
    private OnPopupToolbarItemClickedListener listener;
    private boolean showing;

    public PopupToolbar(PdfFragment fragment) { this.fragment = fragment; }

    public List<PopupToolbarMenuItem> getMenuItems() { return menuItems; }
    public void setMenuItems(List<PopupToolbarMenuItem> menuItems) { this.menuItems = new ArrayList<>(menuItems); }
    public void setOnPopupToolbarItemClickedListener(OnPopupToolbarItemClickedListener listener) { this.listener = listener; }
    public boolean isShowing() { return showing; }
    public void show(int pageIndex, float pdfX, float pdfY) { showing = true; }
    public void showAgain() { showing = true; }
    public void dismiss() { showing = false; }
}
