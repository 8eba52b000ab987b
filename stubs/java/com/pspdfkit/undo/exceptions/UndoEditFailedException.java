// Stand-in for the PDF SDK's com.pspdfkit.undo.exceptions.UndoEditFailedException.
package com.pspdfkit.undo.exceptions;

public class UndoEditFailedException extends RuntimeException {
    public UndoEditFailedException(String message) { super(message); }
    public UndoEditFailedException(String message, Throwable cause) { super(message, cause); }
}
