/*
 * Feeds a ListView with trending tags, each row showing the name with a leading hash and a post
 * count. Rows are recycled through convertView, with their views kept in a holder stored as the
 * row tag, and the list reference can be swapped through setTrendsArray.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.R;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.List;

public class TrendsListAdapter extends BaseAdapter {
	
	private Context context;
    private List<TrendResponseObject> trendsArray;
    private LayoutInflater layoutInflater;

	

	public TrendsListAdapter(Context context,List<TrendResponseObject> trendsArray) {
		this.context = context;
		this.trendsArray=trendsArray;
		if (context != null) {
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be built before any data arrives.
		if(trendsArray == null){
			return 0;
		}
		return trendsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return trendsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.trend_list_item, parent, false);

			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.title);
			// The theme color is applied only when a row is first inflated; recycled rows keep it.
			holder.title.setTextColor(ThemeUtil.getTextColor(context));
			holder.count = convertView.findViewById(R.id.count);


		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		applyStyles(holder);
		TrendResponseObject trend = (TrendResponseObject) getItem(position);
		if (trend != null) {

				String name = trend.getName();
				// An empty name is shown as it is, without a lone hash.
				if (!trend.getName().equalsIgnoreCase("")) {
					holder.title.setText("#" + trend.getName());
				} else {
					holder.title.setText(name);
				}

			String count="";

			// A count of 1 gives "1 post", 4 gives "4 posts", and 0 or less leaves an empty
			// string, which also clears text left on a recycled row.
			if(trend.getTf()==1)
			{
				count=String.valueOf(trend.getTf()+ " post" );
			}
			else if(trend.getTf()>1)
			{
				count=String.valueOf(trend.getTf()+ " posts" );

			}

			holder.count.setText(count);




		}
		convertView.setTag(holder);
		return convertView;
	}

	private void applyStyles(ViewHolder holder) {
		StylesConfig.applySemiBoldMediumFont(holder.title);
		StylesConfig.applySmallFont(holder.count);
	}

	static class ViewHolder {
		TextView title,count;

	}

	/**
	 * Only replaces the reference; rows change only when the adapter is told to refresh, as with
	 * notifyDataSetChanged.
	 */
	public void setTrendsArray(List<TrendResponseObject> trendsArray) {
		this.trendsArray = trendsArray;
	}



}
