/*
 * List adapter showing StandardizeTag entries as region_items rows, each with the tag name and a
 * green check that shows only for checked tags. setData swaps in the caller's own list reference
 * with no copy and does not call notifyDataSetChanged, so the caller must refresh the view. Text
 * colour and font are applied once per inflated row, since they are the same for every row.
 */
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

public class AddSearchChildAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    private List<StandardizeTag> STagArray;
    OnClickDistrict onClickDistrict;

    public interface OnClickDistrict{
        void onClickText(StandardizeTag stag, int position);
    }

    public AddSearchChildAdapter(Context context, OnClickDistrict onClickDistrict) {
        this.context = context;
        this.onClickDistrict = onClickDistrict;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty so getCount returns 0 before setData is called.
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StandardizeTag STag = getItem(position);

        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; its child views are then
        // looked up once and kept in the holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.region_items, parent, false);
            holder = new ViewHolder();
            holder.titleTV = convertView.findViewById(R.id.title_tv);
            holder.rightArrow = convertView.findViewById(R.id.right_arrow);

            holder.titleTV.setTextColor(ThemeUtil.getThemeColor(context));

            applyStyles(holder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTV.setText(STag.getName());
        // Visibility is set both ways on every bind, because a recycled row may still show the
        // previous tag's check; for example, an unchecked tag bound into a checked row gets GONE.
        holder.rightArrow.setImageResource(R.drawable.ic_check_green);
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
     * The no-argument overload returns the whole backing list, unlike the public getItem(int).
     */
    private List<StandardizeTag> getItem() {
        return STagArray;
    }

    public void setData(List<StandardizeTag> STags) {
        // Must not be null, since getCount calls size() on it directly.
        this.STagArray = STags;
    }

    private class ViewHolder {
        TextView titleTV;
        ImageView rightArrow;
    }
}
