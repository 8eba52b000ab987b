// Stand-in for the PDF SDK's internal rectangle list helpers.
package com.pspdfkit.framework.utilities;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class RectUtils2 {
    private RectUtils2() { }

    public static List<RectF> copyRects(List<RectF> rects) {
        List<RectF> copy = new ArrayList<>(rects.size());
        for (RectF r : rects) copy.add(new RectF(r));
        return copy;
    }
}
