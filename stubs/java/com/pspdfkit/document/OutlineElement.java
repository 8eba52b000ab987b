// Stand-in for the PDF SDK's com.pspdfkit.document.OutlineElement.
package com.pspdfkit.document;

import com.pspdfkit.annotations.actions.Action;

import java.util.ArrayList;
import java.util.List;

public class OutlineElement {
    private final String title;
    private final Action action;
    private final List<OutlineElement> children = new ArrayList<>();

    public OutlineElement(String title, Action action) {
        this.title = title;
        this.action = action;
    }
    public String getTitle() { return title; }
    public Action getAction() { return action; }
    public String getPageLabel() { return null; }
    public int getStyle() { return 0; }
    public int getColor() { return 0; }
    public boolean isExpanded() { return false; }
    public List<OutlineElement> getChildren() { return children; }
}
