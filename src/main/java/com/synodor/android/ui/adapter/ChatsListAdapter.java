/*
 * Lays out a mixed list of chats, users, contacts and helper rows (loading, load more, invite, no
 * result, create new chat) over state held by a ChatAndUserManager taken from
 * ConvoInstanceFactory. The manager supplies the row count and the lists; getItemViewType maps
 * each position to a row type, and getItem and getView both go through it, so the three must agree
 * on one layout. Outside search, chats come first, then an optional load-more row, then users,
 * then invite; under a search keyword, users come first, then keyword-matched chats. A login flag
 * kept by session callbacks picks the loading row when nothing is loaded, and one static view is
 * shared between the load-more and create-new-chat rows.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.AbstractAppSessionManagerCallback;
import com.synodor.android.managers.ChatAndUserManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.binders.ChatItemBinder;
import com.synodor.android.ui.binders.ChatUserBinder;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.StylesConfig;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.ChatSearchData;

import java.util.List;
import java.util.Map;

public class ChatsListAdapter extends BaseAdapter {
    public static String LOG_TAG = ChatsListAdapter.class.getName();
    /**
     * Row kinds from getItemViewType; getView, getItem and isEnabled each switch on them, and
     * getViewTypeCount returns VIEW_TYPES_COUNT, which must exceed the largest of these for list
     * recycling.
     */
    public static final int VIEW_TYPE_CHAT = 0;
    public static final int VIEW_TYPE_KEYWORD_CHAT = 1;
    public static final int VIEW_TYPE_LOAD_MORE_CHATS = 2;
    public static final int VIEW_TYPE_USER = 3;
    public static final int VIEW_TYPE_NO_RESULT = 4;
    public static final int VIEW_TYPE_INVITE = 5;
    public static final int VIEW_TYPE_CREATE_NEW_CHAT = 6;
    public static final int VIEW_TYPE_LOADING = 7;
    /**
     * Static, so every instance shares it: the load-more row and the create-new-chat row are this
     * one view, reconfigured on each use and re-inflated when the inflater's context changes.
     */
    private static View newChatView;
    private static final int VIEW_TYPES_COUNT = 8;
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Chat> chats;
    private ChatAndUserManager chatAndUserManager;
    /**
     * Starts false and becomes true only once the session reports a login, either at construction
     * or through onLoginSuccess.
     */
    private boolean loggedin = false;
    private boolean isFiltered = false;
    private List<Chat> filteredChatsList;
    private AbstractAppSessionManagerCallback sessionCallback;

    public ChatsListAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(context);
        if (instance != null && instance.getAppSessionManager() != null) {
            // Seeded from the current session, then kept in step by the callbacks below. It
            // decides the loading row and spinner while nothing is loaded. The host drops them
            // through unregisterSessionCallback when it lets this adapter go.
            loggedin = instance.getAppSessionManager().isLoggedIn();
            sessionCallback = new AbstractAppSessionManagerCallback() {
                @Override
                public void onLoginSuccess(LoginResponse lr) {
                    loggedin = true;
                }

                @Override
                public void onLogoutSuccess(String s) {
                    loggedin = false;
                }

                @Override
                public void onBadAuth() {
                    loggedin = false;
                }
            };
            // The callback registered here is the one unregisterSessionCallback removes, so this
            // same object must stay in sessionCallback.
            instance.getAppSessionManager().registerCallbacks(sessionCallback);
        }

        // Without a manager, chatAndUserManager stays null and getCount returns 0.
        if (instance != null && instance.getChatsAndUserManager() != null) {
            chatAndUserManager = instance.getChatsAndUserManager();
            // getChats returns null when the manager has no chat list, and the two fields are then
            // left unset.
            if (getChats() != null) {
                filteredChatsList = getChats();
                chats = filteredChatsList;
            }
        }
    }

    public void unregisterSessionCallback() {
        // Looks the factory up without a context, relying on the instance already created.
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null && instance.getAppSessionManager() != null) {
            instance.getAppSessionManager().unregisterCallbacks(sessionCallback);
        }
    }

    public void setChatManager(ChatManager chatManager) {
        this.chatAndUserManager.setChatManager(chatManager);
    }

    public void updateChats() {
        this.chatAndUserManager.updateChat();
    }

    public void updateUsers() {
        this.chatAndUserManager.updateUser();
    }

    @Override
    public int getCount() {
        // The manager owns the row count, helper rows included, so getItemViewType must place
        // exactly this many positions.
        if(chatAndUserManager != null)  {
            return chatAndUserManager.getCount();
        }
        return 0;
    }

    /**
     * Return size of list after concatenating user list and chats list
     * @return integer
     */
    public int getBothListSize() {
        // Counts only chats and users; helper rows and contacts are left out, e.g. 20 chats and 5
        // users give 25.
        return chatAndUserManager.getChatsCount() + getUsers().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Computed once here; getItem runs getItemViewType again for the same position.
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_LOADING) {
            return layoutInflater.inflate(R.layout.list_item_loading_4, parent, false);
        } else if (viewType == VIEW_TYPE_LOAD_MORE_CHATS) {
            return getLoadMoreBtnView();
        } else if (viewType == VIEW_TYPE_CHAT) {
            Log.d("render", "renderchat");
            ChatItemBinder chatItemBinder = new ChatItemBinder(layoutInflater, context);
            Chat chat = (Chat) getItem(position);
            return chatItemBinder.getView(layoutInflater, chat, context, convertView);
        } else if (viewType == VIEW_TYPE_KEYWORD_CHAT) {
            ChatItemBinder chatItemBinder = new ChatItemBinder(layoutInflater, context);
            ChatSearchData chat = (ChatSearchData) getItem(position);
            // The row above is fetched so the binder can compare neighbours; for position 0,
            // getItem(-1) fails the range check and returns null.
            Object chatAbove = getItem(position - 1);
            return chatItemBinder.getView(layoutInflater, chat, context, convertView, chatAbove);
        } else if (viewType == VIEW_TYPE_NO_RESULT) {
            View v;
            v = layoutInflater.inflate(R.layout.list_item_no_result, null);
            TextView tvnoResult = v.findViewById(R.id.no_results);
            StylesConfig.applyRegularLargestFont(tvnoResult);
            return v;
        } else if (viewType == VIEW_TYPE_INVITE) {
            View invitePerson = layoutInflater.inflate(R.layout.chat_users_list_item_invite, parent, false);
            TextView inviteTv = invitePerson.findViewById(R.id.invite_tv);

            // The invite row still occupies its position when hidden, so counts and positions stay
            // unchanged.
            if (LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().canMemberInvite()) {
                invitePerson.setVisibility(View.GONE);
            }

            StylesConfig.applyRegularLargestFont(inviteTv);
            return invitePerson;
        } else if (viewType == VIEW_TYPE_USER) {
            // As with keyword chats, the previous item is passed along; it may be another user, a
            // chat, or null for a helper row or the first position.
            Object previousUser = getItem(position - 1);
            User currentUser = (User) getItem(position);
            View view = ChatUserBinder.getView(convertView, parent, currentUser, previousUser, layoutInflater, context);


            // Imported users are hidden rather than removed when the current member may not
            // invite, again keeping positions aligned with getItemViewType.
            if (currentUser.getStatus().equalsIgnoreCase("IMPORTED") && LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().getMember_can_invite()) //If user is Imported then He can Not send Invitation
                view.setVisibility(View.GONE);

            return view;
        } else if (viewType == VIEW_TYPE_CREATE_NEW_CHAT) {
            return getCreateNewChatView();
        } else {
            // Reached for any type not matched above, including -1 from getItemViewType, and
            // inflates the plain user item layout without binding data.
            return layoutInflater.inflate(R.layout.chat_users_list_item, parent, false);
        }
    }



    /**
     * Outside search, users sit after all chats and the optional load-more row, so with 20 chats
     * and load-more shown position 25 becomes user index 25 - 20 - 1 = 4. Under a search keyword
     * users are listed first and the position is already user-relative.
     */
    private int getPositionRelativeToUsers(int orignalPosition) {
        int positionRelativeToUsers = orignalPosition;
        if (!chatAndUserManager.isSearchKeywordApplied()) {
            positionRelativeToUsers = orignalPosition - chatAndUserManager.getChatsCount() -
                    (chatAndUserManager.isShowLoadingChats() ? 1 : 0);
        }
        return positionRelativeToUsers;
    }

    private View getLoadMoreBtnView() {
        // Re-inflated when missing or when built for another context, so a view from a previous
        // screen is not shown in a new one.
        if (newChatView == null || newChatView.getContext() != layoutInflater.getContext()) {
            newChatView = layoutInflater.inflate(R.layout.list_item_create_new_chat, null);
        }

        // Switches the shared view to its load-more section and resets text visible and spinner
        // hidden, because the create-new-chat path may have left it in the other state.
        RelativeLayout loadMoreView = newChatView.findViewById(R.id.load_more_chats_view);
        loadMoreView.setVisibility(View.VISIBLE);
        RelativeLayout createNewChatView = newChatView.findViewById(R.id.create_new_chats_view);
        createNewChatView.setVisibility(View.GONE);
        TextView tvnoResult = newChatView.findViewById(R.id.load_more_tv);
        tvnoResult.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.Font.SourceSansProBold));
        StylesConfig.applyMediumBoldFont(tvnoResult);

        tvnoResult.setVisibility(View.VISIBLE);

        ProgressBar pb = newChatView.findViewById(R.id.loading_spinner_combined_view);
        pb.setVisibility(View.GONE);
        // When the manager asks for a spinner, the call below hides the text and shows the spinner
        // instead.
        if(chatAndUserManager.isShowSpinner()) {
            showTextHideSpinner();
        }

        return newChatView;
    }

    /**
     * Hides the load-more text and shows the spinner on the shared view; being static, it needs
     * that view to have been inflated already.
     */
    public static void showTextHideSpinner() {
        TextView tvnoResult = newChatView.findViewById(R.id.load_more_tv);
        tvnoResult.setVisibility(View.GONE);
        ProgressBar pb = newChatView.findViewById(R.id.loading_spinner_combined_view);
        pb.setVisibility(View.VISIBLE);
    }

    /**
     * Same switch to the spinner as showTextHideSpinner, but inflates the shared view first when
     * none exists; it does not recheck the context.
     */
    public void hideTextShowSpinner() {
        if (newChatView == null) {
            newChatView = layoutInflater.inflate(R.layout.list_item_create_new_chat, null);
        }
        TextView tvnoResult = newChatView.findViewById(R.id.load_more_tv);
        tvnoResult.setVisibility(View.GONE);
        ProgressBar pb = newChatView.findViewById(R.id.loading_spinner_combined_view);
        pb.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the shared view but shows the create-new-chat section and hides both load-more and
     * the spinner.
     */
    private View getCreateNewChatView() {
        if (newChatView == null || newChatView.getContext() != layoutInflater.getContext()) {
            newChatView = layoutInflater.inflate(R.layout.list_item_create_new_chat, null);
        }

        RelativeLayout loadMoreView = newChatView.findViewById(R.id.load_more_chats_view);
        loadMoreView.setVisibility(View.GONE);
        RelativeLayout createNewChatView = newChatView.findViewById(R.id.create_new_chats_view);
        createNewChatView.setVisibility(View.VISIBLE);
        TextView tvnoResult = newChatView.findViewById(R.id.create_new_chat_tv);
        tvnoResult.setVisibility(View.VISIBLE);
        ProgressBar pb = newChatView.findViewById(R.id.loading_spinner_combined_view);
        pb.setVisibility(View.GONE);
        tvnoResult.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.OPEN_SANS_REG));
        StylesConfig.applyRegularLargestFont(tvnoResult);
        String str = tvnoResult.getText().toString();
        SpannableString ss = new SpannableString(str);
        Drawable conversationIcon = context.getResources().getDrawable(R.drawable.emptychats_icon);
        // An ImageSpan needs bounds to measure the drawable; here it is drawn at its intrinsic
        // size.
        conversationIcon.setBounds(0, 0, conversationIcon.getIntrinsicWidth(), conversationIcon.getIntrinsicHeight());
        // The "*" placeholder in the text is replaced by the icon
        int start = str.indexOf("*");
        int end = start + 1;
        ImageSpan is = new ImageSpan(conversationIcon, ImageSpan.ALIGN_BOTTOM);
        // The span covers the single placeholder character, start to start + 1, so the icon takes
        // its place in the text.
        ss.setSpan(is, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvnoResult.setText(ss);

        return newChatView;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before anything else: while loading is in progress the last counted position is
        // the loading row, whatever the lists hold.
        if (chatAndUserManager.isLoadingInProgress() &&
                position == getCount() - 1) {
            return VIEW_TYPE_LOADING;
        }
        int chatsCount = getChatsCount();
        int usersCount = getUsers().size();

        // Search results use their own user-first layout, so none of the branches below apply
        // then.
        if (chatAndUserManager.isSearchKeywordApplied()) {
            return getItemViewTypeInSearchView(position, chatsCount, usersCount);
        }

        // Only users, e.g. 3 users: positions 0 to 2 are users and position 3 is invite for a
        // non-guest; a guest at position 3 falls through to the later checks.
        if (chatsCount == 0 && usersCount > 0) {
            // Share compose
            if (position >= 0 && position < usersCount) {
                return VIEW_TYPE_USER;
            } else if (position == usersCount) {
                if (!LoginInformation.getCurrentLoginData().isGuestUser())
                    if (!chatAndUserManager.isSearchKeywordApplied()) {
                        return VIEW_TYPE_INVITE;
                    }

            }
        }
        // Only chats, e.g. 5 chats: positions 0 to 4 are chats, and position 5 is load-more when
        // shown, otherwise invite for a non-guest.
        if (usersCount == 0 && chatsCount > 0) {
            if (position >= 0 && position < chatsCount) {
                if (chatAndUserManager.isSearchKeywordApplied()) {
                    return VIEW_TYPE_KEYWORD_CHAT;
                } else {
                    return VIEW_TYPE_CHAT;
                }
            } else if (position >= chatsCount) {
                if (position == chatsCount && isShowLoadingChats()) {
                    return VIEW_TYPE_LOAD_MORE_CHATS;
                }
                if (!LoginInformation.getCurrentLoginData().isGuestUser())
                    if (!chatAndUserManager.isSearchKeywordApplied()) {
                        return VIEW_TYPE_INVITE;
                    }
            }
        }


        // Nothing loaded and no load-more row: position 0 is the loading row until login, then
        // invite for members, and no result for guests or when no login data exists.
        if (getBothListSize() == 0 && !chatAndUserManager.isShowLoadingChats()) {

            if (!loggedin && position == 0) {
                return VIEW_TYPE_LOADING;
            } else if (LoginInformation.getCurrentLoginData() != null) {
                if (!LoginInformation.getCurrentLoginData().isGuestUser()) {
                    if (!chatAndUserManager.isSearchKeywordApplied()) {
                        return VIEW_TYPE_INVITE;
                    } else {
                        return VIEW_TYPE_NO_RESULT;
                    }
                } else {
                    return VIEW_TYPE_NO_RESULT;
                }
            } else {
                return VIEW_TYPE_NO_RESULT;
            }


        }

        // Chats, load-more and users together apply only with at least 20 chats: with 20 chats and
        // 5 users, 0 to 19 are chats, 20 is load-more, 21 to 25 are users and 26 is invite.
        if (isShowLoadingChats() && usersCount > 0 && chatsCount >= 20) {
            if (position >= 0 && position < chatsCount) {
                if (chatAndUserManager.isSearchKeywordApplied()) {
                    return VIEW_TYPE_KEYWORD_CHAT;
                } else {
                    return VIEW_TYPE_CHAT;
                }
            } else if (position == chatsCount) {
                return VIEW_TYPE_LOAD_MORE_CHATS;
            } else if (position > chatsCount && position <= getBothListSize()) {
                return VIEW_TYPE_USER;
            } else if (position == (getBothListSize() + 1)) {
                if (!LoginInformation.getCurrentLoginData().isGuestUser())
                    if (!chatAndUserManager.isSearchKeywordApplied()) {
                        return VIEW_TYPE_INVITE;
                    }
            }
        }
        // Chats and users without a load-more row: with 3 chats and 2 users, 0 to 2 are chats, 3
        // and 4 are users and 5 is invite.
        if (!isShowLoadingChats() && usersCount > 0 && chatsCount > 0) {
            if (position >= 0 && position < chatsCount) {
                if (chatAndUserManager.isSearchKeywordApplied()) {
                    return VIEW_TYPE_KEYWORD_CHAT;
                } else {
                    return VIEW_TYPE_CHAT;
                }
            } else if (position >= chatsCount && position < getBothListSize()) {
                return VIEW_TYPE_USER;
            } else if (position == getBothListSize()) {
                if (!LoginInformation.getCurrentLoginData().isGuestUser())
                    if (!chatAndUserManager.isSearchKeywordApplied()) {
                        return VIEW_TYPE_INVITE;
                    }
            }
        }
        // No layout matched; -1 sends getView to its fallback layout and makes isEnabled return
        // false.
        Log.d(LOG_TAG, "NO_VIEW_SELECTED" + -1);
        return -1;
    }

    /**
     * Search layout: users first, then keyword-matched chats, then, once the manager can fetch no
     * further, more user rows that getItem resolves to contacts. With 2 users and 3 matches, 0 and
     * 1 are users and 2 to 4 are chats.
     */
    private int getItemViewTypeInSearchView(int position, int chatsCount, int usersCount) {
        int positionSearched = position;
        if (positionSearched >= 0) {
            if (positionSearched < usersCount) {
                return VIEW_TYPE_USER;
            } else if (positionSearched - usersCount < chatsCount) {
                return VIEW_TYPE_KEYWORD_CHAT;
            } else if (positionSearched >= usersCount + chatsCount && !chatAndUserManager.canFetchFurther()) {
                return VIEW_TYPE_USER;
            }
        }
        return -1;
    }

    private int getChatsCount() {
        return chatAndUserManager.getChatsCount();
    }


    public boolean isShowLoadingChats() {
        return chatAndUserManager.isShowLoadingChats();
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = getItemViewType(position);
        // Loading and no-result rows, and positions with no type (-1), are not clickable.
        return viewType == VIEW_TYPE_CHAT ||
                viewType == VIEW_TYPE_LOAD_MORE_CHATS ||
                viewType == VIEW_TYPE_USER ||
                viewType == VIEW_TYPE_INVITE ||
                viewType == VIEW_TYPE_CREATE_NEW_CHAT ||
                viewType == VIEW_TYPE_KEYWORD_CHAT;
    }

    @Override
    public Object getItem(int position) {
        // Catches calls such as getItem(position - 1) from getView, which pass -1 for the first
        // row.
        if (position < 0 || position > getCount()) {
            return null;
        }

        int positionOfViewAdapter = getItemViewType(position);
        if (positionOfViewAdapter == VIEW_TYPE_CHAT) {
            List<Chat> chatList = getChats();
            if (position < chatList.size()) {
                return chatList.get(position);
            } else {
                return null;
            }
        } else if (positionOfViewAdapter == VIEW_TYPE_KEYWORD_CHAT) {
            List<ChatSearchData> chatList = getFilteredChats();

            // In search, keyword chats follow the users, so the user count is subtracted: with 2
            // users, position 3 is filtered chat 1.
            int updatedPosition = position - getUsers().size();

            if (updatedPosition < chatList.size()) {
                return chatList.get(updatedPosition);
            } else {
                return null;
            }
        } else if (positionOfViewAdapter == VIEW_TYPE_USER) {
            List<User> usersList = getUsers();

            // Positions past the user list point into the contacts list; the others index users
            // directly.
            int updatedPosition = getPositionRelativeToUsers(position);
            if (updatedPosition >= usersList.size()) {
                int contactsPosition = getPositionRelativeToContacts(updatedPosition);
                List<User> contactsList = chatAndUserManager.getContacts();
                if (contactsPosition >= 0 && contactsPosition < contactsList.size()) {
                    return contactsList.get(contactsPosition);
                } else {
                    return null;
                }
            } else if (updatedPosition >= 0 && updatedPosition < usersList.size()) {
                return usersList.get(updatedPosition);
            } else {
                return null;
            }
        }

        return null;
    }

    private int getPositionRelativeToContacts(int updatedPosition) {
        // Subtracts the users and the chat count from the user-relative position, e.g. search
        // position 5 with 2 users and a chat count of 3 gives contact index 0.
        return updatedPosition - chatAndUserManager.getUsers().size() - chatAndUserManager.getChatsCount();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<Chat> getChats() {
        if (chatAndUserManager != null && chatAndUserManager.getChats() != null) {
            return chatAndUserManager.getChats();
        }
        return null;

    }

    public List<ChatSearchData> getFilteredChats() {
        return chatAndUserManager.getFilteredChats();
    }

    public List<User> getUsers() {
        return chatAndUserManager.getUsers();
    }

    public boolean isSearchView() {
        return chatAndUserManager.isSearchKeywordApplied();
    }

    public void scrolledToBottom() {
        // Only the search layout pages on scroll, and the list is refreshed only when the
        // manager's call returns true.
        if (chatAndUserManager.isSearchKeywordApplied()) {
            if (chatAndUserManager.mayBeLoadMoreFilteredChats()) {
                notifyDataSetChanged();
            }
        }
    }

    public void openChatFromIdChatTypeAndUsers(String message_id, Chat.ChatType chatType,
                                               Map<String, ChatParticipant> participants) {
        chatAndUserManager.openChatFromIdChatTypeAndUsers(message_id, chatType, participants);
    }

    public boolean showLoadingSpinner() {
        // True only before login, with no rows and no search keyword; TextUtils.isEmpty treats
        // null and empty alike.
        return (!loggedin && (getCount() == 0) &&
                (TextUtils.isEmpty(chatAndUserManager.getSearchKeyword())));
    }

    public String getHeaderText(int position) {
        Object itemObj =  getItem(position);
        // Only keyword-matched chat rows carry a header; every other row, null items included,
        // gets null.
        if (!(itemObj instanceof ChatSearchData)) {
            return null;
        } else {
            ChatSearchData chatSearchData = (ChatSearchData) itemObj;
            int resId = R.string.list_item_header_group_chats;
            // Message matches are headed as messages, all other matches as group chats.
            if (chatSearchData.isMessageMatch()) {
                resId = R.string.list_item_header_messages;
            }
            return context.getString(resId);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

}
