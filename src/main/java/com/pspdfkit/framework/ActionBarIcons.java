/*
 * Loads the colors and drawables for the main toolbar's action items from the current theme. The
 * constructor reads every color and resource id in one styled-attribute lookup, recycles it, and
 * then loads each drawable by id. ActionBarMenuProvider later picks a normal or activated drawable
 * for each item and tints it with one of the two colors. Every attribute has a built-in fallback,
 * so a theme that sets none of them still yields a full set.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.DimensionUtils;

final class ActionBarIcons {
    /**
     * Tint for items that are not highlighted; iconsColorActivated tints the one highlighted item.
     * Both default to the same white when the theme does not set them.
     */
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
    /**
     * Share and print have no activated variant. The share item shows one of the two, depending on
     * whether document sharing is enabled.
     */
    final Drawable shareIcon;
    final Drawable printIcon;
    final Drawable settingsIcon;
    final Drawable settingsIconActivated;

    public ActionBarIcons(Context context) {
        Resources.Theme theme = context.getTheme();
        // With no AttributeSet, values come from the style the theme names in
        // pspdf__actionBarIconsStyle, or from PSPDFKit_ActionBarIcons when the theme leaves that
        // attribute unset.
        TypedArray attributes = theme.obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle, R.style.PSPDFKit_ActionBarIcons);
        this.iconsColor = attributes.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
        this.iconsColorActivated = attributes.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(context, R.color.pspdf__color_white));
        int outlineIconId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
        int searchIconId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
        int gridIconId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
        int editAnnotationsIconId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
        int shareIconId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        int printIconId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon, R.drawable.pspdf__ic_print);
        int settingsIconId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon, R.drawable.pspdf__ic_settings);
        // Activated ids default to the same drawables as the normal ones, so without theming an
        // activated item differs only by its tint. The grid is the exception: it falls back to a
        // separate active thumbnails drawable.
        int outlineIconActivatedId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
        int searchIconActivatedId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
        int gridIconActivatedId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active);
        int editAnnotationsIconActivatedId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated, R.drawable.pspdf__ic_edit_annotations);
        int settingsIconActivatedId = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated, R.drawable.pspdf__ic_settings);
        // Only plain ids are kept from the array, so it can be recycled before the drawables are
        // loaded. The array must not be read after this call.
        attributes.recycle();
        this.gridIcon = DimensionUtils.getDrawable(context, gridIconId);
        this.gridIconActivated = DimensionUtils.getDrawable(context, gridIconActivatedId);
        this.outlineIcon = DimensionUtils.getDrawable(context, outlineIconId);
        this.outlineIconActivated = DimensionUtils.getDrawable(context, outlineIconActivatedId);
        this.searchIcon = DimensionUtils.getDrawable(context, searchIconId);
        this.searchIconActivated = DimensionUtils.getDrawable(context, searchIconActivatedId);
        this.editAnnotationsIcon = DimensionUtils.getDrawable(context, editAnnotationsIconId);
        this.editAnnotationsIconActivated = DimensionUtils.getDrawable(context, editAnnotationsIconActivatedId);
        this.shareIcon = DimensionUtils.getDrawable(context, shareIconId);
        this.printIcon = DimensionUtils.getDrawable(context, printIconId);
        this.settingsIcon = DimensionUtils.getDrawable(context, settingsIconId);
        this.settingsIconActivated = DimensionUtils.getDrawable(context, settingsIconActivatedId);
    }
}
