// Stand-in for the PDF SDK's com.pspdfkit.document.DocumentPermissions.
package com.pspdfkit.document;

public enum DocumentPermissions {
    ANNOTATIONS_AND_FORMS
}
