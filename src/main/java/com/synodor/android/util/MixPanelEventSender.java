/*
 * Builds named analytics events, each with a map of string properties, and hands them to
 * MixpanelEventManager for delivery. Most public methods fill a new HashMap with fixed keys and
 * the caller's values, and some stamp "Client" = "Android" on it through addClient. They all end
 * in the private two-argument sendEvent, which wraps the name and map in a MixPanelEvent and
 * passes it to sendMixPanelEvent. Overloads that take a prebuilt MixPanelEvent go straight to
 * sendMixPanelEvent. getInAppNotificationEventOtherNetwork sends nothing and only returns a label
 * based on the fragment ConvoMain reports as current.
 */
package com.synodor.android.util;

import android.content.Context;

import com.synodor.android.ConvoMain;
import com.synodor.android.managers.MixpanelEventManager;
import com.synodor.android.model.MixPanelEvent;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.chat.InviteMemberFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.xmpp.chat.model.Chat;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use the class directly and never create an instance.
 */
public class MixPanelEventSender {
    /**
     * Holds the context given to setContext; being static, one value serves the whole process.
     */
    private static Context context;

    /**
     * Each call replaces the stored context, so the last caller wins.
     */
    public static void setContext(Context appCtx) {
        context = appCtx;
    }

    /**
     * "Source" is always the literal "Get update ad" and only appVersion varies, which keeps this
     * event comparable with sendDismissAppUpdateAd.
     */
    public static void sendTapAppUpdateButtonEvent(String appVersion){
        String eventName = "Tap App Update Button";
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Source", "Get update ad");
        properties.put("App Version", appVersion);
        sendEvent(eventName, properties);
    }

    /**
     * Builds the same two properties as sendTapAppUpdateButtonEvent, so the two events differ only
     * by their names.
     */
    public static void sendDismissAppUpdateAd(String appVersion){
        String eventName = "Dismiss App Update Ad";
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Source", "Get update ad");
        properties.put("App Version", appVersion);
        sendEvent(eventName, properties);

    }

    public static void sendLinksPreviewEvent(String via){
        String eventName = "Links Preview";
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", via);
        sendEvent(eventName, properties);

    }

    /**
     * The participant count becomes a string because the map holds only strings.
     */
    public static void sendSendVideoCallEvent(String personType, int participants){
        String eventName = "Send Video Call";
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Type", personType);
        // Concatenating with an empty string turns the int into its decimal text, so 3 becomes
        // "3".
        properties.put("Participants", participants + "");
        sendEvent(eventName, properties);
    }

    public static void sendReceiveVideoCallEvent(int participants){
        String eventName = "Receive Video Call";
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Participants", participants + "");
        sendEvent(eventName, properties);
    }

    /**
     * The caller supplies the event name, so one method serves every permission-change event with
     * the same three properties plus Client.
     */
    public static void sendPermissionsUpdateEvent(String eventName, String userType, String permission, String
            type) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("User Type", userType);
        properties.put("Set Permission", permission);
        properties.put("Type", type);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    public static void sendAnnotationPlaybackEvent(String fileType, String snippetType, String via){
        String eventName = "Annotation Playback";
        HashMap<String, String> properties = new HashMap<String, String>();
        // file_type is left out when fileType is null. snippetType and via are put even when null,
        // because HashMap accepts null values.
        if (fileType != null) properties.put("file_type", fileType);
        properties.put("snippetType", snippetType);
        properties.put("via", via);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    /**
     * Changes the given map in place and returns that same map, so it can be chained. A null map
     * is returned as is, and an existing "Client" entry is overwritten.
     */
    private static Map<String, String> addClient(Map<String,String> properties) {
        if(properties != null)
            properties.put("Client","Android");
        return properties;
    }

    public static void sendAnnotationTap(String type){
        String eventName = "Annotation Tap";
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Type", type);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    /**
     * Only via is optional here; fileType and snippetType are stored under "an" and "Using" even
     * when null.
     */
    public static void sendAnnotated(String fileType, String via, String snippetType){
        String eventName = "Annotated";
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("an", fileType);
        if (via != null) properties.put("via", via);
        properties.put("Using", snippetType);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    /**
     * Compares class objects with ==, so only these exact classes match. A subclass or a null
     * result from getCurrentFragment falls through to the last branch.
     */
    public static String getInAppNotificationEventOtherNetwork() {
        Class activeFragment = ConvoMain.getCurrentFragment();

        if (activeFragment == NotificationCenterFragment.class) {
            return "Notification Center";
        } else if (activeFragment == DetailFragment.class) {
            return "Detail View";
        } else if (activeFragment == GalleryFragment.class) {
            return "Gallery View";
        } else if (activeFragment == ChatsListFragment.class ||
                activeFragment == ChatWindowFragment.class ||
                activeFragment == InviteMemberFragment.class) {
            return "Chats View";
        } else if (activeFragment == SearchFragment.class) {
            return "Search View";
        } else if (activeFragment == ConvoWebViewFragment.class ||
                activeFragment == ConvoFilteredWebViewFragment.class) {
            return "NewsFeed";
        } else {
            // Any other fragment yields this fixed string, which is returned as it stands.
            return "AddCurrentActivePageAsProperty";
        }
    }

    /**
     * The event name comes from the caller, so every variant of the rate dialog event shares the
     * via and Client properties.
     */
    public static void sendRateAppDialogShown(String eventName, String via) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", via);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    public static void sendEmojiShortcutEntered(String shortcut, String emojiJSON){
        // An empty shortcut sends nothing, and a null shortcut throws NullPointerException before
        // any event is built. emojiJSON is stored verbatim.
        if(!shortcut.isEmpty()) {
            String eventName = "Enter Emoji Shortcut";
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("Source", shortcut);
            properties.put("Emoji Type", emojiJSON);
            addClient(properties);
            sendEvent(eventName, properties);
        }
    }

    /**
     * This method and the four video methods after it build the same map, "Source" plus Client,
     * and differ only in the event name.
     */
    public static void sendVideoWatchHDEvent(String source) {
        String eventName = "Watched HD";
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Source", source);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    public static void sendVideoTappedPlayEvent(String source) {
        String eventName = "Tapped Play";
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Source", source);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    public static void sendVideoTappedPauseEvent(String source) {
        String eventParam = "Tapped Pause";
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Source", source);
        addClient(properties);
        sendEvent(eventParam, properties);
    }

    public static void sendVideoWatchedToEndEvent(String source) {
        String eventName = "Watched To End";
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Source", source);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    public static void sendVideoDownloadedEvent(String source) {
        String eventName = "Downloaded Video";
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Source", source);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    /**
     * Records both the snippet type and where it was created, with the Client stamp.
     */
    public static void sendCreateSnippetEvent(String type, String source) {
        String eventName = "Create Snippet";
        HashMap<String, String> properties = new HashMap<>();
        properties.put("Source", source);
        properties.put("Type", type);
        addClient(properties);
        sendEvent(eventName, properties);
    }

    /**
     * Maps each notification-center action string to its own event name, for example "markRead" to
     * "Tap On Mark As Read". The match is exact and case-sensitive.
     */
    public static void sendNotificationCenterEvent(String notificationItemAction) {
        Map<String, String> properties = new HashMap<>();
        // Client is added once before the switch, so every matched case sends the same map.
        addClient(properties);
        // A switch on a String calls hashCode on it, so a null action throws NullPointerException.
        // An action outside the eleven cases matches nothing and sends no event.
        switch (notificationItemAction) {
            case "reply":
                sendEvent("Tap On Reply", properties);
                break;
            case "comment":
                sendEvent("Tap On Comment", properties);
                break;
            case "like":
                sendEvent("Tap On Like", properties);
                break;
            case "unlike":
                sendEvent("Tap On Unlike", properties);
                break;
            case "markRead":
                sendEvent("Tap On Mark As Read", properties);
                break;
            case "markUnread":
                sendEvent("Tap On Mark As Unread", properties);
                break;
            case "mute":
                sendEvent("Tap On Mute Post", properties);
                break;
            case "unmute":
                sendEvent("Tap On Unmute Post", properties);
                break;
            case "filterAll":
                sendEvent("Tap On All Notifications Filter", properties);
                break;
            case "filterMentions":
                sendEvent("Tap On @mentions Filter", properties);
                break;
            case "filterUnread":
                sendEvent("Tap On Unread Filter", properties);
                break;
        }
    }


    public static void sendViewChatEvent(Chat selectedChat) {
    }

    public static void sendReplyToAChatEvent() {
    }

    /**
     * Sends an arbitrary event name whose only property is Client.
     */
    public static void sendDefaultEvent(String xmppEvent) {
        Map<String, String> properties = new HashMap<>();
        addClient(properties);
        sendEvent(xmppEvent, properties);
    }

    /**
     * Public method which receives just the event name as input and creates the MixPanel event
     */
    public static void sendEvent(String eventName) {
        // Passing null makes the private overload skip setProperties for this event.
        sendEvent(eventName, null);
    }

    /**
     * Receives the event name and an optional map of event properties and then creates the MixPanel event
     */
    private static void sendEvent(String eventName, Map<String, String> eventPropertiesHashMap) {
        // Every public method builds a new map on each call, so no properties map is shared
        // between events.
        MixPanelEvent event = new MixPanelEvent();
        event.setName(eventName);
        // Only null skips setProperties; an empty map is still attached to the event.
        if (eventPropertiesHashMap != null)
            event.setProperties(eventPropertiesHashMap);
        sendMixPanelEvent(event);
    }

    /**
     * Public method which receives a MixPanelEvent object as input and creates the MixPanel event
     */
    public static void sendMixPanelEvent(MixPanelEvent event) {
        // Every event built in this class leaves through this one call, so it is the single point
        // where sending can be changed.
        MixpanelEventManager.sendMixPanelEvent(event);
    }

    /**
     * The argument is the notification type, not the event name, which is always "Push
     * Notification".
     */
    public static void sendPushNotificationEvent(String event) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Notification Type", event);
        sendEvent("Push Notification", properties);
    }

    /**
     * Sends a fixed event name with Client as its only property.
     */
    public static void sendAckPostEvent() {
        HashMap<String, String> properties = new HashMap<String, String>();
        addClient(properties);
        sendEvent("On creation", properties);
    }

    /**
     * Records the three attachment details without a Client stamp.
     */
    public static void sendTapSendEvent(String source, String attachmentType, String attachmentSource) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Source", source);
        properties.put("Attachment type", attachmentType);
        properties.put("Attachment source", attachmentSource);
        sendEvent("Tap Send", properties);
    }

    /**
     * The argument named eventName becomes the "via" value; the event name itself is always "Open
     * Left Menu".
     */
    public static void sendOpenLeftMenuEvent(String eventName) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", eventName);
        sendEvent("Open Left Menu", properties);
    }

    /**
     * As with sendOpenLeftMenuEvent, the argument is the "via" value and the event name is fixed.
     */
    public static void sendStarredPostEvent(String eventName) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", eventName);
        sendEvent("Starred Post", properties);
    }

    /**
     * The join-request methods record the entry point under "Using". Only the closing event uses
     * "via".
     */
    public static void sendTapOnRequestsToJoinGroupEvent(String entryPoint) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", entryPoint);
        sendEvent("Tap On Requests To Join Group", properties);
    }

    public static void sendClosingRequestsViewEvent(String entryPoint) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", entryPoint);
        sendEvent("Closing Requests View", properties);
    }

    public static void sendTapOnAcceptGroupJoinRequest(String entryPoint) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", entryPoint);
        sendEvent("Tap On Accept Group Join Request", properties);
    }

    public static void sendTapOnDenyGroupJoinRequest(String entryPoint) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", entryPoint);
        sendEvent("Tap On Deny Group Join Request", properties);
    }

    /**
     * Takes no arguments; "Using" is always "Group Settings", as in the dismiss variant.
     */
    public static void sendAcceptAcceptAllPromptEvent() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", "Group Settings");
        sendEvent("Accept 'Accept All' Prompt", properties);
    }

    public static void sendDismissAcceptAllPromptEvent() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", "Group Settings");
        sendEvent("Dismiss 'Accept All' Prompt", properties);
    }

    public static void sendTapGifButtonEvent(String source, boolean isGiphyCommand) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Source", source);
        // The flag becomes the capitalized strings "True" or "False", not the lowercase text
        // Boolean.toString would give.
        properties.put("Giphy Command", isGiphyCommand ? "True" : "False");
        sendEvent("Tap GIF button", properties);
    }

    /**
     * Sending a GIF and searching for one carry the same two keys and differ only in the event
     * name.
     */
    public static void sendSendGifEvent(String source, String searchTerm) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Source", source);
        properties.put("Search Term", searchTerm);
        sendEvent("Send GIF", properties);
    }

    public static void sendSearchForGifEvent(String source, String searchTerm) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Source", source);
        properties.put("Search Term", searchTerm);
        sendEvent("Search for GIF", properties);
    }

    /**
     * Produces the same event name and "via" key as sendAddedTagsToPostEvent.
     */
    public static void sendAddTagToPost(String eventName) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", eventName);
        sendEvent("Added Tags To Post", properties);
    }

    /**
     * The argument is stored under the key "in".
     */
    public static void sendOpenedPost(String eventName) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("in", eventName);
        sendEvent("Opened Post", properties);
    }

    public static void sendTapInLeftMenuEvent(String value) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Type", value);
        sendEvent("Tap In Left Menu", properties);
    }

    /**
     * Both properties are fixed, so every skip is reported as coming from the Getting Started
     * splash.
     */
    public static void sendSkipInviteTeammates() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", "Getting Started");
        properties.put("view", "Invite Teammates Splash");
        sendEvent("Skip Invite Teammates", properties);
    }

    /**
     * Uses the one-argument sendEvent, so the event carries no properties.
     */
    public static void sendTapOnNotificationsEvent() {
        sendEvent("Tap On Notifications");

    }

    public static void sendTapOnStarredEvent() {
        sendEvent("Tap On starred posts");
    }

    public static void sendTapInSettingsEvent(String value) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Type", value);
        sendEvent("Tap In Settings", properties);
    }

    public static void sendClickBackToPostEvent(String entryPoint) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", entryPoint);
        sendEvent("Click Back To Post", properties);
    }

    /**
     * Maps walkthrough steps 1 to 5 to screen labels, so step 3 gives "Annotation Conversation".
     */
    public static void sendGettingStartedViewsTapEvent(int step) {
        HashMap<String, String> properties = new HashMap<String, String>();
        switch (step) {
            case 1:
                properties.put("Type", "NewsFeed");
                break;
            case 2:
                properties.put("Type", "Annotation");
                break;
            case 3:
                properties.put("Type", "Annotation Conversation");
                break;
            case 4:
                properties.put("Type", "Updated Newsfeed");
                break;
            case 5:
                properties.put("Type", "Notification Screen");
                break;
        }
        // For a step outside 1 to 5 nothing is put, yet the event is still sent with an empty map.
        sendEvent("Walkthrough Swipe", properties);

    }

    public static void sendOpemAutoGenWelcFilePost(String fileName) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("File Name", fileName);
        sendEvent("Open Auto Gen Welcome File", properties);
    }

    public static void sendTapInviteUserEvent(int value, String entryPoint) {
        HashMap<String, String> properties = new HashMap<String, String>();
        // Integer.toString writes the count as decimal text, so 0 becomes "0".
        properties.put("count", Integer.toString(value));
        properties.put("via", entryPoint);
        sendEvent("Tap Invite User", properties);
    }

    public static void sendResourceAttachedEvent() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", "Local");
        sendEvent("Resource Attached", properties);
    }

    /**
     * Records where the bookmarklet was used, under the key "from".
     */
    public static void sendBookmarkletEvent(String from) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("from", from);
        sendEvent("Bookmarklet", properties);
    }

    /**
     * These keys use underscores, "File_type" and "From_app", and are sent exactly as spelled.
     */
    public static void sendAppLaunchThroughOpenInEvent(String fileType, String fromApp) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("File_type", fileType);
        properties.put("From_app", fromApp);
        sendEvent("App Launch Through Open-In", properties);
    }

    public static void sendClickExternalLinkEvent() {
        sendEvent("Click External Link");
    }

    public static void sendTapOnInviteEvent(String entryPoint) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", entryPoint);
        sendEvent("Tap On Invite", properties);
    }

    public static void sendTapOnInviteTeammateEvent(String source) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Using", source);
        properties.put("inviteTo", "Network");
        sendEvent("Tap On Invite Teammates", properties);
    }

    public static void sendAddTeammateToChatEvent(String source, String recipients) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("from", source);
        properties.put("Recipient", recipients);
        sendEvent("Add Teammate To Chat", properties);
    }

    public static void sendTapIntoTypeEmailFieldEvent(String source) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", source);
        sendEvent("Tap Into Type Email Field", properties);
    }

    /**
     * Each argument is stored as given under its key. email goes under "count" and invalid under
     * "count proposed", with no conversion.
     */
    public static void sendAddedUserToInvitationFieldEvent(String email, String invalid, String via, String type, String entryView) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("count", email);
        properties.put("count proposed", invalid);
        properties.put("Using", via);
        properties.put("Type", type);
        properties.put("via", entryView);
        sendEvent("Added User To Invitation Field", properties);
    }

    public static void sendReadDeviceContactsEvent(int contactCount, long timeTakenToReadFromPhone, long timeTakenToMakeLocalDBOp) {
        Map<String, String> params = new HashMap<>();
        // Both durations get a " ms" suffix, so 250 becomes "250 ms", and the contact count
        // becomes plain decimal text.
        params.put("Read From Device Time", timeTakenToReadFromPhone +" ms");
        params.put("Process Time At Client", timeTakenToMakeLocalDBOp +" ms");
        params.put("Total Contacts", "" + contactCount);
        sendEvent("Read Device Contacts", params);


    }

    /**
     * The Boolean works as three states: null leaves "Published" out, true gives "Edited" and
     * false gives "Original".
     */
    public static void sendCommentedEvent(String via, String with, Boolean edited) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", via);
        properties.put("with", with);
        // Checking for null first matters because unboxing a null Boolean in the conditional would
        // throw NullPointerException.
        if (edited != null) {
            properties.put("Published", edited ? "Edited" : "Original");
        }
        sendEvent("Commented", properties);
    }

    /**
     * This overload forwards a prebuilt event. The String overload below builds a different event
     * named "Tap On Chat Options".
     */
    public static void sendTapOnChatOptionsEvent(MixPanelEvent event) {
        MixPanelEventSender.sendMixPanelEvent(event);
    }

    public static void sendStartChatEvent(String entryPoint) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("via", entryPoint);
        addClient(properties);
        sendEvent("Start Chat", properties);

    }

    public static void sendChatSendMessageEvent() {
        sendEvent("Chat Send Message");
    }

    public static void sendOpenChatsListEvent() {
        sendEvent("Open Chats List");
    }

    /**
     * Leaving a chat is reported as a "Tap On Chat More Options" event of type "Leave Group", not
     * as its own event name.
     */
    public static void sendLeaveChatEvent() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Type", "Leave Group");
        sendEvent("Tap On Chat More Options", properties);
    }

    public static void sendTapOnChatOptionsEvent(String value) {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("Type", value);
        sendEvent("Tap On Chat Options", properties);
    }

    /**
     * Forwards an event the caller has already built. The two-argument overload builds one from a
     * name and a "from" value.
     */
    public static void sendInAppChatNotificationEvent(MixPanelEvent event) {
        MixPanelEventSender.sendMixPanelEvent(event);
    }

    public static void sendInAppChatNotificationEvent(String eventName, String from) {
        Map<String, String> params = new HashMap<>();
        params.put("from", from);
        sendEvent(eventName, params);
    }

    public static void sendTapOnTeammateEvent() {
        sendEvent("Tap On Teammate");
    }

    public static void sendViewAboutTeammateEvent() {
        HashMap<String, String> properties = new HashMap<String, String>();
        addClient(properties);
        sendEvent("View About Teammate", properties);
    }

    /**
     * Sends the caller's name, email and id values as given, with no Client stamp.
     */
    public static void sendTapCallTeammate(String userName, String email, String userId, String via) {

        Map<String, String> properties = new HashMap<>();
        properties.put("via", via);
        properties.put("User Name", userName);
        properties.put("Email", email);
        properties.put("User ID", userId);
        sendEvent("Tap Call Teammate", properties);

    }

    public static void sendSearchForTeammatesEvent() {
        sendEvent("Search For Teammates");

    }

    public static void sendTapOnChatMore(MixPanelEvent event) {
        MixPanelEventSender.sendMixPanelEvent(event);
    }

    /**
     * The recent-emoji and emoji-bar pin and unpin events each carry only the Client property.
     */
    public static void sendTapOnRecentEmoji() {
        HashMap<String, String> params = new HashMap<String, String>();
        addClient(params);
        sendEvent("Tap On Recent Emoji", params);
    }

    public static void sendPinEmojiBar() {
        HashMap<String, String> params = new HashMap<String, String>();
        addClient(params);
        sendEvent("Pin Emojibar", params);
    }

    public static void sendUnpinEmojiBar() {
        HashMap<String, String> params = new HashMap<String, String>();
        addClient(params);
        sendEvent("Unpin Emojibar", params);
    }

    /**
     * "from" is always "Chats View", since chat search starts from that screen.
     */
    public static void sendSearchForChatsEvent() {
        Map<String, String> params = new HashMap<>();
        params.put("from", "Chats View");
        sendEvent("Search For Chats", params);
    }

    public static void sendTapOnChatsSearchResult(String chatType, String searchTerm) {
        Map<String, String> params = new HashMap<>();
        params.put("Chat Name", chatType);
        params.put("Chat ID", searchTerm);
        sendEvent("Tap On Chats Search Result", params);
    }

    public static void sendTapOnPhoneNumber() {
        sendEvent("Tap On Phone Number");
    }

    public static void sendApplyChatsSearch() {
        sendEvent("Apply Chats Search");
    }

    public static void sendClearChatsSearch() {
        sendEvent("Clear Chats Search");
    }

    /**
     * The cancel and allow events for carrier calls both fix "from" to "Chat" and differ only in
     * the event name.
     */
    public static void sendCancelCarrierBasedCalls() {
        Map<String, String> params = new HashMap<>();
        params.put("from", "Chat");
        sendEvent("Cancel Carrier Based Calls", params);
    }

    public static void sendAllowCarrierBasedCalls() {
        Map<String, String> params = new HashMap<>();
        params.put("from", "Chat");
        sendEvent("Allow Carrier Based Calls", params);
    }

    public static void sendRetryToFailedMessageEvent(boolean isTextMessage) {
        HashMap<String, String> params = new HashMap<>();
        // The flag picks "Text" when true and "File" when false; the delete event below uses the
        // same mapping.
        params.put("Chat Message Type", isTextMessage ? "Text" : "File");
        sendEvent("Retry a Failed Chat Message", params);
    }

    public static void sendDeletedMessageEvent(boolean isTextMessage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Chat Message Type", isTextMessage ? "Text" : "File");
        sendEvent("Tap Delete Failed Chat Message", params);
    }

    public static void sendRetryAllEvent(int count) {
        Map<String, String> params = new HashMap<>();
        // The retry count becomes decimal text, so 5 becomes "5".
        params.put("count", count + "");
        sendEvent("Retry All Failed Chat Messages", params);
    }

    public static void sendOpenWelrelorLinkInChatEvent() {
        sendEvent("Open Convo Link In Chat");
    }

    public static void sendPostCancelTapEvent(String from) {
        Map<String, String> params = new HashMap<>();
        params.put("from", from);
        sendEvent("Post Cancel Tap", params);
    }

    public static void sendRetryAFailedPostEvent() {
        sendEvent("Retry A Failed Post");
    }

    public static void sendTapUnsentChatMessageOption(boolean isP2P) {
        HashMap<String, String> params = new HashMap<>();
        // true is reported as "P2P" and false as "Group".
        params.put("Chat Type", isP2P ? "P2P" : "Group");
        sendEvent("Tap Unsent Chat Message Option", params);
    }

    /**
     * The argument is the event name itself, and the only property is the fixed "Using" = "Getting
     * Started".
     */
    public static void sendSignUpInTapEvent(String teamNameSubmitAttempt) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Using", "Getting Started");
        sendEvent(teamNameSubmitAttempt, params);
    }

    public static void sendTapOnGoEvent(String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", source);
        sendEvent("Tap Go", params);
    }

    public static void sendSearchedOnMobileEvent(String source) {
        Map<String, String> params = new HashMap<>();
        // This key is the capitalized "Via", and keys are sent exactly as spelled.
        params.put("Via", source);
        sendEvent("Searched On Mobile", params);
    }

    public static void sendTapOnSearchFilterEvent() {
        // Passing null explicitly gives the same result as the one-argument sendEvent: no
        // properties are set.
        sendEvent("Tap On Search Filter", null);
    }

    public static void sendTapOnSearchEvent() {
        sendEvent("Tap On Search", null);
    }

    public static void sendTapInSearchFilterEvent(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("Type", type);
        sendEvent("Tap In Search Filter", params);
    }

    public static void sendModifySearchResultEvent(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("Type", type);
        sendEvent("Modify Search Result", params);
    }

    public static void sendAddedTagsToPostEvent(String via) {
        Map<String, String> params = new HashMap<>();
        params.put("via", via);
        sendEvent("Added Tags To Post", params);
    }

    public static void sendTapCancelSearchFilterEvent() {
        sendEvent("Tap Cancel Search Filter", null);
    }

    public static void sendUserFilteredByPostEvent() {
        sendEvent("User Filtered By Post Type", null);
    }

    public static void sendPullRefreshOnNewsFeedEvent() {
        sendEvent("Pull Refresh On Newsfeed", null);
    }

    public static void sendTapCreatePostEvent() {
        sendEvent("Tap Create Post", null);
    }

    public static void sendTapAndHoldCopyChatEvent(){
        sendEvent("Tap And Hold To Copy Chat Message");
    }

    public static void sendFeedBannerDisplayEvent(boolean showingCameraBanner) {
        // The flag picks between two event names, and both carry only the Client property.
        String eventName = showingCameraBanner ? "Camera Banner Display" : "Link Banner Display";
        HashMap<String, String> properties = new HashMap<String, String>();
        addClient(properties);
        sendEvent(eventName, properties);
    }

    /**
     * The caller's string is used as the event name, with Client as its only property.
     */
    public static void sendSnippetTooltipEvent(String snippetTooltipEvent) {
        HashMap<String, String> properties = new HashMap<String, String>();
        addClient(properties);
        sendEvent(snippetTooltipEvent, properties);
    }

    /**
     * This and the remaining methods send fixed event names with no properties.
     */
    public static void sendDeletedPostEvent() {
        sendEvent("Deleted Post");
    }

    public static void sendClickDoneInPostViewerEvent() {
        sendEvent("Click Done In Post Viewer");
    }

    public static void sendClickMArkAllAsReadEvent() {
        sendEvent("Click Mark All As Read");
    }

}
