// Stand-in for the PDF SDK's com.pspdfkit.annotations.LinkAnnotation.
package com.pspdfkit.annotations;

import com.pspdfkit.annotations.actions.Action;

public class LinkAnnotation extends Annotation {
    private Action action;

    public LinkAnnotation(int pageIndex) { super(AnnotationType.LINK, pageIndex); }
    public Action getAction() { return action; }
}
