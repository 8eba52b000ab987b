// Stand-in for the PDF SDK's internal NativeLineEndList: a struct read from the engine's serialized annotation.
package com.pspdfkit.framework;

public class NativeLineEndList {
}
