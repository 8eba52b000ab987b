/*
 * Suggests users and groups for an at-mention by matching typed text against display names. The
 * constructor fills searchData from the UserManager user table, while mData holds only the current
 * matches and starts empty, so nothing is listed until the first filter pass. The filter runs
 * ShareBaseFetcher over searchData on the Filter worker thread. publishResults then swaps mData on
 * the UI thread and notifies listeners, and getCount, getItem and getView all read mData, never
 * searchData.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserGroupAtMentionAdapter extends ArrayAdapter<ShareBase> implements Filterable {

    private int viewResourceId;
    /**
     * Full pool of candidates scanned on each filter pass; loadBaseSearch appends to it, so
     * loading the same map twice lists each entry twice.
     */
    ArrayList<ShareBase> searchData = new ArrayList<>();
    private ArrayList<ShareBase> mData = new ArrayList<>();

    public UserGroupAtMentionAdapter(Context context, int viewResourceId) {
        super(context, viewResourceId);

        UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
        // An empty group map is passed here, so after construction the pool holds users only.
        loadBaseSearch(userManager.userTable, new HashMap<String, Group>());

        this.viewResourceId = viewResourceId;
    }

    /**
     * Appends every user, but only groups whose type is exactly REGULAR.
     */
    public void loadBaseSearch(Map<String, User> userMap, Map<String, Group> groupMap) {
        for (Map.Entry entry : userMap.entrySet()) {
            String key = (String) entry.getKey();
            User user = (User) entry.getValue();
            searchData.add(user);

        }

        for (Map.Entry entry : groupMap.entrySet()) {
            String key = (String) entry.getKey();
            Group group = (Group) entry.getValue();
            // The constant-first equals keeps a group with a null type from throwing; such a group
            // is simply skipped.
            if ("REGULAR".equals(group.getType())) {
                searchData.add(group);
            }
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ShareBase getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(viewResourceId, null);
        }

        // Guards against a position left over from a longer list after mData was swapped for a
        // shorter one.
        if (position < mData.size()) {
            ShareBase shareBase = mData.get(position);

            if (shareBase != null) {
                // A row layout without tv_name is left blank rather than failing.
                TextView shareBaseNameView = view.findViewById(R.id.tv_name);
                if (shareBaseNameView != null) {
                    shareBaseNameView.setText(shareBase.getDisplayName());
                }
            }
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves values null and count 0, so publishResults keeps the
                // previous mData but still invalidates.
                if (constraint != null) {
                    ShareBaseFetcher shareBaseFetcher = new ShareBaseFetcher();
                    ArrayList<ShareBase> matches;
                    try {
                        // Runs on the Filter's worker thread. If retrieval throws, for example on
                        // a null display name, an empty list is published.
                        matches = shareBaseFetcher.retrieveResults(constraint.toString());
                    } catch (Exception exception) {
                        matches = new ArrayList<>();
                    }

                    filterResults.values = matches;
                    filterResults.count = matches.size();
                }

                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // mData becomes the match list object itself, so an empty match list clears
                    // the suggestions.
                    mData = (ArrayList<ShareBase>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A picked suggestion is turned into its display name, and a null result into the
                // empty string.
                return resultValue == null ? "" : ((ShareBase) resultValue).getDisplayName();
            }
        };
    }

    private class ShareBaseFetcher {
        public ArrayList<ShareBase> retrieveResults(String shareBaseName) {
            ArrayList<ShareBase> results = new ArrayList<>();
            for (ShareBase shareBase : searchData) {
                // This is a case-insensitive substring match kept in pool order: typing "an" keeps
                // "Dana" and "ANNA" but drops "Bob".
                if (shareBase.getDisplayName().toLowerCase().contains(shareBaseName.toLowerCase())) {
                    results.add(shareBase);
                }
            }

            return results;
        }

    }
}
