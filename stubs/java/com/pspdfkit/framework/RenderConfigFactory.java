// Stand-in for the PDF SDK's internal RenderConfigFactory: converts between the public and the engine's render and signature types.
package com.pspdfkit.framework;

import androidx.collection.LongSparseArray;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationPager;
import com.pspdfkit.framework.jni.NativeEncryptionAlgorithm;
import com.pspdfkit.framework.jni.NativeHashAlgorithm;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.signatures.EncryptionAlgorithm;
import com.pspdfkit.signatures.HashAlgorithm;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class RenderConfigFactory {
    private RenderConfigFactory() { }

    public static NativePageRenderingConfig createConfig(PageRenderRequest request, EnumSet<AnnotationType> fileAnnotationTypes) {
        return new NativePageRenderingConfig();
    }

    public static List<NativeAnnotation> toNativeAnnotations(List<Annotation> annotations) {
        List<NativeAnnotation> result = new ArrayList<>();
        for (Annotation a : annotations) if (a.getInternal().getNativeAnnotation() != null) result.add(a.getInternal().getNativeAnnotation());
        return result;
    }

    /** The annotations behind the native results, looked up by native identifier. */
    public static List<Annotation> toAnnotations(NativeAnnotationPager pager, LongSparseArray<Annotation> annotationsById) {
        List<Annotation> result = new ArrayList<>();
        for (Object item : pager.get(0, pager.size())) {
            Annotation annotation = annotationsById.get(((NativeAnnotation) item).getIdentifier());
            if (annotation != null) result.add(annotation);
        }
        return result;
    }

    public static NativeEncryptionAlgorithm toNativeEncryptionAlgorithm(EncryptionAlgorithm algorithm) {
        return algorithm == null ? null : NativeEncryptionAlgorithm.valueOf(algorithm.name());
    }

    public static HashAlgorithm toHashAlgorithm(NativeHashAlgorithm algorithm) {
        return algorithm == null ? null : HashAlgorithm.valueOf(algorithm.name());
    }
}
