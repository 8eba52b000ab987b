/*
 * Shows a post feed filtered by a search query, topped by a read-only search bar that displays the
 * query as pills. The fragment registers with the search manager when its view is created and
 * unregisters on detach. When the manager applies a query, the fragment swaps in the new query and
 * filter wrapper, rebuilds the feed handler, refreshes the feed, and redraws the profile card and
 * group pins. Taps on the bar open other search screens. Removing a pill either re-runs the search
 * or, if no items are left, closes the fragment.
 */
package com.synodor.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.managers.ConvoSearchManager;
import com.synodor.android.managers.FeedHandler;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.post.SearchFilterData;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.ui.widget.PillBox;
import com.synodor.android.ui.widget.PillContainer;
import com.synodor.android.ui.widget.SearchBar;
import com.synodor.android.util.MixPanelEventSender;

import java.util.List;

public class ConvoSearchWebViewFragment extends ConvoFilteredWebViewFragment implements ConvoSearchManagerCallback {

    private final String LOG_TAG = getClass().getName();

    private SearchBar topSearchBar;

    /**
     * Set through setSearchQuery before the view exists, then replaced in onSearchQueryApplied;
     * the bar, profile card, pins and isTextFilteredSearched all read it.
     */
    private SearchQuery searchQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated here because initProfileCard does nothing while profilePictureView is null.
        profilePictureView = inflater.inflate(R.layout.user_filter_profile_card, null, false);
        feedAdapter.isFromSearch(true);
        // Paired with unregisterCallback in onDetach; this is how onSearchQueryApplied reaches the
        // fragment.
        ConvoInstanceFactory.getInstance(getActivity()).getConvoSearchManager().registerCallback(this);
        // updateSearchTopBar dereferences topSearchBar, so initializeHeaderBars must already have
        // assigned it by this point.
        updateSearchTopBar(searchQuery);
        initProfileCard(searchQuery);
        initGroupPins(searchQuery);
        return v;
    }

    public SearchQuery getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(SearchQuery searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    protected void initializeHeaderBars(View parentView){
        initTopSearchBar(parentView);
    }

    @Override
    public void onBackPressed() {
        // The current recent search is committed before the delayed close starts.
        ConvoInstanceFactory.getInstance(getActivity()).getConvoSearchManager().commitCurrentRecent(true);
        finish();
    }

    public void finish(){
        // The close is delayed by 200 ms and posted on the bar's view; it resets the shared static
        // flag that the text-click path sets to true.
        topSearchBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                SearchFragment.requestFocus = false;
                // The qualified super call is needed because an unqualified finish() inside the
                // Runnable resolves to this override, which would just post another delayed close.
                ConvoSearchWebViewFragment.super.finish();
            }
        },200);
    }

    private void initTopSearchBar(View parentView) {
        topSearchBar = parentView.findViewById(R.id.feed_view_search_bar);
        // The default top container is hidden so only the search bar fills the header.
        parentView.findViewById(R.id.feedview_main_top_container).setVisibility(View.GONE);
        showSearchBar(true);
        // The bar is read-only here; a tap on its text opens a separate search screen instead.
        topSearchBar.setEditable(false);
        topSearchBar.setBackButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConvoSearchWebViewFragment.this.onBackPressed();
            }
        });
        topSearchBar.setRefineButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MixPanelEventSender.sendTapOnSearchFilterEvent();
                openSearchFragment1();
            }
        });
        topSearchBar.setOnTextViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment.requestFocus = true;
                openSecondarySearchFragment();
            }
        });
        topSearchBar.setPillContainerListener(new PillContainer.PillContainerListener() {
            @Override
            public void onSearchPressed() {
            }

            @Override
            public void onPillCrossPress(Object data, PillBox.PillType pillType) {
              // Removing a pill has already changed the bar's query items, so the search is
              // rebuilt from what remains.
              updateSearch();
            }

            @Override
            public void onPillClick(Object data, PillBox.PillType pillType) {
                openSearchFragment1();
            }

            @Override
            public void onPillContainerClick() {

            }

            @Override
            public void onPillDataChanged() {

            }

        });
    }

    private void openSecondarySearchFragment(){
        SearchFragment f=new SearchFragment();
        f.setSecondarySearchFragment(true);
        // The secondary screen starts from the query the bar currently shows.
        f.setSearchQuery(topSearchBar.getSearchQuery());
        SearchFragment.requestFocus = true;
        ConvoMain.addAndShowFragmentInCurrentTab(f);
    }

    private void updateSearch(){
        ConvoMain activity = (ConvoMain)getActivity();
        ConvoSearchManager searchManager = ConvoInstanceFactory.getInstance(getActivity()).getConvoSearchManager();
        if(activity!=null){
            List<SearchQueryItem> qItems = topSearchBar.getSearchQuery().getSearchQueryItems();
            // The manager's current query object is reused when one exists, so only its items
            // change; otherwise a new query is built from the bar's items.
            SearchQuery searchQuery = searchManager.getCurrentSearchQuery();
            if(searchQuery ==null)
                searchQuery = new SearchQuery(qItems,true);
            else{
                searchQuery.setSearchQueryItems(qItems);
            }
            // For example, removing the last of two pills leaves zero items, so the recent entry
            // is dropped and the fragment closes instead of searching for nothing.
            if(qItems.size()>0){
                searchManager.performSearch(searchQuery);
            }else{
                searchManager.removeCurrentRecent();
                finish();
            }
        }
    }

    public void openSearchFragment1(){
        topSearchBar.getSearchQuery().getSearchQueryItems();
        SearchQuery searchQuery = topSearchBar.getSearchQuery();
        RefineSearchFragment searchFragment = new RefineSearchFragment();
        searchFragment.setSearchQuery(searchQuery);
        searchFragment.setFromFilteredFeed(true);
        ConvoMain.addAndShowFragmentInCurrentTab(searchFragment);
        // The keyboard is hidden because the refine screen opens from a tap, not from typing.
        ConvoMain.context.hideKeyboard();
    }

    public void updateSearchTopBar(SearchQuery query){
        topSearchBar.setSearchQuery(query);
        showSearchBar(true);
    }

    public void cancelSearch(){
        showSearchBar(false);
    }

    private void showSearchBar(boolean show) {
        if(show){
            topSearchBar.setVisibility(View.VISIBLE);
            // The pills row collapses when the bar holds no pills, which also affects
            // getBarHeights.
            topSearchBar.hidePillsLayout(!topSearchBar.hasPills());
        }
        else
            topSearchBar.setVisibility(View.GONE);
        // Swipe progress positions depend on how much header space the bar takes, so they are
        // recomputed after each visibility change.
        setSwipeProgressLocations();
    }

    private boolean isSearchBarVisible() {
        return topSearchBar.getVisibility()== View.VISIBLE;
    }

    @Override
    protected int getBarHeights(){
         int barheight = super.getBarHeights();
         // For example, a base of 56 with a visible pills row of 40 gives 96; if the bar is hidden
         // or has no pills showing, only the base counts.
         return barheight+(topSearchBar!=null && topSearchBar.getVisibility()==View.VISIBLE && topSearchBar.isPillsViewVisible() ?topSearchBar.getPillsViewHeight() :0);
    }


    @Override
    public boolean isSwipeEnabled() {
        // Swiping is turned off whenever the query carries a keyword.
        return !isTextFilteredSearched();
    }

    @Override
    protected boolean shouldSwipeProgressBeEnabled() {
        // The swipe progress stays enabled while the bar is visible, even when the base class
        // would disable it.
        boolean superReturn = super.shouldSwipeProgressBeEnabled();
        if(superReturn)
            return true;
        else
            return topSearchBar.getVisibility()==View.VISIBLE;

    }

    @Override
    public void currentSearchDataUpdated(List<Object> orderedItems) {

    }

    @Override
    public void onSearchQueryCommitted() {

    }

    @Override
    public void onSearchDataUpdated() {

    }

    @Override
    public void onSearchQueryApplied(SearchQuery query, PostSearchFilterWrapper filterWrapper){
        // An open socket and the group map state belong to the previous query, so they are torn
        // down before the new one loads.
        if(webSocketAPI!=null){
            closeSocket();
            mMapMarkersHelper=null;
            googleMapForGroupLocation.clear();
        }
        // A true tag records that a query has been applied; showTopHeaderBar re-shows the bar only
        // when this tag is present.
        topSearchBar.setTag(true);
        feedAdapter.hideNoSearchMsg(true);
        feedAdapter.isFromSearch(true);
        updateSearchTopBar(query);
        searchQuery = query;
        // This must be set before updateFeedHandler, initProfileCard and initGroupPins, because
        // all three read the wrapper.
        postSearchFilterWrapper = filterWrapper;
        // The old posts are cleared and the handler is rebuilt with the new filter before the
        // refresh, so the fetch uses the new query.
        clearFeed();
        updateFeedHandler();
        resetFeedHeaderBarState();
        feedHandler.refresh();
        feedAdapter.notifyDataSetChanged();
        updateFooterViews(false,false);
        initProfileCard(searchQuery);
        initGroupPins(searchQuery);
        showFeedLoading(true);
    }

    private void initProfileCard(SearchQuery searchQuery) {
        if(profilePictureView!=null && searchQuery !=null){
            if(searchQuery.isJustFromUserFilter()){
                // The name comes from the first filter entry, so a user-only query requires a
                // non-null wrapper holding at least one filter.
                String name = (String)postSearchFilterWrapper.getPostSearchFilter().getFilter().get(0).getValue();
                if(loadInfoForProfilecard(name)){
                    showProfileCardMaybe();
                    profilePictureView.setVisibility(View.VISIBLE);
                }
            }
            else
                removeProfilePictureView();
        }
    }

    private void initGroupPins(SearchQuery searchQuery) {
        // Any pinned content is removed first, so a query that is not a group filter ends up with
        // no pins.
        removePinnedContentView();
        if(searchQuery !=null){
            if(searchQuery.isJustGroupFilter()){
                String name = (String)postSearchFilterWrapper.getPostSearchFilter().getFilter().get(0).getValue();
                loadPinnedContents(name);
            }else{
                // A query that is not a group filter also closes any open socket and hides the
                // member location map.
                if(webSocketAPI!=null){
                    closeSocket();
                    memberLocationMapView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateFeedHandler() {
        feedHandler.reinitialize(this,postSearchFilterWrapper.getPostSearchFilter(),postSearchFilterWrapper.isIncludeChats(),postSearchFilterWrapper.isSearch(),postSearchFilterWrapper.isApplyHighlight(), false, FeedHandler.posDisplayOption);
    }

    @Override
    public boolean isTextFilteredSearched() {
        // Any non-null keyword counts as a text search, including an empty one.
        return searchQuery!=null && searchQuery.getKeyword()!=null;
    }

    @Override
    public void hideTopHeaderBer() {
        super.hideTopHeaderBer();
        showSearchBar(false);
    }

    @Override
    public void showTopHeaderBar() {
        super.showTopHeaderBar();
        if(topSearchBar!=null && topSearchBar.getTag()!=null && (Boolean)topSearchBar.getTag())
            showSearchBar(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The no-argument getInstance can return null at this point, which is why the unregister
        // call is guarded.
        ConvoInstanceFactory ins = ConvoInstanceFactory.getInstance();
        if (ins != null) {
            ins.getConvoSearchManager().unregisterCallback(this);
        }
    }
}
