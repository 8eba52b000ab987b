// Stand-in for the PDF SDK's internal struct that holds an annotation colour, read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeColor {
}
