/*
 * Feeds an Android list with a flat sequence of rows built from annotations. rebuildItems walks
 * the stored annotations in order and inserts a page header row wherever the page index changes,
 * followed by one row per annotation. getView binds each row's title, info line and icon into a
 * recycled view through a holder kept in the view's tag, and it shows a delete button only on
 * annotation rows. A delete tap is only reported to the listener, so the caller must call
 * removeAnnotation to drop the row. The text color set through setTextColor is used for row titles
 * and as the fallback icon tint.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.ColorStringUtils;
import com.pspdfkit.framework.utilities.ColorUtils;
import com.pspdfkit.framework.utilities.DateFormatUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AnnotationListAdapter extends BaseAdapter {

    /**
     * Receives the annotation of the row whose delete button was tapped.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(Annotation annotation);
    }

    /**
     * One row of the list. getView hides the title, info or icon view whenever the matching getter
     * returns null.
     */
    public interface ListItem {

        Annotation getAnnotation();

        String getTitle();

        String getInfo();

        Drawable getIcon();

    }

    /**
     * Header row placed before a run of annotations from the same page; it carries no annotation,
     * so getView never shows a delete button on it.
     */
    private final class PageHeaderItem implements ListItem {

        private final int pageIndex;

        PageHeaderItem(final int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public Annotation getAnnotation() {
            return null;
        }

        @Override
        public String getTitle() {
            // The stored page index is 0-based but is shown 1-based, so index 2 is shown as page
            // 3.
            return DateFormatUtils.getString(context, R.string.pspdf__annotation_list_page,
                    null, new Object[]{pageIndex + 1});
        }

        @Override
        public String getInfo() {
            return null;
        }

        @Override
        public Drawable getIcon() {
            return null;
        }

    }


    /**
     * Row for one annotation; title, info and icon are computed again on every getView call and
     * are not cached.
     */
    public final class AnnotationItem implements ListItem {

        private final Annotation annotation;

        AnnotationItem(final Annotation annotation) {
            this.annotation = annotation;
        }

        @Override
        public Annotation getAnnotation() {
            return annotation;
        }

        @Override
        public String getTitle() {
            return AnnotationUtils.getAnnotationDisplayText(context, annotation);
        }

        @Override
        public String getInfo() {
            final String creator = annotation.getCreator();
            final Date annotationDate = annotation.getCreatedDate();
            String date = null;
            String time = null;

            // With no creation date, only the creator can contribute to the info line. Date and
            // time use the device's medium date format and time format from the context.
            if (annotationDate != null) {
                final java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
                final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                date = dateFormat.format(annotationDate);
                time = timeFormat.format(annotationDate);
            }

            // Returns null rather than an empty string so that getView hides the info line
            // entirely.
            if (TextUtils.isEmpty(creator) && TextUtils.isEmpty(date) && TextUtils.isEmpty(time)) {
                return null;
            } else {
                return ColorStringUtils.join(", ", creator, date, time);
            }
        }

        @Override
        public Drawable getIcon() {
            // Tint the icon of the annotation if possible.
            Drawable icon = null;
            final Integer iconResource = AnnotationUtils.getAnnotationIconResource(annotation);
            if (iconResource != null) {
                icon = AppCompatResources.getDrawable(context, iconResource);
                if (icon != null) {
                    // mutate keeps the tint from leaking into other drawables loaded from the same
                    // resource.
                    icon.mutate();
                    int iconColor = AnnotationUtils.getAnnotationColor(annotation);
                    // A color of 0 is treated as no annotation color, so the row text color is
                    // used instead; that is itself 0 until setTextColor is called.
                    if (iconColor == 0) {
                        iconColor = textColor;
                    }
                    icon = DimensionUtils.tintDrawable(icon, iconColor);
                }
            }
            return icon;
        }
    }

    /**
     * Caches a row's child views so findViewById runs only once per inflated row.
     */
    private static final class ItemViewHolder {

        ImageView icon;

        TextView title;

        TextView info;

        ImageButton deleteButton;

        ItemViewHolder(View root) {
            icon = root.findViewById(R.id.pspdf__annotation_list_item_icon);
            title = root.findViewById(R.id.pspdf__annotation_list_item_title);
            info = root.findViewById(R.id.pspdf__annotation_list_item_info);
            deleteButton = root.findViewById(R.id.pspdf__annotation_list_delete);
        }

    }

    private final Context context;

    private final LayoutInflater inflater;

    private final OnItemRemovedListener listener;

    /**
     * Source list in insertion order; items is derived from it and rebuilt after each change.
     */
    private final List<Annotation> annotations = new ArrayList<>();

    private final List<ListItem> items = new ArrayList<>();

    @Nullable
    private PdfConfiguration configuration;

    @ColorInt
    private int textColor;

    @ColorInt
    private int subtitleColor;

    @Nullable
    private Drawable iconOverride;

    private boolean deleteVisible;

    public AnnotationListAdapter(final Context context, final OnItemRemovedListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setConfiguration(final PdfConfiguration configuration) {
        this.configuration = configuration;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever rows are rebuilt.
        return position;
    }

    @Nullable
    public ListItem getListItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pspdf__outline_pager_annotation_list_item, null);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        // Update the item values.
        final ListItem item = getListItem(position);
        // Out-of-range positions yield null instead of a view.
        if (item == null) return null;

        // Set the title and make it ellipsize at the right position depending on the
        // text direction.
        final String title = item.getTitle();
        viewHolder.title.setText(title);
        viewHolder.title.setTextColor(textColor);
        // In right-to-left layouts the title is truncated at its start instead of its end.
        viewHolder.title.setEllipsize(DimensionUtils.isRtl(context) ? TextUtils.TruncateAt.START : TextUtils.TruncateAt.END);
        viewHolder.title.setVisibility(title == null ? View.GONE : View.VISIBLE);

        // Update the info string to show additional information about the item.
        final String info = item.getInfo();
        viewHolder.info.setText(info);
        viewHolder.info.setTextColor(subtitleColor);
        viewHolder.info.setVisibility(info == null ? View.GONE : View.VISIBLE);

        final Drawable icon = item.getIcon();
        viewHolder.icon.setImageDrawable(icon);
        viewHolder.icon.setVisibility(icon == null ? View.GONE : View.VISIBLE);

        if (item.getAnnotation() != null) {
            // The button can be visible even when editing is not permitted; in that case it is
            // simply given no click action.
            viewHolder.deleteButton.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
            // Make sure deletion of the annotation is allowed.
            if (deleteVisible && configuration != null && Modules.getEditingPermissions().isEditable(configuration, item.getAnnotation().getType())) {
                viewHolder.deleteButton.setOnClickListener(v -> onDeleteClicked(item, v));
            } else {
                // A recycled view must not keep the delete action of another item.
                viewHolder.deleteButton.setOnClickListener(null);
            }

            // Once set, the override image is applied to the delete button of every annotation
            // row.
            if (iconOverride != null) {
                viewHolder.deleteButton.setImageDrawable(iconOverride);
            }
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void onDeleteClicked(ListItem item, View view) {
        listener.onItemRemoved(item.getAnnotation());
    }

    public int getAnnotationCount() {
        return annotations.size();
    }

    public void addAnnotations(final List<Annotation> annotations) {
        this.annotations.addAll(annotations);
        rebuildItems();
    }

    public void removeAnnotation(final Annotation annotation) {
        // List.remove removes only the first element equal to the argument.
        this.annotations.remove(annotation);
        rebuildItems();
    }

    /**
     * Headers are inserted only where the page changes between neighbours, and the list is not
     * sorted first. For example, pages 0, 0, 1, 0 give: header 1, two rows, header 2, one row,
     * header 1, one row. An annotation with a negative page index gets no header and does not
     * reset the current page.
     */
    private void rebuildItems() {
        this.items.clear();
        int currentPageNum = -1;
        for (final Annotation annotation : this.annotations) {
            final int pageNum = annotation.getPageIndex();
            if (pageNum != currentPageNum && pageNum >= 0) {
                items.add(new PageHeaderItem(pageNum));
                currentPageNum = pageNum;
            }
            items.add(new AnnotationItem(annotation));
        }
        notifyDataSetChanged();
    }

    /**
     * Both lists are cleared together so getCount and getAnnotationCount drop to zero at once.
     */
    public void clear() {
        items.clear();
        annotations.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so the new colors appear only when rows are bound again. The
     * subtitle color is always derived from the text color.
     */
    public void setTextColor(final @ColorInt int textColor) {
        this.textColor = textColor;
        this.subtitleColor = ColorUtils.deriveSubtitleColor(textColor);
    }

    public void setIconOverride(final Drawable iconOverride) {
        this.iconOverride = iconOverride;
    }

    public void setDeleteVisible(final boolean visible) {
        // Notifies only on an actual change, which avoids needless rebinding of all rows.
        if (visible != deleteVisible) {
            this.deleteVisible = visible;
            notifyDataSetChanged();
        }
    }

}
