// Stand-in for the PDF SDK's internal NativeBorderWidth: a border width read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeBorderWidth {
    public float width() { return 0f; }
}
