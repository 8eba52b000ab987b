/*
 * Shows a flat list of standardized tags by name in the region_items row layout and passes taps on
 * a name to an OnClickRegion callback along with the tag and its position. Rows reuse a ViewHolder
 * kept in the view tag, and a right arrow marks tags that have child tags. setGroups replaces the
 * list reference without refreshing, so the owner must notify the adapter afterwards.
 */
package com.synodor.android.standarddizedHashTag.adapter;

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

public class RegionListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private List<StandardizeTag> STagArray;

    private Context context;
    OnClickRegion onClickRegion;

    public RegionListAdapter(Context context, OnClickRegion onClickRegion) {
        this.context = context;
        this.onClickRegion = onClickRegion;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty, so getCount is 0 until setGroups supplies data.
        this.STagArray = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return getItem().size();
    }

    @Override
    public StandardizeTag getItem(int position) {
        return getItem().get(position);
    }

    private List<StandardizeTag> getItem() {
        return STagArray;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so row ids carry no meaning.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final StandardizeTag item = getItem(position);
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
        holder.titleTV.setText(item.getName());
        // Set on every bind, so each row, recycled or new, gets the current theme color.
        holder.titleTV.setTextColor(ThemeUtil.getThemeColor(context));

        if (item.getChildTags().size() > 0) {
            holder.rightArrow.setVisibility(View.VISIBLE);
        } else {
            holder.rightArrow.setVisibility(View.GONE);
        }


        // Replaced each time a row is bound so a recycled view reports the item it now shows.
        holder.titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRegion.onClickText(item, position);
            }
        });
        return convertView;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setGroups(List<StandardizeTag> list) {
        this.STagArray = list;
    }

    private class ViewHolder {
        TextView titleTV;
        View rightArrow;
    }

    private void applyStyles(ViewHolder holder) {
        StylesConfig.applyRegularLargeFont(holder.titleTV);


    }


    public interface OnClickRegion {
        void onClickText(StandardizeTag standardizeTag, int pos);
    }
}
