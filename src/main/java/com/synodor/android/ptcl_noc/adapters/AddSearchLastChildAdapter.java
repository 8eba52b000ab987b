package com.synodor.android.ptcl_noc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Same row layout and check behaviour as the child adapter: the tag name in the theme colour, with
 * a green check only for checked tags. Rows are built from the list given to setData, which stores
 * the reference without copying and does not notify the view. The constructor takes no click
 * callback.
 */
public class AddSearchLastChildAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    private List<StandardizeTag> STagArray;
    OnClickStore onClickStore;

    public interface OnClickStore{
        void onClickText(StandardizeTag stag);
    }

    /**
     * Inflater is fetched once here; the list starts empty, so the count is 0 until setData.
     */
    public AddSearchLastChildAdapter(Context context) {
        this.context = context;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StandardizeTag STag = getItem(position);

        ViewHolder holder;

        // Lookups, theme colour and font run only when a row is first inflated; recycled rows
        // reuse the holder kept in the view's tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.region_items, parent, false);
            holder = new ViewHolder();
            holder.titleTV = convertView.findViewById(R.id.title_tv);

            holder.titleTV.setTextColor(ThemeUtil.getThemeColor(context));
            holder.rightArrow = convertView.findViewById(R.id.right_arrow);

            applyStyles(holder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleTV.setText(STag.getName());
        holder.rightArrow.setVisibility(View.GONE);
        holder.rightArrow.setImageResource(R.drawable.ic_check_green);
        // The final visibility depends only on isChecked: a checked tag shows the check and any
        // other tag hides it, even in a recycled row.
        if (STag.isChecked()){
            holder.rightArrow.setVisibility(View.VISIBLE);
        } else {
            holder.rightArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void applyStyles(ViewHolder holder) {
        StylesConfig.applyRegularLargeFont(holder.titleTV);
    }

    /**
     * Gives getCount and getItem(int) one shared path to the current list.
     */
    private List<StandardizeTag> getItem() {
        return STagArray;
    }

    /**
     * Replaces the list by reference; a null list would fail in getCount.
     */
    public void setData(List<StandardizeTag> STags) {
        this.STagArray = STags;
    }

    private class ViewHolder {
        TextView titleTV;
        ImageView rightArrow;
    }
}
