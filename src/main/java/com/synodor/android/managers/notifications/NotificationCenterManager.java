/*
 * Keeps the app's notification center in step with the server and pushes the results to registered
 * listeners. Each call builds a request and sends it through ServerCommunicator with one of the
 * receivers built in initReceivers. A successful response goes into a NotificationListHandler, a
 * NotificationRenderingHandler renders it with the server templates, and listeners get the
 * presentable list. The filter field picks which list/rendering pair is in use, and that
 * renderer's cmin/cmax range decides whether a fetch restarts at the first page or continues from
 * the range. Pings also copy network settings into the login data and notify the permission
 * listeners.
 */
package com.synodor.android.managers.notifications;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.NotificationManagerCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.model.UpdatesError;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.notifications.NotificationObject;
import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.model.notifications.NotificationRequest;
import com.synodor.android.model.notifications.NotificationRequestGetOlder;
import com.synodor.android.model.notifications.NotificationRequestMarkArchived;
import com.synodor.android.model.notifications.NotificationRequestMarkReadAll;
import com.synodor.android.model.notifications.NotificationRequestMarkReadSingle;
import com.synodor.android.model.notifications.NotificationRequestPing;
import com.synodor.android.model.notifications.NotificationRequestTemplate;
import com.synodor.android.model.notifications.NotificationResponseGetOlder;
import com.synodor.android.model.notifications.NotificationResponseMarkArchived;
import com.synodor.android.model.notifications.NotificationResponseMarkReadAll;
import com.synodor.android.model.notifications.NotificationResponseMarkReadSingle;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.notifications.NotificationResponseTemplate;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ptcl_group_member_loc.MemberLocationPermissionUpdate;
import com.synodor.android.ptcl_noc.prefrences.SubscriptionPrefrences;
import com.synodor.android.receivers.ServerResponseReceiver.Receiver;
import com.synodor.android.receivers.ServerResponseReceiver.ReceiverAdapter;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the disk manager's callback so that cached lists reach listeners through
 * notificationCacheLoaded; it registers itself in the constructor and unregisters in destroy.
 */
public class NotificationCenterManager implements NotificationCenterDiskManager.NotificationCenterDiskManagerCallback {
    /**
     * Used three ways: as the request count, as the size that counts as a full page (which decides
     * replace versus merge and whether more can load), and as the cap on how many items are
     * written to the disk cache.
     */
    public static final int NOTIFICATION_PAGE_SIZE = 15;
    private static final String TAG = "NotificationCenterManager";
    private final AppSessionManager appSessionManager;
    /**
     * Public and true by default; the ping receiver overwrites it only when a ping arrives with a
     * non-null callingObject and non-null data.
     */
    public boolean membercanCreateGroup = true;
    private Context context;
    /**
     * Starts as "all"; after setNotificationsFilter it is "unread", "at_mentioned" or "". The
     * getters treat "" like "all", and get requests send "all" as "".
     */
    private String filter;
    /**
     * Count from the last ping that differed from the stored value; the ping receiver fetches new
     * notifications whenever a ping's count differs from it.
     */
    private int unarchivedNotificationCount = 0;
    /**
     * Highest server update timestamp seen so far; it only grows, and the load handlers raise the
     * renderer's cmax to it.
     */
    private long notificationUpdateTimestamp = 0;
    /**
     * True from the moment a first-page or older-page request is made until its receiver resolves
     * it; listeners hear of changes through onNotificationLoadingStateChanged.
     */
    private boolean loadingMore;
    /**
     * Set by destroy so that a poll still waiting in a Handler does not ping.
     */
    private boolean isDestroyed = false;
    /**
     * Gates getOldNotifications. It is set from a full first page, a full new page, or the
     * server's moreAvailable flag on older pages.
     */
    private boolean canLoadMoreNotifications = true;
    private Receiver<NotificationResponseTemplate> notificationTemplateReceiver;
    private Receiver<NotificationResponsePing> notificationPingReceiver;
    private Receiver<NotificationResponseGetOlder> notificationGetNewReceiver;
    private Receiver<NotificationResponseGetOlder> notificationGetOlderReceiver;
    private Receiver<NotificationResponseGetOlder> notificationFirstFullPageReceiver;
    private Receiver<NotificationResponseMarkReadSingle> notificationMarkReadSingleReceiver;
    private Receiver<NotificationResponseMarkReadAll> notificationMarkReadAllReceiver;
    private Receiver<NotificationResponseMarkArchived> notificationMarkArchivedReceiver;

    /**
     * HashSets, so registering the same listener twice has no extra effect and the order of
     * callbacks is unspecified.
     */
    private Set<NotificationManagerCallback> notificationManagerCallbacks;
    private Set<AckPostPermissionListener> ackPostPermissionCallbacks;
    private Set<EnableSharingPermissionUpdate> enableSharingPermissionUpdates;
    private Set<MemberLocationPermissionUpdate> memberLocationPermissionUpdates;

    private NotificationCenterDiskManager notificationDiskManager;
    private NotificationTemplateHandler notificationTemplateHandler;

    /**
     * One list/rendering pair per filter, so each filtered view keeps its own list and its own
     * cmin/cmax range; the getters below pick the pair from filter.
     */
    private NotificationListHandler notificationListHandler;
    private NotificationRenderingHandler notificationRenderingHandler;

    private NotificationListHandler notificationListHandlerUnread;
    private NotificationRenderingHandler notificationRenderingHandlerUnread;

    private NotificationListHandler notificationListHandlerMentions;
    private NotificationRenderingHandler notificationRenderingHandlerMentions;


    public NotificationCenterManager(Context context, AppSessionManager appSessionManager) {
        this.context = context;
        this.appSessionManager = appSessionManager;

        notificationTemplateHandler = new NotificationTemplateHandler();
        // Only the "all" pair goes through the setters; the unread and mentions pairs are assigned
        // directly.
        setNotificationListHandler(new NotificationListHandler());
        notificationListHandlerUnread = new NotificationListHandler();
        notificationListHandlerUnread = new NotificationListHandler();
        notificationListHandlerMentions = new NotificationListHandler();
        setNotificationRenderingHandler(new NotificationRenderingHandler());
        notificationRenderingHandlerUnread = new NotificationRenderingHandler();
        notificationRenderingHandlerMentions = new NotificationRenderingHandler();

        notificationManagerCallbacks = new HashSet<>();
        ackPostPermissionCallbacks = new HashSet<>();

        enableSharingPermissionUpdates = new HashSet<>();
        memberLocationPermissionUpdates = new HashSet<>();

        notificationDiskManager = new NotificationCenterDiskManager(context);
        notificationDiskManager.registerListener(this);
        // Must run before any request method, because every sender is handed one of the receiver
        // fields filled in here.
        initReceivers();
        loadingMore = false;
        isDestroyed = false;
        // filter has to be non-null before any handler getter runs, since they switch on it and a
        // switch on a null String throws NullPointerException.
        filter = "all";
    }

    public NotificationCenterDiskManager getNotificationDiskManager() {
        return notificationDiskManager;
    }

    /**
     * Sends the current filter's rendered range, and the ping receiver compares the reply with the
     * stored count and with cmax.
     */
    public void ping() {
        NotificationRequestPing notificationRequestPing = new NotificationRequestPing();
        notificationRequestPing.setCmin(getNotificationRenderingHandler().getCmin());
        notificationRequestPing.setCmax(getNotificationRenderingHandler().getCmax());
        ServerCommunicator.sendNotificationPingRequest(notificationRequestPing, notificationPingReceiver, context);
    }

    public void getTemplates() {
        com.synodor.android.util.Log.d("template", "getTemplate");
        NotificationRequestTemplate notificationRequestTemplate = new NotificationRequestTemplate();
        ServerCommunicator.sendNotificationTemplateRequest(notificationRequestTemplate, notificationTemplateReceiver, context);
    }

    public void loadNotificationsFromCache() {
        notificationDiskManager.loadNotificationsFromCache();
    }

    /**
     * Returns nothing; it pushes the unread count last saved to disk by the ping receiver to every
     * listener.
     */
    public void getCachedNotificationCount() {
        for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
            notificationManagerCallback.notificationCountChanged(notificationDiskManager.getUnReadCount());
        }
    }

    /**
     * Only records the filter and fetches nothing. For example, "mentions" becomes "at_mentioned",
     * which routes the getters to the mentions pair; any other value, including "all", becomes "".
     */
    public void setNotificationsFilter(String filter) {
        switch (filter) {
            case "unread":
                this.filter = "unread";
                break;
            case "mentions":
                this.filter = "at_mentioned";
                break;
            default:
                this.filter = "";
        }
    }

    public void getNewNotifications(int size) {
        NotificationRequestGetOlder notificationRequestGetOlder = new NotificationRequestGetOlder();
        notificationRequestGetOlder.setTimeStamp(0L);
        notificationRequestGetOlder.setLimit(size);
        notificationRequestGetOlder.setPageno(1);
        com.synodor.android.util.Log.d("notification", "notification request");
        // The request goes out through getNotifications with getOlder false, so it reaches the
        // new-notifications receiver, or the first-page receiver when the range is empty.
        getNotifications(size, false);
    }

    /**
     * Picks between a fresh first page and a ranged request around the current renderer's
     * cmin/cmax. Direction -1 asks for older items and 1 for newer ones.
     */
    private void getNotifications(final int size, boolean getOlder) {
        // Without a known timestamp range, start over with the first page
        if (getNotificationRenderingHandler().getCmin() == 0 && getNotificationRenderingHandler().getCmax() == 0) {
            getNotificationsFirstPage();
        } else {
            NotificationRequest notificationRequest = new NotificationRequest();
            notificationRequest.setCount(size);
            notificationRequest.setCmin(getNotificationRenderingHandler().getCmin());
            notificationRequest.setCmax(getNotificationRenderingHandler().getCmax());
            notificationRequest.setFilter(filter.equals("all") ? "" : filter);

            // Direction is set only when both bounds are positive. When just one bound is zero,
            // for example cmax raised by a load handler while cmin is still 0, the request carries
            // the range without a direction.
            if (notificationRequest.getCmin() > 0 && notificationRequest.getCmax() > 0) {
                if (getOlder) {
                    notificationRequest.setDirection(-1);
                } else {
                    notificationRequest.setDirection(1);
                }
            }

            // The receiver decides the merge path: older pages go to onOlderNotificationsLoaded
            // and newer ones to onNewNotificationsLoaded.
            ServerCommunicator.sendNotificationGetRequest(notificationRequest,
                    getOlder ? notificationGetOlderReceiver : notificationGetNewReceiver, NotificationCenterManager.this.context);
        }

    }

    /**
     * Always asks for NOTIFICATION_PAGE_SIZE items with no range, whatever size a caller passed
     * further up. Listeners are told loading is true right after the send.
     */
    public void getNotificationsFirstPage() {
        loadingMore = true;
        NotificationRequest notificationRequest = new NotificationRequest();
        notificationRequest.setCount(NOTIFICATION_PAGE_SIZE);
        notificationRequest.setFilter(filter.equals("all") ? "" : filter);

        ServerCommunicator.sendNotificationGetRequest(notificationRequest, notificationFirstFullPageReceiver, NotificationCenterManager.this.context);
        for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
            notificationManagerCallback.onNotificationLoadingStateChanged(loadingMore);
        }
    }

    public void getOldNotifications(int size) {
        // With canLoadMoreNotifications false this does nothing at all. If the range is empty,
        // getNotifications falls through to getNotificationsFirstPage, which also notifies, so
        // listeners may see loading true twice.
        if (canLoadMoreNotifications) {
            loadingMore = true;
            getNotifications(size, true);
            for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
                notificationManagerCallback.onNotificationLoadingStateChanged(loadingMore);
            }
        }
    }

    public void markSingleNotificationRead(final String notificationId) {
        // Marks the item locally before the request so the list changes at once; the receiver only
        // logs success, so the local change stays whichever way the request ends.
        markReadLocallySingle(notificationId);
        NotificationRequestMarkReadSingle notificationRequestMarkReadSingle = new NotificationRequestMarkReadSingle();
        notificationRequestMarkReadSingle.setNotification_id(notificationId);
        ServerCommunicator.sendNotificationMarkReadSingleRequest(notificationRequestMarkReadSingle, notificationMarkReadSingleReceiver, NotificationCenterManager.this.context);
    }

    public void markSingleNotificationUnRead(final String notificationId) {
        markUnReadLocallySingle(notificationId);
        NotificationRequestMarkReadSingle notificationRequestMarkReadSingle = new NotificationRequestMarkReadSingle();
        notificationRequestMarkReadSingle.setNotification_id(notificationId);
        // Same request type as marking read; only the method name switches it to unread.
        notificationRequestMarkReadSingle.setMethod("markNotificationAsUnRead");
        ServerCommunicator.sendNotificationMarkReadSingleRequest(notificationRequestMarkReadSingle, notificationMarkReadSingleReceiver, NotificationCenterManager.this.context);
    }

    public void markAllNotificationsRead() {
        // The current filter's list is marked read first. The request carries the filter
        // unchanged, so before any setNotificationsFilter call it sends "all" rather than the ""
        // that get requests use. The newest timestamp bounds which items the server marks.
        markReadLocallyAll();
        NotificationRequestMarkReadAll notificationRequestMarkReadAll = new NotificationRequestMarkReadAll();
        notificationRequestMarkReadAll.setFilter(filter);
        notificationRequestMarkReadAll.setTimestamp(getNotificationListHandler().getLatestTimeStamp());
        ServerCommunicator.sendNotificationMarkReadAllRequest(notificationRequestMarkReadAll, notificationMarkReadAllReceiver, NotificationCenterManager.this.context);
    }

    public void markAllArchived() {

        if (getNotificationListHandler().getNotificationList().size() >= 0) {
            // Delegates to markNotificationsArchived.
            markNotificationsArchived();
        }
    }


    /**
     * Makes no local change. On success the receiver zeroes unarchivedNotificationCount, so the
     * next ping reporting any nonzero count triggers a fetch.
     */
    public void markNotificationsArchived() {
        NotificationRequestMarkArchived notificationRequestMarkAllArchived = new NotificationRequestMarkArchived();
        notificationRequestMarkAllArchived.setTimestamp(getNotificationListHandler().getLatestTimeStamp());
        notificationRequestMarkAllArchived.setFilter(filter);
        ServerCommunicator.sendNotificationMarkArchivedRequest(notificationRequestMarkAllArchived, notificationMarkArchivedReceiver, NotificationCenterManager.this.context);
    }

    public void pollForUpdates() {
        // Fires once per call, 3000 ms later, on a Handler bound to the calling thread's Looper,
        // so the caller's thread needs a Looper. The check runs at fire time, so a manager
        // destroyed in the meantime skips the ping.
        new Handler().postDelayed(() -> {
            if (ConvoMain.isApplicationInValidState() && ConvoMain.isLoggedIn() && !isDestroyed) {
                ping();
            }
        }, 3000);
    }

    /**
     * Builds every receiver once. Each one reads the manager's fields when its callback runs, not
     * when it is created, so it always sees the filter and handlers current at that time.
     */
    private void initReceivers() {
        notificationPingReceiver = new Receiver<NotificationResponsePing>() {
            @Override
            public void onReceiveResultSuccess(NotificationResponsePing data, ConvoObject callingObject) {

                Log.v(TAG, "Ping Receiver : success");
                NotificationResponsePing.IpnInfo ipn_info = data.getData().ipn_info;
                long updateTimestamp = 0;
                // An empty timestamp counts as 0, which can never beat a stored timestamp or pass
                // the "> 0" test below.
                if (!TextUtils.isEmpty(ipn_info.updateTimestamp)) {
                    updateTimestamp = Long.parseLong(ipn_info.updateTimestamp);
                }

                // Saved before the comparison, so getCachedNotificationCount reports the server's
                // latest count even when nothing is fetched.
                notificationDiskManager.saveNotificationsUnReadCount(ipn_info.count);
                // Fetch new notifications when the count changed or the server reports a newer update
                if (ipn_info.count != unarchivedNotificationCount) {
                    getNewNotifications(NOTIFICATION_PAGE_SIZE);
                    unarchivedNotificationCount = ipn_info.count;
                    // Only raised, never lowered, so an older timestamp in a later ping cannot
                    // pull back the cmax that the load handlers take from it.
                    if (updateTimestamp > notificationUpdateTimestamp) {
                        notificationUpdateTimestamp = updateTimestamp;
                    }
                    for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
                        notificationManagerCallback.notificationCountChanged(ipn_info.count);
                    }
                } else if (updateTimestamp > 0 && updateTimestamp > getNotificationRenderingHandler().getCmax()) {
                    getNewNotifications(NOTIFICATION_PAGE_SIZE);
                    if (updateTimestamp > notificationUpdateTimestamp) {
                        notificationUpdateTimestamp = updateTimestamp;
                    }
                }

                // Per-network counts are forwarded whole, and only when the map is present and
                // non-empty.
                if (data.getData().networksPushCounts != null && !data.getData().networksPushCounts.isEmpty()) {
                    for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
                        notificationManagerCallback.accountNotificationsRecieved(data);
                    }
                }


                // Stays false when there is no login data, but the comparison below also needs
                // login data, so that default is never used.
                boolean previousCanCreateGroup = false;
                if (callingObject != null) {
                    if (data != null && data.getData() != null) {

                        // A server value of 0 means false and any other value means true.
                        if (data.getData().getMember_can_create_groups() == 0) {
                            membercanCreateGroup = false;
                        } else {
                            membercanCreateGroup = true;
                        }
                    }
                }
                // The status flag is true only for the ping that first sees a higher revision;
                // every later ping with the same revision sets it back to false.
                if (SubscriptionPrefrences.getRevisionNumber(context) < data.getData().getUser_subscription_revision_number()) {
                    SubscriptionPrefrences.setRevisionNumber(context, data.getData().getUser_subscription_revision_number());
                    SubscriptionPrefrences.setRevisionStatus(context, true);
                } else {
                    SubscriptionPrefrences.setRevisionStatus(context, false);
                }
                if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null) {
                    ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().setCanUserCreateAckPosts(
                            data.getData().getCanUserCreateAckPosts());
                    // Read before the update at the end of this method, so the old and new
                    // create-group values can be compared.
                    previousCanCreateGroup = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getMember_can_create_groups();
                    ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().setIs_awards_feature_enabled(data.getData().getIs_awards_feature_enabled());
                    // Permission listeners are notified on every ping that has login data, whether
                    // or not the values changed.
                    for (AckPostPermissionListener listener :
                            ackPostPermissionCallbacks) {
                        listener.AckPostPermissionChanged(data.getData().getCanUserCreateAckPosts());
                    }
                    for (EnableSharingPermissionUpdate enableSharingPermissionUpdate :
                            enableSharingPermissionUpdates) {
                        enableSharingPermissionUpdate.onDefaultPermissionUpdate(data.getData().getDefault_post_permission());
                        enableSharingPermissionUpdate.onEnableSharingUpdate(data.getData().getEnable_post_sharing());
                    }
                    for (MemberLocationPermissionUpdate memberLocationPermissionUpdate :
                            memberLocationPermissionUpdates) {
                        memberLocationPermissionUpdate.onDefaultPermissionUpdateForNetwork(data.getData().getFeature_gpmembs_live_tracking());
                    }
                    // These settings are written through LoginInformation.getCurrentLoginData,
                    // while the null check above is on the AppSessionManager's login data.
                    LoginInformation.getCurrentLoginData().getNetwork_settings().setDefault_post_permission(data.getData().getDefault_post_permission());
                    LoginInformation.getCurrentLoginData().getNetwork_settings().setEnable_post_sharing(data.getData().getEnable_post_sharing());
                    LoginInformation.getCurrentLoginData().getNetwork_settings().setIs_video_calling_enabled(data.getData().getIs_video_calling_enabled());
                    LoginInformation.getCurrentLoginData().getNetwork_settings().setIs_guest_in_call_enabled(data.getData().getIs_guest_in_call_enabled());
                    LoginInformation.getCurrentLoginData().getNetwork_settings().setFeature_gpmembs_live_tracking(data.getData().getFeature_gpmembs_live_tracking());
                    LoginInformation.getCurrentLoginData().getNetwork_settings().setInactive_time_interval(data.getData().getInactive_time_interval());
                    LoginInformation.getCurrentLoginData().getNetwork_settings().setIsDownloadEnabled(data.getData().getIsDownloadEnabled());
                    LoginInformation.getCurrentLoginData().getNetwork_settings().setOnly_admins_can_track_mem_loc(data.getData().getOnly_admins_can_track_mem_loc());
                }

                // Example: the stored value is true and the ping reports 0. membercanCreateGroup
                // becomes false, the values differ, so login data is updated and listeners get
                // createGroupSettingChanged; matching values cause no callback.
                if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null
                        && previousCanCreateGroup != membercanCreateGroup) {
                    ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().setMember_can_create_groups(membercanCreateGroup);
                    for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
                        notificationManagerCallback.createGroupSettingChanged(data);
                    }
                }
            }

            @Override
            public void onReceiveResultFailure(String failureMessage, String data, ConvoObject callingObject, int statusCode) {
                // Only 403 is handled; every other failure code is ignored here.
                if (statusCode == 403) {
                    if (!TextUtils.isEmpty(data)) {
                        Gson gson = new Gson();
                        UpdatesError updatesError = gson.fromJson(data, new TypeToken<UpdatesError>() {
                        }.getType());
                        if (updatesError != null) {
                            if (!TextUtils.isEmpty(updatesError.getMessage())) {
                                // Any server message is shown as an alert before deciding between
                                // a password reset and the general forbidden handling.
                                DialogsUtil.showAlertDialog(context, "Convo", updatesError.getMessage());
                            }
                            UpdatesError.Data dt = updatesError.getData();
                            if (dt != null) {
                                boolean forceResetOtp;
                                boolean changeByAdminOtp;

                                forceResetOtp = dt.getForcePasswordReset() != null && dt.getForcePasswordReset() == 1;
                                changeByAdminOtp = dt.getPasswordChangedByAdmin() != null && dt.getPasswordChangedByAdmin() == 1;

                                // A flag value of 1 is required; null or any other value counts as
                                // unset. The return skips forbiddenInUpdates, so only one of the
                                // two session actions runs.
                                if (changeByAdminOtp || forceResetOtp) {
                                    appSessionManager.passwordReset(forceResetOtp);
                                    return;
                                }
                            }
                        }
                    }
                    // Reached for a 403 with an empty body, an unparsable one, no data section, or
                    // no reset flags.
                    appSessionManager.forbiddenInUpdates();
                }
            }

            @Override
            public void onReceiveResultProgress(int currentProgress, int totalProgress) {

            }
        };
        notificationTemplateReceiver = new Receiver<NotificationResponseTemplate>() {
            @Override
            public void onReceiveResultSuccess(NotificationResponseTemplate data, ConvoObject callingObject) {
                Log.v(TAG, "Template Receiver : success");
                notificationTemplateHandler.updateTemplates(data.getData());
                // A page that arrived before the templates is rendered with them now.
                getNotificationRenderingHandler().render(notificationTemplateHandler, getNotificationListHandler(), getNotificationRenderingHandler().getCmax());
                ping();
                getNewNotifications(NOTIFICATION_PAGE_SIZE);
            }

            @Override
            public void onReceiveResultFailure(String failureMessage, String errorMessage, ConvoObject callingObject, int statusCode) {
                Log.v(TAG, "Template Receiver failed, Error :" + failureMessage);
                // Every failure schedules another attempt 5000 ms later, so this keeps retrying
                // with no limit until a template request succeeds.
                new Handler().postDelayed(() -> getTemplates(), 5000);
            }

            @Override
            public void onReceiveResultProgress(int current, int max) {

            }
        };
        notificationGetNewReceiver = new ReceiverAdapter<NotificationResponseGetOlder>() {
            @Override
            public void onReceiveResultSuccess(NotificationResponseGetOlder data, ConvoObject callingObject) {
                Log.v(TAG, "Get Older  Receiver : success");
                // Failures on this path are only logged; the next ping or template load asks
                // again.
                onNewNotificationsLoaded(data.getData());
            }

            @Override
            public void onReceiveResultFailure(String failureMessage, String errorMessage, ConvoObject callingObject, int statusCode) {
                Log.v(TAG, "Get Older Receiver failed, Error :" + failureMessage);
            }


        };
        notificationFirstFullPageReceiver = new ReceiverAdapter<NotificationResponseGetOlder>() {
            @Override
            public void onReceiveResultSuccess(NotificationResponseGetOlder data, ConvoObject callingObject) {
                Log.v(TAG, "Get Older Receiver : success");
                // Cleared before the list is handled. On success, listeners get the list update
                // rather than a loading-state callback.
                loadingMore = false;
                onFirstPageOfNotificationsLoaded(data.getData());
            }

            @Override
            public void onReceiveResultFailure(String failureMessage, String errorMessage, ConvoObject callingObject, int statusCode) {
                Log.v(TAG, "Get Older Receiver failed, Error :" + failureMessage);
                // On failure, listeners are told loading has stopped, since no list update will
                // follow.
                loadingMore = false;
                for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
                    notificationManagerCallback.onNotificationLoadingStateChanged(loadingMore);
                }
            }

        };

        notificationGetOlderReceiver = new ReceiverAdapter<NotificationResponseGetOlder>() {
            @Override
            public void onReceiveResultSuccess(NotificationResponseGetOlder data, ConvoObject callingObject) {
                // Cleared on success only.
                loadingMore = false;
                Log.v(TAG, "Get Older Receiver : success");
                onOlderNotificationsLoaded(data.getData());
            }

            @Override
            public void onReceiveResultFailure(String failureMessage, String errorMessage, ConvoObject callingObject, int statusCode) {
                Log.v(TAG, "Get Older Receiver failed, Error :" + failureMessage);
                // On failure loadingMore stays true while it waits. The retry comes 10 s later
                // through getOldNotifications, so it still honours canLoadMoreNotifications and
                // repeats until a request succeeds.
                new Handler().postDelayed(() -> getOldNotifications(NOTIFICATION_PAGE_SIZE), 10000);
            }
        };

        notificationMarkReadSingleReceiver = new ReceiverAdapter<NotificationResponseMarkReadSingle>() {
            @Override
            public void onReceiveResultSuccess(NotificationResponseMarkReadSingle data, ConvoObject callingObject) {
                Log.v(TAG, "Mark read single");
            }
        };

        notificationMarkReadAllReceiver = new ReceiverAdapter<NotificationResponseMarkReadAll>() {
            @Override
            public void onReceiveResultSuccess(NotificationResponseMarkReadAll data, ConvoObject callingObject) {
                Log.v(TAG, "Mark read All");
                // Refetches after the server confirms, so the list reflects the server's read
                // state.
                getNewNotifications(NOTIFICATION_PAGE_SIZE);
            }
        };

        notificationMarkArchivedReceiver = new ReceiverAdapter<NotificationResponseMarkArchived>() {
            @Override
            public void onReceiveResultSuccess(NotificationResponseMarkArchived data, ConvoObject callingObject) {
                Log.v(TAG, "Mark Archived success");
                // Lets the next ping with any nonzero count trigger a fetch, even if it matches
                // the count from before archiving.
                unarchivedNotificationCount = 0;
            }

            @Override
            public void onReceiveResultFailure(String failureMessage, String errorMessage, ConvoObject callingObject, int statusCode) {
                Log.v(TAG, "Mark Archived failure");
            }
        };
    }

    /**
     * Null data or a null list is ignored, and listeners are not notified. Otherwise the fetched
     * page becomes the whole list of the current filter.
     */
    private void onFirstPageOfNotificationsLoaded(NotificationResponseGetOlder.NotificationData data) {
        if (data != null && data.getNotifications() != null) {
            List<NotificationObject> notifications = data.getNotifications();

            // An empty first page would otherwise leave the range at zero. Raising cmax to the
            // known update timestamp means later fetches take the ranged path instead of
            // restarting at the first page.
            if (notifications.isEmpty() && getNotificationRenderingHandler().getCmax() < notificationUpdateTimestamp) {
                getNotificationRenderingHandler().setCmax(notificationUpdateTimestamp);
            }

            long updatedTimestamp = getNotificationListHandler().refreshNotificationList(notifications);
            // More can load only when the list holds exactly a full page after the refresh. For
            // example, 9 items gives false and 15 gives true.
            canLoadMoreNotifications = getNotificationListHandler().notificationCount() == NOTIFICATION_PAGE_SIZE;

            getNotificationRenderingHandler().render(notificationTemplateHandler, getNotificationListHandler(), updatedTimestamp);

            for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
                notificationManagerCallback.onNotificationListUpdate(getNotificationRenderingHandler().getPresentableNotificationList());
            }
        }
    }

    /**
     * Merges or replaces newer items, re-renders, and tells listeners. Listeners are notified even
     * when the page is empty, but not for null data.
     */
    private void onNewNotificationsLoaded(NotificationResponseGetOlder.NotificationData data) {
        if (data != null && data.getNotifications() != null) {
            List<NotificationObject> notifications = data.getNotifications();

            // Applied before the empty check, so even an empty reply moves cmax up to the last
            // update timestamp the ping receiver recorded.
            if (getNotificationRenderingHandler().getCmax() < notificationUpdateTimestamp) {
                getNotificationRenderingHandler().setCmax(notificationUpdateTimestamp);
            }

            if (!notifications.isEmpty()) {
                int notificationCountBeforeUpdate = getNotificationListHandler().notificationCount();
                long updatedTimestamp;
                // A full page replaces the list, a partial one is merged into it
                if (notifications.size() == NOTIFICATION_PAGE_SIZE) {
                    updatedTimestamp = getNotificationListHandler().refreshNotificationList(notifications);
                    // A full page of newer items may leave a gap before the older ones, so older
                    // loading is reopened.
                    canLoadMoreNotifications = true;
                } else {
                    updatedTimestamp = getNotificationListHandler().updateNotificationList(notifications);
                }

                int totalNotifications = getNotificationListHandler().notificationCount();
                // Refills when a merge shrank a short list. For example, 10 items before, 5 after
                // and canLoadMoreNotifications true triggers a first-page request; 10 to 8 does
                // not.
                if (totalNotifications < notificationCountBeforeUpdate && totalNotifications < 7 && canLoadMoreNotifications) {
                    getNotificationsFirstPage();
                }
                getNotificationRenderingHandler().render(notificationTemplateHandler, getNotificationListHandler(), updatedTimestamp);
            }
            for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
                notificationManagerCallback.onNotificationListUpdate(getNotificationRenderingHandler().getPresentableNotificationList());
            }
        }
    }

    private void onOlderNotificationsLoaded(NotificationResponseGetOlder.NotificationData data) {
        if (data != null && data.getNotifications() != null) {
            // Set from the server flag even for an empty page, so an empty reply with
            // moreAvailable 0 stops further older loads.
            canLoadMoreNotifications = data.getMoreAvailable() == 1;

            List<NotificationObject> notifications = data.getNotifications();

            if (!notifications.isEmpty()) {
                // Older items are always merged into the list; the returned timestamp drives the
                // render.
                long updatedTimestamp = getNotificationListHandler().updateNotificationList(notifications);
                getNotificationRenderingHandler().render(notificationTemplateHandler, getNotificationListHandler(), updatedTimestamp);
            }
            for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
                notificationManagerCallback.onNotificationListUpdate(getNotificationRenderingHandler().getPresentableNotificationList());
            }
        }
    }

    /**
     * The local marks act only on the current filter's list; the other filters' lists are left as
     * they are.
     */
    private void markReadLocallyAll() {
        getNotificationListHandler().markAllRead();
    }

    private void markReadLocallySingle(String notificationId) {
        getNotificationListHandler().markSingleRead(notificationId);
    }

    private void markUnReadLocallySingle(String notificationId) {
        getNotificationListHandler().markSingleUnRead(notificationId);
    }

    /**
     * Listeners must be unregistered when done; destroy clears only this set, not the ack, sharing
     * or location sets.
     */
    public void registerListener(NotificationManagerCallback notificationManagerCallback) {
        notificationManagerCallbacks.add(notificationManagerCallback);
    }

    public void registerAckListener(AckPostPermissionListener notificationManagerCallback) {
        ackPostPermissionCallbacks.add(notificationManagerCallback);
    }

    public void unregisterACKListener(AckPostPermissionListener notificationManagerCallback) {
        ackPostPermissionCallbacks.remove(notificationManagerCallback);
    }

    public void registerEnableSharing(EnableSharingPermissionUpdate notificationManagerCallback) {
        enableSharingPermissionUpdates.add(notificationManagerCallback);
    }

    public void unregisterEnableSharingListener(EnableSharingPermissionUpdate notificationManagerCallback) {
        enableSharingPermissionUpdates.remove(notificationManagerCallback);
    }
    public void registerLocationSharing(MemberLocationPermissionUpdate notificationManagerCallback) {
        memberLocationPermissionUpdates.add(notificationManagerCallback);

    }

    public void unregisterLocationSharing(MemberLocationPermissionUpdate notificationManagerCallback) {
        memberLocationPermissionUpdates.remove(notificationManagerCallback);
    }
    public void unregisterListener(NotificationManagerCallback notificationManagerCallback) {
        notificationManagerCallbacks.remove(notificationManagerCallback);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Call once when the center is torn down. It clears only the current filter's list. Unless
     * clearCache is set, it caches at most one page of presentable items first.
     */
    public void destroy(boolean clearCache) {
        notificationDiskManager.unRegisterListener(this);
        getNotificationListHandler().clearNotificationList();

        if (clearCache) {
            notificationDiskManager.clearRecentNotificationCache();
        } else if (!getNotificationRenderingHandler().getPresentableNotificationList().isEmpty()) {
            // Saves the first min(size, 15) items: 22 presentable items gives subList(0, 15) and 8
            // gives subList(0, 8).
            notificationDiskManager.saveNotifications(getNotificationRenderingHandler().getPresentableNotificationList().subList(0, getNotificationRenderingHandler().getPresentableNotificationList().size() < NOTIFICATION_PAGE_SIZE ? getNotificationRenderingHandler().getPresentableNotificationList().size() : NOTIFICATION_PAGE_SIZE));
        }

        // The permission listener sets and the receivers stay in place, so a response that is
        // still pending can still update state after this.
        notificationManagerCallbacks.clear();
        isDestroyed = true;
    }

    /**
     * Caps the save at one page the same way destroy does, and writes nothing when the list is
     * empty.
     */
    public void saveNotifications() {
        if (!getNotificationRenderingHandler().getPresentableNotificationList().isEmpty()) {
            notificationDiskManager.saveNotifications(getNotificationRenderingHandler().getPresentableNotificationList().subList(0, getNotificationRenderingHandler().getPresentableNotificationList().size() < NOTIFICATION_PAGE_SIZE ? getNotificationRenderingHandler().getPresentableNotificationList().size() : NOTIFICATION_PAGE_SIZE));
        }
    }

    /**
     * Only tells listeners the count is 0; the stored counts and the disk count are unchanged.
     */
    public void resetCounter() {
        for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
            notificationManagerCallback.notificationCountChanged(0);
        }
    }

    @Override
    public void notificationCacheLoaded(List<NotificationObjectPresentable> list) {
        for (NotificationManagerCallback notificationManagerCallback : notificationManagerCallbacks) {
            notificationManagerCallback.onNotificationListUpdate(list);
        }
    }

    /**
     * "" and any unknown value fall back to the "all" list, matching how setNotificationsFilter
     * maps unknown input.
     */
    public NotificationListHandler getNotificationListHandler() {
        switch (filter) {
            case "all":
                return notificationListHandler;
            case "at_mentioned":
                return notificationListHandlerMentions;
            case "unread":
                return notificationListHandlerUnread;
            default:
                return notificationListHandler;
        }
    }

    public void setNotificationListHandler(NotificationListHandler notificationListHandler) {
        this.notificationListHandler = notificationListHandler;
    }

    /**
     * Uses the same mapping as getNotificationListHandler, so a filter's list and its renderer
     * always come from the same pair.
     */
    public NotificationRenderingHandler getNotificationRenderingHandler() {
        switch (filter) {
            case "all":
                return notificationRenderingHandler;
            case "at_mentioned":
                return notificationRenderingHandlerMentions;
            case "unread":
                return notificationRenderingHandlerUnread;
            default:
                return notificationRenderingHandler;
        }
    }

    public void setNotificationRenderingHandler(NotificationRenderingHandler notificationRenderingHandler) {
        this.notificationRenderingHandler = notificationRenderingHandler;
    }

    /**
     * is_liked is the current state, and the request sends its inverse, so a call toggles the
     * like. Comments send only entity_urn, while posts send entity_urn and urn.
     */
    public void sendLikeRequest(boolean isComment, String urn, String entity_urn, boolean is_liked) {
        if (isComment) {
            ServerCommunicator.sendCommentLikeNotificationRequestForComment(entity_urn, !is_liked, new Receiver() {
                @Override
                public void onReceiveResultSuccess(Object data, ConvoObject callingObject) {
                    Log.e("Result", "success");
                    // A successful toggle refetches the newest page so the notification shows the
                    // new like state; failures are only logged.
                    getNewNotifications(NOTIFICATION_PAGE_SIZE);
                }

                @Override
                public void onReceiveResultFailure(String failureMessage, String errorMessage, ConvoObject callingObject, int statusCode) {
                    Log.e("Result", "failure");
                }

                @Override
                public void onReceiveResultProgress(int current, int max) {

                }
            }, context);
        } else {
            ServerCommunicator.sendCommentLikeNotificationRequestForPost(entity_urn, urn, !is_liked, new Receiver() {
                @Override
                public void onReceiveResultSuccess(Object data, ConvoObject callingObject) {
                    Log.e("Result", "success");
                    // Same refresh as for comments: a successful post like fetches the newest
                    // page.
                    getNewNotifications(NOTIFICATION_PAGE_SIZE);
                }

                @Override
                public void onReceiveResultFailure(String failureMessage, String errorMessage, ConvoObject callingObject, int statusCode) {
                    Log.e("Result", "failure");
                }

                @Override
                public void onReceiveResultProgress(int current, int max) {

                }
            }, context);
        }
    }

    public boolean isMembercanCreateGroup() {
        return membercanCreateGroup;
    }

    public void setMembercanCreateGroup(boolean membercanCreateGroup) {
        this.membercanCreateGroup = membercanCreateGroup;
    }

}
