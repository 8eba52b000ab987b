/*
 * Backs a selectable list of users to invite to a chat, with a search that runs off the main
 * thread. filterList starts a background thread that asks UserManager for matches and posts the
 * result back through a main-looper handler. filteredUsersReceived installs that result only if it
 * still answers the latest keyword. Each row is built by a fresh InvitesUserBinder that shares the
 * selection list and map and sends its clicks to this adapter, which relays them to every
 * registered responder; a search with no matches shows a single no-result row.
 */
package com.synodor.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.Callback;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.binders.InvitesUserBinder;
import com.synodor.android.util.FontsUtil;
import com.synodor.xmpp.chat.model.Chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InviteUsersListAdapter extends BaseAdapter implements InvitesUserBinder.OnClickResponder {
    private static final int VIEW_TYPE_USER = 0;
    private static final int VIEW_TYPE_NO_RESULT = 1;
    Activity myActivity;
    ArrayList<User> selectedUsersList;
    Map<String, Boolean> selectedMap;
    public InvitesUserBinder invitesUserBinder;
    Chat chat;
    private Thread filteringThread;
    /**
     * The keyword the list should reflect now; a background result for any other keyword is
     * discarded.
     */
    private String searchKeyword = "";
    /**
     * The keyword whose result is in filteredUsers, used to decide whether a new search can start
     * from that narrower list.
     */
    private String prevSearchKeyword = "";
    private List<User> users;
    /**
     * Rows actually displayed; the same list as users while no search is active.
     */
    private List<User> filteredUsers;
    private LayoutInflater layoutInflater;
    private boolean isFiltering = false;
    /**
     * Bound to the main looper so filter results are applied, and notifyDataSetChanged runs, on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private List<InvitesUserBinder.OnClickResponder> mOnClickResponders;

    private InviteUsersListAdapter() {}

    /**
     * Keeps the caller's selection list and map, so selections made in the rows are visible to the
     * caller; the other constructor starts with empty ones.
     */
    public InviteUsersListAdapter(Chat chatObj, Context context, List<User> users, Activity myActivity,
                                  ArrayList<User> selectedUsersList, Map<String, Boolean> selectedMap) {
        this();
        this.context = context;
        this.users = users;
        this.filteredUsers = users;
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.selectedUsersList = new ArrayList<User>();
        this.myActivity = myActivity;
        this.selectedMap = new LinkedHashMap<String, Boolean>();
        this.selectedUsersList = selectedUsersList;
        this.selectedMap = selectedMap;
        this.chat = chatObj;
        init();
    }

    public InviteUsersListAdapter(Context context, List<User> users, Activity myActivity, Chat chat) {
        this();
        this.context = context;
        this.users = users;
        this.filteredUsers = users;
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.selectedUsersList = new ArrayList<User>();
        this.myActivity = myActivity;
        this.selectedMap = new LinkedHashMap<String, Boolean>();
        this.chat = chat;
        init();
    }

    private void init() {
        mOnClickResponders = new ArrayList<InvitesUserBinder.OnClickResponder>();
    }


    @Override
    public int getCount() {

        // While a search is active and found nothing, one row is reported so getView can draw the
        // no-result cell; with no search, an empty list gives zero rows.
        if (filteredUsers.size() == 0) {
            if (isFiltering) {
                return 1;
            }
        }
        return filteredUsers.size();
    }
    /**
     * Replaces both lists without a refresh, so the caller must call notifyDataSetChanged; an
     * active keyword is not applied again to the new data.
     */
    public void setData(List<User> users) {
        this.filteredUsers = users;
        this.users = users;
    }

    @Override
    public Object getItem(int position) {
        return filteredUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void filterList(final String finalSearchKeyword) {

        // The old thread is only interrupted; a result it still delivers is dropped in
        // filteredUsersReceived unless its keyword has become the current one again.
        if (filteringThread != null && !filteringThread.isInterrupted()) {
            filteringThread.interrupt();
        }

        // A null or blank keyword ends the search at once and shows the full list.
        if(finalSearchKeyword == null || finalSearchKeyword.trim().isEmpty()) {
            filteredUsers = users;
            isFiltering = false;
            searchKeyword = "";
            prevSearchKeyword = "";
            notifyDataSetChanged();
            return;
        }

        // The list already holds this keyword's result, so only the current keyword changes, which
        // also makes an in-flight result for another keyword be ignored.
        if (finalSearchKeyword.equals(prevSearchKeyword)) {
            searchKeyword = finalSearchKeyword;
            notifyDataSetChanged();
            return;
        }

        // isFiltering stays true until a blank keyword resets it, so an empty result shows the
        // no-result row.
        isFiltering = true;
        searchKeyword = finalSearchKeyword;

        // If the filtering string comes with a a char appended to the previous string, it'd be efficient to process
        // it from the filtered list, instead of processing it from the main list of contacts. This will reduce
        // processing and result in efficient iteration. Length of the filtered list will already be much smaller than
        // the length of the main list.
        final List<User> listToIterate = new ArrayList<>(finalSearchKeyword.startsWith(prevSearchKeyword) ? filteredUsers : users);

        // Example: after "jo" has been applied, typing "joh" searches a copy of the current
        // matches, while "ja" searches a copy of all users. Working on a copy keeps the worker's
        // input fixed while the adapter reassigns its lists.
        Runnable filterRunnable = new Runnable() {
            @Override
            public void run() {
                UserManager.filteredSortedUserList(finalSearchKeyword, null, listToIterate, new Callback<List<User>>() {
                    @Override
                    public void call(final List<User> filteredUsersObj, int response) {
                        // The callback's result is posted to the main thread instead of being
                        // applied where the callback runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                filteredUsersReceived(filteredUsersObj, finalSearchKeyword);
                            }
                        });
                    }
                });
            }
        };
        filteringThread = new Thread(filterRunnable);
        filteringThread.start();
        // Refreshes at once with isFiltering set, so an empty current list already shows the
        // no-result row while the search runs.
        notifyDataSetChanged();
    }

    private void filteredUsersReceived(List<User> filteredUsers, String replyString) {

        // Results that arrive out of order are ignored unless they match the latest keyword, and
        // only an accepted result moves prevSearchKeyword forward.
        if (replyString.equals(searchKeyword)) {
            this.filteredUsers = filteredUsers;
            this.prevSearchKeyword = replyString;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent) {
        View convertView = inView;

        int type = getItemViewType(pos);
        // User list
        if (type != VIEW_TYPE_NO_RESULT && filteredUsers != null) {
            // A new binder is made for every row and is handed inView for reuse; the adapter
            // registers itself so the binder's clicks reach onClick below.
            InvitesUserBinder invitesUserBinder = new InvitesUserBinder(layoutInflater, filteredUsers.get(pos),
                    context, pos, selectedUsersList, myActivity, this, selectedMap, getCount(), chat);
            invitesUserBinder.addOnClickResponder(this);
            return invitesUserBinder.getView(inView);
        }

        // No Result cell
        convertView = layoutInflater.inflate(R.layout.list_item_no_result, null);
        TextView noResultTV = convertView.findViewById(R.id.no_results);
        noResultTV.setTypeface(FontsUtil.openSansReg);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // After the base refresh, each responder gets onClick with a null view, including on every
        // filter update, so responders must accept null.
        super.notifyDataSetChanged();

        for (InvitesUserBinder.OnClickResponder onClickResponder : mOnClickResponders) {
            onClickResponder.onClick(null);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only user rows can be clicked; the no-result row cannot.
        return getItemViewType(position) == VIEW_TYPE_USER;
    }

    @Override
    public int getItemViewType(int position) {

        // An empty display list maps every position to the no-result type, and getCount limits
        // that to one row shown only during a search.
        if (filteredUsers.size() == 0) {
            return VIEW_TYPE_NO_RESULT;
        }

        return VIEW_TYPE_USER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // OnClick

    @Override
    public void onClick(View v) {
        // Clicks coming from the row binders are relayed to every registered responder in the
        // order they were added.
        for (InvitesUserBinder.OnClickResponder onClickResponder : mOnClickResponders) {
            onClickResponder.onClick(v);
        }
    }

    @Override
    public void onTouch(View v) {
        for (InvitesUserBinder.OnClickResponder onClickResponder : mOnClickResponders) {
            onClickResponder.onTouch(v);
        }
    }

    /**
     * Returns the displayed, possibly filtered, list rather than all users.
     */
    public List<User> getUsers() {
        return filteredUsers;
    }

    public List<User> getSelectedUsers() {
        return selectedUsersList;
    }

    public InvitesUserBinder getInvitesUserBinder() {
        return invitesUserBinder;
    }

    public void setInvitesUserBinder(InvitesUserBinder invitesUserBinder) {
        this.invitesUserBinder = invitesUserBinder;
    }

    public void addOnClickResponder(InvitesUserBinder.OnClickResponder onClickResponder) {
        mOnClickResponders.add(onClickResponder);
    }

    public void removeOnClickResponder(InvitesUserBinder.OnClickResponder onClickResponder) {
        mOnClickResponders.remove(onClickResponder);
    }

}
