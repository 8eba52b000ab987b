package com.synodor.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

/**
 * Stand-in for the device: the native part of Fresco's memory chunks (its libimagepipeline, built for
 * Android only), on the host JVM's own native memory, so that the pictures Fresco fetches load on the host.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
public class FrescoNativeMemory {
    private static final Unsafe MEMORY = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");

    @Implementation
    protected static void __staticInitializer__() {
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
}
