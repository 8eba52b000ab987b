package com.synodor.android;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.markup.ImageSnippetPlaybackFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConvoMain extends ConvoBaseFragmentActivity implements
		OnChildHandlingScroll, FragmentCallback,
		ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {


    private static final String LOG_TAG = ConvoMain.class
            .getSimpleName();
	/**
	 * One back stack per tab, keyed by Tab.getTabTag. The last element is the fragment on top.
	 * Lookups assume the tab's list exists.
	 */
	public static Map<String, List<Fragment>> fragmentsStack = new HashMap<>();
	/**
	 * An unrecognised tag is read as NewsFeed by getCurrentTab.
	 */
	public static String currentSelectedTabTag = "VIEW_FEEDS";
	
	private ConvoWebViewFragment mFeedViewFragment = null;
	private ChatsListFragment mChatsFragment = null;
	private SearchFragment mSearchFragment = null;
	private NotificationCenterFragment mNotificationFragment = null;
	private ConvoFilteredWebViewFragment staredPostsFragment = null;

	public static boolean shouldCloseAfterSharing = false;
	private static boolean restartIntentOnComposeFinish = false;

	private boolean isNewPostInitializing = false;

	private boolean defaultViewApplied;

	/**
	 * Static openResource calls are dropped silently while this is null.
	 */
	public static ConvoMain context = null;
	
	public FrameLayout topContainer;

	public static void openResource(String feedId, String resourceId,
			String resourceType, String fileId, String conversationID,
			boolean isSingle, boolean isGallery, boolean isPlay,
			Runnable onDone, String fileType) {
		openResource(feedId, resourceId, resourceType, fileId, conversationID,
			false, isSingle, isGallery, isPlay, onDone, fileType);
	}

	
	public static void openResource(String feedId, String resourceId,
			String resourceType, String fileId, String conversationID,
			boolean isNewPage, boolean isSingle, boolean isGallery, boolean isPlay,
			Runnable onDone, String fileType) {
		if (context != null) {
			context.openResourceFromExternal(feedId, resourceId,
				resourceType,
				fileId, conversationID, isNewPage, isSingle,
				isGallery, isPlay, onDone, fileType);
		}
	}

	public void openResourceFromExternal(String feedId, String resourceId,
			String resourceType, String fileId, String conversationID,
			boolean isNewPage, boolean isSingle, boolean isGallery, boolean isPlay,
			Runnable onDone, String fileType) {
		openResourceFromExternal(feedId,
			resourceId, resourceType, fileId, conversationID, null,
			isNewPage, null, isSingle, isGallery, null, isPlay, false, false, null, null, onDone, fileType);
	}



	public void openDetailView(String resourceId, String resourceType,
			boolean isPlay) {
		openResourceFromExternal(null, resourceId, resourceType, null, null,
			null, false, null, false, ResourceUtils.isChat(resourceType), null,
			isPlay, false, false, null, null, null, null);
	}
	
	public void openDetailView(String resourceId, String resourceType,
			boolean isPlay, Runnable onDone) {
		openResourceFromExternal(null, resourceId, resourceType, null, null,
			null, false, null, false, ResourceUtils.isChat(resourceType), null,
			isPlay, false, false, null, null, onDone, null);
	}
	
	public void openResourceFromExternal(String feedId, String resourceId,
			String resourceType, String fileId, String conversationID,
			String commentID, boolean isNewPage, Tab parentTab, boolean isSingle, boolean isGallery,
			String action, boolean isPlay, boolean clear, boolean isForwarded, FeedItem feedItem,
										 String commentText, Runnable onDone, String fileType) {
		// Only links and notes are handled. Any other resource type is ignored.
		if(isApplicationInValidState()) {
			try {


				if(ResourceUtils.isLink(resourceType) || ResourceUtils.isNote(resourceType)) {

					// The gallery path is taken only for a single item with a non-empty fileId.
					if(fileId == null || fileId.isEmpty() || !isSingle) {
						Fragment topItem = getLastFragment();
						// If the top fragment already shows this resource, it is updated in place
						// instead of pushing another detail view.
						boolean isOnIt = topItem.getClass().equals(DetailFragment.class)
							&& ((DetailFragment) topItem).getResourceId().equals(resourceId);
						if (isOnIt) {
							DetailFragment detailFragment = (DetailFragment) topItem;
							// A reply is applied only when both conversationID and commentID are
							// given. Otherwise nothing changes.
							if ("reply".equals(action)) {
								if (conversationID != null && commentID != null) {
									detailFragment.setReplyFromNotification(true);
									detailFragment.setReplyCommentLink(UrlUtils
										.getReplyCommentLink(resourceId,
											conversationID, commentID, null));
									detailFragment.setConversationToHighlight(conversationID);
									detailFragment.setCommentText(commentText);
								}
							} else {
								if ("comment".equals(action)) {
									detailFragment.setReplyCommentLink("comment");
									detailFragment.setCommentText(commentText);

									// Unlike the reply branch, this one acts on the link
									// immediately instead of only storing it.
									detailFragment.handleReplyCommentLink();
								} else {
									if (!TextUtils.isEmpty(conversationID))
										detailFragment
											.setConversationToHighlight(conversationID);
									if (!TextUtils.isEmpty(fileId)) {
										FeedManager feedManager = ConvoInstanceFactory.getInstance(context)
											.getFeedManager();
										if (conversationID != null) {
											Conversation discussion = feedManager
												.getConversationWithId(
													resourceId, conversationID);
											// A file missing from the cached conversation opens in
											// the gallery instead.
											if (discussion == null
												|| discussion.getFile(fileId) == null) {
												openImageInGallery(resourceId,
													fileId, "", "", isGallery,
													isNewPage, conversationID, isPlay,
													resourceType, false, false, true ,onDone);
											} else {
												detailFragment.openSubResource(fileId);
											}
										} else {
											DetailResponse response = feedManager
												.getItemDetail(resourceId);
											// Casting null yields null, so a missing detail falls
											// to the gallery branch. A response of another type
											// throws here and is logged by the outer catch.
											NoteResponse responseWithComment = (NoteResponse) response;
											if (response != null
												&& responseWithComment != null
												&& responseWithComment
												.getFile(fileId) != null) {
												detailFragment
													.setConversationToHighlight(null);
												detailFragment.openSubResource(fileId);
											} else {
												openImageInGallery(resourceId,
													fileId, "", "", isGallery,
													isNewPage, conversationID, isPlay,
													resourceType, false, false, true, onDone);
											}
										}
									}
								}
							}
						} else {
							// isNewItem is true only when the caller passed no FeedItem. A minimal
							// item is then built from the ids.
							boolean isNewItem = feedItem == null;

							FeedItem item = feedItem == null ? new FeedItem() : feedItem;
							if(feedItem == null){
								item.setFeedId(feedId);
								item.setResourceId(resourceId);
								item.setResourceType(resourceType);
							}

							if ("reply".equals(action)
								|| "comment"
								.equals(action)) {
								openDetailViewWithFocusCommentBox(item, parentTab == null ? getCurrentTab() : parentTab,
									conversationID, commentID, null, null, true, false,
									null, null, null, commentText, action, false, null, false);
							}
							else {
								FeedManager feedManager = ConvoInstanceFactory.getInstance(context)
									.getFeedManager();
								DetailResponse response = feedManager.getItemDetail(resourceId);
								
								// pdf and doc files open in the detail view only when the note or
								// the cached conversation holds them. Otherwise they open in the
								// gallery.
								if(fileType != null && (fileType.equals("pdf") || fileType.equals("doc"))){
									if(conversationID==null && response != null
										&& ((NoteResponse) response)
										.hasFile(fileId) ){
										// True only for a newly built item that is not already the
										// top detail view.
										openDetailView(item, parentTab== null ? getCurrentTab(): parentTab, isNewItem && (!(topItem instanceof DetailFragment)
											|| !((DetailFragment) topItem).getResourceId()
											.equals(resourceId)),
										isNewPage, conversationID, null, null, null, fileId,
										 clear, isForwarded, fileType, onDone, false, null, 3, null );
									}
									else if(conversationID != null){
										Conversation discussion = feedManager
											.getConversationWithId(
												resourceId, conversationID);
										if (discussion == null
											|| discussion.getFile(fileId) == null) {
											openImageInGallery(resourceId,
												fileId, "", "", isGallery,
												isNewPage, conversationID, isPlay,
												resourceType, false, (fileType != null && fileType.equalsIgnoreCase("doc")), true ,onDone);
										} else {
											openDetailView(item, parentTab== null ? getCurrentTab(): parentTab, isNewItem && (!(topItem instanceof DetailFragment)
													|| !((DetailFragment) topItem).getResourceId()
													.equals(resourceId)),
												isNewPage, conversationID, null, null, null, fileId,
												clear, isForwarded, fileType, onDone, false, null, 3, null );
										}
									}
									else{
										openImageInGallery(resourceId,
											fileId, "", "", isGallery,
											isNewPage, conversationID, isPlay,
											resourceType, false, (fileType != null && fileType.equalsIgnoreCase("doc")), true ,onDone);
									}
								}
								else {
										openDetailView(item, parentTab== null ? getCurrentTab() : parentTab, isNewItem && (!(topItem instanceof DetailFragment)
														|| !((DetailFragment) topItem).getResourceId()
														.equals(resourceId)),
												isNewPage, conversationID, null, null, null, fileId,
												clear, isForwarded, fileType, onDone, false, null, 3, null);
								}
							}
						}
					}
					else {
						openImageInGallery(resourceId, fileId, "", "", isGallery,
							isNewPage, conversationID, isPlay,
							resourceType, false, false, onDone);
					}
				}
			} catch (Exception e){
				Log.e(LOG_TAG, e.getMessage(), e);
				e.printStackTrace();
			}

		}
	}

	private void openPdfFromWelrelorLink(DetailResponse response, String fileID, String conversationID){

		List<ConvoFile> convoFiles = ((NoteResponse) response).getFiles().getFiles();
		ConvoFile convoFile = null;

		if (TextUtils.isEmpty(conversationID)) {
			boolean isFound;
			// The loop has no break, so with duplicate ids the last match wins.
			for (ConvoFile file : convoFiles) {

				isFound = file.getFileId().equals(fileID);
				if (!isFound) {
					continue;
				}
				convoFile = file;
			}
			if (convoFile != null) {
				boolean isFile = response.getBaseFeedItem() != null && response.getBaseFeedItem().getResourceType().equals("25");
				openPdfGallery(response.getBaseFeedItem(), response.getResourceId(), convoFile, null
						, null, 0, null, true, isFile);
			}
			else {
				showFileDeletedDialoge();
			}
		}
		else {

			// With a conversation, the comments page is loaded first and the request is kept in
			// the fields below for later.
			FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
			feedManager.loadCommentsPage(response, false, conversationID);
			IsPdfFileLoading = true;
			this.conversationID = conversationID;
			this.fileID = fileID;
		}
	}

	/**
	 * Compose and unlisted tabs map to 0.
	 */
	private int getRadioIdFromTabTag(Tab tab) {
		int btnId = 0;
		switch (tab) {
			case NewsFeed:
				btnId = R.id.btn_feedview;
				break;
			case Notifications:
				btnId = R.id.btn_notifications;
				break;
			case Chats:
				btnId = R.id.btn_chats;
				break;
			case Compose:
				break;
			case Stared:
				btnId = R.id.btn_star;
				break;
			case Search:
				btnId = R.id.btn_searchview;
				break;
			default:
				break;
		}
		return btnId;
	}

	/**
	 * An unknown id falls back to NewsFeed.
	 */
	private Tab getTabFromRadioId(int radioId) {
		Tab tab = Tab.NewsFeed;
		switch (radioId) {
			case R.id.btn_feedview:
				tab = Tab.NewsFeed;
				break;
			case R.id.btn_notifications:
				tab = Tab.Notifications;
				break;
			case R.id.btn_chats:
				tab = Tab.Chats;
				break;
			case R.id.btn_compose:
				tab = Tab.Compose;
				break;
			case R.id.btn_star:
				tab = Tab.Stared;
				break;
			case R.id.btn_searchview:
				tab = Tab.Search;
				break;
			default:
				break;
		}
		return tab;
	}

	/**
	 * Compose has no tag here, and any unmatched tag yields NewsFeed.
	 */
	public Tab getCurrentTab() {
		Tab tab = Tab.NewsFeed;
		switch (currentSelectedTabTag) {
			case "VIEW_CHATS":
				tab = Tab.Chats;
				break;
			case "VIEW_FEEDS":
				tab = Tab.NewsFeed;
				break;
			case "VIEW_SEARCH":
				tab = Tab.Search;
				break;
			case "VIEW_STARRED":
				tab = Tab.Stared;
				break;
			case "VIEW_NOTIFICATIONS":
				tab = Tab.Notifications;
				break;
		}
		return tab;
	}

	private List<Fragment> getFragmentsInTab(Tab tab) {
		return fragmentsStack.get(Tab.getTabTag(tab));
	}
	
	/**
	 * Precondition: the tab's stack is non-empty, or count - 1 is out of range.
	 */
	private Fragment getLastFragmentInTab(Tab tab) {
		final List<Fragment> list = fragmentsStack.get(Tab.getTabTag(tab));
		int count = getFragmentsCountInTab(tab);
		return list.get(count - 1);
	}
	
	public void addFragmentInCurrentTab(Fragment fragment) {
		final List<Fragment> list = fragmentsStack.get(Tab.getTabTag(getCurrentTab()));
		list.add(fragment);
	}

	public void addFragmentInTab(Fragment fragment, Tab tab) {
		final List<Fragment> list = fragmentsStack.get(Tab.getTabTag(tab));
		list.add(fragment);
	}
	
	public void removeFragmentsFromTab(int count, Tab tab) {
		removeFragmentsFromTab(count, tab, false);
	}


	/**
	 * Removes up to count fragments from the top of the tab's stack. With four fragments and count
	 * 2, indices 3 and 2 go and index 1 becomes the top. A count of 0 removes nothing, a count
	 * above the size removes everything, and a negative count never reaches zero, so it also
	 * removes everything.
	 */
	public void removeFragmentsFromTab(int count, Tab tab, boolean show) {
		final List<Fragment> list = fragmentsStack.get(Tab.getTabTag(tab));
		List<Fragment> removingList = new ArrayList<>();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
			.beginTransaction();

		int not_remove = count;

		for (int i = list.size() - 1; i >= 0; i--) {
			Fragment fragement = list.get(i);
			if (not_remove != 0) {
				not_remove--;
				fragmentTransaction.remove(fragement);
				removingList.add(fragement);
			}
		}

		// The stack list is trimmed here even when the commit below is skipped.
		list.removeAll(removingList);

		if(isApplicationInValidState())
			fragmentTransaction.commitAllowingStateLoss();

		if (show) {
			if(list.size() > 0)
				showFragmentWithoutTransaction(list.get(list.size()-1));
		}

	}

	public void removeFragmentFromTab(Fragment fragment, Tab tab) {
		removeFragmentFromTab(fragment, tab, null);
	}
	
	
	public void removeFragmentFromCurrentTab(Fragment fragment) {
		removeFragmentFromTab(fragment, getCurrentTab(), null);
	}

	public void removeFragmentFromTab(Fragment fragment, Tab tab, boolean show) {
		removeFragmentFromTab(fragment, tab, null, show);
	}

	public void removeFragmentFromTab(Fragment fragment, Tab tab, Tab nextTab) {
		removeFragmentFromTab(fragment, tab, nextTab, true);
	}

	public void exitNewPost(Tab nextTab){
		currentNewPostfragment = null;
		if (nextTab != null){
			((RadioButton)radioGroup.findViewById(getRadioIdFromTabTag(nextTab))).setChecked(true);
		}
	}

	public void checkNewPost(){
		((RadioButton)radioGroup.findViewById(R.id.btn_compose)).setChecked(true);
	}


	/**
	 * When show is true, tab or nextTab must be non-null, because the top of that tab is read
	 * below.
	 */
	public void removeFragmentFromTab(Fragment fragment, Tab tab, Tab nextTab, boolean show) {
		// The root fragments of the tabs are never removed
		if (fragment == mSearchFragment) {
			return;
		} else if (fragment == mFeedViewFragment) {
			return;
		} else if (fragment == mChatsFragment) {
			return;
		} else if (fragment == staredPostsFragment) {
			return;
		} else if (fragment == mNotificationFragment) {
			return;
		} else if (fragment == currentNewPostfragment) {
			exitNewPost(nextTab);
		}


		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
			.beginTransaction();

		boolean isActivity = fragment instanceof ConvoBaseFragment;

		if(isActivity) {
			ConvoBaseFragment child = (ConvoBaseFragment) fragment;

			// The restart is posted to the main handler so it runs after this removal and its
			// commit have finished.
			if (child.isNotHideable()) {
				topContainer.setVisibility(View.GONE);


				ConvoMain.getMainHandler().post(new Runnable() {
					public void run() {
						startNewIntent(getIntent(), true);
					}
				});
			}

			// ImageSnippetPlaybackFragment never gets the closing animation.
			if(child.shouldAnimateClosing() && !(fragment instanceof ImageSnippetPlaybackFragment) )
				applyFragmentAnimation(child, fragmentTransaction);
		}
		fragmentTransaction.remove(fragment);

		fragmentTransaction.commitAllowingStateLoss();

		// A null tab leaves fragmentsStack untouched, so the fragment stays in its list.
		if (tab != null) {
			fragmentsStack.get(Tab.getTabTag(tab)).remove(fragment);
		}

		removeGalleryFragmentFromSupportManager();

		if (isActivity) {

			Tab destinationTab = ((ConvoBaseFragment) fragment).getClosingFragmentDestinationTab();

			// A closing destination that differs from the current tab takes priority over show.
			// The old tab's top is not reshown in that case.
			if (destinationTab != null && !destinationTab.equals(getCurrentTab())) {
				changeActiveView(destinationTab, false);
			} else if (show) {
				if(nextTab != null){
					tab = nextTab;
				}


				// Closing compose back to Starred goes through changeActiveViewInTab rather than
				// just reshowing the last fragment.
				if (fragment instanceof NewPostFragment && tab.equals(Tab.Stared)){

					changeActiveViewInTab(Tab.Stared);
				}
				else {

					showFragmentWithoutTransaction(getLastFragmentInTab(tab));
				}
			}
		} else if (show) {
			if(nextTab != null){
				tab = nextTab;
			}
			if (fragment instanceof NewPostFragment && tab.equals(Tab.Stared)){

				changeActiveViewInTab(Tab.Stared);
			}
			else {
				showFragmentWithoutTransaction(getLastFragmentInTab(tab));
			}
		}


		// One-shot flag, cleared before restarting so the restart happens once.
		if(restartIntentOnComposeFinish){
			restartIntentOnComposeFinish = false;
			startNewIntent(getIntent(), true);
		}

		if (getLastFragment() instanceof ConvoWebViewFragment && defaultViewActive()){
			if(defaultViewName().equals("feed")
				|| (defaultViewApplied && getLastFragment().getClass().equals(ConvoWebViewFragment.class)))
					showHintsView();
		}
		}



	/**
	 * Drops every GalleryFragment from the list returned by getFragments().
	 */
	private void removeGalleryFragmentFromSupportManager() {
		if(getSupportFragmentManager()!=null && getSupportFragmentManager().getFragments()!=null){
			Iterator<Fragment> iterator = getSupportFragmentManager().getFragments().iterator();
			while (iterator.hasNext()){
				Fragment fragment = iterator.next();
				if(fragment instanceof GalleryFragment){
					iterator.remove();
				}
			}
		}

	}

	private int getFragmentsCountInTab(Tab tab) {
		return fragmentsStack.get(Tab.getTabTag(tab)).size();
	}

	private NewPostFragment currentNewPostfragment;
	/**
	 * Ignored while another call is still initializing or the application is not in a valid state.
	 * When a compose fragment is already open, shared media go into it and no new one is created.
	 */
	public void openNewPostDirectedTo(ShareBase defaultDestination, List<String> mediaList,
									  Tab openedFromTab, NoteResponse noteResponse,
									  RTCommunicationManager rtCommunicationManager, boolean isBookmarkEnabled) {
		if(!isNewPostInitializing && isApplicationInValidState()) {
			if (mediaList != null && mediaList.size() > 0) {
				boolean doNotOpenNewPost = false;

				if (currentNewPostfragment != null) {

					List<String> unknownFiles = new ArrayList<>();
					String textToAppend = "";
					// Text file URIs become attachments unless the open post is a link. Other
					// paths are appended as text only when the note is empty. Paths are joined
					// with no separator, so "a" and "b" give "ab".
					for (String path : mediaList) {

						if(!currentNewPostfragment.isLink() && FileUtils.isTextFileURI(path))
								unknownFiles.add(path);

						else if (currentNewPostfragment.isEmptyNote())
							textToAppend += path;
					}

					// A note response replaces the open post's note, and the media are not
					// applied.
					if(noteResponse!= null) {
						currentNewPostfragment.setNoteResponse(noteResponse);
						if(rtCommunicationManager != null)
							currentNewPostfragment.setRtCommunicationManager(rtCommunicationManager);

						return;
					}
					// Text and attachments are exclusive: if any text was collected, the collected
					// files are dropped.
					if (!textToAppend.isEmpty()) {

						currentNewPostfragment.addText(textToAppend);
						return;

					} else if (unknownFiles.size() > 0) {
						for (String unknown : unknownFiles) {
							currentNewPostfragment.appendFile(unknown);
						}

						return;
					}

					// Media that fit neither case leave the open post unchanged, and the user is
					// told to finish it first.
					doNotOpenNewPost = true;
					shouldCloseAfterSharing = false;
				} else {

					// With no compose open, a new one is refused while a note or link is still
					// posting.
					doNotOpenNewPost = ConvoInstanceFactory.getInstance(this).getNoteManager().isNoteOrLinkPosting();
					if (doNotOpenNewPost)
						shouldCloseAfterSharing = false;

				}

				if (doNotOpenNewPost) {
					mFeedViewFragment.notifyUser("Cannot Share", "Please share the previous post first");
					return;
				}
			}

			//Used to prevent call again and again due to long processing
			isNewPostInitializing = true;
			NewPostFragment fragment = new NewPostFragment();
			currentNewPostfragment = fragment;
			if (noteResponse !=null){
				currentNewPostfragment.setToUpdate(true);
				currentNewPostfragment.setNoteResponse(noteResponse);
				if(rtCommunicationManager != null)
					currentNewPostfragment.setRtCommunicationManager(rtCommunicationManager);
			} else {
				if (defaultDestination != null) {
					fragment.addDefault(defaultDestination);
				} else {
					//Let's check if user has its own default...

					ShareBaseManager manager = ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager();
					// The flag must be reset on every early return, or all later calls would be
					// ignored.
					if (manager == null) {
						isNewPostInitializing = false;
						return;
					}
					List<ShareBase> defaultSharingDirectedTo = manager.getDefaultSharingShareBase();
					if (defaultSharingDirectedTo != null)
						currentNewPostfragment.addDefault(defaultSharingDirectedTo);
				}

				if (mediaList != null && mediaList.size() > 0)
					currentNewPostfragment.setDefaultText(mediaList);
			}

			if (openedFromTab!=null)
				currentNewPostfragment.setOpenedFromTab(openedFromTab);
			showFragmentWithoutTransaction(currentNewPostfragment);

			// Reset only after the fragment is shown, so a repeated call during setup is ignored.
			isNewPostInitializing = false;
		}

	}

	/**
	 * Pending pdf request set by openPdfFromWelrelorLink while conversation comments load.
	 */
	boolean IsPdfFileLoading;
    String conversationID;
	String fileID;
}
