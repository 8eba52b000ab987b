package com.synodor.android;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.file.File;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemData;
import com.synodor.android.model.resource.link.LinkResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.poll.fragment.VotersPanelFragment;
import com.synodor.android.poll.model.TopVotersRequest;
import com.synodor.android.ptcl_group_member_loc.GroupMemberFullMapView;
import com.synodor.android.ptcl_group_member_loc.websocket.WebSocketAPI;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.LikesPanelFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.fragments.UserRewardsPanelFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.onboarding.OnBoardingLessAnimation;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pspdfkit.datastructures.TextSelection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback,
        ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener,
        FeedManagerListener,
        RTCNotificationManagerDelegate,
        PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnClickIndicator, StandardizedHashTagListner,
        DefaultViewCallback, OnEmailActionListener {

    /**
     * Single running instance used by the static helpers. Every static entry point does nothing,
     * or returns false, while it is null.
     */
    public static ConvoMain context = null;

    public static void changeActiveViewInTab(final Tab tab) {
        if (context != null) {
            context.changeActiveView(tab, false);
        }
    }
    public static void changeActiveViewInTab(final Tab tab, boolean clearStackWhenSwitched) {
        if (context != null) {
            context.changeActiveView(tab, clearStackWhenSwitched);
        }
    }

    public void changeActiveView(final Tab tab, boolean clearStackWhenSwitched) {
        // Compose is not a real tab. Selecting it opens the new-post screen and leaves the current
        // tab as it is.
        if (tab == Tab.Compose) {
            openNewPost(null);
        } else {
            if (clearStackWhenSwitched) {
                clearTabStack(tab, true);
            }

            // The tab change is driven by checking its radio button. A non-positive id, or no
            // radio group yet, leaves the selection unchanged.
            int radioButtonId = getRadioIdFromTabTag(tab);
            if (radioButtonId > 0 && radioGroup != null) {
                RadioButton tabRadioButton = radioGroup.findViewById(radioButtonId);
                tabRadioButton.setChecked(true);
            }
        }
    }

    public static void closeAllDrawers() {
        if (ConvoMain.context != null) {
            ConvoMain.context.closeDrawers();
        }
    }

    public void openImageInGallery(final String resourceId, final String fileId, final String thumbnailUrl, final String previewUrl,  boolean isChat, String title, boolean isShareClick, FileUtils.thumbnailType thumbType, String selectedCitemUid, String resourceType, boolean shouldDownloadEnabled, boolean shouldShareEnabled, Runnable runnable, int[] attachPosition, GalleryFragment.PositionRectProvider finishRect, boolean fullScreenMode, boolean skipCreationNewApi, int position, ChatMessage attachedChat) {

        FeedManager fm = ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();

        DetailResponse dr = fm.getItemDetail(resourceId);
        boolean isNoteResponse = false;
        boolean isLinkResponse = false;

        if (dr != null && dr instanceof NoteResponse) {
            NoteResponse nr = (NoteResponse) dr;
            if(nr.getFiles() != null && nr.getFiles().getFiles() != null) {
                isNoteResponse = true;
            }
        }
        if (dr != null && dr instanceof LinkResponse) {
            isLinkResponse = true;
        }
        // The second branch is taken only when the cached detail is a NoteResponse with a file
        // list, or a LinkResponse opened for a specific conversation (non-empty selectedCitemUid).
        // Everything else gets a synthetic one-image FeedItem built from the arguments.
        if(!isNoteResponse && (!isLinkResponse || TextUtils.isEmpty(selectedCitemUid))) {
            FeedItem feedItem = new FeedItem();
            feedItem.setConversationsCount(0);
            feedItem.setResourceId(resourceId);
            if (TextUtils.isEmpty(resourceType)) {
                if (isChat) {
                    resourceType = ResourceUtils.TYPE_CHAT;
                } else {
                    resourceType = ResourceUtils.TYPE_NOTE;
                }
            }

            feedItem.setResourceType(resourceType);
            feedItem.setData(new FeedItemData());
            feedItem.setFeedId("");

            File file = new File();
            file.setFileFormat("IMAGE");
            file.setThumbnailName(thumbnailUrl);
            file.setPreviewName(previewUrl);
            file.setId(fileId);
            file.setFileId(fileId);
            if(resourceType != null) {
                // resourceType must be a numeric string at this point. Integer.parseInt throws
                // NumberFormatException for any other value, including the defaults chosen above
                // if they are not numeric.
                file.setAppInstanceId(Integer.parseInt(resourceType));
            }else{
                file.setAppInstanceId(6);
            }

            if(TextUtils.isEmpty(selectedCitemUid)){
                if(feedItem.getData().getFiles() == null){
                    feedItem.getData().setFiles(new ArrayList<>());
                }
                feedItem.getData().getFiles().clear();
                feedItem.getData().getFiles().add(file);
            }else{
                file.setConversationUid(selectedCitemUid);
                // A deleted conversation gets no placeholder. The FeedItem then has no
                // conversations, and the file is attached nowhere.
                if(dr == null || !dr.isConversationDeleted(selectedCitemUid)) {
                    Conversation conversation = new Conversation();
                    conversation.setDummy(true);
                    conversation.setCitemUid(selectedCitemUid);
                    conversation.setFiles(new ArrayList<>());
                    conversation.getFiles().add(file);
                    feedItem.setConversations(new ArrayList<>());
                    feedItem.getConversations().add(conversation);
                }
            }

            openGallery(null, feedItem, fileId, true, isShareClick, thumbType, attachPosition, false, null, selectedCitemUid, shouldDownloadEnabled, shouldShareEnabled, runnable, fullScreenMode, null, null, null, finishRect, "", title);
        }else{
            List files = null;

            if(TextUtils.isEmpty(selectedCitemUid)) {
                // Reaching this with an empty selectedCitemUid means the branch condition held
                // through isNoteResponse, so the cast and both getFiles() calls are non-null here.
                files = ((NoteResponse)dr).getFiles().getFiles();
            }else{
                // Read file from conversations
                Conversation conversation = fm.getConversationWithId(resourceId, selectedCitemUid);
                // A placeholder is created only when the conversation is neither cached nor
                // deleted. For a deleted one, files stays null and the lookup below is skipped.
                if(conversation == null && dr != null && !dr.isConversationDeleted(selectedCitemUid)){
                    conversation = new Conversation();
                    conversation.setDummy(true);
                    conversation.setCitemUid(selectedCitemUid);
                    if(dr.getConversations() == null){
                        dr.setConversations(new DetailConversationResponse());
                    }

                    if(dr.getConversations().getComments() == null){
                        dr.getConversations().setComments(new ArrayList<>());
                    }

                    // With skipCreationNewApi, the placeholder conversation still supplies the
                    // file list below. It is not added to the cached detail's comments, so the
                    // cache is left unchanged.
                    if(!skipCreationNewApi) {
                        dr.getConversations().getComments().add(conversation);
                    }
                }

                if(conversation != null){
                    if(conversation.getFiles() == null){
                        conversation.setFiles(new ArrayList<>());
                    }
                    files = conversation.getFiles();
                }
            }

            boolean isFileFound = false;
            ConvoFile files_gal = new ConvoFile();
            if(files != null) {
                int index = -1;
                // Stops at the first file whose id equals fileId. Every file in the list must have
                // a non-null file id and format. A null fileId never matches.
                for (ConvoFile file : (List<ConvoFile>) files) {
                    if (file.getFileId().equals(fileId)) {
                        files_gal = file;
                        isFileFound = true;
                        break;
                    }

                    if (file.getFileFormat().equals("IMAGE")) {
                        index++;
                    }
                }
            }

            if((files != null  && files.size() == 0)|| (isChat && !isFileFound)) {
                File newFile = new File();
                files_gal = newFile;
                newFile.setFileFormat("IMAGE");
                newFile.setThumbnailName(thumbnailUrl);
                newFile.setPreviewName(previewUrl);
                newFile.setId(fileId);
                newFile.setFileId(fileId);
                // Same default as in the first branch: chat or note depending on isChat.
                if (TextUtils.isEmpty(resourceType)) {
                    if (isChat) {
                        resourceType = ResourceUtils.TYPE_CHAT;
                    } else {
                        resourceType = ResourceUtils.TYPE_NOTE;
                    }
                }

                if (resourceType != null) {
                    // Same numeric requirement as in the first branch. Unlike there, a null
                    // resourceType leaves the app instance id unset.
                    newFile.setAppInstanceId(Integer.parseInt(resourceType));
                }

                if(!TextUtils.isEmpty(selectedCitemUid)){
                    newFile.setConversationUid(selectedCitemUid);
                }
            }

            FeedManager fmtemp = ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();
            // dr cannot be null in this branch, because both flags that lead here require a
            // non-null detail. The detail is reloaded before the gallery opens, using the cached
            // ids.
            fmtemp.loadDetail(dr.getFeedId(), dr.getResourceId(), dr.getResourceType());

            openGallery(dr.getResourceId(), dr.isChat(), fileId, isShareClick, thumbType, attachPosition, false, files_gal, selectedCitemUid, shouldDownloadEnabled, dr.getResourceType(), shouldShareEnabled, runnable, fullScreenMode, null, null, null, finishRect, "", null, skipCreationNewApi, position, title, attachedChat);

        }
    }
    public void startNewChat(String chatorUserId, boolean isExistingUser, List<String> initialChatTexts, List<String> initialAttachmentsPaths) {
        // The keyboard is hidden before the chat window opens. The window's own keyboard behaviour
        // comes from the createWithKeyboard argument.
        showHideKeyboad(false);
        openChatFragment(chatorUserId, false, isExistingUser, true, initialChatTexts, initialAttachmentsPaths, "", -1, null );
        changeActiveView(Tab.Chats, false);
    }
    public void startNewChat(String chatorUserId, boolean isExistingUser, List<String> initialChatTexts, List<String> initialAttachmentsPaths, String uidtoQuote, int docScrollY) {
        showHideKeyboad(false);
        openChatFragment(chatorUserId, false, isExistingUser, true, initialChatTexts, initialAttachmentsPaths, uidtoQuote, docScrollY, null);
        changeActiveView(Tab.Chats, false);
    }

    public static void openChatFragmentFromOtherWindow(String chatorUserId, boolean isExistingUser, String uidtoQuote, int docScrollY, ChatMessage attachedChat) {
        openChatFragmentFromOtherWindow(chatorUserId, isExistingUser, false, uidtoQuote, docScrollY, attachedChat);
    }

    public static void openChatFragmentFromOtherWindow(String chatorUserId, boolean isExistingUser, boolean isProfileButtonClicked, String uidtoQuote, int docScrollY, ChatMessage attachedChat) {
        // Ignored unless the application is in a valid state, so calls from other windows never
        // reach a half-initialised activity.
        if(isApplicationInValidState()){
            context.openChatFragment(chatorUserId, isExistingUser, false, isProfileButtonClicked, null, null, uidtoQuote, docScrollY, attachedChat);
        }
    }

    public void openChatFragment(String chatorUserId, boolean isExistingUser, boolean createWithKeyboard) {
        openChatFragment(chatorUserId, isExistingUser, createWithKeyboard, false, null, null, "", -1, null);
    }

    public void openChatFragment(String chatorUserId, boolean isExistingUser,
                                 boolean createWithKeyboard, boolean isProfileButtonClicked,
                                 List<String> initialChatTexts, List<String> initialAttachmentsPaths, String uidtoQuote, int docScrollY, ChatMessage attachedChat) {
        // The Chats stack is cleared so that the new chat window is pushed onto an emptied stack.
        clearTabStack(Tab.Chats, false);

        mChatWindowFragment = new ChatWindowFragment();
        if(isProfileButtonClicked){
            mChatWindowFragment.setShouldAnimateOpening(false);
        }
        mChatWindowFragment.setChatorUserId(chatorUserId, isExistingUser);
        // The destination tab is captured before the switch to Chats below. Moving this after
        // changeActiveView would record Chats itself.
        mChatWindowFragment.setClosingFragmentDestinationTab(getCurrentTab());
        mChatWindowFragment.setCreateWithKeyboard(createWithKeyboard);
        mChatWindowFragment.setInitialMessagesToSend(initialChatTexts, initialAttachmentsPaths);
        mChatWindowFragment.setReplyChatDetails(uidtoQuote, docScrollY, attachedChat);
        addAndShowFragmentInTab(mChatWindowFragment, Tab.Chats);

        // Switches tabs only when needed, so opening from within Chats does not re-trigger the tab
        // change.
        if (getCurrentTab() != Tab.Chats) {
            changeActiveView(Tab.Chats, false);
        }
    }

    public static void openGroupMemberFullMap(String groupId, WebSocketAPI websocketAPI){
        GroupMemberFullMapView fragment = GroupMemberFullMapView.Companion.newInstance();
        fragment.setIsBottomBarAllowed(false);
        fragment.setGroupId(groupId);
        // The socket is optional. Without one, the map view is shown with only the group id set.
        if(websocketAPI != null){
            fragment.setWebsocketAPI(websocketAPI);
        }
        addAndShowFragmentInCurrentTab(fragment);
    }

    public void hideSettingsPanel() {
        // Closes every drawer, not only the left one that closeDrawers targets.
        mDrawerLayout.closeDrawers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // An open left drawer is closed first, and that back press does nothing else.
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            }

            // Back pressed outside the feed view, with the onboarding overlay absent or hidden, is
            // consumed immediately. The actual navigation runs 100 ms later on the UI thread.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (!isCurrentViewFeed() && (mOnBoardingLessAnimation == null || !mOnBoardingLessAnimation.isVisible())) {

                    // Handle the back navigation on the UI thread after a short delay
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            UIUtils.safeRunOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    // An open new-post screen gets the back press first, before
                                    // any tab-stack navigation.
                                    if (currentNewPostfragment != null && currentNewPostfragment.isVisible()) {

                                        currentNewPostfragment.onBackPressed();
                                        return;
                                    }

                                    List<Fragment> currentStack = fragmentsStack.get(currentSelectedTabTag);
                                    // Pops within the current tab only while it holds more than
                                    // one fragment. A tab at its root, or with no stack, falls
                                    // back to the news feed tab.
                                    if (currentStack != null && currentStack.size() > 1) {
                                        navigateBack();
                                    } else {
                                        changeActiveView(Tab.NewsFeed, false);
                                    }
                                }
                            });
                        }
                    }, 100);

                    return true;
                }
                // From the feed view, back pauses the application instead of finishing the
                // activity. If that throws, the exception is swallowed and the key goes to the
                // default handling.
                try{
                    ConvoMain.pauseApplication(this);
                    return true;
                }catch (Exception e){}
            }
            return super.onKeyDown(keyCode, event);
        }
        // Auto-repeated back events from a held key are consumed so that one long press does not
        // navigate several times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() != 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isCurrentViewFeed(){
        if(currentNewPostfragment != null && currentNewPostfragment.isVisible()){
            return false;
        }

        // Counts as the feed only when the current fragment class is ConvoWebViewFragment and no
        // new-post screen is visible.
        if( getCurrentFragment() == ConvoWebViewFragment.class)
        {
            return true;
        }
        return false;
    }

    public boolean isCurrentNewPostFragment(){
        if(currentNewPostfragment != null && currentNewPostfragment.isVisible()){
            // Requires both that the new-post fragment is visible and that it is the one currently
            // in the main container.
            if (getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer) instanceof NewPostFragment) {
                return true;
            }
        }
        return false;
    }

    public void openCommentPanelView(String resourceIdToOpen, String itemCitemUid, boolean isConversationItem) {
        openCommentPanelView(resourceIdToOpen, itemCitemUid, null, isConversationItem, null, null, true, false, null, null, null, false);
    }
    public void openCommentPanelView(String resourceIdToOpen, String itemCitemUid, String commentReplyText, boolean hasFocusOnPostMsg, String query, String query_uid, boolean isAddingParticipant, boolean openForPaging, File file, ConvoFile convoFile, TextSelection pdfTextSelection, Boolean show_toolbar) {
        FeedManager fm = ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();
        DetailResponse dr = fm.getItemDetail(resourceIdToOpen);
        // Nothing opens when the detail is not cached. When the detail has no base feed item, a
        // minimal one with a null feed id is built from the resource id and type.
        if(dr != null){
            FeedItem feedItem = dr.getBaseFeedItem();
            if(feedItem == null){
                feedItem = new FeedItem();
                feedItem.setFeedId(null);
                feedItem.setResourceId(resourceIdToOpen);
                feedItem.setResourceType(dr.getResourceType());
            }

            openDetailViewWithFeedItem(feedItem, getCurrentTab(), openForPaging, query, null, itemCitemUid, commentReplyText, null, false, isAddingParticipant, file, convoFile, false, false, false, null, 3, null, pdfTextSelection, show_toolbar);
        }
    }

    public void applyStylesOnOverlay() {
        TextView menueText = findViewById(R.id.menue_overlay_text);
        StylesConfig.applyOverlayTextStyle(menueText);

        TextView inviteText = findViewById(R.id.invite_overlay_text);
        StylesConfig.applyOverlayTextStyle(inviteText);

        TextView composeText = findViewById(R.id.compose_overlay_text);
        StylesConfig.applyOverlayTextStyle(composeText);

        TextView chatText = findViewById(R.id.chat_overlay_text);
        StylesConfig.applyOverlayTextStyle(chatText);

        TextView notificationText = findViewById(R.id.notification_overlay_text);
        StylesConfig.applyOverlayTextStyle(notificationText);

        TextView tipTextHeading = findViewById(R.id.tip_text_heading);
        StylesConfig.applyOverlayTipTextStyle(tipTextHeading);
    }

    public void openLikesFragment(DetailResponse detailResponse, List<String> likesUsers, boolean isReaction, String reaction, String title) {
        openLikesFragment(detailResponse, likesUsers, isReaction, reaction, title, true, false);
    }

    public void openLikesFragment(DetailResponse detailResponse, List<String> likesUsers, boolean isReaction, String reaction, String title, boolean showLoader, boolean isFileLike) {
        openLikesFragment(detailResponse, likesUsers, isReaction, reaction, title, null, null, showLoader, isFileLike);
    }

    public void openLikesFragment(DetailResponse detailResponse, List<String> likesUsers,
                                  boolean isReaction, String reaction, String title,
                                  FeedItem bfeedItem,
                                  String likesCountLink) {
        openLikesFragment(detailResponse, likesUsers, isReaction, reaction, title, bfeedItem, likesCountLink, true, false);
    }

    public void openLikesFragment(DetailResponse detailResponse, List<String> likesUsers,
                                  boolean isReaction, String reaction, String title,
                                  FeedItem bfeedItem,
                                  String likesCountLink, boolean show_loader, boolean isFileLike) {
        LikesPanelFragment fragment = new LikesPanelFragment();
        fragment.setLikesCountLink(likesCountLink);
        fragment.setUserLikesInfo(likesUsers);
        fragment.setFeedItem(bfeedItem);
        fragment.setResourceId(title);
        fragment.setFileId(reaction);
        fragment.setShowLoader(show_loader);
        fragment.setIsBottomBarAllowed(false);
        fragment.setDetailResponse(detailResponse, reaction);
        fragment.setFileLikes(isFileLike);
        addAndShowFragmentInTab(fragment);
    }

    public void openTopVotersFragment(TopVotersRequest topVotersRequest){
        VotersPanelFragment fragment = new VotersPanelFragment();
        fragment.setTopVoters(topVotersRequest);
        addAndShowFragmentInTab(fragment);
    }

    public void openUserRewardsPanelFragment(String userId){
        UserRewardsPanelFragment userRewardsPanelFragment = new UserRewardsPanelFragment();
        Bundle bundle = new Bundle();
        bundle.putString(UserRewardsPanelFragment.USER_ID, userId);
        userRewardsPanelFragment.setArguments(bundle);
        userRewardsPanelFragment.setIsBottomBarAllowed(false);
        addAndShowFragmentInTab(userRewardsPanelFragment);
    }

    /**
     * Per-tab fragment stacks keyed by tab tag. They are static, so they are shared with the
     * static helpers and outlive any single instance.
     */
    public static Map<String, List<Fragment>> fragmentsStack = new HashMap<>();
    /**
     * Tag of the selected tab. It starts on the feed tab and is the key used to look up the
     * current stack in fragmentsStack.
     */
    public static String currentSelectedTabTag = "VIEW_FEEDS";

    private DrawerLayout mDrawerLayout;

    private ConvoWebViewFragment mFeedViewFragment = null;
    private ChatWindowFragment mChatWindowFragment = null;
    private OnBoardingLessAnimation mOnBoardingLessAnimation = null;
    private boolean mIsLoggedIn = false;
    private NewPostFragment currentNewPostfragment;

    public void closeDrawers(){
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Reports false whenever no instance exists, whatever the last login state was.
     */
    public static boolean isLoggedIn(){
        if(context != null){
            return context.mIsLoggedIn;
        }
        return false;
    }

    public void updateFeedCount(int count) {
        FeedManager fm = ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();
        fm.updateCounter(count);
    }

    public void resetFeedCounter(){
        // Requires the feed fragment to be set. With it still null, this throws
        // NullPointerException.
        mFeedViewFragment.resetFeedCounter();
    }

    public ConvoOptionsDialog downloadFile(String extension, String fileUrl, String fileName, String fileId, String fileSize, String isDownloadable, String isShareable, String finalFileName, boolean isImageFile, boolean showCopyButton, boolean showDetailButton, boolean downloadEverywhere, boolean isSharePdf, Callback downloadableCallback, boolean isDownloadableCallback, String resourceType, String fileFormat, boolean isImage, int resourceId, String appInstanceId, ChatMessage chatMessage) {
        return showDownloadDialog(null, extension, fileUrl, fileName, fileId, fileSize, isDownloadable, isShareable, finalFileName, isImageFile, showCopyButton, showDetailButton, downloadEverywhere, isSharePdf, downloadableCallback, isDownloadableCallback, resourceType, fileFormat, isImage, resourceId, appInstanceId, chatMessage);
    }

    public ConvoOptionsDialog downloadFile(FeedItem fitem, final String extension, final String fileUrl, final String fileName, final String fileId, final String fileSize, final String isDownloadable, final String isShareable, final String finalFileName, final boolean isImageFile, final boolean showCopyButton, final boolean showDetailButton, final boolean downloadEverywhere, final boolean isSharePdf, final Callback downloadCallback, final boolean isOpen, final String resourceType, final String fileFormat, final boolean isImage) {
        // This overload has no resource id, app instance id or chat message. It passes -1, an
        // empty string and null for them.
        return showDownloadDialog(fitem, extension, fileUrl, fileName, fileId, fileSize, isDownloadable, isShareable, finalFileName, isImageFile, showCopyButton, showDetailButton, downloadEverywhere, isSharePdf, downloadCallback, isOpen, resourceType, fileFormat, isImage, -1, "", null);
    }
}
