/*
 * Shows a profile screen for one user whose id arrives in the fragment arguments: name, picture, a
 * presence line, and action rows for opening a chat, starting voice or video calls, composing a
 * post for the user and filtering the feed by them. onCreateView binds the views, resolves the
 * user and the chat, and wires each row's click listener. The call rows pass connection,
 * user-state and login-settings checks before startaCall hands the user and chatRetrieved to the
 * call activity. A separate path gathers phone numbers, from the user record or, with contacts
 * permission, from device contacts matched by email, and offers them in a dial dialog.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.CnvMaterialDialog;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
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

public class MemberViewFragment extends ConvoBaseFragment {

    /**
     * Bundle key under which the caller passes the user id; onCreateView reads it into userId, so
     * callers must set it before the fragment is shown.
     */
    public static final String ARGUMENT_CHAT_ID = "ChatId";

    /**
     * Id of the profiled user; the same id fetches the User, looks up an existing chat, opens the
     * chat window and is re-read by startaCall.
     */
    String userId;

    ViewGroup userMobileStatusLayout;
    ImageView userMobileStatusIV;
    ViewGroup userStatusLayout;
    ImageView userStatusIV;
    TextView lastActive;
    TextView chatName;
    SimpleDraweeView chatPicture;
    TextView titletv;
    private RelativeLayout top_bar;
    final String[] VIDEO_CALL_OPTIONS = {"Call"};

    /**
     * chat holds the result of looking up an existing chat by userId; chatRetrieved is the chat
     * used by calls and getOtherUser, and is the existing chat when one is found.
     */
    Chat chat;
    Chat chatRetrieved;

    /**
     * The factory and its managers are resolved once, when the fragment is constructed, and are
     * shared by every click listener and helper below.
     */
    final ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(getActivity());
    ChatManager chatManager = factory.getChatManager();
    UserManager userManager = factory.getUserManager();

    private ConvoOptionsDialog alertDialogP2P;
    private ConvoOptionsDialog alertDialogVideoCallOptions;


    public MemberViewFragment() {
        setOverlay(true);
        setIsBottomBarAllowed(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.member_view_fragment, container, false);

        titletv = view.findViewById(R.id.title_tv);
        chatName = view.findViewById(R.id.chat_name_id);
        lastActive = view.findViewById(R.id.last_active_id);
        chatPicture = view.findViewById(R.id.chat_picture_id);
        top_bar = view.findViewById(R.id.top_bar);
        top_bar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        // getArguments() must be non-null and carry ARGUMENT_CHAT_ID, otherwise this line or the
        // user lookup below fails.
        userId = getArguments().getString(ARGUMENT_CHAT_ID);
        userMobileStatusIV = view.findViewById(R.id.user_mobile_status_iv);
        userMobileStatusIV.setSelected(true);
        userStatusIV = view.findViewById(R.id.user_status);
        userMobileStatusLayout = view.findViewById(R.id.user_mobile_status_container);
        userStatusLayout = view.findViewById(R.id.user_status_container);


        // The user is dereferenced unconditionally at the toggleStatus call, so a null result
        // fails here even though the click listeners later test user for null.
        final User user = userManager.getUserFromId(userId);

        // startChatWithUser runs first; if getChat finds a chat for the id, that one replaces it,
        // so chatRetrieved prefers the existing chat.
        chatRetrieved = chatManager.startChatWithUser(user);


        //CHECK IF CHAT ALREADY EXISTS
        chat = chatManager.getChat(userId);
        if (chat != null)
            chatRetrieved = chat;


        toggleStatus(user.getPresenceStatus(), user.getActivityScore(), user);


        chatName.setText(user.getName());
        titletv.setText(user.getName());
        int padding = 0;
        // Zero padding on all sides overrides any padding the layout gives the picture.
        chatPicture.setPadding(padding, padding, padding, padding);
        ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_CENTER;
        FrescoLoader.setHierarchy(chatPicture, null, 1, scaleType, ConvoMain.context);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Density picks the image size: a 4.0 screen gets the HD url, a 3.0 screen gets the
        // regular one, since only densities of 3.5 or more pass.
        String url = density >= 3.5 ? user.getHDProfileImageUrl() : user.getProfileImageUrl();

        // An initials drawable built from the user is passed alongside the url.
        FrescoLoader.setImages(chatPicture, url, ImageUtil.getDrawableWithNameInitials(getActivity(), user));

        View backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        View chatLayout = view.findViewById(R.id.send_message_layout);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatWindowFragment chatWindowFragment;
                chatWindowFragment = new ChatWindowFragment();
                chatWindowFragment.setChatorUserId(userId, true);
                // Each of the four blocks pops the top fragment of the current tab's stack if more
                // than one remain, so at most four are removed and at least one is kept; with a
                // stack of size 3, two blocks pop and the last two skip. The chat window is then
                // pushed without its opening animation.
                if (ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag).size() > 1) {
                    List<Fragment> fragments = ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag);
                    int size = fragments.size();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The fragment is removed from the fragment manager and from the tab's stack
                    // list together, keeping both in step.
                    transaction.remove(fragments.get(size - 1)).commit();
                    fragments.remove(size - 1);
                }
                if (ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag).size() > 1) {
                    List<Fragment> fragments = ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag);
                    int size = fragments.size();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragments.get(size - 1)).commit();
                    fragments.remove(size - 1);
                }
                if (ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag).size() > 1) {
                    List<Fragment> fragments = ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag);
                    int size = fragments.size();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragments.get(size - 1)).commit();
                    fragments.remove(size - 1);
                }
                if (ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag).size() > 1) {
                    List<Fragment> fragments = ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag);
                    int size = fragments.size();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragments.get(size - 1)).commit();
                    fragments.remove(size - 1);
                }
                chatWindowFragment.setShouldAnimateOpening(false);
                ConvoMain.addAndShowFragmentInCurrentTab(chatWindowFragment);
            }
        });

        View dc_layout = view.findViewById(R.id.start_voice_call_layout);
        dc_layout.setVisibility(View.VISIBLE);
        dc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice calls are gated in order: live connection, then user state (removed,
                // inaccessible or invited users are ignored silently), then login settings; the
                // call only starts when chatRetrieved is set.
                if (chatManager == null || !chatManager.isConnected()) {
                    DialogsUtil.notConnectedDialog(getContext());
                    return;
                }
                if (user != null && (user.isRemovedUser() || !user.isAccessible() || user.isInvitedUser())) {
                    return;
                }

                if (LoginInformation.getCurrentLoginData() != null) {
                    // Missing login data is treated the same as the voice/video feature being
                    // disabled, and both show the feature dialog.
                    if (LoginInformation.getCurrentLoginData().getNetwork_settings().is_video_audio_calling_enabled() == false) {
                        // The false argument marks this as the voice-call variant of the feature
                        // dialog; the video row passes true.
                        DialogsUtil.showVideoFeatureDialouge(MemberViewFragment.this.getActivity(), false);
                        return;
                    }
                } else {
                    DialogsUtil.showVideoFeatureDialouge(MemberViewFragment.this.getActivity(), false);
                    return;
                }
                if (chatRetrieved != null) {

                    startaCall(false);

                }
            }
        });

        View messageLayout = view.findViewById(R.id.share_post_layout);
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new post addressed to this user and logs the tap under the "Message"
                // option.
                ConvoMain.openNewPost(user);
                MixPanelEventSender.sendTapOnChatOptionsEvent("Message");
            }
        });

        View vcLayout = view.findViewById(R.id.start_video_call_layout);

        View audio_layout = view.findViewById(R.id.audioCall_layout);


        // The audio row's visibility follows checkIs_video_calling_enabled, the same flag the
        // video row checks, and it is hidden when there is no login data.
        if (LoginInformation.getCurrentLoginData() == null ||
                !LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled()) {
            audio_layout.setVisibility(View.GONE);
        } else {
            audio_layout.setVisibility(View.VISIBLE);
        }

        vcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the voice row's checks, but tests checkIs_video_calling_enabled instead
                // of is_video_audio_calling_enabled and starts the call with isVideo true.
                if (chatManager == null || !chatManager.isConnected()) {
                    DialogsUtil.notConnectedDialog(getContext());
                    return;
                }
                if (user != null && (user.isRemovedUser() || !user.isAccessible() || user.isInvitedUser())) {
                    return;
                }

                if (LoginInformation.getCurrentLoginData() != null) {
                    if (LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled() == false) {
                        DialogsUtil.showVideoFeatureDialouge(MemberViewFragment.this.getActivity(), true);
                        return;
                    }
                } else {
                    DialogsUtil.showVideoFeatureDialouge(MemberViewFragment.this.getActivity(), true);
                    return;
                }
                if (chatRetrieved != null) {

                    startaCall(true);

                }
            }
        });

        View viewPostsLayout = view.findViewById(R.id.view_posts_layout);
        viewPostsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpenFeed is cleared before applyFilter is given this user.
                ConvoMain.isOpenFeed = false;
                ConvoMain.applyFilter(user);
            }
        });

        return view;
    }

    /**
     * Queries the contacts provider's email lookup URI for the address and collects the
     * RAW_CONTACT_ID of each matching row, keeping duplicates; a null cursor yields an empty list.
     * Reading contacts needs permission, which callUser checks first.
     */
    private List<String> getRawIdsByEmail(Context context, String email) {
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID},
                null,
                null,
                null);
        List<String> rawIds = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String rawId = cursor.getString(0);
                rawIds.add(rawId);
            }
            cursor.close();
        }

        return rawIds;
    }


    /**
     * Runs one phone query per raw contact id and appends every NUMBER in result order, so
     * duplicates across contacts are kept; an empty id list returns an empty list without
     * querying.
     */
    private List<String> getPhoneNumbers(Context context, List<String> rawIds) {

        List<String> numbers = new ArrayList<>();

        for (final String id : rawIds) {
            final String selection = ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?";
            final String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
            final String[] selectionArgs = new String[]{id};
            Cursor cursor = context
                    .getContentResolver()
                    .query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection,
                            selection, selectionArgs, null
                    );
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(0);
                    numbers.add(number);
                }
                cursor.close();
            }
        }

        return numbers;

    }

    /**
     * Builds a new options dialog on each call, replacing alertDialogP2P, with one item per number
     * in list order; callers must show it afterwards.
     */
    private void initializePhoneNumberOptions(final List<String> numbers) {

        alertDialogP2P = new ConvoOptionsDialog(getActivity());
        alertDialogP2P.setTypeface(FontsUtil.openSansReg);

        String numbersArray[] = new String[numbers.size()];
        numbersArray = numbers.toArray(numbersArray);

        alertDialogP2P.setItems(numbersArray, new ConvoOptionsDialog.OnClickListener() {
            public void onClick(int which) {
                // The index is checked against the list before use, so a tap outside the numbers
                // does nothing.
                if (which < numbers.size()) {
                    MixPanelEventSender.sendTapOnPhoneNumber();

                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    String number = numbers.get(which);
                    intent.setData(Uri.parse("tel:" + number));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                    // Starting only when an activity resolves avoids an ActivityNotFoundException
                    // on devices without a dialer.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Acts only for a one-to-one chat whose other user has a non-empty email; the flag controls
     * whether the tap is logged before the lookup.
     */
    private void callUser(boolean recordSegmentEvent) {
        User user = getOtherUser();
        if (user != null && StringUtils.isNotEmpty(user.getEmail())) {
            if (recordSegmentEvent)
                MixPanelEventSender.sendTapCallTeammate(user.getDisplayName(), user.getEmail(), user.getUserId(), "Chat");
            callUser(user);
        }
    }

    private User getOtherUser() {
        // Returns null for chats that are not P2P; otherwise finds the participant that is not the
        // current user and maps it to a User. chatRetrieved must be non-null.
        if (!chatRetrieved.isP2PChat()) return null;
        ChatParticipant otherUser = chatRetrieved.getOtherParticipant(userManager.getThisUser().getUserId());
        return userManager.getUserFromId(otherUser.getUserId());
    }

    private void callUser(final User user) {
        Context context = getActivity();
        List<String> phoneNumbers = user.getNumbers();
        // Number sources in order: the user's own list; if empty and contacts permission is
        // missing, return without any dialog; otherwise contacts matched by email. When no raw ids
        // match, phoneNumbers stays the empty user list and the not-found message is shown.
        if (!user.getNumbers().isEmpty()) {
            // The user already has phone numbers, skip the contacts lookup
        } else if (!PermissionUtils.hasContactsPermission(context)) {
            return;
        } else {
            List<String> rawContactIds = getRawIdsByEmail(context, user.getEmail());
            if (!rawContactIds.isEmpty()) {
                phoneNumbers = getPhoneNumbers(context, rawContactIds);
            }
        }

        if (!phoneNumbers.isEmpty()) {
            initializePhoneNumberOptions(phoneNumbers);
            alertDialogP2P.show();
        } else {
            String firstName = user.getFirstName();
            String userName;

            // The message names the user by first name, falling back to the display name when the
            // first name is null or empty.
            if (StringUtils.isNullOrEmpty(firstName))
                userName = user.getDisplayName();
            else
                userName = firstName;

            String message = context.getString(R.string.no_phone_number_found, userName);

            CnvMaterialDialog dialog = new CnvMaterialDialog(context, message);

            dialog.show();
        }

    }


    /**
     * The mobile row wins when the device is mobile and not offline, or when hasMobile is true;
     * otherwise only OFFLINE and IDLE update the desktop row. Any other status, such as ONLINE
     * from a non-mobile device without a mobile flag, leaves the views unchanged.
     */
    public void toggleStatus(int presenceStatus, int activityScore, User user) {
        if (user.getDevice() == UserPresence.Device.mobile && presenceStatus != UserPresence.OFFLINE ||
                hasMobile(user)) {
            userMobileStatusLayout.setVisibility(View.VISIBLE);
            userStatusLayout.setVisibility(View.GONE);

            String temp = "Active ";
            // For example, an IDLE mobile user with a non-empty ping time shows "Active " plus the
            // short elapsed string plus " ago"; an ONLINE one with a ping time shows "Online"; a
            // missing or empty ping time shows "Away".
            if (presenceStatus != UserPresence.ONLINE && user.getLastPingTime() != null && user.getLastPingTime().length() > 0) {
                lastActive.setText(temp + MemberViewFragment.shortStringFromDate(user.getLastPingTime(), getActivity()) + " ago");
            } else if (presenceStatus == UserPresence.ONLINE && user.getLastPingTime() != null && user.getLastPingTime().length() > 0) {
                lastActive.setText("Online");
            } else {
                lastActive.setText("Away");
            }

        } else if (presenceStatus == UserPresence.OFFLINE) {
            userMobileStatusLayout.setVisibility(View.GONE);
            userStatusLayout.setVisibility(View.VISIBLE);

            lastActive.setText("Offline");
            // The status icon is drawn from both the presence status and the activity score.
            userStatusIV.setImageDrawable(DrawableUtils.getStatusShape(getContext(), presenceStatus, activityScore));
        } else if (presenceStatus == UserPresence.IDLE) {
            userMobileStatusLayout.setVisibility(View.GONE);
            userStatusLayout.setVisibility(View.VISIBLE);

            lastActive.setText("Away");
            userStatusIV.setImageDrawable(DrawableUtils.getStatusShape(getContext(), presenceStatus, activityScore));
        }
    }

    private static String shortStringFromDate(String pingTime, Context context) {
        // Formats the gap between the timestamp manager's current UTC timestamp and the given ping
        // time using TimeUtils.
        return TimeUtils.shortStringFromDate(ConvoInstanceFactory.getInstance(context).getTimestampManager().UTCTimestamp(), pingTime);
    }

    private static boolean hasMobile(User user) {
        // getHasMobile must be non-null; only the exact string "1" counts as having a mobile
        // device.
        return user.getHasMobile().equals("1");
    }

    public void startaCall(boolean isVideo) {
        // Re-fetches the user by userId at call time instead of reusing the user captured in
        // onCreateView.
        User user = userManager.getUserFromId(userId);
        ConvoMain.startCallActivity(user, chatRetrieved, isVideo);
    }

}
