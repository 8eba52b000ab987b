/*
 * Shows the settings screen for a one-to-one chat: it reads the chat and its id from the fragment
 * arguments, finds the other participant, and fills in the name, picture, presence line and
 * notification switch. Click handlers on the screen's rows open the file list, the invite flow, a
 * new post, a posts filter, a voice call or a video call. A voice call runs callUser(boolean),
 * then callUser(User), which uses the user's stored numbers or else searches device contacts by
 * email, then shows a picker that opens the dialer. Every handler reads chatRetrieved, which is
 * set in onCreateView.
 */
package com.synodor.android.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.CnvMaterialDialog;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.UserPresence;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class ChatSettingsP2PFragment extends ConvoBaseFragment {

    /**
     * Argument keys read in onCreateView: ARGUMENT_CHAT must hold a Serializable Chat and
     * ARGUMENT_CHAT_ID a String. The id key is also reused when opening ViewFilesFragment.
     */
    public final static String ARGUMENT_CHAT = "Chat";
    public final static String ARGUMENT_CHAT_ID = "ChatId";
    ImageView userStatusIV;
    ViewGroup userStatusLayout;
    ViewGroup userMobileStatusLayout;
    ImageView userMobileStatusIV;
    RelativeLayout share_post_rl;
    RelativeLayout startGroupChatRL;
    SimpleDraweeView chatPicture;
    TextView chatName;
    TextView lastActive;
    SwitchCompat notificationSwitch;
    /**
     * Set once in onCreateView from the arguments; the click handlers and helpers below read it,
     * so it must be set before any of them run.
     */
    Chat chatRetrieved;
    String chatId;
    RelativeLayout topbar;
    final String[] VIDEO_CALL_OPTIONS = {"Call"};
    /**
     * Phone number picker, built again on each call attempt by initializePhoneNumberOptions before
     * it is shown.
     */
    private ConvoOptionsDialog alertDialogP2P;
    private ConvoOptionsDialog alertDialogVideoCallOptions;
    /**
     * Context handed to shortStringFromDate for the timestamp lookup; it is captured when the
     * field initializer runs, during construction.
     */
    private Context activityAtConstruction = getActivity();

    /**
     * Managers taken from the factory at construction: chatManager handles mute, unmute and the
     * connection check, and userManager handles every user lookup.
     */
    final ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(getActivity());
    ChatManager chatManager = factory.getChatManager();
    UserManager userManager = factory.getUserManager();

    /**
     * Marks the fragment as an overlay and hides the bottom bar before it is shown.
     */
    public ChatSettingsP2PFragment() {
        setOverlay(true);
        setIsBottomBarAllowed(false);
    }

    /**
     * getArguments() is dereferenced directly, so both arguments must be supplied. The User found
     * here is captured as final by every click handler, so they all act on the same snapshot.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.chat_settings_p2p_fragment, container, false);


        chatName = v.findViewById(R.id.chat_name_id);
        lastActive = v.findViewById(R.id.last_active_id);
        chatPicture = v.findViewById(R.id.chat_picture_id);
        notificationSwitch = v.findViewById(R.id.notifications_switch);
        share_post_rl = v.findViewById(R.id.share_post_rl);
        startGroupChatRL = v.findViewById(R.id.startGroupChatRL);
        chatId = getArguments().getString(ARGUMENT_CHAT_ID);
        final Chat chat = (Chat) getArguments().getSerializable(ARGUMENT_CHAT);
        this.chatRetrieved = chat;

        userMobileStatusIV = v.findViewById(R.id.user_mobile_status_iv);
        // Puts the mobile status icon in its selected state before toggleStatus decides whether
        // its container is visible.
        userMobileStatusIV.setSelected(true);

        userStatusIV = v.findViewById(R.id.user_status);
        topbar = v.findViewById(R.id.top_bar);
        topbar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        userMobileStatusLayout = v.findViewById(R.id.user_mobile_status_container);
        userStatusLayout = v.findViewById(R.id.user_status_container);

        Log.e("chatdata", "" + chat);
        // The other participant is found relative to the chat's own this-user id. getUserFromId's
        // result is dereferenced in the next statement.
        final User user = userManager.getUserFromId(chatRetrieved.getOtherParticipant(chatRetrieved.getThisUser().getUserId()).getUserId());

        // Presence is drawn once here, and nothing in this class redraws it later.
        toggleStatus(user.getPresenceStatus(), user.getActivityScore(), user);

        chatName.setText(chatRetrieved.getName());
        int pad = 0;
        chatPicture.setPadding(pad, pad, pad, pad);

        FrescoLoader.setHierarchy(chatPicture, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);

        float density = getContext().getResources().getDisplayMetrics().density;

        // The initials drawable serves as the placeholder. At a screen density of 3.5 or more the
        // HD profile URL is loaded, otherwise the normal one (e.g. 4.0 picks HD and 3.0 picks
        // normal). Without an initials drawable, a grey circle resource is shown instead.
        if (ImageUtil.getDrawableWithNameInitials(getActivity(), user) != null) {
              FrescoLoader.setImages(chatPicture, density >= 3.5 ? user.getHDProfileImageUrl() : user.getProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(getActivity(), user));
        } else {
            chatPicture.setImageResource(R.drawable.circle_empty_grey);
        }

        // The switch reads as on when notifications are on, that is, when the chat is not muted.
        notificationSwitch.setChecked(!chatRetrieved.isMuted());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state comes from the chat's current muted flag, not from isChecked. An
                // unmuted chat gets muted and a muted one unmuted, and an analytics event labelled
                // Mute or Unmute is sent.
                if (!chatRetrieved.isMuted()) {
                    chatManager.muteChat(chatRetrieved);MixPanelEventSender.sendTapOnChatOptionsEvent("Mute");
                } else {
                    chatManager.unMuteChat(chatRetrieved);MixPanelEventSender.sendTapOnChatOptionsEvent("Unmute");
                }
            }
        });


        View backBtn = v.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        View spacesLayout = v.findViewById(R.id.view_files_layout);
        spacesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the file list for this chat, sliding in from the right. Only the chat id
                // is passed on.
                ViewFilesFragment fragment = new ViewFilesFragment();
                fragment.setOverlay(true);
                fragment.setIsBottomBarAllowed(false);
                ((ConvoBaseFragment) fragment).setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);

                Bundle bundle = new Bundle();
                bundle.putString(ChatSettingsP2PFragment.ARGUMENT_CHAT_ID, chatId);
                ViewFilesFragment chatSettingsP2PFragment = fragment;
                chatSettingsP2PFragment.setArguments(bundle);

                ConvoMain.addAndShowFragmentInCurrentTab(chatSettingsP2PFragment);
            }
        });

        View addFriends = v.findViewById(R.id.start_group_chat_layout);
        addFriends.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removed or inaccessible users cannot start a new chat from here, so the tap does
                // nothing.
                if(user!=null &&(user.isRemovedUser()||!user.isAccessible()))
                    return;
                InviteMemberFragment fragment = new InviteMemberFragment();
                fragment.setWinTitle("New Chat");
                // The invite screen gets the chat id, the flag true, and the current chat.
                fragment.SetInviteMembersAurguments(chatId, true,chatRetrieved);
                ConvoMain.addAndShowFragmentInCurrentTab(fragment);
                MixPanelEventSender.sendTapOnChatOptionsEvent("Add");
            }
        });

        View sharePost = v.findViewById(R.id.share_post_layout);
        sharePost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConvoMain.openNewPost(user);MixPanelEventSender.sendTapOnChatOptionsEvent("Message");
            }
        });

        View call = v.findViewById(R.id.voicecalllayout);
        final TextView call_label = v.findViewById(R.id.call_label);
        // The label uses the first name of the participant returned by the no-argument
        // getOtherParticipant().
        call_label.setText("Call " + ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(chat.getOtherParticipant().getUserId()).getFirstName());
        // The voice call row is shown and wired only when DeviceUtils reports that the device can
        // place calls. Otherwise it is hidden with no listener.
        if (DeviceUtils.canMakeCall(getActivity())) {
            call.setVisibility(View.VISIBLE);
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callUser(true);
                }
            });
        } else {
            call.setVisibility(View.GONE);
        }

        View videoCallLayout = v.findViewById(R.id.start_video_call_layout);
        videoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: the connection first (a dialog when offline), then the
                // user's state (removed, inaccessible or invited users return silently), then the
                // video/audio calling flag in the current login's network settings.
                if (chatManager == null || !chatManager.isConnected()) {
                    DialogsUtil.notConnectedDialog(getContext());
                    return;
                }

                if (user != null && (user.isRemovedUser()||!user.isAccessible() || user.isInvitedUser()))
                    return;

                if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().is_video_audio_calling_enabled())
                    startCall();
                else
                    DialogsUtil.showVideoFeatureDialouge(getActivity(),false);
            }
        });

        View viewPostsLayout = v.findViewById(R.id.view_posts_layout);
        viewPostsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears isOpenFeed before applying the filter for this user's posts.
                ConvoMain.isOpenFeed = false;
                ConvoMain.applyFilter(user);
            }
        });

        // Hides the share-post and start-group rows for removed or inaccessible users, matching
        // the early return in the add handler.
        if(user != null && (user.isRemovedUser() || !user.isAccessible())){
            share_post_rl.setVisibility(View.GONE);
            startGroupChatRL.setVisibility(View.GONE);
        }

        return v;
    }


    private static boolean hasMobile(User user) {
        // Only the exact string "1" counts as having a mobile; any other value gives false.
        return user.getHasMobile().equals("1");
    }

    /**
     * The mobile layout is used when the user is on a mobile device and not offline, or is offline
     * but has a mobile. For example, an offline user with hasMobile "1" and a last ping time gets
     * the mobile layout and "Active <time> ago". Every other case shows the status shape built
     * from status and activity score.
     */
    public void toggleStatus(int status, int activeScore, User user) {

        if ((user.getDevice() == UserPresence.Device.mobile && status != UserPresence.OFFLINE) || (status == UserPresence.OFFLINE && hasMobile(user))){
            userMobileStatusLayout.setVisibility(View.VISIBLE);
            userStatusLayout.setVisibility(View.GONE);
            // Any status other than online with a non-empty ping time gives "Active … ago". Online
            // with a ping time gives "Online", and a missing or empty ping time gives empty text.
            if (status != UserPresence.ONLINE && user.getLastPingTime() != null && user.getLastPingTime().length() > 0) {
                lastActive.setText("Active " + shortStringFromDate(user.getLastPingTime(), activityAtConstruction) + " ago");
            } else {
                if(status == UserPresence.ONLINE && user.getLastPingTime() != null && user.getLastPingTime().length() > 0){
                    lastActive.setText("Online");
                }else {
                    lastActive.setText("");
                }
            }
        } else {
            userMobileStatusLayout.setVisibility(View.GONE);
            userStatusLayout.setVisibility(View.VISIBLE);
            lastActive.setText("");
            userStatusIV.setImageDrawable(DrawableUtils.getStatusShape(getContext(), status, activeScore));

            // A status outside these four values leaves the text empty, as it was cleared above.
            if (status == UserPresence.ONLINE) {
                lastActive.setText("Online");
            } else if (status == UserPresence.IDLE) {
                lastActive.setText("Away");
            }
            else if (status == UserPresence.BUSY) {
                lastActive.setText("Busy");
            }
            else if (status == UserPresence.OFFLINE) {
                lastActive.setText("Offline");
            }
        }

    }

    /**
     * Looks up contacts by email through the Email lookup URI, using the URL-encoded address, and
     * collects one raw contact id per row. Returns an empty list when the cursor is null or
     * nothing matches.
     */
    private List<String> getRawIdsByEmail(Context context, String emailId) {
        Uri phoneContactsUri =
                Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                        Uri.encode(emailId));

        Cursor rawIdCursor = context.getContentResolver().query(phoneContactsUri,
                // We only need to get raw contact id refs.
                new String[] { ContactsContract.Data.RAW_CONTACT_ID},
                null, null, null);

        List<String> rawIds = new ArrayList<>();
        if (rawIdCursor != null) {
            while (rawIdCursor.moveToNext()) {
                rawIds.add(rawIdCursor.getString(0));
            }
            rawIdCursor.close();
        }
        return rawIds;
    }

    /**
     * Runs one query per raw contact id and appends its numbers in id order. Duplicates are kept,
     * and an id with no numbers adds nothing.
     */
    private List<String> getPhoneNumbers(Context context, List<String> rawIds) {
        List<String> cs = new ArrayList<>();
        Iterator<String> iterator = rawIds.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",
                    new String[]{id},
                    null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cs.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
        return cs;
    }

    /**
     * Each tap opens the dialer through ACTION_DIAL with a tel: URI, so the user still places the
     * call. The index is bounds-checked, and startActivity runs only when some activity resolves
     * the intent.
     */
    private void initializePhoneNumberOptions(final List<String> numbers) {
        alertDialogP2P = new ConvoOptionsDialog(getActivity());
        alertDialogP2P.setTypeface(FontsUtil.openSansReg);
        alertDialogP2P.setItems(numbers.toArray(new String[numbers.size()]), new ConvoOptionsDialog.OnClickListener() {
            @Override
            public void onClick(int itemIndex) {
                if (itemIndex < numbers.size()) {
                    MixPanelEventSender.sendTapOnPhoneNumber();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + numbers.get(itemIndex)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private static String shortStringFromDate(String pastDate, Context context) {
        // Formats the gap between the timestamp manager's current UTC timestamp and pastDate.
        return TimeUtils.shortStringFromDate(ConvoInstanceFactory.getInstance(context).getTimestampManager().UTCTimestamp(), pastDate);
    }
    /**
     * Does nothing when getOtherUser returns null (a chat that is not P2P) or the user has no
     * email. The analytics event is sent only when canLogEvent is true. Users whose show_phone
     * flag is off get the hidden-number dialog instead of a call.
     */
    private void callUser(boolean canLogEvent) {
        User user = getOtherUser();

        if (user == null || !StringUtils.isNotEmpty(user.getEmail())) {
            return;
        }
        if (canLogEvent) {
            MixPanelEventSender.sendTapCallTeammate(user.getDisplayName(), user.getEmail(), user.getUserId(), "Chat");
        }
        if (user.isShow_phone()) {
            callUser(user);
        } else {
            phoneNumberIsHidden(user.getFirstName());
        }
    }

    private void callUser(User user) {
        Context context = getActivity();
        List<String> numbers = user.getNumbers();
        // Contacts are searched only when the stored list is empty. Without contacts permission
        // the method returns silently with no dialog. If no raw ids match, numbers stays the empty
        // stored list, which leads to the "no phone number" dialog.
        if (user.getNumbers().isEmpty()) {
            if (!PermissionUtils.hasContactsPermission(context)) {
                return;
            }
            List<String> rawIds = getRawIdsByEmail(context, user.getEmail());
            if (!rawIds.isEmpty()) {
                numbers = getPhoneNumbers(context, rawIds);
            }
        }
        if (!numbers.isEmpty()) {
            initializePhoneNumberOptions(numbers);
            alertDialogP2P.show();

        } else {
            // The message names the user by first name, or by display name when the first name is
            // null or empty.
            String name = user.getFirstName();
            if (StringUtils.isNullOrEmpty(name)) {
                name = user.getDisplayName();
            }
            String noPhoneNumberMsg = context.getString(R.string.no_phone_number_found, name);
            new CnvMaterialDialog(context, noPhoneNumberMsg).show();
        }
    }

    /**
     * Returns null for chats that are not P2P. The other participant is found relative to
     * userManager's this-user, whereas onCreateView uses the chat's own this-user.
     */
    private User getOtherUser() {
        if (!chatRetrieved.isP2PChat()) {
            return null;
        }

        ChatParticipant chatParticipant = chatRetrieved.getOtherParticipant(userManager.getThisUser().getUserId());
        return userManager.getUserFromId(chatParticipant.getUserId());
    }

    public void startCall(){

        // The call screen gets the other participant, this chat and false. finish() then closes
        // this fragment whether or not a context was available.
        if (getContext() != null) {
            ConvoMain.startCallActivity(ConvoInstanceFactory.getInstance(getContext()).getUserManager().getUserFromId(chatRetrieved.getOtherParticipant().getUserId()), chatRetrieved, false);
        }
        finish();
    }

    public void phoneNumberIsHidden(String mFirstName) {
        // The message resource is formatted with the first name twice. The single Ok button's
        // callback does nothing beyond the default.
        String simcallMsg = getActivity().getResources().getString(R.string.sim_call_msg, mFirstName, mFirstName);

        String button = "Ok";
        new CnvMaterialDialog(getActivity(), simcallMsg, "", new String[]{button}, new MaterialDialog.ButtonCallback() {
            @Override
            public void onAny(MaterialDialog dialog) {
                super.onAny(dialog);
            }
        }).show();
    }

}
