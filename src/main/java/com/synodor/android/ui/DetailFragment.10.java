package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.EmailOptionDataModel;
import com.synodor.android.emailIntegtration.model.EmailOptionsRequestModel;
import com.synodor.android.emailIntegtration.model.ResendEmailRequestModel;
import com.synodor.android.emailIntegtration.model.ResendOptionDataModel;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.NoteManagerCallback;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.file.File;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one resource, identified by resourceId. Of the many listener callbacks, only
 * connectivity changes, group updates and group readiness act here; the rest are empty.
 */
public class DetailFragment extends ConvoBaseFragment implements FeedManagerListener, UserManagerCallback, GroupManagerListener,
        ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener,RewardsBadgeView.OnRewardTouchListener
{
    private boolean scrollToComments = false;
    private boolean hasAnimated = false;
    private boolean shouldAnimateClosing = true;
    private int contentHeight = 0;
    /**
     * Starts empty rather than null, so the null checks on it pass before it is assigned.
     */
    protected String resourceId = "";
    protected Activity parentActivity;
    FeedItem feedItem = null;
    protected CommentBox commentBox;
    protected ListView detailListView;
    protected DetailAdapter detailAdapter;
    private ConnectivityStatusStrip connectivityStatusStrip;
    public AnimationData animationData;
    EmailIntegrationManager emailIntegrationManager;
    Context context;

    /**
     * Geometry and origin of the view the detail screen opens from. The first constructor sets the
     * strip and carousel heights but leaves isFilteredSearch false. The second sets
     * isFilteredSearch but leaves both heights at 0.
     */
    public static class AnimationData
    {
        public int orientation;
        public int sharedViewResourceId;
        public int screenLocationX;
        public int screenLocationY;
        public int width;
        public int height;
        public int commentsHeight;
        public boolean isOpeningFromComment;
        public boolean isFromMainFeed;
        public boolean isFilteredSearch;
        public int commentsStripHeight;
        public int crousalHeight;

        public AnimationData(int orientation, int sharedViewResourceId, int screenLocationX, int screenLocationY, int width, int height, int commentsHeight, int commentsStripHeight, int crousalHeight, boolean isOpeningFromComment, boolean isFromMainFeed)
        {
            this.orientation = orientation;
            this.sharedViewResourceId = sharedViewResourceId;
            this.screenLocationX = screenLocationX;
            this.screenLocationY = screenLocationY;
            this.width = width;
            this.height = height;
            this.commentsHeight = commentsHeight;
            this.commentsStripHeight = commentsStripHeight;
            this.crousalHeight = crousalHeight;
            this.isOpeningFromComment = isOpeningFromComment;
            this.isFromMainFeed = isFromMainFeed;
        }
        /**
         * Here commentsStripHeight and crousalHeight stay 0 unless set later.
         */
        public AnimationData(int orientation, int sharedViewResourceId, int screenLocationX, int screenLocationY, int width, int height, int commentsHeight, boolean isOpeningFromComment, boolean isFromMainFeed,boolean isFilteredSearch)
        {
            this.orientation = orientation;
            this.sharedViewResourceId = sharedViewResourceId;
            this.screenLocationX = screenLocationX;
            this.screenLocationY = screenLocationY;
            this.width = width;
            this.height = height;
            this.commentsHeight = commentsHeight;
            this.isOpeningFromComment = isOpeningFromComment;
            this.isFromMainFeed = isFromMainFeed;
            this.isFilteredSearch = isFilteredSearch;
        }
        public int getCommentsStripHeight(){return commentsStripHeight;}
        public void setCommentsStripHeight(int height){this.commentsStripHeight = height;}
        public int getCrousalHeight(){return crousalHeight;}
        public void setCrousalHeight(int height){this.crousalHeight = height;}
        public boolean isFromMainFeed()
        {
            return this.isFromMainFeed;
        }
        public void setIsFromMainFeed(boolean isFromMainFeed)
        {
            this.isFromMainFeed = isFromMainFeed;
        }
        public boolean isOpeningFromComment()
        {
            return this.isOpeningFromComment;
        }
        public int getOrientation()
        {
            return this.orientation;
        }
        public int getCommentsHeight()
        {
            return this.commentsHeight;
        }
        public boolean getIsOpeningFromComment() { return this.isOpeningFromComment; }
        public void setIsOpeningFromComment(boolean isOpeningFromComment) { this.isOpeningFromComment = isOpeningFromComment; }
        public void setCommentsHeight(int commentsHeight)
        {
            this.commentsHeight = commentsHeight;
        }
        public void setOrientation(int orientation)
        {
            this.orientation = orientation;
        }
        public int getSharedViewResourceId()
        {
            return this.sharedViewResourceId;
        }
        public void setSharedViewResourceId(int sharedViewResourceId) { this.sharedViewResourceId = sharedViewResourceId; }
        public boolean isFilteredSearch() { return this.isFilteredSearch; }
        public int getScreenLocationX()
        {
            return screenLocationX;
        }
        public void setScreenLocationX(int screenLocationX) { this.screenLocationX = screenLocationX; }
        public int getScreenLocationY()
        {
            return screenLocationY;
        }
        public void setScreenLocationY(int screenLocationY) { this.screenLocationY = screenLocationY; }
        public int getWidth()
        {
            return width;
        }
        public void setWidth(int width) { this.width = width; }
        public int getHeight()
        {
            return height;
        }
        public void setHeight(int height) { this.height = height; }
    }

    /**
     * Exposed to the detail WebView so the page can report its content height.
     */
    public class JavaScriptInterface
    {
        @JavascriptInterface
        public void resize(final float height)
        {
            // Called from the page's JavaScript, not on the main thread. The height arrives in CSS
            // pixels and is scaled by screen density, then truncated: 500 at density 2.0 gives
            // 1000, and 300.7 at 1.5 gives 451.
            contentHeight = (int) (height * getResources().getDisplayMetrics().density);
            //this gets called multiple times and is breaking the scroll position so only update it if the list view isn't scrolling/smooth scrolling
            if (detailListView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
            {
                detailAdapter.setContentWebViewHeight(contentHeight);
            }

            // The height is stored on the cached detail even while the list is scrolling. This
            // line needs a detail cached for resourceId, since the result is used without a null
            // check.
            DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
            detailResponse.setDetailWebViewHeight(contentHeight);
        }
    }

    public void laodCache(boolean loadCache)
    {
        if(commentBox!=null)
            commentBox.loadCache(loadCache);
    }

    public void saveCache(boolean saveCache)
    {
        if(commentBox!=null)
        {
            commentBox.saveCache(saveCache);
            // The draft is written to disk only when a detail is cached for resourceId. It is
            // keyed by that detail's resource id and keeps both the text and the attachments.
            // commentBox.saveCache runs first either way.
            DetailResponse DetailItem = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
            if (DetailItem != null)
            {
                ConvoInstanceFactory.getInstance(parentActivity).getCommentDiskManager().putComment(DetailItem.getResourceId(), commentBox.getCommentCompleteString(), commentBox.getAttachmentFiles());
            }
        }
    }

    @Override
    public void usersInvited(UserManager userManager, int successCount, int failCount)
    {
    }

    @Override
    public void feedItemsChanged()
    {
    }

    @Override
    public void onUnreadFeedCountUpdate(int unreadCount)
    {
    }

    @Override
    public void onMuteUpdateFailure(DetailResponse itemDetail)
    {
    }

    @Override
    public void onStarUpdateFailure(DetailResponse itemDetail)
    {
    }

    @Override
    public void onLikeSuccess(DetailResponse updatedItem)
    {
    }

    @Override
    public void onLikeUsersLoaded(String itemID, ArrayList<String> userIDs)
    {
    }

    protected boolean showCardLayout()
    {
        return true;
    }

    @Override
    public void feedItemsReceivedOnLogin(List<FeedItem> feedItems, Map<String, User> updatedUsers, Map<String, Group> updatedGroups, List<PinnedContent> pinnedContents)
    {
    }

    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> list, List<Group> list1, List<Group> list2, String message)
    {
    }

    @Override
    public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean isConnected)
    {
        super.connectionStatusChanged(networkConnectivityManager, isConnected);
        // The strip is visible only while offline. connectivityStatusStrip must be set before the
        // first connectivity callback.
        connectivityStatusStrip.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    public String getResourceId()
    {
        return resourceId;
    }

    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> list)
    {
    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> list)
    {
    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> list, boolean success)
    {
    }

    @Override
    public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> updated, List<Group> deleted, String message)
    {
        // A non-null message alone triggers a refresh, even when all three lists are empty. The
        // lists themselves must be non-null.
        if(message!=null||!added.isEmpty()||!updated.isEmpty()||!deleted.isEmpty())
        {
            updateUi();
        }
    }

    @Override
    public void onSharingInfoUpdated(DetailResponse itemDetail)
    {
    }

    @Override
    public void didReady(GroupManager groupManager)
    {
        // The UI is always refreshed once the group manager is ready.
        updateUi();
    }

    @Override
    public void groupsRefreshed(boolean success)
    {
    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String resourceId, Map<String, PotentialMember> joinRequests, boolean success)
    {
    }

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String joinId, boolean success)
    {
    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String groupID, boolean success, String errorCode)
    {
    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupID, String groupIdTobeDeleted, boolean success)
    {
    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String resourceId, boolean success)
    {
    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupID, boolean success, GroupDetailUpdateRequest detailRequest)
    {
    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail)
    {
    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String resourceId, boolean success)
    {
    }

    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group group)
    {
    }

    @Override
    public void groupCreateFailure(GroupManager groupManager, int placeholderId)
    {
    }

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail)
    {
    }

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> list, List<Contact> list1)
    {
    }

    @Override
    public void onFeedManagerBadAuth()
    {
    }

    @Override
    public void willSynchronizeUsersPresence(UserManager userManager)
    {
    }

    @Override
    public void didSynchronizeUsersPresence(UserManager userManager)
    {
    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager userManager, String serverPresenceTime)
    {
    }

    @Override
    public void userIndexDidChange(UserManager userManager, int index, int count)
    {
    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> list, List<User> list1, List<User> list2, String message)
    {
    }

    @Override
    public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse response)
    {
    }

    @Override
    public void userInfoCallFailed(UserManager userManager, String message)
    {
    }

    @Override
    public void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel response)
    {
    }

    @Override
    public void userCustomInfoCallFailed(UserManager userManager, String message)
    {
    }

    @Override
    public void loginUserUpdated(User loginUser)
    {
    }

    @Override
    public void userManagerDidDisconnect(UserManager userManager)
    {
    }

    @Override
    public void presenceDidChange(UserManager userManager, User user)
    {
    }

    @Override
    public void handleIsReplyEmailLink(TextView textView, String link)
    {
    }

    @Override
    public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double speed)
    {
    }

    @Override
    public void onConversationStatusLoaded(String conversationId, PostCommentStatusResponseData statusData)
    {
    }

    public void refreshDetails()
    {
    }

    protected void handleFocusOnCommentBox()
    {

    }

    protected boolean isDetailView()
    {
        return true;
    }

    protected String getTitleText()
    {
        return "";
    }

    protected String getLoadMoreText()
    {
        return "Load more comments";
    }

    @Override
    public boolean shouldAnimateOpening()
    {
        // The opening animation plays only when no AnimationData was supplied and the fragment is
        // not yet added. Setting AnimationData turns it off.
        return animationData == null && !isAdded();
    }

    @Override
    public boolean shouldAnimateClosing()
    {
        return shouldAnimateClosing;
    }

    @Override
    public FragmentAnimationType getFragmentAnimationType()
    {
        // Only the opening is animated by type. Closing is still controlled by
        // shouldAnimateClosing.
        return FragmentAnimationType.OnlyOpen;
    }

    public void dontAnimate()
    {
        // Marks the animation as already run. Nothing in this class clears the flag again.
        hasAnimated = true;
    }

    public boolean isScrollToComments()
    {
        return scrollToComments;
    }

    public void setScrollToComments(boolean shouldScroll)
    {
        scrollToComments = shouldScroll;
    }


    public AnimationData getAnimationData()
    {
        return animationData;
    }

    public void setAnimationData(AnimationData data)
    {
        animationData = data;
    }

    public void scrollBottom()
    {
        // Rows stack from the bottom only when the visible range spans more rows than the list
        // holds; otherwise they stack from the top.
        if (detailListView.getLastVisiblePosition() - detailListView.getFirstVisiblePosition() > detailListView.getCount()) {
            detailListView.setStackFromBottom(true);
        } else {
            detailListView.setStackFromBottom(false);
        }
        // Select the last item after a short delay, then once more after the next layout pass
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty adapter is skipped, since it would make the target position -1.
                // detailAdapter is read before the detailListView check, so it must already be
                // set.
                if (detailAdapter.getCount() > 0 && detailListView != null) {

                    detailListView.clearFocus();
                    // The count comes from the list view's own adapter, so the index is the last
                    // row the list holds.
                    int total = detailListView.getAdapter().getCount() - 1;
                    detailListView.setSelection(total);
                    detailListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The position is read again after the next layout, since the row
                            // count may have changed in the meantime.
                            detailListView.setSelection(detailListView.getAdapter().getCount() - 1);
                        }
                    });
                }
            }
        },400);
    }

    public void HideSpinner() {

        Toast.makeText(getContext(),"done",Toast.LENGTH_LONG).show();
    }


    public void showSpinner() {

        Toast.makeText(getContext(),"uploading....",Toast.LENGTH_LONG).show();
    }

    public interface  UIUpdatedCallBack {
        void  uiUpdated();
    }

    /**
     * Each call registers a new NoteManagerCallback with the note manager. Only file abort,
     * failure, success and progress events act; the rest are empty.
     */
    private void FeedStatus() {

        NoteManagerCallback noteManagerCallback   =  new NoteManagerCallback() {
            @Override
            public void onNotePostStart(ConvoObject convo) {

            }

            @Override
            public void onNotePostSuccess(ConvoObject convo, boolean class_code_used) {

            }

            @Override
            public void onNotePostFailure(ConvoObject convo) {

            }

            @Override
            public void onFileUploadStart(File file, ConvoObject convo) {

            }

            @Override
            public void onFileUploadAbort(File file, ConvoObject convo) {

                // Abort, failure and success all end the upload state the same way.
                FeedUploadEnded();
            }

            @Override
            public void onFileUploadFailure(File file, ConvoObject convo) {

                FeedUploadEnded();

            }

            @Override
            public void onFileUploadSuccess(File file, ConvoObject convo) {
                FeedUploadEnded();
            }

            @Override
            public void onFileProgressUpdate(File file, float progress, List<File> attachments, ConvoObject convo) {

                // Progress is ignored until the fragment has an activity and a resource id.
                if (parentActivity != null && resourceId != null)
                {
                    DetailResponse DetailItem = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
                    PutNote note;
                    if (convo instanceof PutLink)
                    {
                        // Link posts never start the upload state.
                        return;
                    }
                    else
                    {
                        // Any convo that is not a PutLink is cast to PutNote, so this callback
                        // expects only those two types. Another type would throw
                        // ClassCastException.
                        note = (PutNote) convo;
                    }

                    if (DetailItem != null && note != null && note.getItemId()!=null)
                    {
                        // The upload state is started only when the progress belongs to the item
                        // shown here, matched by item id. The cached detail's item id must be
                        // non-null for this comparison.
                        if (DetailItem.getItemId().equals(note.getItemId()))
                        {
                            FeedUploadStarted();
                        }
                    }
                }

            }

            @Override
            public void onPollPostSuccess(ConvoObject convo) {

            }
        };

        ConvoInstanceFactory.getInstance(getActivity()).getNoteManager().registerListener(noteManagerCallback);

}

    private PostCommentData replyEmailPostCommentData(Conversation comment)
    {
        // The sender must resolve to a known user, since its id is read without a check. The reply
        // keeps the comment's uid as the conversation id and carries the comment's files.
        User fromUser = ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(comment.getFromUser());
        PostCommentData commentObj = getNotePostCommentData(false);
        commentObj.setConversationID(comment.getUid());
        commentObj.setReplyTo(fromUser.getUserId());
        commentObj.setConversationFiles(comment.getFiles());
        return commentObj;
    }

    final void confirmationDialog(String questionText, String title, String yesButtonText, String cancelButtonText, final String method, final EmailOptionsRequestModel emailOptionsRequestModel){
        // Only which == 3 sends a request, and only for the delete or spam method; any other
        // method just dismisses. 1 and every other value of which also just dismiss.
        AlertDialog dialog = DialogsUtil.buildAlertDialog(getContext(), title, questionText,
                new DialogsUtil.DialogButtons(cancelButtonText, null, yesButtonText){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch(which)
                {
                    case 3:
                        if (method.equals(Methods.DELETE_EMAIL_METHOD)){
                            emailIntegrationManager.sendEmailSelectedOptionRequest(emailOptionsRequestModel, Methods.DELETE_EMAIL_METHOD);
                        }else if(method.equals(Methods.SPAM_EMAIL_METHOD)){
                            emailIntegrationManager.sendEmailSelectedOptionRequest(emailOptionsRequestModel, Methods.SPAM_EMAIL_METHOD);
                        }
                        dialog.dismiss();
                        break;

                    case 1:
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
        // The button is tinted after show(), because an AlertDialog's buttons exist only once it
        // has been shown; before that getButton returns null.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));

    }


    /**
     * Shows an uploading comment straight away as a blurred placeholder and counts it. A comment
     * already in the list (by equals) returns early, so it is neither blurred nor counted twice.
     * When the detail has no conversation list, the comment is still blurred and the count still
     * rises, for example from 4 to 5.
     */
    private void filesPreviewWhileUploading(DetailResponse detailResponse, Conversation localComment)
    {
        if(detailResponse!=null)
        {
            DetailConversationResponse commentDetail = detailResponse.getConversations();
            if(commentDetail!=null)
            {
                List<Conversation> comments = commentDetail.getComments();
                if(comments!=null)
                {
                    for (Conversation c : comments)
                    {
                        // Already shown: leave the list and the count as they are
                        if (comments != null && comments.size() > 0 && c.equals(localComment))
                        {
                            return;
                        }
                    }
                    comments.add(localComment);

                }
            }
            localComment.setBlurred(true);
            detailResponse.setConversationsCount(detailResponse.getCommentCount() + 1);

        }
    }

    /**
     * Reverses filesPreviewWhileUploading. The count drops by one even when the comment was not in
     * the list or there was no list, for example from 5 to 4.
     */
    private void  deleteItemOnFail(DetailResponse detailResponse, Conversation localComment)
    {
        if(detailResponse != null)
        {
            DetailConversationResponse commentDetail = detailResponse.getConversations();
            if(commentDetail != null)
            {
                List<Conversation> comments = commentDetail.getComments();
                if(comments != null)
                {
                    comments.remove(localComment);
                }
            }
            detailResponse.setConversationsCount(detailResponse.getCommentCount() - 1);
        }
    }

    /**
     * Returns null when resourceId is null, so callers must handle a null request. Uses this
     * fragment's resourceId, not a comment's.
     */
    final EmailOptionsRequestModel createEmailOptionsObj(String webhookId){

        EmailOptionsRequestModel optionsRequestModel = null;
        if (resourceId != null){
            optionsRequestModel = new EmailOptionsRequestModel();
            EmailOptionDataModel data = new EmailOptionDataModel();
            data.setResource_id(resourceId);
            data.setWebhook_id(webhookId);
            optionsRequestModel.setData(data);
        }
        return optionsRequestModel;
    }

    /**
     * The comment's uid becomes the resource id and the webhook comes from feedItem. feedItem must
     * be non-null whenever comment is.
     */
    private EmailOptionsRequestModel createEmailOptionsObjFromComment(FeedItem feedItem, Conversation comment){
        EmailOptionsRequestModel obj = null;
        if (comment != null){
            obj = new EmailOptionsRequestModel();
            EmailOptionDataModel data = new EmailOptionDataModel();
            data.setResource_id(comment.getUid());
            data.setWebhook_id(feedItem.getWebhook_id());
            obj.setData(data);
        }
        return obj;
    }

    /**
     * Built only when the feedItem field is set. The resourceId parameter here shadows the field,
     * and it is the parameter that is sent.
     */
    final ResendEmailRequestModel createresendEmailRequestModel(String resourceId, String resourceType){
        ResendEmailRequestModel requestModel = null;
        if (feedItem != null){
            requestModel = new ResendEmailRequestModel();
            ResendOptionDataModel data  = new ResendOptionDataModel();
            data.setResource_id(resourceId);
            data.setResource_type(resourceType);
            requestModel.setData(data);
        }
        return requestModel;
    }

    /**
     * Same shape as createEmailOptionsObj(String), but keyed by the comment's uid. Returns null
     * for a null comment.
     */
    private EmailOptionsRequestModel createEmailOptionsObj(Conversation comment, String webhookId){
        EmailOptionsRequestModel optionsRequestModel = null;
        if (comment != null){
            optionsRequestModel = new EmailOptionsRequestModel();
            EmailOptionDataModel data = new EmailOptionDataModel();
            data.setResource_id(comment.getUid());
            data.setWebhook_id(webhookId);
            optionsRequestModel.setData(data);
        }
        return optionsRequestModel;
    }

}
