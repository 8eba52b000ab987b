/*
 * Adapts a list of ItemBinder objects to an ArrayAdapter, where each binder builds its own row
 * view and reports its own view type. Only LikeDrawerContent rows expose a user id and type; any
 * other binder yields null for both and is shown as a disabled row.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.synodor.android.ui.binders.ItemBinder;
import com.synodor.android.ui.binders.LikeDrawerContent;

import java.util.List;

public class DetailViewAdapter extends ArrayAdapter<ItemBinder> {

    public enum RowType {
        LIKE_CONTENT,
    }

    private List<ItemBinder> itemBinders;

    public List<ItemBinder> getItemBinders() {
        return itemBinders;
    }

    public void setItemBinders(List<ItemBinder> itemBinders) {
        this.itemBinders = itemBinders;
    }

    public DetailViewAdapter(Context context, List<ItemBinder> elements) {
        super(context, 0, elements);
        itemBinders = elements;
    }

    @Override
    public int getViewTypeCount() {
        // The enum has one constant, so each binder's getViewType must return 0.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return itemBinders.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed on so the binder can reuse it; parent is not used.
        return itemBinders.get(position).getView(convertView);
    }

    @Override
    public int getCount() {
        return itemBinders.size();
    }

    @Override
    public ItemBinder getItem(int position) {
        return itemBinders.get(position);
    }

    public String getUserId(int position) {
        ItemBinder itemBinder = getItem(position);
        if (itemBinder instanceof LikeDrawerContent) {
            return ((LikeDrawerContent) itemBinder).getUserId();
        }
        return null;
    }

    public String getType(int position) {
        ItemBinder itemBinder = getItem(position);
        if (itemBinder instanceof LikeDrawerContent) {
            return ((LikeDrawerContent) itemBinder).getType();
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is clickable only when its binder is a LikeDrawerContent with a non-null user id.
        return getUserId(position) != null;
    }
}
