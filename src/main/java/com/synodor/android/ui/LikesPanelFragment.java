/*
 * A full-screen sliding overlay lists the users who liked a resource or, for acknowledge posts,
 * splits them into a "Viewed" section and a collapsible "Not viewed" section. Inputs come from
 * setters called before the view exists, or from feed-manager callbacks registered in onAttach and
 * removed in onDetach. onViewCreated picks one source in a fixed priority order and either renders
 * rows at once or asks the feed manager to load them. Each conversion method builds ItemBinder
 * rows that are handed to DetailViewAdapter, and the section headers call back into onClickViewed
 * and onClickNotViewed to rebuild the list. The two static expansion flags are shared by every
 * instance and reset when the fragment detaches.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FeedManagerListenerAdapter;
import com.synodor.android.model.like.LikeInfoDetail;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.DetailViewAdapter;
import com.synodor.android.ui.binders.ItemBinder;
import com.synodor.android.ui.binders.LikeDrawerContent;
import com.synodor.android.ui.binders.MultiScrollListener;
import com.synodor.android.ui.widget.SlideToDismissPanelLayout;
import com.synodor.android.util.Log;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.helper.StringUtil;

/**
 * Implements the header click callbacks of LikeDrawerContent so tapping the "Viewed" or "Not
 * viewed" rows toggles that section through showLikes or showAcknow.
 */
public class LikesPanelFragment extends ConvoBaseFragment implements
		LikeDrawerContent.OnclickNotViewedOrViewed{

	/**
	 * Static, so shared across instances; true while the not-viewed rows are appended to the list.
	 * onDetach resets it to false.
	 */
	public static boolean isNotViewedExpanded = false;

	/**
	 * Static and toggled by convertLikeInfoToItemBinders for acknowledge posts: a call entered
	 * with true collapses the viewed users, and a call entered with false lists them and sets it
	 * back to true. onDetach resets it to true.
	 */
	public static boolean isViewedExpanded = true;

	/**
	 * Bound to the same sliding_layout view as mLayout, so both fields refer to one panel.
	 */
	private SlideToDismissPanelLayout slideToDismissPanelLayout;

	private String LOG_TAG = "LikesPanelFragment";

	private SlideToDismissPanelLayout mLayout;

	private RelativeLayout card_layout;

	/**
	 * Set only by sendGetLikeUsersCallBack; while non-null, onLikesReceived ignores responses and
	 * onLikeUsersLoaded accepts only results for this conversation.
	 */
	private String conversationId = null;

	/**
	 * Key for like and not-viewed requests, and the filter onLikesReceived uses to accept a
	 * response.
	 */
	private String resourceId = null;

	/**
	 * Kept so the section header callbacks can rebuild rows from the same response.
	 */
	private DetailResponse detailResponse;

	/**
	 * When non-empty, limits non-acknowledge rows to likes whose last path id segment equals this
	 * value.
	 */
	private String fileId = null;

	/**
	 * Dot-separated link parsed by sendGetLikeUsersCallBack; used only when no other source was
	 * set.
	 */
	private String likesCountLink = null;

	private FeedItem feedItem;

	private DetailViewAdapter detailViewAdapter;

	private RelativeLayout mMainLayout;

	/**
	 * Placeholder values replaced with resource colors in initUiWidgetsAndListeners before the
	 * slide listener reads them.
	 */
	int initialColor = 0;

	int finalColor = 1;

	private ImageButton backButton;

	private ListView likeDrawerlistView;

	LayoutInflater layoutInflater;

	/**
	 * Highest-priority source in onViewCreated; a plain list of user ids shown as likes.
	 */
	List<String> userLikesInfo;

	/**
	 * Read only in onCreateView, so it takes effect only if set before the view is created.
	 */
	private boolean showLoader;

	TextView title;

	private View loadingView;

	/**
	 * Not-viewed rows; convertAckInfoToItemBinders appends to it and showAcknow clears it on
	 * collapse, and showLikes re-appends it after a rebuild while the section is expanded.
	 */
	private List<ItemBinder> itemBindersNotViewed = new ArrayList<ItemBinder>();

	/**
	 * Selects forward order in convertUserListToItemBinders and is cleared there, so only one
	 * conversion uses it.
	 */
	public boolean isFromCommentPanel = false;

	private boolean isControlUpdated = false;

	/**
	 * Cleared when the panel is slid away so finish() does not play a second closing animation.
	 */
	private boolean shouldAnimateClosing = true;

	public LikesPanelFragment() {
		super();
		setOverlay(true);
	}

	/**
	 * When true, isAckPost always returns false and only plain likes are shown.
	 */
	public void setFileLikes(boolean isFileLikes) {
		this.isFileLikes = isFileLikes;
	}

	public void setFromCommentPanel(boolean isFromCommentPanel) {
		this.isFromCommentPanel = isFromCommentPanel;
	}

	/**
	 * If the adapter exists the view is already built, so rows render now; otherwise onViewCreated
	 * renders them.
	 */
	public void setUserLikesInfo(List<String> userLikesInfo) {
		this.userLikesInfo = userLikesInfo;
		if (detailViewAdapter != null) {
			showLikes(userLikesInfo, true);
		}
	}

	/**
	 * Only refreshes the title once the view exists; rows are rendered separately by showLikes.
	 */
	public void setDetailResponse(DetailResponse detailResponse, String id) {
		this.detailResponse = detailResponse;
		if (detailViewAdapter != null) {
			if (isAckPost(detailResponse))
				title.setText("Views");
			else
				title.setText("Likes");
			Log.d(LOG_TAG, "detail Response arrived");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the conversion methods, which build rows only when an inflater is available.
		layoutInflater = inflater;
		View mainView = inflater.inflate(R.layout.likes_panel_fragment,
				container, false);
		// Inflated once and reused as the list footer that showLoadingView adds and removes.
		loadingView = inflater.inflate(R.layout.list_item_loading, null, false);
		title = mainView.findViewById(R.id.title);
		StylesConfig.applyHeaderWithOutColorStyle(title);
		mLayout = (SlideToDismissPanelLayout) mainView
				.findViewById(R.id.sliding_layout);
		slideToDismissPanelLayout = (SlideToDismissPanelLayout) mainView
				.findViewById(R.id.sliding_layout);
		likeDrawerlistView = (ListView) mainView
				.findViewById(R.id.like_drawer_view_list2);
		RelativeLayout relLayout = (RelativeLayout) mainView
				.findViewById(R.id.top_bar);
		relLayout.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));
		// ListView accepts a single scroll listener, so the multiplexer lets the panel's own
		// listener see list scrolls.
		MultiScrollListener scrollListener = new MultiScrollListener();
		scrollListener.addScrollListener(slideToDismissPanelLayout
				.getScrollListner());
		likeDrawerlistView.setOnScrollListener(scrollListener);
		backButton = (ImageButton) mainView
				.findViewById(R.id.back_btn);
		backButton.setColorFilter(getResources().getColor(
				R.color.custom_action_bar_model_view_title_color));
		card_layout = mainView.findViewById(R.id.card_layout);

		initUiWidgetsAndListeners(mainView);
		// Done after the adapter is created in initUiWidgetsAndListeners; the footer is added
		// later through a posted runnable.
		if (showLoader) {
			showLoadingView(true);
		}

		return mainView;
	}

	/**
	 * Initiates all required UI widgets and event listeners
	 */
	private void initUiWidgetsAndListeners(View mainView) {
		initialColor = getResources().getColor(
				R.color.transparent_modal_view_bg);
		finalColor = getResources().getColor(
				R.color.full_transparent_modal_view_bg);
		mMainLayout = (RelativeLayout) mainView
				.findViewById(R.id.mainLayoutDetail);
		slideToDismissPanelLayout
				.setPanelSlideListener(new SlideToDismissPanelLayout.PanelSlideListener() {

					@Override
					public void onPanelSlide(View arg0, float slideOffset) {
						// Maps slide offsets 0.6 to 1.0 onto a ratio of 0 to 1, with anything
						// below 0.6 giving 0; for example 0.8 becomes 0.2 / 0.4 = 0.5, which
						// blends the two backdrop colors halfway.
						slideOffset = slideOffset - 0.60f;
						final float ratio = slideOffset > 0 ? slideOffset / 0.4f
								: 0;
						final int color = UIUtils.getProgressiveColor(
								finalColor, initialColor, ratio);
						mMainLayout.setBackgroundColor(color);
					}

					@Override
					public void onPanelExpanded(View arg0) {
					}

					@Override
					public void onPanelCollapsed(View arg0) {
					}

					@Override
					public void onPanelAnchored(View arg0) {
					}

					@Override
					public void onPanelHidden(View arg0) {
						// The panel has already slid off screen, so the closing animation is
						// switched off before finishing.
						shouldAnimateClosing = false;
						finish();
					}

					@Override
					public void onScrollStart(View arg0) {
					}

					@Override
					public void onPanelStartHide(View arg0) {
						// Fades the backdrop from its current color to fully transparent as the
						// hide starts.
						UIUtils.runEnterAnimationBackAlpha(
								mMainLayout,
								UIUtils.getBackGroundColor(mMainLayout),
								getResources().getColor(
										R.color.full_transparent_modal_view_bg));
					}
				});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Starts empty; setUserLikesInfo and setDetailResponse treat a non-null adapter as a sign
		// that the view is ready.
		detailViewAdapter = new DetailViewAdapter(getActivity(),
				new LinkedList<ItemBinder>());
		likeDrawerlistView.setAdapter(detailViewAdapter);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Paired with the unregister in onDetach; results for this panel arrive through
		// feedManagerListenerAdapter.
		ConvoInstanceFactory.getInstance(context).getFeedManager()
				.registerListener(feedManagerListenerAdapter);
	}

	@Override
	public void onDetach() {
		ConvoInstanceFactory.getInstance(getActivity()).getFeedManager()
				.unregisterListener(feedManagerListenerAdapter);
		// Resets the shared flags so the next panel starts with not-viewed collapsed and the
		// viewed flag true.
		isNotViewedExpanded = false;
		isViewedExpanded = true;
		super.onDetach();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Sources are tried in order: user id list, detail response, feed item, then likes link;
		// only the first present one is used.
		if (userLikesInfo != null) {
			showLikes(userLikesInfo, true);

		} else if (this.detailResponse != null) {
			if (isAckPost(this.detailResponse))
				title.setText("Views");
			else
				title.setText("Likes");
			// The acknowledge post already carries not-viewed users (flagged on the base feed item
			// or on the item), so the not-viewed section is expanded immediately.
			if ((!isFileLikes
					&& (this.detailResponse.getNotViewedInfo() != null
							&& this.detailResponse.getNotViewedInfo()
									.getUsers().size() > 0
							&& this.detailResponse.getBaseFeedItem() != null
							&& this.detailResponse
							.getBaseFeedItem().getData()
							.getIs_acknowledge_post()))
					|| (!isFileLikes && (this.detailResponse
							.getNotViewedInfo() != null && this.detailResponse
							.getNotViewedInfo().getUsers().size() > 0))
					&& this.detailResponse.getItem().getIs_acknowledge_post()) {
				showAcknow(detailResponse, fileId, true);
			} else if ((!isFileLikes && this.detailResponse.getBaseFeedItem() != null
					&& this.detailResponse.getBaseFeedItem()
					.getData().getIs_acknowledge_post())
					|| (!isFileLikes && this.detailResponse.getItem()
							.getIs_acknowledge_post())) {
				// An acknowledge post without not-viewed users in hand fetches them by resource
				// id.
				ConvoInstanceFactory.getInstance(getActivity())
						.getFeedManager().getNotViewedForLink(resourceId);
			}
			// Renders the likes already in the response; otherwise fetches them, and the result
			// returns through onLikesReceived.
			if (this.detailResponse.getLikeInfo()!=null && this.detailResponse.getLikeInfo().getUsers().size()>0) {
				showLikes(this.detailResponse, fileId, true);
			}else {
				ConvoInstanceFactory.getInstance(getActivity())
				.getFeedManager().getLikesForLink(resourceId);
				
			}

		} else if (this.feedItem != null) {
			// Likes, and for acknowledge posts the not-viewed users, are requested for the feed
			// item; results return through the listener.
			ConvoInstanceFactory.getInstance(getActivity()).getFeedManager()
					.getLikesForFeedItem(this.feedItem);
			if (!isFileLikes && this.feedItem.getData().getIs_acknowledge_post())
				ConvoInstanceFactory.getInstance(getActivity())
						.getFeedManager()
						.getNotViewedForFeedItem(this.feedItem);
		} else if (!StringUtil.isBlank(likesCountLink)) {
			sendGetLikeUsersCallBack(likesCountLink);
		}

	}

	private FeedManagerListenerAdapter feedManagerListenerAdapter = new FeedManagerListenerAdapter() {

		@Override
		public void onLikesReceived(DetailResponse detailResponse) {
			// Accepts only responses for this resource, and none while in conversation mode; the
			// response's resource id must be non-null because equals is called on it.
			if (detailResponse.getResourceId().equals(resourceId)
					&& conversationId == null) {
				isControlUpdated = false;
				LikesPanelFragment.this.setDetailResponse(detailResponse,
						fileId);
				showLoadingView(false);
				showLikes(detailResponse, fileId, true);
			}
		};

		@Override
		public void onLikeUsersLoaded(String conversationIdValue,
				ArrayList<String> userIds) {
			// A null or empty result leaves the loading footer visible and changes nothing.
			if (conversationId != null
					&& conversationId.equals(conversationIdValue)) {
				if (userIds != null && userIds.size() > 0) {
					showLoadingView(false);
					setUserLikesInfo(userIds);
				}
			}
		};
	};

	/**
	 * To show likes from a list of liking user ids
	 * 
	 * @param userLikes
	 *            list of user ids
	 * @param animate
	 *            {@link Boolean} to animate display
	 */
	public void showLikes(List<String> userLikes, boolean animate) {
		// Replaces the adapter content wholesale; a false flag or an empty list leaves the list
		// unchanged.
		if (animate && userLikes != null && userLikes.size() > 0) {
			List<ItemBinder> userLikeInfo = null;
			userLikeInfo = convertUserListToItemBinders(layoutInflater,
					userLikes);
			detailViewAdapter.setItemBinders(userLikeInfo);
			detailViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * To show likes from like info detail object
	 * 
	 * @param detailResponse
	 *            {@link DetailResponse} like detail object
	 * @param animate
	 *            {@link Boolean} to animate display
	 */
	public void showLikes(DetailResponse detailResponse, boolean animate) {
		// Passes a null fileId, which also clears the stored fileId.
		showLikes(detailResponse, null, animate);
	}

	/**
	 * Shared row list that convertLikeInfoToItemBinders and showAcknow mutate in place; the
	 * adapter is handed this same instance.
	 */
	private List<ItemBinder> itemBinders = new ArrayList<ItemBinder>();

	boolean isFileLikes = false;

	/**
	 * To show likes from like info detail object
	 * 
	 * @param detailResponse
	 *            {@link DetailResponse} like detail object
	 * @param fileId
	 *            used in file preview screen
	 * @param animate
	 *            {@link Boolean} to animate display
	 */
	public void showLikes(DetailResponse detailResponse, String fileId,
			boolean animate) {
		// Stored so later header clicks rebuild with the same file filter.
		this.fileId = fileId;
		if (animate && detailResponse != null
				&& detailResponse.getLikeInfo() != null) {

			List<ItemBinder> resoInfo = null;
			LayoutInflater inflater = layoutInflater;
			if (detailResponse.getLikeInfo() == null) {
				Log.d(LOG_TAG, "No likeInfo");
			} else if (inflater != null) {
				resoInfo = convertLikeInfoToItemBinders(inflater,
						detailResponse.getLikeInfo(), fileId,
						isAckPost(detailResponse));
				// After conversion, true means the viewed section was just expanded; with no users
				// the placeholder goes at index 1, so [VIEWED, NOT_VIEWED] becomes [VIEWED, No
				// users, NOT_VIEWED].
				if (detailResponse.getLikeInfo() != null
						&& detailResponse.getLikeInfo().getUsers() != null
						&& detailResponse.getLikeInfo().getUsers().size() == 0 && isViewedExpanded) {
					resoInfo.add(1, new LikeDrawerContent(inflater, "",
							"No users to show", "",
							LikeDrawerContent.VIEWED_NO_USER, this));
				}
				detailViewAdapter.setItemBinders(resoInfo);
				hideShowAckControls(detailResponse);
			}
			// The conversion cleared the shared list, so expanded not-viewed rows are appended
			// again after the viewed rows.
			if (isNotViewedExpanded) {
				itemBinders.addAll(itemBindersNotViewed);
				detailViewAdapter.setItemBinders(itemBinders);
			}
			detailViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Toggles the not-viewed section: it snapshots the current rows, then either strips the
	 * not-viewed rows or builds new ones, and puts the snapshot back in front.
	 */
	public void showAcknow(DetailResponse detailResponse, String fileId,
			boolean animate) {
		this.fileId = fileId;
		if (animate && detailResponse != null
				&& detailResponse.getNotViewedInfo() != null) {
			List<ItemBinder> existingInfo = new ArrayList<ItemBinder>();
			existingInfo.addAll(itemBinders);
			itemBinders.clear();

			LayoutInflater inflater = layoutInflater;
			if (detailResponse.getNotViewedInfo() == null) {
				Log.d(LOG_TAG, "No likeInfo");
			} else if (inflater != null) {
				if (isNotViewedExpanded) {
					// Collapse: the not-viewed rows are removed from the snapshot and their list
					// is emptied, so the next expand starts fresh.
					existingInfo.removeAll(itemBindersNotViewed);
					itemBindersNotViewed.clear();
					isNotViewedExpanded = false;
				} else {
					List<ItemBinder> resoInfo = convertAckInfoToItemBinders(
							inflater, detailResponse.getNotViewedInfo(),
							fileId, isAckPost(detailResponse));
					itemBinders.addAll(resoInfo);
					isNotViewedExpanded = true;
				}
				itemBinders.addAll(0, existingInfo);
				detailViewAdapter.setItemBinders(itemBinders);
				hideShowAckControls(detailResponse);
			}
			detailViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts like info detail object into corresponding itemBinders
	 * 
	 * @param inflater
	 *            layout inflater to inflate
	 * @param likeInfoDetail
	 *            like object
	 * @param fileId
	 *            used in file preview screen
	 * @return {@link ItemBinder items} list
	 */
	private List<ItemBinder> convertLikeInfoToItemBinders(
			LayoutInflater inflater, LikeInfoDetail likeInfoDetail,
			String fileId, boolean isAckPost) {
		// Clears the shared list, which also drops any appended not-viewed rows until showLikes
		// adds them back.
		itemBinders.clear();

		// Acknowledge posts get a NOT_VIEWED header row; for other posts the flag is forced false
		// so the listing branch below always runs.
		if (isAckPost)
			itemBinders.add(new LikeDrawerContent(inflater, "", "", "",
					LikeDrawerContent.NOT_VIEWED, this));
		else
			isViewedExpanded = false;

		if (!isViewedExpanded) {
			if (isAckPost)
				isViewedExpanded = true;

			Map<String, List<User>> contentMap = new HashMap<String, List<User>>();
			if (likeInfoDetail != null && likeInfoDetail.getUsers() != null
					&& likeInfoDetail.getUsers() != null
					&& likeInfoDetail.getUsers().size() > 0) {

				// Walks users from last to first and groups them by path ids; a user unresolved by
				// the first lookup is retried with the two-argument overload, and is skipped if
				// still null or if the path ids are null.
				for (int i = likeInfoDetail.getUsers().size() - 1; i >= 0; i--) {
					String userIds = likeInfoDetail.getUsers().get(i)
							.getLikedBy();
					String pathIds = likeInfoDetail.getUsers().get(i)
							.getPathIds();
					User userData = ConvoInstanceFactory
							.getInstance(getActivity()).getUserManager()
							.getUserFromId(userIds);
					if (userData == null)
						userData = ConvoInstanceFactory
								.getInstance(getActivity()).getUserManager()
								.getUserFromId(userIds, false);
					if (userData == null || pathIds == null) {
						continue;
					}
					List<User> tempUserList;
					if (contentMap.get(pathIds) == null) {
						tempUserList = new LinkedList<User>();
						contentMap.put(pathIds, tempUserList);
					} else {
						tempUserList = contentMap.get(pathIds);
					}
					tempUserList.add(userData);
				}

				Map<String, String> fileDetailsMap = new HashMap<String, String>();
				// Maps each resource's path ids to its path names so each user group can find its
				// file name.
				for (int i = 0; i < likeInfoDetail.getResources().size(); i++) {
					fileDetailsMap.put(likeInfoDetail.getResources().get(i)
							.getPathIds(), likeInfoDetail.getResources().get(i)
							.getPathNames());
				}

				Set<Map.Entry<String, List<User>>> keys = contentMap.entrySet();
				for (Map.Entry<String, List<User>> currentKey : keys) {
					String pathIds = currentKey.getKey();
					String pathNames = fileDetailsMap.get(currentKey.getKey());
					List<User> currentContent = currentKey.getValue();
					// Groups whose path ids have no matching resource are skipped entirely.
					if (pathNames != null) {
						int lastCommaIndexInPathNames = pathNames
								.lastIndexOf(",");
						int lastCommaIndexInPathIds = pathIds.lastIndexOf(",");
						if (lastCommaIndexInPathIds != -1
								&& lastCommaIndexInPathNames != -1) {
							// The file name is the text after the last comma, e.g.
							// "Folder,report.pdf" gives "report.pdf"; this needs commas in both
							// the ids and the names.
							String fileName = pathNames.substring(
									lastCommaIndexInPathNames + 1,
									pathNames.length());
							// A file-name header is added only for non-acknowledge likes with no
							// file filter.
							if ((!isAckPost && fileId == null)
									|| (!isAckPost && fileId.isEmpty())) {
								itemBinders.add(new LikeDrawerContent(inflater,
										null, fileName, fileName,
										LikeDrawerContent.IMAGE_NAME, this));
							}
						}
						for (User currentUser : currentContent) {
							String mOwnerName = currentUser.getDisplayName();
							String mOwnerUserId = currentUser.getUserId();
							String mOwnerImageUrl = UserUtils.getUserImageUrl(
									currentUser, null);
							// With a file filter, only non-acknowledge users whose last path id
							// segment matches are kept, e.g. path ids "12,34" matches fileId "34".
							if (fileId != null && !fileId.isEmpty()) {
								if (!isAckPost && lastCommaIndexInPathIds != -1
										&& lastCommaIndexInPathNames != -1
										&& fileId.equals(pathIds.substring(
												lastCommaIndexInPathIds + 1,
												pathIds.length()))) {
									itemBinders.add(new LikeDrawerContent(
											inflater, mOwnerUserId,
											mOwnerName, mOwnerImageUrl,
											LikeDrawerContent.LIKE_CONTENT,
											this));
								}
							} else if (lastCommaIndexInPathIds != -1
									&& lastCommaIndexInPathNames != -1) {
								if (!isAckPost)
									itemBinders.add(new LikeDrawerContent(
											inflater, mOwnerUserId,
											mOwnerName, mOwnerImageUrl,
											LikeDrawerContent.LIKE_CONTENT,
											this));
							} else {
								// Paths without commas insert the user at the front; for
								// acknowledge posts this places users ahead of the NOT_VIEWED
								// header, and the VIEWED header added at the end gives [VIEWED,
								// users, NOT_VIEWED].
								itemBinders.add(
										0,
										new LikeDrawerContent(inflater,
												mOwnerUserId, mOwnerName,
												mOwnerImageUrl,
												LikeDrawerContent.LIKE_CONTENT,
												this));

							}
						}
					}
				}
			}
		} else {
			// Collapse branch: the viewed users are left out, leaving only the section headers.
			isViewedExpanded = false;
			itemBinders.remove(new LikeDrawerContent(inflater, "",
					"No users to show", "", LikeDrawerContent.VIEWED_NO_USER,
					this));
		}
		// Inserted last at index 0, so the VIEWED header is always the first row of an acknowledge
		// post.
		if (isAckPost)
			itemBinders
					.add(0,
							new LikeDrawerContent(inflater, "", "", "",
									LikeDrawerContent.VIEWED, this));
		return itemBinders;
	}

	/**
	 * Converts not-viewed info detail object into corresponding itemBinders
	 * 
	 * @param inflater
	 *            layout inflater to inflate
	 * @param likeInfoDetail
	 *            not-viewed info object
	 * @param fileId
	 *            used in file preview screen
	 * @return {@link ItemBinder items} list
	 */
	private List<ItemBinder> convertAckInfoToItemBinders(
			LayoutInflater inflater, LikeInfoDetail likeInfoDetail,
			String fileId, boolean isAckPost) {
		// Appends to itemBindersNotViewed without clearing it; showAcknow relies on clearing that
		// list when it collapses.
		Map<String, List<User>> contentMap = new HashMap<String, List<User>>();
		// An empty user list yields a single "No users to show" row.
		if (likeInfoDetail != null && likeInfoDetail.getUsers() != null
				&& likeInfoDetail.getUsers().size() == 0)
			itemBindersNotViewed.add(new LikeDrawerContent(inflater, "",
					"No users to show", "", LikeDrawerContent.VIEWED_NO_USER,
					this));
		if (likeInfoDetail != null && likeInfoDetail.getUsers() != null) {
			// Same reverse walk, user lookup and grouping by path ids as in
			// convertLikeInfoToItemBinders.
			for (int i = likeInfoDetail.getUsers().size() - 1; i >= 0; i--) {
				String userIds = likeInfoDetail.getUsers().get(i).getLikedBy();
				String pathIds = likeInfoDetail.getUsers().get(i).getPathIds();
				User userData = ConvoInstanceFactory
						.getInstance(getActivity()).getUserManager()
						.getUserFromId(userIds);
				if (userData == null)
					userData = ConvoInstanceFactory
							.getInstance(getActivity()).getUserManager()
							.getUserFromId(userIds, false);
				if (userData == null || pathIds == null) {
					continue;
				}
				List<User> tempUserList;
				if (contentMap.get(pathIds) == null) {
					tempUserList = new LinkedList<User>();
					contentMap.put(pathIds, tempUserList);
				} else {
					tempUserList = contentMap.get(pathIds);
				}
				tempUserList.add(userData);
			}

			Map<String, String> fileDetailsMap = new HashMap<String, String>();
			for (int i = 0; i < likeInfoDetail.getResources().size(); i++) {
				fileDetailsMap.put(likeInfoDetail.getResources().get(i)
						.getPathIds(), likeInfoDetail.getResources().get(i)
						.getPathNames());
			}

			Set<Map.Entry<String, List<User>>> keys = contentMap.entrySet();
			for (Map.Entry<String, List<User>> currentKey : keys) {
				String pathIds = currentKey.getKey();
				String pathNames = fileDetailsMap.get(currentKey.getKey());
				List<User> currentContent = currentKey.getValue();
				if (pathNames != null) {
					int lastCommaIndexInPathNames = pathNames.lastIndexOf(",");
					int lastCommaIndexInPathIds = pathIds.lastIndexOf(",");
					if (lastCommaIndexInPathIds != -1
							&& lastCommaIndexInPathNames != -1) {
						String fileName = pathNames.substring(
								lastCommaIndexInPathNames + 1,
								pathNames.length());
						// A file-name header is added only when no file filter is set.
						if (fileId == null || fileId.isEmpty())
							itemBindersNotViewed.add(new LikeDrawerContent(
									inflater, null, fileName, fileName,
									LikeDrawerContent.IMAGE_NAME));
					}
					for (User currentUser : currentContent) {
						String mOwnerName = currentUser.getDisplayName();
						String mOwnerUserId = currentUser.getUserId();
						String mOwnerImageUrl = UserUtils.getUserImageUrl(
								currentUser, null);
						// Same three placement cases as for likes; for acknowledge posts only the
						// no-comma case adds users, inserted at the front.
						if (fileId != null && !fileId.isEmpty()) {
							if (!isAckPost && lastCommaIndexInPathIds != -1
									&& lastCommaIndexInPathNames != -1
									&& fileId.equals(pathIds.substring(
											lastCommaIndexInPathIds + 1,
											pathIds.length()))) {
								itemBindersNotViewed.add(new LikeDrawerContent(
										inflater, mOwnerUserId, mOwnerName,
										mOwnerImageUrl,
										LikeDrawerContent.LIKE_CONTENT, this));
							}
						} else if (lastCommaIndexInPathIds != -1
								&& lastCommaIndexInPathNames != -1) {
							if (!isAckPost)
								itemBindersNotViewed.add(new LikeDrawerContent(
										inflater, mOwnerUserId, mOwnerName,
										mOwnerImageUrl,
										LikeDrawerContent.LIKE_CONTENT, this));
						} else {
							itemBindersNotViewed
									.add(0,
											new LikeDrawerContent(
													inflater,
													mOwnerUserId,
													mOwnerName,
													mOwnerImageUrl,
													LikeDrawerContent.LIKE_CONTENT,
													this));

						}
					}
				}
			}
		}
		return itemBindersNotViewed;
	}

	/**
	 * Converts like user ids into corresponding item binders
	 * 
	 * @param inflater
	 *            layout inflater to inflate
	 * @param likeUserIds
	 *            list of user ids who like a file
	 * @return list of like item binders
	 */
	private List<ItemBinder> convertUserListToItemBinders(
			LayoutInflater inflater, List<String> likeUserIds) {
		// Builds a new list each call rather than reusing the shared itemBinders field, and always
		// sets the title to "Likes".
		List<ItemBinder> itemBinders = new ArrayList<ItemBinder>();
		title.setText("Likes");
		if (likeUserIds != null) {
			// Panels opened from comments list users in the given order; all others list them in
			// reverse.
			if (isFromCommentPanel) {
				for (int i = 0; i < likeUserIds.size(); i++) {
					String userIds = likeUserIds.get(i);
					User userData = ConvoInstanceFactory
							.getInstance(getActivity()).getUserManager()
							.getUserFromId(userIds);
					if (userData == null)
						userData = ConvoInstanceFactory
								.getInstance(getActivity()).getUserManager()
								.getUserFromId(userIds, false);
					if (userData != null) {
						String userName = userData.getDisplayName();
						String mOwnerImageUrl = UserUtils.getUserImageUrl(
								userData, null);
						itemBinders
								.add(new LikeDrawerContent(inflater, userData
										.getUserId(), userName, mOwnerImageUrl,
										LikeDrawerContent.LIKE_CONTENT, this));
					}

					// Cleared inside the loop, but the order for this call was already chosen, so
					// the whole list is still processed forward.
					isFromCommentPanel = false;
				}
			} else
				for (int i = likeUserIds.size() - 1; i >= 0; i--) {
					String userIds = likeUserIds.get(i);
					User userData = ConvoInstanceFactory
							.getInstance(getActivity()).getUserManager()
							.getUserFromId(userIds);
					if (userData == null)
						userData = ConvoInstanceFactory
								.getInstance(getActivity()).getUserManager()
								.getUserFromId(userIds, false);
					// Ids that neither lookup resolves are silently skipped.
					if (userData != null) {
						String userName = userData.getDisplayName();
						String mOwnerImageUrl = UserUtils.getUserImageUrl(
								userData, null);
						itemBinders
								.add(new LikeDrawerContent(inflater, userData
										.getUserId(), userName, mOwnerImageUrl,
										LikeDrawerContent.LIKE_CONTENT, this));
					}
				}
		}
		return itemBinders;
	}

	/**
	 * Custom callback for sending back result
	 * 
	 * @param userIds
	 *            list of like user ids
	 */
	public void likesGetUsersCallbackReceived(ArrayList<String> userIds) {

		// Delegates to showLikes, which ignores a null or empty list.
		showLikes(userIds, true);
	}

	/**
	 * Requests the like user ids for the conversation named in the link
	 * 
	 * @param linkWithResponseHandler
	 *            link to be used
	 */
	public void sendGetLikeUsersCallBack(String linkWithResponseHandler) {
		// Splits on literal dots and takes segments 1 and 2, e.g. "x.c42.r7" gives conversationId
		// "c42" and resourceId "r7"; fewer than three segments throws
		// ArrayIndexOutOfBoundsException.
		String[] linkArray = linkWithResponseHandler.split("\\.");
		conversationId = linkArray[1];
		resourceId = linkArray[2];
		// Setting conversationId first switches the listener to conversation mode, so the result
		// arrives through onLikeUsersLoaded.
		ConvoInstanceFactory.getInstance(getActivity()).getFeedManager()
				.getLikesUsersForConversation(conversationId);

	}

	/**
	 * Sets resource id for view
	 * 
	 * @param resourceId
	 *            resourceId string to be set
	 */
	public void setResourceId(String resourceId) {
		// Must be set before onViewCreated for lookups by link and for onLikesReceived to accept
		// responses.
		this.resourceId = resourceId;
	}

	/**
	 * Sets file id for view.
	 * 
	 * @param fileIdValue
	 *            file id string to be set
	 */
	public void setFileId(String fileIdValue) {
		this.fileId = fileIdValue;
	}

	/**
	 * Set feed item based on which like is supposed to be shown
	 * 
	 * @param feedItem
	 *            feed item
	 */
	public void setFeedItem(FeedItem feedItem) {
		this.feedItem = feedItem;
	}

	public void setLikesCountLink(String likesCountLinkString) {
		this.likesCountLink = likesCountLinkString;
	}

	/**
	 * Show a loading for when like info is loading
	 * 
	 * @param show
	 *            {@link Boolean} to show or hide loading view
	 */
	private void showLoadingView(final boolean show) {
		// Posted to the list's queue so the footer change runs on the UI thread after any pending
		// layout.
		likeDrawerlistView.post(new Runnable() {
			@Override
			public void run() {
				if (show) {
					// The footer is not selectable, so tapping the loader does nothing.
					likeDrawerlistView.addFooterView(loadingView, null, false);
				} else {
					// ListView wraps its adapter in HeaderViewListAdapter once a footer exists, so
					// this check skips removal when no footer was ever added.
					if (likeDrawerlistView.getAdapter() != null && likeDrawerlistView.getAdapter() instanceof HeaderViewListAdapter) {
						likeDrawerlistView.removeFooterView(loadingView);
					}
				}
			}
		});
	}
	/**
	 * Returns true only while the fragment is not yet added, so opening animates once.
	 */
	@Override
	public boolean shouldAnimateOpening() {
		return !isAdded();
	}

	@Override
	public boolean shouldAnimateClosing() {
		return shouldAnimateClosing;
	}

	/**
	 * Slides in from the right when the previous view is modal, otherwise from the bottom.
	 */
	@Override
	public FragmentAnimationType getFragmentAnimationType() {
		if(ConvoMain.isPreviousViewModal()) 
			return FragmentAnimationType.RightSlide;
		else
			return FragmentAnimationType.BottomSlide;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	/**
	 * Uses the same finish path as the back button, so the closing animation follows
	 * shouldAnimateClosing.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Takes effect only if called before onCreateView.
	 */
	public void setShowLoader(boolean showLoader) {
		this.showLoader = showLoader;
	}
	
	/**
	 * True only when not showing file likes and either the base feed item's data or the item is
	 * flagged as an acknowledge post; getItem() must be non-null whenever the first check fails.
	 */
	private boolean isAckPost(DetailResponse detailResponse) {
		return ((!isFileLikes && (detailResponse != null && detailResponse.getBaseFeedItem() != null && detailResponse .getBaseFeedItem().getData().getIs_acknowledge_post())) 
				|| (!isFileLikes && (detailResponse != null && detailResponse.getItem().getIs_acknowledge_post())));

	}

	/**
	 * Only the title changes: "Views" for acknowledge posts, "Likes" otherwise.
	 */
	private void hideShowAckControls(DetailResponse detailResponse) {
		if(isAckPost(detailResponse))
			title.setText("Views");
		else
			title.setText("Likes");
	}

	/**
	 * Called when the NOT_VIEWED header is tapped; each call expands or collapses that section.
	 */
	@Override
	public void onClickNotViewed() {
		showAcknow(detailResponse, fileId, true);
	}

	/**
	 * Called when the VIEWED header is tapped; the rebuild toggles the viewed flag for acknowledge
	 * posts.
	 */
	@Override
	public void onClickViewed() {
		showLikes(detailResponse, fileId, true);
	}

	/**
	 * Resolves the tapped user with the single-argument lookup only and passes the result,
	 * possibly null, to ConvoMain.applyFilter.
	 */
	@Override
	public void onItemClicked(String userId) {
		ConvoMain.applyFilter(ConvoInstanceFactory.getInstance(getActivity()).getUserManager().getUserFromId(userId));
	}
}
