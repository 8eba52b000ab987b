// Stand-in for the PDF SDK's internal NativePoint: a point read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativePoint {
    public float x() { return 0f; }
    public float y() { return 0f; }
}
