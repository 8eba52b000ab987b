/*
 * Adapter for the top level of a tag list, showing each StandardizeTag name with an arrow only
 * when the tag has child tags. Rows reuse the region_items layout through a holder, and setGroups
 * swaps in the caller's list by reference without notifying the view.
 */
package com.synodor.android.ptcl_noc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class AddSearchParentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    private List<StandardizeTag> STagArray;

    public AddSearchParentAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty so the list shows no rows until setGroups is called.
        STagArray = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return getItem().size();
    }

    @Override
    public StandardizeTag getItem(int position) {
        return getItem().get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StandardizeTag STag = getItem(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.region_items, parent, false);
            holder = new ViewHolder();
            holder.titleTV = convertView.findViewById(R.id.title_tv);
            holder.rightArrow = convertView.findViewById(R.id.right_arrow);

            applyStyles(holder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTV.setText(STag.getName());
        // Unlike the child adapters, the theme colour is applied on every bind and not only when a
        // row is inflated.
        holder.titleTV.setTextColor(ThemeUtil.getThemeColor(context));

        // For example, a tag with three child tags shows the arrow and one with an empty list
        // hides it; getChildTags must not return null.
        holder.rightArrow.setVisibility(STag.getChildTags().size() > 0 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    private void applyStyles(ViewHolder holder) {
        StylesConfig.applyRegularLargeFont(holder.titleTV);
    }

    private List<StandardizeTag> getItem() {
        return STagArray;
    }

    /**
     * Must not be null, since getCount reads its size directly.
     */
    public void setGroups(List<StandardizeTag> STags) {
        this.STagArray = STags;
    }

    private class ViewHolder {
        /**
         * Held as a plain View because only its visibility is changed.
         */
        View rightArrow;
        TextView titleTV;
    }
}
