// Stand-in for the PDF SDK's internal NativeObjectHandle: an opaque handle to an engine object kept in a property map.
package com.pspdfkit.framework;

public final class NativeObjectHandle {
    private final Object object;

    private NativeObjectHandle(Object object) { this.object = object; }

    public static NativeObjectHandle from(Object object) { return object == null ? null : new NativeObjectHandle(object); }
}
