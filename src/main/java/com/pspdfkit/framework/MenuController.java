/*
 * Fills and refreshes an Android options menu from a MenuProvider. bindMenu rebuilds the menu from
 * scratch, while updateMenuState only refreshes icons, enabled flags and visibility. bindMenu must
 * therefore run first, or the updates find no items.
 */
package com.pspdfkit.framework;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

public final class MenuController {
    private boolean itemsVisible = true;
    private final ItemIdGenerator itemIdGenerator;
    private final MenuProvider provider;

    public interface ItemIdGenerator {
        List<Integer> onGenerateMenuItemIds(List<Integer> list);
    }

    public interface MenuProvider {
        Drawable getIcon(int itemId);

        List<Integer> getItemIds();

        String getTitle(int itemId);

        boolean isItemEnabled(int itemId);
    }

    public MenuController(MenuProvider menuProvider, ItemIdGenerator itemIdGenerator) {
        this.provider = menuProvider;
        this.itemIdGenerator = itemIdGenerator;
    }

    public final boolean bindMenu(Menu menu) {
        menu.clear();
        // The generator receives the provider's ids and returns the ids to add, in menu order;
        // null entries are skipped.
        for (Integer itemId : this.itemIdGenerator.onGenerateMenuItemIds(this.provider.getItemIds())) {
            if (itemId != null) {
                menu.add(0, itemId.intValue(), 0, "");
            }
        }
        // Only provider ids that the generator kept are decorated; any other added id keeps an
        // empty title.
        for (Integer itemId : this.provider.getItemIds()) {
            MenuItem findItem = menu.findItem(itemId.intValue());
            if (findItem != null) {
                findItem.setTitle(this.provider.getTitle(itemId.intValue()));
                findItem.setIcon(this.provider.getIcon(itemId.intValue()));
                findItem.setEnabled(this.provider.isItemEnabled(itemId.intValue()));
                // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
                findItem.setShowAsAction(2);
            }
        }
        return true;
    }

    public final boolean updateMenuState(Menu menu) {
        for (Integer itemId : this.provider.getItemIds()) {
            MenuItem findItem = menu.findItem(itemId.intValue());
            if (findItem != null) {
                findItem.setIcon(this.provider.getIcon(itemId.intValue()));
                findItem.setEnabled(this.provider.isItemEnabled(itemId.intValue()));
            }
        }
        // Visibility set by showItems or hideItems is applied here, to every menu item, and not in
        // bindMenu.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(this.itemsVisible);
        }
        return true;
    }

    public final void showItems() {
        this.itemsVisible = true;
    }

    /**
     * Takes effect only at the next updateMenuState.
     */
    public final void hideItems() {
        this.itemsVisible = false;
    }
}
