/*
 * Binds a User to a recycled row of the chat user list. A holder caches the row's child views on
 * the view's tag. The avatar and name are filled from the user, then toggleStatus chooses between
 * a mobile status block with the last-ping time and a presence dot. The six-argument getView also
 * handles invited users and imported contacts: it adds an invite button that sends an email
 * invitation, and a separator above the first contact in a run. The four-argument getView binds
 * the same layout without the invite and separator views.
 */
package com.synodor.android.ui.binders;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.android.util.ValidationUtils;
import com.synodor.xmpp.chat.model.UserPresence;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collections;

public abstract class ChatUserBinder {

    /**
     * Caches the row's child views so a recycled row skips the lookups. The four-argument getView
     * leaves the mobile icon, invited icon, invite button and separator fields null.
     */
    static class ChatUserViewHolder {
        SimpleDraweeView userDpIV;
        TextView userNameTV;
        ImageView userStatusIV;
        LinearLayout userMobileStatusLayout;
        ImageView userMobileStatusIcon;
        TextView userMobileStatusTV;
        RelativeLayout userStatusLayout;
        ImageView invitedIcon;
        Button inviteButton;

        TypefaceTextView importedContactsSeparator;
    }

    /**
     * Returns the row for user, reusing convertView only when its tag already holds a
     * ChatUserViewHolder. previousItem is the entry above this one and decides whether the
     * imported-contacts separator shows.
     */
    public static View getView(View convertView, ViewGroup parent, final User user,
                               Object previousItem, LayoutInflater inflater, Context context) {

        ChatUserViewHolder holder;

        // A row whose tag is missing or holds another type came from a different layout, so a
        // fresh chat_users_list_item is inflated instead of casting that tag.
        if (convertView == null
                || (convertView != null && convertView.getTag() == null)
                || (convertView.getTag() != null && !(convertView.getTag() instanceof ChatUserViewHolder))) {
            convertView = inflater.inflate(R.layout.chat_users_list_item, parent, false);

            holder = new ChatUserViewHolder();

            holder.userDpIV = convertView.findViewById(R.id.user_dp);
            // The avatar drawee is configured only when the row is inflated, with FIT_CENTER
            // scaling, so rebinding only swaps images.
            FrescoLoader.setHierarchy(holder.userDpIV, null,
                    1, ScalingUtils.ScaleType.FIT_CENTER,
                    ConvoMain.context);

            holder.userNameTV = convertView.findViewById(R.id.user_name);
            holder.userNameTV.setTypeface(FontsUtil.openSansReg);

            holder.userStatusLayout = convertView.findViewById(R.id.user_status_container);

            holder.userMobileStatusLayout = convertView.findViewById(R.id.user_mobile_status_container);
            holder.userMobileStatusIcon = convertView.findViewById(R.id.user_mobile_status_iv);
            holder.userMobileStatusIcon.setSelected(true);
            holder.userMobileStatusTV = convertView.findViewById(R.id.user_mobile_status_time);
            holder.userMobileStatusTV.setTypeface(FontsUtil.openSansReg);

            holder.userStatusIV = convertView.findViewById(R.id.user_status);

            holder.importedContactsSeparator = convertView.findViewById(R.id.imported_contacts_separator);
            holder.invitedIcon = convertView.findViewById(R.id.invited_icon);

            holder.inviteButton = convertView.findViewById(R.id.single_invite_btn);
            holder.inviteButton.setBackground(ThemeUtil.getDrawableColor(context,
                    ContextCompat.getDrawable(context, R.drawable.network_invite_button_selector)));

            // The listener is attached once per inflated row and reads its Contact from the
            // button's tag at click time, so it follows whichever contact the recycled row
            // currently shows.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Disabling the button and flagging the contact as invited before any request
                    // means a later rebind computes enabled as false from isAlreadyInvited, so the
                    // button stays disabled.
                    view.setEnabled(false);
                    Contact contact = (Contact) view.getTag();
                    contact.setAlreadyInvited(true);
                    String emailAddress = contact.getEmail();
                    // An invalid email still leaves the contact marked as invited, but no request
                    // is sent. When there is no factory instance, the request is skipped without
                    // notice.
                    if (ValidationUtils.isValidEmailAddress(emailAddress)) {
                        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
                        if (instanceFactory != null)
                            instanceFactory.getInviteService()
                                    .inviteUsersWithEmails(Collections.singletonList(emailAddress), null, null);
                    }
                }
            });

            //Applying styles
            applyStyles(holder);
        } else {

            //Retrive the view from tag
            holder = (ChatUserViewHolder) convertView.getTag();
        }

        // The button, its tag, its enabled state, the separator and the invited icon are all reset
        // before binding. A recycled row may still carry them from a previous contact.
        holder.inviteButton.setVisibility(View.GONE);

        //Setting the user details
        if (user.getDisplayName() != null) {
            holder.userNameTV.setText(user.getDisplayName());
        }

        holder.inviteButton.setTag(null);
        holder.inviteButton.setEnabled(true);

        holder.importedContactsSeparator.setVisibility(View.GONE);
        holder.invitedIcon.setVisibility(View.GONE);


        // Invited users and contacts get a smiley avatar chosen by their smiley index instead of a
        // photo. The status check runs first, so an invited Contact shows the invited icon and no
        // invite button.
        if ("INVITED".equals(user.getStatus())) {
            FrescoLoader.load(
                    holder.userDpIV,
                    null,
                    (BitmapDrawable) DrawableUtils.getSmiley(context, user.getSmilyIndex()));
            holder.invitedIcon.setVisibility(View.VISIBLE);
        } else if (user instanceof Contact) {
            FrescoLoader.load(
                    holder.userDpIV,
                    null,
                    (BitmapDrawable) DrawableUtils.getSmiley(context, user.getSmilyIndex()));
            holder.inviteButton.setTag(user);
            // The button is enabled only for a contact not yet invited. For example, after a tap
            // isAlreadyInvited is true, and the rebound button stays disabled.
            holder.inviteButton.setEnabled(!((Contact) user).isAlreadyInvited());
            holder.inviteButton.setVisibility(View.VISIBLE);
            // The separator heads the block of contacts. With a user row followed by two contacts,
            // only the first contact shows it. A null previousItem, as for the top row, fails
            // instanceof and also shows it.
            if (!(previousItem instanceof Contact)) {
                holder.importedContactsSeparator.setVisibility(View.VISIBLE);
            }

        } else if (UserUtils.getUserImageUrl(user, null) != null) {
            FrescoLoader.setImages(
                    holder.userDpIV,
                    UserUtils.getUserImageUrl(user, null),
                    ImageUtil.getDrawableWithNameInitials(context, user));
        } else {
            FrescoLoader.setImages(holder.userDpIV, null,
                    ImageUtil.getDrawableWithNameInitials(context, user));
        }

        toggleStatus(
                holder,
                user.getPresenceStatus(),
                user.getActivityScore(),
                context,
                user);

        //Set the holder to the view
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Binds the same layout without a parent or previous item. Any non-null convertView is cast
     * straight to a ChatUserViewHolder from its tag, and the invite, invited and separator views
     * are neither looked up nor reset.
     */
    public static View getView(View convertView, final User user,
                               Context context, LayoutInflater inflater) {

        //Check whether we can recycle
        ChatUserViewHolder holder;

        if (convertView == null) {
            // With a null parent, the root's layout_ attributes from the XML are not applied when
            // inflating.
            convertView = inflater.inflate(R.layout.chat_users_list_item, null);

            holder = new ChatUserViewHolder();

            holder.userDpIV = convertView.findViewById(R.id.user_dp);
            FrescoLoader.setHierarchy(holder.userDpIV, null,
                    1, ScalingUtils.ScaleType.FIT_CENTER,
                    ConvoMain.context);

            holder.userNameTV = convertView.findViewById(R.id.user_name);
            holder.userNameTV.setTypeface(FontsUtil.openSansReg);

            holder.userStatusIV = convertView.findViewById(R.id.user_status);
            holder.userStatusLayout = convertView.findViewById(R.id.user_status_container);

            holder.userMobileStatusLayout = convertView.findViewById(R.id.user_mobile_status_container);
            holder.userMobileStatusTV = convertView.findViewById(R.id.user_mobile_status_time);
            holder.userMobileStatusTV.setTypeface(FontsUtil.openSansReg);

            //Applying styles
            applyStyles(holder);
        } else {
            //Retrive the view from tag
            holder = (ChatUserViewHolder) convertView.getTag();
        }

        //Setting the user details
        if (user.getDisplayName() != null) {
            holder.userNameTV.setText(user.getDisplayName());
        }

        if (UserUtils.getUserImageUrl(user, null) != null) {
            FrescoLoader.setImages(
                    holder.userDpIV,
                    UserUtils.getUserImageUrl(user, null),
                    ImageUtil.getDrawableWithNameInitials(context, user)
            );
        } else {
            FrescoLoader.setImages(holder.userDpIV, null,
                    ImageUtil.getDrawableWithNameInitials(context, user));
        }

        toggleStatus(
                holder,
                user.getPresenceStatus(),
                user.getActivityScore(),
                context,
                user);

        //Set the holder to the view
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Changes the status views only while connected. When the connectivity manager is missing or
     * offline, the visibility left from the row's previous binding stays as it was.
     */
    public static void toggleStatus(ChatUserViewHolder holder,
                                    int userPresence, int userActivityScore,
                                    Context context, User user) {
        NetworkConnectivityManager networkConnectivityManager = ConvoInstanceFactory.getInstance(context).getNetworkConnectivityManager();
        if (networkConnectivityManager != null &&
                networkConnectivityManager.isConnected()) {
            // Imported and invited users show neither the mobile block nor the presence dot.
            if ("IMPORTED".equals(user.getStatus()) ||
                    "INVITED".equals(user.getStatus())) {
                holder.userMobileStatusLayout.setVisibility(View.GONE);
                holder.userStatusLayout.setVisibility(View.GONE);
            } else if ((user.getDevice() == UserPresence.Device.mobile
                    && user.getPresenceStatus() != 1)
                    || (user.getPresenceStatus() == 1
                    && user.hasMobile())) {
                holder.userMobileStatusLayout.setVisibility(View.VISIBLE);
                holder.userStatusLayout.setVisibility(View.GONE);

                String lastPingTimeStr = user.getLastPingTime();
                // The ping time is shown unless presence is 4 or the ping string is null or empty.
                // For example, presence 2 with a non-empty ping shows the text.
                if (user.getPresenceStatus() != 4 &&
                        lastPingTimeStr != null && lastPingTimeStr.length() > 0) {
                    holder.userMobileStatusTV.setVisibility(View.VISIBLE);
                    holder.userMobileStatusTV.setText(shortStringFromDate(user.getLastPingTime(), context));
                } else {
                    holder.userMobileStatusTV.setVisibility(View.GONE);
                }
            } else {
                holder.userMobileStatusLayout.setVisibility(View.GONE);
                holder.userStatusLayout.setVisibility(View.VISIBLE);
                // The activity score is passed as 0, so userActivityScore does not change the dot
                // here. The branches test user.getPresenceStatus() while the dot uses
                // userPresence; both getView callers pass the same getter for it.
                holder.userStatusIV.setImageDrawable(DrawableUtils.getStatusShape(context, userPresence, 0));
            }
        }
    }

    /**
     * Formats pingTime relative to the current UTC timestamp from the timestamp manager. Returns
     * an empty string when there is no timestamp manager.
     */
    public static String shortStringFromDate(String pingTime, Context context) {
        if (ConvoInstanceFactory.getInstance(context).getTimestampManager() != null) {
            return TimeUtils.shortStringFromDate(
                    ConvoInstanceFactory.getInstance(context).getTimestampManager().UTCTimestamp(),
                    pingTime);
        }
        return "";
    }

    /**
     * Runs once per inflated row: the largest regular font for the name and the mini font for the
     * ping time.
     */
    private static void applyStyles(ChatUserViewHolder holder) {
        StylesConfig.applyRegularLargestFont(holder.userNameTV);
        StylesConfig.applyMiniFont(holder.userMobileStatusTV);
    }

}
