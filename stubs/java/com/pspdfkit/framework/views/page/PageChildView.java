// Stand-in for the PDF SDK's internal PageChildView: a view placed inside a page layout.
package com.pspdfkit.framework.views.page;

public interface PageChildView {
    PageLayout getParentView();
}
