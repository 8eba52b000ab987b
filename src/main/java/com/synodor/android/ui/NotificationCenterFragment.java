/*
 * Shows the notification list held by the shared notification center manager and reacts to that
 * manager's callbacks. The manager pushes whole lists to onNotificationListUpdate, which copies
 * them into notificationList on the UI thread and redraws the adapter. Swipe-to-refresh asks for
 * the first page, scrolling to the end asks for 15 older items, and onResume asks for 15 newer
 * ones. A tap marks the item read, both locally and through the manager, and then opens either its
 * link or an in-app screen chosen by its click action. Static visibility and pause flags decide
 * when the manager's counter is reset and items are archived, and network callbacks restyle the
 * connectivity strip.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.NotificationManagerCallback;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.notifications.NotificationCenterManager;
import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.notificationcenter.NotificationCenterAdapter;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

/*
This class shows the notification list and listens to the notification manager callbacks.
 */

public class NotificationCenterFragment extends ConvoBaseFragment implements NotificationManagerCallback, NetworkConnectivityListener {

    private static final String TAG = NotificationCenterFragment.class.getSimpleName();
    /**
     * The adapter is built over this same list object, so the list is cleared and refilled in
     * place rather than replaced. Reassigning it would leave the adapter showing the old list.
     */
    ArrayList<NotificationObjectPresentable> notificationList = new ArrayList<NotificationObjectPresentable>();
    NotificationCenterAdapter notificationCenterAdapter;
    NotificationCenterManager notificationManager;
    private ListView notificationCenterListView;

    View rootView;
    private TextView noNotificationTV;
    private RelativeLayout topBar;
    private TextView topBarTV;

    private Button markAllReadButton;
    private ConnectivityStatusStrip connectivityStatus;
    NetworkConnectivityManager networkConnectivityManager;
    private SwipeRefreshLayout swipeViewNative;
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;

    public static AppCompatActivity activity;

    public static Context context;

    TextView stickySeparator;
    /**
     * Last first-visible position reported by the scroll listener. onHiddenChanged reads it to
     * decide whether to scroll.
     */
    int firstVisibleListItem = 0;
    /**
     * Static, so the flag is shared by every instance of this fragment; isShowing exposes it to
     * other classes.
     */
    private static boolean isFragmentVisible = false;
    private static boolean isFragmentPaused = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public NotificationCenterFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ConvoMain.context;
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(context);
        notificationManager = factory.getNotificationCenterManager();
        // Listeners are registered again in onViewCreated through registerListeners, and both are
        // removed in onDestroyView.
        notificationManager.registerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the view is not attached here; the fragment manager attaches the
        // returned view.
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.layout_notification_center, null, false);
        rootView = view;

        topBar = rootView.findViewById(R.id.top_bar_notification);
        topBarTV = rootView.findViewById(R.id.top_bar_notification_text);
        StylesConfig.applyHeaderBarColor(topBar);
        StylesConfig.applyHeaderStyle(topBarTV);

        connectivityStatus = view.findViewById(R.id.notification_connectivity_status);
        connectivityStatus.setTypeface(FontsUtil.openSansBold);
        connectivityStatus.setStyleConnected();

        noNotificationTV = view.findViewById(R.id.no_notifications_text);
        StylesConfig.applyRegularFont(noNotificationTV);

        stickySeparator = view.findViewById(R.id.sticky_separator);
        stickySeparator.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

        notificationCenterListView = view.findViewById(R.id.notification_list_view);
        // ListView shows this text by itself whenever the adapter reports no items.
        notificationCenterListView.setEmptyView(noNotificationTV);
        notificationCenterListView.setOnScrollListener(onScrollListener);
        notificationCenterListView.setOnItemClickListener(onItemClickListener);

        swipeViewNative = rootView.findViewById(R.id.swipeList);
        swipeViewNative.setColorSchemeColors(ThemeUtil.getThemeColor(getActivity()));
        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a first-page request is made here; the spinner stops in setRefreshComplete
                // once the manager delivers a list.
                if(notificationManager!=null){
                    notificationManager.getNotificationsFirstPage();
                }
            }
        };
        swipeViewNative.setOnRefreshListener(swipeRefreshListener);

        topBar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
        // The adapter is created over notificationList, so items that arrived before the view
        // existed appear at once.
        updateAdapter();

        return view;
    }

    private void updateAdapter() {
        // Creates a fresh adapter on every call; loginPerformed uses this to reattach the list
        // after logoutPerformed removed it.
        notificationCenterAdapter = new NotificationCenterAdapter(notificationList, context);
        notificationCenterListView.setAdapter(notificationCenterAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The counter is reset on every hide or show, unless the base class reports a silent hide.
        if(notificationManager!=null && !isSilentHidden()) {
            notificationManager.resetCounter();
        }

        // On showing, if the list rests at position 0 it jumps to position 1 in 1 ms so the first
        // notification sits at the top. For example, firstVisibleListItem 0 scrolls, while 5
        // leaves the list where it was.
        if(!hidden && firstVisibleListItem < 1){
            notificationCenterListView.smoothScrollToPositionFromTop(1,0, 1);
        }

        isFragmentVisible = !hidden;
    }

    /**
     * When show is true there are no notifications, so the empty text is shown and the
     * mark-all-read button hidden; when false it is the reverse.
     */
    void showHideNoNotificationUI(boolean show){
        if(show){
            showHideNoNotificationText(true);
            showHideMarkAllReadButton(false);
        }else{
            showHideNoNotificationText(false);
            showHideMarkAllReadButton(true);
        }
    }

    void showHideNoNotificationText(boolean show){
        if(show){
            noNotificationTV.setVisibility(View.VISIBLE);
        }else{
            noNotificationTV.setVisibility(View.GONE);
        }
    }

    void showHideMarkAllReadButton(boolean show){
        if(show){
            markAllReadButton.setVisibility(View.VISIBLE);
        }else{
            markAllReadButton.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run one ahead of adapter item indexes, so tapping position 3 reads
            // item 2. A null item ends the click with no action.
            NotificationObjectPresentable notificationObject = (NotificationObjectPresentable) parent.getAdapter().getItem(position-1);
            if(notificationObject == null){
                return;
            }

            // The row is marked read in the UI first, so it redraws at once; the manager is then
            // told the same id.
            if(!notificationObject.isRead()){
                markSingleReadUI(notificationObject);
                if(notificationManager != null){
                    notificationManager.markSingleNotificationRead(notificationObject.getId());
                }
            }

            Runnable rateDialogRunnable = null;
            // The runnable exists only when a rating prompt is due; otherwise null is handed to
            // the navigation calls below.
            if(RateAppHandler.shouldShowRateDialog(getActivity())){
                // rate dialog pops 500ms after a notification is opened,
                // and only if all the notifications are read
                rateDialogRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // When run, it waits a further 500 ms on rootView, then scans
                        // notificationList; a single unread item is enough to skip the dialog.
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean allWatched = true;
                                for(NotificationObjectPresentable notificationObjectPresentable : notificationList){
                                    if(!notificationObjectPresentable.isRead()){
                                        allWatched = false;
                                        break;
                                    }
                                }
                                if(allWatched){
                                    RateAppHandler.showRateDialog(getActivity(), false, RateAppHandler.FromView.Notifications);
                                }
                            }
                        }, 500);
                    }
                };
            }

            String link = notificationObject.getLink();
            // Any non-empty link goes to the link handler and ends the click, so the action switch
            // is never reached. A link equal to the literal text "null" also ends the click, but
            // with nothing opened.
            if(!TextUtils.isEmpty(link)){
                if(!link.equals("null")){
                    ConvoMain.handleWelrelorLink(link, rateDialogRunnable, null);
                }
                return;
            }

            /** internal click handling from here onwards **/

            switch (notificationObject.getOnClickAction()){
                // Action codes 1 to 5 are handled below; any other value leaves the click with no
                // navigation.
                case 1: // chat
                    ConvoMain.changeActiveViewInTab(ConvoMain.Tab.Chats);
                    break;
                case 2: { // profile page
                    ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(ConvoMain.context);
                    // The user is looked up by the action's user id; an unknown id means nothing
                    // opens.
                    User user = factory.getUserManager().getUserFromId(notificationObject.getOnClickActionByUserId());
                    if (user != null) {
                        ConvoMain.applyFilter(user, rateDialogRunnable);
                    }
                    break;
                }
                case 3:{ // channel page
                    ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(ConvoMain.context);
                    Group group = factory.getGroupManager().getGroupFromId(notificationObject.getOnClickResourceId());
                    if (group != null) {
                        ConvoMain.applyFilter(group, rateDialogRunnable);
                    }
                    break;
                }
                case 4: // single post page
                    ConvoMain.openResource(null, notificationObject.getOnClickResourceId(),
                            notificationObject.getOnClickResourceType(), notificationObject.getOnClickSubResourceId(),
                            notificationObject.getOnClickConversationId(), false, false, false, rateDialogRunnable, "");
                    break;
                case 5:{ // like
                    // The liked item kind picks the openResource form. "post" and unknown kinds
                    // use the long form and log an opened-post event, while "image" and
                    // "profile_image" use the shorter form with one true flag and log nothing.
                    if(notificationObject.getLikeItem().equals("post")){
                        ConvoMain.openResource(null, notificationObject.getOnClickResourceId(),
                                notificationObject.getOnClickResourceType(), notificationObject.getOnClickSubResourceId(),
                                notificationObject.getOnClickConversationId(), false, false, false, rateDialogRunnable, "");
                        MixPanelEventSender.sendOpenedPost("Notification Center");
                    }else if(notificationObject.getLikeItem().equals("image")){
                        ConvoMain.openResource(null, notificationObject.getOnClickResourceId(),
                                notificationObject.getOnClickResourceType(), notificationObject.getOnClickSubResourceId(),
                                notificationObject.getOnClickConversationId(),true, rateDialogRunnable, "");
                    }else if(notificationObject.getLikeItem().equals("profile_image")){
                        ConvoMain.openResource(null, notificationObject.getOnClickResourceId(),
                                notificationObject.getOnClickResourceType(), notificationObject.getOnClickSubResourceId(),
                                notificationObject.getOnClickConversationId(), true, rateDialogRunnable, "");
                    }else{
                        ConvoMain.openResource(null, notificationObject.getOnClickResourceId(),
                                notificationObject.getOnClickResourceType(), notificationObject.getOnClickSubResourceId(),
                                notificationObject.getOnClickConversationId(),false, false, false, rateDialogRunnable, "");
                        MixPanelEventSender.sendOpenedPost("Notification Center");
                    }
                    break;
                }
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
            // Kept for onHiddenChanged to read.
            firstVisibleListItem = firstVisibleItem;

            // At position 0 the separator is hidden. Otherwise it shows the header time of
            // notificationList item firstVisibleItem-1, using the same one-position offset as
            // clicks.
            if(firstVisibleItem < 1){
                stickySeparator.setVisibility(View.GONE);
            }else{
                stickySeparator.setVisibility(View.VISIBLE);
                stickySeparator.setText(notificationList.get(firstVisibleItem - 1).getHeaderTimeString());
            }

            // Fires when the last row is visible and the list has scrolled past position 1. For
            // example, first 10 + visible 6 = total 16 requests 15 older items, unless a load is
            // already running. The position check stops a short list that fits on screen from
            // requesting pages.
            if(firstVisibleItem+visibleItemCount == totalItemCount && firstVisibleItem > 1){
                if(notificationManager != null && !notificationManager.isLoadingMore()) {
                    notificationManager.getOldNotifications(15);
                }
            }
        }
    };


    private void markSingleReadUI(NotificationObjectPresentable notificationObjectPresentable) {
        for(NotificationObjectPresentable singleNotification : notificationList){
            // Matches by id with equals and stops at the first match; the adapter is then redrawn
            // even if no id matched.
            if(singleNotification.getId().equals(notificationObjectPresentable.getId())){
                singleNotification.setRead(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void bringViewToFront() {
        rootView.bringToFront();
    }


    /**
     * Copies into the existing list object that the adapter holds, instead of swapping in the
     * caller's list.
     */
    private void updateNotificationsList(List<NotificationObjectPresentable> notificationsList) {
        this.notificationList.clear();
        this.notificationList.addAll(notificationsList);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Stops the refresh spinner on every data change, including the local read mark after a
        // tap.
        setRefreshComplete();
        notificationCenterAdapter.notifyDataSetChanged();
    }

    public void setRefreshComplete(){
        if(swipeViewNative.isRefreshing()){
            swipeViewNative.setRefreshing(false);
        }
    }

    public static boolean isShowing(){
        return isFragmentVisible;
    }

    @Override
    public void onNotificationListUpdate(final List<NotificationObjectPresentable> notificationList) {
        // The callback is posted to the UI thread before touching views. With no attached activity
        // the update is dropped, and the list fills again on the next delivery.
        FragmentActivity activity = getActivity();
        if(activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateNotificationsList(notificationList);
                    // Items are archived and the counter reset only while the list is resumed,
                    // visible and not silently hidden.
                    if(!isFragmentPaused && isFragmentVisible && !isSilentHidden()){
                        notificationManager.markAllArchived();
                        notificationManager.resetCounter();
                    }
                }
            });
        }
    }

    @Override
    public void onNotificationLoadingStateChanged(boolean loading) {
        // Only redraws the existing rows; notificationList is not changed here.
        notificationCenterAdapter.notifyDataSetChanged();
    }

    @Override
    public void notificationCountChanged(int count) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by onNotificationListUpdate to avoid archiving while paused.
        isFragmentPaused = true;
    }

    @Override
    public void accountNotificationsRecieved(NotificationResponsePing notificationResponsePing) {

    }

    @Override
    public void createGroupSettingChanged(NotificationResponsePing notificationResponsePing) {

    }


    @Override
    public void silentOnHiddenChanged(boolean hidden) {
        super.silentOnHiddenChanged(hidden);
        // A silent unhide does not trigger the normal lifecycle, so onResume is called directly to
        // fetch new items and reset the counter.
        if(!hidden){
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isFragmentPaused = false;

        // isVisible is false while the fragment is hidden, so hidden tabs do not fetch. The
        // counter is reset both before and after the request for the 15 newest items.
        if (notificationManager!=null && isVisible() && !isSilentHidden()) {
            notificationManager.resetCounter();
            notificationManager.getNewNotifications(15);
            notificationManager.resetCounter();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListeners();
    }

    private void registerListeners(){
        // Managers are fetched from the factory again each time, so loginPerformed registers with
        // whatever instances the factory now returns.
        notificationManager = ConvoInstanceFactory.getInstance(context).getNotificationCenterManager();
        notificationManager.registerListener(this);
        networkConnectivityManager = ConvoInstanceFactory.getInstance(context).getNetworkConnectivityManager();
        networkConnectivityManager.registerListener(this);
    }
    public void loginPerformed() {
        registerListeners();
        updateAdapter();
    }

    public void logoutPerformed() {
        if(notificationManager != null){
            notificationManager.resetCounter();
        }
        notificationList.clear();
        // Removing the adapter blanks the list until loginPerformed attaches a new one through
        // updateAdapter.
        notificationCenterListView.setAdapter(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The context-free getInstance may return null, and then no listener is removed.
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
        if(factory != null){
            factory.getNotificationCenterManager().unregisterListener(this);
            factory.getNetworkConnectivityManager().unregisterListener(this);
        }
    }

    public void scrollToTop(){
        if(isFragmentVisible){
            // if already scrolled to top, refresh
            if(notificationCenterListView.getFirstVisiblePosition() == 1 && notificationCenterListView.getChildAt(0).getTop() == 0){
                swipeViewNative.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshListener.onRefresh();
                        swipeViewNative.setRefreshing(true);
                    }
                });
            }else{
                // Otherwise the list scrolls back to position 1 over 300 ms.
                notificationCenterListView.smoothScrollToPositionFromTop(1,0, 300);
            }
        }
    }

    @Override
    public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, final boolean connected) {
        // The same strip is restyled on every change; the view starts in the connected style from
        // onCreateView.
        if(connected){
            connectivityStatus.setStyleConnected();
        }else{
            connectivityStatus.setStyleNotConnectedToInternet();
        }
    }
}
