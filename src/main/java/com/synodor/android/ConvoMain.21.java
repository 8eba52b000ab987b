package com.synodor.android;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.EmailOptionDataModel;
import com.synodor.android.emailIntegtration.model.EmailOptionsRequestModel;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.AudioCallInterface;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.session.DefaultViewLoginModel;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.native_call.models.CallRoomFailure;
import com.synodor.android.native_call.models.CallState;
import com.synodor.android.native_call.models.CallStateAndTimer;
import com.synodor.android.native_call.utils.CallIntent;
import com.synodor.android.native_call.widgets.CallTimerTextView;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.AudioCallActivity;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.FeaturesAnnouncementFragment;
import com.synodor.android.ui.HelpVideosFragment;
import com.synodor.android.ui.ptclbot.PtclChatBotFragment;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.IntercomUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.SearchUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import java.util.ArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    EmailIntegrationManager emailIntegrationManager;
    public static ConvoMain context = null;
    private FeedActionListenerImpl feedActionListener;

    public FrameLayout fragContainer;

    private ExpandableListView leftDrawerLV;

    private ConvoFilteredWebViewFragment staredPostsFragment = null;

    public boolean themeReloaded = false;
    private boolean defaultViewApplied, isSSoLoginRequire;
    private boolean switchingNetworkAsRequired;
    private LinearLayout bottom_layout;

    private static ChatManager mChatManager;
    private static Chat callChat;
    private static User callUser;
    public static boolean isConvoCallingFragmentOpen = false;
    private static AudioCallInterface audioCallListener;
    private static boolean isVideoOnForCall = false;
    private FrameLayout call_strip;
    private CallTimerTextView call_timer_topbar;
    private static boolean IsGroupCall = false;
    private static WebView commentSnippetHighlightHandlerWebView;


    /**
     * One static WebView is shared by every call, and the snippet and callback are kept as view
     * tags. A second call before the page finishes replaces both, so only the latest callback gets
     * a result. When the app state is invalid, the snippet is null or the body is empty, nothing
     * loads and the callback is never called.
     */
    public static void getCommentSnippetHighlightedText(String htmlBody, final SnippetText snippetText, final Callback<String> callback) {
        if (isApplicationInValidState() && (snippetText != null) && !TextUtils.isEmpty(htmlBody)) {

            if (commentSnippetHighlightHandlerWebView == null) {
                commentSnippetHighlightHandlerWebView = new WebView(context);
                commentSnippetHighlightHandlerWebView.getSettings().setJavaScriptEnabled(true);
                // The page script reaches these methods through the "Android" object. The method
                // names must match what the script calls, and each one needs @JavascriptInterface
                // to be visible to it.
                commentSnippetHighlightHandlerWebView.addJavascriptInterface(new Object() {

                    @JavascriptInterface
                    public void log(String message) {
                        Log.d("WebViewLog ", message);
                    }

                    @JavascriptInterface
                    public void highlightedText(String highlightedHtmlBody) {
                        // The callback is read from the tag when the result arrives, not when the
                        // load starts, so it belongs to whichever call set the tag last.
                        if (commentSnippetHighlightHandlerWebView != null) {
                            Object callObj = commentSnippetHighlightHandlerWebView.getTag(R.id.callback);
                            // JavascriptInterface methods run on a WebView background thread, so
                            // the callback is invoked off the main thread.
                            if ((callObj != null) && (callObj instanceof Callback)) ((Callback) callObj).call(highlightedHtmlBody, 0);
                        }
                    }

                }, "Android");
                commentSnippetHighlightHandlerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Object obj = view.getTag(R.id.data);
                        if ((obj != null) && (obj instanceof SnippetText)) {
                            SnippetText snippetText = (SnippetText) obj;
                            // The JSON is placed inside a single-quoted JavaScript string in a
                            // javascript: URL. Double quotes and apostrophes are backslash-escaped
                            // so the literal stays closed. '%' becomes '%25' because the URL is
                            // percent-decoded before it runs, so "50%" arrives as "50%".
                            String snippetJson = new Gson().toJson(snippetText).replaceAll("\"", "\\\\\"").replaceAll("\\\\r", "\n")
                                    .replace("'", "\\'").replace("%", "%25");
                            view.loadUrl("javascript:(highlightSelection('" + snippetJson + "', 0,1))");
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true blocks every navigation, so the view keeps the body
                        // loaded below.
                        return true;
                    }
                });
            }
            commentSnippetHighlightHandlerWebView.setTag(R.id.data, snippetText);
            commentSnippetHighlightHandlerWebView.setTag(R.id.callback, callback);
            // With a null base URL, the styled body is loaded in place. onPageFinished then
            // injects the snippet.
            commentSnippetHighlightHandlerWebView.loadDataWithBaseURL(null, StylesConfig.applyHtmlBodyTextStyle(htmlBody, context), "text/html", "utf-8", null);

        }
    }


    /**
     * Builds a new starred fragment each time. It is the root of its tab, so its back button is
     * hidden. The tab's stack is created before the fragment is added to it.
     */
    public void openStarredFragment() {

        staredPostsFragment = null;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        setCurrentSelectedTabTag(Tab.getTabTag(Tab.Stared));

        createStackForTab(Tab.getTabTag(Tab.Stared));
        PostSearchFilterWrapper wrapper = SearchUtil.createFilterWrapper("in", "starred", "starred", "Starred");

        staredPostsFragment = new ConvoFilteredWebViewFragment();

        staredPostsFragment.hideBackBtn(true);

        staredPostsFragment.setConvoLinkMovementMethodListener(this);
        staredPostsFragment.setFeedActionListener(feedActionListener);

        staredPostsFragment.setPostSearchFilterWrapper(wrapper);
        staredPostsFragment.setRunOnDismiss(null);
        addFragmentToStack(staredPostsFragment);
        fragmentTransaction.add(fragContainer.getId(), staredPostsFragment);

    }

    public void selectItem(String id, int parent) throws JSONException {
        switch (parent) {
            case 2:
                String value = "";
                if ((id.equals("ns"))) {
                    MixPanelEventSender.sendTapInLeftMenuEvent("My Feed");
                    value = "ns";
                } else if ((id.equals("direc"))) {
                    MixPanelEventSender.sendTapInLeftMenuEvent("@Mentions");
                    value = "direc";
                } else if ((id.equals("disc"))) {
                    value = "disc";
                } else if ((id.equals("star"))) {
                    MixPanelEventSender.sendTapInLeftMenuEvent("Starred");
                    value = "star";
                }
                // An unrecognised id leaves value empty and applies an empty filter.
                applyFilter(value);
                break;
            case 3: // tap on Any Group
                // "more" and "more_public" are filter ids; any other id is looked up as a group.
                if (id.equals("more") || id.equals("more_public")) {
                    applyFilter(id);
                    MixPanelEventSender.sendTapInLeftMenuEvent("See More Groups");

                } else {
                    applyFilter(ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(id), true, null);
                    MixPanelEventSender.sendTapInLeftMenuEvent("Any Group");
                }
                break;

            case 5:
                MixPanelEventSender.sendTapInLeftMenuEvent("Network Switch");

                switchingNetworkAsRequired = true;
                Intent callingIntent = getIntent();
                // The notification and deep-link extras on this activity's own intent are blanked
                // and its data cleared, so they are not acted on again after the switch.
                callingIntent.putExtra("accountId", "");
                callingIntent.putExtra("feedID", "");
                callingIntent.putExtra("resourceID", "");
                callingIntent.putExtra("resourceType", "");
                callingIntent.putExtra("cid", "");
                callingIntent.putExtra("cb", "");
                callingIntent.putExtra("notificationAction", "");
                callingIntent.putExtra("notificationId", 0);
                callingIntent.putExtra("notificationKey", "");
                callingIntent.setData(null);

                boolean isNewNetworkLogin = switchNetworkIfrequired(id);
                themeReloaded = true;
                switchingNetworkAsRequired = true;
                // The bottom bar is hidden only when the switch needed a new network login.
                if (isNewNetworkLogin) {
                    bottom_layout.setVisibility(View.GONE);
                }
                Log.d("networkSwitch", "feed render Network switch");

                break;
            case 6:
                IntercomUtils.displayMessageComposer();
                break;
            case 7:
                RateAppHandler.showRateDialog(this, true,RateAppHandler.FromView.Settings);
                break;

            case 8:// what's new
                addAndShowFragmentInCurrentTab(FeaturesAnnouncementFragment.newInstance());
                MixPanelEventSender.sendDefaultEvent("Tap On Whats New");
                break;

            case 9:
                showRegionList();
                break;
            case 13://video helps
                addAndShowFragmentInCurrentTab(HelpVideosFragment.newInstance());
                break;
            case 14:
                addAndShowFragmentInCurrentTab(PtclChatBotFragment.newInstance());
                break;
        }

    }

    private void collapseLastItem() {
        // Keeps one group expanded: expanding a new group collapses the previous one. Re-expanding
        // the same group skips the collapse.
        leftDrawerLV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup) leftDrawerLV.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
    }

    /**
     * Tags are searched level by level: top level, then children, then grandchildren, matching
     * case-insensitively. A top-level tag therefore wins over a child with the same tag. Returns
     * false and applies no filter when nothing matches.
     */
    public static boolean compareSHTag(String string) {
        ArrayList<StandardizeTag> tagData = new ArrayList<>();

        tagData.addAll(SettingsPanelData.getLabelData());
        for (StandardizeTag standardizeTag : tagData) {
            if (standardizeTag.getTag().equalsIgnoreCase(string)) {
                // At the first two levels the label flag inverts the last argument: labels pass
                // false, others true.
                if (standardizeTag.getIs_lable()) {
                    ConvoMain.applyHashTagFilter(standardizeTag.getTag(), standardizeTag.getName(), standardizeTag.getLatitude(),
                            standardizeTag.getLongitude(), false);
                } else
                    ConvoMain.applyHashTagFilter(standardizeTag.getTag(), standardizeTag.getName(), standardizeTag.getLatitude(),
                            standardizeTag.getLongitude(), true);
                return true;
            }
        }
        for (StandardizeTag standardizeTag : tagData) {
            ArrayList<StandardizeTag> childTag = standardizeTag.getChildTags();
            for (StandardizeTag standardizeTag1 : childTag) {
                if (standardizeTag1.getTag().equalsIgnoreCase(string)) {
                    if (standardizeTag1.getIs_lable()) {
                        ConvoMain.applyHashTagFilter(standardizeTag1.getTag(), standardizeTag1.getName(), standardizeTag1.getLatitude(),
                                standardizeTag1.getLongitude(), false);
                    } else
                        ConvoMain.applyHashTagFilter(standardizeTag1.getTag(), standardizeTag1.getName(), standardizeTag1.getLatitude(),
                                standardizeTag1.getLongitude(), true);
                    return true;
                }
            }
        }
        for (StandardizeTag standardizeTag : tagData) {
            ArrayList<StandardizeTag> childTag = standardizeTag.getChildTags();
            for (StandardizeTag standardizeTag1 : childTag) {
                ArrayList<StandardizeTag> childTags = standardizeTag1.getChildTags();
                for (StandardizeTag childTag1 : childTags) {
                    if (childTag1.getTag().equalsIgnoreCase(string)) {
                        // Third-level tags always pass true, whatever their label flag.
                        ConvoMain.applyHashTagFilter(childTag1.getTag(), childTag1.getName(), childTag1.getLatitude(),
                                childTag1.getLongitude(), true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void showFileDeletedDialoge() {
        String body = "This file may not be shared with you or may have been removed";
        AlertDialog materialDialog = DialogsUtil.buildAlertDialog(ConvoMain.context, body, "Oops!!", new DialogsUtil.DialogButtons("Ok", null, null) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        DialogsUtil.showDialog(materialDialog);
    }

    /*
     *Creating Confirmation Dialog
     */
    private void confirmationDialog(String title, String body, String negativeBtn, String positiveBtn, String methodToCall, EmailOptionsRequestModel emailOptionsRequestModel) {
        final String[] buttonTags = new String[]{negativeBtn, positiveBtn};
        // The positive button takes buttonTags[1] and the negative buttonTags[0].
        AlertDialog materialDialog = DialogsUtil.buildAlertDialog(this.getContext(), body, title, new DialogsUtil.DialogButtons(buttonTags[1], null, buttonTags[0]) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 1:
                        dialog.dismiss();
                        break;
                    case 3:
                        // Only the delete and spam methods send a request; any other method just
                        // dismisses.
                        if (methodToCall.equals(Methods.DELETE_EMAIL_METHOD)) {
                            emailIntegrationManager.sendEmailSelectedOptionRequest(emailOptionsRequestModel, Methods.DELETE_EMAIL_METHOD);
                        } else if (methodToCall.equals(Methods.SPAM_EMAIL_METHOD)) {
                            emailIntegrationManager.sendEmailSelectedOptionRequest(emailOptionsRequestModel, Methods.SPAM_EMAIL_METHOD);
                        }
                        dialog.dismiss();
                        return;
                }
                dialog.dismiss();
            }
        });
        materialDialog.show();
        // getButton returns null until the dialog is shown, so the colour is set after show().
        materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));

    }

    /*
     * Builds the request model for a Delete/Spam Email action
     */
    private EmailOptionsRequestModel createEmailOptionsObj(FeedItem feedItem) {
        EmailOptionsRequestModel requestModel = null;
        if (feedItem != null) {
            requestModel = new EmailOptionsRequestModel();
            EmailOptionDataModel dataModel = new EmailOptionDataModel();
            dataModel.setResource_id(feedItem.getResourceId());
            dataModel.setWebhook_id(feedItem.getWebhook_id());

            requestModel.setData(dataModel);
        }
        return requestModel;
    }

    public void openAudioCallActivity(ChatMessage chatMessage, String userID, String chatId) {
        long callerTime = chatMessage.getTimestamp();
        // The call screen opens only for a message less than 30,000 ms old by the kronos clock.
        // For example, a message 25,000 ms old opens it and one 31,000 ms old is ignored.
        if ((ConvoApplication.kronosClock.getCurrentTimeMs() - callerTime) < 30000L) {
            // CLEAR_TOP brings an existing call activity forward instead of stacking another.
            Intent intent = new Intent(this, AudioCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = new Bundle();
            extras.putString("user_id", userID);
            extras.putString("chat_object", chatId);
            extras.putSerializable("chat_message", chatMessage);
            intent.putExtras(extras);
            startActivity(intent);
            isConvoCallingFragmentOpen=true;

        }
    }

    public static void setAudeioListener(AudioCallInterface audeioListener) {
        audioCallListener = audeioListener;
    }

    /**
     * Requires a connected chat manager, otherwise the not-connected dialog is shown. The user,
     * chat and video flag are stored in static fields before the checks. A null chat, user or id
     * returns silently.
     */
    public static void startCallActivity(User user, Chat chat, boolean isVideoCallOn) {
        if (mChatManager !=null &&mChatManager.isConnected()) {
            IsGroupCall = false;
            callUser = user;
            callChat = chat;
            isVideoOnForCall = isVideoCallOn;
            if (callChat != null && callUser != null && callChat.getChatId() != null && callUser.getUserId() != null) {
                if (isApplicationInValidState()) {
                    // Both camera and audio permission are required even when video is off.
                    if (PermissionUtils.hasCameraPermission(context) && PermissionUtils.hasAudioPermission(context)) {
                        ArrayList<String> userIDs = new ArrayList<>();
                        userIDs.add(callUser.getUserId());
                        ArrayList<String> roomIDs = new ArrayList<>();
                        roomIDs.add(callChat.getChatId());
                        ArrayList<String> names = new ArrayList<>();
                        names.add(callUser.getFirstName());
                        CallIntent.sendCallOutgoingIntentToCallService(context, userIDs, roomIDs, names, isVideoOnForCall);
                        isConvoCallingFragmentOpen = true;
                    } else if (!PermissionUtils.hasCameraPermission(context) && !PermissionUtils.hasAudioPermission(context)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 14);
                    } else if (PermissionUtils.hasCameraPermission(context) && !PermissionUtils.hasAudioPermission(context)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, 14);
                    } else if (PermissionUtils.hasAudioPermission(context) && !PermissionUtils.hasCameraPermission(context)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, 14);
                    }

                }
            }
        }else {
            DialogsUtil.notConnectedDialog(context);
        }
    }

    /**
     * EventBus may deliver on any thread, so the view work is posted to the main looper. If the
     * call service has stopped, the strip is hidden instead.
     */
    @Subscribe
    public void onCallStateChange(CallState callState) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isServiceRunning(ConvoCallService.class)) {
                call_strip.setVisibility(View.GONE);
                call_timer_topbar.setMBase(-1L);
                return;
            }
            // The current elapsedRealtime is the start time here. It only takes effect if this
            // event is the first CONNECTED one.
            setCallStatusAndTimeInStrip(callState, SystemClock.elapsedRealtime());
        });
    }

    @Subscribe
    public void onCallRoomFailure(CallRoomFailure callRoomFailure) {
        // The retry dialog appears only once the service is no longer running. Retry resends the
        // same users, chats, names and video flag.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isServiceRunning(ConvoCallService.class)) {
                DialogsUtil.getMaterialDialogBuilder(context).content(R.string.call_room_failure)
                        .positiveText(R.string.retry).onPositive((dialog, which) -> CallIntent.sendCallOutgoingIntentToCallService(context, callRoomFailure.getUserIds(),
                        callRoomFailure.getChatIds(), callRoomFailure.getNamesList(), callRoomFailure.isVideoOn()))
                        .negativeText(R.string.cancel)
                        .build().show();
            }
        });
    }

    @Subscribe
    public void onCallStateAndTimeReceived(CallStateAndTimer callStateAndTimer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isServiceRunning(ConvoCallService.class)) {
                call_strip.setVisibility(View.GONE);
                call_timer_topbar.setMBase(-1L);
                return;
            }
            setCallStatusAndTimeInStrip(callStateAndTimer.getCallState(), callStateAndTimer.getCallStartTime());
        });
    }

    /**
     * Terminal states hide the strip and reset the timer base to -1, meaning not started.
     */
    private void setCallStatusAndTimeInStrip(CallState callState, Long callStartTime) {
        if (callState == CallState.IDLE || callState == CallState.ENDED || callState == CallState.REJECTED ||
                callState == CallState.LEFT || callState == CallState.MISSED || callState == CallState.USER_BUSY) {
            call_strip.setVisibility(View.GONE);
            call_timer_topbar.setMBase(-1L);
        } else {
            // CONNECTING never reveals a strip that is already hidden. It only keeps an already
            // visible strip showing.
            if (callState == CallState.CONNECTING && call_strip.getVisibility() == View.GONE) {
                call_strip.setVisibility(View.GONE);
                call_timer_topbar.setMBase(-1L);
                return;
            }
            call_strip.setVisibility(View.VISIBLE);
            // After 200 ms the strip is shown again if the call service is still running but the
            // strip was hidden in the meantime.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isServiceRunning(ConvoCallService.class) && call_strip.getVisibility() == View.GONE) {
                        call_strip.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
            // The start time is applied only on the first CONNECTED event, while the base is still
            // -1. Later events do not restart the count.
            if (callState == CallState.CONNECTED && call_timer_topbar.getMBase() == -1L) {
                call_timer_topbar.setMBase(callStartTime);
            }

            call_timer_topbar.setCallState(callState);
        }
    }

    /**
     * Services are matched by class name.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * The SSO flag is consumed once and forces the feed view. The option value is matched
     * case-insensitively, and an unknown value falls back to the feed without marking the default
     * view as applied. Returns the id of the bottom button to select.
     */
    private int swithtoSelectedView(DefaultViewLoginModel defaultView) {
        if (this.isSSoLoginRequire) {
            this.isSSoLoginRequire = false;
            changeActiveViewInTab(Tab.NewsFeed);
            return R.id.btn_feedview;
        }

        switch (defaultView.getOption_value().toLowerCase()) {
            case "chats":
                changeActiveViewInTab(Tab.Chats);
                this.defaultViewApplied = true;
                return R.id.btn_chats;
            case "starred":
                changeActiveViewInTab(Tab.Stared);
                this.defaultViewApplied = true;
                return R.id.btn_star;
            default:
                changeActiveViewInTab(Tab.NewsFeed);
                return R.id.btn_feedview;
        }
    }

}
