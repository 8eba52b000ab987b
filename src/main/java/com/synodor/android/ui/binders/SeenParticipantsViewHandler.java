/*
 * Shows the avatars of chat participants who have seen a message, in a fixed set of
 * SimpleDraweeView slots inside the seen_participants_container view. The participant list is
 * stored as a tag on the container, and the click listener reads that tag only when tapped. So
 * rebinding with setTag updates what the member list fragment opens with, without installing a new
 * listener. One spare slot past the maximum shows how many participants did not fit.
 */
package com.synodor.android.ui.binders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.ui.chat.GroupMembersListFragment;
import com.synodor.android.util.FrescoLoader;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SeenParticipantsViewHandler {

    public static ViewGroup findViewGroup(View itemView) {
        return itemView.findViewById(R.id.seen_participants_container);
    }

    public static void setTag(ViewGroup container, List<ChatParticipant> participants) {
        // The list is stored under R.id.data, the same key the click handler in setClickListener
        // reads.
        container.setTag(R.id.data, participants);
    }

    public static void setClickListener(ViewGroup container, final Chat chat) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupMembersListFragment fragment = new GroupMembersListFragment();
                // The tag is read at click time, so the fragment gets whatever list setTag last
                // stored, or null if it was never called.
                List<ChatParticipant> data = (List<ChatParticipant>) v.getTag(R.id.data);
                fragment.SetGroupMembersListFragment(chat.getChatId(), chat, true, data);
                ConvoMain.addAndShowFragmentInCurrentTab(fragment);
                ConvoMain.showHideKeyboad(false);
            }
        });
    }

    /**
     * Every child of the container must be a SimpleDraweeView, or the cast throws. Each one also
     * gets its drawee hierarchy set up here.
     */
    public static List<SimpleDraweeView> getAllChildren(ViewGroup container) {
        int numChildren = container.getChildCount();
        List<SimpleDraweeView> result = new ArrayList<>(numChildren);
        for (int i=0; i<numChildren; i++) {
            SimpleDraweeView child = (SimpleDraweeView ) container.getChildAt(i);
            FrescoLoader.setHierarchy(child, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
            result.add(child);
        }
        return result;
    }

    /**
     * children must hold at least numMaxChildren + 1 views, because slot numMaxChildren is the
     * overflow slot. Example: with a maximum of 5 and 8 participants, slots 0 to 4 show the first
     * five and slot 5 shows 3. With 3 participants, slots 0 to 2 show and 3 to 5 stay hidden.
     */
    public static void showSeenParticipants(Context context, List<SimpleDraweeView> children, List<ChatParticipant> participants, int numMaxChildren) {
        // All slots, including the overflow one, are hidden first, so slots left over from a
        // longer earlier list do not stay visible.
        for (int i=0; i<=numMaxChildren; i++) {
            children.get(i).setVisibility(View.GONE);
        }
        int numParticipants = participants.size();
        int numChildrenToSet = Math.min(numParticipants, numMaxChildren);
        for (int i=0; i<numChildrenToSet; i++) {
            children.get(i).setVisibility(View.VISIBLE);
            ChatItemBinder.setDp(context, participants.get(i), children.get(i), 0);
        }
        // The extra slot shows the count of participants that didn't fit
        if(numParticipants > numMaxChildren) {
            children.get(numMaxChildren).setVisibility(View.VISIBLE);
            ChatItemBinder.setDp(context, null, children.get(numMaxChildren), numParticipants-numMaxChildren);
        }
    }
}
