// Stand-in for the PDF SDK's internal FormEditor: edits form fields on a page (needs a rendered page).
package com.pspdfkit.framework.views.page;

public class FormEditor {
}
