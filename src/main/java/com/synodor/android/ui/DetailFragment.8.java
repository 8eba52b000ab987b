package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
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
import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.ConversationThreadData;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.binders.MultiScrollListener;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.ui.widget.SlideToDismissPanelLayout;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DetailFragment extends ConvoBaseFragment implements FeedManagerListener, UserManagerCallback,
		GroupManagerListener, ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener {

	View view = null;

	boolean feedItemIsEmptyShell = false;
	
	protected String contextFileId = "";
	protected String contextCommentId = "";
	private boolean isReplying = false;

	private MultiScrollListener scrolls;
	protected String resourceId = ""; // id of post
	FeedItem feedItem = null; // item rendered.
	protected ListView detailListView;
	protected DetailAdapter detailAdapter;

	protected Activity parentActivity;
	protected CommentBox commentBox;
    Context context;
	private ConvoLinkMovementMethodListener convoLinkMovementMethodListener;
	private int contentHeight = 0;
	/**
	 * Retry budget for the reposition loop after scrolling, reset to 3 on each idle scroll.
	 */
	int repositionTries = 3;
	private SlideToDismissPanelLayout mLayout;

	private Conversation editingConversation = null;
	private String threadId = null;
    private View viewOnlyTooltipContainer;
    private UIUpdatedCallBack uiUpdatedCallBack = null;


	public interface UIUpdatedCallBack{

        public void uiUpdated();
    }

	public void smoothScrollToPositionFromTop(AnimationData animationData, final android.widget.ListView pullView, final int position, boolean end) {
		if (position < 0) {
			return;
		}

		// Scrolls when there is no animation data, when end is set, or for a filtered search with
		// a position past the first row. Any other call does nothing.
		if ((animationData != null && animationData.isFilteredSearch() && position > 0) || animationData == null || end) {
			
			disableScrollToBottom();
			final View composeBox = getChildAtPosition(pullView, position);
			// Nothing to do when the row is already at the top, or when it sits lower but the list
			// cannot scroll further down.
			if (composeBox != null
					&& (composeBox.getTop() == 0 || 
							(composeBox.getTop() > 0 && !pullView.canScrollVertically(1)))) {
				return;
			}
			scrolls.addScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
						
						// One-shot listener: it removes itself on the first idle state, so later
						// scrolls do not reposition the list.
						scrolls.removeListener(this);

						final Handler handler = new Handler();// Post job to monitor when the scroll action is finished.
						// repositionTries is a shared field, so a later idle callback also resets
						// the count for any retry loop still posting.
						repositionTries = 3;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Inside this runnable, view is the AbsListView passed to
								// onScrollStateChanged, not the fragment's view field.
								view.setSelection(position);
								// Post-decrement lets setSelection run up to four times. The check
								// sees 3, 2 and 1 and reposts while the row is not yet first, then
								// sees 0 and stops.
								if (repositionTries-- <= 0) {
									return;
								}else if (view.getFirstVisiblePosition() != position) {
									handler.post(this);
								}else {
									// Once the row is first, the top of child 0 is the leftover
									// offset, and scrolling by that amount brings the row flush
									// with the list top.
									final int top = view.getChildAt(0).getTop();
									if (top != 0)
										view.smoothScrollBy(top, 0);
								}
							}
						});
					}
				}
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
			
			pullView.setOnScrollListener(scrolls);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					pullView.getChildCount();
					pullView.smoothScrollToPositionFromTop(position, 0);
				}
			});
		}
	}

	public static View getChildAtPosition(android.widget.ListView pullView, final int position) {
		// Converts an adapter position to a child index. With the first visible row at 10,
		// position 12 is child 2. Rows off screen give null.
		final int wantedChild = position - pullView.getFirstVisiblePosition();
		if (wantedChild < 0 || wantedChild >= pullView.getChildCount()) {
			return null;
		}
		View wantedView = pullView.getChildAt(wantedChild);
		return wantedView;
	}

	@Override
	public void handleIsLikeLink(TextView textView, String url) {
		this.convoLinkMovementMethodListener.handleIsLikeLink(null, url);
		dismissThreadView();
	}

	@Override
	public void handleIsCountLink(TextView textView, String url) {
		this.convoLinkMovementMethodListener.handleIsCountLink(null, url);
	}

	@Override
	public void handleIsThreadLink(TextView textView, String url, boolean isThreadClick) {
		if (isThreadClick) {
			showThread(ConversationRenderUtils.getConversationLinkDataFromConversationLink(url).conversationID, true);
		} else {
			dismissThreadView();
		}
	}

	private void showThread(String threadOpeningConversationID, boolean checkDeletedReplyToConversation) {
		
		threadId = null;
		FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
		final ConversationThreadData conversationThreadData = feedManager.getConversationThread(resourceId, threadOpeningConversationID);
		final List<Conversation> threadConversations = conversationThreadData.threadConversations;
		if (threadConversations.size() > 0) {
			
			Conversation lastConversation = null;
			SnippetData lastConversationReplySnippetData = null;
			// Only the entry whose id matches the opening id supplies the snippet and highlight.
			// If none matches, lastConversation stays null.
			for (Conversation conversation : threadConversations) {
				String feedCommentId = conversation.getCitemUid();
				if (feedCommentId.equals(threadOpeningConversationID)) {
					lastConversation = conversation;
					detailAdapter.setCommentSnippetId(conversation.getResourceLink().getCollaborationInfo().getRepliedToCommentId());
					detailAdapter.setSnippetData(conversation.getResourceLink().getCollaborationInfo().getSnippetData());
					lastConversationReplySnippetData = conversation.getResourceLink().getCollaborationInfo().getSnippetData();
					break;
				}
			}
			
			DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
			// The last thread entry is the comment being replied to and the first is the thread
			// start. For a one-entry thread they are the same object.
			Conversation replyToCommentConversation = threadConversations.get(threadConversations.size() - 1);
			Conversation firstThreadConversation = threadConversations.get(0);
			// Set before the checks below, so the deleted-comment path dismisses only when a
			// non-empty id was opened.
			threadId = threadOpeningConversationID;
			if (replyToCommentConversation.isReplied()
					&& (firstThreadConversation == replyToCommentConversation || firstThreadConversation
							.getResourceLink().getCollaborationInfo().getSnippetData() == null)) {
				// When the loader reports true, the thread is not rendered here. With
				// checkDeletedReplyToConversation set, the current comments are first copied into
				// frozen secondary conversations and the list is refreshed.
				if (loadConversationsTillConversationId(replyToCommentConversation.getResourceLink()
						.getCollaborationInfo().getRepliedToCommentId(), false)) {
					if (checkDeletedReplyToConversation) {
						List<Conversation> paginatedConversations = new ArrayList<Conversation>(detailResponse
								.getConversations().getComments());
						detailResponse.setSecondaryConversations(new DetailConversationResponse(
								detailResponse.getFeedId(), paginatedConversations));
						detailResponse.setFreezeSeconcaryConversations(true);
						UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
							@Override
							public void run() {
								detailAdapter.notifyDataSetChanged();
							}
						});
					}
					return;
				}
			}
			
			// Any earlier freeze is dropped before deciding whether the thread can be shown.
			detailResponse.setFreezeSeconcaryConversations(false);
			detailResponse.setSecondaryConversations(null);
			
			// A thread of one entry has nothing to refer to, so it is treated the same as a
			// deleted reply target.
			if (checkConversationIsDeleted(detailResponse.getConversations().getComments(), lastConversation,
					lastConversationReplySnippetData) || threadConversations.size() == 1) {
				// The alert is skipped while the fragment is not visible, but the thread is still
				// dismissed.
				if (isVisible()) {
					DialogsUtil.showAlertDialog(parentActivity, "Oops!",
							"The comment that this thread is referring to is deleted by user.");
				}
				if (!TextUtils.isEmpty(threadId)) {
					dismissThreadView();
				}
				return;
			} else {
				
				if (checkDeletedReplyToConversation && lastConversationReplySnippetData != null
						&& lastConversationReplySnippetData.getData() instanceof SnippetText) {
					SnippetText text = (SnippetText) lastConversationReplySnippetData.getData();
					// A quoted text snippet that no longer appears in the replied-to comment marks
					// that comment as edited. Highlight and snippet state are cleared instead of
					// opening the thread.
					if (!replyToCommentConversation.getCommentContentTextSpan().toString().contains(text.getText())) {
						detailAdapter.removeHighlight();
						showAlertDialogForEditedComment();
						detailAdapter.setCommentSnippetId(null);
						detailAdapter.setSnippetData(null);
						UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
							@Override
							public void run() {
								detailAdapter.notifyDataSetChanged();
							}
						});
						return;
					}
				}
			}

			final List<Conversation> nonThreadConversations = conversationThreadData.nonThreadConversations;

			// Adapter changes and refreshes go through safeRunOnUiThread.
			UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
				@Override
				public void run() {
					detailAdapter.setThreadConversations(threadConversations, nonThreadConversations,
							conversationThreadData.firstThreadCommentPosition);
					detailAdapter.notifyDataSetChanged();
				}
			});
		} else {
			if (!TextUtils.isEmpty(threadOpeningConversationID)) {
				dismissThreadView();
			}
		}
	}

	private boolean checkConversationIsDeleted(List<Conversation> conversations, Conversation threadOpeningConversation, SnippetData snippetData) {
		// Without a snippet nothing is checked and the reply target counts as present. Otherwise,
		// an empty list, or one without the replied-to uid, reports it deleted.
		if (snippetData == null) {
			return false;
		}
		boolean isConversationDeleted = true;
		String repliedToCommentId = threadOpeningConversation.getResourceLink().getCollaborationInfo().getRepliedToCommentId();
		for (int index = 0; index < conversations.size(); index++) {
			Conversation conversation = conversations.get(index);
			if (conversation.getUid().equals(repliedToCommentId)) {
				isConversationDeleted = false;
				break;
			}
		}
		return isConversationDeleted;
	}

	private void showAlertDialogForEditedComment() {
		DialogsUtil.buildAlertDialog(parentActivity,
				"The comment that this thread is referring to is edited by user.", "Oops!", new DialogsUtil.DialogButtons(
						context.getString(R.string.ok), null, null) {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void dismissThreadView() {
		disableFreezeSecondaryConversations();
		threadId = null;
		// -1 marks that there is no first thread position.
		detailAdapter.setThreadConversations(null, null, -1);
		detailAdapter.setCommentSnippetId(null);
		detailAdapter.notifyDataSetChanged();
	}

	private void disableFreezeSecondaryConversations() {
		FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
		DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
		detailResponse.setFreezeSeconcaryConversations(false);
		detailResponse.setSecondaryConversations(null);
	}
	
	public void setContextData(String contextFileId, String contextCommentId) {
		this.contextFileId = contextFileId;
		this.contextCommentId = contextCommentId;
		if(commentBox != null) {
			PostCommentData postCommentData = commentBox.getPostCommentData();
			postCommentData.setFileID(contextFileId);
			updatePostCommentDataForContext(contextFileId, postCommentData);
			this.commentBox.showCommentBox(postCommentData,false);
		}
	}

	@Override
	public void onCommentPublishingStatusChanged(DetailResponse detailResponse, final boolean isPublishing, final boolean failed, Conversation headConversation,
												 Conversation conversation, final Runnable snippetPlaybackDismissRunnable) {
		// Events for other posts are ignored.
		if (!resourceId.equals(detailResponse.getResourceId())) {
			return;
		}
		
		editingConversation = null;
		if( contextFileId != null && !contextFileId.isEmpty() ) {
			setContextData(contextFileId,contextCommentId);
		}
		isReplying = false;
		ConvoFile convoFile = null;
		// The file comes from the note when the hierarchy has exactly two entries and the uid of
		// the second entry names a file of this NoteResponse. Otherwise the comment's own
		// attachment file is tried.
		if(conversation!=null&&conversation.getResourceLink()!=null
				&&conversation.getResourceLink().getCollaborationInfo()!=null
				&&conversation.getResourceLink().getResourcePath()!=null
				&&conversation.getResourceLink().getResourcePath().getHierarchy()!=null
				&&conversation.getResourceLink().getResourcePath().getHierarchy().size() == 2
				&&conversation.getResourceLink().getResourcePath().getHierarchy().get(1)!=null
				&&((Hierarchy)conversation.getResourceLink().getResourcePath().getHierarchy().get(1)).getUid()!=null
				&&detailResponse instanceof NoteResponse
				&&((NoteResponse)detailResponse).hasFile(((Hierarchy)conversation.getResourceLink().getResourcePath().getHierarchy().get(1)).getUid())){
			convoFile = ((NoteResponse)detailResponse).getFile(((Hierarchy)conversation.getResourceLink().getResourcePath().getHierarchy().get(1)).getUid());
		}
		if(convoFile==null&&conversation!=null&&conversation.getResourceLink()!=null
				&&conversation.getResourceLink().getCollaborationInfo()!=null
				&&conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment()!=null
				&&conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile()!=null){
			convoFile = conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile();
		}
		// A finished doc comment with an image snippet closes the fragment after 500 ms and skips
		// every update below.
		if(!isPublishing && !failed && convoFile != null && (convoFile.getFileFormat().equalsIgnoreCase("doc")) && conversation.getResourceLink().getCollaborationInfo().getSnippetData()!= null
				&& conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()!=null &&
				conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetImage)
		{
			// close this activity/fragment
			new Handler().postDelayed(this::close, 500);
			return;
		}
		else if(isPublishing && convoFile != null && (convoFile.getFileFormat().equalsIgnoreCase("doc")) && conversation.getResourceLink().getCollaborationInfo().getSnippetData()!= null
				&& conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()!=null &&
				conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText)
		{
			// While a doc comment with a text snippet is still publishing, nothing below runs.
			return;
		}
		boolean hasAnnotation = conversation != null && !TextUtils.isEmpty(conversation.getAnnotation());
		// Once that doc text comment finishes without failure, the fragment closes after 500 ms,
		// as with image snippets.
		if(!isPublishing && !failed && convoFile != null && (convoFile.getFileFormat().equalsIgnoreCase("doc")) && conversation.getResourceLink().getCollaborationInfo().getSnippetData()!= null
				&& conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()!=null &&
				conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText)
		{
			// close this activity/fragment
			new Handler().postDelayed(this::close, 500);
			return;
		}
		if (isPublishing) {
			// Replying to a specific comment, which sets a context comment id, turns off the
			// automatic @mention.
			commentBox.setAutoAtMentionRepliedUser(TextUtils.isEmpty(contextCommentId));
			// Exact class check: subclasses keep their file and comment context after publishing.
			if (this.getClass() == DetailFragment.class) {
				setContextData(null, null);
			}
			
			detailAdapter.caComment(detailResponse.getItem().canComment(true));

			if (hasAnnotation) {
				playbackNoteSnippet(resourceId, conversation.getCitemUid(), conversation, conversation == null ? null : snippetPlaybackDismissRunnable);
			} else if (headConversation != null && headConversation.getDisplayProperties().isSnippetUpdated()) {
				playbackNoteSnippet(resourceId, headConversation.getCitemUid(), headConversation, null);
			} else {
				cancelPlayback(null, -1, null);
			}
		}
		
		if (headConversation == null) {
			updateUi(!hasAnnotation);
			if (isPublishing && !hasAnnotation) {
				// The jump to the last row waits 700 ms and is skipped if the fragment was
				// detached in the meantime.
				detailListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(isAdded() && detailListView != null && detailAdapter != null){
							detailListView.setSelection(detailAdapter.getCount()-1);
						}
					}
				}, 700);
				
			}
		} else {
			updateUi(false);
		}
		if (isPublishing && detailResponse.getResourceId().equals(resourceId)) {
			commentBox.flushViews(true);
		}

		// Marks the conversation as publishing so its attached files can be previewed while
		// uploading.
		if (isPublishing && conversation != null && conversation.getFiles() != null && conversation.getFiles().size() > 0) {
			conversation.setPublishing(true);
			filesPreviewWhileUploading(detailResponse, conversation);
		}

		if (failed) {
			deleteItemOnFail(detailResponse, conversation);
		}
	}

	private void removeSameGalleryInstances(){
		List<Fragment> listFragment = ConvoMain.fragmentsStack.get("VIEW_FEEDS");
		Iterator<Fragment> iterator = listFragment.iterator();
		while (iterator.hasNext()){
			Fragment fragment = iterator.next();
			if(fragment instanceof GalleryFragment){
				if (((GalleryFragment)fragment).getResourceId().equalsIgnoreCase(resourceId)){
					// Removal goes through the iterator so the list can change while it is being
					// walked. Ids match ignoring case.
					iterator.remove();
				}
			}
		}
	}

	private void closeSameGalleryInstances(){
		List<Fragment> listFragment = ConvoMain.fragmentsStack.get("VIEW_FEEDS");
		Iterator<Fragment> iterator = listFragment.iterator();
		while (iterator.hasNext()){
			Fragment fragment = iterator.next();
			if(fragment instanceof GalleryFragment){
				if (((GalleryFragment)fragment).getResourceId().equalsIgnoreCase(resourceId)){
					// The fragment is taken off the stack before it is closed.
					iterator.remove();
					((GalleryFragment)fragment).close();
				}
			}
			if(fragment instanceof com.synodor.android.ui.CommentPanelFragment){
				if (((com.synodor.android.ui.CommentPanelFragment)fragment).getResourceId().equalsIgnoreCase(resourceId)){
					iterator.remove();
					((com.synodor.android.ui.CommentPanelFragment)fragment).close();
				}
			}
		}

	}




	@Override
	public void onLikesReceived(DetailResponse response) {
		// Only likes for this post refresh the UI, unlike the two handlers below, which refresh
		// for any response.
		if (resourceId != null && resourceId.equals(response.getResourceId())) {
			updateUi();
		}
	}

	@Override
	public void onLikeUpdated(DetailResponse response) {
		updateUi();
	}

	@Override
	public void onLoadingConversations(DetailResponse response) {
		updateUi();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			if(detailAdapter!=null)detailAdapter.dismissSelectionOptions();
			hideKeyboard();
			
			// Hiding and showing a fragment does not call onPause or onResume by itself, so they
			// are called here. The comment box is paused as well.
			onPause();
			if(commentBox != null) commentBox.onPause();
		} else {
			onResume();
		}
	}

	private void hideKeyboard() {
		if (commentBox != null) {
			commentBox.setFocus(false, false);
		}
	}

	public void focusCommentBox() {
		if (commentBox != null) {
			commentBox.setFocus(false, false);
		}
	}

	public void setUiUpdatedCallBack(UIUpdatedCallBack uiUpdatedCallBack){
		this.uiUpdatedCallBack = uiUpdatedCallBack;
	}

	@Override
	public void didReady(UserManager manager) {
		computeTooltipDisplayPreInfo();
	}

	public void updateCommentsUI(){
		UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
			@Override
			public void run() {
				detailAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void usersDidUpdate(UserManager manager, List<User> users, List<User> usersRemoved,
							   List<User> usersAdded, String err) {
		// The user lists and error are not used. Any user change just redraws the comments.
		updateCommentsUI();
	}

	public void setSlideLayoutLock(int lockMode){
		mLayout.setDrawerLockMode(lockMode);
	}

	public void setFeedItemIsEmptyShell(boolean feedItemIsEmptyShell){
		this.feedItemIsEmptyShell = feedItemIsEmptyShell;
	}

	public void setFeedItem(FeedItem feedItem){
		this.feedItem = feedItem;
	}

	@Override
	public void disableScrollToBottom() {
		// Leaves always-scroll transcript mode only when it is on, restoring top stacking and the
		// stored content height. The adapter flag is cleared either way, so detailAdapter must
		// exist.
		if (detailListView != null && detailListView.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL){
			detailListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			detailListView.setStackFromBottom(false);
			detailAdapter.setContentWebViewHeight(contentHeight);
		}
		detailAdapter.setisScrollToBottom(false);
	}


	/**
	 * when the post is not yet viewed and commenting is disabled, we should show a different set of elements
	 * */
	private Boolean showHidePostNotSharedViewPrevious = null;

	@Override
	public void showHidePostNotSharedView(boolean shouldShowHidePostNotSharedView) {
		// A null previous value means the first call always applies. Repeated calls with the same
		// value do nothing.
		if(showHidePostNotSharedViewPrevious != null && showHidePostNotSharedViewPrevious == shouldShowHidePostNotSharedView) return;

		// false hides both the comment box and the view-only tooltip.
		if (!shouldShowHidePostNotSharedView){
			if(commentBox.getVisibility() == View.VISIBLE) commentBox.setVisibility(View.GONE);
			if(viewOnlyTooltipContainer.getVisibility() == View.VISIBLE) viewOnlyTooltipContainer.setVisibility(View.GONE);
		}else {

			FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
			/*
			 * when the post is not yet viewed then it is possible to see post but the DetailResponse would not have been inflated yet.*/
			DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
			// Without a DetailResponse the box is only disabled, and the visibility of both views
			// stays as it was.
			commentBox.toggleEnabled(detailResponse != null );

			if (detailResponse != null) {
				// When commenting is allowed, the box is shown and the tooltip hidden. Otherwise
				// the reverse.
				if (detailResponse.getItem().canComment(true)) {
					if (commentBox.getVisibility() != View.VISIBLE)
						commentBox.setVisibility(View.VISIBLE);
					if(viewOnlyTooltipContainer.getVisibility() == View.VISIBLE) viewOnlyTooltipContainer.setVisibility(View.GONE);
				} else {
					if(commentBox.getVisibility() == View.VISIBLE) commentBox.setVisibility(View.GONE);
					if(viewOnlyTooltipContainer.getVisibility() != View.VISIBLE) viewOnlyTooltipContainer.setVisibility(View.VISIBLE);
				}
			}
		}
		showHidePostNotSharedViewPrevious = shouldShowHidePostNotSharedView;
	}
}
