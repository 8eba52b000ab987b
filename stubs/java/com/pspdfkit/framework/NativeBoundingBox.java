// Stand-in for the PDF SDK's internal struct that holds an annotation's bounding box, read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeBoundingBox {
}
