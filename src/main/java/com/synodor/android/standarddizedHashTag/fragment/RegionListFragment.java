/*
 * Shows every top-level label from SettingsPanelData in a searchable list. setData copies the
 * labels into arrayR, which the adapter shows, and into tempArray, the full snapshot that the
 * search bar filters from. A tap on a label with children opens the district list for that label.
 * Tapping the text of a tag not flagged as a label applies a hashtag filter instead.
 */
package com.synodor.android.standarddizedHashTag.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.standarddizedHashTag.adapter.RegionListAdapter;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.FilterBar;
import com.synodor.android.util.StylesConfig;

import java.util.ArrayList;

public class RegionListFragment extends ConvoBaseFragment implements RegionListAdapter.OnClickRegion {

    private static final String TAG = "RegionListFragment";

    private View titleBar;

    private TextView titleTV, sectionHeaderTV;

    TextView noDataTV;

    private ImageButton backBtn;

    private FilterBar filterBar;

    private ListView STagListview;

    private RegionListAdapter STagListAdapter;

    private ConvoMain parentActivity;

    private String title;

    ArrayList<StandardizeTag> arrayR;

    ArrayList<StandardizeTag> tempArray = new ArrayList<>();

    boolean isSearchEnable = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_list_fragment, container, false);
        // Data is loaded inside this call, through setData, when the adapter receives its groups.
        initUiWidgetsAndListeners(rootView);
        return rootView;
    }


    private ArrayList<StandardizeTag> setData()
    {
        arrayR = new ArrayList<>();
        arrayR.addAll(SettingsPanelData.getLabelData());
        // tempArray is a separate copy, so clearing and refilling arrayR during a search never
        // loses the full list.
        tempArray = new ArrayList<>(arrayR);
        return  arrayR;

    }

    private void initUiWidgetsAndListeners(View rootView) {

        titleBar = rootView.findViewById(R.id.title_bar);
        titleTV = rootView.findViewById(R.id.title_tv);
        backBtn = rootView.findViewById(R.id.back_btn);
        noDataTV = rootView.findViewById(R.id.noDataTV);

        sectionHeaderTV = rootView.findViewById(R.id.section_header_tv);

        // The section header stays hidden on this top-level list.
        sectionHeaderTV.setVisibility(View.GONE);


          titleTV.setText("Labels");

        filterBar = rootView.findViewById(R.id.search_bar);

        sectionHeaderTV = rootView.findViewById(R.id.section_header_tv);


        // configure groups listview
        STagListview = rootView.findViewById(R.id.groups_listview);
        STagListAdapter = new RegionListAdapter(parentActivity,this);
        STagListview.setAdapter(STagListAdapter);
        // setData rebuilds arrayR and tempArray before the adapter is given arrayR.
        STagListAdapter.setGroups(setData());
        STagListAdapter.notifyDataSetChanged();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        filterBar.setQueryChangeListener(new FilterBar.QueryChangeListener() {

            @Override
            public void onQueryChanged(String query) {

                // Case-insensitive substring match on the name against tempArray; the no-data text
                // appears only when nothing matches.
                if (query.length() > 0) {

                        arrayR.clear();
                        for (StandardizeTag model : tempArray) {
                            if (model.getName().toLowerCase().contains(query.toLowerCase())) {
                                arrayR.add(model);
                            }
                        }
                    STagListAdapter.setGroups(arrayR);
                    STagListAdapter.notifyDataSetChanged();
                    if (arrayR.size() == 0)
                    noDataTV.setVisibility(View.VISIBLE);
                    else
                        noDataTV.setVisibility(View.GONE);

                        // Recorded so a later tap maps the filtered position back to the label's
                        // place in the full list.
                        isSearchEnable = true;

                } else {
                    // Clearing the query restores all labels in their original order.
                    isSearchEnable = false;
                    arrayR.clear();
                    arrayR.addAll(tempArray);

                    STagListAdapter.setGroups(arrayR);
                    STagListAdapter.notifyDataSetChanged();
                    noDataTV.setVisibility(View.GONE);

                }
            }
        });

        STagListview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // i is the row in arrayR as currently shown.
               OnclickItem(i);
            }
        });

        STagListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            int prevFirstVisibleItem = -1;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                if (prevFirstVisibleItem != firstVisibleItem && firstVisibleItem % 5 ==0) {
                    prevFirstVisibleItem = firstVisibleItem;
                }
            }
        });

        applyStyles();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreateView, so the adapter built there receives this activity.
        this.parentActivity = (ConvoMain) activity;
    }

    private void applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar);

        StylesConfig.applyHeaderStyle(titleTV);

    }

    @Override
    public void onClickText(StandardizeTag model, int pos) {

        if(!model.getIs_lable()){

            // Non-label tags here always pass false as the last argument.
            ConvoMain.applyHashTagFilter(model.getTag(), model.getName(),
                    model.getLatitude(), model.getLongitude(), false);
        }

        else {
            OnclickItem(pos);
        }
    }

    /**
     * Finds the label's index in SettingsPanelData.getLabelData() by case-insensitive tag match,
     * or returns -1.
     */
    private int getPosition(StandardizeTag model){
        int pos = -1;
        if (SettingsPanelData.getLabelData() != null) {
        for (int i=0;i<SettingsPanelData.getLabelData().size();i++)
        {
            if(model.getTag().equalsIgnoreCase(SettingsPanelData.getLabelData().get(i).getTag()))
            {
                pos=i;
                break;
            }
            }
        }

        return pos;

    }

    /**
     * Only labels with children navigate; a childless row does nothing. With labels [A, B, C] and
     * a query showing only C, pos 0 maps to getPosition(C) = 2, which is the index
     * showDistrictList receives.
     */
    private void OnclickItem(int pos) {
        if (arrayR.get(pos).getChildTags().size() > 0) {
            if (isSearchEnable && getPosition(arrayR.get(pos)) != -1)
                ConvoMain.showDistrictList(getPosition(arrayR.get(pos)), null, null);
            else
                ConvoMain.showDistrictList(pos, null, null);

        }
    }
}
