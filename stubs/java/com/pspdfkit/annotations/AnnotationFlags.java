// Stand-in for the PDF SDK's com.pspdfkit.annotations.AnnotationFlags.
package com.pspdfkit.annotations;

public enum AnnotationFlags {
    HIDDEN, NOVIEW, NOZOOM, READONLY, LOCKED, LOCKEDCONTENTS
}
