package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.DimensionUtils;

/**
 * Holds the action bar icons and tint colors resolved once from the theme. Share and print have no
 * activated variant, which matches getIcon.
 */
final class ActionBarIcons {
    final int iconsColor;
    final int iconsColorActivated;
    final Drawable gridIcon;
    final Drawable gridIconActivated;
    final Drawable outlineIcon;
    final Drawable outlineIconActivated;
    final Drawable searchIcon;
    final Drawable searchIconActivated;
    final Drawable editAnnotationsIcon;
    final Drawable editAnnotationsIconActivated;
    final Drawable shareIcon;
    final Drawable printIcon;
    final Drawable settingsIcon;
    final Drawable settingsIconActivated;

    public ActionBarIcons(Context context) {
        Resources.Theme theme = context.getTheme();
        // Values come from the theme's pspdf__actionBarIconsStyle attribute, falling back to the
        // PSPDFKit_ActionBarIcons style. Per-attribute defaults cover anything neither sets.
        TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle, R.style.PSPDFKit_ActionBarIcons);
        this.iconsColor = obtainStyledAttributes.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
        // Both colors default to white, so activated icons differ in color only when the theme
        // sets iconsColorActivated.
        this.iconsColorActivated = obtainStyledAttributes.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(context, R.color.pspdf__color_white));
        int resourceId = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
        int resourceId2 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
        int resourceId3 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
        int resourceId4 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
        int resourceId5 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        int resourceId6 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon, R.drawable.pspdf__ic_print);
        int resourceId7 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon, R.drawable.pspdf__ic_settings);
        // The activated outline, search, edit-annotations and settings icons default to the same
        // drawables as their plain icons. Only the grid has a distinct active default.
        int resourceId8 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
        int resourceId9 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
        int resourceId10 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active);
        int resourceId11 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated, R.drawable.pspdf__ic_edit_annotations);
        int resourceId12 = obtainStyledAttributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated, R.drawable.pspdf__ic_settings);
        // Only resource ids are read before recycling. The drawables load afterwards, because the
        // TypedArray must not be used once recycled.
        obtainStyledAttributes.recycle();
        this.gridIcon = DimensionUtils.getDrawable(context, resourceId3);
        this.gridIconActivated = DimensionUtils.getDrawable(context, resourceId10);
        this.outlineIcon = DimensionUtils.getDrawable(context, resourceId);
        this.outlineIconActivated = DimensionUtils.getDrawable(context, resourceId8);
        this.searchIcon = DimensionUtils.getDrawable(context, resourceId2);
        this.searchIconActivated = DimensionUtils.getDrawable(context, resourceId9);
        this.editAnnotationsIcon = DimensionUtils.getDrawable(context, resourceId4);
        this.editAnnotationsIconActivated = DimensionUtils.getDrawable(context, resourceId11);
        this.shareIcon = DimensionUtils.getDrawable(context, resourceId5);
        this.printIcon = DimensionUtils.getDrawable(context, resourceId6);
        this.settingsIcon = DimensionUtils.getDrawable(context, resourceId7);
        this.settingsIconActivated = DimensionUtils.getDrawable(context, resourceId12);
    }
}
