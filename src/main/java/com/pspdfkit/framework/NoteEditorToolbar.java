/*
 * Wraps an AppCompat Toolbar for the note editor: the constructor inflates the editor menu, sets a
 * white navigation icon, an elevation and themed undo, redo and delete icons, and routes clicks to
 * ToolbarCallbacks. Menu items are addressed everywhere by the ToolbarItem constants. findMenuItem
 * and onMenuItemClick translate those constants to and from menu resource ids, so both mappings
 * must change together. The remaining methods retint, recolor, retitle, hide or enable items after
 * construction.
 */
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.DimensionUtils;

public final class NoteEditorToolbar {

    private final Toolbar toolbar;
    private final ToolbarCallbacks callbacks;

    public NoteEditorToolbar(@NonNull final Toolbar toolbar, @NonNull final ToolbarCallbacks callbacks) {
        this.toolbar = toolbar;
        this.callbacks = callbacks;

        // Must run before the findMenuItem calls below, which search this inflated menu and would
        // find nothing otherwise.
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor_toolbar);

        Drawable navIcon = toolbar.getNavigationIcon();
        // Keeps a navigation icon already set on the toolbar and supplies the back arrow only when
        // none exists.
        if (navIcon == null) {
            navIcon = ContextCompat.getDrawable(toolbar.getContext(), R.drawable.pspdf__ic_arrow_back);
        }
        navIcon = DimensionUtils.tintDrawable(navIcon, Color.WHITE);
        toolbar.setNavigationIcon(navIcon);

        // View elevation is available only from API 21, so older devices get no elevation here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(toolbar.getResources().getDimension(R.dimen.pspdf__toolbar_elevation));
        }

        // Attach coordination calls
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(callbacks, v));
        // Both listeners delegate to static helpers with the callbacks passed in, which is the
        // same object stored in the field.
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(callbacks, item));

        //Configure menu icons (from attributes).
        AnnotationToolbarIcons menuIcons = new AnnotationToolbarIcons(toolbar.getContext());
        //Configure undo button.
        MenuItem item = findMenuItem(NoteEditorContract.NoteEditorView.ToolbarItem.UNDO);
        // Each icon is set only if the inflated menu contains the item, so a menu lacking one of
        // the ids is tolerated.
        if (item != null) {
            item.setIcon(menuIcons.getUndoIcon());
        }
        //Configure redo button.
        item = findMenuItem(NoteEditorContract.NoteEditorView.ToolbarItem.REDO);
        if (item != null) {
            item.setIcon(menuIcons.getRedoIcon());
        }
        //Configure delete button.
        item = findMenuItem(NoteEditorContract.NoteEditorView.ToolbarItem.DELETE);
        if (item != null) {
            item.setIcon(menuIcons.getDeleteIcon());
        }
    }

    private static void onNavigationClick(@NonNull final ToolbarCallbacks callbacks, @SuppressWarnings("unused") final View view) {
        callbacks.onNavigateBack();
    }

    /**
     * Translates a clicked menu id into a ToolbarItem constant; for example, the undo id becomes
     * UNDO (1) and is passed to onItemSelected.
     */
    private static boolean onMenuItemClick(@NonNull ToolbarCallbacks callbacks, @NonNull MenuItem item) {
        int toolbarItem;
        int itemId = item.getItemId();
        if (itemId == R.id.pspdf__note_editor_toolbar_item_undo) {
            toolbarItem = NoteEditorContract.NoteEditorView.ToolbarItem.UNDO;
        } else if (itemId == R.id.pspdf__note_editor_toolbar_item_redo) {
            toolbarItem = NoteEditorContract.NoteEditorView.ToolbarItem.REDO;
        } else if (itemId == R.id.pspdf__note_editor_toolbar_item_delete) {
            toolbarItem = NoteEditorContract.NoteEditorView.ToolbarItem.DELETE;
        } else {
            // Unknown items are still reported as handled by returning true, but they produce no
            // callback.
            return true;
        }
        callbacks.onItemSelected(toolbarItem);
        return true;
    }

    public void setToolbarBackground(@ColorInt int background, boolean forceElevation) {
        // forceElevation picks the ColorDrawable route through DimensionUtils.setBackground;
        // otherwise the plain background color setter is used.
        if (forceElevation) {
            DimensionUtils.setBackground(toolbar, new ColorDrawable(background));
        } else {
            toolbar.setBackgroundColor(background);
        }
    }

    public void setToolbarTint(int tint) {
        final Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            DimensionUtils.tintDrawable(navigationIcon, tint);
            toolbar.setNavigationIcon(navigationIcon);
        }
        // Each menu icon is tinted starting from whatever icon the item currently holds, which
        // initially is the white icon set in the constructor.
        MenuItem item = findMenuItem(NoteEditorContract.NoteEditorView.ToolbarItem.UNDO);
        if (item != null) {
            final Drawable undoIcon = item.getIcon();
            item.setIcon(DimensionUtils.tintDrawable(undoIcon, tint));
        }
        item = findMenuItem(NoteEditorContract.NoteEditorView.ToolbarItem.REDO);
        if (item != null) {
            final Drawable redoIcon = item.getIcon();
            item.setIcon(DimensionUtils.tintDrawable(redoIcon, tint));
        }
        item = findMenuItem(NoteEditorContract.NoteEditorView.ToolbarItem.DELETE);
        if (item != null) {
            final Drawable deleteIcon = item.getIcon();
            item.setIcon(DimensionUtils.tintDrawable(deleteIcon, tint));
        }
        // The title text takes the same tint as the icons.
        this.toolbar.setTitleTextColor(tint);
    }

    public void setToolbarTitleText(@NonNull String title) {
        toolbar.setTitle(title);
    }

    public void setToolbarTitleRes(@StringRes int title) {
        toolbar.setTitle(title);
    }


    /**
     * There is no matching show method, so a hidden item stays hidden on this toolbar.
     */
    public void hideMenuItem(final int toolbarItem) {
        final MenuItem menuItem = findMenuItem(toolbarItem);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    public void setMenuItemEnabled(final int toolbarItem, final boolean enabled) {
        final MenuItem menuItem = findMenuItem(toolbarItem);
        if (menuItem != null) {
            Drawable icon = menuItem.getIcon();
            // Disabled icons are drawn at alpha 100 of 255 (about 39% opacity) and restored to
            // fully opaque when enabled. This assumes the item has an icon, which the constructor
            // sets for items present in the menu.
            icon.setAlpha(enabled ? 255 : 100);
            menuItem.setEnabled(enabled);
            menuItem.setIcon(icon);
        }
    }

    /**
     * Maps a ToolbarItem constant to its menu item; any other value returns null, which every
     * caller treats as nothing to do.
     */
    @Nullable
    private MenuItem findMenuItem(int toolbarItem) {
        final Menu menu = toolbar.getMenu();
        if (toolbarItem == NoteEditorContract.NoteEditorView.ToolbarItem.UNDO) {
            return menu.findItem(R.id.pspdf__note_editor_toolbar_item_undo);
        } else if (toolbarItem == NoteEditorContract.NoteEditorView.ToolbarItem.REDO) {
            return menu.findItem(R.id.pspdf__note_editor_toolbar_item_redo);
        } else if (toolbarItem == NoteEditorContract.NoteEditorView.ToolbarItem.DELETE) {
            return menu.findItem(R.id.pspdf__note_editor_toolbar_item_delete);
        } else {
            return null;
        }
    }

    /**
     * onItemSelected receives UNDO, REDO or DELETE; onNavigateBack fires when the navigation icon
     * is clicked.
     */
    public interface ToolbarCallbacks {
        void onItemSelected(int toolbarItem);
        void onNavigateBack();
    }
}
