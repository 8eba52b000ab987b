// Stand-in for the PDF SDK's internal NativeLineEndList2: a struct read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeLineEndList2 {
}
