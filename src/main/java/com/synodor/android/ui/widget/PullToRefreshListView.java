package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView with a text header that responds to pulling down from the top. Every touch is also
 * passed to each OnTouchResponder.
 */
public class PullToRefreshListView extends ListView implements View.OnTouchListener {
	private final int DISTANCE_RELEASE_TO_REFRESH = 200; // Distance to release
	// to refresh
	private final int DISTANCE_PULL_TO_REFRESH = 20; // Distance to pull down to
	// refresh
	private final int INIT_Y_DEFAULT = 0;
	/**
	 * 0 means no start point yet; the start is taken on the first move while the list is at the
	 * top.
	 */
	private float initY = INIT_Y_DEFAULT;
	public boolean isLoading = false;

	private OnRefreshListener mOnRefreshListener;
	private List<OnTouchResponder> mOnTouchResponders;

	private TextView headerTextView; // The header view
	private boolean toLoad = false;
	private String strPullToRefresh = "Pull to refresh";
	private String strReleaseToRefresh = "Release to refresh";
	private String strLoading = "Loading...";

	public void setStrPullToRefresh(String strPullToRefresh) {
		this.strPullToRefresh = strPullToRefresh;
	}

	public void setStrReleaseToRefresh(String strReleaseToRefresh) {
		this.strReleaseToRefresh = strReleaseToRefresh;
	}

	public void setStrLoading(String strLoading) {
		this.strLoading = strLoading;
	}

	Context context;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init( Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerTextViewHolder = inflater.inflate(R.layout.ref_list_header, null);
		headerTextView = headerTextViewHolder.findViewById(R.id.header_text);
		headerTextView.setVisibility(GONE);
		// The header is added in the constructor, before any adapter, so getAdapter later returns
		// a HeaderViewListAdapter.
		addHeaderView(headerTextViewHolder);
		mOnTouchResponders = new ArrayList<>();
		setOnTouchListener(this);
	}

	@Override
	public void invalidateViews() {
		super.invalidateViews();
		int firstPos = getFirstVisiblePosition();
		if (firstPos == 0)
			refreshComplete();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The pull states run only with a refresh listener set; responders get events either way.
		if (mOnRefreshListener != null) {
			int action = event.getAction();
			switch (action) {

			case MotionEvent.ACTION_CANCEL:

				// A cancelled gesture never starts a refresh; the header hides unless a refresh
				// is already running.
				if (!isLoading)
					hideHeader(strPullToRefresh);

				break;

			case MotionEvent.ACTION_UP:

				// Releasing while armed starts the refresh; otherwise the header hides unless a
				// refresh is already running.
				if (toLoad)
					refreshing(); // Loads the data behind this
													// screen
				else if (!isLoading)
					hideHeader(strPullToRefresh);

				break;

			case MotionEvent.ACTION_MOVE:

				if (isLoading)
					break;

				// Distances are pixels from the start point: 200 or more arms a refresh, 20 or
				// more shows the pull text, and moving above the start hides the header and
				// resets.
				if (getFirstVisiblePosition() == 0) {
					if (initY == INIT_Y_DEFAULT) {
						initY = event.getY();
					}

					if ((event.getY() - initY) >= DISTANCE_RELEASE_TO_REFRESH) {
						releaseToRefresh();
					} else if ((event.getY() - initY) >= DISTANCE_PULL_TO_REFRESH) {
						pullToRefresh();
					} else if (event.getY() < initY) {
						hideHeader(strPullToRefresh);
					}
				}

			}
		}

		for (OnTouchResponder onTouchResponder : mOnTouchResponders) {
			onTouchResponder.onTouch(v, event);
		}
		// Returning false leaves the ListView's own scrolling untouched.
		return false;
	}

	/**
	 * Tells your activity the header is ready for a release
	 */
	public void releaseToRefresh() {
		toLoad = true;
		showHeader(strReleaseToRefresh);
	}

	/**
	 * Tells your activity the header is ready to pull down
	 */
	public void pullToRefresh() {
		toLoad = false;
		showHeader(strPullToRefresh);
	}

	/**
	 * Shows the header
	 */
	public void showHeader(String headerText) {

		headerTextView.setVisibility(VISIBLE);
		headerTextView.setText(headerText);
	}

	/**
	 * Tells your activity to start refreshing
	 */
	public void refreshing() {
		isLoading = true;
		toLoad = false;
		showHeader(strLoading);
		onRefresh();
	}

	/**
	 * Hide the header
	 * 
	 * @param headerText
	 *            pass null to only reset the state and leave the header as it is
	 */
	public void hideHeader(String headerText) {
		initY = INIT_Y_DEFAULT;
		isLoading = false;
		toLoad = false;

		if (headerText != null) {
			headerTextView.setVisibility(GONE);
			headerTextView.setText(strPullToRefresh);
		}
	}

	/**
	 * Calls the refresh listener if it exists
	 */
	public void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Some additional settings to set the state of the refreshing widget
	 */
	public void refreshComplete() {
		isLoading = false;
		initY = INIT_Y_DEFAULT;
		hideHeader(strPullToRefresh);
	}

	/**
	 * Called when the refresh is finished The only thing this does for you is
	 * ensure that the header is in the correct state
	 */
	public void onRefreshComplete() {
		int firstPos = getFirstVisiblePosition();
		if (firstPos == 0) {
			invalidateViews();
			refreshComplete();
		}
	}

	public void notifyDataSetChanged() {
		if (getFirstVisiblePosition() == 0) {
			refreshComplete();
		}
		// Works only with the header adapter from init wrapping a BaseAdapter; any other adapter
		// throws ClassCastException here.
		BaseAdapter baseAdapter = (BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter();
		baseAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the pull to refresh listener
	 * 
	 * @param onRefreshListener
	 *            The listener which will receive events
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	public void removeOnRefreshListener() {
		this.mOnRefreshListener = null;
	}

	public void addOnTouchResponder(OnTouchResponder onTouchResponder) {
		mOnTouchResponders.add(onTouchResponder);
	}

	public void removeOnTouchResponder(OnTouchResponder onTouchResponder) {
		mOnTouchResponders.remove(onTouchResponder);
	}

	public interface OnRefreshListener {

		public void onRefresh();
	}

	public interface OnTouchResponder {

		void onTouch(View v, MotionEvent event);
	}

}
