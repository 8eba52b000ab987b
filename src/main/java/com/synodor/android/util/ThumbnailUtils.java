package com.synodor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.synodor.android.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sizes for thumbnails on screen, and small bitmaps made from local images and videos.
 */
public class ThumbnailUtils {

    private static final String TAG = "ThumbnailUtils";
    private static final int THUMBNAIL_SIZE = 512;
    private static final int CHAT_MAX_DP = 220;
    private static final int CHAT_MIN_DP = 80;

    private static Context appContext;

    public static class Dimension {
        private final int width;
        private final int height;

        public Dimension(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Fits height x width inside maxHeight x maxWidth, keeping the proportions.
     */
    public static Dimension getScaledSize(int maxHeight, int maxWidth, int height, int width) {
        return getScaledSize(maxHeight, maxWidth, height, width, true, true);
    }

    /**
     * Like the four-argument form, but a size that already fits is only enlarged when scaleUp
     * is true, and a larger one only reduced when scaleDown is true.
     */
    public static Dimension getScaledSize(int maxHeight, int maxWidth, int height, int width,
                                          boolean scaleDown, boolean scaleUp) {
        if (height <= 0 || width <= 0) {
            return new Dimension(maxWidth, maxHeight);
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if ((scale < 1 && !scaleDown) || (scale > 1 && !scaleUp)) {
            scale = 1;
        }
        return new Dimension(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }

    /**
     * Gives the size the given height yields with the image's proportions; with limitWidth the
     * width is kept to targetWidth and the height follows.
     */
    public static Dimension getSizeWithAspectRatio(int height, int width, int targetHeight, int targetWidth, boolean limitWidth) {
        if (height <= 0 || width <= 0) {
            return new Dimension(targetWidth, targetHeight);
        }
        int newWidth = Math.round((float) width * targetHeight / height);
        int newHeight = targetHeight;
        if (limitWidth && newWidth > targetWidth) {
            newWidth = targetWidth;
            newHeight = Math.round((float) height * targetWidth / width);
        }
        return new Dimension(newWidth, newHeight);
    }

    public static Dimension getSizeWithAspectRatio(int height, int width, int targetHeight, int targetWidth) {
        return getSizeWithAspectRatio(height, width, targetHeight, targetWidth, false);
    }

    /**
     * Fits the size inside the maximum (enlarging small images only when scaleUp), then raises
     * each side that falls under its minimum on its own.
     */
    public static Dimension getThumbnailDisplaySizeWithInLimits(int height, int width, int maxHeight, int maxWidth,
                                                                int minHeight, int minWidth, boolean scaleUp) {
        Dimension size = getScaledSize(maxHeight, maxWidth, height, width, true, scaleUp);
        return new Dimension(Math.max(size.getWidth(), minWidth), Math.max(size.getHeight(), minHeight));
    }

    /**
     * Like getThumbnailDisplaySizeWithInLimits, but a side under its minimum enlarges the whole
     * image, so the proportions stay (never past the maximum).
     */
    public static Dimension getThumbnailDisplaySizeWithInLimitsWithAcpectRatio(int height, int width, int maxHeight, int maxWidth,
                                                                               int minHeight, int minWidth, boolean scaleUp) {
        Dimension size = getScaledSize(maxHeight, maxWidth, height, width, true, scaleUp);
        float grow = Math.max((float) minWidth / size.getWidth(), (float) minHeight / size.getHeight());
        if (grow > 1) {
            size = getScaledSize(maxHeight, maxWidth, Math.round(size.getHeight() * grow), Math.round(size.getWidth() * grow), true, false);
        }
        return size;
    }

    /**
     * Chat bubbles show images between 80 and 220 dp a side.
     */
    public static Dimension getThumbnailDisplaySizeForChat(int height, int width) {
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        int max = Math.round(CHAT_MAX_DP * density), min = Math.round(CHAT_MIN_DP * density);
        return getThumbnailDisplaySizeWithInLimitsWithAcpectRatio(height, width, max, max, min, min, true);
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int height, int width) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getDefaultThumbnail(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_file_icon);
    }

    /**
     * A bitmap at most 512 px a side from a local image, or a frame from a local video; null
     * when neither can be read. An unreadable stream throws, for the caller to handle.
     */
    public static Bitmap generateThumbnail(Uri uri) throws IOException {
        if (uri == null || appContext == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
                    options.inSampleSize *= 2;
                }
                try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                    Bitmap image = BitmapFactory.decodeStream(in, null, options);
                    return image == null ? null : getScaledBitmap(image);
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(appContext, uri);
                Bitmap frame = retriever.getFrameAtTime();
                return frame == null ? null : getScaledBitmap(frame);
            } finally {
                retriever.release();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "No thumbnail for " + uri + ": " + e.getMessage());
            return null;
        }
    }

    private static Bitmap getScaledBitmap(Bitmap bitmap) {
        Dimension size = getScaledSize(THUMBNAIL_SIZE, THUMBNAIL_SIZE, bitmap.getHeight(), bitmap.getWidth(), true, false);
        return getResizedBitmap(bitmap, size.getHeight(), size.getWidth());
    }
}
