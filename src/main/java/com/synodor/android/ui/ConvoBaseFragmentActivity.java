package com.synodor.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.NotificationManagerCallback;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.ui.widget.NotificationHandler;
import com.synodor.android.util.AlertSettingsUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.listeners.ChatManagerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the main activity: listens to the chat, feed and notification managers, keeps the
 * tab bar with its unread-count badges and the in-app notification banner. Callbacks the
 * subclass does not need are no-ops here.
 */
public class ConvoBaseFragmentActivity extends AppCompatActivity implements ChatManagerCallback,
        NotificationManagerCallback, FeedManagerListener {

    private static final String TAB_PREFS = "tabPref";
    private static final String SELECTED_TAB = "selectedTab";

    /** The chat open on screen, or null; no in-app banner is shown for it. */
    protected static String currentChatId;

    public NotificationHandler notificationLayout;
    public String currentNotificationChatId;
    public boolean isTimerRunning;
    protected boolean isVisible;

    protected RadioGroup radioGroup;
    protected TextView unreadCountTV, notificationCountTV, feedCountTV;
    protected int unreadCount, unreadNotificationCount, unreadFeedCount;

    public static String getCurrentChatId() {
        return currentChatId;
    }

    public static void setCurrentChatId(String chatId) {
        currentChatId = chatId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    public boolean isInAppAllowed() {
        return true;
    }

    public boolean isInAppSoundAllowed() {
        return AlertSettingsUtils.isSoundEnabled(this);
    }

    public void AlertTheUserWithoutVibration() {
        AlertSettingsUtils.alertTheUser(this, true, false);
    }

    /** Hides the in-app banner once its countdown has run out. */
    public void hideRTCMessageIfTimeExpired() {
        isTimerRunning = false;
        if (notificationLayout != null) {
            notificationLayout.show(true, null);
        }
    }

    protected void initBottomBar(RadioGroup radioGroup) {
        int saved = getSharedPreferences(TAB_PREFS, Context.MODE_PRIVATE).getInt(SELECTED_TAB, View.NO_ID);
        if (saved != View.NO_ID && radioGroup.findViewById(saved) != null) {
            radioGroup.post(() -> radioGroup.check(saved)); // once onCreate has built the screens the tab shows
        }
    }

    /** Persists the checked tab button. */
    protected void save(int radioButtonId) {
        getSharedPreferences(TAB_PREFS, Context.MODE_PRIVATE).edit().putInt(SELECTED_TAB, radioButtonId).apply();
    }

    /** Shows each badge with its count, or hides it at zero. */
    protected void adjustUnreadCountIndicator() {
        showCount(unreadCountTV, unreadCount);
        showCount(notificationCountTV, unreadNotificationCount);
        showCount(feedCountTV, unreadFeedCount);
    }

    private void showCount(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void unreadChatsCountChanged(ChatManager chatManager, int count) {
        unreadCount = count;
        runOnUiThread(this::adjustUnreadCountIndicator);
    }

    @Override
    public void notificationCountChanged(int count) {
        unreadNotificationCount = count;
        runOnUiThread(this::adjustUnreadCountIndicator);
    }

    @Override
    public void onUnreadFeedCountUpdate(int count) {
        unreadFeedCount = count;
        runOnUiThread(this::adjustUnreadCountIndicator);
    }

    @Override public void onPostDeleted(String postId) {}
    @Override public void onFeedItemDetailLoaded(DetailResponse detailResponse) {}
    @Override public void onFeedManagerBadAuth() {}
    @Override public void feedItemsReceivedOnLogin(List<FeedItem> pinnedFeeds, Map<String, User> users, Map<String, Group> groups, List<PinnedContent> pinnedContents) {}
    @Override public void feedItemsChanged() {}
    @Override public void onStarUpdateSuccess(DetailResponse detailResponse) {}
    @Override public void onLoadingConversations(DetailResponse detailResponse) {}
    @Override public void onLikesReceived(DetailResponse detailResponse) {}
    @Override public void onFeedItemConversationDetailLoaded(FeedManager feedManager, DetailResponse detailResponse, String from, boolean isForStar) {}
    @Override public void onStarUpdateFailure(DetailResponse detailResponse) {}
    @Override public void onLikeUsersLoaded(String postId, ArrayList<String> likedBy) {}
    @Override public void onLikeUpdated(DetailResponse uiDetailResponse) {}
    @Override public void onDetailUpdatedOnPollResponse(FeedManager feedManager, DetailResponse uiDetailResponse, String postId) {}
    @Override public void onLikeSuccess(DetailResponse detailResponse) {}
    @Override public void onSharingInfoUpdated(DetailResponse detailResponse) {}
    @Override public void onCommentDeleted(Boolean isFromNotification, String data, String uuId) {}
    @Override public void onPostDeleteFailed(String postId) {}
    @Override public void onMuteUpdateFailure(DetailResponse detailResponse) {}
    @Override public void onMuteUpdateSuccess(DetailResponse detailResponse) {}
    @Override public void onConversationStatusLoaded(String postId, PostCommentStatusResponseData postCommentStatusResponseData) {}
    @Override public void onCommentPublishingStatusChanged(DetailResponse detailResponse, boolean commentsEnabledBefore, boolean commentsEnabledNow, Conversation deletedComment, Conversation addedComment, Runnable reloadRunnable) {}
    @Override public void onNotificationUpdateSuccess(DetailResponse detailResponse) {}

    @Override public void onNotificationListUpdate(List<NotificationObjectPresentable> notificationObjectPresentables) {}
    @Override public void onNotificationLoadingStateChanged(boolean loading) {}
    @Override public void accountNotificationsRecieved(NotificationResponsePing notificationResponsePing) {}
    @Override public void createGroupSettingChanged(NotificationResponsePing notificationResponsePing) {}

    @Override public void didConnect(ChatManager chatManager) {}
    @Override public void willConnect(ChatManager chatManager) {}
    @Override public void didDisconnect(ChatManager chatManager) {}
    @Override public void chatsRefreshed(ChatManager chatManager) {}
    @Override public void loaded(ChatManager chatManager, Chat chat) {}
    @Override public void received(ChatManager chatManager, ChatMessage message, Chat chat) {}
    @Override public void fetchedSearchMessagesInChat(ChatManager chatManager, Chat chat, ChatMessage message, boolean loadMore) {}
    @Override public void receivedSearchMatchesForChat(ChatManager chatManager, Chat chat) {}
    @Override public void receivedSearchMessagesInChat(ChatManager chatManager, Chat chat, boolean loadMore) {}
    @Override public void messagesAdded(ChatManager chatManager, Chat chat, int indexes, boolean scrollToBottom) {}
    @Override public void sentReceivedAtServerInChat(ChatManager chatManager, ChatMessage message, Chat chat) {}
    @Override public void receivedAcksInGroupChat(ChatManager chatManager, Chat chat, List<ChatParticipant> participants) {}
    @Override public void failedToSendMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat, int messageIndex) {}
    @Override public void sentInChat(ChatManager chatManager, ChatMessage message, Chat chat) {}
    @Override public void updatedUploadProgressForFileMessage(ChatManager chatManager, ChatMessage message, Chat chat, int messageIndex) {}
    @Override public void chatsAdded(ChatManager chatManager, int indexes) {}
    @Override public void added(ChatManager chatManager, Chat chat, int index) {}
    @Override public void changed(ChatManager chatManager, Chat chat, int index) {}
    @Override public void chatUpdate(ArrayList<String> arrayList) {}
    @Override public void chatUpdateFailed() {}
    @Override public void moved(ChatManager chatManager, Chat chat, int fromIndex, int toIndex) {}
    @Override public void removedEmptyChat(ChatManager chatManager, Chat chat) {}
    @Override public void chatTitleUpdated(ChatManager chatManager, Chat chat) {}
    @Override public void chatIconUpdated(ChatManager chatManager, Chat chat) {}
    @Override public void composingStarted(ChatManager chatManager, ChatParticipant chatParticipant, Chat chat) {}
    @Override public void composingEnded(ChatManager chatManager, ChatParticipant chatParticipant, Chat chat) {}
    @Override public void composingEnded(ChatManager chatManager, Chat chat) {}
    @Override public void updatedChatParticipants(ChatManager chatManager) {}
    @Override public void removedMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat) {}
    @Override public void recordingStarted(ChatManager chatManager, ChatParticipant chatParticipant, Chat chat) {}
    @Override public void recordingEnded(ChatManager chatManager, ChatParticipant chatParticipant, Chat chat) {}
    @Override public void muteStatusChangedForChat(ChatManager chatManager, Chat chat) {}
    @Override public void read(ChatManager chatManager, ChatMessage message, int index, ChatParticipant participant, Chat chat) {}
    @Override public void playAckMessageReceived(ChatManager chatManager, Chat chat, ChatMessage message) {}
    @Override public void chatLoadFailed(ChatManager chatManager, String localizedDescription) {}
}
