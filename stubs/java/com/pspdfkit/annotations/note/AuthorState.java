// Stand-in for the PDF SDK's com.pspdfkit.annotations.note.AuthorState.
package com.pspdfkit.annotations.note;

public enum AuthorState {
    NONE, ACCEPTED, REJECTED, CANCELLED, COMPLETED
}
