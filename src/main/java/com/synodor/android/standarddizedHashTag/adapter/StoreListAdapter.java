/*
 * Backs a list of tag rows with a plain list that the caller fills through setData. getCount and
 * getItem read it through the private no-argument getItem. getView inflates or recycles a row,
 * shows the tag's name and passes taps on the name to the OnClickStore callback. Until setData is
 * called the list is empty, so no rows appear.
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

public class StoreListAdapter extends BaseAdapter {

    private List<StandardizeTag> STagArray;
    private Context context;
    private LayoutInflater layoutInflater;
    OnClickStore onClickStore;
    public interface OnClickStore{
        void onClickText(StandardizeTag store);

    }
    public StoreListAdapter(Context context, OnClickStore onClickStore) {
        this.context = context;
        this.onClickStore=onClickStore;
        // The inflater is fetched once here and reused for every newly inflated row.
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
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final StandardizeTag item = getItem(position);
        final ViewHolder holder;

        // A null convertView means no recycled row is available. The holder built here is stored
        // as the view's tag, so recycled rows skip findViewById and the one-time colour and font
        // setup.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.region_items, parent, false);
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.titleTV = convertView.findViewById(R.id.title_tv);
            viewHolder.titleTV.setTextColor(ThemeUtil.getThemeColor(context));
            viewHolder.rightArrow = convertView.findViewById(R.id.right_arrow);
            applyStyles(viewHolder);
            convertView.setTag(viewHolder);
            holder = viewHolder;

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTV.setText(item.getName());
        holder.rightArrow.setVisibility(View.GONE);

            // The listener is set again on every call, including recycled rows, so a tap reports
            // the item currently bound to this row rather than the one it first showed.
            holder.titleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onClickStore.onClickText(item);

                }
            });


        return convertView;
    }

    private void applyStyles(ViewHolder viewHolder) {
        StylesConfig.applyRegularLargeFont(viewHolder.titleTV);
    }

    private class ViewHolder {

        TextView titleTV;

        View rightArrow;
    }

    /**
     * Keeps the given list itself without copying it; the caller must call notifyDataSetChanged
     * for the view to refresh.
     */
    public void setData(List<StandardizeTag> modelL) {
        STagArray = modelL;
    }

    private List<StandardizeTag> getItem() {
        return STagArray;
    }
}
