/*
 * Shows the child tags of one top-level label from SettingsPanelData in a searchable list. The
 * user can check leaf tags, or drill into a child that has its own children. Checked state lives
 * on the shared StandardizeTag objects, so applySearch, tagsString, applyBtnEnable and resetData
 * each walk the two-level tree under every label, not only the rows shown here. index and title
 * are read in onCreateView, so they take effect only if their setters run before it. Apply sends
 * the collected tags to ConvoMain as a filter, removes the filter, parent and current fragments,
 * and then clears every check.
 */
package com.synodor.android.ptcl_noc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ptcl_noc.adapters.AddSearchChildAdapter;
import com.synodor.android.ptcl_noc.listeners.UpdateTitle;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.FilterBar;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.StylesConfig;

import java.util.ArrayList;
import java.util.List;

public class AddSearchChildFragment extends ConvoBaseFragment implements UpdateTitle, AddSearchChildAdapter.OnClickDistrict {

    private static final String TAG = "AddSearchChildFragment";
    /**
     * Position in SettingsPanelData.getLabelData() of the label whose child tags are listed; the
     * default 0 shows the first label.
     */
    int index = 0;
    Fragment parentFragment;
    Fragment FilterFragment;
    private View titleBar;
    private TextView titleTV;
    private String title;
    private ImageButton backBtn;
    private FilterBar filterBar;
    private ListView districtListview;
    private AddSearchChildAdapter districtListAdapter;
    private TextView sectionHeaderTV;
    private ConvoMain parentActivity;
    Button applyBtn;
    /**
     * Full, unfiltered copy of the label's children; the search filter rebuilds arrayR from it, so
     * arrayR can shrink and grow back without re-reading SettingsPanelData.
     */
    private ArrayList<StandardizeTag> tempArray = new ArrayList<StandardizeTag>();
    /**
     * Rebuilt as a side effect of both applySearch and tagsString. Two checked tags "a" and "b"
     * give "#a & #b & ", which is trimmed to "#a & #b ".
     */
    String searchString = "";
    /**
     * Overwritten by each newTagsAddedInArray call; true when the current checked tags differ from
     * existingTags.
     */
    boolean isTagsUpdated = false;
    TextView noDataTV;
    UpdateTitle updateTitle;
    ArrayList<StandardizeTag> arrayList;
    List<StandardizeTag> districtModel;
    /**
     * The list the adapter shows; filtering clears and refills it in place, so positions in it
     * match the visible rows.
     */
    ArrayList<StandardizeTag> arrayR;
    /**
     * Tags already applied before this screen opened; newTagsAddedInArray compares them with
     * applySearch() using ordered list equality.
     */
    ArrayList<String> existingTags = new ArrayList<>();
    public void setExistingTags(ArrayList<String> arrayList) {
        this.existingTags = arrayList;
    }
    /**
     * True while a non-empty query filters the list, so an arrayR position no longer equals a
     * position in the label's child list; OnclickItem then maps back with getPosition.
     */
    boolean isSearchEnable = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.region_list_fragment, container, false);
        // Must run before initUiWidgetsAndListeners, which hands arrayR to the adapter and reads
        // arrayList for the header.
        arrayR = setData();
        initUiWidgetsAndListeners(rootView);
        // Apply starts enabled only if setTagsUpdated(true) was called and the current checks
        // differ from existingTags.
        setApplyButtonColor(isTagsUpdated);
        return rootView;
    }
    public void setFilterFragment(Fragment fragment) {
        FilterFragment = fragment;
    }
    public void setUpdateTitle(UpdateTitle updateTitle) {
        this.updateTitle = updateTitle;
    }
    public void setTagsUpdated(boolean isTagsUpdated) {
        this.isTagsUpdated = isTagsUpdated;
    }
    /**
     * Re-reads the label list and copies the children of the label at index into arrayR and
     * tempArray. When index is out of range, arrayR comes back empty and tempArray is left as it
     * was.
     */
    private ArrayList<StandardizeTag> setData() {
        arrayR = new ArrayList<>();
        arrayList = new ArrayList();
        arrayList.addAll(SettingsPanelData.getLabelData());
        if (arrayList.size() > index) {
            for (int i = 0; i < arrayList.get(index).getChildTags().size(); i++) {
                arrayR.add(arrayList.get(index).getChildTags().get(i));
            }
            tempArray.clear();
            tempArray.addAll(arrayR);
        }
        return arrayR;
    }

    private void initUiWidgetsAndListeners(View rootView) {
        titleBar = rootView.findViewById(R.id.title_bar);
        titleTV = rootView.findViewById(R.id.title_tv);
        backBtn = rootView.findViewById(R.id.back_btn);
        noDataTV = rootView.findViewById(R.id.noDataTV);
        sectionHeaderTV = rootView.findViewById(R.id.section_header_tv);
        applyBtn = rootView.findViewById(R.id.apply_btn);
        applyBtn.setVisibility(View.VISIBLE);
        // A title from setTitle wins; otherwise the header shows the label's name upper-cased, and
        // only when index is in range.
        if (title != null) {
            sectionHeaderTV.setText("" + title);
        }
        else if (arrayList != null) {
            if (index < arrayList.size()) {
                sectionHeaderTV.setText("" + arrayList.get(index).getName().toUpperCase());
            }
        }
        filterBar = rootView.findViewById(R.id.search_bar);
        sectionHeaderTV = rootView.findViewById(R.id.section_header_tv);
        districtListview = rootView.findViewById(R.id.groups_listview);
        // parentActivity comes from onAttach, which Android calls before onCreateView.
        districtListAdapter = new AddSearchChildAdapter(parentActivity, this);
        districtListview.setAdapter(districtListAdapter);
        districtListAdapter.setData(arrayR);
        districtListAdapter.notifyDataSetChanged();
        applyBtn.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.RobotoReg));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentFrag();
            }
        });
        filterBar.setQueryChangeListener(new FilterBar.QueryChangeListener() {
            @Override
            public void onQueryChanged(String query) {

                // Case-insensitive substring match on the name: the query "nor" keeps "North" and
                // "Manor". The empty-list message shows only when nothing matches.
                if(query.length()>0) {
                    arrayR.clear();

                    for (StandardizeTag standardizedHashTagModel : tempArray) {

                        if (standardizedHashTagModel.getName().toLowerCase().contains(query.toLowerCase())) {
                            arrayR.add(standardizedHashTagModel);
                        }
                    }
                    districtListAdapter.setData(arrayR);
                    districtListAdapter.notifyDataSetChanged();

                    if (arrayR.size() == 0) {
                        noDataTV.setVisibility(View.VISIBLE);
                    }
                    else {
                        noDataTV.setVisibility(View.GONE);
                    }
                    isSearchEnable = true;
                }
                else {
                    // An empty query restores the full list from tempArray and hides the no-data
                    // message.
                    isSearchEnable = false;
                    arrayR.clear();
                    arrayR.addAll(tempArray);
                    districtListAdapter.setData(arrayR);
                    districtListAdapter.notifyDataSetChanged();
                    noDataTV.setVisibility(View.GONE);
                }

            }
        });

        districtListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with children opens the next level; a leaf row toggles its checked state
                // on the shared tree by tag. In both cases, Apply and the title are recomputed and
                // the rows redrawn.
                if (arrayR.size() > 0) {
                    if (arrayR.get(position).getChildTags().size() > 0) {
                            OnclickItem(position);
                    }
                    else {
                        setCheckedOrUnChecked(arrayR.get(position).getTag());
                    }
                    // Enabled only if at least one checkable tag is checked anywhere and the
                    // checked tags differ from existingTags.
                    setApplyButtonColor(applyBtnEnable());
                    districtListAdapter.notifyDataSetChanged();
                }
            }
        });

        districtListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            int prevFirstVisibleItem = -1;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (prevFirstVisibleItem != firstVisibleItem && firstVisibleItem % 5 == 0) {
                    prevFirstVisibleItem = firstVisibleItem;
                }
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Java evaluates arguments left to right, so applySearch() rebuilds searchString
                // before searchString is passed. Account key "hm" passes false as the last
                // argument; every other key passes true.
                if (LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")) {
                    ConvoMain.applyHashTagFilter(applySearch(), searchString, searchString, false);
                }
                else {
                    ConvoMain.applyHashTagFilter(applySearch(), searchString, searchString, true);
                }
                // The filter fragment is removed first; closeFragment then removes the parent and
                // this fragment and clears all checks.
                if(FilterFragment!=null)
                    ConvoMain.context.removeFragmentFromCurrentTab(FilterFragment);
                closeFragment();
            }
        });
        applyStyles();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (ConvoMain) activity;
    }

    private void applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);
    }

    public void setIndex(int i) {
        index = i;
    }
    public void setTitle(String title, List<StandardizeTag> model) {
        this.title = title;
        districtModel = model;
    }
    /**
     * The button is enabled only when newTags is true and newTagsAddedInArray() also returns true;
     * && short-circuits, so the second call is skipped when newTags is false. The title is then
     * refreshed, and the listener receives a fresh comparison. Each newTagsAddedInArray call
     * rebuilds searchString and overwrites isTagsUpdated.
     */
    private void setApplyButtonColor(boolean newTags) {
        if ((newTags && newTagsAddedInArray())) {
            applyBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            applyBtn.setEnabled(true);
        }
        else {
            applyBtn.setEnabled(false);
            applyBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_translucent));
        }
        titleTV.setText("" + tagsString());
        if (updateTitle != null)
            updateTitle.onUpdateTitle(newTagsAddedInArray());
    }

    /**
     * Walks label, then child, then grandchild. A child that has grandchildren contributes its
     * checked grandchildren; a childless child contributes itself if checked. Tags are returned in
     * walk order, and searchString is rebuilt as display text. Example: a checked leaf "A", then a
     * checked grandchild "B", give ["A's tag", "B's tag"] and "#A & #B ".
     */
    private ArrayList<String> applySearch() {
        searchString="";
        ArrayList<StandardizeTag> standardizeTags;
        ArrayList<String> finalArray = new ArrayList<>();
        if (SettingsPanelData.getLabelData() != null) {
            for (StandardizeTag standardizeTag : SettingsPanelData.getLabelData()) {
                standardizeTags = standardizeTag.getChildTags();
                for (int i = 0; i < standardizeTags.size(); i++) {
                    if (standardizeTags.get(i).getChildTags().size() > 0) {
                        for (StandardizeTag standardizeTag1 : standardizeTags.get(i).getChildTags()) {
                            if (standardizeTag1.isChecked()) {
                                    searchString = searchString + "#" + standardizeTag1.getName() + " & ";
                                    finalArray.add(standardizeTag1.getTag());
                            }
                        }
                    }
                    else {
                        // A leaf is skipped when its name is already a whole entry in searchString.
                        // Grandchildren above are added without this check.
                        if (standardizeTags.get(i).isChecked() && !(" & " + searchString).contains(" & #" + standardizeTags.get(i).getName() + " & ")) {
                                searchString = searchString + "#" + standardizeTags.get(i).getName() + " & ";
                                finalArray.add(standardizeTags.get(i).getTag());
                        }
                    }
                }
            }
        }
        // Dropping two characters removes "& " from the last separator and leaves its space; only
        // an empty string is 2 characters or shorter here.
        if (searchString.length() > 2) {
            searchString = searchString.substring(0, searchString.length() - 2);
        }
        return finalArray;
    }

    /**
     * Same walk as applySearch, but it collects no tags and skips repeated names at both levels.
     * It returns the title text and also overwrites searchString.
     */
    private String tagsString() {
        searchString="";
        if (SettingsPanelData.getLabelData() != null) {
            for (StandardizeTag standardizeTag : SettingsPanelData.getLabelData()) {
                for (int i = 0; i < standardizeTag.getChildTags().size(); i++) {
                    if (standardizeTag.getChildTags().get(i).getChildTags().size() > 0) {
                        for (StandardizeTag standardizeTag1 : standardizeTag.getChildTags().get(i).getChildTags()) {
                            if (standardizeTag1.isChecked()) {
                                if (!(" & " + searchString).contains(" & #" + standardizeTag1.getName() + " & ")) {
                                    searchString = searchString + "#" + standardizeTag1.getName() + " & ";
                                }
                            }
                        }
                    }
                    else {
                        if (standardizeTag.getChildTags().get(i).isChecked() && !(" & " + searchString).contains(" & #" + standardizeTag.getChildTags().get(i).getName() + " & ")) {
                            searchString = searchString + "#" + standardizeTag.getChildTags().get(i).getName() + " & ";
                        }
                    }
                }
            }
        }
        if (searchString.length() > 2) {
            searchString = searchString.substring(0, searchString.length() - 2);
        }
        return searchString;
    }

    /**
     * Returns true as soon as any checkable tag is checked. The inner break leaves only the
     * grandchild loop, and later iterations can't turn isApply back to false.
     */
    private boolean applyBtnEnable() {
        List<StandardizeTag> childModelList;
        boolean isApply = false;
        if (SettingsPanelData.getLabelData() != null) {
            for (StandardizeTag standardizeTag : SettingsPanelData.getLabelData()) {
                childModelList = standardizeTag.getChildTags();
                for (StandardizeTag standardizeTag1 : childModelList) {
                    if (standardizeTag1.getChildTags().size() > 0) {
                        for (StandardizeTag standardizeTag2 : standardizeTag1.getChildTags()) {
                            if (standardizeTag2.isChecked()) {
                                isApply = true;
                                break;
                            }
                        }
                    }
                    else {
                        if (standardizeTag1.isChecked()) {
                            isApply = true;
                            break;
                        }
                    }}if (isApply) break;
            }
        }
        return isApply;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Unchecks every checkable tag: grandchildren, or children that have none. Children that have
     * grandchildren keep their own flag.
     */
    private void resetData() {
        List<StandardizeTag> childModelList;
        List<StandardizeTag> grandChildModelList;
        if (SettingsPanelData.getLabelData() != null) {
            for (StandardizeTag standardizeTag : SettingsPanelData.getLabelData()) {
                childModelList = standardizeTag.getChildTags();
                for (int i = 0; i < childModelList.size(); i++) {
                    grandChildModelList = childModelList.get(i).getChildTags();
                    if (grandChildModelList.size() > 0) {
                        for (int j = 0; j < grandChildModelList.size(); j++) {
                            grandChildModelList.get(j).setChecked(false);
                        }
                    }
                    else {
                        childModelList.get(i).setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * The fragments are removed only while this one is attached, but resetData runs in either
     * case, so the checks are always cleared.
     */
    private void closeFragment() {
        if (isAdded()) {
            if (parentFragment != null)
                ConvoMain.context.removeFragmentFromCurrentTab(parentFragment);
            ConvoMain.context.removeFragmentFromCurrentTab(this);
        }
        resetData();
    }

    /**
     * Back removes only this screen and keeps the checks, so the parent level still sees them.
     */
    private void closeCurrentFrag() {
        if (isAdded()) {
            ConvoMain.context.removeFragmentFromCurrentTab(this);
        }
    }

    /**
     * UpdateTitle callback: refreshes Apply and the title. setApplyButtonColor has already set the
     * same title text, since no check changes in between.
     */
    @Override
    public void onUpdateTitle(boolean isUnChecked) {
        setApplyButtonColor(isUnChecked);
        titleTV.setText("" + tagsString());
    }

    /**
     * List.equals needs the same size and equal elements in the same order. With existingTags
     * ["x","y"] and current ["y","x"], the result is true.
     */
    private boolean newTagsAddedInArray() {
        ArrayList<String> newAdded = applySearch();
        if (newAdded.equals(existingTags)) {
            isTagsUpdated = false;
        }
        else {
            isTagsUpdated = true;
        }
        return isTagsUpdated;
    }
    /**
     * During a search, position indexes the filtered arrayR, so getPosition finds the row's index
     * in the label's full child list by tag. If no match is found (-1), the filtered position is
     * used instead. The leaf branch is reached only through onClickText, since onItemClick calls
     * this only for rows with children.
     */
    private void OnclickItem(int position) {
        if (arrayR.get(position).getChildTags().size() > 0) {
            if (isSearchEnable && (getPosition(arrayR.get(position)) != -1)) {
                ConvoMain.showAddSearchLastChildFragment(getPosition(arrayR.get(position)), index, null, null, parentFragment, this, FilterFragment, newTagsAddedInArray(), existingTags, this);
            }
            else {
                ConvoMain.showAddSearchLastChildFragment(position, index, null, null, parentFragment, AddSearchChildFragment.this, FilterFragment, newTagsAddedInArray(), existingTags, this);
            }
        }
        else {
            applyFilter(arrayR.get(position));
        }
    }
    /**
     * Applies one tag directly, passing its tag, name, latitude and longitude. The last argument
     * is false for account key "hm" and true otherwise.
     */
    private void applyFilter(StandardizeTag standardizeTag) {
        if (LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")) {
            ConvoMain.applyHashTagFilter(standardizeTag.getTag(), standardizeTag.getName(), standardizeTag.getLatitude(), standardizeTag.getLongitude(), false);
        }
        else {
            ConvoMain.applyHashTagFilter(standardizeTag.getTag(), standardizeTag.getName(), standardizeTag.getLatitude(), standardizeTag.getLongitude(), true);
        }
    }
    /**
     * Linear scan of the children of the label at index; the first case-insensitive tag match
     * wins, and -1 means none.
     */
    private int getPosition(StandardizeTag standardizeTag) {
        int pos=-1;
        if (SettingsPanelData.getLabelData() != null) {
            for (int i = 0; i < SettingsPanelData.getLabelData().get(index).getChildTags().size(); i++) {
                if (standardizeTag.getTag().equalsIgnoreCase(SettingsPanelData.getLabelData().get(index).getChildTags().get(i).getTag())) {
                    pos=i;
                    break;
                }
            }
        }
        return pos;
    }
    /**
     * Adapter callback for tapping a row's text. For account key "hm" it applies a single-tag
     * filter right away; otherwise it behaves like OnclickItem, without toggling a check.
     */
    @Override
    public void onClickText(StandardizeTag standardizedHashTagModel, int pos) {
        if (LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")) {
            applyFilter(standardizedHashTagModel);
        }
        else {
            OnclickItem(pos);
        }
    }
    /**
     * Flips every checkable tag whose tag matches after trimming, ignoring case, across all
     * labels; " North " matches "north". A tag that appears under two labels flips in both.
     */
    private void setCheckedOrUnChecked(String tag) {
        if (SettingsPanelData.getLabelData() != null) {
            for (StandardizeTag model : SettingsPanelData.getLabelData()) {
                for (StandardizeTag standardizeTag : model.getChildTags()) {
                    if (standardizeTag.getChildTags().size() > 0) {
                        for (StandardizeTag childModel : standardizeTag.getChildTags()) {
                            if (tag.trim().equalsIgnoreCase(childModel.getTag().trim())) {
                                if (childModel.isChecked()) {
                                    childModel.setChecked(false);
                                } else {
                                    childModel.setChecked(true);
                                }
                            }
                        }
                    } else {
                        if (tag.trim().equalsIgnoreCase(standardizeTag.getTag().trim())) {
                            if (standardizeTag.isChecked()) {
                                standardizeTag.setChecked(false);
                            } else {
                                standardizeTag.setChecked(true);
                            }
                        }
                    }
                }
            }
        }
    }
}
