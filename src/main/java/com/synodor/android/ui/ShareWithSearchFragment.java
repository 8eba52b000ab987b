/*
 * Shows a searchable list for choosing the To or From value of a SearchQueryItem and hands the
 * choice back through a listener. The caller must call setSearchQueryDataObject and
 * setRefinedDataObjectListener before the view is built, because onCreateView branches on the
 * item's type and the click handler calls the listener. onCreateView loads either ranked share
 * bases or sorted users, puts the current user first, and wires the list adapter. Typing filters
 * that adapter, a tap stores the picked entry in the item and closes the fragment, and cancel
 * clears the entry. The rich text manager is attached to the search field in onViewCreated and
 * released in onDestroyView.
 */
package com.synodor.android.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.ShareWithSearchListAdapter;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Lets the user pick the "To" or "From" value of a search query from a list filtered by the typed text.
 */
public class ShareWithSearchFragment extends ConvoBaseFragment {
    private TextView shareWithTitleText;
    private TextView toFromTextView;
    private ImageView cancelBtn;

    /**
     * Share bases for the To list, sorted by rank with the current user moved to the front; this
     * list backs the adapter in the To case.
     */
    private List<ShareBase> shareBaseListWithRecentsAtTop;
    private List<ShareBase> shareBaseList;

    /**
     * Users for the From list, sorted by relevancy, with the current user inserted at index 0
     * after sorting.
     */
    private List<User> userBaseListWithRecentsAtTop;
    private List<User> userList;

    private ShareWithSearchListAdapter shareWithSearchListAdapter;

    private MultiAutoCompleteTextView toShareWithSearchTextView;

    private ListView shareWithSearchUserListView;

    private UserManager userManager;
    private ShareBaseManager shareBaseManager;

    SearchQueryItem searchQueryItem;

    private String currentSelectedTabTag = "VIEW_SEARCH";

    private int savedIndex = -1;

    /**
     * Entry already stored in the query item, passed to the adapter so it can mark the existing
     * choice; null when there is none.
     */
    private ShareBase selectedShareBase = null;

    RTManager rtManager;

    /**
     * Receives the query item after a row is tapped, so it must be set before any tap.
     */
    private ConvoMain.SearchedQueryDataObjectListener searchedQueryDataObjectListener;

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    /**
     * Stores the query item and, when it already holds a data object, keeps that object as the
     * preselected entry; the cast requires the object to be a ShareBase.
     */
    public void setSearchQueryDataObject(SearchQueryItem searchQueryItem) {
        this.searchQueryItem = searchQueryItem;
        if (searchQueryItem.getDataObject() != null) {
            selectedShareBase = (ShareBase) searchQueryItem.getDataObject();
        }
    }

    /**
     * Keeps the soft keyboard in step with visibility: shown on the search field when the fragment
     * is revealed, hidden when it is hidden. The null check covers calls made before the view
     * exists.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (toShareWithSearchTextView != null) {
            if (!hidden) {
                SoftKeyboard.showKeyBoardWithTouch(getContext(), toShareWithSearchTextView, false);
            } else {
                SoftKeyboard.hideKeyBoardFromEditText(getActivity(), toShareWithSearchTextView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the fragment first, then hides the keyboard from the search field if the view was
        // built.
        finish();

        if (toShareWithSearchTextView != null) {
            SoftKeyboard.hideKeyBoardFromEditText(getActivity(), toShareWithSearchTextView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The editor is set up here rather than in onCreateView so the search field already
        // exists; no view is passed because initRTEditor does not use its view argument.
        initRTEditor(null, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Releases the rich text manager before the view goes away and clears the field so a
        // rebuilt view gets a fresh one.
        if (rtManager != null) {
            rtManager.onDestroy(true);
            rtManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View curView = inflater.inflate(R.layout.share_with_search_fragment, container, false);

        cancelBtn = curView.findViewById(R.id.share_with_cancel_btn);
        toFromTextView = curView.findViewById(R.id.to_tv1);
        shareWithTitleText = curView.findViewById(R.id.new_post_title);

        toShareWithSearchTextView = curView.findViewById(R.id.to_share_with_search_text);

        // Opens the keyboard on the search field as soon as it is found so the user can type
        // straight away.
        if(toShareWithSearchTextView != null) {
            SoftKeyboard.showKeyBoardWithTouch(getContext(), toShareWithSearchTextView, false);
        }

        shareWithSearchUserListView = curView.findViewById(R.id.share_with_search_users_list_view);

        shareBaseManager = ConvoInstanceFactory.getInstance(getActivity()).getShareBaseManager();
        userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();

        applyStyles();

        // The item's type picks the data set: To lists share bases, From lists users, and the
        // labels are set to match.
        if (searchQueryItem.getType() == SearchQueryItem.Type.To) {
            toFromTextView.setText("To: ");
            shareWithTitleText.setText("To");

            updateReciepientsData();
            shareWithSearchListAdapter = new ShareWithSearchListAdapter(getActivity(), shareBaseListWithRecentsAtTop);
            if (shareWithSearchListAdapter != null) {
                shareWithSearchListAdapter.updateData(shareBaseListWithRecentsAtTop);
                shareWithSearchListAdapter.notifyDataSetChanged();
            }
        } else if (searchQueryItem.getType() == SearchQueryItem.Type.From) {
            toFromTextView.setText("From: ");
            shareWithTitleText.setText("From");

            updateReciepientsDataforUsers();

            // The user list is passed as a raw List so the same adapter type can hold it.
            shareWithSearchListAdapter = new ShareWithSearchListAdapter(getActivity(), (List) userBaseListWithRecentsAtTop);
            if (shareWithSearchListAdapter != null) {
                shareWithSearchListAdapter.updateData((List) userBaseListWithRecentsAtTop);
                shareWithSearchListAdapter.notifyDataSetChanged();
            }
        }

        RelativeLayout titleBar = curView.findViewById(R.id.share_with_view_search_title_bar);
        titleBar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));

        // Lets the adapter mark the entry that was already chosen, if any.
        shareWithSearchListAdapter.setSelectedShareBase(selectedShareBase);
        ThemeUtil.setCursorColor(getActivity(), toShareWithSearchTextView);
        shareWithSearchUserListView.setAdapter(shareWithSearchListAdapter);

        shareWithSearchUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // i is the position in the adapter's current, possibly filtered, list, so that
                // position is also what gets stored as the selected index.
                final ShareBase shareBase = (ShareBase) shareWithSearchListAdapter.getItem(i);

                searchQueryItem.setDataObject(shareBase);
                shareBase.setSelectedIndex(i);

                // Hands the updated item to the listener before closing, so the caller sees the
                // choice while this fragment is still attached.
                searchedQueryDataObjectListener.pass(searchQueryItem, true);

                onBackPressed();
            }
        });

        toShareWithSearchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every edit refilters the adapter with the full current text, so deleting
                // characters widens the list again.
                shareWithSearchListAdapter.performFiltering(s.toString(), null);

                shareWithSearchListAdapter.notifyDataSetChanged();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears any earlier choice from the item and closes without calling the
                // listener.
                searchQueryItem.setDataObject(null);
                onBackPressed();
            }
        });

        return curView;
    }

    private void applyStyles() {
        StylesConfig.applyRegularFont(toFromTextView);
        StylesConfig.applyHeaderStyle(shareWithTitleText);
    }

    private void updateReciepientsData() {
        shareBaseList = shareBaseManager.loadBaseSearch();
        // Copied into a new ArrayList so the sort and the remove and insert below work on a list
        // this fragment owns.
        shareBaseListWithRecentsAtTop = new ArrayList<>(shareBaseManager.loadBaseSearchWithRecent(shareBaseList, false, true));
        // Sorting comes before the current user is moved, so rank order never displaces them from
        // the top. Example: a ranked [A, Me, B] becomes [A, B] after the remove and [Me, A, B]
        // after the insert.
        Collections.sort(shareBaseListWithRecentsAtTop, ShareBase.getRankComparator());

        // the current user goes first if present
        if (shareBaseListWithRecentsAtTop.remove(userManager.getThisUser())) {
            shareBaseListWithRecentsAtTop.add(0, userManager.getThisUser());
        }
    }

    private void updateReciepientsDataforUsers(){
        userList = userManager.getSortedUserList();

        userBaseListWithRecentsAtTop = new ArrayList<>();

        userBaseListWithRecentsAtTop.addAll(userManager.getSortedUserList());
        Collections.sort(userBaseListWithRecentsAtTop, new User.UserRelevancyComparator());
        // Inserted after sorting so the current user stays at the top of the From list regardless
        // of relevancy.
        userBaseListWithRecentsAtTop.add(0, userManager.getThisUser());
    }


    public void setRefinedDataObjectListener(ConvoMain.SearchedQueryDataObjectListener searchedQueryDataObjectListener) {
        this.searchedQueryDataObjectListener = searchedQueryDataObjectListener;
    }

    /**
     * Builds an RTApi from this fragment's context and activity, creates an RTManager that
     * restores its state from savedInstanceState when present, and registers the search field with
     * it.
     */
    private void initRTEditor(View view, Bundle savedInstanceState) {

        RTApi rtApi = new RTApi(getContext(), new RTProxyImpl(getActivity()), new RTMediaFactoryImpl(getContext(), true));
        rtManager = new RTManager(rtApi, savedInstanceState);

        rtManager.registerEditor(toShareWithSearchTextView, true);
    }
}
