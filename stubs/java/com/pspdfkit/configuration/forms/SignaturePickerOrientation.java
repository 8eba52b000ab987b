// Stand-in for the PDF SDK's com.pspdfkit.configuration.forms.SignaturePickerOrientation (not rebuilt; members the project's files call).
package com.pspdfkit.configuration.forms;

public enum SignaturePickerOrientation {
    AUTOMATIC, LOCKED_LANDSCAPE, LOCKED_PORTRAIT;
}
