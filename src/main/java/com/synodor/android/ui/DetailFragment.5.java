package com.synodor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.file.File;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.interfaces.CommentSnippetListener;
import com.synodor.android.ui.widget.CommentBinderCustom;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.ui.widget.OnSwipeTouchListener;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.rtc.model.Lock;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;
import java.util.List;

public class DetailFragment extends ConvoBaseFragment implements FeedManagerListener, UserManagerCallback,  GroupManagerListener, ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener {

    /**
     * Static, so it is shared by every instance and handed to each adapter this class creates.
     */
    public static Bundle bundle;
    protected ListView detailListView;
    private CommentBinderCustom commentBinderCustomHanging;
    private static Paint paint;
    private static Rect bounds;
    protected CommentBox commentBox;
    Context context;
    protected Activity parentActivity;
    protected String contextFileId = "";
    protected String contextCommentId = "";
    private String conversationToHighlight = null;
    protected DetailAdapter detailAdapter;
    private View commentBinderCustomHangingContianer;
    protected String resourceId = "";
    FeedItem feedItem = null;
    boolean lockAcquired = false;
    private Conversation snippetConversation = null;
    private String snippetConversationId, snippetConversationIdPending;
    private File markupFile;
    private ConvoFile annotationOnFile;
    private static int tooltipTextViewPadding;
    private static int tooltipTextViewWidth;
    private String tooltipDisplayPreInfo = null;
    SnippetData snippetPdfData;


    protected DetailAdapter createAdapter(Context context, String detailId,
                                          ConvoLinkMovementMethod convoLinkMovementMethod,
                                          View.OnClickListener replyListener, final View.OnClickListener longPressClickListener, View.OnClickListener editListener,
                                          View.OnClickListener deleteListener, View.OnClickListener noteAttachmentClickListener) {
        return createAdapter(context, detailId, convoLinkMovementMethod, longPressClickListener,
                editListener, deleteListener, null, null,
                false, null, noteAttachmentClickListener, snippetListener);
    }

    protected DetailAdapter createAdapter(Context context, String detailId,
                                          ConvoLinkMovementMethod convoLinkMovementMethod,
                                          View.OnClickListener replyListener,
                                          View.OnClickListener editListener,
                                          View.OnClickListener cancelEditListener,
                                          View.OnClickListener deleteListener,
                                          View.OnClickListener cancelCommentListener,
                                          boolean isMultiSelect,
                                          DetailAdapterStateListner stateListener, View.OnClickListener noteAttachmentClickListener,
                                          CommentSnippetListener commentSnippetListener) {

        DetailAdapter detailAdapter = new DetailAdapter(context, detailId,
                convoLinkMovementMethod, cancelEditListener, deleteListener,
                stateListener, isMultiSelect, commentSnippetListener, noteAttachmentClickListener, bundle, this);
        // Adapters built here always use the card layout, and reward touches come back to this
        // fragment.
        detailAdapter.setIsCardLayout(true);
        detailAdapter.setOnRewardTouchListener(this);

        return detailAdapter;
    }

    private void touchEventHandling(MotionEvent event) {
        // The drawer is locked only while the finger moves. Every other action, including down and
        // up, unlocks it.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            lockCommentDrawer();
        } else {
            unlockCommentDrawer();
        }
    }

    private void postAlreadyLockedAlert(Lock lockDetails) {
        // Clears the lock flag before alerting, since the post is being edited elsewhere.
        lockAcquired = false;
        String by = lockDetails.getUserId();
        // Used when the locking user is not in the local user cache.
        String commentor = "someone";
        User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(by);
        if (user != null)
            commentor = user.getName();
        DialogsUtil.showAlertDialog(getContext(), "Edit locked",
                "Seems like " + commentor + " is already editing this post. Please try again later.");
    }

    private void showFileOptions(ConvoFile file) {
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
        String path = FileUtils.getFilePath(detailResponse.getItemId(), file.getOriginalName(), file.getAppInstanceId());
        boolean isDoc = file.getFileFormat().equalsIgnoreCase("doc");
        // Falls back to the generic id when the file id is null or empty.
        ConvoMain.context.downloadFile(null, path, file.getName(),
                file.getFileId() == null || file.getFileId().isEmpty() ? file.getId() : file.getFileId(),
                resourceId, detailResponse.getResourceType(), null, file.isImage() ? "images" : "files",
                false, false, true, false, false, null, isDoc,
                file.getOriginalName(), file.getNoOfPages(), file.isMobilePreviewAvailable(), -1, "", null).show();
    }

    /**
     * Plays back a snippet. If conversationHolder is null the conversation is looked up by
     * noteId and conversationId and highlighted; otherwise the snippet of conversationHolder
     * is played back.
     */
    private void playbackNoteSnippet(final String noteId, String conversationId, final Conversation conversationHolder, final Runnable snippetPlaybackDismissRunnable) {

        Conversation conversationItem;
        int finalPosition;
        int offsetPos;
        // A new playback drops any pending conversation id from an earlier request.
        snippetConversationIdPending = null;
        boolean isComment = false;

        if (conversationHolder == null) {

            int position;
            FeedManager dataManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
            DetailResponse detailResponse = dataManager.getItemDetail(noteId);
            conversationItem = dataManager.getConversationWithId(noteId, conversationId);


            if (conversationItem == null) {
                // The conversation with this id is not found, so the playback is cancelled
                // and the UI restored
                cancelPlayback(null, -1, null);
                return;
            }

            conversationToHighlight = null;
            disableScrollToBottom();
            detailAdapter.highlightNoteSnippet(conversationItem);
            conversationToHighlight = null;

            disableScrollToBottom();

            if (!isHighlightNoteSnippet()) {
                detailResponse.getConversations().getComments().size();
                position = dataManager.positionOfConversation(noteId, conversationId);
                // Adds the header rows so a conversation index becomes a list row. Example:
                // conversation 3 with 2 top views is row 5.
                finalPosition = position + detailAdapter.getTopViewsCount();
            } else {
                // -1 means there is no list row to return to.
                finalPosition = -1;
            }
            // Here isComment only decides the analytics event. It is recomputed below to drive the
            // slide direction.
            isComment = TextUtils.isEmpty(snippetConversationId);
            if (isComment) {
                ConvoMain.sendAnnotationPlaybackMixpanelEvent(null, "Post View");
            }
        } else {
            SnippetText snippetText = ((SnippetText) conversationHolder.getResourceLink().getCollaborationInfo().getSnippetData().getData());
            detailAdapter.playbackNoteSnippet(snippetText, false);
            conversationItem = conversationHolder;
            finalPosition = -1;
        }

        snippetConversation = conversationItem;

        // The list position is only known when the conversation was looked up here. A conversation
        // passed in by the caller uses -1.
        offsetPos = (conversationHolder == null)? finalPosition: -1;
        commentBinderCustomHanging.setTag(R.id.comment_position, offsetPos);
        final CommentBinderCustom.CommentItemViewHolder holder = new CommentBinderCustom.CommentItemViewHolder();
        holder.commentBinderCustom = commentBinderCustomHanging;

        final View.OnClickListener crossClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In highlight mode, closing ends the screen instead of restoring the list.
                if (isHighlightNoteSnippet()) {
                    finish();
                    return;
                }
                // Reads the position from the view tag at tap time rather than capturing it. Every
                // playback retags the same hanging view, so the latest position is used.
                Integer offsetCommentPosition = (Integer) commentBinderCustomHanging.getTag(R.id.comment_position);
                DetailFragment.this.cancelPlayback(conversationHolder, offsetCommentPosition, snippetPlaybackDismissRunnable);
            }
        };

        // Swiping up or down on the hanging comment acts the same as tapping its close control.
        commentBinderCustomHanging.setOnSwipeTouchListener(new OnSwipeTouchListener(parentActivity) {
            @Override
            public void onSwipeBottom() {
                super.onSwipeBottom();
                crossClickListener.onClick(commentBinderCustomHanging);
            }

            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                crossClickListener.onClick(commentBinderCustomHanging);
            }
        });

        CommentBinderCustom.populateCommentView(holder, conversationItem, false, false,
                null, null, false, false,
                false, false, false, false,
                CommentBinderCustom.Type.Markup, crossClickListener, false, false, false,
                false, false, null, null, null, false, null, false, false, false, feedItem);

        SnippetData snippetData = conversationItem.getResourceLink().getCollaborationInfo().getSnippetData();
        // The hanging comment slides in for a note snippet whose source is not "comment", and
        // slides out for anything else. The note snippet is highlighted only after that animation
        // ends.
        if (snippetData.isNoteSnippet() && !(((SnippetText) snippetData.getData()).getSource().equalsIgnoreCase("comment"))) {
            isComment = true;
        } else {
            isComment = false;
        }

        final Conversation newItem = conversationItem;
        showHangingComment(isComment, new Runnable() {
            @Override
            public void run() {
                detailAdapter.highlightNoteSnippet(newItem);
            }
        });
    }


    /**
     * Method shows hanging comment above in detail view of an item.
     *
     * @param slideInOut Boolean to know if we want to slide in or slide out the hanging comment
     *                   i.e., Animating it from top or to top.
     */
    private void showHangingComment(boolean slideInOut, final Runnable runOnComplete) {
        // When detached, nothing animates and runOnComplete is never run.
        if (!isAdded()) {
            return;
        }
        final boolean show = slideInOut;
        Animation hangingCommentAnimation = AnimationUtils.loadAnimation(parentActivity, show ? R.anim.slide_in_from_top : R.anim.slide_out_to_top);
        // A duration of 100 ms replaces whatever duration the animation resource declares.
        hangingCommentAnimation.setDuration(100);
        hangingCommentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The completion callback is skipped if the fragment was detached while animating.
                if (isAdded()) {
                    // Views are hidden only when slide-out ends, so the outgoing animation stays
                    // visible.
                    if (!show) {
                        commentBinderCustomHangingContianer.setVisibility(View.GONE);
                        commentBinderCustomHanging.setVisibility(View.GONE);
                    }
                    if (runOnComplete != null) {
                        runOnComplete.run();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        commentBinderCustomHanging.startAnimation(hangingCommentAnimation);
        // Views are shown right away on slide-in, so the animation is visible from its first
        // frame.
        if (slideInOut) {
            commentBinderCustomHangingContianer.setVisibility(View.VISIBLE);
            commentBinderCustomHanging.setVisibility(View.VISIBLE);
        }
    }

    public int linesCount(String text) {
        // getResources() needs a host, so a detached fragment reports 0 lines. That also ends the
        // shortening loop in computeTooltipDisplayPreInfo at once.
        if (!isAdded()) {
            return 0;
        }
        // Paint, bounds and both tooltip dimensions are static, so they are built on the first
        // call and shared by every instance. A null bounds means none of the four are set yet.
        if (bounds == null) {
            bounds = new Rect();
            paint = new Paint();
            paint.setTextSize(13);
            paint.setTypeface(FontsUtil.getTypeFace(getContext(), FontsUtil.Font.SourceSansProReg));
            tooltipTextViewPadding = getResources().getDimensionPixelSize(R.dimen.cant_comment_tooltip_tv_padding);
            tooltipTextViewWidth = getResources().getDimensionPixelSize(R.dimen.cant_comment_tooltip_tv_width);
        }

        paint.getTextBounds(text.toString(), 0, text.length(), bounds);
        int widthInPx = (int) Math.ceil((bounds.width() * DeviceUtils.getDeviceDensity(context)));
        widthInPx += (2 * tooltipTextViewPadding);
        // Converts measured text to a line count. Example: bounds 100 px wide at density 2 gives
        // 200, plus padding 2 × 8 gives 216, and with a width of 200 that is 216 / 200 + 1 = 2
        // lines. Any width below one tooltip width counts as one line.
        int count = (widthInPx / tooltipTextViewWidth) + 1;
        return count;
    }

    private void computeTooltipDisplayPreInfo() {
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
        DetailResponse detailResponse = instanceFactory.getFeedManager().getItemDetail(resourceId);
        if (detailResponse == null || detailResponse.getItem() == null) {
            return;
        }

        // Only set when commenting is not allowed and the item records who changed permissions.
        // Otherwise tooltipDisplayPreInfo keeps its previous value, which starts as null.
        if (!detailResponse.getItem().canComment(true) && !TextUtils.isEmpty(detailResponse.getItem().getPermissionsChangedBy())) {
            User editPermissionGrander = instanceFactory.getUserManager().getUserFromId(detailResponse.getItem().getPermissionsChangedBy());

            if (editPermissionGrander != null) {
                String tooltipDisplayString = editPermissionGrander.getDisplayName();
                boolean isTextCrunch = false;
                // Shorten the name until the tooltip text fits on one line
                for (; linesCount("Locked by " + (isTextCrunch ? tooltipDisplayString + "..." : tooltipDisplayString)) > 1 && tooltipDisplayString.length() > 1; isTextCrunch = true) {
                    tooltipDisplayString = tooltipDisplayString.substring(0, tooltipDisplayString.length() - 2);
                }
                tooltipDisplayPreInfo = "Locked by " + tooltipDisplayString;
                if (isTextCrunch) {
                    tooltipDisplayPreInfo = tooltipDisplayPreInfo + "...";
                }
            }
        }
    }

    public void registerListners() {
        ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().registerListener(this);
        // The group manager is looked up with ConvoMain.context both here and when unregistering,
        // so the two calls pair up.
        ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().registerListener(this);
    }

    public void unRegisterListners() {
        ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().unregisterListener(this);
        ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().unregisterListener(this);
        // Unregistering also removes the network listener and the adapter's draw listener.
        // detailAdapter must already exist by then.
        ConvoInstanceFactory.getInstance(parentActivity).getNetworkConnectivityManager().unregisterListener(this);
        detailAdapter.removeOnDrawListener();
    }

    public void expandOrCollapse(final View v, String exp_or_colpse) {
        TranslateAnimation anim = null;
        // Only the exact string "expand" expands; any other value collapses. A null value throws
        // at equals.
        if (exp_or_colpse.equals("expand")) {
            // Uses the view's current height, so the view must already be laid out. A height of 0
            // gives no visible movement.
            anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
            v.setVisibility(View.VISIBLE);
        } else {
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is gone only after the collapse finishes, so it stays visible while
                    // it slides up.
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator(0.5f));
        v.startAnimation(anim);
    }

    final boolean isValidateIntegration() {
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
        // Returns true when the detail, item or integration details are missing. It is false only
        // when integration details exist and report themselves invalid.
        return (detailResponse == null || detailResponse.getItem() == null || detailResponse.getItem().getIntegration_details() == null
                || detailResponse.getItem().getIntegration_details().isValidIntegration());
    }

    final String getWebhookId() {
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
        // Returns null if any link in the chain is missing.
        return (detailResponse != null && detailResponse.getItem() != null && detailResponse.getItem().getIntegration_details() != null && detailResponse.getItem().getIntegration_details().getWebhook_id() != null) ?
                detailResponse.getItem().getIntegration_details().getWebhook_id() : null;
    }

    private void applyStyling(View root) {
        View topBar = root.findViewById(R.id.top_bar);
        TextView title = (TextView) topBar.findViewById(R.id.title);
        StylesConfig.applyHeaderWithOutColorStyle(title);
        topBar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
    }

    protected int getLoadMoreBackgroundColor() {
        return context.getResources().getColor(R.color.pull_to_refresh_loading_background_color);
    }

    protected void initCommentBox() {


        commentBox.showCommentBox(getNotePostCommentData(false), false);
        final DetailResponse detailResponse = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
        // The comment box stays disabled until the item detail is cached.
        commentBox.toggleEnabled(detailResponse != null);
        commentBox.addFile(markupFile, annotationOnFile);

        if (markupFile != null) {
            // Retry until the adapter is available
            new Runnable() {
                @Override
                public void run() {

                    if (detailAdapter != null) {
                        detailAdapter.caComment(false);
                    } else {
                        detailListView.postDelayed(this, 1000);
                    }
                }
            }.run();
            // Cleared after the first attempt. The retries do not read markupFile.
            markupFile = null;
        }

    }

    private PostCommentData getNotePostCommentData(boolean includeFileAnnotation) {
        PostCommentData data = null;
        // Reuses the comment box's data when annotating or replying in a comment context;
        // otherwise starts from empty data.
        if (includeFileAnnotation || !TextUtils.isEmpty(contextCommentId)) {
            data = commentBox.getPostCommentData();
        } else {
            data = new PostCommentData();
        }
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
        // The resource id is set even when no detail is cached.
        data.setResourceID(resourceId);
        if (detailResponse != null) {
            //item details
            data.setNoteTitle(detailResponse.getItem().getTitle());
            data.setNoteCreatedBy(detailResponse.getItem().getCreatedBy());
            data.setFeedID(detailResponse.getFeedId());
            data.setResourceType(detailResponse.getResourceType());

            if (!TextUtils.isEmpty(contextFileId)) {
                // Comment is a file annotation
                data.setFileID(contextFileId);
                updatePostCommentDataForContext(contextFileId, data);
            }
        }
        if (snippetPdfData != null) {
            data.setSnippetData(((SnippetText) snippetPdfData.getData()).getText());
        }
        // Runs after the context file id may have been set above, so a missing annotation file
        // clears it last.
        if (includeFileAnnotation) {
            if (annotationOnFile == null) {
                // Clear the file id of the comment
                data.setFileID(null);
                updatePostCommentDataForContext(null, data);
            }
        }
        // Set comment origin type
        if (detailResponse != null && detailResponse.getBaseFeedItem() != null) {
            data.setOrigin(detailResponse.getBaseFeedItem().getOrigin());
        }
        return data;
    }

    private void updatePostCommentDataForContext(String fileId, PostCommentData data) {
        ConvoFile file = null;
        file = annotationOnFile;
        // This fills the contextCommentId field from the annotated file's conversation when it is
        // empty. The value persists for later calls.
        if (TextUtils.isEmpty(contextCommentId)) {
            if (annotationOnFile != null) { // First time we are annotating file so we don't have contextCommentId
                contextCommentId = annotationOnFile.getConversationUid();
            }
        }
        //First by considering contextCommentId look for comment and file on whom current annotation
        //will be posted
        if (!TextUtils.isEmpty(contextCommentId)) {
            Conversation commentItem = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getConversationWithId(resourceId, contextCommentId);
            if (commentItem != null) {
                data.setConversationID(commentItem.getCitemUid());
                data.setReplyTo(commentItem.getFromUser());
                if (!TextUtils.isEmpty(fileId)) {
                    // The file found on the comment replaces annotationOnFile only when a file id
                    // is given and the comment exists.
                    file = commentItem.getFile(fileId);
                }
            }
        }
        //Look for file in current details list
        if (file == null && !TextUtils.isEmpty(fileId)) {
            // The note's own files are searched only when there is no comment context.
            if (TextUtils.isEmpty(contextCommentId)) { //only if annotation is for file in note
                file = getFileInNote(this.resourceId, fileId);
            }
        }

        if (file != null) {
            String fileName = file.getName();
            String fileCreatedBy = file.getCreatedBy();
            int version = file.getVerInt();
            // Images use the type "images", the same value showFileOptions passes for images.
            String type = file.isImage() ? "images" : file.getType();
            data.setFileName(fileName);
            data.setFileCreatedBy(fileCreatedBy);
            data.setFileVersion(version);
            data.setFileType(type);
        }
    }

    private ConvoFile getFileInNote(String noteId, String fileId) {
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(noteId);
        // Only note details carry a file list. Any other detail type, or a null file id, returns
        // null.
        if (detailResponse != null && (detailResponse instanceof NoteResponse) && fileId != null) {
            NoteResponse noteResponse = (NoteResponse) detailResponse;
            if (noteResponse.getFiles() != null && noteResponse.getFiles().getFiles() != null) {
                List<ConvoFile> files = noteResponse.getFiles().getFiles();
                for (int i = 0; i < files.size(); i++) {
                    ConvoFile componentObject = files.get(i);
                    // Returns the first file whose id matches. Each listed file must have a
                    // non-null file id for this comparison.
                    if (componentObject.getFileId().equals(fileId)) {
                        return componentObject;
                    }
                }
            }
        }
        return null;
    }
}
