/*
 * Lets the user build the filters for a search (From, To, Date, one File or Link type, Text and
 * whether chats are included) and then rerun that search. Filters given through setSearchQuery or
 * setRefineSearchBaseFragmentList are replayed in onCreateView through refinedDataObjectListener.
 * That listener stores one item per type in toFromListOfRefineDataObjects and mirrors it into the
 * adapter. Row taps either change that map directly or open a picker fragment, and the picker
 * reports back through the same listener. After each change, updateCallback recomputes
 * searchQueryUpdated, which enables or dims Apply. Apply writes the map into the shared
 * searchQuery, closes the fragment, notifies fragmentCallback and runs the search, so searchQuery
 * must be set before Apply or a chat toggle runs.
 */
package com.synodor.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.AdapterSelectedDataUpdateCallback;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnCustomEventListener;
import com.synodor.android.managers.ConvoSearchManager;
import com.synodor.android.model.search.SearchDate;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.ui.adapter.RefineSearchAdapter;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RefineSearchFragment extends ConvoBaseFragment {

    /**
     * Tag passed to Log.d.
     */
    private String LOG_TAG = RefineSearchFragment.class.getName();

    private Button cancelBtn;
    private Button applyBtn;
    private RefineSearchAdapter arrayAdapter;
    private TextView refineView;
    /**
     * Current filters keyed by type, so putting a second item of the same type replaces the first;
     * every value stored here is a SearchQueryItem even though the map declares Object.
     */
    HashMap<SearchQueryItem.Type, Object> toFromListOfRefineDataObjects;
    /**
     * Filters replayed into the map by onCreateView; Apply calls clear() on it in place.
     */
    List<SearchQueryItem> preSelectedItems;
    /**
     * Scratch item rebuilt on every row tap and handed to the picker fragments.
     */
    SearchQueryItem searchQueryItem;
    private FragmentCallback fragmentCallback;
    private FrameLayout fragContainer;
    private String currentSelectedTabTag = "VIEW_SEARCH";
    private Activity parentActivity;
    private boolean loadPrev = false;
    /**
     * Query object shared with the caller; Apply and the chat toggles write into it in place
     * rather than building a new one.
     */
    private SearchQuery searchQuery;
    private boolean fromFilteredFeed = false;
    /**
     * True when the picked filters differ from searchQuery or the chat checkbox was toggled; it
     * alone decides whether Apply is enabled.
     */
    private boolean searchQueryUpdated = false;

    /**
     * Last selected index reported by each picker, per filter type; it is handed back to
     * DateSearchFragment so the picker reopens on the previous choice.
     */
    private HashMap<SearchQueryItem.Type, Integer> lastIndex;
    private View.OnClickListener cancelClickListener;
    private AdapterSelectedDataUpdateCallback updateCallback;
    /**
     * Chat inclusion after the latest toggle; updateCallback copies it into the adapter each time
     * it runs, and onCreateView resets it to false.
     */
    private boolean chatsIncludeUpdated = false;
    /**
     * Flipped on every chat toggle, so an even number of taps returns it to false, for example two
     * taps give true and then false.
     */
    private boolean isChatCheckChanged = false;


    /**
     * Fetched in onAttach, which runs before any click handler can use it.
     */
    private ConvoSearchManager convoSearchManager;

    /**
     * The bottom bar is hidden whether the fragment is being hidden or shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ConvoMain.context.showBottomBar(false);
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public void onResume() {
        super.onResume();
        ConvoMain.context.showBottomBar(false);

    }

    /**
     * A fresh map drops any filters picked earlier; the given list is kept by reference, so the
     * ArrayList made just before it is discarded.
     */
    public void setRefineSearchBaseFragmentList(List<SearchQueryItem> list) {
        toFromListOfRefineDataObjects = new HashMap<>();
        preSelectedItems = new ArrayList<>();
        preSelectedItems = list;
    }

    public boolean isFromFilteredFeed() {
        return fromFilteredFeed;
    }

    public void setFromFilteredFeed(boolean fromFilteredFeed) {
        this.fromFilteredFeed = fromFilteredFeed;
    }

    /**
     * A null query leaves preSelectedItems as it was, while the filter map is still reset.
     */
    public void setSearchQuery(SearchQuery searchQuery) {
        toFromListOfRefineDataObjects = new HashMap<>();
        this.searchQuery = searchQuery;
        if (searchQuery != null)
            preSelectedItems = searchQuery.getSearchQueryItems();
    }

    /**
     * Closes without sending a result or running a search.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Both maps are created here, so the listeners and click handlers always find them non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toFromListOfRefineDataObjects = new HashMap<>();
        lastIndex = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragContainer = getActivity().findViewById(R.id.llFragmentContainer);

        // Fresh scratch item for this view; row taps replace it.
        searchQueryItem = new SearchQueryItem();
        View v;
        v = inflater.inflate(R.layout.refine_view_search_base_fragment, container, false);
        ListView refineViewLists = v.findViewById(R.id.refine_view_search_list);

        ConvoMain.context.setCurrentSelectedTabTag(currentSelectedTabTag);
        cancelBtn = v.findViewById(R.id.cancel_btn_refine_search);
        cancelBtn.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.RobotoReg));
        applyBtn = v.findViewById(R.id.apply_btn_refine_search);
        applyBtn.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.RobotoReg));

        RelativeLayout relativeLayout = v.findViewById(R.id.refine_view_search_title_bar);
        relativeLayout.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        refineView = v.findViewById(R.id.refine_view_title);
        chatsIncludeUpdated = false;
        refineView.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.OpenSansReg));

        // The adapter is built from the same map that the listeners later fill.
        arrayAdapter = new RefineSearchAdapter(inflater.getContext(), toFromListOfRefineDataObjects);
        updateCallback = new AdapterSelectedDataUpdateCallback() {
            @Override
            public void onSelectedDataUpdated() {
                List list = new ArrayList<>(toFromListOfRefineDataObjects.values());
                SearchQuery tmpSearchQuery = new SearchQuery(list);
                // the query counts as updated if the chat checkbox was toggled,
                // or if at least one filter is set and the filters differ from the current query
                searchQueryUpdated = isChatCheckChanged || (list.size() > 0) && (!tmpSearchQuery.isEqual(searchQuery));
                arrayAdapter.setChatsIncluded(chatsIncludeUpdated);

                arrayAdapter.notifyDataSetChanged();
                updateApplyButtonEnable();
            }
        };

        arrayAdapter.setAdapterSelectedDataUpdateCallback(updateCallback);

        // notify is false, so updateCallback does not run during the replay and pre-filled filters
        // alone do not mark the query as changed.
        if (preSelectedItems != null) {
            for (int i = 0; i < preSelectedItems.size(); i++) {
                refinedDataObjectListener.pass(preSelectedItems.get(i), false);
            }
        }
        // Chat inclusion starts from the query's own setting.
        if (searchQuery != null) {
            arrayAdapter.setChatsIncluded(searchQuery.isIncludeChats());
        }

        refineViewLists.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A Date filter whose range is Any is dropped before counting; if it was the only
                // filter, the list is empty and Apply behaves like Back.
                if (toFromListOfRefineDataObjects.get(SearchQueryItem.Type.Date) != null) {
                    SearchQueryItem searchQueryItem = (SearchQueryItem) toFromListOfRefineDataObjects.get(SearchQueryItem.Type.Date);
                    if (((SearchDate) searchQueryItem.getDataObject()).getRange().equals(SearchDate.Range.Any)) {
                        toFromListOfRefineDataObjects.remove(SearchQueryItem.Type.Date);
                    }
                }

                List list = new ArrayList<>(toFromListOfRefineDataObjects.values());
                if (list.size() > 0) {
                    // The items are written into the shared query before finish() and the
                    // callback, so the receiver already sees the new filters.
                    searchQuery.setSearchQueryItems(list);
                    SearchFragment.requestFocus = true;
                    finish();
                    if (fragmentCallback != null) {
                        fragmentCallback.onFragmentResult(RefineSearchFragment.this,
                                RefineSearchFragment.this.searchQuery,
                                null,
                                true,
                                false);
                    }
                    // The search runs after the result callback, with the same query object the
                    // callback received.
                    convoSearchManager.performSearch(searchQuery);

                    ConvoMain.context.hideKeyboard();
                    // Both collections are emptied after the search, so state does not carry into
                    // the next replay.
                    toFromListOfRefineDataObjects.clear();
                    preSelectedItems.clear();

                } else {
                    RefineSearchFragment.this.onBackPressed();
                }
            }
        });
        // Adapter event for the chat checkbox: whether or not the extra rows are visible, it flips
        // chat inclusion, writes it into searchQuery, flips isChatCheckChanged, and then re-runs
        // updateCallback.
        arrayAdapter.setCustomEventListener(new OnCustomEventListener() {
            @Override
            public void onEvent() {
                Log.d(LOG_TAG, "test");
                if (arrayAdapter.isMoreFilesVisible()) {
                    arrayAdapter.setChatsIncluded(!arrayAdapter.isChatsIncluded());

                    searchQuery.setIncludeChats(arrayAdapter.isChatsIncluded());
                    arrayAdapter.notifyDataSetChanged();
                    isChatCheckChanged = !isChatCheckChanged;
                } else if (!arrayAdapter.isMoreFilesVisible()) {
                    arrayAdapter.setChatsIncluded(!arrayAdapter.isChatsIncluded());

                    searchQuery.setIncludeChats(arrayAdapter.isChatsIncluded());
                    arrayAdapter.notifyDataSetChanged();
                    isChatCheckChanged = !isChatCheckChanged;
                }
                chatsIncludeUpdated = arrayAdapter.isChatsIncluded();
                if (updateCallback != null) {
                    updateCallback.onSelectedDataUpdated();
                }
            }
        });
        // Cancel sends an analytics event and removes this fragment from the Search tab without
        // changing searchQuery.
        cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelEventSender.sendTapCancelSearchFilterEvent();
                ConvoMain.context.removeFragmentFromTab(RefineSearchFragment.this, ConvoMain.Tab.Search);
            }
        };
        cancelBtn.setOnClickListener(cancelClickListener);

        refineViewLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                refineViewListClickListenerFragment(position);
            }
        });

        // The bar is hidden here as well, and Apply starts with whatever searchQueryUpdated
        // currently holds.
        ConvoMain.context.showBottomBar(false);
        updateApplyButtonEnable();
        applyStyles();

        return v;
    }

    /**
     * Apply is enabled only when searchQueryUpdated is true.
     */
    private void updateApplyButtonEnable() {
        applyBtn.setEnabled(hasValidFiltersForApplySearch());
    }

    /**
     * Besides returning the flag, this sets Apply's text colour: white when it is true,
     * translucent white when it is false.
     */
    private boolean hasValidFiltersForApplySearch() {
        if (searchQueryUpdated)
            applyBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        else
            applyBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_translucent));
        return searchQueryUpdated;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
        // The search manager comes from the activity-scoped factory, so Apply can use it later.
        convoSearchManager = ConvoInstanceFactory.getInstance(getActivity()).getConvoSearchManager();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference set in onAttach.
        this.parentActivity = null;
    }

    /**
     * Row meaning depends on whether the adapter shows its extra rows, so the same position can
     * take different paths; every path except the early returns ends by running updateCallback.
     */
    public void refineViewListClickListenerFragment(int position) {
        searchQueryItem = new SearchQueryItem();
        // The placeholder keeps the data object non-null on paths that never replace it.
        searchQueryItem.setDataObject(new Object());
        // Any tap other than position 11 clears the adapter's selectionUpdatedFromSerach flag.
        if (position != 11) {
            arrayAdapter.selectionUpdatedFromSerach = false;
        }

        // Position 12 expands the extra rows when they are collapsed, and 17 collapses them when
        // they are expanded; both return at once. Tapping 12 while expanded falls through to the
        // check-row handling.
        if ((position == 12) || (position == 17)) {
            if (position == 12 && (!arrayAdapter.isMoreFilesVisible())) {
                arrayAdapter.setMoreFilesVisible(true);
                arrayAdapter.notifyDataSetChanged();
                return;
            } else if (position == 17 && arrayAdapter.isMoreFilesVisible()) {
                arrayAdapter.setMoreFilesVisible(false);
                arrayAdapter.notifyDataSetChanged();
                return;
            }
        }
        // The chat row is 19 when the extra rows are expanded and 14 when they are collapsed; the
        // other pairing does not toggle chats but still runs updateCallback here.
        if ((position == 14) || (position == 19)) {
            if ((arrayAdapter.isMoreFilesVisible() && (position == 19))) {
                MixPanelEventSender.sendTapInSearchFilterEvent("Toggle Include Chat");
                Log.d(LOG_TAG, "unchecking chat ");
                arrayAdapter.setChatsIncluded(!arrayAdapter.isChatsIncluded());
                searchQuery.setIncludeChats(arrayAdapter.isChatsIncluded());
                arrayAdapter.notifyDataSetChanged();
                isChatCheckChanged = !isChatCheckChanged;
            } else if ((!arrayAdapter.isMoreFilesVisible()) && (position == 14)) {
                MixPanelEventSender.sendTapInSearchFilterEvent("Toggle Include Chat");
                arrayAdapter.setChatsIncluded(!arrayAdapter.isChatsIncluded());
                searchQuery.setIncludeChats(arrayAdapter.isChatsIncluded());
                arrayAdapter.notifyDataSetChanged();
                isChatCheckChanged = !isChatCheckChanged;
            }
            chatsIncludeUpdated = arrayAdapter.isChatsIncluded();
            if (updateCallback != null) {
                updateCallback.onSelectedDataUpdated();
            }
        }
        int selectedIndex = -1;
        // Check rows span 6–17 when the extra rows are expanded and 6–13 when collapsed; for
        // example, 15 counts only when expanded, and 14 counts only when expanded, since collapsed
        // it is the chat row.
        if (position >= 6 && ((arrayAdapter.isMoreFilesVisible() && position <= 17) || (!arrayAdapter.isMoreFilesVisible() && position <= 14 && position <= 13))) {
            // Tapping the checked row clears the check and the File or Link entry.
            if (!arrayAdapter.isChecked(position)) {
                MixPanelEventSender.sendTapInSearchFilterEvent("What");
                arrayAdapter.setCheckedRowPosition(position);
                // The tapped row is mapped to a SearchFile type; File and Link are removed first
                // so that at most one of them is ever held.
                SearchFile s = getFileType(position);
                searchQueryItem.setDataObject(s);
                SearchQueryItem.Type detailsType = SearchQueryItem.Type.File;
                if (arrayAdapter.isLinkAtPosition(position)) {
                    detailsType = SearchQueryItem.Type.Link;
                }
                // Position 11 is always stored as Link, whatever the adapter reports.
                if (11 == position) {
                    detailsType = SearchQueryItem.Type.Link;
                }
                toFromListOfRefineDataObjects.remove(SearchQueryItem.Type.Link);
                toFromListOfRefineDataObjects.remove(SearchQueryItem.Type.File);
                searchQueryItem.setType(detailsType);
                toFromListOfRefineDataObjects.put(detailsType, searchQueryItem);
            } else {
                arrayAdapter.setCheckedRowPosition(-1);
                toFromListOfRefineDataObjects.remove(SearchQueryItem.Type.Link);
                toFromListOfRefineDataObjects.remove(SearchQueryItem.Type.File);
            }
            arrayAdapter.notifyDataSetChanged();
        } else if (position == 1 || position == 2) {
            ShareWithSearchFragment fragment = new ShareWithSearchFragment();
            if (position == 1) {
                MixPanelEventSender.sendTapInSearchFilterEvent("From");
                searchQueryItem.setType(SearchQueryItem.Type.From);
            } else {
                MixPanelEventSender.sendTapInSearchFilterEvent("To");
                searchQueryItem.setType(SearchQueryItem.Type.To);
            }
            searchQueryItem.setDataObject(null);
            if (toFromListOfRefineDataObjects.containsKey(searchQueryItem.getType())) {
                SearchQueryItem tempSearchQueryItem = (SearchQueryItem) toFromListOfRefineDataObjects.get(searchQueryItem.getType());
                Object object = tempSearchQueryItem.getDataObject();
                searchQueryItem.setDataObject(object);
            }

            fragment.setSearchQueryDataObject(searchQueryItem);
            fragment.setRefinedDataObjectListener(refinedDataObjectListener);
            ConvoMain.addAndShowFragmentInSelectedTab(fragment, ConvoMain.Tab.Search);
        } else if (position == 4) {
            MixPanelEventSender.sendTapInSearchFilterEvent("Date Range");
            searchQueryItem.setType(SearchQueryItem.Type.Date);
            DateSearchFragment dateSearchFragment = new DateSearchFragment();
            if (lastIndex.get(SearchQueryItem.Type.Date) != null) {
                selectedIndex = lastIndex.get(SearchQueryItem.Type.Date);
                if (toFromListOfRefineDataObjects != null) {
                    if (toFromListOfRefineDataObjects.get(SearchQueryItem.Type.Date) != null)
                        searchQueryItem.setDataObject(toFromListOfRefineDataObjects.get(SearchQueryItem.Type.Date));
                }
            }
            dateSearchFragment.setSearchQueryDataObject(searchQueryItem, selectedIndex);
            dateSearchFragment.setSearchedQueryDataObjectListener(refinedDataObjectListener);
            arrayAdapter.setStartEndDatePresent(false);

            ConvoMain.addAndShowFragmentInSelectedTab(dateSearchFragment, ConvoMain.Tab.Search);
        }
        // Runs after every tap that did not return early, so the Apply state always follows the
        // latest change.
        if (updateCallback != null) {
            updateCallback.onSelectedDataUpdated();
        }


    }

    /**
     * Shared sink for replayed filters and for picker results: each recognised type replaces the
     * entry of that type in the map and is mirrored into the adapter, while unrecognised types
     * only set hasData.
     */
    private ConvoMain.SearchedQueryDataObjectListener refinedDataObjectListener = new ConvoMain.SearchedQueryDataObjectListener() {
        @Override
        public void pass(SearchQueryItem item, boolean notify) {
            arrayAdapter.setHasData(true);
            // Text is stored only when its data is a String.
            if ((item.getType() == SearchQueryItem.Type.Text) && (item.getDataObject() instanceof String)) {
                toFromListOfRefineDataObjects.put(item.getType(), item);
            }
            // File and Link need a SearchFile with a non-null type; the adapter's row for that
            // type becomes the checked row.
            if ((item.getType() == SearchQueryItem.Type.File || item.getType() == SearchQueryItem.Type.Link) && (item.getDataObject() instanceof SearchFile) && (((SearchFile) item.getDataObject()).getType() != null)) {

                int position = arrayAdapter.getPositionFromFileType(((SearchFile) item.getDataObject()).getType());
                // When expanded, positions above 9 are lowered by one, for example 13 becomes 12.
                if (arrayAdapter.isMoreFilesVisible() && position > 9)
                    position--;
                arrayAdapter.setCheckedRowPosition(position);
                arrayAdapter.setSearchQueryItem(item);
                arrayAdapter.setFilesAdded(true);
                arrayAdapter.updateSelectedItems(item.getType(), item);
                toFromListOfRefineDataObjects.put(item.getType(), item);
                lastIndex.put(item.getType(), ((SearchFile) item.getDataObject()).getSelectedIndex());

            }
            // Date is stored only when its data is a SearchDate, and its picker index is recorded
            // for the next opening.
            if (item.getType() == SearchQueryItem.Type.Date && item.getDataObject() instanceof SearchDate && item.getDataObject() != null) {
                arrayAdapter.setSearchQueryItem(item);
                arrayAdapter.setStartEndDatePresent(true);
                arrayAdapter.updateSelectedItems(item.getType(), item);
                toFromListOfRefineDataObjects.put(item.getType(), item);
                lastIndex.put(item.getType(), ((SearchDate) item.getDataObject()).getSelectedIndex());
            }
            // From and To data is cast to ShareBase, so any other non-null data object throws
            // ClassCastException here.
            if (item.getType() == SearchQueryItem.Type.From) {
                arrayAdapter.setSearchQueryItem(item);
                arrayAdapter.updateSelectedItems(item.getType(), item);
                toFromListOfRefineDataObjects.put(item.getType(), item);
                lastIndex.put(item.getType(), ((ShareBase) item.getDataObject()).getSelectedIndex());
            }
            if (item.getType() == SearchQueryItem.Type.To) {
                arrayAdapter.setSearchQueryItem(item);
                arrayAdapter.updateSelectedItems(item.getType(), item);
                toFromListOfRefineDataObjects.put(item.getType(), item);
                lastIndex.put(item.getType(), ((ShareBase) item.getDataObject()).getSelectedIndex());
            }
            arrayAdapter.notifyDataSetChanged();
            // Only callers that pass notify=true, such as the pickers, trigger the Apply
            // recalculation.
            if (notify && updateCallback != null) {
                updateCallback.onSelectedDataUpdated();
            }

        }
    };

    /**
     * Returns AllPosts for any position that matches none of the adapter's constants.
     */
    public SearchFile getFileType(int position) {
        // rows from 12 on are shifted by one relative to the file type positions
        if (position >= 12) {
            // For example, position 12 becomes 13 before the switch.
            position += 1;
        }
        SearchFile s = new SearchFile(SearchFile.Type.AllPosts);
        switch (position) {
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_ALL_POSTS:
                s.setType(SearchFile.Type.AllPosts);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_ANY_ATTACHMENTS:
                s.setType(SearchFile.Type.AnyAttachments);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_IMAGES:
                s.setType(SearchFile.Type.Images);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_VIDEOS:
                s.setType(SearchFile.Type.Videos);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_AUDIOS:
                s.setType(SearchFile.Type.Audios);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_LINKS:
                s.setType(SearchFile.Type.Links);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_DRAFTS:
                s.setType(SearchFile.Type.Drafts);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_PDFs:
                s.setType(SearchFile.Type.PDFs);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_DOCUMENTS:
                s.setType(SearchFile.Type.Documents);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_PRESENTATIONS:
                s.setType(SearchFile.Type.Presentations);
                break;
            case RefineSearchAdapter.SUB_VIEW_TYPE_WHAT_SPREAD_SHEETS:
                s.setType(SearchFile.Type.SpreadSheets);
                break;
            default:
                break;
        }
        return s;
    }


    /**
     * Runs after the setTypeface calls in onCreateView, so whatever these style calls set is
     * applied last.
     */
    private void applyStyles() {
        StylesConfig.applyHeaderStyle(refineView);
        StylesConfig.applyHeaderButtonsStyle(cancelBtn);
        StylesConfig.applyRegularHeaderFont(applyBtn);
    }

}
