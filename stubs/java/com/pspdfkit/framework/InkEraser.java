// Stand-in for the PDF SDK's com.pspdfkit.framework.InkEraser (not rebuilt; members the project's files call).
package com.pspdfkit.framework;
import java.util.List;
import android.graphics.PointF;
public class InkEraser {
    public static List<List<PointF>> erase(List<List<PointF>> list, float value, float value2, PointF pointF) { return null; }
}
