// Stand-in for the PDF SDK's internal NativeInkPoint: a point read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeInkPoint {
    public float x() { return 0f; }
    public float y() { return 0f; }
}
