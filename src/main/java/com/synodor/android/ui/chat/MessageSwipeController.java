package com.synodor.android.ui.chat;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.listeners.ChatOptionsCallback;

/**
 * Swipe a chat message to the right to reply to it: the row springs back and the chat's option
 * listeners are told onSwipeForReply. Load-more and composing rows do not swipe.
 */
public class MessageSwipeController extends ItemTouchHelper.Callback {

    private final Context context;
    private final RecyclerView recyclerView;

    public MessageSwipeController(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    private ChatMessage messageAt(int position) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ChatWindowRecyclerAdapter) || position < 0) {
            return null;
        }
        ChatWindowRecyclerAdapter chatAdapter = (ChatWindowRecyclerAdapter) adapter;
        int viewType = chatAdapter.getItemViewType(position);
        if (viewType == chatAdapter.VIEW_TYPE_LOADMORE || viewType == chatAdapter.VIEW_TYPE_COMPOSING) {
            return null;
        }
        Object item = chatAdapter.getItem(position);
        return item instanceof ChatMessage ? (ChatMessage) item : null;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (messageAt(viewHolder.getAdapterPosition()) == null) {
            return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return 0.3f;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        ChatMessage message = messageAt(position);
        // The row is bound again so it comes back into view.
        recyclerView.getAdapter().notifyItemChanged(position);
        if (message == null) {
            return;
        }
        for (ChatOptionsCallback callback : ConvoInstanceFactory.getInstance(context).getChatManager().getChatOptionsCallbacks()) {
            callback.onSwipeForReply(message, position);
        }
    }
}
