// Stand-in for the PDF SDK's native binding NativePageRenderingConfig: render options handed to the engine.
package com.pspdfkit.framework.jni;

public class NativePageRenderingConfig {
}
