/*
 * Shows a searchable list of tags and sends a tapped tag to the main activity's hashtag filter.
 * The tags come either from a caller-supplied list, when a title is set, or from two levels down
 * in the settings panel label data. Callers set index and indexDis, or title and model, before the
 * view is created, because onCreateView calls setData before it wires the widgets. setData fills
 * arrayStore, the list the adapter shows, and copies it into tempArray, which the search bar
 * filters from. A row tap and the adapter's text callback both go through applyFilter.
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
import com.synodor.android.standarddizedHashTag.adapter.StoreListAdapter;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.FilterBar;
import com.synodor.android.util.StylesConfig;

import java.util.ArrayList;
import java.util.List;

public class StoreListFragment extends ConvoBaseFragment implements StoreListAdapter.OnClickStore {


	/**
	 * Tags used in place of the label data whenever setTitle has given a non-null title.
	 */
	List<StandardizeTag> storeModel;

	/**
	 * The title bar view
	 */
	private View titleBar;

	/**
	 * The title, no data and section header text views
	 */
	private TextView titleTV, noDataTV,sectionHeaderTV;

	/**
	 * The back button
	 */
	private ImageButton backBtn;
	/**
	 * The stores list view
	 */
	private ListView storeListview;
	/**
	 * Search filter bar
	 */
	private FilterBar filterBar;

	private StoreListAdapter storeListAdapter;

	private ConvoMain parentActivity;

	/**
	 * TAG
	 */
	private static final String TAG = "StoreListFragment";


	/**
	 * index picks the top-level label entry and indexDis picks the child inside it whose own
	 * children become the rows; both default to 0.
	 */
	int index = 0, indexDis = 0;

	/**
	 * temp arraylist
	 */
	private List<StandardizeTag> tempArray = new ArrayList<>();

	/**
	 * When non-null, setData uses storeModel, and this text, upper-cased, becomes the section
	 * header.
	 */
	private String title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.region_list_fragment,
				container, false);
		// setData must run first: the header text reads arrayR and the adapter is handed
		// arrayStore, and both are built there.
		setData();
		initUiWidgetsAndListeners(rootView);
		return rootView;
	}

	/**
	 * arrayList holds the label data and arrayR the children of entry index; both stay null when a
	 * title is set, so only the no-title path may read them.
	 */
	ArrayList<StandardizeTag> arrayList ,arrayR, arrayStore;

	/**
	 * Without a title, lists the children of child indexDis of label entry index; for example,
	 * index 1 and indexDis 2 list labels[1].children[2].children. An index out of range throws.
	 * With a title, storeModel is copied instead and must not be null. Either way, the result is
	 * also saved in tempArray as the unfiltered source for searches.
	 */
	private ArrayList<StandardizeTag> setData() {
		arrayStore = new ArrayList<>();
		if (title == null) {
			arrayR = new ArrayList<>();
			arrayList = new ArrayList<>();

			arrayList.addAll(SettingsPanelData.getLabelData());

			for (int i = 0; i < arrayList.get(index).getChildTags().size(); i++) {
				arrayR.add(arrayList.get(index).getChildTags().get(i));
			}
			// If entry index has no children, the list stays empty and indexDis is never read.
			if (arrayR.size() > 0) {
				for (int j = 0; j < arrayR.get(indexDis).getChildTags().size(); j++) {
					arrayStore.add(arrayR.get(indexDis).getChildTags().get(j));
				}
			}

		}else {
			arrayStore.addAll(storeModel);
		}
		// tempArray is a field, so it is cleared first; otherwise each new view would add the rows
		// again.
		tempArray.clear();
		tempArray.addAll(arrayStore);
		return arrayStore;
	}

	private void initUiWidgetsAndListeners(final View rootView) {
		titleBar = rootView.findViewById(R.id.title_bar);
		titleTV = rootView.findViewById(R.id.title_tv);
		 noDataTV = rootView.findViewById(R.id.noDataTV);
		backBtn = rootView.findViewById(R.id.back_btn);
		sectionHeaderTV = rootView.findViewById(R.id.section_header_tv);

		// The title bar text is fixed, while the section header shows the given title or the
		// chosen child's name.
		titleTV.setText("Labels");
		if (title != null)
		sectionHeaderTV.setText(""+title.toUpperCase());
		else if (arrayR.size() > 0) {
			sectionHeaderTV.setText(""+arrayR.get(indexDis).getName().toUpperCase());
		}
		filterBar = rootView.findViewById(R.id.search_bar);
		sectionHeaderTV =  rootView.findViewById(R.id.section_header_tv);
		storeListview = rootView.findViewById(R.id.groups_listview);


		//initializing list view adapter
		storeListAdapter = new StoreListAdapter(parentActivity,this);
		// arrayStore is changed in place by the search listener and is handed to the adapter again
		// after each change, followed by a notify.
		storeListview.setAdapter(storeListAdapter);
		storeListAdapter.setData(arrayStore);
		storeListAdapter.notifyDataSetChanged();

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();

			}
		});
		filterBar.setQueryChangeListener(new FilterBar.QueryChangeListener() {
			@Override
			public void onQueryChanged(String query) {
				// For a non-empty query, arrayStore is rebuilt from tempArray, keeping names that
				// contain the query in any case; for example, "mall" keeps "City Mall". When
				// nothing matches, the no-data text is shown.
				if (query.length() > 0) {
					arrayStore.clear();
					for (StandardizeTag array : tempArray) {
						if (array.getName().toLowerCase()
								.contains(query.toLowerCase())) {
							arrayStore.add(array);
						}
					}
					storeListAdapter.setData(arrayStore);
					storeListAdapter.notifyDataSetChanged();
					if (arrayStore.size() == 0)
						noDataTV.setVisibility(View.VISIBLE);
					else noDataTV.setVisibility(View.GONE);
				} else {
					// An empty query restores every row from tempArray and hides the no-data text.
					arrayStore.clear();
					arrayStore.addAll(tempArray);

					storeListAdapter.setData(arrayStore);
					storeListAdapter.notifyDataSetChanged();
					noDataTV.setVisibility(View.GONE);
				}

			}
		});

		storeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes arrayStore, the list the adapter was last given, so the tapped
				// row and the tag match.
				applyFilter(arrayStore.get(position));
			}
		});

		storeListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			int prevFirstVisibleItem = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (prevFirstVisibleItem != firstVisibleItem) {
					if (firstVisibleItem % 5 == 0) {
						prevFirstVisibleItem = firstVisibleItem;
					}
				}
			}
		});

		// applying styles and theme to header
		applyStyles();
	}


	/**
	 * onAttach runs before onCreateView, so parentActivity is set by the time the adapter is
	 * built; the cast throws if the host is not ConvoMain.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// keeping a reference to the parent activity
		parentActivity = (ConvoMain) activity;
	}

	/**
	 * Utility method to apply style and theme to header views
	 */
	private void applyStyles() {
		// applying header bar color
		StylesConfig.applyHeaderBarColor(titleBar);

		// applying title style
		StylesConfig.applyHeaderStyle(titleTV);
	}

	/**
	 * Chooses the top-level label entry for setData when no title is set; it takes effect only if
	 * called before the view is created.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Chooses the child position within entry index whose children are listed.
	 */
	public void setIndexDes(int index) {
		this.indexDis = index;
	}

	/**
	 * Switches setData to the given list and uses the title as the section header.
	 */
	public void setTitle(String title,List<StandardizeTag> model) {
		this.title = title;
		this.storeModel = model;
	}

	/**
	 * Adapter callback; it follows the same path as a row tap.
	 */
	@Override
	public void onClickText(StandardizeTag tag) {
		applyFilter(tag);
	}

	/**
	 * Sends the tag's tag, name, latitude and longitude to ConvoMain; the final flag is false only
	 * when the account key equals "hm" ignoring case, and true otherwise.
	 */
	private void applyFilter(StandardizeTag tag) {
		if (LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")) {
			ConvoMain.applyHashTagFilter(tag.getTag(), tag.getName(),tag.getLatitude(),tag.getLongitude(),false);
		} else {
			ConvoMain.applyHashTagFilter(tag.getTag(), tag.getName(),tag.getLatitude(),tag.getLongitude(),true);
		}

	}
}
