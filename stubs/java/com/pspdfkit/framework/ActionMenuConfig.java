// Stand-in for the PDF SDK's internal ActionMenuConfig: looks of the action menus.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

import com.pspdfkit.framework.utilities.DimensionUtils;

public class ActionMenuConfig {
    private final int cornerRadius;

    public ActionMenuConfig(Context context) { cornerRadius = DimensionUtils.dpToPx(context, 8); }

    public int getCornerRadius() { return cornerRadius; }

    /** Rounds the top corners of the panel and its title, unless shown full screen. */
    public static void setRoundedBackground(View panel, View title, int color, int cornerRadius, boolean fullscreen) {
        float r = fullscreen ? 0 : cornerRadius;
        DimensionUtils.setRoundedBackground(panel, color, new float[]{r, r, r, r, 0, 0, 0, 0});
    }
}
