/*
 * Binds a list of users to avatar items in a RecyclerView, each with a presence indicator, and
 * reports avatar taps to an optional listener. onBindViewHolder loads the avatar, sets the status
 * views through toggleStatus and stores the User as the avatar's tag. A single click listener,
 * attached to every holder, reads that tag back, so a tap yields the user last bound to that view.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.binders.ChatUserBinder;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.chat.model.UserPresence;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class OnlineUsersAdapter extends RecyclerView.Adapter<OnlineUsersAdapter.ViewHolder>{

    private final Context context;
    /**
     * May become null through the constructor or setter; getItemCount treats null as empty.
     */
    private List<User> onlineUser = new ArrayList<>();

    /**
     * Replaces the list reference and redraws every item.
     */
    public void setOnlineUser(List<User> onlineUser) {
        this.onlineUser = onlineUser;
        notifyDataSetChanged();
    }

    public OnlineUsersAdapter(Context context, List<User> onlineUser) {
        this.context = context;
        this.onlineUser = onlineUser;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_dp_circular_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // One listener serves all holders; the user comes from the view tag set in
        // onBindViewHolder.
        viewHolder.userDpIV.setOnClickListener(clickListener);
        return viewHolder;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before a listener is set, or on a view without a User tag, are ignored.
            if (onUserClickListener != null && v.getTag() != null && v.getTag() instanceof User) {
                onUserClickListener.onUserClick((User)v.getTag());
            }
        }
    };

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        User user = onlineUser.get(position);

        FrescoLoader.setImages(viewHolder.userDpIV,
                UserUtils.getUserImageUrl(user, null),
                ImageUtil.getDrawableWithNameInitials(context, user));
        toggleStatus(viewHolder, context, user);
        // Set on every bind so clickListener sees the user at this position, not a recycled one.
        viewHolder.userDpIV.setTag(user);
    }

    @Override
    public int getItemCount() {
        return onlineUser == null ? 0 : onlineUser.size();
    }

    /**
     * Null until setOnUserClickListener is called.
     */
    OnUserClickListener onUserClickListener;

    public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
    }

    /**
     * Shows one of three states: nothing for invited or imported users; the mobile indicator for
     * users on a mobile device who are not offline, or offline users with a mobile; otherwise a
     * status shape for the presence status. The mobile indicator adds a last-seen time only when
     * the user is not online and has a non-empty last ping time.
     */
    public static void toggleStatus(ViewHolder viewHolder, Context context, User user) {
        int status = user.getPresenceStatus();
        if ("INVITED".equals(user.getStatus()) ||
                "IMPORTED".equals(user.getStatus())) {
            viewHolder.userMobileStatusLayout.setVisibility(View.GONE);
            viewHolder.userStatusLayout.setVisibility(View.GONE);
        } else if ((user.getDevice() == UserPresence.Device.mobile && user.getPresenceStatus() != UserPresence.OFFLINE) ||
                (user.getPresenceStatus() == UserPresence.OFFLINE && user.hasMobile())) {
            viewHolder.userMobileStatusLayout.setVisibility(View.VISIBLE);
            viewHolder.userStatusLayout.setVisibility(View.GONE);
            if (user.getPresenceStatus() != UserPresence.ONLINE &&
                    user.getLastPingTime() != null && user.getLastPingTime().length() > 0) {
                viewHolder.userMobileStatusTV.setVisibility(View.VISIBLE);
                // Text is ChatUserBinder's short form of the last ping time.
                viewHolder.userMobileStatusTV.setText(ChatUserBinder.shortStringFromDate(user.getLastPingTime(), context));
            } else {
                viewHolder.userMobileStatusTV.setVisibility(View.GONE);
            }
        } else {
            viewHolder.userMobileStatusLayout.setVisibility(View.GONE);
            viewHolder.userStatusLayout.setVisibility(View.VISIBLE);
            viewHolder.userStatusIV.setImageDrawable(DrawableUtils.getStatusShape(context, status, 0));
        }
    }


    public interface OnUserClickListener {
        void onUserClick(User user);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView userDpIV;
        View userStatusLayout;
        LinearLayout userMobileStatusLayout;
        ImageView userMobileStatusIcon;
        TextView userMobileStatusTV;
        ImageView userStatusIV;

        public ViewHolder(View view) {
            super(view);
            userDpIV = view.findViewById(R.id.chats_user_dp);
            // The avatar hierarchy is set once per holder with FIT_CENTER scaling; binds only swap
            // the images.
            FrescoLoader.setHierarchy(userDpIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);

            userStatusLayout = view.findViewById(R.id.user_status_container);
            userMobileStatusLayout = view.findViewById(R.id.user_mobile_status_container);
            userMobileStatusIcon = view.findViewById(R.id.user_mobile_status_iv);
            // The mobile icon stays selected; no bind changes it.
            userMobileStatusIcon.setSelected(true);
            userMobileStatusTV = view.findViewById(R.id.user_mobile_status_time);
            userMobileStatusTV.setTypeface(FontsUtil.openSansReg);
            userStatusIV = view.findViewById(R.id.user_status);
        }
    }
}
