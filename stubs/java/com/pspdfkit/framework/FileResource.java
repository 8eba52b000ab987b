// Stand-in for the PDF SDK's com.pspdfkit.framework.FileResource (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import com.pspdfkit.annotations.FileAnnotation;

/** A file stored in the document under a resource id; with no PDF engine there is nothing to load. */
public class FileResource {
    @NonNull private final FileAnnotation annotation;
    @NonNull private final String resourceId;

    public FileResource(@NonNull FileAnnotation annotation, @NonNull String resourceId) {
        this.annotation = annotation;
        this.resourceId = resourceId;
    }

    @NonNull public FileAnnotation getAnnotation() { return annotation; }

    @NonNull public String getResourceId() { return resourceId; }

    /** Loads the resource's information from the document; the stand-in has none to load. */
    public void prepare() { }
}
