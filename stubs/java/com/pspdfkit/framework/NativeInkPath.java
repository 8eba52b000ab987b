// Stand-in for the PDF SDK's internal NativeInkPath: an ink line read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeInkPath {
    public int pointCount() { return 0; }
    public NativeInkPoint point(NativeInkPoint out, int index) { return null; }
}
