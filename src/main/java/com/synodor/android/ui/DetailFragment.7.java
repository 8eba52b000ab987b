package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.link.LinkItemDetail;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.UrlUtils;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.safety.Whitelist;

/**
 * Detail screen for one feed item: the item content, its comment list and a comment box. The
 * fragment listens to feed, user, group, link, email and reward callbacks, and the two "loaded"
 * callbacks may arrive in either order.
 */
public class DetailFragment extends ConvoBaseFragment implements FeedManagerListener, UserManagerCallback,
        GroupManagerListener, ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail,
        OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener {

    public AnimationData animationData;
    Context context;
    private ConvoLinkMovementMethodListener convoLinkMovementMethodListener;
    private String pendingSubResourceId;
    private View rootView;
    private String snippetConversationId;
    private String snippetConversationIdPending;
    private boolean scrollToComments = false;
    private boolean openLikes = false;
    FeedItem feedItem = null;
    private boolean isNoteSnippetTooltipAllowed = true;
    boolean noteResponseRetrieved = false;
    private Conversation snippetConversation = null;
    boolean openEditViewAfterDetailsLoaded = false;
    private boolean feedItemDetailLoaded = false;
    private boolean feedItemConversationsLoaded = false;

    private View deletedView;
    private boolean isReplying;
    private String conversationToHighlight = null;
    protected String resourceId = "";
    private boolean hasAnimated = false;
    private String threadId = null;

    /**
     * Exposed to page script under the name "Android" (see addJavascriptInterface below); the page
     * calls resize from onPageFinished once the content has rendered.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void resize(final float height) {
            // The page reports its height in CSS pixels, which is scaled by screen density, e.g.
            // 300 at density 2.0 gives 600.
            contentHeight = (int) ((height) * getResources().getDisplayMetrics().density);
            // The adapter height is left alone while the list is in always-scroll transcript mode,
            // but the height is still cached on the item detail.
            if ((detailListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)) {
                detailAdapter.setContentWebViewHeight(contentHeight);
            }
            ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId)
                    .setDetailWebViewHeight(contentHeight);
        }
    }

    private ConvoLinkMovementMethod convoLinkMovementMethod;
    protected ListView detailListView;

    protected CommentBox commentBox;

    protected DetailAdapter detailAdapter;

    String link;

    protected Activity parentActivity;

    private boolean isReplyFromNotification = false;

    private ConvoFile annotationOnFile;

    @Override
    public void handleIsReplyLink(TextView textView, String conversationReplyLink) {
        if (null != commentBox) {
            commentBox.setAutoAtMentionRepliedUser(true);
        }
        // The at-mention flag is set only for replies started from a tapped link, before the
        // shared reply path runs.
        handleIsReplyLink(conversationReplyLink, true);
    }

    public void handleIsReplyLink(String conversationReplyLink, boolean isFromLink) {
        if (null != commentBox) {
            // Any edit in progress is cancelled first so the reply does not reuse the edited
            // comment's data.
            commentBox.cancelEditConversation(null);
        }
        replyComment(ConversationRenderUtils.getConversationReplyLinkDataFromConversationLink(conversationReplyLink),
                isFromLink);
        isReplyFromNotification = false;
    }

    /**
     * commentBox is used without a null check, so it must exist before this is called.
     */
    public void replyComment(ConversationRenderUtils.ConversationReplyLinkData conversationReplyLinkData, boolean isFromLink) {
        isReplying = true;
        updatePermissionsUi();
        PostCommentData postCommentData = commentBox.getPostCommentData();
        postCommentData.setConversationID(conversationReplyLinkData.conversationID);
        postCommentData.setReplyTo(conversationReplyLinkData.replyTo);
        // A file annotation already set in the box is kept; the reply's file id only fills an
        // empty slot.
        if (!commentBox.hasFileAnnotation()) {
            postCommentData.setFileID(conversationReplyLinkData.fileId);
        }
        commentBox.showCommentBox(postCommentData, isFromLink);
        dismissThreadView();
        // No scrolling while a file annotation is open.
        if (annotationOnFile == null) {
            scrollAndHighlightSelectedConversation(conversationReplyLinkData.conversationID);
        }
    }

    /**
     * Returns the position of the comment in the list
     * @param commentID     Id of the comment
     */
    private int getPositionFromCommentId(final String commentID) {
        final FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        int conversationsCount = 0;
        if (feedManager.getItemDetail(resourceId) != null) {
            conversationsCount = feedManager.getItemDetail(resourceId).getCommentCount();
        }

        int conversationPositionInList = feedManager.positionOfConversation(resourceId, commentID);
        int questionsCount = 1;
    	int positionInListView = -1;
        if (conversationPositionInList != -1) {
            // Simplifies to top views + 1 + position, e.g. top 3, count 10, position 4 gives 3 +
            // 10 - (9 - 4) = 8. An unknown comment gives -1.
            positionInListView = detailAdapter.getTopViewsCount() + conversationsCount
        			- ((conversationsCount - questionsCount) - conversationPositionInList);
        }
        return positionInListView;
    }

    @Override
    public void onFeedItemDetailLoaded(final DetailResponse detailResponse) {
        boolean noteSnippetTooltipAllowed = isNoteSnippetTooltipAllowed();

        UserManager userManager =  ConvoInstanceFactory.getInstance(context).getUserManager();
        // Acknowledge posts are liked automatically when opened by a user who has neither liked
        // nor created them.
        if (detailResponse != null && !detailResponse.getLikeByMe(userManager.getThisUserId())
                && !detailResponse.getCreatedBy().equals(userManager.getThisUser().getUserId())) {
            if (detailResponse.getItem().getIs_acknowledge_post()) {
                ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().toggleLikePost(feedItem);
            }
        }

        if (detailResponse != null &&
                detailResponse.getItem().getIs_acknowledge_post()) {
            updateLikeCommentStrip(true);
        }

        if(noteSnippetTooltipAllowed) {
            try {
                String completeText = detailResponse.getItem().getCompleteText();
                // Only texts longer than 50 characters get the snippet tooltip markers.
                if(completeText.length() > 50) {
                    int i = 0;
                    int characterCount = 0;

                    int startIndex = -1;
                    int endIndex = -1;

                    // The walk has no bound of its own; it ends by a break or by an exception handled below.
                    while (true) {
                        // A space or a closing paragraph only counts as a word border when it is not next to
                        // another space, a closing paragraph or an empty paragraph.
                        boolean nextIsBorder = true;
                        boolean previousIsBorder = true;

                        // These look-ahead checks can read past the end of the text; the resulting
                        // exception ends the walk in the catch below.
                        if(completeText.length() >= i && completeText.charAt(i + 1) == ' ') {
                            nextIsBorder = false;
                        } else if(completeText.length() >= i + 11 - 1 && completeText.substring(i + 4, i + 11).equals("<p></p>")) {
                            nextIsBorder = false;
                        } else if(completeText.length() >= i + 4 - 1 && completeText.substring(i, i + 4).equals("</p>")) {
                            nextIsBorder = false;
                        }

                        if(i != 0) {
                            if(completeText.charAt(i - 1) == ' ') {
                                previousIsBorder = false;
                            } else if(i >= 7 && completeText.substring(i - 7, i).equals("<p></p>")) {
                                previousIsBorder = false;
                            } else if(i >= 4 && completeText.substring(i - 4, i).equals("</p>")) {
                                previousIsBorder = false;
                            }
                        }

                        // Word borders are counted only after the first character.
                        if(completeText.charAt(i) == ' ' && nextIsBorder && previousIsBorder) {
                            if(i != 0) {
                                characterCount++;
                            }
                        } else if(completeText.charAt(i) == '<') {
                            // A closing paragraph tag also ends a word.
                            if(completeText.length() > i + 2 && completeText.charAt(i + 1) == '/' && completeText.charAt(i + 2) == 'p') {
                                if(nextIsBorder && previousIsBorder && i != 0) {
                                    characterCount++;
                                }
                            }

                            // Skips tag markup so it never counts as words; the next pass starts
                            // on the '>' itself. A tag with no closing '>' ends the walk through
                            // the catch.
                            i = completeText.indexOf('>', i);

                            // startIndex keeps moving until two borders are counted, endIndex
                            // until five, so the markers wrap roughly the third to fifth words.
                            if(characterCount >= 2) {
                                if(characterCount >= 5) {
                                    break;
                                }

                                endIndex = i;
                            } else {
                                startIndex = i + 1;
                            }

                            continue;
                        }

                        i++;

                        if(characterCount >= 2) {
                            if(characterCount >= 5) {
                                break;
                            }

                            endIndex = i;
                        } else {
                            startIndex = i + 1;
                        }
                    }

                    if(startIndex != -1 && endIndex != -1) {
                        // The end marker goes in first because inserting at the lower startIndex
                        // first would shift endIndex.
                        String result = completeText.substring(0, endIndex) +
                                "<span id='txt_snippet_tooltip_end'></span>" + completeText.substring(endIndex);
                        result = result.substring(0, startIndex) +
                                "<span id='txt_snippet_tooltip_start'></span>" + result.substring(startIndex);
                        detailResponse.getItem().setCompleteText(result);
                    }
                }
            } catch(Exception e) {
                // Any failure in the walk logs at most 300 characters of the text and turns the
                // tooltip off for this load.
                String original = detailResponse.getItem().getCompleteText();
                original = original.length() > 300 ? original.substring(0, 300) : original;
                Log.e("DetailFragment", "original = " + original, e);
                noteSnippetTooltipAllowed = false;
            }
        }

        // Passes the outcome of the walk, so a failed walk disables the tooltip in the adapter.
        detailAdapter.setNoteSnippetTooltipAllowed(noteSnippetTooltipAllowed);

        // Set before the conversation flag is checked; the conversation callback checks this flag
        // in turn, so whichever arrives last does the scrolling.
        feedItemDetailLoaded = true;
        if (animationData != null && animationData.getIsOpeningFromComment()) {
	        // The measuring WebView is filled only when opening from a comment, no content height
	        // is known yet, and the item has a location.
	        if(detailAdapter.getContentWebViewHeight() <= 0
	                && detailResponse.getItem().getLocation()!=null){
	            populateContentView(detailResponse);
	        }
        }
        
        updateUi();
        // The likes drawer opens only when no comment is waiting to be highlighted.
        if (openLikes && (StringUtil.isBlank(conversationToHighlight) || conversationToHighlight.isEmpty())) {
            openLikesDrawer();
        }
        if (feedItemConversationsLoaded) {
            // A pending highlight takes precedence over scrolling to the comments section.
            if (!StringUtil.isBlank(conversationToHighlight) && !conversationToHighlight.isEmpty()) {
                scrollAndHighlightSelectedConversation(conversationToHighlight);
            } else if (scrollToComments) {
                scrollToComments = false;
                scrollToCommentsSection();
            }
        }

        if(!TextUtils.isEmpty(pendingSubResourceId)) {
            openSubResource(detailResponse);
        }

        if (detailResponse != null && detailResponse.getItem() != null &&
                detailResponse.getItem() instanceof NoteItemDetail) {
            NoteItemDetail noteItemDetail = (NoteItemDetail) detailResponse.getItem();
            if (!TextUtils.isEmpty(noteItemDetail.getResourceType()) &&
                    ResourceUtils.isChat(noteItemDetail.getResourceType())) {
                rootView.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }

        // A pending snippet id takes precedence over the stored one.
        String snippetConversationId = TextUtils.isEmpty(snippetConversationIdPending) ?
                this.snippetConversationId : snippetConversationIdPending;
        if(!TextUtils.isEmpty(snippetConversationId) && detailResponse != null && !detailResponse.isLoading()) {
            final String snippetConversationIdFinal = snippetConversationId;

            // Playback starts after 500 ms and only once the response has finished loading.
            detailListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playbackNoteSnippet(resourceId, snippetConversationIdFinal, null, null);
                }
            }, 500);
        }

        computeTooltipDisplayPreInfo();
        // Set before openEditMode runs.
        noteResponseRetrieved = true;
        openEditMode(detailResponse);
    }

    public void setOpenEditViewAfterDetailsLoaded(boolean noteEditable){
        openEditViewAfterDetailsLoaded = noteEditable;
    }

    private void populateContentView(DetailResponse detailResponse){
    	View dummyLayout= rootView.findViewById(R.id.link_detail_layout_dummy);
        ItemDetail detailItem = detailResponse.getItem();

        if (detailItem != null) {

            boolean isLinkType = ResourceUtils.isLink(detailItem.getType());
            String text_completeText = detailResponse.getItem().getCompleteText();
            String text_previewText= detailResponse.getItem().getPreviewText();
            final WebView webView_detailView = (WebView)rootView.findViewById(R.id.link_detail_WebView_dummy);
            webView_detailView.getSettings().setUseWideViewPort(false);
            webView_detailView.getSettings().setDefaultFontSize(15);
            webView_detailView.getSettings().setJavaScriptEnabled(true);
            // Falls back to the preview text when the complete text is null or empty.
            if(text_completeText == null || text_completeText.isEmpty()) {
                text_completeText = text_previewText;
            }
            if(!StringUtil.isBlank(text_completeText)) {

                // Paragraphs are flattened to line breaks, e.g. "<p>a</p><p>b</p>" becomes
                // "a<br>b<br>".
                text_completeText = text_completeText.replaceAll("<p>", "").replaceAll("<\\/p>", "<br>");
                if (isLinkType) {
                    String link = ((LinkItemDetail) detailResponse.getItem()).getSource();
                    link = "<br>" + CustomTextUtils.createSimpleLink(link, link);
                    if (text_completeText != null)
                        text_completeText += link;
                    else
                        text_completeText = link;
                }


                dummyLayout.setVisibility(View.VISIBLE);
                WebSettings webViewSetting = webView_detailView.getSettings();
                webViewSetting.setUseWideViewPort(false);
                webViewSetting.setDefaultFontSize(15);
                webView_detailView.getSettings().setJavaScriptEnabled(true);
                // The name "Android" must match the javascript: call in onPageFinished.
                webView_detailView.addJavascriptInterface(new JavaScriptInterface(), "Android");

                // The text is passed through Jsoup's relaxed whitelist before styling and loading.
                webView_detailView.loadDataWithBaseURL(null,
                        StylesConfig.applyHtmlBodyTextStyle(Jsoup.clean(text_completeText, Whitelist.relaxed()), context),
                        "text/html", "utf-8", null);
                webView_detailView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView viewWeb, final String userUrl) {
                        // Open Url Handling
                        convoLinkMovementMethod.handleLink(userUrl);
                        // Returning true keeps the WebView from navigating; every link goes to the
                        // link handler instead.
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Reports the rendered content height back through the JavaScript interface.
                        view.loadUrl("javascript:Android.resize(document.body.getBoundingClientRect().height)");
                        super.onPageFinished(view, url);
                    }
                });

                webView_detailView.setFocusable(true);
                webView_detailView.setFocusableInTouchMode(true);
                webView_detailView.setLongClickable(true);
            }
        }
    }

    private void scrollToCommentsSection() {
        detailListView.postDelayed(new Runnable() {

            public void run() {
                // The first comment sits right after the top views; the scroll waits 1000 ms.
                smoothScrollToPositionFromTop(animationData, detailListView, detailAdapter.getTopViewsCount());
            }
        }, 1000);

    }

    /**
     * Tracks whether the loading flags were cleared for the current callback; the flag is reset on
     * every call.
     */
    private boolean areResponseConversationPropertiesReset = false;
    @Override
    public void onFeedItemConversationDetailLoaded(final FeedManager manager, final DetailResponse detailResponse,
                                                   final String _resourceId, final boolean callFail) {

        // Files of a comment are opened only when both a sub-resource and a comment to highlight
        // are pending.
        if(!TextUtils.isEmpty(pendingSubResourceId) && !TextUtils.isEmpty(conversationToHighlight)) {
            openSubResource(manager.getConversationFiles(_resourceId, conversationToHighlight), false);
        }

        feedItemConversationsLoaded = true;
        areResponseConversationPropertiesReset = false;

        // A comment being published cancels any pending highlight.
        if (detailResponse.isPublishingComment()) {
            conversationToHighlight = null;
        }
        if (null != parentActivity) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Callbacks for other items are ignored.
                    if (null != _resourceId && resourceId.equals(_resourceId)) {
                        detailResponse.setLoadingConversations(false);
                        detailResponse.setShowLoadingConversations(false);
                        areResponseConversationPropertiesReset = true;
                        boolean conversationScrolled = false;

                        if (!callFail) {
                            if (!TextUtils.isEmpty(conversationToHighlight)) {
                                conversationScrolled = scrollAndHighlightSelectedConversation(conversationToHighlight,
                                        false, true, true);
                            }
                            // Only keep the list at the bottom when no comment was scrolled to.
                            conversationScrolled = detailListView.isAtBottom() && !conversationScrolled;
                        }
                        // A true value keeps the list at the bottom while updating.
                        updateUi(conversationScrolled);

                        if (feedItemDetailLoaded) {
                            if (scrollToComments) {
                                // The scroll request is dropped once both loads are done.
                                scrollToComments = false;
                            }
                        }
                    }
                }
            });
        }

        // runOnUiThread runs the task at once on the UI thread, and the task then has already
        // cleared the flags. From another thread this clears them before the task runs.
        if (!areResponseConversationPropertiesReset) {
            detailResponse.setLoadingConversations(false);
            detailResponse.setShowLoadingConversations(false);
            areResponseConversationPropertiesReset = true;
        }
        // Playback stops when the conversation it plays no longer exists.
        if(snippetConversation != null &&
                manager.getConversationWithId(resourceId, snippetConversation.getCitemUid()) == null) {
            cancelPlayback(null, -1, null);
        }

        // Show thread view for a comment if it is pending to show.
        if(!TextUtils.isEmpty(threadId)) {
            showThread(threadId, false);
        }
    }

    /**
     * Opens the likes drawer for the item.
     */
    public void openLikesDrawer() {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        // Likes are requested when not yet loaded; openLikes is cleared so the drawer opens once
        // per request.
        ConvoMain.context.openLikesFragment(detailResponse, null, false, null, resourceId,
                !detailResponse.isLikesLoaded(), false);
        openLikes = false;
    }

    /**
     * Starts the timer that removes the comment highlight.
     */
    private void startTimerToUnhighlightComment() {
        if (null != deletedView) {
            // The highlight is removed after 5000 ms, and only when deletedView exists.
            deletedView.postDelayed(unhighlightRunnable, 5000);
        }
    }

    /**
     * Calling remove callback on deletedView. This will stop execution of {@link #unhighlightRunnable}
     */
    private void cancelUnhighlightTimer() {
        if (null != deletedView) {
            deletedView.removeCallbacks(unhighlightRunnable);
        }
    }

    @Override
    public void handleIsWelrelorLink(TextView textView, String url) {
        UrlUtils.CommentReplyId commentReplyId = UrlUtils.isReplyCommentId(url);
        if (!UrlUtils.isCommentFileLink(url) && commentReplyId != null && commentReplyId.resourceId != null
                && commentReplyId.resourceId.equals(resourceId)) {
            // The link points to a comment of this item, so highlight it in place.
            scrollAndHighlightSelectedConversation(commentReplyId.replyCommentId, true, true, false);
        } else {
            // Any other link clears the pending highlight and goes to the outer listener.
            conversationToHighlight = null;
            convoLinkMovementMethodListener.handleIsWelrelorLink(null, url);
        }
    }

    public boolean scrollAndHighlightSelectedConversation(String conversationId){
        return scrollAndHighlightSelectedConversation(conversationId, false, true, false);
    }

    /**
     * Returns true only when a comment page load was started.
     */
    private boolean loadConversationsTillConversationId(String conversationId, boolean load) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        boolean conversationLoading = false;
        if(detailResponse != null && !TextUtils.isEmpty(conversationId)) {
            // A reply opened from a notification forces a load even when no more comments are
            // reported.
            boolean isMoreToLoad = detailResponse.hasMoreComments() || isReplyFromNotification;
            if(!detailResponse.isConversationDeleted(conversationId) && isMoreToLoad) {
                // No second page load while one is running.
                if(!detailResponse.isLoadingConversations()) {
                    conversationLoading = true;
                    if (load) {
                        // Stored so the conversation callback scrolls to this comment once the
                        // page arrives.
                        conversationToHighlight = conversationId;
                    }
                    feedManager.loadCommentsPage(detailResponse, false, conversationId);
                }
            } else if(load && TextUtils.isEmpty(pendingSubResourceId)) {
                DialogsUtil.showToast(parentActivity, "That comment has been deleted.");
                if (conversationId.equals(conversationToHighlight)) {
                    conversationToHighlight = null;
                }
            }
        }
        return conversationLoading;
    }



    /**
     * Returns false when the blank view shows or the comment is not loaded yet; in the second case
     * a page load may start and the highlight happens later.
     */
    public boolean scrollAndHighlightSelectedConversation(final String conversationId, final boolean forceScroll,
                                                          final boolean correctScroll,  boolean showHighlightedText) {
    	if(isShowBlankView()) {
            return false;
        }

    	final FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
    	
        int searchedConversationPosition = (feedManager.positionOfConversation(resourceId, conversationId));
        final DetailResponse response = feedManager.getItemDetail(resourceId);

        if(searchedConversationPosition == -1) {
            loadConversationsTillConversationId(conversationId, true);
            return false;
        }

        // Detail view waits longer (500 ms) and offsets the position by the top views above the
        // comments.
        int delay = 200;

        if (isDetailView()) {
            delay = 500;
            searchedConversationPosition += detailAdapter.getTopViewsCount();
        }
        // The highlight is set only when correctScroll is true; the unhighlight timer starts
        // either way.
        if (correctScroll) {
        	detailAdapter.setHighLightFlag(true);
            detailAdapter.setHighLightConversationId(conversationId);
        }
        // Start timer to unhighlight comment.
        startTimerToUnhighlightComment();
        detailAdapter.notifyDataSetChanged();

        final int _searchedConversationPosition = searchedConversationPosition;
        detailListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While replying with transcript disabled, the reply state is passed as the force
                // flag.
                if (isReplying && detailListView.getTranscriptMode() == ListView.TRANSCRIPT_MODE_DISABLED) {
                    smoothScrollToPositionFromTop(animationData, detailListView, _searchedConversationPosition, isReplying);
                } else {
                    smoothScrollToPositionFromTop(animationData, detailListView, _searchedConversationPosition, forceScroll);
                }
            }
        }, delay);

        // && binds tighter than ||, so there are three cases. The pending target is cleared once
        // it matches this comment and one holds: opened outside the main feed, conversations not
        // loading and the entry animation done; opened from the main feed; or no animation data,
        // not loading and correctScroll false.
        if((animationData != null && !animationData.isFromMainFeed && !response.isLoadingConversations()) &&
                hasAnimated && !StringUtil.isBlank(conversationToHighlight) && conversationToHighlight.equals(conversationId) ||
                ((!StringUtil.isBlank(conversationToHighlight) && conversationToHighlight.equals(conversationId) &&
                        animationData != null && animationData.isFromMainFeed)) ||
                !StringUtil.isBlank(conversationToHighlight) && conversationToHighlight.equals(conversationId) &&
                        animationData == null && !response.isLoadingConversations() && !correctScroll) {
            conversationToHighlight = null;
        }

        return true;
    }

    public void smoothScrollToPositionFromTop(AnimationData animationData, android.widget.ListView listView, final int searchedConversationPosition){
        // Scrolls without forcing.
        smoothScrollToPositionFromTop(animationData, listView, searchedConversationPosition, false);
    }

}
