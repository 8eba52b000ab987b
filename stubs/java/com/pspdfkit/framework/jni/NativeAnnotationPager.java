// Stand-in for the PDF SDK's native binding NativeAnnotationPager: a page-by-page view of a native annotation result list (empty here).
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.List;

public class NativeAnnotationPager {
    private final List<Object> items = new ArrayList<>();

    public int size() { return items.size(); }
    public List<Object> get(int offset, int count) { return new ArrayList<>(items.subList(offset, Math.min(items.size(), offset + count))); }
}
