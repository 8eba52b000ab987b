package com.synodor.android.ui.binders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.ChatSearchData;

/**
 * Binds a row of the chats list: picture, title, last message, time and unread count, for a chat
 * or for a chat found by a keyword search. The row's holder is kept in the row view's tag.
 */
public class ChatItemBinder {

    static class ChatItemViewHolder {
        SimpleDraweeView chatDpIV;
        TextView titleTV;
        TextView summaryTV;
        TextView timeTV;
        TextView unreadCountTV;
    }

    private final LayoutInflater layoutInflater;
    private final Context context;

    public ChatItemBinder(LayoutInflater layoutInflater, Context context) {
        this.layoutInflater = layoutInflater;
        this.context = context;
    }

    private ChatItemViewHolder getHolder(LayoutInflater inflater, View convertView, View[] row) {
        if (convertView != null && convertView.getTag() instanceof ChatItemViewHolder) {
            row[0] = convertView;
            return (ChatItemViewHolder) convertView.getTag();
        }
        View view = inflater.inflate(R.layout.chats_list_item, null, false);
        ChatItemViewHolder holder = new ChatItemViewHolder();
        holder.chatDpIV = view.findViewById(R.id.chat_dp);
        FrescoLoader.setHierarchy(holder.chatDpIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
        holder.titleTV = view.findViewById(R.id.chat_title);
        holder.titleTV.setTypeface(FontsUtil.openSansReg);
        holder.summaryTV = view.findViewById(R.id.chat_summary);
        holder.timeTV = view.findViewById(R.id.chat_time);
        holder.unreadCountTV = view.findViewById(R.id.chat_unread_count);
        view.setTag(holder);
        row[0] = view;
        return holder;
    }

    public View getView(LayoutInflater inflater, Chat chat, Context context, View convertView) {
        View[] row = new View[1];
        ChatItemViewHolder holder = getHolder(inflater, convertView, row);
        bind(holder, context, chat.getTitle(), chat.getSummaryText(), chat.getLastMessageTimestamp(),
                chat.getUnreadCount(), chat.getOtherParticipant());
        return row[0];
    }

    /**
     * @param chatAbove the list's item above this one, or null at the top
     */
    public View getView(LayoutInflater inflater, ChatSearchData chat, Context context, View convertView, Object chatAbove) {
        View[] row = new View[1];
        ChatItemViewHolder holder = getHolder(inflater, convertView, row);
        String myId = chat.getChat() != null && chat.getChat().getThisUser() != null
                ? chat.getChat().getThisUser().getUserId() : null;
        bind(holder, context, chat.getTitle(), chat.getLastMessage(), chat.getTimestamp(),
                chat.getUnreadCount(), chat.getOtherParticipant(myId));
        return row[0];
    }

    private void bind(ChatItemViewHolder holder, Context context, String title, String summary, long timestamp,
                      int unreadCount, ChatParticipant otherParticipant) {
        holder.titleTV.setText(title);
        holder.summaryTV.setText(summary);
        holder.timeTV.setText(timestamp > 0 ? TimeUtils.getRelativeTime(timestamp) : "");
        holder.unreadCountTV.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        holder.unreadCountTV.setText(String.valueOf(unreadCount));
        if (otherParticipant != null) {
            setDp(context, otherParticipant, holder.chatDpIV, 0);
        } else {
            FrescoLoader.setImages(holder.chatDpIV, null,
                    ImageUtil.getDrawableWithNameInitials(context, title != null ? title : ""));
        }
    }

    /**
     * Shows a participant's picture (or initials), or, with a null participant, the count of
     * participants that did not fit as "+count".
     */
    public static void setDp(Context context, ChatParticipant participant, SimpleDraweeView dpView, int count) {
        if (participant == null) {
            FrescoLoader.setImages(dpView, null, ImageUtil.getDrawableWithNameInitials(context, "+" + count));
            return;
        }
        User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(participant.getUserId());
        if (user != null) {
            FrescoLoader.setImages(dpView, UserUtils.getUserImageUrl(user, null), ImageUtil.getDrawableWithNameInitials(context, user));
        } else {
            FrescoLoader.setImages(dpView, null, ImageUtil.getDrawableWithNameInitials(context,
                    participant.getName() != null ? participant.getName() : ""));
        }
    }
}
