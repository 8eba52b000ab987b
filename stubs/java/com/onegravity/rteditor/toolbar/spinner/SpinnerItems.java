/*
 * Stand-in for com.onegravity.rteditor.toolbar.spinner.SpinnerItems of the Android-RTEditor
 * library, which no registry serves (README, "Stand-ins"): the items a toolbar picker offers, in
 * order.
 */
package com.onegravity.rteditor.toolbar.spinner;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItems<T> {

    private final List<T> items = new ArrayList<>();

    public SpinnerItems<T> add(T item) {
        items.add(item);
        return this;
    }

    public List<T> getItems() {
        return items;
    }
}
