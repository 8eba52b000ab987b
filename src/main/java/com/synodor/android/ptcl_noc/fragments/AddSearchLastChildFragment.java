/*
 * Lets the user tick tags at the deepest level of the shared label tree in SettingsPanelData and
 * apply them as a hashtag filter. setData fills arrayStore in one of two ways: from a
 * caller-supplied list given through setTitle, or from the children of one child of one top-level
 * group, picked by index and indexDis. Setters must therefore run before the view is created. A
 * row tap flips the checked flag on the shared tree itself, and each toggle re-derives the apply
 * button state and the "#a & #b" title by walking that tree. Apply hands the collected tags to
 * ConvoMain, removes the linked fragments and clears the checked flags.
 */
package com.synodor.android.ptcl_noc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.synodor.android.ptcl_noc.adapters.AddSearchLastChildAdapter;
import com.synodor.android.ptcl_noc.listeners.UpdateTitle;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.FilterBar;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.StylesConfig;

import java.util.ArrayList;
import java.util.List;

public class AddSearchLastChildFragment extends ConvoBaseFragment
{
	private ConvoMain parentActivity;

	private View titleBar;
	private TextView titleTV;
	private TextView sectionHeaderTV;
	TextView noDataTV;
	private FilterBar filterBar;

	private ImageButton backBtn;
	Button applyBtn;
	
	private AddSearchLastChildAdapter storeListAdapter;
	
	private ListView storeListview;

	/**
	 * arrayStore is the list the adapter shows; the search filter rebuilds it in place from
	 * tempArray, which keeps the unfiltered rows.
	 */
	ArrayList<StandardizeTag> arrayStore;
	ArrayList<StandardizeTag> arrayR;
	ArrayList<StandardizeTag> arrayList;
	/**
	 * index picks a top-level group and indexDis a child inside it; both are read only when title
	 * is null.
	 */
	int index = 0,indexDis = 0;
	/**
	 * Compared with applySearch's result via List.equals, so both order and content must match for
	 * the selection to count as unchanged.
	 */
	ArrayList<String> existingTags =new ArrayList<>();
    /**
     * Rebuilt from scratch by both applySearch and tagsString on every call, so it reflects
     * whichever ran last.
     */
    String searchString="";
	boolean isTagsUpdated;
	/**
	 * A non-null title, set together with storeModel by setTitle, makes setData show storeModel
	 * instead of walking the label tree.
	 */
	private String title;
	List<StandardizeTag> storeModel;

	UpdateTitle updateTitle;
	Fragment parentFragment;
	Fragment secondParentFragment;
	Fragment FilterFragment;
	public void setSecondParentFragment(Fragment secondParentFragment) {
		this.secondParentFragment = secondParentFragment;
	}

	public void setParentFragment(Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public void setFilterFragment(Fragment filterFragment)
	{
		FilterFragment = filterFragment;
	}

	public void setExistingTags(ArrayList<String> existingTags) {
		this.existingTags = existingTags;
	}

	public void setUpdateTitle(UpdateTitle updateTitle) {
		this.updateTitle = updateTitle;
	}

	private List<StandardizeTag> tempArray   = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setData must run first because initUiWidgetsAndListeners reads arrayR and arrayStore;
		// the button state starts from any flag passed to setTagsUpdated.
		View view = inflater.inflate(R.layout.region_list_fragment, container, false);
		setData();
		initUiWidgetsAndListeners(view);
		setApplyButtonColor(isTagsUpdated);
		return view;
	}

	private ArrayList<StandardizeTag> setData()
	{

		arrayStore = new ArrayList<>();

		// With index 1 and indexDis 0, the rows are the children of the first child of the second
		// top-level group; index must lie within the label data or get throws.
		if (title == null)
		{
			arrayR = new ArrayList<>();
			arrayList = new ArrayList<>();
			arrayList.addAll(SettingsPanelData.getLabelData());
			for (int j = 0; j < arrayList.get(index).getChildTags().size(); j++)
			{
				arrayR.add(arrayList.get(index).getChildTags().get(j));
			}
			// An empty arrayR leaves arrayStore empty instead of reading position indexDis; a
			// non-empty arrayR still needs indexDis in range.
			if (arrayR.size()>0)
			{
				for (int j=0; j<arrayR.get(indexDis).getChildTags().size(); j++)
				{
					arrayStore.add(arrayR.get(indexDis).getChildTags().get(j));
				}
			}
		}
		else
		{
			arrayStore.addAll(storeModel);
		}

		// The snapshot is refreshed on every setData so a cleared search restores the current full
		// list.
		tempArray.clear();
		tempArray.addAll(arrayStore);
		return arrayStore;
	}

	private void initUiWidgetsAndListeners(View view)
	{
		titleBar = view.findViewById(R.id.title_bar);
		titleTV = view.findViewById(R.id.title_tv);
		noDataTV = view.findViewById(R.id.noDataTV);
		backBtn = view.findViewById(R.id.back_btn);
		applyBtn = view.findViewById(R.id.apply_btn);
		applyBtn.setVisibility(View.VISIBLE);
		
		applyBtn.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.RobotoReg));

		sectionHeaderTV = view.findViewById(R.id.section_header_tv);
		// If there is no title and no child group, the header keeps whatever text the layout gives
		// it.
		if (title != null)
		{
			sectionHeaderTV.setText(""+title.toUpperCase());
		}
		else if (arrayR.size() > 0)
		{
			sectionHeaderTV.setText(""+arrayR.get(indexDis).getName().toUpperCase());
		}
		filterBar = view.findViewById(R.id.search_bar);
		sectionHeaderTV = view.findViewById(R.id.section_header_tv);

		storeListview = view.findViewById(R.id.groups_listview);
		storeListAdapter = new AddSearchLastChildAdapter(parentActivity);
		storeListview.setAdapter(storeListAdapter);
		storeListAdapter.setData(arrayStore);
		storeListAdapter.notifyDataSetChanged();

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
		
		filterBar.setQueryChangeListener(new FilterBar.QueryChangeListener() 
		{
			@Override
			public void onQueryChanged(String newQuery) 
			{

				// Matching is a case-insensitive substring test on the name, so the query "ab"
				// keeps a row named "Cabin"; an empty query restores every row.
				if (newQuery.length()>0)
				{
					arrayStore.clear();

					for (StandardizeTag e: tempArray)
					{
						if (e.getName().toLowerCase().contains(newQuery.toLowerCase()))
						{
							arrayStore.add(e);
						}
					}

					storeListAdapter.setData(arrayStore);
					storeListAdapter.notifyDataSetChanged();
					
					if (arrayStore.size() ==0)
					{
						noDataTV.setVisibility(View.VISIBLE);
					}
					else
					{
						noDataTV.setVisibility(View.GONE);
					}
				}
				else
				{

					arrayStore.clear();
					arrayStore.addAll(tempArray);
					storeListAdapter.setData(arrayStore);
					storeListAdapter.notifyDataSetChanged();
					noDataTV.setVisibility(View.GONE);
				}
			}
		});

		// position indexes the filtered arrayStore, so a tap maps to the visible row; the toggle
		// matches by tag value over the whole tree.
		storeListview.setOnItemClickListener((parent, view1, position, id) -> {
            setCheckedOrUnChecked(arrayStore.get(position).getTag());
            setApplyButtonColor(applyBtnEnable());
            storeListAdapter.notifyDataSetChanged();
        });
		storeListview.setOnScrollListener(new AbsListView.OnScrollListener() 
		{ 
			int prevFirstVisibleItem = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				if (prevFirstVisibleItem!=firstVisibleItem && firstVisibleItem%5 ==0)
				{
					prevFirstVisibleItem = firstVisibleItem;

				}
			}
		});

		// Only the last argument differs by account key; applySearch runs before closeFragment
		// clears the checked flags, so the collected tags survive the reset.
		applyBtn.setOnClickListener( v -> {
			if (LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm"))
			{

				ConvoMain.applyHashTagFilter(applySearch(),searchString,searchString,false);
			}
			else
			{
				ConvoMain.applyHashTagFilter(applySearch(),searchString,searchString,true);
			}

			if (FilterFragment != null)
			{
				ConvoMain.context.removeFragmentFromCurrentTab(FilterFragment);
			}
			closeFragment();
		});
		applyStyles();
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the hosting activity is not a ConvoMain.
		parentActivity = (ConvoMain)activity;
	}

	private void applyStyles()
	{
		StylesConfig.applyHeaderBarColor(titleBar);
		StylesConfig.applyHeaderStyle(titleTV);
	}

	public void setIndex (int index)
	{
		this.index = index;
	}
	public void setIndexDes (int indexDis)
	{
		this.indexDis = indexDis;
	}

	/**
	 * Must be called before onCreateView for the list and header to use it.
	 */
	public void setTitle(String title, List<StandardizeTag> data) {
		this.title = title;
		this.storeModel = data;

	}
	/**
	 * When isTagsUpdated is false, the && short-circuits and newTagsAddedInArray is skipped for
	 * the enable check; it still runs for updateTitle below.
	 */
	private void setApplyButtonColor(boolean isTagsUpdated )
	{
		if(isTagsUpdated && newTagsAddedInArray())
		{
			applyBtn.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
			applyBtn.setEnabled(true);
		}
		else
		{
			applyBtn.setEnabled(false);
			applyBtn.setTextColor(ContextCompat.getColor(getActivity(),R.color.white_translucent));
		}
		// tagsString walks the tree again and overwrites searchString with the same label
		// applySearch built.
		titleTV.setText(""+tagsString());
		if (updateTitle != null)
		{
			updateTitle.onUpdateTitle(newTagsAddedInArray());
		}
	}
	/**
	 * A group with children contributes only its checked children; a childless group contributes
	 * itself. A name already listed in searchString is skipped along with its tag, so search
	 * and searchString stay aligned.
	 */
	private ArrayList<String> applySearch()
	{
		searchString = "";
		ArrayList<String> search =  new ArrayList<>();
		if (SettingsPanelData.getLabelData() != null)
		{
			for (StandardizeTag hajjUmrahFound2 : SettingsPanelData.getLabelData())
			{
				for (StandardizeTag element : hajjUmrahFound2.getChildTags())
				{
					if (element.getChildTags().size() > 0)
					{
						for (StandardizeTag element1 : element.getChildTags())
						{
							if (element1.isChecked())
							{
								// A tag whose name is already in the label is skipped even if its
								// tag value differs, so search never holds two entries for one
								// name.
								if (!searchString.contains("#" + element1.getName() + " & "))
								{
									searchString = searchString + "#" + element1.getName() + " & ";
									search.add(element1.getTag());
								}
							}
						}
					}
					else
					{
						if (element.isChecked())
						{
							if (!searchString.contains("#" + element.getName() + " & "))
							{
								searchString = searchString + "#" + element.getName() + " & ";
								search.add(element.getTag());
							}
						}
					}
				}
			}
		}
		// Checked names a and b give "#a & #b & "; cutting two characters leaves "#a & #b ", with
		// the trailing space kept.
		if (searchString.length() > 2)
		{
			searchString = searchString.substring(0, searchString.length() - 2);
		}
		return search;
	}
	/**
	 * Same walk and deduplication as applySearch, but only the display label is built.
	 */
	private String tagsString()
	{
		searchString = "";
		if (SettingsPanelData.getLabelData() != null)
		{
			for (StandardizeTag hajjUmrahFound2 : SettingsPanelData.getLabelData())
			{
				for (StandardizeTag element : hajjUmrahFound2.getChildTags())
				{
					if (element.getChildTags().size() > 0)
					{
						for (StandardizeTag element1 : element.getChildTags())
						{
							if (element1.isChecked())
							{
								if (!searchString.contains("#" + element1.getName() + " & "))
								{
									searchString = searchString + "#" + element1.getName() + " & " ;
								}
							}
						}
					}
					else
					{
						if (element.isChecked())
						{
							if (!searchString.contains("#" + element.getName() + " & "))
							{
								searchString = searchString + "#" + element.getName() + " & ";
							}
						}
					}
				}
			}
		}
		if (searchString.length() > 2)
		{
			searchString = searchString.substring(0, searchString.length() - 2);
		}
		return searchString;
	}

	/**
	 * True as soon as any leaf is checked; the inner break ends the child loop, and the outer
	 * check stops the group loop.
	 */
	private boolean applyBtnEnable()
	{
		boolean isEnable	= false;
		if (SettingsPanelData.getLabelData() != null)
		{
			for (StandardizeTag hajjUmrahInner : SettingsPanelData.getLabelData())
			{
				for (StandardizeTag hajjUmraElement : hajjUmrahInner.getChildTags())
				{
					if (hajjUmraElement.getChildTags().size() > 0)
					{
						for (StandardizeTag hajjUmraElement1 : hajjUmraElement.getChildTags())
						{
							if (hajjUmraElement1.isChecked())
							{
								isEnable = true;
								break;
							}
						}
					}
					else
					{
						if (hajjUmraElement.isChecked())
						{
							isEnable = true;
							break;
						}
					}
				}
				if (isEnable)
				{
					break;
				}
			}
		}
		return isEnable;
	}
	// compares the currently checked tags with the tags that were already applied
	private boolean newTagsAddedInArray()
	{
		ArrayList<String> newAddedTags = applySearch();

		if(newAddedTags.equals(existingTags))
		{
			isTagsUpdated = false;
		}
		else
		{
			isTagsUpdated = true;
		}
		return isTagsUpdated;
	}
	
	/**
	 * Lets the caller seed the flag read when the view is first created.
	 */
	public void setTagsUpdated(boolean tagsUpdated) {
		isTagsUpdated = tagsUpdated;
	}
	
	/**
	 * The linked fragments are removed only while this fragment is attached, but resetData runs in
	 * every case.
	 */
	private void closeFragment() 
	{
		if (isAdded())
		{
			if(parentFragment !=null)
			{
				ConvoMain.context.removeFragmentFromCurrentTab(parentFragment);
			}
			if(secondParentFragment !=null)
			{
				ConvoMain.context.removeFragmentFromCurrentTab(secondParentFragment);
			}
			ConvoMain.context.removeFragmentFromCurrentTab(this);
		}
		resetData();
	}
	
	/**
	 * Clears the same nodes that applySearch reads, so ticks do not carry over into the next time
	 * the panel opens.
	 */
	private void resetData()
	{
		if (SettingsPanelData.getLabelData() != null)
		{
			for (StandardizeTag hajjUmrahInner : SettingsPanelData.getLabelData())
			{
				for (StandardizeTag LabelEntity1 : hajjUmrahInner.getChildTags())
				{
					if (LabelEntity1.getChildTags().size() > 0)
					{
						for(StandardizeTag item : LabelEntity1.getChildTags())
						{
							item.setChecked(false);
						}
					}
					else
					{
						LabelEntity1.setChecked(false);
					}
				}
			}
		}
	}

	/**
	 * Every node whose trimmed tag equals the given one, ignoring case, is flipped, so a tag
	 * present in two groups changes in both.
	 */
	private void setCheckedOrUnChecked(String tag) {
		if (SettingsPanelData.getLabelData() != null) {
			for (StandardizeTag standardizeTag : SettingsPanelData.getLabelData()) {
				for (StandardizeTag childTag : standardizeTag.getChildTags()) {
					if (childTag.getChildTags().size() > 0) {
						for (StandardizeTag chTag : childTag.getChildTags()) {
							if (tag.trim().equalsIgnoreCase(chTag.getTag().trim())) {
								if (chTag.isChecked()) {
									chTag.setChecked(false);
								} else {
									chTag.setChecked(true);
								}
							}
						}

					} else {
						if (tag.trim().equalsIgnoreCase(childTag.getTag().trim())) {
							if (childTag.isChecked()) {
								childTag.setChecked(false);
							} else {
								childTag.setChecked(true);
							}
						}
					}
				}
			}
		}
	}

}
