/*
 * Binds one group participant to a group member row through the ItemBinder interface. getView
 * fills the name from the participant, then looks that participant up in the user manager. A known
 * user gets a photo or initials avatar, a visible arrow and a status from toggleStatus. An unknown
 * one gets initials from the participant's name, an invisible arrow and no status. Unlike
 * ChatUserBinder, status here skips the connectivity check and draws the dot with the user's
 * activity score.
 */
package com.synodor.android.ui.binders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.UserPresence;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class GroupMemberListItemBinder implements ItemBinder {

    private final LayoutInflater inflater;
    User user;
    /**
     * getView binds from participant, which only the second constructor sets. Its local user
     * variable shadows the user field.
     */
    ChatParticipant participant;
    Context context;

    public GroupMemberListItemBinder(LayoutInflater inflater, User user, Context context) {
        this.inflater = inflater;
        this.user = user;
        this.context = context;
    }

    public GroupMemberListItemBinder(LayoutInflater inflater, ChatParticipant participant, Context context) {
        this.inflater = inflater;
        this.participant = participant;
        this.context = context;
    }

    @Override
    public int getViewType() {
        // Every row from this binder reports view type 0, so any member row can be recycled for
        // any other.
        return 0;
    }

    @Override
    public View getView(View convertView) {

        //Check whether we can recycle
        ChatUserViewHolder holder;

        // A non-null convertView is cast straight to a ChatUserViewHolder from its tag, so it must
        // have been built by this method.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_member_list_item, null);

            holder = new ChatUserViewHolder();

            holder.userDpIV = convertView.findViewById(R.id.user_dp);
            FrescoLoader.setHierarchy(holder.userDpIV, null,
                    1, ScalingUtils.ScaleType.FIT_CENTER,
                    ConvoMain.context);

            holder.userNameTV = convertView.findViewById(R.id.user_name);
            holder.userNameTV.setTypeface(FontsUtil.openSansReg);

            holder.rightArrowIV = convertView.findViewById(R.id.right_arrow);

            holder.userMobileStatusTV = convertView.findViewById(R.id.user_mobile_status_time);
            holder.userMobileStatusTV.setTypeface(FontsUtil.openSansReg);

            holder.userMobileStatusIV = convertView.findViewById(R.id.user_mobile_status_iv);
            holder.userMobileStatusIV.setSelected(true);

            holder.userStatusIV = convertView.findViewById(R.id.user_status);
            holder.userMobileStatusLayout = convertView.findViewById(R.id.user_mobile_status_container);
            holder.userStatusLayout = convertView.findViewById(R.id.user_status_container);

            //Applying styles
            applyStyles(holder);
        } else {
            //Retrive the view from tag
            holder = (ChatUserViewHolder) convertView.getTag();
        }


        if (participant.getName() != null) {
            holder.userNameTV.setText(participant.getName());
        }
        // Whether this lookup finds a user decides which branch binds the row. A participant with
        // no matching user takes the else branch.
        User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(participant.getUserId(), true);

        if (user != null) {
            if (UserUtils.getUserImageUrl(user, null) != null) {
                FrescoLoader.setImages(
                        holder.userDpIV,
                        UserUtils.getUserImageUrl(user, null),
                        ImageUtil.getDrawableWithNameInitials(context, user));
            } else {
                FrescoLoader.setImages(holder.userDpIV, null,
                        ImageUtil.getDrawableWithNameInitials(context, user));
            }
            // The arrow is shown only for participants resolved to a user. Otherwise it is set
            // INVISIBLE, which keeps its layout space.
            holder.rightArrowIV.setVisibility(View.VISIBLE);
            toggleStatus(
                    holder,
                    user.getPresenceStatus(),
                    user.getActivityScore(),
                    user);
        } else {
            FrescoLoader.setImages(holder.userDpIV, null,
                    ImageUtil.getDrawableWithNameInitials(context, participant.getName()));
            holder.rightArrowIV.setVisibility(View.INVISIBLE);
            // Both status blocks are hidden, since no user is available whose presence could be
            // shown.
            holder.userMobileStatusLayout.setVisibility(View.GONE);
            holder.userStatusLayout.setVisibility(View.GONE);
        }

        //Set the holder to the view
        convertView.setTag(holder);

        return convertView;
    }

    static class ChatUserViewHolder {
        SimpleDraweeView userDpIV;
        TextView userNameTV;
        ImageView userMobileStatusIV;
        TextView userMobileStatusTV;
        ImageView userStatusIV;
        ImageView rightArrowIV;
        ViewGroup userStatusLayout;
        ViewGroup userMobileStatusLayout;
    }

    /**
     * Chooses the mobile block when the device is mobile and userPresence is not 1, or when
     * userPresence is 1 and hasMobile is true. Otherwise it draws the presence dot. Unlike
     * ChatUserBinder, it does not skip imported or invited users, and it passes userActivityScore
     * to the dot.
     */
    public void toggleStatus(ChatUserViewHolder holder,
                             int userPresence, int userActivityScore,
                             User user) {

        if ((user.getDevice() == UserPresence.Device.mobile
                && userPresence != 1)
                || (userPresence == 1
                && hasMobile(user))) {
            holder.userMobileStatusLayout.setVisibility(View.VISIBLE);
            holder.userStatusLayout.setVisibility(View.GONE);

            String lastPingTimeStr = user.getLastPingTime();
            // The ping text shows unless presence is 4 or the ping string is null or empty. For
            // example, presence 2 with a ping time shows it.
            if (userPresence != 4 &&
                    lastPingTimeStr != null && lastPingTimeStr.length() > 0) {
                holder.userMobileStatusTV.setVisibility(View.VISIBLE);
                holder.userMobileStatusTV.setText(shortStringFromDate(user.getLastPingTime()));
            } else {
                holder.userMobileStatusTV.setVisibility(View.GONE);
            }
        } else {
            holder.userMobileStatusLayout.setVisibility(View.GONE);
            holder.userStatusLayout.setVisibility(View.VISIBLE);
            holder.userStatusIV.setImageDrawable(DrawableUtils.getStatusShape(context, userPresence, userActivityScore));
        }
    }

    private static boolean hasMobile(User user) {
        // Only the exact string "1" counts as having a mobile. getHasMobile must return non-null,
        // since equals is called on its result.
        return user.getHasMobile().equals("1");
    }

    /**
     * Needs the timestamp manager to be present; unlike ChatUserBinder, there is no empty-string
     * fallback.
     */
    private String shortStringFromDate(String pingTime) {
        return TimeUtils.shortStringFromDate(
                ConvoInstanceFactory.getInstance(context).getTimestampManager().UTCTimestamp(),
                pingTime);
    }

    /**
     * Only the name font is styled here. The ping time keeps the typeface set in getView.
     */
    private static void applyStyles(ChatUserViewHolder holder) {
        StylesConfig.applyRegularLargestFont(holder.userNameTV);
    }

}
