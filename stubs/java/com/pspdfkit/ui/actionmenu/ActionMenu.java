// Stand-in for the PDF SDK's com.pspdfkit.ui.actionmenu.ActionMenu: a bottom-sheet menu of actions.
package com.pspdfkit.ui.actionmenu;

import androidx.fragment.app.FragmentActivity;

public class ActionMenu {
    private FragmentActivity activity;
    private String title;
    private boolean showing;

    public ActionMenu(FragmentActivity activity) { this.activity = activity; }

    public void onAttach(FragmentActivity activity) { this.activity = activity; }
    public void onDetach() { activity = null; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public boolean show() { showing = activity != null; return showing; }
    public boolean isShowing() { return showing; }
    public void dismiss() { showing = false; }
}
