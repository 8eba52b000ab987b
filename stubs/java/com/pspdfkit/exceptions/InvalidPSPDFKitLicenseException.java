// Stand-in for the PDF SDK's com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException: thrown wherever the licence does not allow an action.
package com.pspdfkit.exceptions;

public class InvalidPSPDFKitLicenseException extends PSPDFKitException {
    public InvalidPSPDFKitLicenseException(String message) { super(message); }
}
