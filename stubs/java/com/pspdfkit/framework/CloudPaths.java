// Stand-in for the PDF SDK's com.pspdfkit.framework.CloudPaths (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

/** Builds the outline of a cloudy border. The stand-in traces the plain outline (no cloud bulges). */
public final class CloudPaths {
    private CloudPaths() { }

    public static void polyline(List<PointF> points, float intensity, Path path, boolean closed) {
        if (points.isEmpty()) return;
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) path.lineTo(points.get(i).x, points.get(i).y);
        if (closed) path.close();
    }

    public static void oval(RectF bounds, float intensity, Path path) { path.addOval(bounds, Path.Direction.CW); }

    public static void rect(RectF bounds, float intensity, Path path) { path.addRect(bounds, Path.Direction.CW); }
}
