// Stand-in for the PDF SDK's internal NativeRect: a rectangle read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeRect {
    public float left() { return 0f; }
    public float top() { return 0f; }
    public float right() { return 0f; }
    public float bottom() { return 0f; }
}
