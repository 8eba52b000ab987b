/*
 * Supplies MenuController with the toolbar item ids, titles, icons and enabled flags for the PDF
 * viewer, derived from the activity configuration, the current document and a highlight style.
 * getItemIds decides which items exist from configuration alone. isItemEnabled and getIcon also
 * depend on the document set through setDocument and the style set through setMenuStyle. getIcon
 * calls isItemEnabled and isIconActivated to pick each drawable, its opacity and its tint, so a
 * change of style or document shows only after the menu asks for icons again.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.sharing.ShareFeatures;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.ui.PdfActivity;

import java.util.ArrayList;
import java.util.List;

public final class ActionBarMenuProvider implements MenuController.MenuProvider {
    private final PdfActivityConfiguration configuration;
    private final Context context;
    /**
     * Null until setDocument is called; while it is null, isItemEnabled reports every item as
     * disabled.
     */
    private PdfDocument document;
    private final ActionBarIcons icons;
    /**
     * NONE highlights nothing. Each other style activates the one item it names, as decided in
     * isIconActivated.
     */
    private int menuStyle = MenuStyle.NONE;

    public static final class MenuStyle {
        public static final int NONE = 1;
        public static final int THUMBNAIL_GRID = 2;
        public static final int OUTLINE = 3;
        public static final int SEARCH = 4;
        public static final int EDIT_ANNOTATIONS = 5;
        private static final int[] VALUES = {1, 2, 3, 4, 5};
    }

    /**
     * Icons are read from the context's theme here, once, into final fields.
     */
    public ActionBarMenuProvider(Context context, PdfActivityConfiguration pdfActivityConfiguration) {
        this.context = context;
        this.icons = new ActionBarIcons(context);
        this.configuration = pdfActivityConfiguration;
    }

    public final void setDocument(PdfDocument pdfDocument) {
        this.document = pdfDocument;
    }

    public final void setMenuStyle(int menuStyle) {
        this.menuStyle = menuStyle;
    }

    @Override // com.pspdfkit.framework.MenuController.MenuProvider
    public final List<Integer> getItemIds() {
        // Items are added in a fixed order: edit annotations, outline, search, settings, share,
        // thumbnail grid. These ids are the ones MenuController decorates with titles and icons.
        List<Integer> itemIds = new ArrayList<>();
        if (Modules.getFeatures().canEditAnnotations(this.configuration.getConfiguration())) {
            itemIds.add(Integer.valueOf(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS));
        }
        // One outline item serves three lists, so it appears when any of the outline, the
        // annotation list or the bookmark list is enabled.
        if (this.configuration.isOutlineEnabled() || this.configuration.isAnnotationListEnabled() || this.configuration.isBookmarkListEnabled()) {
            itemIds.add(Integer.valueOf(PdfActivity.MENU_OPTION_OUTLINE));
        }
        if (this.configuration.isSearchEnabled()) {
            itemIds.add(Integer.valueOf(PdfActivity.MENU_OPTION_SEARCH));
        }
        if (this.configuration.isSettingsItemEnabled()) {
            itemIds.add(Integer.valueOf(PdfActivity.MENU_OPTION_SETTINGS));
        }
        // A single share item stands for both sharing and printing. It appears if either is
        // available, and getIcon picks its drawable.
        if (this.configuration.getConfiguration().getEnabledShareFeatures().contains(ShareFeatures.DOCUMENT_SHARING) || DocumentPrintManager.get().isPrintingAvailable(this.configuration)) {
            itemIds.add(Integer.valueOf(PdfActivity.MENU_OPTION_SHARE));
        }
        if (this.configuration.isThumbnailGridEnabled()) {
            itemIds.add(Integer.valueOf(PdfActivity.MENU_OPTION_THUMBNAIL_GRID));
        }
        return itemIds;
    }

    @Override // com.pspdfkit.framework.MenuController.MenuProvider
    public final String getTitle(int itemId) {
        int titleRes;
        if (itemId == PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS) {
            titleRes = R.string.pspdf__annotations;
        } else if (itemId == PdfActivity.MENU_OPTION_OUTLINE) {
            titleRes = R.string.pspdf__activity_menu_outline;
        } else if (itemId == PdfActivity.MENU_OPTION_SEARCH) {
            titleRes = R.string.pspdf__activity_menu_search;
        } else if (itemId == PdfActivity.MENU_OPTION_SETTINGS) {
            titleRes = R.string.pspdf__activity_menu_settings;
        } else if (itemId == PdfActivity.MENU_OPTION_SHARE) {
            titleRes = R.string.pspdf__share;
        } else if (itemId == PdfActivity.MENU_OPTION_THUMBNAIL_GRID) {
            titleRes = R.string.pspdf__activity_menu_pagegrid;
        } else {
            titleRes = 0;
        }
        if (titleRes != 0) {
            return DateFormatUtils.getString(this.context, titleRes);
        }
        return "";
    }

    @Override // com.pspdfkit.framework.MenuController.MenuProvider
    public final Drawable getIcon(int itemId) {
        Drawable drawable;
        int tintColor;
        if (itemId == PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS) {
            if (isIconActivated(itemId)) {
                drawable = this.icons.editAnnotationsIconActivated;
            } else {
                drawable = this.icons.editAnnotationsIcon;
            }
        } else if (itemId == PdfActivity.MENU_OPTION_OUTLINE) {
            if (isIconActivated(itemId)) {
                drawable = this.icons.outlineIconActivated;
            } else {
                drawable = this.icons.outlineIcon;
            }
        } else if (itemId == PdfActivity.MENU_OPTION_SEARCH) {
            if (isIconActivated(itemId)) {
                drawable = this.icons.searchIconActivated;
            } else {
                drawable = this.icons.searchIcon;
            }
        } else if (itemId == PdfActivity.MENU_OPTION_SETTINGS) {
            if (isIconActivated(itemId)) {
                drawable = this.icons.settingsIconActivated;
            } else {
                drawable = this.icons.settingsIcon;
            }
        } else if (itemId == PdfActivity.MENU_OPTION_SHARE) {
            // The share item never highlights. It shows the share drawable when document sharing
            // is on and the print drawable otherwise, since getItemIds adds it only when sharing
            // or printing is available.
            if (this.configuration.getConfiguration().getEnabledShareFeatures().contains(ShareFeatures.DOCUMENT_SHARING)) {
                drawable = this.icons.shareIcon;
            } else {
                drawable = this.icons.printIcon;
            }
        } else if (itemId == PdfActivity.MENU_OPTION_THUMBNAIL_GRID) {
            if (isIconActivated(itemId)) {
                drawable = this.icons.gridIconActivated;
            } else {
                drawable = this.icons.gridIcon;
            }
        } else {
            drawable = null;
        }
        if (drawable != null) {
            // Disabled items are drawn at half opacity: alpha 128 of 255.
            if (isItemEnabled(itemId)) {
                drawable.setAlpha(255);
            } else {
                drawable.setAlpha(128);
            }
            // Only the item matching menuStyle gets the activated color. For example, with
            // menuStyle SEARCH the search icon gets iconsColorActivated and every other icon gets
            // iconsColor.
            if (isIconActivated(itemId)) {
                tintColor = this.icons.iconsColorActivated;
            } else {
                tintColor = this.icons.iconsColor;
            }
            DrawableCompat.setTint(drawable, tintColor);
        }
        return drawable;
    }

    @Override // com.pspdfkit.framework.MenuController.MenuProvider
    public final boolean isItemEnabled(int itemId) {
        boolean printingEnabled;
        boolean enabled = true;
        if (itemId == PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS) {
            if (this.document == null || !this.document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS)) {
                return false;
            }
        } else if (itemId == PdfActivity.MENU_OPTION_OUTLINE) {
            // Outline stays enabled when the outline is turned on and non-empty, or when the
            // annotation or bookmark list is enabled. For example, an enabled outline that is
            // empty, with both lists off, gives false; the same case with the bookmark list on
            // gives true.
            if (this.document == null || (!this.configuration.isOutlineEnabled() || this.document.getOutline().isEmpty()) && !this.configuration.isAnnotationListEnabled() && !this.configuration.isBookmarkListEnabled()) {
                return false;
            }
        } else if (itemId == PdfActivity.MENU_OPTION_SHARE) {
            boolean contains = this.configuration.getConfiguration().getEnabledShareFeatures().contains(ShareFeatures.DOCUMENT_SHARING);
            // Printing counts only when DocumentPrintManager allows it for this configuration and
            // document. Share is then enabled if either printing or document sharing holds.
            if (this.document == null || !DocumentPrintManager.get().isPrintingEnabled(this.configuration, this.document)) {
                printingEnabled = false;
            } else {
                printingEnabled = true;
            }
            if (this.document == null || (!printingEnabled && !contains)) {
                return false;
            }
        } else if (this.document == null) {
            return false;
        }
        return enabled;
    }

    /**
     * Each highlighting style pairs with exactly one item: THUMBNAIL_GRID with the grid, OUTLINE
     * with the outline, SEARCH with search and EDIT_ANNOTATIONS with editing annotations.
     */
    private boolean isIconActivated(int itemId) {
        return (itemId == PdfActivity.MENU_OPTION_THUMBNAIL_GRID && this.menuStyle == MenuStyle.THUMBNAIL_GRID) || (itemId == PdfActivity.MENU_OPTION_OUTLINE && this.menuStyle == MenuStyle.OUTLINE) || ((itemId == PdfActivity.MENU_OPTION_SEARCH && this.menuStyle == MenuStyle.SEARCH) || (itemId == PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS && this.menuStyle == MenuStyle.EDIT_ANNOTATIONS));
    }
}
