/*
 * Shows the notification list in a RecyclerView with pull-to-refresh, paging at the bottom, a
 * filter dialog, and swipe-revealed buttons for read, mute, like, reply and comment. New lists
 * arrive from the notification center manager through onNotificationListUpdate. That callback is
 * posted to the main thread, where the list is trimmed to the adapter's filter mode and pushed
 * into the adapter. User actions change the item locally first, then ask the manager or the server
 * communicator to persist the change. Adapter positions run one higher than data-set indices, so
 * code subtracts one to go from a holder to its data and scrolls to position 1 to reach the top.
 * Listeners are registered in onViewCreated and removed in onDestroyView, and a static visibility
 * flag decides whether updates also archive notifications and reset the counter.
 */
package com.synodor.android.ui.notificationcenter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.NotificationManagerCallback;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.notifications.NotificationCenterManager;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.sharedPreferences.NotificationPreference;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterRecyclerAdapter.NotificationViewHolder;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NotificationCenterFragment extends ConvoBaseFragment implements NotificationManagerCallback, NetworkConnectivityListener {

    /**
     * Tag for this fragment's log output.
     */
    private static final String TAG = "NotificationCenterFragment";

    /**
     * Static, so every instance shares it. It is set from onHiddenChanged, cleared in onPause, and
     * read by onNotificationListUpdate and scrollToTop.
     */
    static boolean isFragmentVisible;
    /**
     * Lets other code ask whether the notification center is on screen without holding a reference
     * to the fragment.
     */
    public static boolean isShowing() {return isFragmentVisible;}

    // region Analytics
    public static final String LIKE = "like";
    public static final String UNLIKE = "unlike";
    public static final String COMMENT = "comment";
    public static final String MARK_READ = "markRead";
    public static final String MARK_UNREAD = "markUnread";
    public static final String REPLY = "reply";
    public static final String MUTE = "mute";
    public static final String UNMUTE = "unmute";
    public static final String FILTER_ALL = "filterAll";
    public static final String FILTER_MENTIONS = "filterMentions";
    public static final String FILTER_UNREAD = "filterUnread";

    /**
     * Source-only annotation that limits strings tagged as NotificationCenterEvent to the listed
     * event names. Lint can then flag other literals passed where an event name is expected.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({LIKE, UNLIKE, COMMENT, MARK_READ, MARK_UNREAD, REPLY, MUTE, UNMUTE, FILTER_ALL, FILTER_MENTIONS, FILTER_UNREAD})
    public @interface NotificationCenterEvent {
    }

    // endregion

    ProgressBar progressBar;

    /**
     * Set in registerListeners, so it stays null until onViewCreated has run. Most call sites
     * check it for null for that reason.
     */
    NotificationCenterManager notificationManager;

    RecyclerView notificationCenterListView;
    NotificationCenterRecyclerAdapter notificationCenterAdapter;
    TextView stickySeparator;
    /**
     * Last first-visible adapter position seen by the scroll listener. onHiddenChanged reads it to
     * decide whether to jump past position 0.
     */
    int firstVisibleListItem = 0;
    View rootView;

    ItemTouchHelperExtension mItemTouchHelper;
    ItemTouchHelperCallback itemTouchHelperCallback;

    SwipeRefreshLayout swipeViewNative;
    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;
    private Button markAllReadButton;

    NetworkConnectivityManager networkConnectivityManager;
    private ConnectivityStatusStrip connectivityStatus;
    private RelativeLayout topBar;
    private TextView noNotificationTV;
    private TextView topBarTV;
    private View accountNotificationsIndicator;
    protected ImageView btnSettingsPanel;

    /**
     * Holders listed here are swiped again and the set is cleared on the next item click. Nothing
     * in this class adds to it.
     */
    Set<RecyclerView.ViewHolder> swipedViewHolders = new HashSet<>();

    /**
     * Does three jobs on each scroll: keeps the sticky date header in step, restores the connected
     * style at the top, and requests an older page once the list can no longer scroll down.
     */
    RecyclerView.OnScrollListener onScrollListenerRecycler = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            firstVisibleListItem = mLayoutManager.findFirstVisibleItemPosition();

            // Adapter position 1 maps to data index 0. A first-visible position of 4 therefore
            // takes its header text from data item 3.
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            if (firstVisibleItem < 1){
                stickySeparator.setVisibility(View.GONE);
            }else {
                stickySeparator.setVisibility(View.VISIBLE);
                stickySeparator.setText(notificationCenterAdapter.getDataSet().get(firstVisibleItem - 1).getHeaderTimeString());
            }

            // Only at position 0 with a live connection is the strip reset to its connected style.
            // A disconnected strip keeps showing.
            if (firstVisibleListItem == 0 && networkConnectivityManager.isConnected()) {
                connectivityStatus.setStyleConnected();
            }

            // canScrollVertically(1) is false once the bottom edge is reached, which is the
            // trigger for loading the next page.
            if (!recyclerView.canScrollVertically(1)) {

                // The loading-more flag keeps repeated scroll events at the bottom from firing
                // several requests for the same page.
                if (notificationManager != null && !notificationManager.isLoadingMore()) {
                    notificationManager.getOldNotifications(NOTIFICATIONS_PER_PAGE);

                    // With an empty adapter the request still goes out, but the loading-more flag
                    // stays off.
                    if(notificationCenterAdapter.getItemCount() > 0) {
                        notificationManager.setLoadingMore(true);
                    }
                    notificationCenterAdapter.notifyDataSetChanged();
                }
            }
        }
    };





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (notificationManager != null) {
            notificationManager = ConvoInstanceFactory.getInstance(getActivity()).getNotificationCenterManager();
            notificationManager.registerListener(this);
        }
    }

    /**
     * Page size used for every new, older, and refresh request in this class.
     */
    protected static final int NOTIFICATIONS_PER_PAGE = 15;
    /**
     * Bound to the main looper so that manager and server callbacks can be moved onto the UI
     * thread before they touch views or the adapter.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent and not attached, so the root layout params come only from the
        // layout file.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.layout_notification_center, null, false);
        this.rootView = rootView;
        topBar = rootView.findViewById(R.id.top_bar_notification);
        topBarTV = rootView.findViewById(R.id.top_bar_notification_text);
        StylesConfig.applyHeaderBarColor(topBar);
        StylesConfig.applyHeaderStyle(topBarTV);
        connectivityStatus = rootView.findViewById(R.id.notification_connectivity_status);
        connectivityStatus.setTypeface(FontsUtil.openSansBold);
        // The strip starts in the connected style until connectionStatusChanged reports otherwise.
        connectivityStatus.setStyleConnected();

        noNotificationTV = rootView.findViewById(R.id.no_notifications_text);
        StylesConfig.applyRegularFont(noNotificationTV);

        stickySeparator = rootView.findViewById(R.id.sticky_separator);
        stickySeparator.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
        notificationCenterListView = rootView.findViewById(R.id.notification_recycler_view);
        notificationCenterListView.addOnScrollListener(onScrollListenerRecycler);
        swipeViewNative = rootView.findViewById(R.id.swipeList);
        accountNotificationsIndicator = rootView.findViewById(R.id.accounts_notifications_indicator);
        accountNotificationsIndicator.setBackground(ThemeUtil.getNotificationIcon(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.chats_list_unread_bg)));
        progressBar = rootView.findViewById(R.id.progress);

        btnSettingsPanel = rootView.findViewById(R.id.settings_panel_btn);
        btnSettingsPanel.setOnClickListener(settingsPanelOnClickListener);

        swipeViewNative.setColorSchemeColors(ThemeUtil.getThemeColor(getActivity()));
        // Pull-to-refresh asks for the newest page. The spinner is stopped later in
        // setRefreshComplete, once the list update comes back.
        swipeRefreshListener = () -> {
            if (notificationManager != null) {
                notificationManager.getNewNotifications(NOTIFICATIONS_PER_PAGE);
            }
        };

        swipeViewNative.setOnRefreshListener(swipeRefreshListener);

        topBar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
       setupFilterDialog(rootView);
        // Sets up the adapter, touch helper, and layout manager on an empty list, so the view
        // works before any data arrives.
        updateAdapter(new ArrayList<>());
        // Fetches the manager from the factory directly, because notificationManager is not
        // assigned until onViewCreated.
        ConvoInstanceFactory.getInstance(getContext()).getNotificationCenterManager().loadNotificationsFromCache();
        return rootView;
    }

    /**
     * Opens a three-choice dialog with the current filter highlighted. The choice is applied,
     * saved to preferences, and followed by a refresh.
     */
    private void setupFilterDialog(ViewGroup rootView) {
        rootView.findViewById(R.id.image_view_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSwipedItem();
                ConvoOptionsDialog convoOptionsDialog = new ConvoOptionsDialog(getContext(), true, null);
                int selected = 0;
                // Maps the adapter's mode string to a dialog index. Any string other than the
                // three known modes keeps the default of 0, "All Notifications".
                if (notificationCenterAdapter.getFilterMode().equals("all")) {
                    selected = 0;
                } else if (notificationCenterAdapter.getFilterMode().equals("mentions")) {
                    selected = 1;
                } else if (notificationCenterAdapter.getFilterMode().equals("unread")) {
                    selected = 2;
                }
                // Label order must match both the index mapping above and the switch below: 0 all,
                // 1 mentions, 2 unread.
                String[] filters = new String[]{"All Notifications", "@Mentions", "Unread Notifications"};
                convoOptionsDialog.setItemsWithHighlighting(filters, new ConvoOptionsDialog.OnClickListener() {
                    @Override
                    public void onClick(int position) {
                        switch (position) {
                            case 0:
                                filterNotifications("all");
                                NotificationPreference.addFilterMode(getContext(),"all");
                                break;
                            case 1:
                                filterNotifications("mentions");
                                NotificationPreference.addFilterMode(getContext(),"mentions");
                                break;
                            case 2:
                                filterNotifications("unread");
                                NotificationPreference.addFilterMode(getContext(),"unread");
                                break;
                        }
                        // Runs after every choice, including re-selecting the current filter, so a
                        // fresh page of new notifications is always requested.
                        swipeRefreshListener.onRefresh();
                    }
                }, selected,selected);
                convoOptionsDialog.show();
            }
        });
    }

    /**
     * Sets the mode on both the adapter and the manager before asking for the first page. The
     * first-page request then runs under the new filter.
     */
    void filterNotifications(String filterMode) {
        notificationCenterAdapter.setFilter(filterMode);
        notificationManager.setNotificationsFilter(filterMode);
        notificationManager.getNotificationsFirstPage();
        // Only the three known modes send an analytics event. Any other string still sets the
        // filter but is not reported.
        switch (filterMode) {
            case "all":
                MixPanelEventSender.sendNotificationCenterEvent(FILTER_ALL);
                break;
            case "mentions":
                MixPanelEventSender.sendNotificationCenterEvent(FILTER_MENTIONS);
                break;
            case "unread":
                MixPanelEventSender.sendNotificationCenterEvent(FILTER_UNREAD);
                break;
        }
    }

    /**
     * Creates the adapter on the first call, seeded with the saved filter mode. On later calls it
     * only swaps in the data. Either way it re-binds the click callbacks and replaces the layout
     * manager and the swipe touch helper.
     */
    private void updateAdapter(List<NotificationObjectPresentable> notificationCenterList) {
        if(notificationCenterAdapter == null) {
            notificationCenterAdapter = new NotificationCenterRecyclerAdapter(this, notificationCenterList, notificationCenterListView,NotificationPreference.getFilterMode(getContext()));
        } else {
            notificationCenterAdapter.updateDataSet(notificationCenterList);
        }
        notificationCenterAdapter.setOnItemClickListener(new onNotificationListItemClick());
        notificationCenterAdapter.setNotificationButtonsClickCallback(onNotificationButtonsClick);

        notificationCenterListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        notificationCenterListView.setAdapter(notificationCenterAdapter);

        // Toggles the flag off and back on, which leaves the list marked as having transient
        // state.
        notificationCenterListView.setHasTransientState(false);
        notificationCenterListView.setHasTransientState(true);

        // A change duration of zero makes item updates, such as read or like changes, redraw
        // without the cross-fade animation.
        notificationCenterListView.getItemAnimator().setChangeDuration(0);

        // The callback receives the fragment, and the helper built on it is what closeSwipedItem
        // later uses to close an open row.
        itemTouchHelperCallback = new ItemTouchHelperCallback(this);
        mItemTouchHelper = new ItemTouchHelperExtension(itemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(notificationCenterListView);

        // After half a second, scrolls to position 1 so the list opens on the first data item
        // rather than position 0.
        notificationCenterListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationCenterListView.getLayoutManager().smoothScrollToPosition(notificationCenterListView, null,1);

            }
        },500);
    }

    private View.OnClickListener settingsPanelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.synodor.android.ConvoMain.showSettingPanel(true, true, true);
        }
    };

    /**
     * Button codes from the adapter: 0 read toggle, 1 mute, 2 like, 3 reply, 4 comment. Any other
     * code is ignored.
     */
    Callback<NotificationViewHolder> onNotificationButtonsClick = new Callback<NotificationViewHolder>() {
        @Override
        public void call(NotificationViewHolder holder, int param) {
            switch (param) {
                case 0:
                    mark(holder);
                    break;
                case 1:
                    mute(holder);
                    break;
                case 2:
                    like(holder);
                    break;
                case 3:
                    reply(holder);
                    break;
                case 4:
                    comment(holder);
                    break;
            }
        }
    };

    /**
     * Opens the resource's detail view with the comment box focused. It then calls mark, which
     * flips the item's read flag and closes the swiped row again.
     */
    void comment(NotificationViewHolder holder) {
        MixPanelEventSender.sendNotificationCenterEvent(COMMENT);
        NotificationObjectPresentable notification = holder.notificationObjectPresentable;

        FeedItem feedItem = new FeedItem();
        feedItem.setResourceId(notification.getOnClickResourceId());
        feedItem.setResourceType(notification.getOnClickResourceType());

        ConvoMain.context.openDetailViewWithFocusCommentBox(feedItem, null, null, null, null, null, true, false, null, null, null,null,null,false,null,false);

        closeSwipedItem();
        mark(holder);
    }

    /**
     * Opens the detail view on the notification's conversation as a reply. Unlike mark, it only
     * ever moves an item to read and never back to unread.
     */
    void reply(NotificationViewHolder holder) {
        MixPanelEventSender.sendNotificationCenterEvent(REPLY);
        NotificationObjectPresentable notification = holder.notificationObjectPresentable;

        FeedItem feedItem = new FeedItem();
        feedItem.setResourceId(notification.getOnClickResourceId());
        feedItem.setResourceType(notification.getOnClickResourceType());

        ConvoMain.context.openDetailViewWithFeedItem(feedItem, null, true, notification.getOnClickConversationId(), notification.getOnClickActionByUserId(),null,notification.getOnClickConversationId(),null,true,true,null,null,false,false,false,null,3,null,null,false);
        closeSwipedItem();

        if (!notification.isRead()) {
            MixPanelEventSender.sendNotificationCenterEvent(MARK_READ);
            notification.setRead(true);
            // The holder's adapter position minus one gives the data index. A holder at position 5
            // updates data item 4.
            notificationCenterAdapter.updateItemAtPosition(notification, holder.getAdapterPosition() - 1);

            if (notificationManager != null) {
                notificationManager.markSingleNotificationRead(notification.getId());
            }
        }

        // The payload string lets the adapter rebind only the read state instead of the whole row.
        notificationCenterAdapter.notifyItemChanged(holder.getAdapterPosition(), !notification.isRead() ? "markUnread" : "markRead");
    }


    /**
     * Flips the like flag on the data-set item at once and sends the request afterwards. The
     * payload and analytics event are both chosen from the state before the flip.
     */
    void like(NotificationViewHolder holder) {
        NotificationObjectPresentable notification = holder.notificationObjectPresentable;
        boolean isLiked = notification.isLiked();

        // A holder at adapter position 3 reads and updates data item 2.
        int position = holder.getAdapterPosition() - 1;
        NotificationObjectPresentable item = notificationCenterAdapter.getDataSet().get(position);
        item.setLiked(!isLiked);

        notificationCenterAdapter.updateItemAtPosition(item, position);
        notificationCenterAdapter.notifyItemChanged(holder.getAdapterPosition(), isLiked ? "unlike" : "like");
        MixPanelEventSender.sendNotificationCenterEvent(!isLiked ? "like" : "unlike");

        // Send like request
        if (notification.getConversationUId() != null && notification.getAction().contains("COMMENT")) {
            // isLiked is the state before the tap, so the manager receives the old value. Items
            // with a conversation id whose action contains COMMENT are liked by conversation; all
            // others are liked by app instance and resource id.
            notificationManager.sendLikeRequest(true, null, notification.getConversationUId(), isLiked);
        } else {
            notificationManager.sendLikeRequest(false, notification.getAppInstanceId(), notification.getOnClickResourceId(), isLiked);
        }

        closeSwipedItem();
    }

    /**
     * Mutes or unmutes optimistically. On success it refreshes the list; on failure it restores
     * the previous state on the main thread.
     */
    void mute(NotificationViewHolder holder) {
        NotificationObjectPresentable notification = holder.notificationObjectPresentable;

        String resourceId = notification.getOnClickResourceId();
        String appInstanceId = notification.getAppInstanceId();
        // The new state comes from the button label. A label of "Mute" means the item is currently
        // unmuted, so isMuted becomes true and the request mutes it.
        boolean isMuted = holder.buttonMuteText.getText().toString().equals("Mute");

        MixPanelEventSender.sendNotificationCenterEvent(isMuted ? "mute" : "unmute");


        int position = holder.getAdapterPosition() - 1;
        notification = notificationCenterAdapter.getDataSet().get(position);
        notification.setMuted(isMuted);
        // A final copy is needed because the failure lambda captures the item while the local
        // variable has been reassigned.
        final NotificationObjectPresentable mutedNotification = notification;

        notificationCenterAdapter.updateItemAtPosition(notification, position);
        notificationCenterAdapter.notifyItemChanged(holder.getAdapterPosition(), !isMuted ? "unmute" : "mute");
        ServerCommunicator.sendNotificationMuteRequest(appInstanceId, resourceId, isMuted, new ServerResponseReceiver.Receiver() {
            @Override
            public void onReceiveResultProgress(int responseCode, int totalSize) {

            }

            @Override
            public void onReceiveResultSuccess(Object requestIdentifier, ConvoObject serverResponse) {
                Log.e("","");
                // After the server accepts the change, the newest page is reloaded so the list
                // shows the server's state.
                ConvoInstanceFactory.getInstance().getNotificationCenterManager().getNewNotifications(NOTIFICATIONS_PER_PAGE);
            }

            @Override
            public void onReceiveResultFailure(String requestIdentifier, String errorDescription, ConvoObject errorData, int errorCode) {
                Log.e("","");
                // The server did not apply the change, so the local mute state is restored.
                handler.post(() -> {
                    mutedNotification.setMuted(!isMuted);
                    // The index is looked up again because the data set may have changed while the
                    // request was running. If the item is no longer present, nothing is redrawn.
                    int index = notificationCenterAdapter.getDataSet().indexOf(mutedNotification);
                    if (index >= 0) {
                        notificationCenterAdapter.updateItemAtPosition(mutedNotification, index);
                        // Data index plus one converts back to an adapter position. The payload
                        // names the state being restored, which is the opposite of the one sent.
                        notificationCenterAdapter.notifyItemChanged(index + 1, isMuted ? "unmute" : "mute");
                    }
                });
            }
        }, getContext());

        closeSwipedItem();
    }

    /**
     * Flips the read flag locally, updates the adapter item, and sends a matching read or unread
     * request when the manager exists.
     */
    void mark(NotificationViewHolder holder) {
        NotificationObjectPresentable notification = holder.notificationObjectPresentable;

        if (!notification.isRead()) {
            MixPanelEventSender.sendNotificationCenterEvent(MARK_READ);
            notification.setRead(true);
            notificationCenterAdapter.updateItemAtPosition(notification, holder.getAdapterPosition() - 1);

            if (notificationManager != null) {
                notificationManager.markSingleNotificationRead(notification.getId());
            }
        } else {
            MixPanelEventSender.sendNotificationCenterEvent(MARK_UNREAD);
            notification.setRead(false);
            notificationCenterAdapter.updateItemAtPosition(notification, holder.getAdapterPosition() - 1);

            if (notificationManager != null) {
                notificationManager.markSingleNotificationUnRead(notification.getId());
            }
        }

        // The payload is chosen after the flip, so a newly unread item gets "markUnread" and a
        // newly read one gets "markRead".
        notificationCenterAdapter.notifyItemChanged(holder.getAdapterPosition(), !notification.isRead() ? "markUnread" : "markRead");
        closeSwipedItem();
    }

    /**
     * Waits 100 ms so the button tap and its row update can finish before the opened row is swiped
     * shut. It does nothing when the list view is null.
     */
    void closeSwipedItem() {
        if (this.notificationCenterListView != null)
            this.notificationCenterListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mItemTouchHelper.closeOpenedPreItem();
                }
            }, 100);
    }

    /**
     * Clears the unread counter on any hide or show that is not silent. It also jumps to the first
     * data item when shown near the top, closes any open row, and records visibility in the shared
     * static flag.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (notificationManager != null && !isSilentHidden())
            notificationManager.resetCounter();

        if (!hidden && firstVisibleListItem < 1) {
            ((LinearLayoutManager) notificationCenterListView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        }

        closeSwipedItem();

        isFragmentVisible = !hidden;
    }

    void showHideNoNotificationText(boolean show) {
        if (show) {
            noNotificationTV.setVisibility(View.VISIBLE);
        } else {
            noNotificationTV.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the first data-set item with a matching id as read, then refreshes the empty-state
     * text, spinner, and scroll position.
     */
    private void markSingleReadUI(NotificationObjectPresentable n) {

        for (NotificationObjectPresentable notification : notificationCenterAdapter.getDataSet()) {
            if (notification.getId().equals(n.getId())) {
                notification.setRead(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Raises the root view above its siblings inside its parent.
     */
    public void bringViewToFront() {
        rootView.bringToFront();
    }

    /**
     * Filters the given list in place, so the caller's list loses the removed entries. The "all"
     * mode and any unknown mode leave it untouched. For example, under "unread", [read A, unread
     * B] becomes [B].
     */
    void updateNotificationsList(List<NotificationObjectPresentable> unreadNotifications) {
        // Remove read notifications for the unread filter
        if(notificationCenterAdapter.getFilterMode().equals("unread")) {
            Iterator<NotificationObjectPresentable> iterator = unreadNotifications.iterator();
            while (iterator.hasNext()) {
                NotificationObjectPresentable notificationCenter = iterator.next();
                if (notificationCenter.isRead()) {
                    iterator.remove();
                }
            }
        }
        // Remove notifications not of type mentioned for the mentions filter
        else if(notificationCenterAdapter.getFilterMode().equals("mentions")) {
            Iterator<NotificationObjectPresentable> iterator = unreadNotifications.iterator();
            while (iterator.hasNext()) {
                NotificationObjectPresentable notificationCenter = iterator.next();
                // Under "mentions", only entries flagged as at-mentioned are kept.
                if (!notificationCenter.isAtMentioned()) {
                    iterator.remove();
                }
            }
        }
        notificationCenterAdapter.updateDataSet(unreadNotifications);
        notifyDataSetChanged();
    }


    /**
     * Runs after each data change. It shows the empty text only for an empty data set, always
     * hides the progress bar, stops the refresh spinner, and moves the list off position 0.
     */
    private void notifyDataSetChanged() {
        if (notificationCenterAdapter.getDataSet().size() == 0) {
            showHideNoNotificationText(true);
            progressBar.setVisibility(View.GONE);
        } else {
            showHideNoNotificationText(false);
            progressBar.setVisibility(View.GONE);
        }

        setRefreshComplete();

        // If position 0 is the first visible row, the list is scrolled so that position 1 sits at
        // the top.
        if (((LinearLayoutManager) notificationCenterListView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            ((LinearLayoutManager) notificationCenterListView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        }
    }

    /**
     * Clears the pull-to-refresh spinner only if it is running.
     */
    public void setRefreshComplete() {
        if (swipeViewNative.isRefreshing())
            swipeViewNative.setRefreshing(false);
    }

    /**
     * Manager callback with a fresh list. All work is posted to the main handler so that views are
     * touched on the UI thread.
     */
    @Override
    public void onNotificationListUpdate(List<NotificationObjectPresentable> notificationCenterList) {
        handler.post(() -> {
            updateNotificationsList(notificationCenterList);
            // Notifications are archived and the counter reset only while the fragment is visible
            // and not silently hidden.
            if (isFragmentVisible && !isSilentHidden()) {
                notificationManager.markAllArchived();
                notificationManager.resetCounter();
            }
        });
    }

    @Override
    public void onNotificationLoadingStateChanged(boolean isLoadingMore) {
        // Rebinds every row so the adapter can reflect the manager's loading-more state.
        notificationCenterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        notificationCenterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing marks the fragment as not visible, so updates arriving in the background stop
        // archiving notifications.
        isFragmentVisible = false;
    }

    @Override
    public void silentOnHiddenChanged(boolean hidden) {
        super.silentOnHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        }
    }

    /**
     * When the fragment is visible and not silently hidden, it resets the counter, requests the
     * newest page, and resets the counter again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (notificationManager != null && isVisible() && !isSilentHidden()) {
            notificationManager.resetCounter();

            notificationManager.getNewNotifications(NOTIFICATIONS_PER_PAGE);
            notificationManager.resetCounter();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerListeners();
    }

    /**
     * Fetches both managers from the factory and registers this fragment with each. It is called
     * from onViewCreated and again from loginPerformed.
     */
    private void registerListeners() {
        notificationManager = ConvoInstanceFactory.getInstance(getActivity()).getNotificationCenterManager();
        notificationManager.registerListener(this);
        networkConnectivityManager = ConvoInstanceFactory.getInstance(getActivity()).getNetworkConnectivityManager();
        networkConnectivityManager.registerListener(this);
    }

    public void loginPerformed() {
        registerListeners();

        // After a login, the saved filter is reapplied to the adapter, but only when it already
        // holds items.
        if (notificationCenterAdapter.getDataSet().size() > 0) {
            notificationCenterAdapter.setFilter(NotificationPreference.getFilterMode(getContext()));
        }
    }

    /**
     * Only resets the counter after logout; the list and listeners are left as they are.
     */
    public void logoutPerformed() {
        if (notificationManager != null)
            notificationManager.resetCounter();
    }

    /**
     * Unregisters from both managers only when the factory and its notification manager exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
        if (convoInstanceFactory != null && convoInstanceFactory.getNotificationCenterManager() != null) {
            convoInstanceFactory.getNotificationCenterManager().unregisterListener(this);
            convoInstanceFactory.getNetworkConnectivityManager().unregisterListener(this);
        }
    }

    /**
     * Only while visible: if the first data item is already flush at the top, it starts a refresh
     * and shows the spinner; otherwise it scrolls to position 1.
     */
    public void scrollToTop() {
        if (isFragmentVisible) {
            if (((LinearLayoutManager) notificationCenterListView.getLayoutManager()).findFirstVisibleItemPosition() == 1 && notificationCenterListView.getChildAt(0).getTop() == 0) {

                // Posted so that the refresh and spinner start after the current layout pass of
                // the swipe view.
                swipeViewNative.post(() -> {
                    swipeRefreshListener.onRefresh();
                    swipeViewNative.setRefreshing(true);
                });

            } else {
                ((LinearLayoutManager) notificationCenterListView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
            }
        }
    }

    /**
     * Switches the strip between its connected and no-internet styles.
     */
    @Override
    public void connectionStatusChanged(NetworkConnectivityManager manager, boolean connected) {
        if (connected) {
            connectivityStatus.setStyleConnected();
        } else {
            connectivityStatus.setStyleNotConnectedToInternet();
        }
    }

    /**
     * Click handler the adapter calls with an adapter position. It marks the item read, then opens
     * its link or its on-click target.
     */
    public class onNotificationListItemClick {

        public void onItemClick(int position) {

            // Each recorded swiped holder is swiped again before the set is cleared.
            if (swipedViewHolders.size() > 0) {
                for (RecyclerView.ViewHolder viewHolder : swipedViewHolders) {
                    mItemTouchHelper.startSwipe(viewHolder);
                }
            }
            swipedViewHolders.clear();
            // Adapter position minus one gives the data item. A null item ends the click without
            // any action.
            NotificationObjectPresentable notification = notificationCenterAdapter.getItem(position - 1);
            if (notification == null)
                return;
            if (!notification.isRead()) {
                // The read flag changes locally first, then the manager is asked to persist it.
                markSingleReadUI(notification);
                if (notificationManager != null) {
                    notificationManager.markSingleNotificationRead(notification.getId());
                }
            }

            Runnable runnable = null;

            // The rate-dialog runnable exists only when the rate handler allows the dialog;
            // otherwise null is passed on. When built, it waits 500 ms and shows the dialog only
            // if no unread item is left.
            if (com.synodor.android.util.RateAppHandler.shouldShowRateDialog(getActivity())) {
                runnable = () -> rootView.postDelayed(() -> {
                    boolean unreadItemExist = false;
                    for (NotificationObjectPresentable obj : notificationCenterAdapter.getDataSet()) {
                        if (!obj.isRead()) {
                            unreadItemExist = true;
                            break;
                        }
                    }
                    if (!unreadItemExist) {
                        com.synodor.android.util.RateAppHandler.showRateDialog(getActivity(), false, com.synodor.android.util.RateAppHandler.FromView.Notifications);
                    }
                }, 500);
            }


            // open notification link
            String link = notification.getLink();
            // Any non-empty link ends the click here. The literal text "null" counts as present,
            // so it also returns without opening anything.
            if (!TextUtils.isEmpty(link)) {
                if (!link.equals("null"))
                    com.synodor.android.ConvoMain.handleWelrelorLink(link, runnable, notification.getFeedId());

                return;
            }



            // If there is no link, open the resource for the notification's onClick action
            switch (notification.getOnClickAction()) {
                // Action codes: 1 opens the Chats tab, 2 filters by the acting user, 3 filters by
                // the group, 4 opens the resource, and 5 opens it according to the liked item's
                // kind. Other codes do nothing.
                case 1:
                    com.synodor.android.ConvoMain.changeActiveViewInTab(com.synodor.android.ConvoMain.Tab.Chats);
                    break;

                case 2:
                    User user = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getUserFromId(notification.getOnClickActionByUserId());
                    // Users or groups not found by their managers are skipped without a filter
                    // being applied.
                    if (user != null) {
                        com.synodor.android.ConvoMain.applyFilter(user, runnable);
                    }
                    break;
                case 3:
                    Group group = ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().getGroupFromId(notification.getOnClickResourceId());
                    if (group != null) {
                        com.synodor.android.ConvoMain.applyFilter(group, runnable);
                    }
                    break;
                case 4:
                    com.synodor.android.ConvoMain.openResource(null, notification.getOnClickResourceId(), notification.getOnClickResourceType(), notification.getOnClickSubResourceId(), notification.getOnClickConversationId(), false, false, false, runnable, "");
                    break;
                case 5:
                    // "image" and "profile_image" use the shorter openResource overload with true.
                    // Posts and any other kind use the long form and also send an opened-post
                    // analytics event.
                    if (notification.getLikeItem().equals("post")) {
                        com.synodor.android.ConvoMain.openResource(null, notification.getOnClickResourceId(), notification.getOnClickResourceType(), notification.getOnClickSubResourceId(), notification.getOnClickConversationId(), false, false, false, runnable, "");
                        MixPanelEventSender.sendOpenedPost("Notification Center");
                    } else if(notification.getLikeItem().equals("image")) {
                        com.synodor.android.ConvoMain.openResource(null, notification.getOnClickResourceId(), notification.getOnClickResourceType(), notification.getOnClickSubResourceId(), notification.getOnClickConversationId(), true, runnable, "");
                    } else if(notification.getLikeItem().equals("profile_image")) {
                        com.synodor.android.ConvoMain.openResource(null, notification.getOnClickResourceId(), notification.getOnClickResourceType(), notification.getOnClickSubResourceId(), notification.getOnClickConversationId(), true, runnable, "");
                    } else {
                        com.synodor.android.ConvoMain.openResource(null, notification.getOnClickResourceId(), notification.getOnClickResourceType(), notification.getOnClickSubResourceId(), notification.getOnClickConversationId(), false, false, false, runnable, "");
                        MixPanelEventSender.sendOpenedPost("Notification Center");
                    }
                    break;


            }


        }
    }

    @Override
    public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double kbps) {
        // Passes the measured quality and speed in kbps straight to the strip for display.
        connectivityStatus.onConnectionQualityChanged(connectionQuality, kbps);

    }

    /**
     * Null check covers calls made before onCreateView has found the indicator view.
     */
    public void setAccountNotificationsIndicator(boolean isVisible) {
        if (accountNotificationsIndicator != null)
            accountNotificationsIndicator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Left empty; none of these three manager callbacks changes this fragment's view.
     */
    @Override
    public void accountNotificationsRecieved(NotificationResponsePing notificationResponsePing) {

    }

    @Override
    public void createGroupSettingChanged(NotificationResponsePing notificationResponsePing) {

    }

    @Override
    public void notificationCountChanged(int unreadNotificationsCount) {

    }
}
