package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.managers.FeedItemMoreOptionsDialog;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.file.File;
import com.synodor.android.model.file.Files;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.welrelor.notification.StatusBarNotification;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class DetailFragment extends ConvoBaseFragment implements FeedManagerListener, UserManagerCallback, GroupManagerListener, ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener {

    public AnimationData animationData;

    private boolean openLikes = false;
    private String conversationToHighlight = null;
    private File markupFile;
    private String commentToScroll = null;
    private String replyCommentLink = null;
    private boolean hasAnimated;
    private ConvoFile annotationOnFile;
    private String snippetConversationId;
    private String commentSnippetConversationId;
    private String resourceType;
    private View bottomContainer;

    protected ListView detailListView;
    protected CommentBox commentBox;
    protected DetailAdapter detailAdapter;
    protected String resourceId = "";
    private ConvoLinkMovementMethod convoLinkMovementMethod;
    private String commentText;
    private String pendingSubResourceId;
    FeedItem feedItem = null;
    boolean isEditingComment = false;
    private View deletedView;
    FeedItemFile finalFile = null;
    EmailIntegrationManager emailIntegrationManager;

    public void openSubResource(final String subResourceId) {
        ConvoFile convoF = null;
        boolean isChat = false;
        // Without a highlighted conversation, note files are searched first and conversation files
        // only if no note file matched. With one, only that conversation is searched.
        if (TextUtils.isEmpty(this.conversationToHighlight)) {
            final DetailResponse dr = ConvoInstanceFactory.getInstance(context).getFeedManager()
                    .getItemDetail(resourceId);
            if (dr != null) {
                try {
                    isChat = dr.isChat();
                    if (dr instanceof NoteResponse) {
                        Files file = ((NoteResponse) dr).getFiles();
                        if (file != null && file.getFiles() != null && !file.getFiles().isEmpty()) {
                            for (ConvoFile conco : file.getFiles()) {
                                if (conco.getFileId().equals(subResourceId)) {
                                    convoF = conco;
                                    break;
                                }
                            }
                        }
                    }
                    if (convoF == null) {
                        for (Conversation cons : dr.getConversations().getComments()) {
                            for (File filess : cons.getFiles()) {
                                if (filess.getFileId().equals(subResourceId)) {
                                    convoF = filess;
                                    // This break leaves only the inner loop, so the search goes on
                                    // through later conversations and the last file with a
                                    // matching id wins.
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Conversation conversations = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager()
                    .getConversationWithId(resourceId, conversationToHighlight);
            if (conversations != null) {
                convoF = conversations.getFile(subResourceId);
            }
        }
        if (convoF != null) {
            // The runnable reads this field when it runs, not when it is posted, so a second call
            // before it runs changes which file is opened.
            finalFile = convoF;
            // post on handler
            final boolean finalIsChat = isChat;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (finalFile.isPlayableVideo() || finalFile.isAudio()) {
                        openMediaPlayer(finalFile, finalIsChat);
                    } else if (finalFile.getFileFormat().equalsIgnoreCase("doc") || finalFile.getFileFormat().equalsIgnoreCase("OTHER")) {
                        finalFile.setId(subResourceId);
                        openPdfFileFromGallery(finalFile, finalIsChat);
                    }
                }
            });
        } else {
            FeedManager fm = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
            // A lookup is made only when a conversation is highlighted.
            if (this.conversationToHighlight != null) {
                fm.getConversationWithId(resourceId, this.conversationToHighlight);
            }
            // The id is kept so that openSubResource(DetailResponse) can open the file once a
            // detail response with its files arrives.
            this.pendingSubResourceId = subResourceId;
        }
    }

    private void openSubResource(List<? extends ConvoFile> files, boolean isChat) {
        if (files != null) {
            for (ConvoFile file : files) {
                // Only the first file whose id equals the pending id is opened; the loop stops
                // there whether or not a viewer matched its type.
                if (file.getFileId().equals(this.pendingSubResourceId)) {
                    if (file.isAudio() || file.isVideo()) {
                        openMediaPlayer(file, isChat);
                    } else if ((file != null && file.getFileFormat() != null && file.getFileFormat().equalsIgnoreCase("doc")) || (finalFile != null && finalFile.getFileFormat().equalsIgnoreCase("OTHER"))) {
                        openPdfFileFromGallery(file, isChat);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Retries a pending open only when no conversation is highlighted, the response is a note, and
     * an id is still pending. Only the note's own files are searched here.
     */
    public void openSubResource(DetailResponse dr) {
        if (TextUtils.isEmpty(this.conversationToHighlight) &&
                dr instanceof NoteResponse && !TextUtils.isEmpty(this.pendingSubResourceId)) {
            Files file = ((NoteResponse) dr).getFiles();
            if (file != null && file.getFiles() != null) {
                openSubResource(file.getFiles(), dr.isChat());
            }
        }
    }

    /**
     * feedItem must be set before this runs, since both branches and the overlay data read from
     * it.
     */
    void openMediaPlayer(FeedItemFile file, boolean isChat) {
        if (file.isPlayableVideo() || file.isAudio()) {
            String source;
            if (file.isConvertedToSupportedFormat()) {
                source = FileUtils.generateConvertedVideoURL(feedItem.getResourceId(), file.getOriginalName(), feedItem.getResourceType(), file.getType());
            } else {
                source = FileUtils.getFilePath(feedItem.getResourceId(), file.getOriginalName(),
                        ((file.getAppInstanceId() != null && file.getAppInstanceId() == 4)), file.getAppInstanceId());
            }
            // The id falls back from getId(), to the ConvoFile file id, to the pending id, so the
            // overlay gets an id even when the file has none set.
            String convoFileID = file.getId();
            if (TextUtils.isEmpty(convoFileID)) {
                if (file instanceof ConvoFile) {
                    convoFileID = ((ConvoFile) file).getFileId();
                } else {
                    convoFileID = pendingSubResourceId;
                }
            }
            VideoViewFragmentExo videoViewFragment = VideoViewFragmentExo.newInstance(source, "Detail View");
            GalleryOverlayFragment overlayFragment = new GalleryOverlayFragment();
            overlayFragment.setData(videoViewFragment, file, feedItem);
            overlayFragment.setData(videoViewFragment, file.getName(), convoFileID, feedItem.getResourceId(), feedItem.getResourceType(),
                    file.getFileFormat(), file.getConversationUid(), isChat);
            videoViewFragment.isChat = isChat;
            ConvoMain.addAndShowFragmentInCurrentTab(overlayFragment);
            // Clearing the pending id stops a later detail response from opening the same file
            // again.
            this.pendingSubResourceId = null;
            close();
        }
    }

    void openPdfFileFromGallery(FeedItemFile finalFile, boolean isChat) { // for pdf files
        GalleryFragment galleryFragment = new GalleryFragment();
        // The file must be a ConvoFile or this cast throws. Its file id replaces any id set
        // earlier, including the one set before the posted call.
        finalFile.setId(((ConvoFile) finalFile).getFileId());
        galleryFragment.setGalleryData(resourceId, finalFile.getId(), isChat, false,
                FileUtils.thumbnailType.FEED, null, false, new ConvoFile(finalFile),
                finalFile.getConversationUid(), true, resourceType, false,
                true, null, feedItem, false,
                -1);
        ConvoMain.context.addAndShowFragmentInTab(galleryFragment);
        this.pendingSubResourceId = null;
        // The gallery is shown in the current tab; only chat items also finish this screen.
        if (isChat) {
            finish();
        }
    }

    public void setMarkupFile(File markupFile) {
        this.markupFile = markupFile;
    }

    public File getMarkupFile() {
        return markupFile;
    }


    public ConvoFile getAnnotationOnFile() {
        return annotationOnFile;
    }

    public void setAnnotationOnFile(ConvoFile annotationOnFile) {
        this.annotationOnFile = annotationOnFile;
    }

    /**
     * True whenever a snippet conversation id is set and not empty.
     */
    public boolean isHighlightNoteSnippet() {
        return !TextUtils.isEmpty(snippetConversationId);
    }

    public void setSnippetConversationId(String snippetConversationId) {
        this.snippetConversationId = snippetConversationId;
    }

    public void setCommentSnippetConversationId(String snippetConversationId) {
        this.commentSnippetConversationId = snippetConversationId;
    }

    public String getSnippetConversationId() {
        return snippetConversationId;
    }

    public void setCommentText(String text) {
        this.commentText = text;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setResourceType(String type) {
        this.resourceType = type;
    }

    public String getResourceType() {
        return this.resourceType;
    }


    ProgressBar progress;

    /**
     * progress may be null before the view is built, in which case upload state is not shown.
     */
    public void FeedUploadStarted() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);

        }
    }

    public void FeedUploadEnded() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    Context context;
    protected Activity parentActivity;
    DetailResponse detailResponse;

    @Override
    public void onClickReplyEmail(final Conversation conversation) {
        final ConvoInstanceFactory conInst = ConvoInstanceFactory.getInstance(parentActivity);
        FeedItemMoreOptionsDialog moreOptionsDialog = new FeedItemMoreOptionsDialog(context, resourceId,
                conInst.getFeedManager(), conInst.getAppSessionManager().getLoginData());
        moreOptionsDialog.showReplyOption(null, true, conversation, new OnclickReplyOptionListener() {
            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            // Both fields are read once, when the dialog listener is built, so every option acts
            // on the detail as it was at that moment. This detailResponse hides the fragment's
            // field of the same name.
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);

            @Override
            public void onClickReply() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null ,
                            getResources().getString(R.string.email_error));
                    return;
                }
                // The last argument selects the mode: 1 for reply, 2 for reply all, 3 for forward.
                openIntegrationReplyView(detailResponse, replyEmailPostCommentData(conversation), 1);
            }

            @Override
            public void onClickReplyAll() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null,
                            getResources().getString(R.string.email_error));
                    return;
                }
                openIntegrationReplyView(detailResponse, replyEmailPostCommentData(conversation), 2);
            }

            @Override
            public void onClickForward() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity() , null,
                            getResources().getString(R.string.email_error));
                    return;
                }
                openIntegrationReplyView(detailResponse, replyEmailPostCommentData(conversation), 3);
            }

            @Override
            public void onClickDelete() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null ,
                            getResources().getString(R.string.email_error));
                    return;
                }
                confirmationDialog("Delete Conversation?", "Do you want to remove this conversation from Convo and move this in Trash folder of your email?", "Delete", "Cancel", Methods.DELETE_EMAIL_METHOD, createEmailOptionsObjFromComment(feedItem, conversation));
            }

            @Override
            public void onClickSpam() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null,
                            getResources().getString(R.string.email_error));
                    return;
                }
                // Spam acts on the whole conversation, so only the webhook id is sent. Delete
                // above sends the single comment.
                confirmationDialog("Report Spam?", "Do you want to remove the complete conversation from Convo and move this in Spam folder of your email?", "Mark as Spam", "Cancel", Methods.SPAM_EMAIL_METHOD, createEmailOptionsObj(getWebhookId()));
            }

            @Override
            public void onClickResend() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null,
                            getResources().getString(R.string.email_error));
                    return;
                }
                // resend email request
                emailIntegrationManager.resendEmailRequest(createresendEmailRequestModel(conversation.getCitemUid(), "comment"), Methods.RESEND_EMAIL_METHOD);

            }

            @Override
            public void onclickReadOrUnread() {
                if (!isValidateIntegration()){
                    DialogsUtil.showAlertDialogEmail(getActivity(), null ,
                            getResources().getString(R.string.email_error));
                    return;
                }
                // The state is compared without regard to case, so "READ" stored by
                // onEmailOptionSuccess matches. Any other state, including "UNREAD", sends a
                // mark-read request.
                if (isValidateIntegration() && detailResponse.getItem().getState().equalsIgnoreCase("read")) {
                        emailIntegrationManager.sendEmailSelectedOptionRequest(createEmailOptionsObj(conversation, getWebhookId()) , Methods.MARK_UNREAD_EMAIL_METHOD);
                }
                else{
                    emailIntegrationManager.sendEmailSelectedOptionRequest(createEmailOptionsObj(conversation, getWebhookId()) , Methods.MARK_READ_EMAIL_METHOD);
                }

            }
        });
    }

    @Override
    public void onEmailOptionSuccess(String itemResourceId ,String emailOptionFlag) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(this.context).getFeedManager();
        DetailResponse response = feedManager.getItemDetail(itemResourceId);
        // A flag that matches none of these methods gets no toast and changes nothing.
        if (Methods.DELETE_EMAIL_METHOD.equals(emailOptionFlag)) {
            Toast.makeText(context, "Email deleted successfully", Toast.LENGTH_SHORT).show();
        }
        else if (Methods.SPAM_EMAIL_METHOD.equals(emailOptionFlag))
            Toast.makeText(context, "Marked as spammed successfully", Toast.LENGTH_SHORT).show();
        else if (Methods.MARK_READ_EMAIL_METHOD.equals(emailOptionFlag))
        {
            // Updating the cached state lets the next read or unread toggle choose the opposite
            // action without a reload.
            if (response != null && response.getBaseFeedItem() != null) {
                response.getBaseFeedItem().setState("READ");
            }
            Toast.makeText(context, "Marked as read successfully", Toast.LENGTH_SHORT).show();
        }
        else if(Methods.MARK_UNREAD_EMAIL_METHOD.equals(emailOptionFlag)){
                if (response != null && response.getBaseFeedItem() != null) {
                    response.getBaseFeedItem().setState("UNREAD");
                }
                   Toast.makeText(context, "Marked as unread successfully", Toast.LENGTH_SHORT).show();
            }
            else if (Methods.RESEND_EMAIL_METHOD.equals(emailOptionFlag)) {
            Toast.makeText(context, "Resend successfully", Toast.LENGTH_SHORT).show();
        }
        }

    @Override
    public void onEmailOptionFail(String emailOptionFlag) {
        DialogsUtil.showAlertDialogEmail(getActivity(), null ,
                getResources().getString(R.string.email_error));
    }

    public void setSnippetPdfData(SnippetData snippetPdfData) {
        this.snippetPdfData = snippetPdfData;
    }

    SnippetData snippetPdfData;

    @Override
    public void onBadgeTouch(int badgeType) {
        // badge types 0 and 2 lock the comment drawer, any other unlocks it
        if (badgeType == 0 || badgeType == 2) {
            lockCommentDrawer();
        } else {
            unlockCommentDrawer();
        }
    }

    public boolean isOpenLikes() {
        return openLikes;
    }

    public void setOpenLikes(boolean openLikes) {
        this.openLikes = openLikes;
    }

    public String getConversationToHighlight() {
        return conversationToHighlight;
    }
    /**
     * Highlighting a conversation also makes it the comment to scroll to.
     */
    public void setConversationToHighlight(String conversationToHighlight) {
        this.conversationToHighlight = conversationToHighlight;
        this.commentToScroll = conversationToHighlight;
    }

    /**
     * Exactly one of the blank view and the bottom container is visible. Both views must exist
     * before this is called.
     */
    public void updateDeletedUi() {
        if (isShowBlankView()) {
            getBlankView().setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
            getBlankView().setVisibility(View.GONE);
        }
    }

    protected boolean isShowBlankView() {
        return ConvoInstanceFactory.getInstance(parentActivity).getFeedManager()
                .isPostDeletedOrNotAccessible(resourceId);
    }

    protected View getBlankView() {
        return deletedView;
    }

    private void initDeletedView() {
        final TextView textView = (TextView) deletedView.findViewById(R.id.deleted_info_tv);
        StylesConfig.applySemiBoldLargeFont(textView);
        // Each '#' in the message becomes a link to GO_BACK, and newlines become <br> because
        // Html.fromHtml ignores plain line breaks.
        String html = parentActivity.getResources().getString(R.string.deleted_post_msg)
                .replace("#", "<a href=\"GO_BACK\">back</a>")
                .replaceAll("\n", "<br>");
        textView.setLinkTextColor(ThemeUtil.getThemeColor(getActivity()));
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(convoLinkMovementMethod);
        // The underline strip runs 100 ms after the text and movement method are set.
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                URLSpanNoUnderline.stripUnderlines(textView);
            }
        }, 100);
        Button backBtn = (Button) deletedView.findViewById(R.id.deleted_back_btn);
        StylesConfig.applyRegularLargeFont(backBtn);
        backBtn.setBackground(ThemeUtil.getDrawableColor(getActivity(),
                ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_blue)));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes back first, then moves to the news feed tab.
                DetailFragment.this.onBackPressed();
                DetailFragment.this.goToFeed();
            }
        });
    }

    /**
     * The tab changes before the stack is cleared, so the stack cleared is the news feed tab's.
     */
    private void goToFeed() {
        ConvoMain.changeActiveViewInTab(ConvoMain.Tab.NewsFeed);
        ConvoMain.clearCurrentTabStack();
    }

    @Override
    public void onDetailUpdatedOnPollResponse(FeedManager manager, DetailResponse dr, String callbackKey) {
        // A polled update is handled like a normal detail load, with the last flag false.
        String resId = dr.getResourceId();
        onFeedItemConversationDetailLoaded(manager, dr, resId, false);
    }

    @Override
    public void silentOnHiddenChanged(boolean hidden) {
        if (hidden) {
            // Selection options are dismissed on every hide, even when the state has not changed.
            if (detailAdapter != null) {
                detailAdapter.dismissSelectionOptions();
            }
        }
        // Cache save and load run only when the hidden state really changes. super is called last,
        // so isSilentHidden() still returns the old state during this check.
        if (hidden != isSilentHidden()) {
            if (hidden) {
                saveCache(false);
                dismissTooltip();
                if (commentBox != null) {
                    commentBox.onPause();
                    this.commentBox.showGiphyView(false, false);
                }
            } else {
                laodCache(true);
            }
        }
        super.silentOnHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissTooltip();
        // The comment box is not paused while a comment is being edited.
        if (commentBox != null && !isEditingComment) {
            commentBox.onPause();
        }
        saveCache(false);
        if (detailListView != null) {
            detailListView.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no context nothing is set up, so every later step is skipped.
        if (this.context == null) {
            return;
        }
        if (StringUtils.isNotEmpty(resourceId)) {
            StatusBarNotification.getInstance(this.context).clearFeedItemNotifications(this.context, resourceId);
        }

        // When an animation is set, has not run yet and a reply link is waiting, neither the reply
        // link nor the cache is handled here.
        if (animationData == null || hasAnimated || replyCommentLink == null) {
            if (replyCommentLink != null) {
                handleReplyCommentLink(true);
            } else {
                laodCache(false);
            }
        }
        boolean canComment = false;
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            DetailResponse dr = instance.getFeedManager().getItemDetail(resourceId);
            if (dr != null && dr.getItem() != null) {
                canComment = dr.getItem().canComment(true);
            }
        }
        // The comment box resumes only if the item allows comments and the fragment is not
        // silently hidden.
        if (commentBox != null && canComment && !isSilentHidden()) {
            commentBox.onResume();
        }
        // Adjust-resize makes the window shrink for the soft keyboard instead of being covered by
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
