// Stand-in for the PDF SDK's native binding NativeAnnotationHitDetectionOptions.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;

public class NativeAnnotationHitDetectionOptions {
    public NativeAnnotationHitDetectionOptions(ArrayList<NativeAnnotationType> types, com.pspdfkit.utils.Size touchSize, boolean returnAll) { }
}
