/*
 * Builds the action menu panel by inflating a layout into a context wrapped with the resolved
 * action menu style. It reads four colors from that style, puts a title row at the top and sets up
 * two grids. One grid holds items of type FIXED with their own panel and icon background colors;
 * the other holds every other item. setItems splits a list between the two adapters and hides a
 * grid when its group is empty. Clicks and long clicks from both grids go to the ActionMenuHost
 * given at construction, which also supplies the base context.
 */
package com.pspdfkit.framework;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.utilities.ThemeUtils;
import com.pspdfkit.framework.views.utils.recyclerview.AutoSpanGridLayoutManager;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * UI component that displays the action menu panel.
 */
final class ActionMenuView extends FrameLayout {

    public static final int[] ATTRS = R.styleable.pspdf__ActionMenu;
    public static final int DEFAULT_STYLE_ATTR = R.attr.pspdf__actionMenuStyle;
    public static final int DEFAULT_STYLE_RES = R.style.PSPDFKit_ActionMenu;

    /**
     * Each color is read once in the constructor from the style attributes, falling back to white,
     * a library color resource or the theme's colorPrimary.
     */
    @ColorInt public int backgroundColor;
    @ColorInt public int labelColor;
    @ColorInt public int fixedPanelBackgroundColor;
    @ColorInt public int fixedIconBackgroundColor;

    private RecyclerView fixedRecyclerView;
    private ActionMenuAdapter fixedAdapter;
    private RecyclerView standardRecyclerView;
    private ActionMenuAdapter standardAdapter;
    private ActionMenuTitleView titleView;

    private final ActionMenuHost host;

    public ActionMenuView(ActionMenuHost host) {
        // Later inflation and attribute lookups go through getContext(), so they see the theme
        // from ThemeUtils.resolveThemeStyle with the default attribute and style.
        super(new ContextThemeWrapper(host.getContext(),
                ThemeUtils.resolveThemeStyle(host.getContext(), DEFAULT_STYLE_ATTR, DEFAULT_STYLE_RES)));

        this.host = host;

        // With attachToRoot false, the inflated view itself is returned and then added with
        // explicit match-parent parameters.
        ViewGroup actionMenuContentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.pspdf__action_menu_layout, this, false);

        addView(actionMenuContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The TypedArray has to be recycled once read, which happens right after the four colors
        // are taken from it.
        TypedArray a = ActionMenuHost.obtainActionMenuAttributes(getContext());
        backgroundColor = a.getColor(R.styleable.pspdf__ActionMenu_pspdf__backgroundColor, Color.WHITE);
        labelColor = a.getColor(R.styleable.pspdf__ActionMenu_pspdf__labelColor, ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_label_color));
        fixedPanelBackgroundColor = a.getColor(R.styleable.pspdf__ActionMenu_pspdf__fixedActionsPanelBackgroundColor, ContextCompat.getColor(getContext(), R.color.pspdf__action_menu_fixed_items_background));
        fixedIconBackgroundColor = a.getColor(R.styleable.pspdf__ActionMenu_pspdf__fixedActionsIconBackground, ThemeUtils.resolveThemeColor(getContext(), R.attr.colorPrimary, R.color.pspdf__color));
        a.recycle();

        ActionMenuConfig config = new ActionMenuConfig(getContext());
        titleView = new ActionMenuTitleView(getContext(), config);
        // Index 0 puts the title ahead of the children already defined in the layout.
        actionMenuContentView.addView(titleView, 0);
        // This is the default title until setTitle replaces or hides it.
        titleView.setTitle(R.string.pspdf__share);

        // Add the correct background to the view and include the corner radius.
        int cornerRadius = config.getCornerRadius() + 2;
        // The first four radii get the config radius plus 2 and the last four get 0; a config
        // radius of 8 gives 10, 10, 10, 10, 0, 0, 0, 0.
        DimensionUtils.setRoundedBackground(actionMenuContentView, backgroundColor,
                new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});

        // Fixed items get the tinted circle behind their icons; the standard adapter below passes
        // 0, so its icons get none.
        fixedAdapter = new ActionMenuAdapter(createItemListener(), fixedIconBackgroundColor, labelColor);
        fixedRecyclerView = setupRecyclerView(actionMenuContentView, R.id.pspdf__fixed_menu_recycler_view, fixedAdapter);
        fixedRecyclerView.setBackgroundColor(fixedPanelBackgroundColor);

        standardAdapter = new ActionMenuAdapter(createItemListener(), 0, labelColor);
        standardRecyclerView = setupRecyclerView(actionMenuContentView, R.id.pspdf__standard_menu_recycler_view, standardAdapter);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setFitsSystemWindows(true);
    }

    /**
     * Forward any clicks on this menu.
     */
    @NonNull
    private ActionMenuAdapter.ActionMenuItemListener createItemListener() {
        // Each call builds a new listener, and both forward to the same host methods, so the host
        // is not told which grid an item came from.
        return new ActionMenuAdapter.ActionMenuItemListener() {
            @Override
            public void onItemClick(@NonNull ActionMenuItem item) {
                host.onActionMenuItemClicked(item);
            }

            @Override
            public boolean onItemLongClick(@NonNull ActionMenuItem item) {
                return host.onActionMenuItemLongClicked(item);
            }
        };
    }

    private RecyclerView setupRecyclerView(@NonNull View actionMenuContentView,
                                           @IdRes int recyclerViewId,
                                           @NonNull ActionMenuAdapter adapter) {
        RecyclerView recyclerView = actionMenuContentView.findViewById(recyclerViewId);
        // Nested scrolling is disabled for each grid, so its scrolls are not dispatched to a
        // nested scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // The 120 dp value is converted to pixels for the current display density before it
        // reaches the auto-span layout manager.
        recyclerView.setLayoutManager(new AutoSpanGridLayoutManager(getContext(), DimensionUtils.dpToPx(getContext(), 120)));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** Updates the menu items with a new set of {@link ActionMenuItem}s. */
    public void setItems(List<ActionMenuItem> items) {
        List<ActionMenuItem> fixedItems = new ArrayList<>();
        List<ActionMenuItem> standardItems = new ArrayList<>();
        // Items keep their input order within each group.
        for (ActionMenuItem item : items) {
            if (item.getItemType() == ActionMenuItem.MenuItemType.FIXED) {
                fixedItems.add(item);
            } else {
                standardItems.add(item);
            }
        }

        fixedAdapter.setItems(fixedItems);
        // GONE rather than INVISIBLE, so an empty group takes no space in the panel.
        fixedRecyclerView.setVisibility(fixedItems.isEmpty() ? GONE : VISIBLE);

        standardAdapter.setItems(standardItems);
        standardRecyclerView.setVisibility(standardItems.isEmpty() ? GONE : VISIBLE);
    }

    /** Helper method to update the title of the menu. Will hide the view if {@code null}. */
    public void setTitle(@Nullable String title) {
        // null only hides the title row and leaves the previous text in place; a later non-null
        // title shows the row again.
        if (title == null) {
            titleView.setVisibility(GONE);
            return;
        }
        titleView.setVisibility(VISIBLE);
        titleView.setTitle(title);
    }

    /**
     * Only VISIBLE counts, so a GONE or INVISIBLE title reports a height of 0.
     */
    public int getTitleHeight() {
        if (titleView.getVisibility() == VISIBLE) {
            return titleView.getTitleHeight();
        } else {
            return 0;
        }
    }
}
