/*
 * Shows the child tags of one top-level label, chosen by index, in a searchable list. onCreateView
 * copies those children into arrayR, the shown rows, and tempArray, the full snapshot. The search
 * bar filters arrayR from tempArray by name. A tap applies a hashtag filter for a childless tag or
 * opens the store list for a tag with children. setIndex and setTitle must be called before the
 * view is created, since setData and the header read index and title there.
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
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.standarddizedHashTag.adapter.DistrictListAdapter;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.FilterBar;
import com.synodor.android.util.StylesConfig;

import java.util.ArrayList;
import java.util.List;

public class DistrictListFragment extends ConvoBaseFragment implements DistrictListAdapter.OnClickDistrict  {

    private static final String TAG = "DistrictListFragment";

    private View titleBar;

    private TextView titleTV, sectionHeaderTV;

    TextView noDataTV;

    private ImageButton backBtn;

    private FilterBar filterBar;

    private ListView districtListview;

    private DistrictListAdapter districtListAdapter;

    private ConvoMain parentActivity;

    private String title;

     ArrayList<StandardizeTag> arrayList;
     ArrayList<StandardizeTag> arrayR;

    boolean isSearchEnable = false;

    List<StandardizeTag> districtModel;
    /**
     * Position of the parent label within SettingsPanelData.getLabelData(); setData, the header
     * and getPosition all read it.
     */
    int index=0;

    private ArrayList<StandardizeTag> tempArray = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_list_fragment, container, false);

        // Data is loaded before the widgets, so arrayR and arrayList are ready when the header and
        // adapter are set up.
        setData();

        initUiWidgetsAndListeners(rootView);

        return rootView;
    }


    private ArrayList<StandardizeTag> setData()
    {
        arrayR = new ArrayList<>();
        tempArray.clear();

        arrayList=new ArrayList<>();
        arrayList.addAll(SettingsPanelData.getLabelData());
        // An index past the end of the label list leaves arrayR and tempArray empty, so the list
        // shows no rows.
        if (arrayList.size()>index) {

            for (int j = 0; j < arrayList.get(index).getChildTags().size(); j++)
                arrayR.add(arrayList.get(index).getChildTags().get(j));
            tempArray.addAll(arrayR);
        }
        return  arrayR;

    }

    private void initUiWidgetsAndListeners(View rootView) {

        titleBar = rootView.findViewById(R.id.title_bar);
        titleTV = rootView.findViewById(R.id.title_tv);
        backBtn = rootView.findViewById(R.id.back_btn);
        noDataTV = rootView.findViewById(R.id.noDataTV);
        sectionHeaderTV = rootView.findViewById(R.id.section_header_tv);

        titleTV.setText("Labels");

        // A title given through setTitle takes precedence; otherwise the header shows the parent
        // label's name in upper case.
        if (title != null)
            sectionHeaderTV.setText( "" + title );
        else if (arrayList!=null&&index<arrayList.size()){
            sectionHeaderTV.setText( "" + arrayList.get(index).getName().toUpperCase() );
        }

        filterBar = rootView.findViewById(R.id.search_bar);

        sectionHeaderTV = rootView.findViewById(R.id.section_header_tv);

        // configure groups listview
        districtListview = rootView.findViewById(R.id.groups_listview);
        districtListAdapter = new DistrictListAdapter(parentActivity,this);
        districtListview.setAdapter(districtListAdapter);
        districtListAdapter.setData(arrayR);
        districtListAdapter.notifyDataSetChanged();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        filterBar.setQueryChangeListener(new FilterBar.QueryChangeListener() {

            @Override
            public void onQueryChanged(String query) {

                // Matching is a case-insensitive substring test on the name, always run against
                // the full snapshot in tempArray, so both narrowing and widening the query work;
                // for example, query "no" against North and South keeps only North.
                if (query.length() > 0) {

                        arrayR.clear();
                        for (StandardizeTag model : tempArray) {
                            if (model.getName().toLowerCase().contains(query.toLowerCase())) {
                                arrayR.add(model);
                            }
                        }
                        districtListAdapter.setData(arrayR);
                        districtListAdapter.notifyDataSetChanged();
                    if (arrayR.size() == 0)
                        noDataTV.setVisibility(View.VISIBLE);
                    else
                        noDataTV.setVisibility(View.GONE);
                        // Marks arrayR as filtered, so later click positions are mapped back to
                        // the full child list.
                        isSearchEnable = true;

                } else {
                    // An empty query restores every child from tempArray in its original order and
                    // hides the no-data text.
                    isSearchEnable = false;
                    arrayR.clear();
                    arrayR.addAll(tempArray);

                    districtListAdapter.setData(arrayR);
                    districtListAdapter.notifyDataSetChanged();
                    noDataTV.setVisibility(View.GONE);

                }
            }
        });

        districtListview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes arrayR as currently shown, which may be filtered.
                onClickItem(arrayR.get(i), i);
            }
        });

        districtListview.setOnScrollListener(new AbsListView.OnScrollListener() {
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
    public void setIndex(int index) {
        this.index = index;
    }
    /**
     * title replaces the header text; districtModel is only stored.
     */
    public void setTitle(String title, List<StandardizeTag> districtModel)
    {
        this.title = title;
        this.districtModel = districtModel;
    }

    @Override
    public void onClickText(StandardizeTag model, int pos) {

        // Tags not flagged as labels apply a filter at once; labels take the same path as a row
        // tap.
        if(!model.getIs_lable()){
            applyFilter(model);
        }
        else {

            onClickItem(model, pos);
        }
    }

    /**
     * Returns the index of the tag, matched case-insensitively by tag value, among the children of
     * the label at index, or -1 if it is absent.
     */
    private int getPosition(StandardizeTag model){
        int pos = -1;
        if (SettingsPanelData.getLabelData() != null) {
            for (int i = 0; i < SettingsPanelData.getLabelData().get(index).getChildTags().size(); i++) {
                if (model.getTag().equalsIgnoreCase(SettingsPanelData.getLabelData().get(index).getChildTags()
                        .get(i).getTag())) {
                    pos = i;
                    break;
                }
            }
        }
        return pos;
    }

    private void applyFilter(StandardizeTag model){

        // Accounts whose key is "hm", in any case, pass false as the last argument; all others
        // pass true.
        if(LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")){
            ConvoMain.applyHashTagFilter(model.getTag(), model.getName(),
                    model.getLatitude(), model.getLongitude(), false);
        }else {
            ConvoMain.applyHashTagFilter(model.getTag(), model.getName(),
                    model.getLatitude(), model.getLongitude(), true);
        }

    }

    /**
     * A tag with children opens the store list. While a search is active, pos refers to the
     * filtered list and is mapped back: with children [A, B, C] and a query matching only C, pos 0
     * becomes getPosition(C) = 2. A childless tag applies a filter for the row at pos in arrayR.
     */
    private void onClickItem(StandardizeTag model, int pos){
        if (model.getChildTags().size() > 0)

         {
             if (isSearchEnable && getPosition(model) != -1) {
                 ConvoMain.showStoreList(getPosition(model), index, null, null);
             }
             else
                 ConvoMain.showStoreList(pos, index, null, null);
         }
        else {
            applyFilter(arrayR.get(pos));

        }
    }
}
