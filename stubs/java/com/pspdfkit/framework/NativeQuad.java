// Stand-in for the PDF SDK's internal NativeQuad: a text quad read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeQuad {
    public float x1() { return 0f; }
    public float y1() { return 0f; }
    public float x2() { return 0f; }
    public float y2() { return 0f; }
    public float x3() { return 0f; }
    public float y3() { return 0f; }
    public float x4() { return 0f; }
    public float y4() { return 0f; }
}
