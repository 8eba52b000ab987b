/*
 * Lets the user pick hashtags from a two-level tree of standardized labels held in
 * SettingsPanelData and apply them as a search filter. The top-level labels fill a list that the
 * filter bar narrows by name. Tapping a label that has children opens a child screen through
 * ConvoMain, which reports back through onUpdateTitle. Checked state lives on the StandardizeTag
 * objects that SettingsPanelData shares: existing tags are marked checked when the data loads, and
 * the title and Apply read the checked leaves. Closing the fragment unchecks every leaf again.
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
import com.synodor.android.ptcl_noc.adapters.AddSearchParentAdapter;
import com.synodor.android.ptcl_noc.listeners.UpdateTitle;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.FilterBar;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.StylesConfig;

import java.util.ArrayList;

public class AddSearchParentFragment extends ConvoBaseFragment implements UpdateTitle {
    private static final String TAG = "AddSearchParentFragment";
    private TextView titleTV;
    private View titleBar;
    private ImageButton backBtn;
    private ListView STagListview;
    private FilterBar filterBar;
    private AddSearchParentAdapter STagListAdapter;
    private String title;
    private TextView sectionHeaderTV, noDataTV;
    Button applyBtn;
    private ConvoMain parentActivity;
    /**
     * Rows the list currently shows. The adapter is handed this same list object, so each query
     * clears and refills it in place.
     */
    ArrayList<StandardizeTag> arrayR;
    /**
     * Full top-level list captured by setData. Searches filter from it, and tag collection walks
     * it so that rows hidden by a query still count.
     */
    ArrayList<StandardizeTag> tempArray = new ArrayList<StandardizeTag>();
    /**
     * Rebuilt from empty by every call to applySearch or tagsString, in the form "#name & #name".
     * The Apply handler reads it right after applySearch.
     */
    String searchString = "";
    boolean tagsUpdated = true;
    Fragment FilterFragment;
    /**
     * True while the filter bar holds a non-empty query. The item click handler uses it to decide
     * whether list positions need mapping back to the full list.
     */
    boolean isSearchEnable  = false;

    public void setFilterFragment(Fragment fragment) {
        this.FilterFragment = fragment;
    }

    /**
     * Must be set before the view is created, because setData pre-checks the leaves that match
     * these values.
     */
    public void setExistingTags(ArrayList<String> existingTags) {
        this.existingTags = existingTags;
    }

    /**
     * Compared trimmed and ignoring case against each leaf's getTag(), not its display name.
     */
    ArrayList<String> existingTags =  new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.region_list_fragment, container, false);

        initUiWidgetsAndListeners(view);

        // initUiWidgetsAndListeners has already loaded the data and pre-checked the existing tags,
        // so the title shows them straight away.
        titleTV.setText(""+tagsString());

        return view;
    }


    /**
     * addAll copies references, so arrayR, tempArray and SettingsPanelData hold the same tag
     * objects, and checking a tag in one is seen by all.
     */
    private ArrayList<StandardizeTag> setData(){
         arrayR =  new ArrayList<StandardizeTag>();

          arrayR.addAll(SettingsPanelData.getLabelData());
          tempArray.clear();
          tempArray.addAll(arrayR);
          dealingWithExistingTags();
        return arrayR;
    }
    private void initUiWidgetsAndListeners(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        titleTV = view.findViewById(R.id.title_tv);
        backBtn = view.findViewById(R.id.back_btn);
        noDataTV = view.findViewById(R.id.noDataTV);
        applyBtn =  view.findViewById(R.id.apply_btn);
        sectionHeaderTV =  view.findViewById(R.id.section_header_tv);
        sectionHeaderTV.setVisibility(View.GONE);
        filterBar = view.findViewById(R.id.search_bar);
        sectionHeaderTV = view.findViewById(R.id.section_header_tv);

        STagListview = view.findViewById(R.id.groups_listview);
        applyBtn.setVisibility(View.VISIBLE);
        applyBtn.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.RobotoReg));
        // parentActivity is set in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        STagListAdapter = new AddSearchParentAdapter(parentActivity);
        STagListview.setAdapter(STagListAdapter);

            STagListAdapter.setGroups(setData());
            STagListAdapter.notifyDataSetChanged();


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                closeFragment();
            }
        });

        filterBar.setQueryChangeListener(new FilterBar.QueryChangeListener() {
            @Override
            public void onQueryChanged(String query) {
                if(query.length() > 0){
                    arrayR.clear();

                    for(StandardizeTag tag : tempArray){

                        // Case-insensitive substring match on the display name. For example, the
                        // query "net" keeps both "Network" and "Internet".
                        if (tag.getName().toLowerCase().contains(query.toLowerCase())){
                           arrayR.add(tag);
                        }

                    }
                    STagListAdapter.setGroups(arrayR);
                    STagListAdapter.notifyDataSetChanged();
                    if (arrayR.size() == 0){
                        noDataTV.setVisibility(View.VISIBLE);
                    }else{
                        noDataTV.setVisibility(View.GONE);
                    }

                    isSearchEnable = true;
                }else {
                     // An empty query restores the full list and turns off position mapping for
                     // clicks.
                     isSearchEnable = false;
                     arrayR.clear();
                     arrayR.addAll(tempArray);
                     STagListAdapter.setGroups(arrayR);
                     STagListAdapter.notifyDataSetChanged();
                     noDataTV.setVisibility(View.GONE);
                }
            }
        });

        STagListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows without children ignore taps, because only labels with children open
                    // the child screen.
                    if (arrayR.get(position).getChildTags().size() > 0 ) {

                        // While filtering, map the filtered row back to its index in the full label list
                        if(isSearchEnable){
                            // A filtered position does not match the full list. For example, with
                            // labels [A, B, C] and the query "c", the list shows [C]; tapping row
                            // 0 maps to index 2. If no match is found, the filtered position is
                            // used as it is.
                            if (getPosition(arrayR.get(position)) != -1) {
                                showAddSearchChildFragment(getPosition(arrayR.get(position)));
                            }else {
                                showAddSearchChildFragment(position);
                            }
                        }else {
                            showAddSearchChildFragment(position);
                        }

                    }
            }
        });

        STagListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            int prevFirstVisibleItem = -1;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (prevFirstVisibleItem != firstVisibleItem && firstVisibleItem % 5 == 0) {
                    prevFirstVisibleItem = firstVisibleItem;
                }
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An account key of "hm" passes false as the last flag and every other key passes
                // true. applySearch runs before the text arguments are read, so searchString
                // already holds the fresh text.
                if(LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")){
                    ConvoMain.applyHashTagFilter(applySearch(), searchString,searchString,false);

                }else {
                    ConvoMain.applyHashTagFilter(applySearch(), searchString,searchString,true);
                }

                // The filter fragment that opened this one is closed as well, when it was
                // supplied.
                if(FilterFragment != null){
                    ConvoMain.context.removeFragmentFromCurrentTab(FilterFragment);
                }
                closeFragment();
            }
        });


        applyStyles();
    }

    private void showAddSearchChildFragment(int pos){
        // This fragment is passed for two listener parameters. The flag says whether the checked
        // set now differs from existingTags.
        ConvoMain.showAddSearchChildFragment(pos,null,null,this, this, FilterFragment, newTagsAddedInArray(), existingTags);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        parentActivity = (ConvoMain) activity;
    }


    /**
     * The fragment is removed only while still attached, but resetData always runs. Checks are
     * therefore cleared on back, on Apply and again in onDestroy.
     */
    public void closeFragment() {
        if (isAdded()) {
            ConvoMain.context.removeFragmentFromCurrentTab(this);

        }
        resetData();

    }

    private void applyStyles() {

        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);
    }

    private boolean applyBtnEnable(){
        boolean isBtnEnable = false;
        if (arrayR != null) {
            for(StandardizeTag tag : arrayR){
                for(StandardizeTag tagC : tag.getChildTags()){
                    if (tagC.getChildTags().size() > 0){
                        for(StandardizeTag tagC1 : tagC.getChildTags()){
                            if (tagC1.isChecked()) {
                                isBtnEnable = true;
                                break;
                            }
                        }
                    }else if (tagC.isChecked()) {
                        isBtnEnable = true;
                        break;
                    }

                }

                if (isBtnEnable){
                    break;
                }
            }

        }

        return isBtnEnable;
    }

    private void setApplyButtonColor(boolean isEnabled){
        // Apply is enabled only when the caller allows it and at least one leaf is checked. The
        // applySearch call also rewrites searchString.
        if(isEnabled && applySearch().size() > 0) {
            applyBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            applyBtn.setEnabled(true);

        }else{
            applyBtn.setEnabled(false);
            applyBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_translucent));
        }
    }

    /**
     * Clears leaves only: a child's own children where it has any, otherwise the child itself.
     * Top-level labels and children that have children keep their state.
     */
    private void resetData(){
        if (SettingsPanelData.getLabelData() != null){
            for(StandardizeTag tag : SettingsPanelData.getLabelData()){
                for(StandardizeTag tagC : tag.getChildTags()){
                    if (tagC.getChildTags().size() > 0){
                        for(StandardizeTag tagC1 : tagC.getChildTags()){
                                    tagC1.setChecked(false);
                        }
                    }else {
                                tagC.setChecked(false);
                    }

                }
            }
        }
    }

    /**
     * Uses the same leaf rule as applySearch. A leaf matching several entries of existingTags is
     * simply set checked again.
     */
    private void dealingWithExistingTags(){
        if (SettingsPanelData.getLabelData() != null){
            for(StandardizeTag tag : SettingsPanelData.getLabelData()){
                for(StandardizeTag tagC : tag.getChildTags()){
                    if (tagC.getChildTags().size() > 0){
                        for(StandardizeTag tagC1 : tagC.getChildTags()){
                            for(String s : existingTags) {
                                if (s.trim().equalsIgnoreCase(tagC1.getTag().trim())) {
                                    tagC1.setChecked(true);
                                }
                            }
                        }
                    }else {
                        for(String s : existingTags) {
                            if (s.trim().equalsIgnoreCase(tagC.getTag().trim())) {

                                tagC.setChecked(true);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * ArrayList.equals compares element by element in order. With existing [x]: checked [x] gives
     * false, checked [x, y] gives true, nothing checked gives false. The same tags in a different
     * order count as updated.
     */
    private boolean newTagsAddedInArray(){
        if (applySearch().size() > 0){
            if (applySearch().equals(existingTags)){
                tagsUpdated = false;
            }else {
                tagsUpdated =  true;
            }
        }else {
            tagsUpdated =  false;
        }

        return tagsUpdated;

    }

    /**
     * Walks the full list in tempArray, so checked tags under rows hidden by a search are still
     * collected.
     */
    private ArrayList<String> applySearch(){
        ArrayList<String> search = new ArrayList<String>();
        searchString = "";
        // arrayR is null only before setData has run, so nothing is collected then.
        if (arrayR != null) {
            for(StandardizeTag tag : tempArray){
                for(StandardizeTag tagC : tag.getChildTags()){
                    if (tagC.getChildTags().size() > 0){
                        for(StandardizeTag tagC1 : tagC.getChildTags()){
                            // A name is skipped when it has already been collected as a whole
                            // entry in the text built so far.
                            if (tagC1.isChecked() && !searchString.contains("#"+tagC1.getName()+" & ")) {
                                searchString = searchString + "#"+tagC1.getName()+" & ";
                                // The list collects getTag() values, while the text uses
                                // getName(). Two leaves with the same name but different tags add
                                // only the first tag.
                                search.add(tagC1.getTag());
                            }
                        }
                    }else if (tagC.isChecked() && !searchString.contains("#"+tagC.getName()+" & ")) {
                        searchString = searchString + "#"+tagC.getName()+" & ";
                        search.add(tagC.getTag());
                    }

                }
            }

        }
        // Drops the last two characters. For example, "#a & #b & " becomes "#a & #b ", which keeps
        // the space before the removed ampersand.
        if (searchString.length() > 2){
            searchString = searchString.substring(0,searchString.length()-2);
        }

        return search;
    }

    /**
     * Builds the same text as applySearch without the tag list and also overwrites searchString.
     * It feeds the title bar.
     */
    private String tagsString(){
        searchString = "";
        if (arrayR != null) {
            for(StandardizeTag tag : tempArray){
                for(StandardizeTag tagC : tag.getChildTags()){
                    if (tagC.getChildTags().size() > 0){
                        for(StandardizeTag tagC1 : tagC.getChildTags()){
                            if (tagC1.isChecked() && !searchString.contains("#"+tagC1.getName()+" & ")) {
                                searchString = searchString + "#"+tagC1.getName()+" & ";
                            }
                        }
                    }else if (tagC.isChecked() && !searchString.contains("#"+tagC.getName()+" & ")) {
                        searchString = searchString + "#"+tagC.getName()+" & ";
                    }

                }
            }

        }
        if (searchString.length() > 2){
            searchString = searchString.substring(0,searchString.length()-2);
        }

        return searchString;
    }


    /**
     * Returns the first index in the global label list whose tag matches, ignoring case. Returns
     * -1 when nothing matches or the label data is null.
     */
    private int getPosition(StandardizeTag tag){

        if (SettingsPanelData.getLabelData() != null){
            for(int i = 0; i < SettingsPanelData.getLabelData().size(); i++){
                 if(tag.getTag().equalsIgnoreCase(SettingsPanelData.getLabelData().get(i).getTag())){
                     return  i;
                 }
            }
        }

        return  -1;
    }
    @Override
    public void onUpdateTitle(boolean isEnabled) {


        // The child screen calls this after its checks change. The Apply state is refreshed first,
        // then the title, because tagsString overwrites searchString last.
        setApplyButtonColor(isEnabled);
        titleTV.setText(""+ tagsString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ensures checks are cleared even when the fragment is destroyed without going through
        // back or Apply.
        closeFragment();
    }
}
