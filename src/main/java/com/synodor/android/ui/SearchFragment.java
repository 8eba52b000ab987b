/*
 * Runs a search screen whose list shows one of two things: trending topics with recent searches
 * while the search text is empty, or autocomplete suggestions while the user types. Each keystroke
 * asks ConvoSearchManager for autocomplete at once, and also posts a suggestions request that
 * fires only after one second without further typing. The manager reports back through the
 * ConvoSearchManagerCallback methods, which refresh the list adapter on the UI thread. Trends
 * reach processTrendsSuccess from TrendsManager or from its cached list, and that method rebuilds
 * the shared row list and swaps the adapter. A tapped row becomes a SearchQuery that is merged
 * into the manager's current query before performSearch runs. The static flags isTrendingList and
 * requestFocus are shared by every instance.
 */
package com.synodor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.AdapterCountChangeListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.TrendsManagerCallback;
import com.synodor.android.managers.ConvoSearchManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.TagResponseObject;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.search.SearchAutoCompleteSuggestion;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.standarddizedHashTag.model.SearchHashTagObject;
import com.synodor.android.ui.adapter.SearchAutoCompleteListAdapter;
import com.synodor.android.ui.widget.ClearableEditText;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.PillBox;
import com.synodor.android.ui.widget.PillContainer;
import com.synodor.android.ui.widget.SearchBar;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with the search and trends managers in onCreateView and again in
 * loginPerformed, and logoutPerformed unregisters it. It also registers with the connectivity
 * manager in initUiWidgets, which drives connectionStatusChanged.
 */
public class SearchFragment extends ConvoBaseFragment implements ConvoSearchManagerCallback, TrendsManagerCallback {
    private final String LOG_TAG = "SearchFragment";
    /**
     * Static, so any code can set it before the fragment resumes. The next onResume of any
     * instance requests focus on the edit text and then resets the flag to false.
     */
    public static Boolean requestFocus = false;
    private View rootView;
    private ListView searchListView;
    private RelativeLayout searchListViewBlank;
    /**
     * Created in the constructor with new Handler(), so it is bound to the Looper of the thread
     * that constructs the fragment. It is used only to debounce suggestion requests.
     */
    private Handler SearchQueryhandler;
    /**
     * Holds the most recently posted suggestion request, so the next keystroke can cancel it
     * before posting its own.
     */
    private Runnable sqRunnable;
    /**
     * Must be set before onCreateView, because initUiWidgets reads it once to choose the initial
     * search bar buttons. It also decides whether a selection or refine result closes this
     * fragment through finish() or only clears the text.
     */
    private boolean isSecondarySearchFragment = false;
    private ConnectivityStatusStrip connectivityStatusStrip;
    private RelativeLayout progress_layout;
    TextView blankSearchMsgTv;
    /**
     * Copy of the latest trend list handled by processTrendsSuccess. It is handed to
     * ConvoMain.applyTrendFilter when the "TRENDING" header row is tapped.
     */
    private ArrayList<TrendResponseObject> trendResponseObjectArrayList;


    /**
     * Pending query stored by setSearchQuery while the search bar does not exist yet. When it is
     * non-null, onCreateView applies the manager's current search query to the bar and resets this
     * field to null.
     */
    private SearchQuery searchQuery;
    private SearchBar searchBar;
    NetworkConnectivityManager connectivityManager;
    private FragmentCallback fragmentCallback;


    private SearchAutoCompleteListAdapter searchAutoCompleteListAdapter;
    private AdapterCountChangeListener adapterCountChangeListener;
    /**
     * Set in onAttach and reset to null in onDetach. It is passed to
     * ConvoInstanceFactory.getInstance and UIUtils.safeRunOnUiThread by most callbacks.
     */
    private Activity parentActivity;


    /**
     * Runs before any view exists, so it only prepares the debounce handler and the empty text and
     * query state.
     */
    public SearchFragment() {
        SearchQueryhandler = new Handler();
        currentSearchQuery = "";
        this.searchQuery = null;
    }

    /**
     * Last text seen by onTextChanged, updated after the debounced request is posted. The local
     * with the same name in onSearchPressed is a separate variable.
     */
    private String currentSearchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The trend list is created fresh for each new view, so rows from an earlier view are not
        // kept.
        rootView = inflater.inflate(R.layout.search_fragment, container, false);
        trendResponseObjectArrayList = new ArrayList<>();
        // Registration comes before the widgets are built, so a callback may arrive while
        // searchAutoCompleteListAdapter is still null. updateUi checks for that case.
        ConvoInstanceFactory.getInstance().getConvoSearchManager().registerCallback(this);
        ConvoInstanceFactory.getInstance().getTrendsManager().registerCallback(this);
        // initUiWidgets must run before addEventHandlers, because it creates the search bar, list
        // view, adapter and searchTextEditable that the handlers use.
        initUiWidgets(rootView);
        addEventHandlers();
        if (searchQuery != null) {
            setSearchQuery(ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery());
            searchQuery = null;
        }

        // Focus is cleared before the listener is installed, so this first clear does not run the
        // listener's keyboard and background logic.
        searchTextEditable.clearFocus();
        searchTextEditable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                try {
                    searchBar.showRightButtons(focus, true);

                    // The keyboard and highlighted background appear only while this class is
                    // ConvoMain's current fragment. If focus is lost, or another fragment is
                    // current, the background is removed.
                    if (focus && ConvoMain.getCurrentFragment() == SearchFragment.class) {
                        SoftKeyboard.showKeyBoardWithTouch(getActivity(), searchTextEditable, 100L);

                        if (ThemeUtil.customThemeEnabled) {
                            // The theme flag picks between two background drawables for the
                            // focused field.
                            searchTextEditable.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_bar_bg_hnm));
                        } else {
                            searchTextEditable.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search_bar_bg));
                        }

                    } else {

                        searchTextEditable.setBackgroundResource(0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    public boolean isSecondarySearchFragment() {
        return this.isSecondarySearchFragment;
    }

    public void setSecondarySearchFragment(boolean isSecondarySearchFragment) {
        this.isSecondarySearchFragment = isSecondarySearchFragment;
    }

    private void initUiWidgets(View view) {
        searchBar = view.findViewById(R.id.search_top_bar);
        // The two flags are always opposite: a secondary fragment passes (true, false) and a
        // primary one passes (false, true). The focus listener later passes the focus state and
        // true.
        searchBar.showRightButtons(isSecondarySearchFragment, !isSecondarySearchFragment);
        searchBar.showBackButton(false);
        // Shows the pills layout only when the bar already has pills.
        updateSearchBar();
        searchBar.setEditable(true);

        searchListView = view.findViewById(R.id.search_listview);
        searchListView.setItemsCanFocus(false);


        searchListViewBlank = view.findViewById(R.id.search_view_blank);
        // The blank view starts visible. The adapter's count listener and processTrendsSuccess
        // switch it off once rows exist.
        searchListViewBlank.setVisibility(View.VISIBLE);

        progress_layout = view.findViewById(R.id.progress_layout);
        blankSearchMsgTv = view.findViewById(R.id.blank_search_msg_tv);
        blankSearchMsgTv.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.RobotoReg));


        RelativeLayout top_bar = searchBar.findViewById(R.id.search_bar_layout);
        TextView nonEditableSearchText = searchBar.findViewById(R.id.search_text_non_editable);
        // The same top bar color is applied to the inner layout, the non-editable text and the
        // whole search bar, so no edge of the bar shows a different shade.
        top_bar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        nonEditableSearchText.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        applyStyles();

        searchBar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));


        // This field must be assigned here, before setCursorColor below and before onCreateView
        // installs its focus listener on it.
        searchTextEditable = searchBar.findViewById(R.id.search_text_editable);


        // Turns the edit text's cursor white, using reflection on the platform TextView.
        setCursorColor(getActivity(), searchTextEditable);

        // This list is shared by every adapter built from it. processTrendsSuccess clears and
        // refills it in place, and then wraps it in a new adapter.
        recentsearch = new ArrayList<>();
        searchAutoCompleteListAdapter = new SearchAutoCompleteListAdapter(parentActivity, recentsearch);

        connectivityManager = ConvoInstanceFactory.getInstance(parentActivity).getNetworkConnectivityManager();
        connectivityStatusStrip = view.findViewById(R.id.connectivity_status_strip);
        connectivityStatusStrip.setStyleNotConnectedToInternet();
        // Visibility is set once from the current state. Later connectivity changes only restyle
        // the strip in connectionStatusChanged and do not hide or show it.
        connectivityStatusStrip.setVisibility(connectivityManager.isConnected() ? View.GONE : View.VISIBLE);
        connectivityManager.registerListener(this);
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll hides the keyboard. Flings and the idle state leave
                // it as it is.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void connectionStatusChanged(NetworkConnectivityManager connectivityManager, boolean isConnected) {
        // The base class handles the change first. Only the strip's style is switched here, and
        // its visibility is left unchanged.
        super.connectionStatusChanged(connectivityManager, isConnected);
        if (isConnected) {
            connectivityStatusStrip.setStyleConnected();
        } else {
            connectivityStatusStrip.setStyleNotConnectedToInternet();
        }
    }

    /**
     * The first argument is for the list and the second for the blank view. setVisibility is
     * called only when a value actually differs, so repeated count changes cause no extra view
     * updates.
     */
    private void updateContentLayoutsVisibility(int newSearchListViewVisibility, int newSearchListViewBlankVisibility) {
        if (searchListViewBlank.getVisibility() != newSearchListViewBlankVisibility)
            searchListViewBlank.setVisibility(newSearchListViewBlankVisibility);
        if (searchListView.getVisibility() != newSearchListViewVisibility)
            searchListView.setVisibility(newSearchListViewVisibility);
    }

    /**
     * Reads the cursor drawable resource id and the editor object from private TextView fields. It
     * then loads that drawable with the edit text's context, tints it with the given context's
     * white color using SRC_IN, and writes it into the editor's mCursorDrawable field. If any
     * field is missing or the drawable is null, the exception is ignored and the cursor keeps its
     * default look.
     */
    public static void setCursorColor(Context context, EditText editText) {
        try {
            //-- get the resource id for the cursor selection handle
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            //-- get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editorObject = field.get(editText);

            //-- load the cursor drawable
            final Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);

            //-- finally, set the cursor drawable
            final Drawable[] drawables = {drawable, drawable};
            field = editorObject.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editorObject, drawables);
        } catch (Exception ignored) {
        }
    }

    private void addEventHandlers() {
        // The listener is kept in a field so processTrendsSuccess can attach it to each
        // replacement adapter. Without that, blank and list switching would stop after the first
        // swap.
        searchAutoCompleteListAdapter.setAdapterCountChangeListener(adapterCountChangeListener = new AdapterCountChangeListener() {
            @Override
            public void onCountChange(int oldCount, int newCount) {
                // The blank view is shown only when the list is empty and no search is running.
                // For example, a count drop from 3 to 0 while the manager is still searching keeps
                // the list visible.
                if (newCount == 0 && !ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().isSearching()) {
                    updateContentLayoutsVisibility(View.GONE, View.VISIBLE);
                } else {
                    updateContentLayoutsVisibility(View.VISIBLE, View.GONE);
                }
            }
        });


        searchBar.setRefineButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRefineSeach();
            }
        });

        searchBar.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancel();

            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                // Typing leaves trends mode by clearing the static flag. loadTrends and
                // onTrendsLoadSuccess set it again.
                isTrendingList = false;
                progress_layout.setVisibility(View.GONE);
                final ConvoInstanceFactory conInstance = ConvoInstanceFactory.getInstance();

                // Empty text rebuilds the trend rows and returns before the debounce step, so no
                // new suggestion request is posted for it.
                if (charSequence.toString().equalsIgnoreCase("")) {
                    loadTrends();
                    return;
                } else {

                    // Autocomplete is requested at once on every change, but only when a factory
                    // instance exists and a user is logged in. The pill query from the bar is sent
                    // along with the text.
                    if (conInstance != null && conInstance.getAppSessionManager().isLoggedIn()) {

                        conInstance.getConvoSearchManager().performSearchAutocomplete(charSequence.toString(), searchBar.getSearchQuery());
                        conInstance.getConvoSearchManager().setLoadingSuggestions(true);
                        updateUi();
                    }
                }
                // Debounce the suggestions request until typing pauses
                SearchQueryhandler.removeCallbacks(sqRunnable);
                sqRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The runnable captures the factory instance and the text as they were at
                        // this keystroke, not at the time it runs.
                        sentSearchSuggestionCall(conInstance, charSequence.toString());


                    }
                };

                SearchQueryhandler.postDelayed(sqRunnable, 1000);
                currentSearchQuery = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchBar.setPillContainerListener(new PillContainer.PillContainerListener() {
                                               @Override
                                               public void onSearchPressed() {

                                                   // Logged-out users get no search from the keyboard's
                                                   // search action.
                                                   if (!ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().isLoggedIn())
                                                       return;

                                                   Map<SearchQueryItem.Type, SearchQueryItem> searchQueryItemMap = searchBar.getSearchQueryItemsMap();
                                                   // With no pills the action does nothing. Otherwise
                                                   // every pill item becomes part of one new query.
                                                   if (searchQueryItemMap.size() > 0) {
                                                       SearchQuery currentSearchQuery = new SearchQuery(new ArrayList<>(searchQueryItemMap.values()), true);
                                                       // The delayed block runs 100 ms later, after
                                                       // performSearch and hideKeyboard below have already
                                                       // run. The text clear and the closing of a secondary
                                                       // fragment therefore follow the search call.
                                                       rootView.postDelayed(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               searchBar.clearText();
                                                               if (isSecondarySearchFragment())
                                                                   finish();
                                                           }
                                                       }, 100);
                                                       ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().performSearch(currentSearchQuery);
                                                       hideKeyboard();
                                                   }
                                               }

                                               @Override
                                               public void onPillClick(Object data, PillBox.PillType type) {
                                                   openRefineSeach();
                                               }

                                               // After a pill is removed, the pills layout is
                                               // refreshed and the manager's requested key is
                                               // cleared. Autocomplete is then run again with the
                                               // remaining text and pills.
                                               @Override
                                               public void onPillCrossPress(Object data, PillBox.PillType type) {
                                                   updateSearchBar();
                                                   ConvoSearchManager searchManager = ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager();
                                                   searchManager.clearRequestedKey();
                                                   searchManager.performSearchAutocomplete(searchBar.getText(), searchBar.getSearchQuery());
                                               }

                                               @Override
                                               public void onPillContainerClick() {

                                               }

                                               @Override
                                               public void onPillDataChanged() {

                                               }
                                           }
        );

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Rows are handled by their runtime type: trends and header strings, chat
                // suggestions, other suggestions, share items, files, saved queries and tags.
                hideKeyboard();
                Object result = null;
                result = adapterView.getItemAtPosition(position);
                boolean shouldClose = false;
                if (result instanceof TrendResponseObject) {
                    // A tf of -99 marks the "No trends to show" placeholder built in
                    // processTrendsSuccess, so tapping that row applies no filter.
                    if (((TrendResponseObject) result).getTf() != -99) {
                        ConvoMain.applyHashTagFilter(((TrendResponseObject) result).getName());
                    }
                    return;

                } else if (result instanceof String) {
                    // Only the "TRENDING" header acts. The "RECENT SEARCHES" header and any other
                    // string row return without doing anything.
                    if (((String) result).equalsIgnoreCase("trending")) {
                        ConvoMain.applyTrendFilter(trendResponseObjectArrayList);
                    }
                    return;

                } else if (result instanceof SearchAutoCompleteSuggestion) {
                    SearchAutoCompleteSuggestion item = (SearchAutoCompleteSuggestion) result;
                    // A chat suggestion is tagged with the bar text, flagged as a text search and
                    // opened at once. The bar text is left untouched.
                    if (ResourceUtils.isChat(item.getResourceType())) {
                        item.getChatMessage().setTextWord(searchBar.getText());
                        item.getChatMessage().setTextSearch(true);
                        ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().openSearchedChat(item);
                        return;
                    }
                    // Any other suggestion marks the selection as closing. The final else clears
                    // the text, and the suggestion itself is passed to performSearch.
                    shouldClose = true;
                }


                if (result instanceof ShareBase || result instanceof SearchFile) {
                    // If the picked item's text, or a user's email, contains the typed text, the
                    // bar is cleared. Otherwise the last word is dropped and the rest is kept in
                    // lower case. For example, "Weekly Rep" with no match becomes "weekly".
                    String searchString = searchBar.getText().toString().toLowerCase().trim();
                    String res = result.toString().toLowerCase();
                    String emailAddress = null;
                    if (result instanceof User) {
                        emailAddress = ((User) result).getEmail();
                    }

                    if (res.contains(searchString) || emailAddress != null && emailAddress.contains(searchString)) {
                        searchBar.clearText();
                    } else {
                        String finalString = searchString.contains(" ") ? searchString.substring(0, searchString.lastIndexOf(" ")) : searchString;
                        searchBar.setText(finalString.trim());
                    }
                }
                SearchQuery itemSearchQuery = null;


                if (result instanceof ShareBase) {

                    SearchQueryItem currentSearchQueryItem = null;
                    // Share type 0 becomes a From item and 1 becomes a To item. Passing through
                    // the map and then the list yields a one-item list.
                    if (((ShareBase) result).getShareType() == 0)
                        currentSearchQueryItem = new SearchQueryItem(result, SearchQueryItem.Type.From);
                    else if (((ShareBase) result).getShareType() == 1)
                        currentSearchQueryItem = new SearchQueryItem(result, SearchQueryItem.Type.To);
                    Map<SearchQueryItem.Type, SearchQueryItem> searchQueryItemMap = new HashMap<>();
                    searchQueryItemMap.put(currentSearchQueryItem.getType(), currentSearchQueryItem);
                    ArrayList<SearchQueryItem> searchQueryItems = new ArrayList<>(searchQueryItemMap.values());

                    itemSearchQuery = new SearchQuery(searchQueryItems);

                    result = itemSearchQuery;
                } else if (result instanceof SearchFile) {
                    SearchFile tempItem = (SearchFile) result;
                    // A file of type Links becomes a Link item; every other file becomes a File
                    // item.
                    SearchQueryItem currentSearchQueryItem = new SearchQueryItem(result, tempItem.getType().equals(SearchFile.Type.Links) ? SearchQueryItem.Type.Link : SearchQueryItem.Type.File);
                    Map<SearchQueryItem.Type, SearchQueryItem> searchQueryItemMap = new HashMap<>();
                    searchQueryItemMap.put(currentSearchQueryItem.getType(), currentSearchQueryItem);
                    ArrayList<SearchQueryItem> searchQueryItems = new ArrayList<>(searchQueryItemMap.values());

                    result = new SearchQuery(searchQueryItems);
                } else if (result instanceof SearchQuery) {
                    // A saved query row runs as it is and returns early, so the bar text and the
                    // current query are not changed.
                    SearchQuery tempItem = (SearchQuery) result;
                    ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().performSearch(tempItem);
                    return;
                } else if (result instanceof TagResponseObject) {
                    // Tag rows from both tag classes become a one-item Tag query whose data object
                    // is the tag's name.
                    itemSearchQuery = new SearchQuery();
                    List<SearchQueryItem> tempSearchQuery = new ArrayList<>();
                    SearchQueryItem item = new SearchQueryItem();
                    item.setType(SearchQueryItem.Type.Tag);
                    item.setDataObject(((TagResponseObject) result).getName());
                    tempSearchQuery.add(item);
                    itemSearchQuery.getSearchQueryItems().add(item);


                    result = itemSearchQuery;
                } else if (result instanceof SearchHashTagObject) {
                    itemSearchQuery = new SearchQuery();
                    List<SearchQueryItem> tempSearchQuery = new ArrayList<>();
                    SearchQueryItem item = new SearchQueryItem();
                    item.setType(SearchQueryItem.Type.Tag);
                    item.setDataObject(((SearchHashTagObject) result).getName());
                    tempSearchQuery.add(item);
                    itemSearchQuery.getSearchQueryItems().add(item);


                    result = itemSearchQuery;

                } else {
                    // Rows of any other type run a non-chat suggestion as it is after clearing the
                    // text. In every other case the result becomes null, and that null is what
                    // performSearch receives below.
                    if (shouldClose) {
                        searchBar.clearText();
                    } else {
                        result = null;
                    }
                }

                // Rows that were not suggestions close a secondary fragment. In a primary fragment
                // they clear the bar text, which happens after any text set above.
                if (!shouldClose) {
                    if (isSecondarySearchFragment) {
                        finish();
                    } else {
                        searchBar.clearText();
                    }
                }

                // Only the first item of the selected query is merged. An ordinal of 0 or 1
                // replaces existing items with the same ordinal, while any ordinal above 1
                // replaces every existing item whose ordinal is also above 1. For example, current
                // ordinals [0, 3] with a new item of ordinal 4 overwrite the second item in place
                // and set did_Update.
                if (result instanceof SearchQuery) {
                    int did_Update = 0;
                    SearchQuery tempItem = (SearchQuery) result;

                    // Merge the selected item into the current query, replacing an item of the same kind
                    for (SearchQueryItem item : ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery().getSearchQueryItems()) {

                        if (tempItem.getSearchQueryItems().get(0) != null) {

                            if (item.getType().ordinal() > 1 && tempItem.getSearchQueryItems().get(0).getType().ordinal() > 1) {
                                SearchQueryItem tempvalue = tempItem.getSearchQueryItems().get(0);
                                // Fields are copied into the existing item, so the manager's
                                // current query object is changed in place and keeps its identity.
                                item.setDataObject(tempvalue.getDataObject());
                                item.setDataObjectId(tempvalue.getDataObjectId());
                                item.setDataObjectType(tempvalue.getDataObjectType());
                                item.setType(tempvalue.getType());
                                did_Update = 1;

                            }

                            if (item.getType().ordinal() == 0 && tempItem.getSearchQueryItems().get(0).getType().ordinal() == 0) {
                                SearchQueryItem tempvalue = tempItem.getSearchQueryItems().get(0);
                                item.setDataObject(tempvalue.getDataObject());
                                item.setDataObjectId(tempvalue.getDataObjectId());
                                item.setDataObjectType(tempvalue.getDataObjectType());
                                item.setType(tempvalue.getType());
                                did_Update = 1;
                            }

                            if (item.getType().ordinal() == 1 && tempItem.getSearchQueryItems().get(0).getType().ordinal() == 1) {
                                SearchQueryItem tempvalue = tempItem.getSearchQueryItems().get(0);
                                item.setDataObject(tempvalue.getDataObject());
                                item.setDataObjectId(tempvalue.getDataObjectId());
                                item.setDataObjectType(tempvalue.getDataObjectType());
                                item.setType(tempvalue.getType());
                                did_Update = 1;
                            }
                        }
                    }

                    // The item is appended only if nothing was overwritten and isToFrom agrees,
                    // which needs fewer than three current items and at least one of a different
                    // ordinal.
                    if (isToFrom(tempItem) && did_Update == 0) {
                        ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery().getSearchQueryItems().add(tempItem.getSearchQueryItems().get(0));
                    }

                    // An empty current query never passes isToFrom, because its loop has no items,
                    // so this branch adds the first item to it.
                    if (ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery().getSearchQueryItems().size() == 0 && tempItem.getSearchQueryItems().size() > 0)
                        ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery().getSearchQueryItems().add(tempItem.getSearchQueryItems().get(0));

                    // The search runs on the manager's current query after the in-place merge, not
                    // on the one-item query built from the row.
                    ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().performSearch(ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery());
                } else {
                    ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().performSearch(result);
                }
            }
        });


        // The adapter is attached only after its count listener is set, so the first count change
        // already updates visibility.
        searchListView.setAdapter(searchAutoCompleteListAdapter);

        searchListViewBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the empty area removes focus from the bar, which also runs the focus
                // listener's unfocused branch.
                searchBar.setFocus(false);
            }
        });


    }

    /**
     * Sends nothing when the factory or session manager is null, the user is logged out, or the
     * captured text is empty. The current pills are sent with the text.
     */
    private void sentSearchSuggestionCall(ConvoInstanceFactory conInstance, String charSequence) {
        if (conInstance != null && conInstance.getAppSessionManager() != null && conInstance.getAppSessionManager().isLoggedIn() && !charSequence.isEmpty()) {
            conInstance.getConvoSearchManager().sendSearchAutoCompleteSuggestionsRequest(charSequence, searchBar.getSearchQuery());
            updateUi();
        }
    }

    /**
     * Returns true when the current query has fewer than three items and at least one of them
     * differs in ordinal from the new query's first item. For example, [0] with new 1 gives true,
     * [0] with new 0 gives false, and three items or none give false.
     */
    public boolean isToFrom(SearchQuery tempItem) {
        if (ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery().getSearchQueryItems().size() < 3) {
            for (SearchQueryItem item : ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery().getSearchQueryItems()) {
                if (item.getType().ordinal() != tempItem.getSearchQueryItems().get(0).getType().ordinal()) {
                    return true;
                }
            }
        }
        return false;

    }

    public void hideKeyboard() {
        SoftKeyboard.hideKeyBoard(getActivity(), null);
    }

    private void openRefineSeach() {
        // Logged-out users cannot open the refine screen.
        if (!ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().isLoggedIn())
            return;

        hideKeyboard();
        MixPanelEventSender.sendTapOnSearchFilterEvent();
        RefineSearchFragment refineSearchFragment = new RefineSearchFragment();
        refineSearchFragment.setFromFilteredFeed(false);
        // Only a secondary fragment closes itself when the refine screen returns a result. Its
        // goToFeed and cancel paths do nothing.
        if (isSecondarySearchFragment) {
            refineSearchFragment.setFragmentCallback(new FragmentCallback() {
                @Override
                public void onFragmentResult(Fragment frag, Object filter, Object tag, boolean filterIsDirty, boolean filterIsEmpty) {
                    finish();
                }

                @Override
                public void goToFeed() {

                }

                @Override
                public void onFragmentCancelled(Fragment frag, boolean showDefaultFilters) {

                }
            });

        }

        SearchQuery currentSearchQuery = null;
        Map<SearchQueryItem.Type, SearchQueryItem> searchQueryItemMap = searchBar.getSearchQueryItemsMap();
        // Pills in the bar take priority and become a new query. Otherwise the bar's own search
        // query is handed over.
        if (searchQueryItemMap.size() > 0) {
            currentSearchQuery = new SearchQuery(new ArrayList<>(searchQueryItemMap.values()), true);
        }
        if (currentSearchQuery != null)
            refineSearchFragment.setSearchQuery(currentSearchQuery);
        else
            refineSearchFragment.setSearchQuery(searchBar.getSearchQuery());

        ConvoMain.addAndShowFragmentInCurrentTab(refineSearchFragment);
    }

    private void cancel() {
        hideKeyboard();
        // Focusability is turned off first and restored last, so the edit text cannot hold focus
        // while the search is cleared, the fragment finishes and the trends reload.
        searchTextEditable.setFocusable(false);
        clearCurrentSearch();
        finish();

        loadTrends();
        searchBar.showCancelButton(false);
        searchTextEditable.setBackgroundResource(0);

        searchTextEditable.clearFocus();
        searchTextEditable.setFocusable(true);
        searchTextEditable.setFocusableInTouchMode(true);

    }

    public void clearCurrentSearch() {
        // Does nothing before the view exists. Otherwise it empties the bar and hides the pills
        // layout.
        if (searchBar != null) {
            searchBar.clear();
            updateSearchBar();
        }
    }

    /**
     * Forwards to the attached callback when there is one. The cancelled flag is not read.
     */
    private void goToFeed(boolean cancelled) {
        if (fragmentCallback != null) {
            fragmentCallback.goToFeed();
        }
    }

    public void bringViewToFront() {
        rootView.bringToFront();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity becomes the fragment callback only when it implements FragmentCallback.
        // Otherwise fragmentCallback stays null and goToFeed does nothing.
        parentActivity = activity;

        if (activity instanceof FragmentCallback) {
            fragmentCallback = (FragmentCallback) activity;

        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Resets the bar to its unfocused state in the same order as cancel: focusability off,
        // cancel button hidden, background removed, focus cleared, focusability restored.
        searchTextEditable.setFocusable(false);
        searchBar.showCancelButton(false);
        searchTextEditable.setBackgroundResource(0);
        searchTextEditable.clearFocus();
        searchTextEditable.setFocusable(true);
        searchTextEditable.setFocusableInTouchMode(true);
        // Surrounding spaces are trimmed and the cursor is placed at the end of the remaining
        // text.
        searchBar.setText(searchBar.getText().toString().trim());
        searchTextEditable.setSelection(searchBar.getText().toString().length());

        searchTextEditable.clearFocus();
        if (requestFocus) {
            searchTextEditable.requestFocus();
            requestFocus = false;
        }
        // With empty text, a fresh trends request is made and the keyboard is hidden, even if
        // requestFocus just gave the field focus.
        if (searchTextEditable.getText().toString().equalsIgnoreCase("")) {
            refreshTrends();
            hideKeyboard();


        }


    }

    private void refreshTrends() {

        // Requests trends through the manager with fixed arguments. loadTrends, by contrast, uses
        // the list the manager already holds.
        ConvoInstanceFactory.getInstance().getTrendsManager().loadTrendswithTimeRange("", 10, "week");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // References to the activity are dropped so that later callbacks do not reach a detached
        // activity through these fields.
        parentActivity = null;
        fragmentCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSearchDataUpdated() {
        // Each search data change only refreshes the current adapter on the UI thread. The rows
        // themselves come from the adapter.
        updateUi();
    }

    @Override
    public void onSearchQueryCommitted() {
        // Shows the manager's committed query in the bar.
        searchBar.setSearchQuery(ConvoInstanceFactory.getInstance(parentActivity).getConvoSearchManager().getCurrentSearchQuery());
    }

    @Override
    public void onSearchQueryApplied(SearchQuery searchQuery, PostSearchFilterWrapper searchResultFilterWrapper) {
        updateUi();
    }

    @Override
    public void currentSearchDataUpdated(List<Object> searches) {
        // Recent searches reach the adapter on the UI thread through the activity saved at attach
        // time.
        UIUtils.safeRunOnUiThread(parentActivity, () -> searchAutoCompleteListAdapter.setRecentSearches(searches));
    }

    /**
     * Posts notifyDataSetChanged to the UI thread. The null check covers callbacks that arrive
     * before initUiWidgets has built the adapter.
     */
    private void updateUi() {
        UIUtils.safeRunOnUiThread(parentActivity,
                new Runnable() {
                    @Override
                    public void run() {
                        if (searchAutoCompleteListAdapter == null)
                            return;
                        searchAutoCompleteListAdapter.notifyDataSetChanged();
                    }
                });
    }

    public void setSearchQuery(SearchQuery searchBarText) {
        // Before the view exists the query is only stored. onCreateView then applies the manager's
        // current query instead.
        if (searchBar != null) {
            searchBar.setSearchQuery(searchBarText);
            updateSearchBar();
        } else {
            this.searchQuery = searchBarText;
        }
    }

    public void loginPerformed() {
        // Registers again after a login, since logoutPerformed removes these registrations.
        ConvoInstanceFactory.getInstance().getConvoSearchManager().registerCallback(this);
        ConvoInstanceFactory.getInstance().getTrendsManager().registerCallback(this);

    }

    public void logoutPerformed() {
        // Clears the bar if it exists and drops all three manager registrations, which stops
        // search, trend and connectivity callbacks.
        if (searchBar != null)
            searchBar.clear();
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
        if (instanceFactory != null) {
            instanceFactory.getConvoSearchManager().unregisterCallback(this);
            instanceFactory.getNetworkConnectivityManager().unregisterListener(this);
            instanceFactory.getTrendsManager().unregisterCallback(this);
        }
    }

    private void updateSearchBar() {
        // The pills layout is hidden exactly when the bar has no pills.
        searchBar.hidePillsLayout(!searchBar.hasPills());
    }

    private void applyStyles() {
        StylesConfig.applyRegularLargeFont(blankSearchMsgTv);
    }


    @Override
    public void onTrendsLoadSuccess(TrendsManagerCallback caller, String trendRequestKey, List<TrendResponseObject> TrendResponseObjectList) {
        // Setting the flag here makes processTrendsSuccess replace the adapter with the new trend
        // rows. The caller and the request key are not used.
        isTrendingList = true;
        processTrendsSuccess(TrendResponseObjectList);
    }

    /**
     * A null list, or trends that arrive before the view exists, leave the rows unchanged. Rows are the "TRENDING" header, then trends, an
     * optional "RECENT SEARCHES" header and the recent searches. With at least 5 trends and at
     * least one recent search, only the first 4 trends are shown; otherwise all are. For example,
     * 8 trends and 2 recent searches give 1 + 4 + 1 + 2 = 8 rows, and 3 trends with none recent
     * give 4 rows.
     */
    private void processTrendsSuccess(List<TrendResponseObject> TrendResponseObjectList) {
        if (TrendResponseObjectList == null)
            return;

        // The loading flag is cleared before the row list check, so it is reset even when the rows
        // cannot be built yet.
        ConvoInstanceFactory.getInstance(parentActivity).getTrendsManager().setisLoadingTrends(false);
        if (recentsearch == null)
            return;
        if (trendResponseObjectArrayList != null) {
            trendResponseObjectArrayList.clear();
            this.trendResponseObjectArrayList.addAll(TrendResponseObjectList);

        }
        if (recentsearch != null) {
            recentsearch.clear();
            recentsearch.add("TRENDING");

        }
        // The cut to four trends depends on the manager's recent search count. The same count
        // decides below whether the recent searches section is added.
        if (TrendResponseObjectList.size() >= 5 && ConvoInstanceFactory.getInstance().getConvoSearchManager().getRecentSearches().size() >= 1) {
            for (int i = 0; i < 4; i++) {
                recentsearch.add(TrendResponseObjectList.get(i));
            }
        } else {
            recentsearch.addAll(TrendResponseObjectList);
        }

        // With no trends, a placeholder row with tf -99 is added, which the click handler ignores.
        // For example, no trends and no recent searches give 2 rows: the header and the
        // placeholder.
        if (TrendResponseObjectList.size() < 1) {

            List<TrendResponseObject> tempList = new ArrayList<>();
            TrendResponseObject trendResponseObject = new TrendResponseObject("No trends to show", -99, null);
            tempList.add(trendResponseObject);
            recentsearch.addAll(tempList);
        }

        if (ConvoInstanceFactory.getInstance().getConvoSearchManager().getRecentSearches().size() > 0) {
            recentsearch.add("RECENT SEARCHES");
            recentsearch.addAll(ConvoInstanceFactory.getInstance().getConvoSearchManager().getRecentSearches());

        }
        if (recentsearch.size() < 1) {
            searchListViewBlank.setVisibility(View.VISIBLE);

        } else {
            searchListViewBlank.setVisibility(View.GONE);
        }
        // The list adapter is replaced only while the trends list is active. Each adapter
        // carries the count listener set in addEventHandlers.
        if (isTrendingList) {
            searchListView.setVisibility(View.VISIBLE);
            // A new adapter is built over the same row list, and the stored count listener is
            // attached again so blank and list switching keeps working.
            searchAutoCompleteListAdapter = new SearchAutoCompleteListAdapter(getActivity(), recentsearch);
            searchAutoCompleteListAdapter.setAdapterCountChangeListener(adapterCountChangeListener);
            searchListView.setAdapter(searchAutoCompleteListAdapter);
            progress_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTrendsLoadError(TrendsManagerCallback caller, String errorMsg) {
        // A load error leaves the rows as they were.
        Log.d("", "");
    }

    /**
     * Static, so every instance shares it. It is set by loadTrends and onTrendsLoadSuccess and
     * cleared by each text change.
     */
    public static boolean isTrendingList = false;
    public void loadTrends() {
        // Builds rows from the manager's cached weekly list without a new request. A null list
        // leaves the rows unchanged.
        isTrendingList = true;
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance.getTrendsManager() != null)
            processTrendsSuccess(instance.getTrendsManager().getTrendsWeekResponseObjectArrayList());
    }

    /**
     * Backing rows for every adapter in this fragment. It mixes String headers,
     * TrendResponseObject rows and the manager's recent search objects, and onItemClick dispatches
     * on those types.
     */
    List<Object> recentsearch;

    @Override
    public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double speed) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onBackPressed() {
        // The base class handles the back press first, and then cancel clears the search and
        // closes the fragment.
        super.onBackPressed();
        cancel();
    }


    @Override
    public void silentOnHiddenChanged(boolean hidden) {

    }

    /**
     * The bar's editable field, looked up in initUiWidgets. It is used for focus, background,
     * cursor and selection handling.
     */
    ClearableEditText searchTextEditable;

}
