// Stand-in for the PDF SDK's internal ImageLoader: decodes an image for a stamp.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pspdfkit.document.image.BitmapUtils;

import io.reactivex.Single;

public final class StampImageLoader {
    private StampImageLoader() { }

    public static Single<LoadedStampImage> loadImage(Context context, Uri uri) {
        return BitmapUtils.decodeBitmapAsync(context, uri).map(LoadedStampImage::new);
    }
}
