/*
 * Shows document info groups as list rows, and hides empty content unless editing is on. setItems
 * keeps a private list, and each notifyDataSetChanged rebuilds a filtered list from it. getCount,
 * getItem and getView all index that filtered list, so positions refer to visible groups only. The
 * editable flag is shared by the filter and the row builder: switching it rebuilds the filter. In
 * edit mode every group and field is shown, and text watchers write edits straight back into the
 * DocumentInfoItem objects.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for displaying list of a {@link TypedGroup}.
 */
@SuppressLint("InflateParams")
public final class DocumentInfoAdapter extends ArrayAdapter<TypedGroup> implements DocumentInfoView.EditableAdapter {
    /**
     * Full group list as given to setItems; filteredItems is derived from it and must be rebuilt
     * through notifyDataSetChanged whenever it or editable changes.
     */
    private List<TypedGroup> items;
    private List<TypedGroup> filteredItems;
    private DocumentInfoStyle documentInfoStyle;
    private boolean editable = false;

    public DocumentInfoAdapter(@NonNull final Context context) {
        // Resource id 0 is passed because getView inflates its own layouts, and rows come from
        // filteredItems through the overridden getItem and getCount.
        super(context, 0);
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();

        documentInfoStyle = new DocumentInfoStyle(context);
    }

    /**
     * Position counts within the filtered list, so it must be below getCount(); larger positions
     * throw from List.get.
     */
    private TypedGroup getItemAt(final int position) {
        return filteredItems.get(position);
    }

    @Override
    public final TypedGroup getItem(final int position) {
        return getItemAt(position);
    }

    @NonNull
    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so the item views
        // added below never pile up in a recycled container.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__document_info_group, parent, false);
        final TypedGroup tGroup = getItemAt(position);
        if (items.isEmpty() || tGroup == null) {
            return view;
        }
        final int type = tGroup.getType();
        // Picks the group icon from the style by type; any type other than TYPE_3 and TYPE_2 falls
        // back to the type1 icon, which is stored on the group as its index and drawn tinted
        // below.
        if (type == TypedGroup.TypeKind.TYPE_3) {
            tGroup.setIndex(documentInfoStyle.type3Icon);
        } else if (type == TypedGroup.TypeKind.TYPE_2) {
            tGroup.setIndex(documentInfoStyle.type2Icon);
        } else {
            tGroup.setIndex(documentInfoStyle.type1Icon);
        }
        final TextView title = view.findViewById(R.id.pspdf__document_info_group_title);
        if (title != null) {
            title.setText(tGroup.getTitle());
            title.setTextColor(documentInfoStyle.groupTitleColor);
        }
        final ImageView icon = view.findViewById(R.id.pspdf__document_info_group_icon);
        if (icon != null) {
            icon.setImageDrawable(DimensionUtils.tintDrawable(
                    ContextCompat.getDrawable(getContext(), tGroup.getIndex()),
                    documentInfoStyle.groupIconColor));
        }
        final LinearLayout container = view.findViewById(R.id.pspdf__document_info_group_content_layout);
        // Each shown field becomes one inflated item row. When not editing, fields with null or
        // empty values are skipped, but a group reaching here still has at least one row because
        // the filter drops groups whose values are all empty.
        for (final DocumentInfoItem typedValue : tGroup.getItems()) {
            // We display an editable field or non-editable field with a value only.
            boolean hidden = !editable && TextUtils.isEmpty(typedValue.getValue());
            if (!hidden) {
                final View item = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__document_info_item, parent, false);
                final TextView lbl = item.findViewById(R.id.pspdf__document_info_item_title);
                lbl.setText((typedValue.getName()));
                lbl.setTextColor(documentInfoStyle.itemTitleColor);
                // Init value
                final EditText val = item.findViewById(R.id.pspdf__document_info_item_label);
                // A field is editable only when the adapter is in edit mode and the item itself is
                // enabled, so disabled items stay read-only even while editing.
                val.setEnabled(editable && typedValue.isEnabled());
                // The watcher is attached before setText, so the setText call below also fires it
                // and writes the same text back into the item; later keystrokes update the item in
                // place, which is how edits reach the groups returned by getItems.
                val.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public final void afterTextChanged(@NonNull Editable s) {
                        typedValue.setValue(s.toString());
                    }
                });
                val.setText(typedValue.getValue());
                val.setTextColor(documentInfoStyle.itemValueColor);
                // Enabled items show the not-set string as hint when empty, disabled ones show a
                // dash.
                val.setHint(typedValue.isEnabled() ? getContext().getString(R.string.pspdf__document_info_not_set) : "-");
                val.setHintTextColor(documentInfoStyle.itemHintColor);
                container.addView(item);
            }
        }
        return view;
    }


    public final void setStyle(final DocumentInfoStyle documentInfoStyle) {
        this.documentInfoStyle = documentInfoStyle;
        notifyDataSetChanged();
    }

    @Override
    public final void setItems(@NonNull final List<TypedGroup> items) {
        // The given list is copied, so later changes to the caller's list do not reach the adapter
        // until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public final List<TypedGroup> getItems() {
        // Returns a copy of the unfiltered list, so hidden groups are included; the copy is
        // shallow, so the groups and their items are the adapter's own objects.
        return new ArrayList<>(items);
    }

    @Override
    public final void enableEditing() {
        editable = true;
        notifyDataSetChanged();
    }

    @Override
    public final void disableEditing() {
        editable = false;
        notifyDataSetChanged();
    }

    @Override
    public final boolean isEditable() {
        return editable;
    }

    @Override
    public final void notifyDataSetChanged() {
        filteredItems.clear();
        for (TypedGroup typedGroup : items) {
            // A group starts as non-empty when editable, so in edit mode every group is kept.
            // Otherwise it stays empty only while every value is empty: values "" then "A" give
            // true, then false, so the group is kept; a group with no items stays empty and is
            // dropped.
            boolean empty = !editable;
            for (DocumentInfoItem typedValue : typedGroup.getItems()) {
                empty &= TextUtils.isEmpty(typedValue.getValue());
            }
            if (!empty) {
                filteredItems.add(typedGroup);
            }

        }
        // The filter is rebuilt before the base notification so the list re-queries getCount and
        // getItem against the new filtered list.
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() { return filteredItems.size(); }
}
