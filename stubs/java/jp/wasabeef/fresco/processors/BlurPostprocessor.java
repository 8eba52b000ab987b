/*
 * Stand-in for jp.wasabeef.fresco.processors.BlurPostprocessor of fresco-processors, which no
 * registry serves (README, "Stand-ins"): blurs the image Fresco decoded, with Fresco's own box
 * blur.
 */
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {

    /**
     * Three box blurs come close to a Gaussian blur of the radius.
     */
    private static final int ITERATIONS = 3;

    private final int radius;

    public BlurPostprocessor(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void process(Bitmap bitmap) {
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, ITERATIONS, radius);
    }

    /**
     * Images blurred by the same radius are cached as one.
     */
    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("blur=" + radius);
    }
}
