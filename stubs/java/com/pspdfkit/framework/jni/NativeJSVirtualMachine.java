// Stand-in for the PDF SDK's native binding NativeJSVirtualMachine: the engine's JavaScript interpreter, which this build does not have.
package com.pspdfkit.framework.jni;

public class NativeJSVirtualMachine {
    private NativeJSVirtualMachine() { }

    public static NativeJSVirtualMachine create(String apiBundlePath) { return new NativeJSVirtualMachine(); }
}
