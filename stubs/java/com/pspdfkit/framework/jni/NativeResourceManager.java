// Stand-in for the PDF SDK's native binding NativeResourceManager: image and file resources of annotations inside the engine, which this build does not have.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pspdfkit.framework.DataProviderAdapter;
import com.pspdfkit.utils.Size;

public interface NativeResourceManager {
    final class ImageInformation {
        private final Size originalSize;
        private final RectF rect;

        public ImageInformation(Size originalSize, RectF rect) {
            this.originalSize = originalSize;
            this.rect = rect;
        }
        public Size getOriginalSize() { return originalSize; }
        public RectF getRect() { return rect; }
    }

    final class Result {
        private final String errorString;

        public Result(String errorString) { this.errorString = errorString; }
        public boolean getHasError() { return errorString != null; }
        public String getErrorString() { return errorString; }
    }

    ImageInformation getImageInformation(NativeAnnotation annotation, String resourceId);
    Result getImageResource(NativeAnnotation annotation, String resourceId, Bitmap bitmap);
    void setImageResource(NativeAnnotation annotation, String resourceId, String name, NativeImageScaleMode scaleMode, DataProviderAdapter data);
    String findImageResource(NativeAnnotation annotation);
    String createFileResource(NativeAnnotation annotation, DataProviderAdapter data, NativeFileResourceInformation information);
}
