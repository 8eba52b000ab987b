/*
 * Reports trend loading for a named group, passing the trend list on success and only the group
 * name on error.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.trendmodel.TrendResponseObject;

import java.util.List;

public interface TrendsManagerCallback
{

	void onTrendsLoadSuccess(TrendsManagerCallback trendsManagerCallback, String trendsGroup, List<TrendResponseObject> trendResponseObjectList);
	
	void onTrendsLoadError(TrendsManagerCallback trendsManagerCallback, String trendedGroup);

}
