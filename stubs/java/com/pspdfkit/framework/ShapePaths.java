// Stand-in for the PDF SDK's com.pspdfkit.framework.ShapePaths (not rebuilt; members the project's files call).
package com.pspdfkit.framework;
import android.graphics.RectF;
import android.graphics.Path;
public class ShapePaths {
    public static void addRoundRect(RectF rectF, float value, float value2, Path path) { }
}
