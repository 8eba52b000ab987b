// Stand-in for the PDF SDK's com.pspdfkit.document.image.BitmapUtils.
package com.pspdfkit.document.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class BitmapUtils {
    private BitmapUtils() { }

    public static Single<Bitmap> decodeBitmapAsync(Context context, Uri uri) {
        return Single.fromCallable(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) throw new IllegalArgumentException("Not an image: " + uri);
                return bitmap;
            }
        }).subscribeOn(Schedulers.io());
    }
}
