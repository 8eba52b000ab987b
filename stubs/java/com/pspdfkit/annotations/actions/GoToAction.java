// Stand-in for the PDF SDK's com.pspdfkit.annotations.actions.GoToAction.
package com.pspdfkit.annotations.actions;

public class GoToAction extends Action {
    private final int pageIndex;

    public GoToAction(int pageIndex) { this.pageIndex = pageIndex; }
    public int getPageIndex() { return pageIndex; }
    @Override public ActionType getType() { return ActionType.GOTO; }
}
