// Stand-in for the PDF SDK's com.pspdfkit.undo.exceptions.RedoEditFailedException.
package com.pspdfkit.undo.exceptions;

public class RedoEditFailedException extends RuntimeException {
    public RedoEditFailedException(String message) { super(message); }
    public RedoEditFailedException(String message, Throwable cause) { super(message, cause); }
}
