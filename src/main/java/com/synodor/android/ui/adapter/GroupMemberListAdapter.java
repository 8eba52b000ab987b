/*
 * Shows chat participants, one row per entry of the list passed in, with each row's view produced
 * by a GroupMemberListItemBinder. A row is enabled only when the user manager can resolve the
 * participant's user id.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ui.binders.GroupMemberListItemBinder;
import com.synodor.xmpp.chat.model.ChatParticipant;

import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter {

   private LayoutInflater layoutInflater;
   private Context context;
    List<ChatParticipant> participants;

    public GroupMemberListAdapter(Context context, List<ChatParticipant> participants) {
        this.context = context;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.participants = participants;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
    	return participants.get(position);
    }

	@Override
	public boolean isEnabled(int position) {
		// Looked up on every call; a null result disables the row.
		return ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(participants.get(position).getUserId(),true)==null?false:true;
	}

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Default single view type, so any recycled row can serve any position.
     */
    @Override
    public int getItemViewType(int viewPosition) {
        return super.getItemViewType(viewPosition);
    }

    public View getView(int viewPosition, View view, ViewGroup parent) {

        // A new binder is created on every call and given the recycled view, if any.
        return new GroupMemberListItemBinder(layoutInflater, participants.get(viewPosition),context).getView(view);
    }
}
