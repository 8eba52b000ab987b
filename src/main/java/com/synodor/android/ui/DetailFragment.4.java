package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.managers.FeedItemMoreOptionsDialog;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.file.File;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.binders.MultiScrollListener;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.ui.widget.CommentBinderCustom;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.ConvoLinkMethod;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.ui.widget.SlideToDismissPanelLayout;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.rtc.model.Lock;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import java.util.List;
import org.jsoup.helper.StringUtil;

/*Detail fragment is used to show feed items 
 * details*/
public class DetailFragment extends ConvoBaseFragment implements FeedManagerListener,UserManagerCallback,GroupManagerListener,ConvoLinkMovementMethodListener,DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener {
	private String conversationToHighlight=null;

	/**
	 * Reply mode of the comment box; reset on back when the comment box is empty.
	 */
	private boolean isReplying = false;

	private ImageButton backButton;
	private View bottomContainer;
	protected Activity parentActivity;
	protected CommentBox commentBox;
	private ConnectivityStatusStrip connectivityStatusStrip;

	private CommentBinderCustom commentBinderCustomHanging;
	private View commentBinderCustomHangingContianer;

	private ImageView tooltipimg;
	private View viewOnlyTooltipContainer;

	private ImageView lockView;
	private ProgressBar titleProgressBar;
	private TextView title;
	private ConvoLinkMovementMethod convoLinkMovementMethod;
	private View.OnClickListener dateClickListener;
	private View.OnClickListener commentClickListener;
	private View.OnClickListener likesClickListener;
	private View.OnClickListener commentsClickListener;
	private View.OnClickListener viewAllCommentsClickListener;
	private View.OnClickListener moreOptionsClickListener;

	private View.OnClickListener likeClickListener;

	protected DetailAdapter detailAdapter;
	protected ListView detailListView;

	private View deletedView;
	private File markupFile;
	private ConvoFile annotationOnFile;

	private RelativeLayout mMainLayout;

	private SlideToDismissPanelLayout mLayout;

	private RelativeLayout dragLayout;
	public AnimationData animationData;

	private RecyclerView.OnItemTouchListener recyclerviewTouchlistner;

	Context context;
	private RelativeLayout cardLayout;
	private RelativeLayout mDetailContentLayout;
	private MultiScrollListener scrolls;
	View view =null;
	protected String contextFileId = "";
	protected String contextCommentId = "";

	private String resourceType;
	/*loadMoreCommentsClickListener is invoked when a user taps 
	 * load more comments in the detail adapter*/
	protected View.OnClickListener loadMoreCommentsClickListener;

	protected String resourceId="";
	private RTCommunicationManager rtCommunicationManager;
	FeedItem feedItem=null;
	Toast tooltipMessageToast= null;
	private boolean isPopUpShow = false;
	boolean isEditingComment= false;
	String conversationID="";
	EmailIntegrationManager emailIntegrationManager;
	private boolean animationEnded=false;
	private String snippetConversationIdPending = null;
	private String snippetConversationId = null;
	TextView textSnippetTooltipArrowHead;
	View textSnippetTooltipContainer, textSnippetTooltipContainerInner;
	private Conversation editingConversation = null;
	private CommentBinderCustom.CommentActionListener commentActionListener = null;
	private String tooltipDisplayPreInfo = null;
	boolean openEditViewAfterDetailsLoaded = false;

	private boolean feedItemDetailLoaded = false;

	protected void initUiWidgetsAndListeners(View contentView) {
		/*Apply Styles*/
		applyStyling(contentView);
		/*Initialize Title*/
		title = (TextView)contentView.findViewById(R.id.title);
		title.setText(getTitleText());

		lockView = (ImageView)contentView.findViewById(R.id.title_bar_lock);
		titleProgressBar = (ProgressBar)contentView.findViewById(R.id.title_bar_progress);
		lockView.setColorFilter(ContextCompat.getColor(getContext(),R.color.custom_action_bar_model_view_title_color));

		// set content of snippet tooltip bg, drop shadow and get it btn
		textSnippetTooltipContainer = contentView.findViewById(R.id.text_snippet_tooltip_container);
		textSnippetTooltipArrowHead = (TextView) contentView.findViewById(R.id.arrow_head);
		textSnippetTooltipArrowHead.setTextColor(ThemeUtil.getTextColor(getActivity()));

		textSnippetTooltipContainerInner = contentView.findViewById(R.id.text_snippet_tooltip_container_inner);
		View.OnClickListener snippetTooltipDismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that arrive before the adapter exists are ignored.
				if (detailAdapter == null) {
					return;
				}
				// Only the "got it" button sends the analytics event. The cross button just
				// dismisses.
				if(v.getId() == R.id.btn_got_it)
					MixPanelEventSender.sendEvent("Tap On Snippet Creation Tooltip");
				textSnippetTooltipContainer.setVisibility(View.GONE);
				// dismiss tooltip view
				detailAdapter.noteSnippetTooltipDismissed();

				SnippetTooltipHandler.dismissedNoteSnippetTooltip(context,true,false);
			}
		};
		textSnippetTooltipContainerInner.findViewById(R.id.btn_got_it).setOnClickListener(snippetTooltipDismissListener);
		textSnippetTooltipContainerInner.findViewById(R.id.snippet_tooltip_cross_btn).setOnClickListener(snippetTooltipDismissListener);
		((TextView)contentView.findViewById(R.id.btn_got_it)).setTextColor(ThemeUtil.getTextColor(getActivity()));
		((TextView)contentView.findViewById(R.id.text_snippet_desc)).setText(Html.fromHtml(getResources().getString(R.string.note_snippet_tooltip_desc)));
		contentView.findViewById(R.id.gotit_shadpw).setBackgroundDrawable(
				ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(),R.drawable_2.snippet_take_it_bg_drop_shadow)));
		((RelativeLayout)contentView.findViewById(R.id.background)).setBackgroundDrawable(
				ThemeUtil.getDrawableColor(getActivity(),ContextCompat.getDrawable(getActivity(),R.drawable_2.dark_blue_rounder_corners_gradient_border)));

		commentBinderCustomHanging = (CommentBinderCustom)contentView.findViewById(R.id.comment);
		commentBinderCustomHanging.init(CommentBinderCustom.Type.Markup);
		commentBinderCustomHanging.setShowRewardView(false);
		commentBinderCustomHangingContianer = (View)commentBinderCustomHanging.getParent();
		// The hanging markup comment and its container start hidden. The feed item is stored as a
		// tag on it.
		commentBinderCustomHangingContianer.setVisibility(View.GONE);
		commentBinderCustomHanging.setVisibility(View.GONE);
		commentBinderCustomHanging.setTag(R.id.feed_item, feedItem);
		mLayout = ((SlideToDismissPanelLayout) contentView.findViewById(R.id.sliding_layout));
		mMainLayout = ((RelativeLayout) contentView.findViewById(R.id.mainLayoutDetail));
		dragLayout=((RelativeLayout) contentView.findViewById(R.id.dragView));
		cardLayout = (RelativeLayout) contentView.findViewById(R.id.card_layout);
		detailListView = (ListView)contentView.findViewById(R.id.content_listview);
		detailListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mDetailContentLayout = (RelativeLayout) contentView.findViewById(R.id.detail_item_content_dummy_parent);
		// INVISIBLE rather than GONE keeps the layout space of the content placeholder.
		mDetailContentLayout.setVisibility(View.INVISIBLE);

		// The slide-to-dismiss panel's listener is registered first. The prefetch listener is
		// added to the same MultiScrollListener at the end of this method.
		scrolls = new MultiScrollListener();
		scrolls.addScrollListener(mLayout.getScrollListner());
		detailListView.setOnScrollListener(scrolls);

		viewOnlyTooltipContainer = contentView.findViewById(R.id.view_only_tooltip_container);
		StylesConfig.applyRegularFont((TextView)contentView.findViewById(R.id.view_only_message_tv));
		final int rightMargin = getResources().getDimensionPixelSize(R.dimen.tooltip_info_right_margin);
		final int bottomMargin = getResources().getDimensionPixelSize(R.dimen.tooltip_info_bottom_margin);
		// The toast view is inflated once and shared by every tap on the info button.
		final View toastRoot = ConvoMain.context.getLayoutInflater().inflate(R.layout.view_only_tooltip_info,null);
		final TextView tooltipInfoMessage  = (TextView)toastRoot.findViewById(R.id.info_tv);
		final ImageView tooltipImage = (ImageView) toastRoot.findViewById(R.id.tooltipimg);

		tooltipInfoMessage.setBackground(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(),R.drawable_2.tool_tip_text_bg)));
		tooltipImage.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(),ContextCompat.getDrawable(getActivity(),R.drawable_2.tooltip_triangle)));


		StylesConfig.applySmallFont(tooltipInfoMessage);
		viewOnlyTooltipContainer.findViewById(R.id.info_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DetailResponse response = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
				// The toast is created lazily on the first tap and reused afterwards.
				if(tooltipMessageToast == null) {
					tooltipMessageToast = new Toast(context);
					tooltipMessageToast.setView(toastRoot);
					tooltipMessageToast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, rightMargin, bottomMargin);
					tooltipMessageToast.setDuration(Toast.LENGTH_LONG);
				}
				//Show the permission change time unless the tooltip is already visible.
				if(response != null && tooltipMessageToast.getView().getWindowVisibility() != View.VISIBLE) {
					ItemDetail item = response.getItem();
					if(item != null){
						// The message is the pre-info text, a newline, then the formatted
						// permission change time.
						String message = tooltipDisplayPreInfo + "\n" + TimeUtils.getTimeStampForCommentTime(item.getPermissionsChangeDate());
						tooltipInfoMessage.setText(message);
						tooltipMessageToast.show();
					}
				}
			}
		});

		bottomContainer = contentView.findViewById(R.id.bottom_container);

		commentBox = (CommentBox)contentView.findViewById(R.id.comment_box_view);
		commentBox.toggleEnabled(false);
		commentBox.setActivity(getActivity());
		// Back-key handling is installed only when the runtime class is exactly DetailFragment.
		// Subclasses get no IME listener from here.
		if(getClass() == DetailFragment.class) {
			commentBox.setImeListener(new ImeListener() {
				@Override
				public void onKeyPreImeSpace() {
				}

				@Override
				public void onKeyPreImeBack() {
					// A back press with an empty comment box leaves reply mode and drops the file
					// context. The box is then re-primed with the normal note comment data. Text
					// already typed keeps the reply state.
					if (!commentBox.hasText()) {  //No Text in comment box, reset to normal
						isReplying = false;
						contextFileId = null;
						commentBox.setPostCommentData(getNotePostCommentData(isReplying));
					}
				}
			});
		}

		ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(parentActivity);
		commentBox.setHandlers(instanceFactory.getMainThread(), instanceFactory.getCoreBackgroundHandler());
		commentBox.setSource(isDetailView() ? "Detail View": "Gallery");

		NetworkConnectivityManager networkConnectivityManager = ConvoInstanceFactory.getInstance(parentActivity).getNetworkConnectivityManager();
		connectivityStatusStrip = (ConnectivityStatusStrip)contentView.findViewById(R.id.connectivity_status_strip);
		connectivityStatusStrip.setStyleNotConnectedToInternet();
		// The strip is shown only while offline. This fragment is registered for later
		// connectivity changes.
		connectivityStatusStrip.setVisibility( networkConnectivityManager.isConnected() ? View.GONE : View.VISIBLE );
		networkConnectivityManager.registerListener(this);

		// Auto @-mention the replied user unless replying to a comment without a markup file
		commentBox.setAutoAtMentionRepliedUser( (TextUtils.isEmpty(contextCommentId)) || markupFile != null );
		// Restores the file and comment context only when a file id was supplied before the views
		// existed.
		if(!TextUtils.isEmpty(contextFileId)) {
			setContextData(contextFileId, contextCommentId);
		}

		//Set Initial Comment Data
		initCommentBox();

		likeClickListener = view -> ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().toggleLikePost(resourceId);

		// Dates come from the cached item detail when the feed item has no creator, and from the
		// feed item otherwise.
		dateClickListener = view -> {
			String lastModifiedDate, createdDate, lastSharedDate;
			DataToolTipPopUp tp;
			if (feedItem != null && feedItem.getCreatedBy().isEmpty()){
				ItemDetail itemDetail = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId).getItem();
				createdDate = TimeUtils.getTimeStampForPostToolTip(TimeUtils.getDateObjectFromDateString(itemDetail.getCreatedDate()).getTime());
				lastModifiedDate = itemDetail.isEdited() ?
						TimeUtils.getTimeStampForPostToolTip(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()) : "";
				boolean sharePost, detailsOpen;
				// A share date is shown only when last_shared_by is non-empty and the parsed share
				// timestamp (epoch millis) is later than the last edit time. For example, a share
				// at 1,700,000,100,000 after an edit at 1,700,000,000,000 shows the share date.
				// Otherwise the last-modified text is used, which is "" for unedited items.
				sharePost = itemDetail.getLast_shared_by() != null && !itemDetail.getLast_shared_by().isEmpty()
						&& itemDetail.getLast_shared_timestamp() != null && Long.parseLong(itemDetail.getLast_shared_timestamp())
						> TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime();
				detailsOpen =  itemDetail.getLast_shared_by() != null && !itemDetail.getLast_shared_by().isEmpty()
						&& itemDetail.getLast_shared_timestamp() != null && Long.parseLong(itemDetail.getLast_shared_timestamp())
						> TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime();
				if (sharePost) {
					lastSharedDate = TimeUtils.getTimeStampForPostToolTip(Long.parseLong(itemDetail.getLast_shared_timestamp()));
				}
				else {
					lastSharedDate = lastModifiedDate;
				}

				tp = new DataToolTipPopUp(context, view, createdDate, lastSharedDate, detailsOpen);
			} else {
				createdDate = TimeUtils.getTimeStampForPostToolTip(TimeUtils.getDateObjectFromDateString(feedItem.getCreatedDate()).getTime());
				lastModifiedDate = feedItem.isEdited() ?
						TimeUtils.getTimeStampForPostToolTip(TimeUtils.getDateObjectFromDateString(feedItem.getLastModifiedDate()).getTime()) : "";
				boolean sharePost, detailsOpen;
				sharePost = feedItem.getLast_shared_by() != null && !feedItem.getLast_shared_by().isEmpty()
						&& feedItem.getLast_shared_timestamp() != null && Long.parseLong(feedItem.getLast_shared_timestamp())
						> TimeUtils.getDateObjectFromDateString(feedItem.getLastModifiedDate()).getTime();
				detailsOpen =  feedItem.getLast_shared_by() != null && !feedItem.getLast_shared_by().isEmpty()
						&& feedItem.getLast_shared_timestamp() != null && Long.parseLong(feedItem.getLast_shared_timestamp())
						> TimeUtils.getDateObjectFromDateString(feedItem.getLastModifiedDate()).getTime();
				if (sharePost) {
					lastSharedDate = TimeUtils.getTimeStampForPostToolTip(Long.parseLong(feedItem.getLast_shared_timestamp()));
				}
				else {
					lastSharedDate = lastModifiedDate;
				}

				tp = new DataToolTipPopUp(context, view, createdDate, lastSharedDate, detailsOpen);
			}
			// The popup is told the current state and the flag is flipped afterwards, so
			// successive taps alternate between showing and hiding.
			tp.hideShowPopUpWindow(isPopUpShow);
			isPopUpShow = !isPopUpShow;
		};

		commentClickListener = view -> {
			disableScrollToBottom();
			commentBox.setFocus(true, false);
		};
		likesClickListener = view -> openLikesDrawer();
		commentsClickListener= view -> {
			disableScrollToBottom();
			// Jumps to the first row after the adapter's top views, which is where comments start.
			detailListView.setSelection(detailAdapter.getTopViewsCount());
		};
		viewAllCommentsClickListener = view -> dismissThreadView();
		// Connects the real-time manager on demand. The dialog is shown only if the manager
		// reports connected right after connect().
		moreOptionsClickListener = view -> {
			if(rtCommunicationManager == null || !rtCommunicationManager.isConnected() ){
				initRTCommuncationManager();
				rtCommunicationManager.connect();
			}
			if(rtCommunicationManager.isConnected()) {
				Context dialogContext = getContext();
				FeedItemMoreOptionsDialog feedItemMoreOptionsDialog = new FeedItemMoreOptionsDialog(dialogContext,resourceId, instanceFactory.getFeedManager(), instanceFactory.getAppSessionManager().getLoginData());

				if(ResourceUtils.isLink(resourceType)) {
					feedItemMoreOptionsDialog.shouldShowEditPostOption(false);
				}

				feedItemMoreOptionsDialog.show(action -> {
							if ("Edit post".equals(action)  || "Edit draft".equals(action)) {
								// The flag is set before the lock attempt, so the edit view opens
								// once the details finish loading.
								openEditViewAfterDetailsLoaded = true;
								if (rtCommunicationManager == null)
									initRTCommuncationManager();

								if (rtCommunicationManager.isConnected()) {
									Lock lock = rtCommunicationManager.queryLock(resourceId);
									// The lock is acquired only for these two statuses. Any other
									// status shows the already-locked alert instead.
									if (lock.getStatus() == 30 ||
											lock.getStatus() == 1) {
										rtCommunicationManager.acquireLock(resourceId);
                                        detailAdapter.dismissSelectionOptions();
									} else {
										postAlreadyLockedAlert(lock);
									}
								} else {
									DialogsUtil.showNotConnectedToServerAlert(getContext());
								}
								// Edit and Manage Notifications return false to the dialog. Every
								// other action returns true.
								return false;
							}  else if ("Manage Notifications".equals(action)) {
									DetailResponse response = ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(resourceId);
									// Notification settings from the loaded item detail take
									// priority. The feed item's own settings are the fallback when
									// no detail is cached.
									if (response != null && response.getItem() != null) {
										ConvoMain.context.showManagePostNotificationsFragment(
												feedItem.getAppInstanceId() + "",
												feedItem.getResourceId(),
												response.getItem().getNotification_settings(),
												response.getItem().getMuted() != 0);
									} else{
                                        ConvoMain.context.showManagePostNotificationsFragment(
                                                feedItem.getAppInstanceId() + "",
                                                feedItem.getResourceId(),
                                                feedItem.getNotification_settings(),
                                                feedItem.isMuted());
                                    }
									return false;
							}
							return true;
						}
						, new FeedItemMoreOptionsDialog.FeedItemMoreOptionsDialogListener() {
                            @Override
                            public void onDialogFinished() {
                            }
                        }
				);
			}
		};

		recyclerviewTouchlistner = new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				touchEventHandling(e);
				// Returning false never steals the gesture from the recycler view. Events are
				// still passed to touchEventHandling.
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {
				super.onTouchEvent(rv, e);
				touchEventHandling(e);
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
				super.onRequestDisallowInterceptTouchEvent(disallowIntercept);

			}
		};
		loadMoreCommentsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				disableScrollToBottom();
				FeedManager feedmanager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
				DetailResponse response = feedmanager.getItemDetail(resourceId);
				// A pending highlight is cleared only when no conversation load is running, so an
				// in-flight load can still scroll to it.
				if(!response.isLoadingConversations()){
					conversationToHighlight = null;
				}
				loadMoreConversations(true);
				DetailAdapter.setLoadMoreClicked(true);
				detailAdapter.notifyDataSetChanged();
			}
		};
		// Every comment action first clears snippets, playback and the thread view. After that,
		// any action is ignored while the detail response is still loading.
		commentActionListener = (commentBinder, snippet, conversationID, action, conversation) -> {
				detailAdapter.removeCommentSnippet();
				detailAdapter.cancellNoteSnippet();
				cancelPlayback(null,-1,null);
				detailAdapter.notifyDataSetChanged();
				FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
				dismissThreadView();
				DetailResponse response = feedManager.getItemDetail(resourceId);
				if(response.isLoading()) {
					return;
				}
				if(CommentBinderCustom.CommentActionListener.Action.Delete.equals(action)) {
					// The delete request takes its app instance id from the first comment in the
					// list, so at least one comment must be loaded.
					Conversation convo = (Conversation) response.getConversations().getComments().get(0);
					Conversation comment = feedManager.getConversationWithId(response.getResourceId(), conversationID);
					String uID = conversationID;
					// The comment is blurred locally before the delete request is sent. Its
					// citemUid is sent when the comment is found in the cache, otherwise the
					// conversation id is used.
					if(comment != null) {
						comment.setBlurred(true);
						uID = comment.getCitemUid();
					}
					feedManager.sendConversationDeleteRequest(conversationID,resourceId,Integer.toString(convo.getAppInstanceId()),uID);
					detailAdapter.notifyDataSetChanged();
				}else if(CommentBinderCustom.CommentActionListener.Action.Edit.equals(action)) {
					isEditingComment = true;
					this.conversationID = conversationID;
					Conversation comment = feedManager.getConversationWithId(response.getResourceId(), conversationID);
					if(comment != null) {
						response.editComment(conversationID);
						comment.setBlurred(true);
						if(commentBox != null){
							commentBox.editConversation(comment);
						}
						scrollAndHighlightSelectedConversation(conversationID,true,false,false);
						detailAdapter.notifyDataSetChanged();
						editingConversation = comment;
						// While editing, commenting stays enabled only if the item allows it and
						// the comment has no image URL or carries files.
						detailAdapter.caComment(response.getItem().canComment(true) && (TextUtils.isEmpty(comment.getDisplayProperties().getCommentImageUrl()) || comment.hasFiles()));
					}
				}else if(CommentBinderCustom.CommentActionListener.Action.CancelUpdate.equals(action)) {
					if(commentBox != null) {
						commentBox.cancelEditConversation(conversationID);
					}
					editingConversation = null;
					detailAdapter.caComment(response.getItem().canComment(true));
				}else if(CommentBinderCustom.CommentActionListener.Action.NoteSnippetClick.equals(action)){
					// Fragments other than DetailFragment and CommentPanelFragment hand note
					// snippet clicks to an external resource open instead of playing them in
					// place.
					if (getClass() != DetailFragment.class && getClass() != CommentPanelFragment.class) {
						if(response != null && getResourceType() != null){
							ConvoMain.context.openResourceFromExternal(response.getFeedId(), resourceId,
									response.getResourceType(), null, conversationID, null,
									false, null, false, false, null, false, true, false, null,
									null, null, "");
						}
					} else if (feedItemDetailLoaded) {
						// Conversations of type 20 with a file type, or with a "doc" attachment,
						// open in the PDF gallery after any same gallery instance is closed. All
						// others are played as snippets.
						if (conversation != null && conversation.getDisplayProperties() != null && (conversation.getDisplayProperties().getFileType() != null
								|| conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment() != null && conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile().getFileFormat().equalsIgnoreCase("doc"))
								&& conversation.getType() == 20) {
							closeSameGalleryInstances();
							ConvoMain.context.openGalleryFragmentPdf(conversation, feedItem, feedItem.getResourceId(), annotationOnFile);

						} else {
							playbackNoteSnippet(snippet, conversationID, conversation, null);
						}
					} else {
						// Before the details are loaded, the snippet is only remembered as pending
						// and the current snippet is cleared.
						snippetConversationIdPending = conversationID;
						snippetConversationId = null;
					}
				}else if(CommentBinderCustom.CommentActionListener.Action.CommentSnippetClick.equals(action)) {
					showThread(conversationID,true);
				} else if (CommentBinderCustom.CommentActionListener.Action.Resend.equals(action)) {
					if(!isValidateIntegration()){
						DialogsUtil.showAlertDialogEmail(getActivity(), null,getResources().getString(R.string.email_error));
					}else {
						emailIntegrationManager.resendEmailRequest(createresendEmailRequestModel(conversationID, "comment"), Methods.RESEND_EMAIL_METHOD);
					}
				}
		};

		/*Used for taking out links from detail text view and to perform action */
		convoLinkMovementMethod = new ConvoLinkMovementMethod(parentActivity,new ConvoLinkMovementMethod.LinkClickHandler() {

			@Override
			public void handleLink(TextView view,String url) {
				// Filter links have the form FILTER:TYPE:ID. For example, "FILTER:USER:42" splits
				// into type USER and id 42. Unknown users or groups are ignored.
				if(url.startsWith("FILTER")){
					String[] tokens = url.split(":");
					String type = tokens[1];
					String id = tokens[2];
					if(type.equals("USER")){
						ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(ConvoMain.context);
						User u = convoInstanceFactory.getUserManager().getUserFromId(id);
						if(u != null){
							ConvoMain.applyFilter(u);
						}
					}else if(type.equals("GROUP")){
						ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(ConvoMain.context);
						Group g = convoInstanceFactory.getGroupManager().getGroupFromId(id);
						if(g != null){
							ConvoMain.applyFilter(g);
						}
					}
				}else if(url.startsWith("GO_BACK")){
					onBackPressed();
				}else{
					UrlUtils.handleLink(parentActivity, url);
				}
			}
		});

		deletedView = contentView.findViewById(R.id.post_not_accessible_view);
		initDeletedView();

		backButton=(ImageButton)contentView.findViewById(R.id.back_btn);
		backButton.setColorFilter( getResources().getColor(R.color.white) );
		backButton.setOnClickListener(view -> onBackPressed());

		// All click listeners above must be created before this call because the adapter receives
		// them here. Listeners assigned after this line would reach the adapter as null.
		detailAdapter = createAdapter(parentActivity, resourceId, convoLinkMovementMethod, likeClickListener,
				commentClickListener, likesClickListener, commentsClickListener, moreOptionsClickListener, true, this,
				viewAllCommentsClickListener, snippetListener);
		detailAdapter.setParentFragment(this);
		detailAdapter.setDataToolTipListener(dateClickListener);
		detailAdapter.setLoadMoreCommentsClickListener(loadMoreCommentsClickListener);
		detailAdapter.setRecyclerviewTouchlistner(recyclerviewTouchlistner);
		detailAdapter.setConvoLinkMethod(new ConvoLinkMethod(getContext(), this));
		detailAdapter.setFileClickCallback(new Callback<ConvoFile>() {
			@Override
			public void call(ConvoFile file, int actionType) {
				// Action 4 attaches the file as comment context and focuses the box. Action 3
				// shows file options. Actions 1 and 2 open media in the gallery, with the boolean
				// flag set for action 2. Action 5 opens images in the gallery or videos in a crop
				// overlay.
				switch (actionType){
					case 4:
						commentBox.cancelEditConversation(null);
						disableScrollToBottom();
						setContextData(file.getFileId(), contextCommentId);
						commentBox.setFocus(true, false);
						break;
					case 3:
						showFileOptions(file);
						break;
					case 1:
					case 2: {
						// Files that are not image, playable video or audio fall back to the
						// options sheet and skip the gallery.
						if(!file.isImage() && !file.isPlayableVideo() && !file.isAudio()){
							showFileOptions(file);
							return;
						}
						NoteResponse response;
						response = (NoteResponse)ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
						if(response.getFiles() != null) {
							ConvoMain.context.openImageInGallery(resourceId, file.getFileId(), "", "", false, false
									, null , false, response.getResourceType(), actionType == 2, false,null);
						}
						commentBox.dismissSnippetData();
						cancelPlayback(null,-1,null);
						break;
					}
					case 5:
						if(file.isImage()){
							NoteResponse response;
							response = (NoteResponse)ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
							if(response.getFiles() != null) {
								ConvoMain.context.openImageInGallery(resourceId, file.getFileId(), "", "", false, false
										, null , false, response.getResourceType(), actionType == 5, false,null);
							}
							commentBox.dismissSnippetData();
							cancelPlayback(null,-1,null);
						} else if(file.isPlayableVideo()){
							VideoViewFragmentExo videoViewFragmentExo = VideoViewFragmentExo.newInstance(file.isConvertedToSupportedFormat() ?
									FileUtils.generateConvertedVideoURL(feedItem.getResourceId(), file.getOriginalName(), feedItem.getResourceType(), file.getType()) :
									FileUtils.getFilePath(feedItem.getResourceId(), file.getOriginalName(), file.getAppInstanceId()), "Detail View");
							GalleryOverlayFragment galleryOverlayFragment = new GalleryOverlayFragment();
							videoViewFragmentExo.startCropOnLaunch();

							galleryOverlayFragment.setData(videoViewFragmentExo, file, feedItem);
							ConvoMain.addAndShowFragmentInCurrentTab(galleryOverlayFragment);
						}
						break;
				}
			}
		});

		lockView.setOnClickListener(view -> {});
		// The adapter is attached here only when there is no opening animation, no animation type,
		// or a conversation to highlight. Otherwise the list is left without an adapter at this
		// point.
		if(!shouldAnimateOpening() || getFragmentAnimationType() == null || !StringUtil.isBlank(conversationToHighlight)){
			if((animationData != null && animationData.isOpeningFromComment) || !StringUtil.isBlank(conversationToHighlight)){
				// Always-scroll transcript mode keeps the list pinned to the bottom as rows are
				// added. It is set before setAdapter so it applies to the first layout.
				detailListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			detailListView.setAdapter(detailAdapter);

			if(!StringUtil.isBlank(conversationToHighlight)){
				scrollAndHighlightSelectedConversation(conversationToHighlight);
			}
			if(animationData != null && animationData.isOpeningFromComment)
				detailListView.setSelection(detailAdapter.getCount()-1);
		}


		ConvoInstanceFactory mConvoInstanceFactory=ConvoInstanceFactory.getInstance(parentActivity);
		final FeedManager feedManager = mConvoInstanceFactory.getFeedManager();
		final Handler bgHandler = mConvoInstanceFactory.getCoreBackgroundHandler();
		scrolls.addScrollListener(new AbsListView.OnScrollListener() {
			private static final int PRE_LOAD_REQUESTS_COUNT = 3;

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {

			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				// No prefetching happens until the opening animation has ended.
				if (!animationEnded) {
					return;
				}
				// onScroll fires on the UI thread for every scroll step. The lookup and prefetch
				// are posted to the core background handler instead.
				bgHandler.post(new Runnable() {
					@Override
					public void run() {

						// The posted task can run after the fragment is detached. It stops before
						// touching the adapter or context in that case.
						if (!isAdded()) {
							return;
						}

						try {
							DetailResponse response = feedManager.getItemDetail(resourceId);
							DetailAdapter adapter = detailAdapter;
							if (response != null && response.getResourceType() != null && ResourceUtils.isNote(response.getResourceType())) {
								NoteResponse note = (NoteResponse) response;
								List<ConvoFile> files = note.getFiles().getFiles();
								// Row index of the last visible list row. For example,
								// firstVisibleItem 2 and visibleItemCount 4 give 5.
								int lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
								int topViewsCount = detailAdapter.getTopViewsCount();

								// Prefetch thumbnails of the next few files below the visible ones
								if (files != null && files.size() > 0 && lastVisibleIndex >= PRE_LOAD_REQUESTS_COUNT && lastVisibleIndex < topViewsCount) {
									// With lastVisibleIndex 5 the list starts at file index 3 (5 -
									// 3 + 1) and runs to the end of the files.
									List<ConvoFile> preLoadFiles = files.subList(lastVisibleIndex - PRE_LOAD_REQUESTS_COUNT + 1, files.size());

									// Files with an empty thumbnail name are skipped and do not
									// use up the quota. At most PRE_LOAD_REQUESTS_COUNT thumbnails
									// are prefetched per scroll callback, even if more files
									// follow.
									for (int i = 0, count = 0; i < preLoadFiles.size() && count < PRE_LOAD_REQUESTS_COUNT; ++i) {
										ConvoFile file = preLoadFiles.get(i);
										String thumbnailName = file.getThumbnailName();

										if (!TextUtils.isEmpty(thumbnailName)) {
											++count;
											ImageRequest request = file.getRequestThumb();

											// The built request is stored on the file, so later
											// scrolls over the same file reuse it instead of
											// rebuilding the URL.
											if (request == null) {
												String url = file.getFileUrl(resourceId, context, null);
												request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
														.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
														.build();

												file.setRequestThumb(request);
											}
											FrescoLoader.preFetch(parentActivity, request);
										}
									}
								}
							}
						} catch (Exception e) {
							Log.e("DetailFragment", e.getMessage(), e);
						}
					}
				});
			}
		});
	}
}
