/*
 * Keeps a full list of share items and a filtered view of it that backs a list adapter, and
 * filters that view by a typed keyword. performFiltering normalizes the keyword and, when it
 * differs from the last applied one, filterList picks the source list and applyFilterOnLists scans
 * a snapshot of it on a background thread, then posts the matches to the main thread. Only the
 * newest search is applied: starting one interrupts the running thread, and results are dropped if
 * the keyword changed meanwhile. Each time the filtered list changes, otherTVPosition is
 * recomputed before observers are notified.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.emailIntegtration.EmailPreferences;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class NewPostListAdapterBase extends BaseAdapter {

    /**
     * Normalized current keyword: trimmed, lowercased, with runs of spaces collapsed to one; empty
     * string once the search has been cleared.
     */
    protected String                 searchKeyword;
    /**
     * Keyword whose results are in filteredItems. Empty string means no keyword is applied yet, so
     * the next search runs; null means the list is already reset to all items, so another empty
     * search does nothing.
     */
    protected String                 prevSearchKeyword = "";
    /**
     * Rows the adapter shows; after a reset this is the same list object as shareBaseItems, so
     * edits to one show in the other.
     */
    protected List<ShareBase>        filteredItems;
    protected List<ShareBase>        shareBaseItems;

    protected Handler                mainHandler;
    /**
     * Background thread of the running search, kept so a newer search can interrupt it.
     */
    private Thread                   filteringThread;
    protected ShareBaseManager       shareBaseManager;
    protected GroupManager       groupManager;
    /**
     * Number of sticky groups and top items present in filteredItems, minus one; -1 also stands
     * for not yet computed.
     */
    protected int                    otherTVPosition   = -1;
    private List<String>             emailContacts     = new ArrayList<>();

    private Context                  context;


    /**
     * Stored as given, not copied.
     */
    public void setEmailContacts(List<String> emailContacts) {
        this.emailContacts = emailContacts;
    }


    public NewPostListAdapterBase(Context context) {
        this.context = context;
        // Filtering results must be applied on the UI thread, so they are posted through this
        // handler.
        mainHandler = new Handler(Looper.getMainLooper());
        shareBaseManager = ConvoInstanceFactory.getInstance(context).getShareBaseManager();
        groupManager = ConvoInstanceFactory.getInstance(context).getGroupManager();
    }

    public void updateData(List<ShareBase> shareBaseItems) {
        // Re-filters the new items with the keyword currently applied.
        updateData(shareBaseItems, searchKeyword);
    }

    public void updateData(List<ShareBase> shareBaseItems, String searchKeyword) {
        this.shareBaseItems = shareBaseItems;
        filteredItemsChanged();
        // Clearing prevSearchKeyword makes performFiltering run even for an unchanged keyword and
        // scan the new list rather than the old results; with an empty keyword it also lets the
        // reset branch run instead of returning early.
        this.prevSearchKeyword = "";
        this.performFiltering(searchKeyword, null);

    }

    /**
     * An empty or blank keyword resets to all items synchronously and calls back with null; any
     * other keyword filters asynchronously and the callback gets it once results are applied. A
     * keyword equal to the applied one after normalization does nothing and never calls back.
     * Example: "  John   Doe " becomes "john doe".
     */
    public void performFiltering(final String searchKeyword, final Callback<String> callback) {
        if (searchKeyword == null || TextUtils.isEmpty(searchKeyword.trim())) {
            // All items are already shown.
            if (this.prevSearchKeyword == null)
                return;
            this.searchKeyword = "";
            this.prevSearchKeyword = null;
            this.filteredItems = shareBaseItems;
            filteredItemsChanged();
            this.notifyDataSetChanged();
            if (callback != null)
                callback.call(null, 0);

        } else if (!(this.searchKeyword = searchKeyword.trim().toLowerCase().replaceAll(" +", " ")).equals(prevSearchKeyword)) {
            filterList(callback);
        }

    }

    /**
     * Keeps otherTVPosition in step with the current filteredItems.
     */
    protected void filteredItemsChanged() {
        otherTVPosition = computeOtherTVPosition();
    }

    private void filterList(final Callback<String> callback) {
        // Used only for the timing log.
        final long start = System.currentTimeMillis();
        // Starts empty; filled on the main thread just before onSearchComplete runs.
        final List<ShareBase> itemsToFill = new ArrayList<>(shareBaseItems.size() / 2);
        final String finalKeyword = searchKeyword;

        Log.d("NewPostListAdapter", "Start search " + searchKeyword);
        Runnable onSearchComplete = new Runnable() {
            @Override
            public void run() {
                Log.d("NewPostListAdapter", "Filter list took " + (System.currentTimeMillis() - start) + "ms to complete. search term"+finalKeyword);
                // Runs only after the keyword check in applyFilterOnLists, so searchKeyword here
                // is the keyword these results were computed for.
                filteredItems = itemsToFill;
                // Recording it lets the next longer keyword narrow these results instead of
                // rescanning.
                prevSearchKeyword = searchKeyword;
                filteredItemsChanged();
                notifyDataSetChanged();
                if (callback != null)
                    callback.call(searchKeyword, 0);
            }
        };
        // A keyword that extends the previous one only needs to narrow the current results
        if (TextUtils.isEmpty(prevSearchKeyword) || TextUtils.isEmpty(searchKeyword) || !searchKeyword.startsWith(prevSearchKeyword)) {
            // Example: previous "jo" and new "jon" narrows filteredItems; new "ja" rescans every
            // item.
            applyFilterOnLists(itemsToFill, shareBaseItems, searchKeyword, onSearchComplete);
        } else {
            applyFilterOnLists(itemsToFill, filteredItems, searchKeyword, onSearchComplete);
        }
    }

    private void applyFilterOnLists(final List<ShareBase> itemsToFill, List<ShareBase> itemsToIterate, final String searchKeyword, final Runnable onSearchComplete) {
        // The old thread then stops at its next loop check without posting anything.
        if (filteringThread != null && !filteringThread.isInterrupted()) filteringThread.interrupt();
        // Snapshot so the background scan does not read a list the UI thread may change or
        // replace.
        final List<ShareBase> toIterate = new ArrayList<>(itemsToIterate);
        filteringThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Splitting on single spaces suits the keyword because it is already collapsed;
                // "john doe" gives "john" and "doe".
                final String keys[] = makeTokensFromKey(searchKeyword);
                final List<ShareBase> toFill = new ArrayList<>(toIterate.size() / 2);

                for (ShareBase shareBase : toIterate) {
                    // interrupted() also clears the flag; returning here means a superseded search
                    // posts nothing.
                    if (Thread.interrupted())
                        return;
                    // An item matches through its own token matching, or when its phone number
                    // contains the keyword text, spaces included.
                    if (shareBase.matches(keys, searchKeyword) ||
                            (shareBase.getPhone_no() != null && !shareBase.getPhone_no().isEmpty() &&
                                    shareBase.getPhone_no().contains(searchKeyword))) {
                        toFill.add(shareBase);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops results if a newer keyword was set while this thread ran.
                        if (!searchKeyword.equals(NewPostListAdapterBase.this.searchKeyword))
                            return;
                        itemsToFill.clear();
                        itemsToFill.addAll(toFill);
                        onSearchComplete.run();
                    }
                });
            }
        });
        filteringThread.start();
    }

    /**
     * Splits on each single space, so repeated spaces would give empty tokens; filterList passes a
     * normalized keyword, getMatchingItemFromFilteredItems passes raw text.
     */
    private String[] makeTokensFromKey(String key) {
        String keys[] = key.toLowerCase().split(" ");
        return keys;
    }


    public int getOtherTVPosition() {
        // A computed result of -1 (none present) looks the same as not computed, so in that case
        // it is recomputed on every call.
        if (otherTVPosition == -1)
            otherTVPosition = computeOtherTVPosition();
        return otherTVPosition;
    }

    /**
     * Example: two sticky groups and three other top items present in filteredItems give 4; none
     * present gives -1. Sticky groups that are also top items are counted once.
     */
    private int computeOtherTVPosition() {
        int pos = -1;
        List<Group> groups = groupManager.getStickyGroups();
        for (Group group : groups) {
            if (filteredItems.contains(group))
                pos++;
        }
        // Iterates a copy of the manager's top items.
        for (ShareBase shareBase : new ArrayList<>(shareBaseManager.getTopShareBaseListItems())) {
            if (groups.contains(shareBase))
                continue;
            if (filteredItems.contains(shareBase))
                pos++;
        }
        return pos;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public String getPrevSearchKeyword() {
        return prevSearchKeyword;
    }


    public List<ShareBase> getFilteredItems() {
        return filteredItems;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position >= 0 && position < filteredItems.size() ? filteredItems.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return (filteredItems != null ? filteredItems.size() : 0);
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Returns the first filtered item matching text, or null; text is not normalized here, and the
     * tokens are rebuilt each iteration with the same result.
     */
    public ShareBase getMatchingItemFromFilteredItems(String text) {
        int size = filteredItems.size();

        for (int i = 0; i < size; i++) {
            ShareBase shareBase = filteredItems.get(i);
            String keys[] = makeTokensFromKey(text);

            if (shareBase.matches(keys, text))
                return shareBase;
        }
        return null;
    }

    public List<ShareBase> getShareBaseItems() {
        return shareBaseItems;
    }

    public void addItem(ShareBase shareBase) {
        // Adds to the full list only, with no refilter or notify; the item shows in the rows only
        // when filteredItems is that same list.
        this.shareBaseItems.add(shareBase);
    }

    /**
     * Returns at most six contacts: the size check runs before adding, so the loop breaks only
     * once six are already in.
     */
    private List<ShareBase> searchEmailContacts(String searchString) {
        List<ShareBase> contacts = new ArrayList<>();
        for (String email : emailContacts) {
            if (email.contains(searchString)) {
                Contact contact = new Contact();
                contact.setEmail(email);
                contact.setOffDomain(false);
                contact.setJoinStatus("0");
                if (contacts.size() > 5)
                    break;
                contacts.add(contact);
            }
        }
        return contacts;
    }

    private boolean isTimeElapsed(long startTime) {

        // A stored time of 0 never counts as elapsed.
        if (EmailPreferences.getTimeLastSaved(context) == 0)
            return false;
        if (EmailPreferences.getTimeLastSaved(context) > startTime)
            return true; // Time elapsed
        return false;
    }

    public void removeItem(ShareBase shareBase) {
        // Removes from the shown rows only and does not notify; when filteredItems is
        // shareBaseItems the item leaves the full list too.
        this.filteredItems.remove(shareBase);
    }
}
