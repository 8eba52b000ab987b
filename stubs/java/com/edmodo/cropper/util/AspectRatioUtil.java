/*
 * Stand-in for com.edmodo.cropper's AspectRatioUtil in the version the app was written against
 * (RectF, two-argument width and height), which no registry serves (README, "Stand-ins").
 * Aspect ratios are width / height.
 */
package com.edmodo.cropper.util;

import android.graphics.RectF;

public class AspectRatioUtil {

    public static float calculateAspectRatio(RectF rect) {
        return rect.width() / rect.height();
    }

    public static float calculateWidth(float height, float aspectRatio) {
        return height * aspectRatio;
    }

    public static float calculateHeight(float width, float aspectRatio) {
        return width / aspectRatio;
    }
}
