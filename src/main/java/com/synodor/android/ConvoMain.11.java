package com.synodor.android;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import androidx.core.app.ActivityCompat;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.FeedItemMoreOptionsDialog;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.file.File;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.CommentPanelFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.fragments.TrendsListFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pspdfkit.datastructures.TextSelection;
import java.util.ArrayList;
import java.util.List;
import org.jsoup.helper.StringUtil;

public class ConvoMain extends ConvoBaseFragmentActivity implements
        OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback, AppSessionManagerCallback,
        ConvoLinkMovementMethodListener, FeedManagerListener,
        RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    /**
     * Static reference to the activity. The static helpers and several instance methods call
     * through it instead of this, so they act on whatever instance it holds.
     */
    public static ConvoMain context = null;
    EmailIntegrationManager emailIntegrationManager;
    private FeedActionListenerImpl feedActionListener;
    private static MultiAutoCompleteTextView text;

    /**
     * Does nothing unless isApplicationInValidState() holds. uri must be non-null; its string form
     * is passed on as a one-element list.
     */
    public static void openNewPostWithUri(Uri uri) {
        if (isApplicationInValidState()) {
            List<String> uris = new ArrayList<>();
            uris.add(uri.toString());
            context.openNewPostDirectedTo(null, uris);
        }
    }

    /**
     * Wraps the text alone in a list, so a null text becomes a null element.
     */
    public static void openNewPostWithText(String text) {
        if (isApplicationInValidState()) {
            List<String> texts = new ArrayList<>();
            texts.add(text);
            context.openNewPostDirectedTo(null, texts);
        }
    }

    /**
     * Opens the editor in the current tab with no share target and no data, only the note
     * response.
     */
    public static void openEditPostWithNoteResponse(NoteResponse noteResponse, RTCommunicationManager manager, boolean fromPresentationEndView) {
        if (isApplicationInValidState()) {
            context.openNewPostDirectedTo(null, null, context.getCurrentTab(), noteResponse, manager, fromPresentationEndView);
        }
    }

    public void openNewPostDirectedTo(ShareBase postTipObject, List<String> data) {
        openNewPostDirectedTo(postTipObject, data, getCurrentTab(), null, null, false);
    }


    /**
     * Opens with no resId, so the resource id comes from item alone. fileIDForAction is empty.
     */
    public void openGalleryWithFeedItem(FeedItem item, String imageName, int[] coordinates, boolean openCommentsPanel,
                                        List<Uri> filenames, String resourceId, String chatConversationUid,
                                        GalleryFragment.PositionRectProvider positionRectProvider,
                                        String originalFileName) {
        if (isApplicationInValidState()) {
            context.openGallery(null, item, imageName, false, false, FileUtils.thumbnailType.FEED, coordinates, false,
                    null, null, false, false, null, openCommentsPanel, filenames, resourceId, chatConversationUid, positionRectProvider, originalFileName, "");
        }
    }

    public void openGallery(FeedItem item, String imageName, boolean openCommentsPanel, List<Uri> filenames,
                            String resourceId, String chatConversationUid, int[] coordinates) {
        openGallery(item, imageName, false, false, openCommentsPanel, filenames, resourceId, chatConversationUid, coordinates);
    }

    public void openGallery(FeedItem item, String imageName, boolean openEditViewAfterLoad, boolean openMarkupWithImage, boolean openCommentsPanel, List<Uri> filenames,
                            String resourceId, String chatConversationUid, int[] coordinates) {
        openGallery(null, item, imageName, openEditViewAfterLoad, openMarkupWithImage, FileUtils.thumbnailType.FEED, coordinates, false,
                null, null, false, false, null, openCommentsPanel, filenames, resourceId, chatConversationUid, null, "", "");
    }

    public void openGallery(String resId,
                            FeedItem item, String imageName, boolean openEditViewAfterLoad,
                            boolean openMarkupWithImage, FileUtils.thumbnailType thumbnailType, int[] coordinates, boolean expectingActivityResult, ConvoFile file,
                            String
                                    commentUid, boolean openNotesFilesPanel, boolean launchVideoPlayer, Runnable openDetailOnDismiss, boolean openCommentsPanel,
                            List<Uri> galleryFilesList, String resourceId, String chatConversationUid,
                            GalleryFragment.PositionRectProvider positionRectProvider,
                            String originalFileName, String fileIDForAction) {

        // With no feed manager the gallery is not opened at all.
        FeedManager feedManager = null;
        if (ConvoInstanceFactory.getInstance(this).getFeedManager() != null) {
            feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        } else {
            return;
        }
        // The item's resource id wins. resId is used only when item is null.
        String _id = (item != null ? item.getResourceId() : resId);
        DetailResponse detailResponse = feedManager.getItemDetail(_id);

        // The detail is loaded when there is no comment uid or nothing is cached. The cache is
        // then read again so a detail stored by the load is used.
        if (TextUtils.isEmpty(commentUid) || detailResponse == null) {
            feedManager.loadDetailItem(item, openEditViewAfterLoad, true, true);
            detailResponse = feedManager.getItemDetail(_id);
        }

        if (openNotesFilesPanel && !TextUtils.isEmpty(commentUid)) {
            feedManager.loadCommentsPage(detailResponse, false, commentUid);
        }

        // If no detail is available even after loading, nothing opens. Resource id, chat flag and
        // type come from the detail, not from the arguments. Orientation handling is off and
        // playVideoAtPosition is -1.
        if (detailResponse != null)
            openGallery(detailResponse.getResourceId(), detailResponse.isChat(), imageName,
                    openMarkupWithImage, thumbnailType, coordinates, expectingActivityResult, file,
                    commentUid, openNotesFilesPanel, detailResponse.getResourceType(), launchVideoPlayer, openDetailOnDismiss, openCommentsPanel, galleryFilesList, resourceId, chatConversationUid, positionRectProvider, originalFileName, item, false, -1, fileIDForAction, null);
    }


    public void openGallery(
            String resId, boolean isChat, String imageName, boolean openEditViewAfterLoad,
            FileUtils.thumbnailType thumbnailType, int[] coordinates, boolean expectingActivityResult, ConvoFile file,
            String commentUid, boolean openNotesFilesPanel, String type, boolean launchVideoPlayer, Runnable openDetailOnDismiss, boolean openCommentsPanel,
            List<Uri> galleryFilesList,
            String resourceId, String chatConversationUid, GalleryFragment.PositionRectProvider positionRectProvider,
            String originalFileName, FeedItem item, boolean manageOrientationeven, int playVideoAtPosition, String fileIDForAction, ChatMessage chatMessage) {
        // If the top fragment already shows a gallery for this resource, only the image changes
        // and every other argument is ignored. That gallery's resourceId must be non-null for the
        // comparison.
        if (context.getLastFragment() instanceof GalleryFragment) {
            GalleryFragment galleryFragment = (GalleryFragment) context.getLastFragment();
            if (galleryFragment.resourceId.equals(resId)) {
                galleryFragment.changeToImage(imageName);
                return;
            }
        }
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setFileName(chatConversationUid);
        galleryFragment.setUrl(resourceId);
        galleryFragment.setReplyMessageId(fileIDForAction);
        galleryFragment.setRunOnDismiss(openDetailOnDismiss);
        galleryFragment.setOrignalFileName(originalFileName);
        galleryFragment.setChatMessage(chatMessage);
        galleryFragment.setGalleryData(resId, imageName, isChat, openEditViewAfterLoad, thumbnailType, coordinates,
                expectingActivityResult, file, commentUid, openNotesFilesPanel, type, launchVideoPlayer, openCommentsPanel, positionRectProvider, item, manageOrientationeven, playVideoAtPosition);
        addAndShowFragmentInTab(galleryFragment);
    }

    /**
     * All work runs on the UI thread through safeRunOnUiThread. The detail is loaded from the same
     * feed manager before the dialog is built. Link posts get no edit option.
     */
    public void showFeedMenu(final FeedItem feedItem, final Callback onEditClick, final OnclickReplyOptionListener onclickReplyOptionListener) {
        UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
            @Override
            public void run() {
                ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
                FeedManager feedManager = instanceFactory.getFeedManager();
                feedManager.loadDetailItem(feedItem, true, true, true);
                FeedItemMoreOptionsDialog menu = new FeedItemMoreOptionsDialog(ConvoMain.context,
                        feedItem.getResourceId(), feedManager, instanceFactory.getAppSessionManager().getLoginData());
                if (ResourceUtils.isLink(feedItem.getResourceType())) {
                    menu.shouldShowEditPostOption(false);
                }
                menu.show(new FeedItemMoreOptionsDialog.ShouldExecute() {
                    @Override
                    public boolean onOptionSelected(String option) {
                        // Options are matched by their displayed label, so renaming a label in the
                        // dialog breaks this match. Edit and Manage Notifications are handled here
                        // and return false. Every other option returns true.
                        if ("Edit post".equals(option) || "Edit draft".equals(option)) {
                            onEditClick.call(null, 0);
                            return false;
                        } else if ("Manage Notifications".equals(option)) {
                            // The app instance id is turned into a String by concatenation.
                            showManagePostNotificationsFragment(
                                    "" + feedItem.getAppInstanceId(),
                                    feedItem.getResourceId(),
                                    feedItem.getNotification_settings(),
                                    feedItem.isMuted()
                            );
                            return false;
                        }
                        return true;
                    }
                }, new OnclickReplyOptionListener() {
                    @Override
                    public void onClickReply() {
                        onclickReplyOptionListener.onClickReply();
                    }

                    @Override
                    public void onClickReplyAll() {
                        onclickReplyOptionListener.onClickReplyAll();
                    }

                    @Override
                    public void onClickForward() {
                        // An integration_version of 0 blocks forward, delete, spam, resend and
                        // read state, showing the email error alert instead. Reply and reply-all
                        // are passed through without this check.
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else
                            onclickReplyOptionListener.onClickForward();
                    }

                    @Override
                    public void onClickDelete() {
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else
                            confirmationDialog("Delete Conversation?", "Do you want to remove this conversation from Convo and move this in Trash folder of your email?", "Delete", "Cancel", Methods.DELETE_EMAIL_METHOD, createEmailOptionsObj(feedItem));
                    }

                    @Override
                    public void onClickSpam() {
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else
                            confirmationDialog("Report Spam?", "Do you want to remove the complete conversation from Convo and move this in Spam folder of your email?", "Mark as Spam", "Cancel", Methods.SPAM_EMAIL_METHOD, createEmailOptionsObj(feedItem));
                    }

                    @Override
                    public void onClickResend() {
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else
                            onclickReplyOptionListener.onClickResend();
                    }

                    @Override
                    public void onclickReadOrUnread() {
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else {
                            // Only a state of "unread", in any letter case, marks the item read.
                            // Any other state, null included, marks it unread.
                            if (feedItem.getState() != null && feedItem.getState().equalsIgnoreCase("unread")) {
                                // emailIntegrationManager must be set before the menu is used.
                                emailIntegrationManager.sendEmailSelectedOptionRequest(createEmailOptionsObj(feedItem), Methods.MARK_READ_EMAIL_METHOD);
                            } else {
                                emailIntegrationManager.sendEmailSelectedOptionRequest(createEmailOptionsObj(feedItem), Methods.MARK_UNREAD_EMAIL_METHOD);
                            }
                        }


                    }
                });
            }
        });
    }

    /**
     * Does nothing unless isApplicationInValidState() holds. With focusCommentBox, the submit,
     * email reply, listener, fromType and link arguments are not passed on.
     */
    public void openDetailViewWithFeedItem(FeedItem item, Tab tab, boolean focusCommentBox, String chatConversationUid,
                                           String chatFileOwner, String context_data, final String convoMessageId,
                                           DetailFragment.AnimationData animationData, boolean show_comments_panel, boolean isFromPresentation, File markupFile, ConvoFile annotationPlayFile, boolean openEditViewOnNoteWhenDetailLoads, boolean isFromSubmitting, boolean isEmailReply, OnclickReplyOptionListener onclickReplyOptionListener, int fromType, String link, TextSelection pdfTextSelection, Boolean callThroughCommentSnippetPdfNotes) {
        if (isApplicationInValidState()) {
            if (focusCommentBox) {
                context.openDetailViewWithFocusCommentBox(item, tab, chatConversationUid, chatFileOwner, context_data, convoMessageId, show_comments_panel, isFromPresentation, animationData, markupFile, annotationPlayFile, null, null, openEditViewOnNoteWhenDetailLoads, pdfTextSelection, callThroughCommentSnippetPdfNotes);
            } else {
                openDetailView(item, tab, isFromPresentation, false, chatConversationUid, null, context_data, null, animationData, show_comments_panel, isFromPresentation, null, null, null, false, false, null, null, null, openEditViewOnNoteWhenDetailLoads, isFromSubmitting, isEmailReply, onclickReplyOptionListener, fromType, link, pdfTextSelection, callThroughCommentSnippetPdfNotes, null);
            }
        }

    }

    /**
     * replyCommentLink stays "comment" unless an annotation file carries a conversation uid, or
     * both a chat uid and an owner are given. When annotationPlayFile is non-null, its uid and
     * creator are the ones used. item must be non-null when a link is built.
     */
    public void openDetailViewWithFocusCommentBox(FeedItem item, Tab tab, String chatConversationUid,
                                                  String chatFileOwner, String convoMessageId, final String context_data,
                                                  boolean show_comments_panel, boolean isFromPresentation,
                                                  DetailFragment.AnimationData animationData, File markupFile,
                                                  ConvoFile annotationPlayFile, String commentText,
                                                  String notificationAction, boolean openEditViewOnNoteWhenDetailLoads, TextSelection pdfTextSelection, Boolean callThroughCommentSnippetPdfNotes) {


        String replyCommentLink = "comment";
        if (
                (annotationPlayFile != null && !TextUtils.isEmpty(annotationPlayFile.getConversationUid()))
                        ||
                        (!TextUtils.isEmpty(chatConversationUid) && !TextUtils.isEmpty(chatFileOwner))
        ) {
            String uid = (annotationPlayFile != null ? annotationPlayFile.getConversationUid() : chatConversationUid);
            String cby = (annotationPlayFile != null ? annotationPlayFile.getCreatedBy() : chatFileOwner);
            replyCommentLink = UrlUtils.getReplyCommentLink(item.getResourceId(), uid, cby, null);
        }
        openDetailView(item, tab, isFromPresentation, false,
                chatConversationUid, replyCommentLink,
                convoMessageId, context_data, animationData, show_comments_panel, isFromPresentation, null,
                markupFile, annotationPlayFile,
                false, false, commentText,
                notificationAction, null, false, false, false, null, 3, null, pdfTextSelection, callThroughCommentSnippetPdfNotes, null);

    }

    public void openDetailView(
            FeedItem item, Tab tab, boolean showCommentPanel, OnclickReplyOptionListener onclickReplyOptionListener, int fromType, String link) {
        openDetailView(item, tab, false, false, null, null, null, null, null, false, false, null, null, showCommentPanel, onclickReplyOptionListener, fromType, link);
    }

    public void openDetailView(
            FeedItem item, Tab tab, boolean hideBottomBar, boolean showCommentsPanel,
            String chatConversationUid,
            String replyCommentLink, final String convoMessageId,
            DetailFragment.AnimationData animationData, String context_data, boolean isFromPresentation, boolean show_comments_panel,
            String commentUid, Runnable openDetailDismissRunnable, boolean isnoteDeeplink, OnclickReplyOptionListener onclickReplyOptionListener, int fromType, String link) {
        openDetailView(
                item, tab, hideBottomBar, showCommentsPanel, chatConversationUid,
                replyCommentLink, convoMessageId,
                null, animationData, false, false, context_data, null, null, isFromPresentation, show_comments_panel, null, null, openDetailDismissRunnable, false, false, isnoteDeeplink, onclickReplyOptionListener, fromType, link, null, false, commentUid);
    }

    /**
     * Builds a DetailFragment, or a CommentPanelFragment, and adds it to the given tab. item and
     * its resource type must be non-null. For text polls animationData must also be non-null,
     * because isOpeningFromComment is read without a null check. A text poll not opened from a
     * comment that is answered or closed returns without opening anything. Any other text poll
     * forces the comment panel.
     */
    public void openDetailView(
            FeedItem item, Tab tab, boolean hideBottomBar, boolean showCommentsPanel,
            String chatConversationUid,
            String replyCommentLink, final String convoMessageId,
            String chatFileOwner,
            DetailFragment.AnimationData animationData, boolean isFromPresentation,
            boolean show_comments_panel, String context_data, File markupFile, ConvoFile annotationPlayFile,
            boolean isAnnotationPlay, boolean callThoroughNoteSnippet, String commentText,
            String notificationAction,
            Runnable openDetailOnDismiss, boolean openEditViewOnNoteWhenDetailLoads, boolean isPollAnsweredOrClosed, boolean isEmailReply, OnclickReplyOptionListener
                                                 onclickReplyOptionListener, int from, String link, TextSelection pdfTextSelection, Boolean callThroughCommentSnippetPdfNotes, String filteredWebViewSearchId) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        // The detail is preloaded only for plain opens that carry animation data. Annotation
        // playback and comment panel opens skip it.
        if (!isAnnotationPlay && !show_comments_panel && animationData != null)
            feedManager.loadDetailItem(item, false, false, true, true, true);

        // More comments are paged in only for filtered-search opens that did not start from the
        // main feed. The next page is requested after the last loaded conversation. For example,
        // with 12 conversations in all and 5 loaded, it asks for the page after the fifth one's
        // citem uid. Nothing is requested when the list is empty or already complete.
        if (animationData != null && !animationData.isFromMainFeed() && animationData.isFilteredSearch() && item.getConversationsCount() > 0 && item.getConversations() != null) {
            int convo_size = item.getConversations().size();
            if (convo_size > 0 && item.getConversationsCount() > convo_size) {
                // Elements of getConversations() are cast to Conversation, so any other element
                // type throws ClassCastException.
                String last_convoID = ((Conversation) item.getConversations().get(convo_size - 1)).getCitemUid();
                DetailResponse itemDetail = feedManager.getItemDetail(item.getResourceId());
                feedManager.loadCommentsPage(itemDetail, true, last_convoID);
            }
        }
        // Text polls open in the comment panel, except answered or closed ones that are not opened from a comment
        if (item.getResourceType().equals(String.valueOf(ResourceUtils.TYPE_TEXT_POLL)) && animationData.isOpeningFromComment)
            show_comments_panel = true;
        else if (item.getResourceType().equals(String.valueOf(ResourceUtils.TYPE_TEXT_POLL)) && isPollAnsweredOrClosed)
            return;
        else if (item.getResourceType().equals(String.valueOf(ResourceUtils.TYPE_TEXT_POLL)) && !isPollAnsweredOrClosed)
            show_comments_panel = true;

        // CommentPanelFragment is a DetailFragment, so every setter below applies to either
        // choice.
        DetailFragment detailFragment;
        if (!show_comments_panel) {
            detailFragment = new DetailFragment();
        } else {
            detailFragment = new CommentPanelFragment();
        }
        detailFragment.setRunOnDismiss(openDetailOnDismiss);
        detailFragment.setConvoLinkMovementMethodListener(this);
        detailFragment.setResourceId(item.getResourceId());
        detailFragment.setResourceType(item.getResourceType());
        detailFragment.setOpenLikes(showCommentsPanel);
        // The bottom bar is always disallowed here. hideBottomBar only marks the feed item as an
        // empty shell.
        detailFragment.setIsBottomBarAllowed(false);
        detailFragment.setOpenEditViewAfterDetailsLoaded(openEditViewOnNoteWhenDetailLoads);
        detailFragment.setEmailReply(isEmailReply);
        detailFragment.setLink(link);
        // Only the exact action "reply" marks the open as a reply from a notification.
        detailFragment.setReplyFromNotification("reply".equals(notificationAction));
        // The note snippet tooltip is allowed only when there is no reply link and no chat
        // conversation, and the open is not from a presentation, an annotation playback or a note
        // snippet. Opens through openDetailViewWithFocusCommentBox always pass a non-empty
        // replyCommentLink, at least "comment", so they never allow the tooltip.
        detailFragment.setNoteSnippetTooltipAllowed(
                TextUtils.isEmpty(replyCommentLink)
                        && TextUtils.isEmpty(chatConversationUid)
                        && TextUtils.isEmpty(replyCommentLink)
                        && !isFromPresentation && !isAnnotationPlay && !callThoroughNoteSnippet
        );
        // During annotation playback the chat conversation uid becomes the snippet conversation
        // and a playback event is sent. Otherwise it is the conversation to highlight, and also
        // the comment snippet conversation when opened through a note snippet.
        if (!isAnnotationPlay) {
            detailFragment.setConversationToHighlight(chatConversationUid);
            if (callThoroughNoteSnippet)
                detailFragment.setCommentSnippetConversationId(chatConversationUid);
        } else {
            detailFragment.setSnippetConversationId(chatConversationUid);
            sendAnnotationPlaybackMixpanelEvent(null, null);
        }
        detailFragment.setReplyCommentLink(replyCommentLink);
        detailFragment.setCommentText(commentText);
        detailFragment.setAnimationData(animationData);
        detailFragment.setScrollToComments(isFromPresentation);
        detailFragment.setFeedItemIsEmptyShell(hideBottomBar);
        detailFragment.setFeedItem(item);
        detailFragment.setMarkupFile(markupFile);
        detailFragment.setAnnotationOnFile(annotationPlayFile);
        detailFragment.setOnclickReplyOptionListener(onclickReplyOptionListener);
        detailFragment.setEmailType(from);
        if (!TextUtils.isEmpty(context_data)) {
            detailFragment.openSubResource(context_data);
        }
        // jsoup's isBlank treats null, empty and whitespace-only ids alike, so none of them set
        // context data.
        if (!StringUtil.isBlank(convoMessageId))
            detailFragment.setContextData(convoMessageId, chatFileOwner);

        // callThroughCommentSnippetPdfNotes is a Boolean and is unboxed here, so a null value
        // throws NullPointerException. Callers should pass false rather than null.
        if (callThroughCommentSnippetPdfNotes && pdfTextSelection != null) {
            SnippetData snippetData = new SnippetData();
            snippetData.setType("welrelor.components.snippet.NotesSnippet");
            SnippetText snippetText = new SnippetText();
            snippetText.setText(pdfTextSelection.text);
            // Both index pairs take the same selection range. A selection from 120 to 180 gives
            // begin 120, end 180, text start 120 and text end 180.
            snippetText.setBeginIndex((pdfTextSelection.textRange.getStartPosition()));
            snippetText.setEndIndex(pdfTextSelection.textRange.getEndPosition());
            snippetText.setTextStartIndex(pdfTextSelection.textRange.getStartPosition());
            snippetText.setTextEndIndex(pdfTextSelection.textRange.getEndPosition());
            // PSPDFKit page indices start at 0 while the snippet stores pages from 1, so pageIndex
            // 0 is saved as page 1.
            snippetText.setPageNo((pdfTextSelection.pageIndex + 1));
            snippetText.setFileId(convoMessageId);
            snippetData.setData(snippetText);
            detailFragment.setSnippetPdfData(snippetData);
        }
        addAndShowFragmentInTab(detailFragment, tab);
    }


    /**
     * The list is set after the fragment is added to the tab.
     */
    public void openTrendsFragment(ArrayList<TrendResponseObject> response_trendsArrayList) {
        TrendsListFragment trendsListFragment = new TrendsListFragment();
        applyAnimationOnTrending(trendsListFragment);
        addAndShowFragmentInTab(trendsListFragment);
        trendsListFragment.setTrendsArrayList(response_trendsArrayList);
    }

    /**
     * Unlike the delayed overloads, this one adds the fragment at once, and it also sets the map
     * points and the STD flag.
     */
    public void openFilteredFragment(PostSearchFilterWrapper wrapper, Runnable onDismissCallback, String mapCoordinates, String placeNameMap, boolean isFromMap) {
        ConvoFilteredWebViewFragment fragment = new ConvoFilteredWebViewFragment();
        fragment.setBackBtnHidden(false);
        fragment.setConvoLinkMovementMethodListener(this);
        fragment.setFeedActionListener(feedActionListener);
        fragment.setPostSearchFilterWrapper(wrapper);
        fragment.setRunOnDismiss(onDismissCallback);
        fragment.setMapPoints(mapCoordinates, placeNameMap);
        fragment.setFromSTD(isFromMap);
        applyAnimationOnFilteredFeed(fragment);
        addAndShowFragmentInTab(fragment);
    }

    public void openFilteredFragment(final PostSearchFilterWrapper postSearchFilterWrapper, final Runnable onDismissCallback) {
        // new Handler() binds to the calling thread's Looper, so this overload must be called from
        // a thread that has one, normally the UI thread. The fragment is created and added 350 ms
        // after the call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConvoFilteredWebViewFragment fragment = new ConvoFilteredWebViewFragment();
                fragment.setBackBtnHidden(false);
                fragment.setConvoLinkMovementMethodListener(ConvoMain.this);
                fragment.setFeedActionListener(feedActionListener);
                fragment.setPostSearchFilterWrapper(postSearchFilterWrapper);
                fragment.setRunOnDismiss(onDismissCallback);
                applyAnimationOnFilteredFeed(fragment);
                addAndShowFragmentInTab(fragment);
            }
        }, 350);
    }

    public void openFilteredFragment(final PostSearchFilterWrapper postSearchFilterWrapper, final Group GroupObj, final Runnable onDismissCallback) {
        // This uses the same 350 ms delay as the overload above. GroupObj is read only when the
        // runnable runs and must be non-null at that point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConvoFilteredWebViewFragment fragment = new ConvoFilteredWebViewFragment();
                fragment.setBackBtnHidden(false);
                fragment.setConvoLinkMovementMethodListener(ConvoMain.this);
                fragment.setFeedActionListener(feedActionListener);
                fragment.setPostSearchFilterWrapper(postSearchFilterWrapper);
                fragment.setRunOnDismiss(onDismissCallback);
                fragment.setGMLEnable(GroupObj.is_Show_mem_loc_and_movement());
                fragment.setGroupIdFilter(GroupObj.getId());
                applyAnimationOnFilteredFeed(fragment);
                addAndShowFragmentInTab(fragment);
            }
        }, 350);
    }

}
