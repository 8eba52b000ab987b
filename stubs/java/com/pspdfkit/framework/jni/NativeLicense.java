// Stand-in for the PDF SDK's native binding NativeLicense: the licence the engine accepted; none is accepted in this build.
package com.pspdfkit.framework.jni;

public final class NativeLicense {
    private NativeLicense() { }

    public static String rawJsonString() { return "{}"; }
}
