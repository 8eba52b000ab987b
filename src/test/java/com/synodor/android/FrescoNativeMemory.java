package com.synodor.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.facebook.imagepipeline.nativecode.NativeJpegTranscoderSoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;

import sun.misc.Unsafe;

/**
 * Stand-in for the device: the native part of Fresco's memory chunks (its libimagepipeline, built for
 * Android only), on the host JVM's own native memory, so that the pictures Fresco fetches load on the host;
 * with {@link JpegTranscoder}, its JPEG transcoder's too.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
public class FrescoNativeMemory {
    private static final Unsafe MEMORY = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");

    @Implementation
    protected static void __staticInitializer__() {
        // The JPEG transcoder's library comes with this one: its native part is JpegTranscoder below.
        ReflectionHelpers.setStaticField(NativeJpegTranscoderSoLoader.class, "sInitialized", true);
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        return MEMORY.allocateMemory(size);
    }

    @Implementation
    protected static void nativeFree(long address) {
        MEMORY.freeMemory(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        MEMORY.copyMemory(null, from, to, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        MEMORY.copyMemory(from, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, to, count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        MEMORY.copyMemory(from, to, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return MEMORY.getByte(address);
    }

    /**
     * The native part of Fresco's JPEG transcoder (its libnative-imagetranscoder, built for Android only),
     * on the host's graphics: the picture scaled by scaleNumerator / 8, turned, and written again as a JPEG.
     */
    @Implements(className = "com.facebook.imagepipeline.nativecode.NativeJpegTranscoder")
    public static class JpegTranscoder {
        @Implementation
        protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle, int scaleNumerator, int quality) {
            Matrix turn = new Matrix();
            turn.setRotate(rotationAngle);
            transcode(in, out, turn, scaleNumerator, quality);
        }

        /** Only the mirrored EXIF orientations come here: 2 and 4 mirror, 5 and 7 turn a quarter and mirror. */
        @Implementation
        protected static void nativeTranscodeJpegWithExifOrientation(InputStream in, OutputStream out, int exifOrientation, int scaleNumerator, int quality) {
            Matrix turn = new Matrix();
            turn.setRotate(exifOrientation == 5 ? 90 : exifOrientation == 7 ? 270 : 0);
            turn.postScale(exifOrientation == 4 ? 1 : -1, exifOrientation == 4 ? -1 : 1);
            transcode(in, out, turn, scaleNumerator, quality);
        }

        private static void transcode(InputStream in, OutputStream out, Matrix turn, int scaleNumerator, int quality) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            turn.preScale(scaleNumerator / 8f, scaleNumerator / 8f);
            Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), turn, true).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
