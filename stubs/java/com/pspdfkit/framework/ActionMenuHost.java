// Stand-in for the PDF SDK's com.pspdfkit.framework.ActionMenuHost (not rebuilt; members the project's files call).
package com.pspdfkit.framework;
import android.content.Context;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;
import android.content.res.TypedArray;
public class ActionMenuHost {
    public Context getContext() { return null; }
    public static TypedArray obtainActionMenuAttributes(Context context) { return null; }
    public void onActionMenuItemClicked(ActionMenuItem actionMenuItem) { }
    public boolean onActionMenuItemLongClicked(ActionMenuItem actionMenuItem) { return false; }
}
