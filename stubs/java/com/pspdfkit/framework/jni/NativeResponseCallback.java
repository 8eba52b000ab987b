// Stand-in for the PDF SDK's native binding NativeResponseCallback: receives an HTTP answer for the engine.
package com.pspdfkit.framework.jni;

public abstract class NativeResponseCallback {
    public abstract void didReceiveResponse(byte[] body, int statusCode, boolean success, String error);
}
