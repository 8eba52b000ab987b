// Stand-in for the PDF SDK's com.pspdfkit.exceptions.PSPDFKitException.
package com.pspdfkit.exceptions;

public class PSPDFKitException extends RuntimeException {
    public PSPDFKitException() { }
    public PSPDFKitException(String message) { super(message); }
}
