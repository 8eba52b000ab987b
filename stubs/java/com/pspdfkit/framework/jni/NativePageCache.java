// Stand-in for the PDF SDK's native binding NativePageCache: the engine's cache of rendered pages, kept as keys in memory.
package com.pspdfkit.framework.jni;

import java.util.LinkedHashSet;
import java.util.Set;

public class NativePageCache {
    private final Set<String> keys = new LinkedHashSet<>();
    private int size;

    public void setSize(int size) { this.size = size; }
    public void remove(String key) { keys.remove(key); }
    public void clear() { keys.clear(); }
}
