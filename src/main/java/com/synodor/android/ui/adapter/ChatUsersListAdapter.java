/*
 * Feeds a list view with the user manager's sorted user list plus one trailing row: an invite row
 * for members, or a no-result row for guests while a search keyword is set and nothing matched.
 * Each call reads the list afresh from the shared UserManager through ConvoInstanceFactory, so the
 * adapter keeps no copy and getCount, getItemViewType, getView and getItem all index the same
 * list. The trailing row sits at the position equal to the list size, which is how getItemViewType
 * tells it apart from user rows.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.binders.ChatUserBinder;
import com.synodor.android.util.FontsUtil;

import java.util.List;

@Deprecated
public class ChatUsersListAdapter extends BaseAdapter {
    /**
     * Row types returned by getItemViewType; getViewTypeCount reports three so the list keeps a
     * recycling pool per type.
     */
    private final static int VIEW_TYPE_USER = 0;
    private final static int VIEW_TYPE_INVITE = 1;
    private final static int VIEW_TYPE_NO_RESULT = 2;
    private Context context;
    private LayoutInflater layoutInflater;

    public ChatUsersListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Read from the shared user manager on every call rather than cached, so the count follows
        // the manager's current sorted list.
        int count = ConvoInstanceFactory.getInstance(context).getUserManager().getSortedUserList().size();
        // For the guest user showing the no_result view if searching is on and result is not available
        if (LoginInformation.getCurrentLoginData().isGuestUser()) {
            // Guests get an extra row only while a search keyword is set and no user matched, e.g.
            // zero users yield one no-result row; with any match guests see users only.
            if (LoginInformation.getCurrentLoginData().isGuestUser() && UserManager.searchKeyword != null && (count == 0)) {
                count = count + 1;
            }
        } else {
            // Members always get one trailing invite row, so 3 users give a count of 4 with the
            // invite at position 3.
            count = count + 1;
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The no-result and invite rows are inflated fresh each time and ignore convertView; only
        // user rows hand convertView to the binder for reuse.
        if (getItemViewType(position) == VIEW_TYPE_NO_RESULT) {
            View layout;
            layout = layoutInflater.inflate(R.layout.list_item_no_result, null);
            TextView textView = layout.findViewById(R.id.no_results);
            textView.setTypeface(FontsUtil.openSansReg);
            return layout;
        } else if (getItemViewType(position) == VIEW_TYPE_INVITE) {
            View layout = layoutInflater.inflate(R.layout.chat_users_list_item_invite, parent, false);
            TextView inviteTv = layout.findViewById(R.id.invite_tv);
            inviteTv.setTypeface(FontsUtil.openSansReg);
            return layout;
        } else {
            UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
            if (userManager.getSortedUserList().size() > 0) {
                User user = userManager.getSortedUserList().get(position);
                // Passes null as the previous user, so the binder gets no neighbour to compare
                // against here.
                return ChatUserBinder.getView(convertView, parent, user, null, layoutInflater, context);
            }

            return null;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        //Last item => invite, or no result for guest users
        if (ConvoInstanceFactory.getInstance(context).getUserManager().getSortedUserList().size() == position) {
            // The position equal to the list size is the one extra row counted in getCount; its
            // type depends only on whether the current login is a guest.
            if (!LoginInformation.getCurrentLoginData().isGuestUser()) {
                return VIEW_TYPE_INVITE;
            } else {
                return VIEW_TYPE_NO_RESULT;
            }
        } else {
            return VIEW_TYPE_USER;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        UserManager userManager = ConvoInstanceFactory
                .getInstance(context).getUserManager();
        // Only user rows map to list entries; the trailing row has no backing item and yields
        // null.
        if (getItemViewType(position) == VIEW_TYPE_USER) {
            return userManager.getSortedUserList().get(position);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // The no-result row cannot be clicked, while user and invite rows stay enabled.
        return !(getItemViewType(position) == VIEW_TYPE_NO_RESULT);
    }

    public List<User> getUsers() {
        UserManager userManager = ConvoInstanceFactory
                .getInstance(context).getUserManager();
        // Returns the manager's list itself, the same one the adapter indexes.
        return userManager.getSortedUserList();
    }

}
