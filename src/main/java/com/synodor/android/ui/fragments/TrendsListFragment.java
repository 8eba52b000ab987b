/*
 * Shows a list of trending tags with a dropdown that picks a time range (today, this week or this
 * month) and reloads the list for that range. onCreateView builds the views and an adapter over
 * trendsArrayList, then registers the fragment as the trends manager callback. The range buttons
 * call loadTrends and show a progress layout. Results arrive through onTrendsLoadSuccess or
 * onTrendsLoadError, which hide the progress layout and show or hide the "no trends" text by list
 * size. Tapping a row applies its name as a hashtag filter through ConvoMain.
 */
package com.synodor.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.TrendsManagerCallback;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.adapter.TrendsListAdapter;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class TrendsListFragment extends ConvoBaseFragment implements TrendsManagerCallback {

    private ImageView backBtn;
    private TextView titleTV;
    private TextView filter_TV;
    private TextView today;
    private TextView week;
    private TextView month;
    private TextView notreds;
    /**
     * Tells the title tap whether option_layout is open, so a second tap closes it; every path
     * that hides the menu also resets this flag.
     */
    private boolean optionMenuShown = false;
    private RelativeLayout titleView;
    private LinearLayout option_layout;
    private RelativeLayout progress_layout;
    /**
     * Backing list shared with the adapter; success callbacks clear and refill this same object
     * instead of replacing it.
     */
    private ArrayList<TrendResponseObject> trendsArrayList;
    private ListView trends_listView;

    TrendsListAdapter trendsListAdapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trends_list, container, false);

        backBtn = rootView.findViewById(R.id.back_btn);
        titleView = rootView.findViewById(R.id.title_bar);
        titleView.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));

        titleTV = rootView.findViewById(R.id.title_tv);
        titleTV = rootView.findViewById(R.id.title_tv);
        filter_TV = rootView.findViewById(R.id.filter_TV);
        trends_listView = rootView.findViewById(R.id.trends_listview);
        today = rootView.findViewById(R.id.todaybtn);
        week = rootView.findViewById(R.id.weekbtn);
        month = rootView.findViewById(R.id.monthbtn);
        notreds = rootView.findViewById(R.id.notreds);
        option_layout = rootView.findViewById(R.id.option_layout);
        progress_layout = rootView.findViewById(R.id.progress_layout);

        titleTV.setText("TRENDING");

        trendsArrayList = new ArrayList<>();

        applyStyles();

        // Any touch on the root view that reaches this listener closes the range menu, and
        // returning true consumes the event.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                optionMenuShown = false;
                option_layout.setVisibility(View.INVISIBLE);
                return true;
            }
        });


        trends_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Object obj = adapterView.getItemAtPosition(pos);
                // Rows whose item is not a TrendResponseObject are ignored.
                if (obj instanceof TrendResponseObject) {
                    TrendResponseObject trendResponseObject = (TrendResponseObject) obj;
                    ConvoMain.applyHashTagFilter(trendResponseObject.getName());
                }
            }
        });

        // Registering here routes the results of later loads to onTrendsLoadSuccess or
        // onTrendsLoadError.
        ConvoInstanceFactory.getInstance(getActivity()).getTrendsManager().registerCallback(this);

        trendsListAdapter = new TrendsListAdapter(getActivity(), trendsArrayList);

        trends_listView.setAdapter(trendsListAdapter);

        // The list was just created empty, so the "no trends" text starts visible until a load
        // returns data.
        if (trendsArrayList.size() < 1) {
            notreds.setVisibility(View.VISIBLE);
        }


        return rootView;
    }

    private void applyStyles() {

        StylesConfig.applySemiBoldMediumFont(today);
        StylesConfig.applySemiBoldMediumFont(month);
        StylesConfig.applySemiBoldMediumFont(week);
        StylesConfig.applyRegularFont(notreds);
        StylesConfig.applyRegularFont(filter_TV);

    }

    /**
     * Hides the empty-state text, then requests trends for the given range only when a factory
     * instance exists and the session is logged in. Otherwise no request is made, and the progress
     * layout that the caller shows stays visible.
     */
    public void loadTrends(String time) {
        notreds.setVisibility(View.GONE);
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
        if (instanceFactory != null) {
            if (instanceFactory.getAppSessionManager().isLoggedIn()) {
                instanceFactory.getTrendsManager().registerCallback(this);
                instanceFactory.getTrendsManager().loadTrendswithTimeRange("", 10, time);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // One listener serves all six clickable views and dispatches on the view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.back_btn:
                        finish();
                        break;
                    case R.id.option_layout:
                        optionMenuShown = false;
                        option_layout.setVisibility(View.GONE);
                        break;
                    case R.id.title_tv:
                        if (!optionMenuShown) {
                            optionMenuShown = true;
                            option_layout.setVisibility(View.VISIBLE);
                        } else {
                            optionMenuShown = false;
                            option_layout.setVisibility(View.GONE);
                        }
                        break;

                    // Each range button closes the menu, requests trends with its range key
                    // ("today", "week" or "month"), sets the filter label and shows progress until
                    // a callback hides it.
                    case R.id.todaybtn:
                        optionMenuShown = false;
                        option_layout.setVisibility(View.GONE);
                        loadTrends("today");
                        filter_TV.setText("Today");
                        progress_layout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.weekbtn:
                        optionMenuShown = false;
                        option_layout.setVisibility(View.GONE);
                        loadTrends("week");
                        filter_TV.setText("This Week");
                        progress_layout.setVisibility(View.VISIBLE);

                        break;
                    case R.id.monthbtn:
                        optionMenuShown = false;
                        option_layout.setVisibility(View.GONE);
                        loadTrends("month");
                        filter_TV.setText("This Month");
                        progress_layout.setVisibility(View.VISIBLE);

                        break;
                }
            }
        };
        backBtn.setOnClickListener(clickListener);
        today.setOnClickListener(clickListener);
        week.setOnClickListener(clickListener);
        month.setOnClickListener(clickListener);
        titleTV.setOnClickListener(clickListener);
        option_layout.setOnClickListener(clickListener);

    }

    public ArrayList<TrendResponseObject> getTrendsArrayList() {
        return trendsArrayList;
    }

    /**
     * Appends to the existing list rather than replacing it, and hides the empty-state text when
     * the passed list has at least one item.
     */
    public void setTrendsArrayList(ArrayList<TrendResponseObject> trendsArrayList) {
        this.trendsArrayList.addAll(trendsArrayList);
        if (trendsArrayList.size() >= 1) {
            notreds.setVisibility(View.GONE);
        }
        trendsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTrendsLoadSuccess(TrendsManagerCallback callback, String tag, List<TrendResponseObject> data) {

        // Clearing and refilling the same list before binding a new adapter keeps
        // getTrendsArrayList returning the object that holds the latest data.
        trendsArrayList.clear();
        trendsArrayList.addAll(data);

        trendsListAdapter = new TrendsListAdapter(getActivity(), trendsArrayList);

        trends_listView.setAdapter(trendsListAdapter);

        progress_layout.setVisibility(View.GONE);

        // An empty result brings back the "no trends" text; a non-empty one leaves it hidden, as
        // loadTrends set it.
        if (trendsArrayList.size() < 1) {
            notreds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Load errors keep the list, hide the progress layout and show the empty-state text when the
     * list is empty.
     */
    @Override
    public void onTrendsLoadError(TrendsManagerCallback callback, String errorDesc) {
        progress_layout.setVisibility(View.GONE);
        if (trendsArrayList.size() < 1) {
            notreds.setVisibility(View.VISIBLE);
        }
    }
}
