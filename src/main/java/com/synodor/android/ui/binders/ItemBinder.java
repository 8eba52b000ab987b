/*
 * Contract for list rows: a view type code and a built view.
 */
package com.synodor.android.ui.binders;

import android.view.View;

public interface ItemBinder {
    int getViewType();
    View getView(View view);
}
