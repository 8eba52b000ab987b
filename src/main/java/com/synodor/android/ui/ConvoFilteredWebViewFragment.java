/*
 * Shows a filtered timeline on top of the parent web-view feed fragment, driven by a search-filter
 * wrapper and optional coordinates that must be set before onCreateView, because onCreateView
 * reads the first filter and the coordinates to build either a user profile card for a "from"
 * filter or a static location map as the list header. The header-bar hook then loads the filtered
 * group's details or the filtered user's info through manager listeners, and their callbacks
 * redraw the pinned contents or the profile card. For a group whose details allow member
 * locations, and where the network settings permit it, initWebSocket opens a single location
 * socket whose updates feed the member map. Connectivity changes and socket closes reopen that
 * socket, and onDestroy closes it and removes the connectivity, group-detail and user-info
 * listeners. Star changes, posted notes and a remove-user broadcast refresh or rebuild parts of
 * the view.
 */
package com.synodor.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.NoteManagerCallback;
import com.synodor.android.listeners.OnSessionEstablishCallback;
import com.synodor.android.managers.FeedHandler;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.FeedTitleBar;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.file.File;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.post.SearchFilterData;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ptcl_group_member_loc.GroupMemberFullMapView;
import com.synodor.android.ptcl_group_member_loc.MapMarkersHelper;
import com.synodor.android.ptcl_group_member_loc.MemberLocationPermissionUpdate;
import com.synodor.android.ptcl_group_member_loc.listeners.UserLocationUpdateListener;
import com.synodor.android.ptcl_group_member_loc.model.MapViewData;
import com.synodor.android.ptcl_group_member_loc.websocket.WebSocketAPI;
import com.synodor.android.ptcl_noc.models.STDSubOrUnsubRequest;
import com.synodor.android.standarddizedHashTag.model.Tagsearch;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.interfaces.Interceptor;
import com.synodor.android.ui.widget.CenteredImageSpan;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.Log;
import com.synodor.android.util.MapUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SearchUtil;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.android.util.ValidationUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rewardsbadge.RewardsBadge;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.listeners.AbstractGroupManagerListener;
import com.synodor.xmpp.listeners.AbstractUserManagerCallback;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvoFilteredWebViewFragment extends ConvoWebViewFragment
		implements OnMapReadyCallback, NoteManagerCallback, OnSessionEstablishCallback,
		MemberLocationPermissionUpdate, GroupManagerListener, UserLocationUpdateListener {

	/**
	 * Built from the runtime class, so a subclass logs under its own simple name.
	 */
	private final String LOG_TAG = this.getClass().getSimpleName();
	/**
	 * Upper bound on the total characters of all tags joined without separators; onClickSubOrUnSub
	 * refuses to subscribe when getLengthOfTags exceeds it, so 4000 characters pass and 4001 are
	 * refused.
	 */
	final int MAX_LIMIT = 4000;
	/**
	 * Created once, together with profileCardHolder, the first time the profile card is shown, and
	 * added as a touch interceptor on the swipe view.
	 */
	private ExpandableViewController expandableViewController;
	/**
	 * search filter of this timeline
	 */
	protected PostSearchFilterWrapper postSearchFilterWrapper;
	/**
	 * Set through hideBackBtn(boolean); initializeHeaderBars then clears the filtered-view flag of
	 * the title bar and forces isStaredView to true.
	 */
	boolean hideBackBtn = false;
	/**
	 * True only when onCreateView built the coordinate map. onMapReady uses it to tell the hashtag
	 * map from the member-location map, and hideView and showAddress act only while it is set.
	 */
	boolean isHashtag = false;
	/**
	 * Must be set before onCreateView. When true, the add-search and subscription buttons may be
	 * shown and the subscription state of the filter's tags is read.
	 */
	boolean isFromSTD = false;
	/**
	 * Profile card view *
	 */
	protected View profilePictureView;
	/**
	 * Map view *
	 */
	protected View mapViewLayout;

	/*
	 * Member location map view
	 * */
	protected View memberLocationMap;

	/**
	 * filter for specific user if profile card is active otherwise null *
	 */
	protected User filteredUser;

	// first filter
	private SearchFilterData firstFilter;

	/**
	 * The group of a "to" filter, first looked up from the cache in loadPinnedContents, so it may
	 * stay null until details arrive. The group listener may swap it for a fresh object, and
	 * removePinnedContentView clears it.
	 */
	private Group filteredGroup;

	/**
	 * The group id used for member tracking. Group details overwrite it, the overlay click
	 * refreshes it from filteredGroup, and the map click handlers and the reconnect path read it.
	 */
	private String groupIdFilter;
	public boolean isStaredView = false;

	/**
	 * Mirrors the show-member-location flag of the last loaded group detail; initgroupLocation
	 * opens nothing while it is false.
	 */
	private boolean isGMLEnable = false;
	/**
	 * Network setting read in initializeHeaderBars for "to" filters. When true, initWebSocket
	 * proceeds only for group admins.
	 */
	private boolean isAdminOnlyBitEnableForGML = false;
	/**
	 * Boxed flag taken from the loaded group detail and unboxed in initWebSocket; it starts false,
	 * so admin-only tracking stays off until details arrive.
	 */
	private Boolean isGroupAdmin = false;

	/**
	 * Set by the RemoveUserSuccess broadcast; showProfileCardMaybe then keeps the card's bottom
	 * container hidden.
	 */
	boolean isDeleted = false;

	/**
	 * the UI holder of profile card *
	 */
	private ProfileCardHolder profileCardHolder;
	/**
	 * Keeps the profile card from being added to the list header twice; removeProfilePictureView
	 * resets it.
	 */
	private boolean profileCardAdded;
	/**
	 * The view returned by the parent's onCreateView; header insertions are posted on it so they
	 * run after the current layout pass.
	 */
	private View rootView;
	TextView locationTV;
	LinearLayout locationFL;
	FeedManager feedManager;
	/**
	 * Kept as strings from setMapPoints and parsed with Double.parseDouble at every use, so the
	 * text must be a plain decimal number.
	 */
	private String lat;
	private String lng;

	/**
	 * Static map for hashtag coordinates; map is the GoogleMap it delivers in onMapReady.
	 */
	MapView mapView;
	GoogleMap map;
	/**
	 * Created once in onResume, registered there and unregistered in onPause.
	 */
	public RemoveUserReceiver removeUserReceiver;
	/**
	 * Created on the first member-location update. While it is still null, onMapReady centers the
	 * member map on the device's last location.
	 */
	MapMarkersHelper mMapMarkersHelper;
	/**
	 * The single live location socket, or null when there is none. initgroupLocation builds one
	 * only while it is null, and closeSocket and both reconnect paths reset it to null.
	 */
	WebSocketAPI webSocketAPI;
	/**
	 * Replaced on each group-details load that reaches the request, and removed from the group
	 * manager in onDestroy.
	 */
	private AbstractGroupManagerListener groupDetailsListener;
	/**
	 * Replaced on each user-info load that reaches the request, and removed from the user manager
	 * in onDestroy.
	 */
	private AbstractUserManagerCallback userInfoListener;

	public String getGroupIdFilter() {
		return groupIdFilter;
	}

	public void setGroupIdFilter(String groupIdFilter) {
		this.groupIdFilter = groupIdFilter;
	}

	/**
	 * Group details overwrite this flag when they load, so a value set here holds only until then.
	 */
	public void setGMLEnable(boolean GMLEnable) {
		isGMLEnable = GMLEnable;
	}

	public void setFromSTD(boolean isFromSTD){
		this.isFromSTD=isFromSTD;
	}
	/**
	 * Builds the base layout through the parent, registers for note, session and location-sharing
	 * callbacks, and chooses the header view from firstFilter and the coordinates, so the filter
	 * wrapper, map points and isFromSTD must already be set.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		// The later steps use inherited fields such as swipeViewNative, feedHandler, addSearchBtn
		// and subscriptionBtn, which must be ready once the parent call returns.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		ConvoInstanceFactory.getInstance(getActivity()).getNoteManager().registerListener(this);
		ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager()
				.registerSessionCallback(this);
		// finish unregisters the location-sharing callback; the note and session callbacks drive
		// onNotePostSuccess, onPollPostSuccess and onSessionEstablish.
		ConvoInstanceFactory.getInstance(getActivity()).getNotificationCenterManager()
				.registerLocationSharing(this);

		locationTV = rootView.findViewById(R.id.locationTV);

		registerStarListener();
		setIsBottomBarAllowed(true);

		locationFL = rootView.findViewById(R.id.locationFL);

		// A "from" filter gets the profile card; firstFilter is null when the wrapper's filter
		// list was empty, and then the coordinate branch is tried instead.
		if (firstFilter != null && firstFilter.getType().equals("from")) {
			profilePictureView = inflater.inflate(R.layout.user_filter_profile_card, null, false);
			isHashtag = false;
		} else {
			// Both strings must be non-empty before isValidLatLng parses them; for example lat
			// "48.2" and lng "16.3" build the map, while an empty lng skips it.
			if ((lat != null && lng != null && !lat.equals("") && !lng.equals("")) && isValidLatLng()) {
				View vi = inflater.inflate(R.layout.shash_tag_map_view, null, false);
				mapViewLayout = vi;
				mapView = vi.findViewById(R.id.map);
				// MapView needs its lifecycle forwarded by hand; onCreate and onResume are called
				// here once, and disabling it keeps the header map from taking touches.
				mapView.onCreate(savedInstanceState);
				mapView.onResume();
				mapView.setEnabled(false);
				// Set before getMapAsync so that onMapReady takes the hashtag branch for this map.
				isHashtag = true;
				if (isValidLatLng()) {
					// Reverse-geocodes the coordinates into an address line for the location
					// label.
					String address = MapUtil.getAddress(getContext(), Double.parseDouble(lat), Double.parseDouble(lng));
					locationTV.setText(address);
				}
				mapView.getMapAsync(this);
			}
		}

		locationTV.setTextColor(ThemeUtil.getThemeColor(getContext()));
		// Tapping the label opens an external map at the coordinates, with the label text as the
		// pin name.
		locationTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isValidLatLng()) {
					OpenMap(Double.parseDouble(lat), Double.parseDouble(lng));
				}
			}
		});

		// Every intercepted touch on the swipe view repositions the disconnection bar under the
		// profile card's username.
		swipeViewNative.addInterceptorListener(new Interceptor() {
			@Override
			public void onIntercepted(MotionEvent event) {
				updateDisconnectionBar();
			}
		});
		feedHandler.refresh();

		LoginData loginData = ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager()
				.getLoginData();
		// The buttons appear only for tag timelines whose network settings enable them; otherwise
		// they are set to GONE, and if a setting is off they keep their layout default.
		if(isFromSTD) {
			if (loginData != null && loginData.getNetwork_settings() != null && loginData.getNetwork_settings().getIs_add_to_search_enabled()) {
				addSearchBtn.setVisibility(View.VISIBLE);
			}
			if (loginData != null && loginData.getNetwork_settings() != null && loginData.getNetwork_settings().getIs_tag_subscription_enable()) {
				subscriptionBtn.setVisibility(View.VISIBLE);
			}
		}else{
			addSearchBtn.setVisibility(View.GONE);
			subscriptionBtn.setVisibility(View.GONE);
		}

		// Gathers the values of every filter into one tag list; here each value must be an
		// ArrayList, because the cast throws otherwise, unlike updateSubscription, which skips
		// other values.
		if(isFromSTD) {
			STDSubOrUnsubRequest stdSubOrUnsubRequest = new STDSubOrUnsubRequest();
			ArrayList<String> tempTag = new ArrayList<>();
			for (SearchFilterData data : postSearchFilterWrapper.getPostSearchFilter().getFilter()) {
				tempTag.addAll((ArrayList<String>) data.getValue());
			}
			stdSubOrUnsubRequest.getData().setValue(tempTag);
			hashTagManager.ReadSubscriptionFromDB(stdSubOrUnsubRequest);
		}
		// Registers networkConnectivityListener, which reopens the location socket when the
		// network returns; onDestroy removes it.
		connectionChanged();

		return rootView;
	}

	public PostSearchFilterWrapper getPostSearchFilterWrapper() {
		return postSearchFilterWrapper;
	}

	/**
	 * Caches the first filter for onCreateView and initializeHeaderBars. When the new wrapper has
	 * a null or empty filter list, firstFilter keeps its previous value.
	 */
	public void setPostSearchFilterWrapper(PostSearchFilterWrapper postSearchFilterWrapper) {
		this.postSearchFilterWrapper = postSearchFilterWrapper;
		if (postSearchFilterWrapper.getPostSearchFilter() != null
				&& postSearchFilterWrapper.getPostSearchFilter().getFilter() != null
				&& !postSearchFilterWrapper.getPostSearchFilter().getFilter().isEmpty())
			firstFilter = postSearchFilterWrapper.getPostSearchFilter().getFilter().get(0);
	}

	/**
	 * Adds the chosen header to the list, wires the member-map click and callback, and makes a
	 * first socket attempt.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		/** adjust top bar */
		if (getClass() == ConvoFilteredWebViewFragment.class) { // only for exactly
																// this class,
																// not subclasses
			ajdustTopBar();
		}
		// The profile card and the pinned contents are mutually exclusive: pinned contents are
		// drawn only when no card can be shown.
		showProfileCardMaybe();
		if (!canShowProfileCard()) {
			showPinnedContentsMaybe();
		}

		// load hashtag map view on feedListView
		if (lat != null && lng != null && !lat.equals("") && !lng.equals("") && isValidLatLng()) {
			addMapOnListViewHeader();
		}

		addClickListenerOnMapHeader();

		// The member-location map shares onMapReady with the hashtag map; with isHashtag false it
		// takes the group-location branch.
		if (memberLocationMapView != null) {
			memberLocationMapView.getMapAsync(this);
		}

		// Unless setGroupIdFilter was called, groupIdFilter is still null here and
		// initgroupLocation does nothing; the group-details listener calls again once it knows the
		// id.
		initWebSocket(groupIdFilter);

	}

	/**
	 * The collapsed map bar opens the full member map with the current socket, which may still be
	 * null.
	 */
	private void addClickListenerOnMapHeader() {
		mapViewTopLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConvoMain.openGroupMemberFullMap(groupIdFilter, webSocketAPI);
			}
		});
	}

	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, for example
	 * when registration failed in onResume, so the exception is swallowed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (removeUserReceiver != null) {
			try {
				getActivity().unregisterReceiver(removeUserReceiver);
			} catch (Exception e) {

			}
		}
	}


	/**
	 * The same receiver object is reused across resumes and listens for the "RemoveUser" action.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (removeUserReceiver == null) {
			removeUserReceiver = new RemoveUserReceiver();
		}
		try {
			getActivity().registerReceiver(removeUserReceiver, new IntentFilter("RemoveUser"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets both flags together; initializeHeaderBars applies them the next time the header bar is
	 * built.
	 */
	public void hideBackBtn(boolean state) {
		hideBackBtn = state;
		isStaredView = state;
	}

	/**
	 * Stores the FeedManager used by feedManagerListener to look up items by id, and registers
	 * that listener.
	 */
	public void registerStarListener() {
		feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
		feedManager.registerListener(feedManagerListener);
	}

	/**
	 * Both maps report here. The hashtag branch pins the coordinates at zoom 15; the other branch
	 * keeps the member map and centers it on the device's last location.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (isHashtag) {
			Drawable drawable = ContextCompat.getDrawable(rootView.getContext(), R.drawable.map_pin);
			// lat and lng were validated in onCreateView before isHashtag was set, so parsing here
			// succeeds.
			LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			map = googleMap;
			MapsInitializer.initialize(rootView.getContext());
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.addMarker(new MarkerOptions().position(latLng).icon(MapUtil.bitmapDescriptorFromVector(rootView.getContext(), drawable)));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

		}else{
			googleMapForGroupLocation=googleMap;
			// init map view if last location is available.
			if(googleMapForGroupLocation!= null && ConvoMain.context.getLastLocation()!=null && mMapMarkersHelper==null) {
				googleMapForGroupLocation.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ConvoMain.context.getLastLocation().getLatitude(),
						ConvoMain.context.getLastLocation().getLongitude()), MapUtil.DEFAULT_ZOOM));
				// A tap on the member map opens the full member map for filteredGroup, which must
				// be set by then.
				googleMapForGroupLocation.setOnMapClickListener(latLng ->
						ConvoMain.openGroupMemberFullMap(filteredGroup.getId()
								,webSocketAPI));
			}
		}
	}

	/**
	 * listener on Star or unStar one event which will remove feed item from list
	 */
	FeedManagerListener feedManagerListener = new FeedManagerListener() {

		@Override
		public void onStarUpdateSuccess(final DetailResponse detailResponse) {
			super.onStarUpdateSuccess(detailResponse);
			// The match is case-insensitive, so a filter string "drafts" also keeps the item in
			// place.
			if (postSearchFilterWrapper != null && !TextUtils.isEmpty(postSearchFilterWrapper.getSearchFilterString()) && postSearchFilterWrapper.getSearchFilterString().equalsIgnoreCase("Drafts")) {

				UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
					@Override
					public void run() {
						// Updates both the cached feed item and the adapter row so the two agree
						// before updateFeed reloads.
						feedManager.getFeedItem(detailResponse.getItem().getItemId())
								.setStarred(detailResponse.getItem().getStarred());
						feedAdapter.updateStar(detailResponse.getItem().getItemId(), detailResponse.getItem().getStarred());
					}
				});
			} else {
				feedAdapter.removeFeedItem(feedManager.getFeedItem(detailResponse.getItem().getItemId()));
			}
			// Both branches reload the timeline afterwards, so the server list replaces the local
			// change.
			updateFeed();
		}

		@Override
		public void onStarUpdateFailure(DetailResponse detailResponse) {
			super.onStarUpdateFailure(detailResponse);
		}

		@Override
		public void feedItemsChanged() {

		}

		@Override
		public void onNotificationUpdateSuccess(DetailResponse detailResponse) {

		}

		@Override
		public void onSharingInfoUpdated(DetailResponse detailResponse) {
			// A shared draft is published: the list is read again, so Drafts no longer holds it.
			if (isAdded()) updateFeed();
		}
	};

	@Override
	public void onNotePostStart(ConvoObject convo) {
	}

	/**
	 * Any finished note post, whatever the success flag says, refreshes the feed so the new note
	 * can appear in this timeline.
	 */
	@Override
	public void onNotePostSuccess(ConvoObject convo, boolean success) {
		if (feedHandler != null)
			feedHandler.refresh();
	}

	@Override
	public void onNotePostFailure(ConvoObject convo) {
	}

	/**
	 * A posted poll also refreshes the feed.
	 */
	@Override
	public void onPollPostSuccess(ConvoObject convo) {
		if (feedHandler != null)
			feedHandler.refresh();
	}

	/**
	 * After a session is established, login data and user caches are available again, so the card
	 * is redrawn and the adapter rebinds its rows.
	 */
	@Override
	public void onSessionEstablish() {
		// reload profile card

		showProfileCardMaybe();

		if (feedAdapter != null) {
			feedAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Permission 0 hides the member map bar and redraws the pinned contents; permission 1 redraws
	 * only when the member map is not yet visible. Other values are ignored, and nothing happens
	 * while a profile card is shown.
	 */
	@Override
	public void onDefaultPermissionUpdateForNetwork(int defaultPermission) {
		if (defaultPermission == 0 && !canShowProfileCard() ) {
			showPinnedContentsMaybe(false);
		}
		else if (defaultPermission == 1 && !canShowProfileCard()) {
			// Group Member location map layout. init the view
			if (memberLocationMapView != null && memberLocationMapView.getVisibility() != View.VISIBLE) {
				showPinnedContentsMaybe();
			}
		}
	}

	/**
	 * A true argument does nothing. False hides the collapsed map bar and draws the current
	 * group's pinned contents and detail, or an empty list with a null detail when the fragment,
	 * group or detail is missing.
	 */
	private void showPinnedContentsMaybe(boolean isCheckGMLFlag) {
		if (!isCheckGMLFlag) {
			mapViewTopLayout.setVisibility(View.GONE);
			if (getContext() != null && filteredGroup != null && filteredGroup.getGroupDetail() != null) {
				drawPinnedContentView(filteredGroup.getGroupDetail().getPinnedContents(), filteredGroup.getGroupDetail());
			} else {
				drawPinnedContentView(new ArrayList<>(), null);
			}
		}
	}

	/**
	 * Connectivity listener registered in createAndRegisterListeners; it defers to the parent.
	 */
	@Override
	public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean connectionAvailable) {
		super.connectionStatusChanged(networkConnectivityManager, connectionAvailable);
	}

	/**
	 * On a group refresh, finds the fresh copy of the filtered group in the private or public list
	 * that matches its access type, asks for its details again, and redraws: member location off
	 * hides the map, otherwise the detail is drawn. Unlike the copy inside loadPinnedContents,
	 * this one keeps the old filteredGroup object.
	 */
	@Override
	public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {
		if (ConvoInstanceFactory.getInstance() != null) {
			if (!canShowProfileCard() && filteredGroup != null) {
				GroupManager manager = ConvoInstanceFactory.getInstance().getGroupManager();
				Group mGroup = manager.getGroupFromId(filteredGroup.getId());
				if (mGroup.isAccessPrivate() || mGroup.isAccessSecret()) {
					List<Group> privateGroups = manager.getPrivateGroups();
					for (Group group : privateGroups) {
						if (group.getId().equals(filteredGroup.getId())) {
							manager.getGroupDetails(group.getId());
							if (group.getGroupDetail()!=null && !group.getGroupDetail().getShowMemberLocation()) {
								showPinnedContentsMaybe(false);
							} else if (group.getGroupDetail()!=null) {
								showPinnedContentsMaybe(group.getGroupDetail());
							}
						}
					}
				} else if (filteredGroup.isAccessPublic()) {
					List<Group> publicGroups = manager.getPublicGroups(true);
					for (Group group : publicGroups) {
						if (group.getId().equals(filteredGroup.getId())) {
							manager.getGroupDetails(group.getId());
							if (group.getGroupDetail()!=null && !group.getGroupDetail().getShowMemberLocation()) {
								showPinnedContentsMaybe(false);
							} else if (group.getGroupDetail()!=null) {
								showPinnedContentsMaybe(group.getGroupDetail());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The socket opened in initgroupLocation reports to listenerLocation, so these location
	 * callbacks of the fragment itself do nothing.
	 */
	@Override
	public void onConnectionError(Exception ex) {

	}

	@Override
	public void onConnectionClose() {

	}

	@Override
	public void onConnectionDisconnect() {
		Log.d("dis","");
	}

	/**
	 * Group manager events other than groupsDidUpdate do nothing in the fragment itself; detail
	 * loads and deletions go through groupDetailsListener.
	 */
	@Override
	public void didReady(GroupManager groupManager) {

	}

	@Override
	public void onUpdatedResponse(MapViewData data) {

	}

	@Override
	public void onJoinGroupResult(GroupManager groupManager, String groupId, boolean success, String message) {

	}

	@Override
	public void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean success) {

	}

	@Override
	public void onLeaveGroupResult(GroupManager groupManager, String groupId, String transferToUserId, boolean success) {

	}

	@Override
	public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success) {

	}

	@Override
	public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest updateRequest) {

	}

	@Override
	public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail) {

	}

	@Override
	public void onGetJoinRequestsResult(GroupManager groupManager, String groupId, Map<String, PotentialMember> data, boolean success) {

	}

	@Override
	public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String groupId, boolean success) {

	}

	@Override
	public void groupCreateSuccess(GroupManager groupManager, Group newGroup) {

	}

	@Override
	public void groupCreateFailure(GroupManager groupManager, int errorCode) {

	}

	@Override
	public void groupsRefreshed(boolean moreToRefresh) {

	}

	@Override
	public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {

	}

	@Override
	public void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> duplicateGroups, boolean moreToRefresh) {

	}

	@Override
	public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> hiddenGroups) {

	}

	@Override
	public void groupsBecameInaccessible(GroupManager groupManager, List<Group> inaccessibleGroups) {

	}

	@Override
	public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

	}

	/**
	 * Upload progress is not shown here; only note and poll post success refresh the feed.
	 */
	@Override
	public void onFileUploadStart(File file, ConvoObject delegate) {

	}

	@Override
	public void onFileUploadFailure(File file, ConvoObject delegate) {

	}

	@Override
	public void onFileUploadAbort(File file, ConvoObject delegate) {

	}

	@Override
	public void onFileUploadSuccess(File file, ConvoObject delegate) {

	}

	@Override
	public void onFileProgressUpdate(File file, float progress, List<File> allFiles, ConvoObject delegate) {

	}

	@Override
	public void onFailure(String message) {

	}

	@Override
	public void jsCodeLoaded() {

	}

	/**
	 * make the top bar transparent above the profile card
	 */
	private void ajdustTopBar() {
		if (canShowProfileCard()) { // only if profile card should be shown
			if (this.feedListView != null && mainTopBarPlaceHolder != null) {

				mainTopBarPlaceHolder.setAlpha(0.0f);
				mainTopBarTransparentPlaceHolder.setVisibility(View.VISIBLE);

				appBarLayout.setOutlineProvider(null);
				appBarLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
				titleTextView.setEnabled(false);

				final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) swipeViewNative
						.getLayoutParams();
				// Without the scroll behavior the swipe view is no longer offset below the app
				// bar, so the card can sit under the transparent top bar.
				layoutParams.setBehavior(null);

				((AppBarLayout.LayoutParams) feed_top_bars_container.getLayoutParams())
						.setScrollFlags(0);

				// Applies the changed layout params and scroll flags in a new layout pass.
				swipeViewNative.requestLayout();
				CoordinatorLayout.LayoutParams layoutParams1 = (CoordinatorLayout.LayoutParams) swipeViewNative
						.getLayoutParams();
			}
		}
	}

	/**
	 * called from parent class In this method we do show or not show top
	 * elements and also update the transparent action bar background
	 */
	@Override
	protected void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		if (this.profileCardHolder != null) { // if profile card
													// feature available
			View vi = view.getChildAt(0);
			if (vi != null && vi == profilePictureView) { // profile card is the
																// first visible child
				final int topBarHeight = feedViewTopBar.getMeasuredHeight();
				// For example, an avatar of 600 px under a 150 px top bar gives a limit of 450 px.
				final float limitPos = this.profileCardHolder.userDp.getHeight()
						- topBarHeight;

				int topIndex = view.getFirstVisiblePosition();
				int top = vi.getTop(); // topBarHeight
				// Scroll offset estimate: the first visible child's height stands in for every row
				// above it.
				final float topMotion = -top + topIndex * vi.getHeight();

				updateDisconnectionBar();

				float alpha = 0.0f;
				// Continuing the example with a 60 px username: an offset of 480 px gives alpha
				// (480 - 450) / 60 = 0.5, and offsets of 660 px or more give 1.
				if (topMotion > limitPos) { // in the scroll area
					final float heightTextView = this.profileCardHolder.username.getHeight();
					final float temp = (limitPos + heightTextView + topBarHeight);
					if (topMotion < temp) { // in the scroll of username
						alpha = (topMotion - limitPos) / heightTextView;
					} else {
						alpha = 1f;
					}
				}

				// Below half opacity the transparent placeholder fades from 0.5 toward 0; alpha
				// 0.2 gives 0.3. From 0.5 on it uses 1 - alpha, and the rewards tooltip is
				// dismissed.
				if (alpha < 0.5f) { // for image
					final float imgAlpha = 0.5f - alpha;
					mainTopBarTransparentPlaceHolder.setAlpha(imgAlpha);
				} else { // for title
					final float imgAlpha = 1.0f - alpha;
					mainTopBarTransparentPlaceHolder.setAlpha(imgAlpha);

					if(profileCardHolder!=null && profileCardHolder.rewards_badge_view!=null
							&& profileCardHolder.rewards_badge_view.getRewardsTooltip()!=null){
						profileCardHolder.rewards_badge_view.getRewardsTooltip().dismiss();
					}

				}

				this.titleTextView.setAlpha(alpha);
				this.mainTopBarPlaceHolder.setAlpha(alpha);
			}
		}

		//Show or hide map header
		if(memberLocationMapView!=null && memberLocationMapView.getVisibility()==View.VISIBLE ) {
			final int topBarHeight = feedViewTopBar.getMeasuredHeight();
			final float limitPos = (memberLocationMapView.getHeight()-topBarHeight);

			View vi = view.getChildAt(0);
			if (vi != null) {
				int topIndex = view.getFirstVisiblePosition();
				int top = vi.getTop(); // topBarHeight
				final float topMotion = -top + topIndex * vi.getHeight();
				if(topMotion > limitPos) {
					mapViewTopLayout.setVisibility(View.VISIBLE);
				}
				else if(view.getFirstVisiblePosition()==0)
					mapViewTopLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * In every branch below the same pinned list and group detail are passed, so the admin and
	 * member-location checks do not change the call; only a missing fragment context, group or
	 * detail switches to an empty list with a null detail.
	 */
	public void showPinnedContentsMaybe() {
		if (getContext() != null && filteredGroup != null && filteredGroup.getGroupDetail() != null) {
			List<PinnedContent> pinnedContents = filteredGroup.getGroupDetail().getPinnedContents();
			if (isAdminOnlyBitEnableForGML) {
				if (filteredGroup.getGroupDetail().isAdmin() && filteredGroup.getGroupDetail().getShowMemberLocation()) {

					drawPinnedContentView(pinnedContents,filteredGroup.getGroupDetail());
				} else {
					// Do not draw location map
					drawPinnedContentView(pinnedContents, filteredGroup.getGroupDetail());
				}
			} else {
				if (filteredGroup.getGroupDetail().getShowMemberLocation()) {
					drawPinnedContentView(pinnedContents,filteredGroup.getGroupDetail());
				} else {
					// Do not draw location map
					drawPinnedContentView(pinnedContents, filteredGroup.getGroupDetail());
				}
			}
		} else {
			// draw only location map
			drawPinnedContentView(new ArrayList<>(),null);
		}
	}

	/**
	 * groupDetail must be non-null. With pinned contents present the given detail is always drawn.
	 * With none, it is drawn when member location is on, and under the admin-only setting also
	 * only for admins; otherwise filteredGroup's older detail, or null, is passed.
	 */
	public void showPinnedContentsMaybe(GroupDetail groupDetail) {
		List<PinnedContent> pinnedContents = groupDetail.getPinnedContents();
		if (pinnedContents == null) {
			if (isAdminOnlyBitEnableForGML) {
				if (groupDetail.isAdmin() && groupDetail.getShowMemberLocation()) {
					drawPinnedContentView(new ArrayList<>(),groupDetail);
				} else {
					// Do not draw location map
					drawPinnedContentView(new ArrayList<>(), (filteredGroup != null ? filteredGroup.getGroupDetail() : null));
				}
			} else {
				if (groupDetail.getShowMemberLocation()) {
					drawPinnedContentView(new ArrayList<>(),groupDetail);
				} else {
					// Do not draw location map
					drawPinnedContentView(new ArrayList<>(), (filteredGroup != null ? filteredGroup.getGroupDetail() : null));
				}
			}
		} else {
			if (isAdminOnlyBitEnableForGML) {
				if (groupDetail.isAdmin()) {
					drawPinnedContentView(pinnedContents, groupDetail);
				} else {
					// Do not draw location map
					drawPinnedContentView(pinnedContents, groupDetail);
				}
			} else {
				if (groupDetail.getShowMemberLocation()) {
					drawPinnedContentView(pinnedContents, groupDetail);
				} else {
					// Do not draw location map
					drawPinnedContentView(pinnedContents, groupDetail);
				}
			}
		}
	}

	/**
	 * Removes the card header and clears filteredUser, so canShowProfileCard is false until a user
	 * is loaded again.
	 */
	protected void removeProfilePictureView() {
		if (this.profileCardAdded) {
			this.feedListView.removeHeaderView(this.profilePictureView);

			profilePictureView.setVisibility(View.GONE);
			actionBarBottomLine.setVisibility(View.VISIBLE);
			this.profileCardAdded = false;
			this.filteredUser = null;
		}
	}

	/**
	 * Clearing the group makes the next loadPinnedContents fetch it again instead of treating it
	 * as already loaded.
	 */
	@Override
	protected void removePinnedContentView() {
		super.removePinnedContentView();
		filteredGroup = null;
	}

	/**
	 * Needs an inflated card view, which exists only for "from" filters, a loaded user, and a user
	 * that is not of the system type.
	 */
	private boolean canShowProfileCard() {
		return (this.profilePictureView != null && this.filteredUser != null
				&& !this.filteredUser.isTypeSystem());
	}

	/**
	 * Looks up the card's child views once; onScroll, updateDisconnectionBar and the remove-user
	 * receiver reach them through the public fields.
	 */
	public class ProfileCardHolder {
		public SimpleDraweeView userDp;
		public SimpleDraweeView userDpHd;
		public View spinner;
		public TextView username, invitedInfoTV, invitedStatus;
		public View invitedIcon;
		public View invitedInfoContainer;
		public TextView userDesignation;
		public TextView userProfileLink;
		public View userBottomContainer;
		public View userAboutContainer;
		public View userInvitedContainer;
		public RewardsBadgeView rewards_badge_view;
		public View chat_call_main_layout;
		public ImageView audio_call_icon, chat_icon, video_call_icon;

		public ProfileCardHolder(final View view) {
			this.userDp = view.findViewById(R.id.user_dp);
			this.userDpHd = view.findViewById(R.id.user_dp_hd);
			this.spinner = view.findViewById(R.id.spinner);
			this.username = view.findViewById(R.id.user_name);
			this.invitedInfoTV = view.findViewById(R.id.invited_info_tv);
			this.invitedStatus = view.findViewById(R.id.invited_status);
			this.invitedIcon = view.findViewById(R.id.invited_icon);
			this.invitedInfoContainer = view.findViewById(R.id.invited_info_container);
			this.userDesignation = view.findViewById(R.id.user_designation);
			this.userProfileLink = view.findViewById(R.id.user_profile_link);
			this.userBottomContainer = view.findViewById(R.id.bottom_container);
			this.userAboutContainer = view.findViewById(R.id.about_container);
			this.userInvitedContainer = view.findViewById(R.id.invited_container);
			this.rewards_badge_view = view.findViewById(R.id.rewards_badge_view);
			this.chat_call_main_layout = view.findViewById(R.id.chat_call_main_layout);
			this.chat_icon = view.findViewById(R.id.chat_icon);
			this.audio_call_icon = view.findViewById(R.id.audio_call_icon);
			this.video_call_icon = view.findViewById(R.id.video_call_icon);

		}
	}

	/**
	 * Shows the profile card header for the filtered user, if there is one.
	 */
	@Override
	protected void showProfileCardMaybe() {
		// show profile card
		if (isAdded() && getActivity() != null && canShowProfileCard()) {
			// The holder and the expand controller are built only once, so the interceptor is
			// never added twice to the swipe view.
			if (this.profileCardHolder == null) {
				this.profileCardHolder = new ProfileCardHolder(this.profilePictureView);

				expandableViewController = new ExpandableViewController(getContext(), profilePictureView,
						Arrays.asList(new View[] { profileCardHolder.userDp, profileCardHolder.userDpHd }), feedListView);
				swipeViewNative.addInterceptorListener(expandableViewController);

			}

			// Clears the previous images before loading, since the card can be re-rendered after a
			// session starts or a user is removed.
			FrescoLoader.flush(this.profileCardHolder.userDp, null, getContext());
			FrescoLoader.flush(this.profileCardHolder.userDpHd, null, getContext());

			this.profileCardHolder.spinner.setVisibility(View.GONE);

			boolean isDefault = false;

			String thumbUrl = null;
			String hdUrl = null;

			// A real image gives a thumbnail and an HD URL. An invited or imported user gets the
			// default invited image with index smily index + 1 (index 2 gives image 3) on gray.
			// Anyone else gets the generic defaults, with isDefault still false.
			if (this.filteredUser.getProfileImageUrl() != null) { // has normal
																	// image
				isDefault = false;
				thumbUrl = this.filteredUser.getProfileImageUrl();
				hdUrl = this.filteredUser.getHDProfileImageUrl();
			} else if (this.filteredUser.isInvitedUser() || this.filteredUser.isImported()) {
				// invited or imported: gray background and default invited avatar
				thumbUrl = UserUtils.getUserDefaultInvitedImageUrl(this.filteredUser
						.getSmilyIndex() + 1);
				hdUrl = thumbUrl;
				isDefault = true;
				int color = getResources().getColor(R.color.colorGray);
				this.profileCardHolder.userDp.setBackgroundColor(color);
				this.profileCardHolder.userDpHd.setBackgroundColor(color);
			} else { // if image not set

				thumbUrl = UserUtils.getUserDefaultImageUrl(false);
				hdUrl = UserUtils.getUserDefaultImageUrl(true);
			}

			FrescoLoader.load(this.profileCardHolder.userDp, thumbUrl);

			// This branch also covers the generic default avatar, so HD loading and badges run for
			// it too.
			if (!isDefault) { // load HD image and award badges
				FrescoLoader.load(this.profileCardHolder.userDpHd, hdUrl);

				// One badge per award entry; the assigned timestamp must parse as a long or
				// Long.parseLong throws NumberFormatException.
				if (LoginInformation.getCurrentLoginData().getNetwork_settings().Is_awards_feature_enabled()) {

					profileCardHolder.rewards_badge_view.setVisibility(View.VISIBLE);
					ArrayList<RewardsBadge> list = new ArrayList<>();
					if (filteredUser != null) {

						UserManager instance = ConvoInstanceFactory.getInstance().getUserManager();

						for (AccountRewardsData data : filteredUser.getAwardsArray()) {

							list.add(new RewardsBadge(instance.getUserRewardTitle(data.getAward_id()), FileUtils.getAwardIcon(data.getAwardId()),
									TimeUtils.getRewardAssignDate(Long.parseLong(data.getAssigned_timestamp())), filteredUser.getUserId()));
						}
					}
					profileCardHolder.rewards_badge_view.setBadgesList(list);
					profileCardHolder.rewards_badge_view.setListener(userId -> ConvoMain.context.openUserRewardsPanelFragment(userId));

					profileCardHolder.rewards_badge_view.setToolTipArrowColor(ThemeUtil.getThemeColor(getActivity()));
					profileCardHolder.rewards_badge_view.setTootTipBgColor(ThemeUtil.getDrawableColor(getActivity(), getActivity().getDrawable(R.drawable.corner_bg)));


					// Six or more badges set the visible maximum to 4, and five or fewer set it to
					// 5.
					if (list.size() > 5) {
						profileCardHolder.rewards_badge_view.setMaxVisibleBadges(4);
					} else {
						profileCardHolder.rewards_badge_view.setMaxVisibleBadges(5);
					}

					if (DeviceUtils.isTablet()) {
						profileCardHolder.rewards_badge_view.setCountTextSize(UIUtils.dpToPx(7));
					}
				}

			} else {
				// The invited default image is loaded as an explicit request, with the spinner
				// handed to the loader.
				final ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(Uri.parse(hdUrl)).setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
						.build();

				FrescoLoader.load(this.profileCardHolder.userDpHd, request, null,
						this.profileCardHolder.spinner);
			}

			this.profileCardHolder.username.setText(this.filteredUser.getDisplayName());

			final UserManager userManager = ConvoInstanceFactory
					.getInstance(getActivity()).getUserManager();
			final GetUserInfoResponse profileInfo = userManager.getUserProfileInfo(this.filteredUser
					.getUserId());
			// A tilde stands in until a designation is known; updateUserInfo later sets it or
			// hides the view.
			if (profileInfo != null && !TextUtils.isEmpty(profileInfo.getDesignation())) {
				this.profileCardHolder.userDesignation.setText(profileInfo.getDesignation());
			} else {
				this.profileCardHolder.userDesignation.setText("~");
			}
			this.profileCardHolder.userProfileLink
					.setText(parentActivity.getString(R.string.profile_card_about, this.filteredUser
							.getFirstName()));
			// Avatar taps are wired only for imported or accessible users. Profile info is read
			// again at tap time, and the note image opens only when both the note id and the file
			// id are present.
			if (this.filteredUser.isImported() || this.filteredUser.isAccessible()) {
				final View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						final GetUserInfoResponse info = userManager
								.getUserProfileInfo(filteredUser.getUserId());
						if (info != null) {
							final GetUserInfoResponse.Note profileNoteId = info
									.getProfileNote();
							if (profileNoteId != null) {
								// User has profile note attached
								final String noteId = profileNoteId.getNoteId();
								if (!TextUtils.isEmpty(noteId)) {
									final String fileId = profileNoteId.getFileId();
									if (!TextUtils.isEmpty(fileId)) {
										final ConvoMain parent = (ConvoMain) parentActivity;
										parent.openImageInGallery(noteId, fileId,
												ResourceUtils.TYPE_NOTE);
									}
								}
							}
						}
					}
				};
				this.profileCardHolder.userDp.setOnClickListener(listener);
				this.profileCardHolder.userDpHd.setOnClickListener(listener);
				// After a removal succeeded, the bottom container stays hidden on re-render.
				if (!isDeleted) {
					this.profileCardHolder.userBottomContainer.setVisibility(View.VISIBLE);
				} else {
					this.profileCardHolder.userBottomContainer.setVisibility(View.GONE);
				}
				
				// Invited and imported users get the invited container instead of the about
				// section. Imported users also get an invite button that sends one email
				// invitation.
				if (this.filteredUser.isInvitedUser() || this.filteredUser.isImported()) {
					if (this.filteredUser.isImported()) {
						// Imported user: we hold an email for each and
						// propose to invite them using it.
						this.profileCardHolder.invitedIcon.setVisibility(View.GONE);
						this.profileCardHolder.invitedStatus
								.setText(R.string.imported_user_filter_invite_button);
						final TextView invitedStatusView = this.profileCardHolder.invitedStatus;
						// The tag carries the user into the click handler, where it is cast to
						// Contact, so an imported filteredUser must be a Contact.
						invitedStatusView.setTag(this.filteredUser);
						invitedStatusView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								// The button is disabled and the contact marked as invited before
								// the address is checked, so an invalid address disables the
								// button and sends nothing.
								v.setEnabled(false);
								final Contact contact = (Contact) v.getTag();
								contact.setAlreadyInvited(true);
								final String email = contact.getEmail();
								if (ValidationUtils.isValidEmailAddress(email)) {
									final ConvoInstanceFactory instance = ConvoInstanceFactory
											.getInstance();
									if (instance != null) {
										instance.getInviteService().inviteUsersWithEmails(
												Collections.singletonList(email), null, null);
									}
								}
							}
						});
					}
					this.profileCardHolder.userInvitedContainer.setVisibility(View.VISIBLE);
					this.profileCardHolder.userAboutContainer.setVisibility(View.GONE);
					this.profileCardHolder.invitedInfoContainer.setVisibility(View.VISIBLE);

					this.profileCardHolder.invitedInfoTV.setTransformationMethod(null);

					// The info string must contain the COMPOSE_IMAGE placeholder; its span is
					// replaced by the compose icon, and without it indexOf returns -1 and setSpan
					// throws.
					String str = String.format(getResources().getString(
							R.string.invited_user_filter_view_info), this.filteredUser
							.getDisplayName().trim());
					SpannableString ss2 = new SpannableString(str);

					// replace the placeholder text with the compose icon
					final CenteredImageSpan bitmap = new CenteredImageSpan(parentActivity,
							R.drawable.compose_small);
					final int startIndex = str.indexOf("COMPOSE_IMAGE");
					ss2.setSpan(bitmap, startIndex, startIndex + "COMPOSE_IMAGE".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					this.profileCardHolder.invitedInfoTV.setText(ss2);
				} else {
					this.profileCardHolder.invitedInfoContainer.setVisibility(View.GONE);

					this.profileCardHolder.userAboutContainer.setVisibility(View.VISIBLE);
					this.profileCardHolder.userInvitedContainer.setVisibility(View.GONE);
					// For regular users the bottom container opens the profile detail, but only
					// once profile info is loaded and the host activity is ConvoMain.
					this.profileCardHolder.userBottomContainer
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(final View v) {

									final GetUserInfoResponse info = userManager
											.getUserProfileInfo(filteredUser.getUserId());

									if (info != null && parentActivity != null && parentActivity instanceof ConvoMain) {
										MixPanelEventSender.sendViewAboutTeammateEvent();
										((ConvoMain)parentActivity).openProfileDetailFragment(filteredUser.getUserId());
									}
								}
							});
					// Under a custom theme the chat and call row is hidden. On the signed-in
					// user's own card its visibility is left unchanged.
					if(!LoginInformation.getCurrentLoginData().isCustom_theme_enabled()) {
						if (!LoginInformation.getCurrentLoginData().getUser().getUserId().equals(filteredUser.getUserId())) {

							boolean isSystemUser = filteredUser != null && filteredUser.getUserType().equals("system");

							// System, removed, inaccessible and invited users never get the chat
							// and call row.
							if (filteredUser != null && (isSystemUser || filteredUser.isRemovedUser() || !filteredUser.isAccessible() || filteredUser.isInvitedUser())) {
								profileCardHolder.chat_call_main_layout.setVisibility(View.GONE);
							} else {
								profileCardHolder.chat_call_main_layout.setVisibility(View.VISIBLE);

								// The row ignores taps for 1500 ms after it is shown, then a
								// handler re-enables it.
								profileCardHolder.chat_call_main_layout.setEnabled(false);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										profileCardHolder.chat_call_main_layout.setEnabled(true);
									}
								}, 1500);

								if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null) {
									// The video icon follows the video calling setting, and the
									// audio icon follows the audio-and-video calling setting.
									profileCardHolder.video_call_icon.setVisibility(LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled() ? View.VISIBLE : View.GONE);
									profileCardHolder.audio_call_icon.setVisibility(LoginInformation.getCurrentLoginData().getNetwork_settings().is_video_audio_calling_enabled() ? View.VISIBLE : View.GONE);
								}
							}
						}
					}else{
						profileCardHolder.chat_call_main_layout.setVisibility(View.GONE);
					}


					// Starts or opens a chat with the filtered user and shows its window in the
					// current tab, provided a chat manager exists.
					profileCardHolder.chat_icon.setOnClickListener(v -> {
						if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getChatManager() != null) {
							Chat chat = ConvoInstanceFactory.getInstance().getChatManager().startChatWithUser(filteredUser);
							ChatWindowFragment fragment = new ChatWindowFragment();
							fragment.setChatorUserId(chat.getChatId(), false);
							ConvoMain.addAndShowFragmentInCurrentTab(fragment);
						}
					});

					// A call needs a connected chat manager and the calling setting; otherwise a
					// feature dialog or a not-connected dialog is shown instead.
					profileCardHolder.audio_call_icon.setOnClickListener(v -> {
						ChatManager chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
						if (chatManager != null && chatManager.isConnected()) {
							if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().is_video_audio_calling_enabled()) {
								Chat chat = chatManager.startChatWithUser(filteredUser);
								ConvoMain.startCallActivity(filteredUser, chat, false);
							} else {
								DialogsUtil.showVideoFeatureDialouge(getActivity(), false);

							}
						} else {
							DialogsUtil.notConnectedDialog(getContext());
						}
					});

					profileCardHolder.video_call_icon.setOnClickListener(v -> {
						ChatManager chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
						if (chatManager != null && chatManager.isConnected()) {
							if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled()) {
								Chat chat = chatManager.startChatWithUser(filteredUser);
								ConvoMain.startCallActivity(filteredUser, chat, true);
							} else {
								DialogsUtil.showVideoFeatureDialouge(getActivity(), false);
							}
						} else {
							DialogsUtil.notConnectedDialog(getContext());
						}
					});
				}

			} else {
				// Users who are neither imported nor accessible get no bottom actions and no
				// invited info.
				this.profileCardHolder.userBottomContainer.setVisibility(View.GONE);
				this.profileCardHolder.invitedInfoContainer.setVisibility(View.GONE);
			}

			// now make sure profile card added to ListView and motion
			// listener
			// registered
			rootView.post(new Runnable() {

				@Override
				public void run() {
					if (filteredUser != null) {
						if (!profileCardAdded) {
							actionBarBottomLine.setVisibility(View.GONE);
							// Before API level 19, ListView accepts addHeaderView only while no
							// adapter is set, so the adapter is detached and reattached around it.
							final boolean needsvoodo = DeviceUtils
									.isBelowApiLevel(19);
							if (needsvoodo) {
								feedListView.setAdapter(null);
							}
							feedListView.addHeaderView(profilePictureView);
							if (needsvoodo) {
								feedListView.setAdapter(feedAdapter);
							}
							profileCardAdded = true;
						}

						// adjust UI (move username etc. to top)
						profilePictureView.post(new Runnable() {

							@Override
							public void run() {
								if (isAdded() && getActivity() != null) {
									updateDisconnectionBar();
								}

							}
						});
					}
				}
			});
		}

	}

	/**
	 * Whether the profile card is currently the first child of the list.
	 */
	private boolean isCardHeaderViewThere() {
		// Compares by identity with the list's first child, so it turns false once the card has
		// scrolled out.
		return profilePictureView != null && profilePictureView == feedListView.getChildAt(0);
	}
	/**
	 * Makes the disconnection bar sit under the title of the profile card.
	 */
	private void updateDisconnectionBar() {
		// Places the strip just above the username: y = username screen y - status bar - username
		// top margin - bar height. For 700 - 60 - 20 - 40 that is 580, and any result below the
		// top bar height is raised to that height.
		if (getClass() == ConvoFilteredWebViewFragment.class && isCardHeaderViewThere()) {
			// reposition disconnected bar
			if (this.parentActivity != null) {
				final RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) connectivityStatusStrip
						.getLayoutParams();
				final FlexboxLayout.LayoutParams ullp = (FlexboxLayout.LayoutParams) this.profileCardHolder.username
						.getLayoutParams();

				final int[] pos = new int[2]; // x & y
				this.profileCardHolder.username.getLocationOnScreen(pos);
				final int statusBarHeight = DeviceUtils.getStatusBarHeight(this.parentActivity);
				final int correction = this.parentActivity.getResources().getDimensionPixelSize(
						R.dimen.disconnection_bar_height);
				int result = pos[1] - statusBarHeight - ullp.topMargin
						- correction;

				if (result < feedViewTopBar.getMeasuredHeight()) { // keep it below the top bar
					result = feedViewTopBar.getMeasuredHeight();
				}
				// Clearing the BELOW anchor lets the top margin alone set the strip's position.
				llp.addRule(RelativeLayout.BELOW, 0);
				llp.topMargin = result;

				connectivityStatusStrip.setLayoutParams(llp);
			}
		}
	}

	/**
	 * Undoes the registrations of createAndRegisterListeners and onCreateView on the connectivity
	 * and notification managers and the fragment's own group listener, then dismisses an open
	 * rewards tooltip after the parent finishes.
	 */
	@Override
	public void finish() {
		ConvoInstanceFactory.getInstance(getActivity()).getNetworkConnectivityManager()
				.unregisterListener(this);
		ConvoInstanceFactory.getInstance(getActivity()).getNotificationCenterManager()
				.unregisterLocationSharing(this);
		ConvoInstanceFactory.getInstance(getActivity()).getGroupManager().unregisterListener(this);
		super.finish();
		if(profileCardHolder!=null && profileCardHolder.rewards_badge_view!=null
				&& profileCardHolder.rewards_badge_view.getRewardsTooltip()!=null){
			profileCardHolder.rewards_badge_view.getRewardsTooltip().dismiss();
		}
	}

	/**
	 * Registers the fragment itself for connectivity changes and applies the current state at
	 * once, instead of waiting for the next change.
	 */
	@Override
	public void createAndRegisterListeners() {
		super.createAndRegisterListeners();

		ConvoInstanceFactory.getInstance(getActivity()).getNetworkConnectivityManager()
				.registerListener(this); // just register this class
		updateConnectivityStatus(ConvoInstanceFactory.getInstance(getActivity())
				.getNetworkConnectivityManager().isConnected());
	}

	/**
	 * Builds the title and starts loading group or user data. A non-empty search string gives "#"
	 * plus the title hash, or the string itself. A single filter gives its description, prefixed
	 * "From : " when its type is neither "to" nor "from"; for example description "news" gives
	 * "From : news". A title hash overrides both.
	 */
	@Override
	protected void initializeHeaderBars(View view) {
		// intialize header bar
		FeedTitleBar feedTitleBar = new FeedTitleBar();
		feedTitleBar.setFilteredView(true);
		if (hideBackBtn) {
			feedTitleBar.setFilteredView(false);
		}
		feedTitleBar.setManageGroupBtnFlag(false);
		feedTitleBar.setNewPostBtnFlag(false);
		if (postSearchFilterWrapper != null) {
			if (UIUtils.isStringValid(postSearchFilterWrapper.getSearchFilterString())) {
				if (postSearchFilterWrapper.getTitleStringHash() != null
						&& !postSearchFilterWrapper.getTitleStringHash().equals("")) {
					feedTitleBar.setFilteredViewTitle("#" + postSearchFilterWrapper.getTitleStringHash());
				} else {
					feedTitleBar.setFilteredViewTitle(postSearchFilterWrapper.getSearchFilterString());
				}
			} else if (postSearchFilterWrapper.getPostSearchFilter() != null
					&& postSearchFilterWrapper.getPostSearchFilter().getFilter() != null
					&& postSearchFilterWrapper.getPostSearchFilter().getFilter().size() == 1) {
				String filteredTitle = "";
				if (firstFilter.getType().equals("to")) {
					filteredTitle += "";
					// For "to" and "from" filters the value is a single id string, unlike tag
					// filters, whose values are lists.
					final String groupId = (String) firstFilter.getValue();
					final GroupManager groupManager = ConvoInstanceFactory
							.getInstance(getActivity()).getGroupManager();
					final Group filteredGroup = groupManager.getGroupFromId(groupId);
					feedTitleBar.setGroupId(groupId);

					if (filteredGroup != null) {
						// The empty-result message tells inaccessible groups apart from groups
						// that are merely empty.
						if (filteredGroup.isAccessible() || filteredGroup.isAdmin()) {
							feedAdapter.setNoResultMessage(getString(R.string.feed_no_result));
						} else {
							feedAdapter.setNoResultMessage(getString(R.string.group_not_accessable));
						}
						// The manage button appears when the wrapper marks the group editable, or
						// when the group is accessible and the user is admin or the group is
						// regular, stream or announcements.
						if (postSearchFilterWrapper.isGroupEditable()
								|| (filteredGroup != null
										&& filteredGroup.isAccessible()
										&& (filteredGroup.isAdmin() || filteredGroup.isTypeRegular()
												|| filteredGroup.isTypeStream() || filteredGroup
												.isTypeAccountAnnouncements()))) {
							groupSettingsBtn.setVisibility(View.VISIBLE);
							feedTitleBar.setManageGroupBtnFlag(true);
						}
					}
					// Read before loadPinnedContents so that initWebSocket sees the setting when
					// the details arrive.
					isAdminOnlyBitEnableForGML=LoginInformation.getCurrentLoginData().getNetwork_settings().isOnly_admins_can_track_mem_loc();
					this.loadPinnedContents(groupId);
				} else if (firstFilter.getType().equals("from")) {
					filteredTitle += "";
					final String userId = (String) firstFilter.getValue();
					feedTitleBar.setUserId(userId);
					this.loadInfoForProfilecard(userId);
				} else {
					filteredTitle += "From";
				}
				if (!filteredTitle.isEmpty()) {
					filteredTitle += " : ";
				}
				filteredTitle += firstFilter.getDescription();

				if ( postSearchFilterWrapper.getTitleStringHash() != null
						&& !postSearchFilterWrapper.getTitleStringHash().equals("") ){
					feedTitleBar.setFilteredViewTitle("#" + postSearchFilterWrapper.getTitleStringHash());
				}else {
					feedTitleBar.setFilteredViewTitle(filteredTitle);
				}
			}
		}

		if (hideBackBtn)
			isStaredView = true;
		updateHeaderBar(feedTitleBar,isStaredView);
	}

	/**
	 * Returns false when the same group is already loaded, no factory instance exists, or the id
	 * is null. Otherwise it caches the group, which may be null, swaps in a new details listener,
	 * requests the details and returns true.
	 */
	protected boolean loadPinnedContents(String groupId) {

		if (this.filteredGroup != null && this.filteredGroup.getId().equals(groupId)) {
		} else {
			final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
			if (instance != null) {
				final GroupManager groupManager = instance.getGroupManager();

				this.filteredGroup = groupManager.getGroupFromId(groupId);

				if (groupId != null) {
					// Each load that gets this far replaces the listener of the previous load.
					if (groupDetailsListener != null) {
						groupManager.unregisterListener(groupDetailsListener);
					}
					groupDetailsListener = new AbstractGroupManagerListener() {
						@Override
						public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {
							// Several instances can listen to the same manager. When the top
							// fragment is another filtered view showing a different group than
							// this instance, the event is ignored; for example this view tracks
							// group A while view B is on top.
							if (ConvoMain.context.getLastFragment().getClass().getName().equals(ConvoFilteredWebViewFragment.class.getName()) &&
									filteredGroup != null && ((ConvoFilteredWebViewFragment) ConvoMain.context.getLastFragment()).getGroupIdFilter() != null &&
									!((ConvoFilteredWebViewFragment) ConvoMain.context.getLastFragment()).getGroupIdFilter().equals(filteredGroup.getId())) {
								return;
							}
							// These flags take the arriving detail before the drawing and socket
							// steps below use them.
							isGMLEnable = groupDetail.getShowMemberLocation();
							groupIdFilter = groupDetail.getGroupId();
							isGroupAdmin = groupDetail.isAdmin();

							// A group missing from the cache is drawn from the detail alone; a
							// matching cached group stores the detail and redraws through
							// updateGroupInfo.
							if (filteredGroup == null && groupDetail != null) {
								showPinnedContentsMaybe(groupDetail);
							} else if (filteredGroup != null && filteredGroup.getId().equals(groupDetail.getGroupId())) {
								filteredGroup.setGroupDetail(groupDetail);
								updateGroupInfo(groupDetail);
							}
							// initgroupLocation ignores repeated calls while a socket exists, so
							// each detail load opens at most one.
							if (filteredGroup != null && filteredGroup.getId() != null) {
								initWebSocket(filteredGroup.getId());
							} else {
								initWebSocket(groupIdFilter);
							}
						}

						@Override
						public void onDeleteGroupResult(GroupManager groupManager, String deletedGroupId, boolean success) {
							if (groupIdFilter != null && groupIdFilter.equals(deletedGroupId) && success) {
								finish();
							}
						}

						@Override
						public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {
							if (ConvoMain.context.getLastFragment().getClass().getName().equals(ConvoFilteredWebViewFragment.class.getName()) &&
									filteredGroup != null && ((ConvoFilteredWebViewFragment) ConvoMain.context.getLastFragment()).getGroupIdFilter() != null &&
									!((ConvoFilteredWebViewFragment) ConvoMain.context.getLastFragment()).getGroupIdFilter().equals(filteredGroup.getId())) {
								return;
							}
							if (ConvoInstanceFactory.getInstance() != null && !canShowProfileCard() && filteredGroup != null) {
								GroupManager manager = ConvoInstanceFactory.getInstance().getGroupManager();
								Group mGroup = manager.getGroupFromId(filteredGroup.getId());
								if (mGroup != null && (mGroup.isAccessPrivate() || mGroup.isAccessSecret())) {
									for (Group group : manager.getPrivateGroups()) {
										if (group.getId().equals(filteredGroup.getId())) {
											filteredGroup = group;
											if (group.getGroupDetail()!=null && !group.getGroupDetail().getShowMemberLocation()) {
												showPinnedContentsMaybe(false);
											} else if (group.getGroupDetail()!=null) {
												showPinnedContentsMaybe(group.getGroupDetail());
											}
										}
									}
								} else if (filteredGroup.isAccessPublic()) {
									for (Group group : manager.getPublicGroups(true)) {
										if (group.getId().equals(filteredGroup.getId())) {
											filteredGroup = group;
											if (group.getGroupDetail()!=null && !group.getGroupDetail().getShowMemberLocation()) {
												showPinnedContentsMaybe(false);
											} else if (group.getGroupDetail()!=null) {
												showPinnedContentsMaybe(group.getGroupDetail());
											}
										}
									}
								}
							}
						}
					};
					// Registered before the request, so a response delivered during the call still
					// reaches it.
					groupManager.registerListener(groupDetailsListener);
					groupManager.getGroupDetails(groupId);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts loading the user info for the profile card. Returns true if
	 * loading started, false if it is not needed or not possible.
	 */
	protected boolean loadInfoForProfilecard(String userId) {

		// A repeat call for the same user does nothing. Invited and imported users are taken from
		// the cache only and return false without a network request.
		if (this.filteredUser != null && this.filteredUser.getUserId().equals(userId)) {
		} else {
			final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
			if (instance != null) {
				final UserManager userManager = instance.getUserManager();

				this.filteredUser = userManager.getUserFromId(userId);

				if (this.filteredUser != null && !this.filteredUser.isInvitedUser() && !this.filteredUser.isImported()) {
					// Each load that gets this far replaces the listener of the previous load.
					if (userInfoListener != null) {
						userManager.unregisterListener(userInfoListener);
					}
					userInfoListener = new AbstractUserManagerCallback() {
						@Override
						public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse info) {
							updateUserInfo(info);
						}

						@Override
						public void importedContactsUpdated(UserManager userManager, List<Contact> contacts, List<Contact> updatedContacts) {

						}
					};
					userManager.registerListener(userInfoListener);

					// Requests the standard and the custom user info; didReceiveUserInfo routes
					// the response to updateUserInfo.
					userManager.getUserInfo(userId, true);

					userManager.getCustomUserInfo(userId);

					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Details for any other group are ignored; the redraw runs only while the fragment still has a
	 * context.
	 */
	protected void updateGroupInfo(GroupDetail groupDetail) {
		if (this.filteredGroup != null && this.filteredGroup.getId().equals(groupDetail.getGroupId())) {
			filteredGroup.setGroupDetail(groupDetail);
			if (getContext()!=null) {

				showPinnedContentsMaybe(groupDetail);
			}
		}
	}

	/**
	 * update the UI with user info
	 */
	protected void updateUserInfo(GetUserInfoResponse info) {
		// Info for another user, or info arriving before the card holder exists, is dropped. An
		// empty designation hides the view instead of showing the tilde placeholder.
		if (this.profileCardHolder != null && this.filteredUser != null
				&& this.filteredUser.getUserId().equals(info.getUser_id())) {
			this.filteredUser.setUserProfileInfo(info);
			// NULL checks for api responses
			if (!TextUtils.isEmpty(info.getDesignation())) {
				this.profileCardHolder.userDesignation.setVisibility(View.VISIBLE);
				this.profileCardHolder.userDesignation.setText(info.getDesignation());
			} else {
				this.profileCardHolder.userDesignation.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * feed handler for the filtered timeline, starred posts by default
	 */
	@Override
	protected FeedHandler getFeedHandler() {
		// Without a wrapper this timeline shows starred posts; the wrapper is built here and is
		// kept for later filter reads.
		if (this.postSearchFilterWrapper == null) {
			this.postSearchFilterWrapper = SearchUtil.createFilterWrapper(
					"in", "starred",
					"starred", "Starred");
		}

		// Takes its options from the wrapper; updateFeedHandler passes the same arguments, so the
		// two must stay alike.
		final FeedHandler handler = ConvoInstanceFactory
				.getInstance(parentActivity)
				.getFeedManager()
				.createFeedHandler(this, postSearchFilterWrapper.getPostSearchFilter(),
						postSearchFilterWrapper.isIncludeChats(),
						postSearchFilterWrapper.isSearch(),
						postSearchFilterWrapper.isApplyHighlight(), false,
						FeedHandler.posDisplayOption);
		return handler;
	}

	/**
	 * Shows the loading state, reinitializes the handler from the current wrapper so that a
	 * changed filter takes effect, resets the header bar state and reloads.
	 */
	@Override
	protected void updateFeed() {
		showFeedLoading(true);
		updateFeedHandler();
		resetFeedHeaderBarState();
		if (feedHandler != null) {
			feedHandler.refresh();
		}
	}


	/**
	 * Must be called before onCreateView, since the coordinate map header is chosen there.
	 */
	public void setMapPoints(String lat,String lng) {
		this.lat = lat;
		this.lng = lng;
	}
	
	/**
	 * Posted so the header is added after layout; each call adds another header, and onViewCreated
	 * calls it at most once.
	 */
	private void addMapOnListViewHeader() {
		rootView.post(new Runnable() {
			@Override
			public void run() {
				feedListView.addHeaderView(mapViewLayout);
			}
		});
	}

	private void addGroupMemberMapOnListViewHeader(){
		rootView.post(new Runnable() {
			@Override
			public void run() {
				feedListView.addHeaderView(memberLocationMap);
			}
		});
	}

	@Override
	protected boolean isFeedView() {
		return false;
	}

	/**
	 * Reacts to the "Key" extra of the remove-user broadcast; unknown values are ignored. The card
	 * holder is null when no card was shown, which the swallowed exceptions cover.
	 */
	public class RemoveUserReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null) {
				String typeReceived = intent.getStringExtra("Key");
				if (typeReceived != null) {
					switch (typeReceived) {
						case "RemoveUserTriggered":
							try {
								profileCardHolder.userBottomContainer.setVisibility(View.GONE);
							} catch (Exception e) {

							}
							break;
						case "RemoveUserFailed":
							try {
								profileCardHolder.userBottomContainer.setVisibility(View.VISIBLE);
							} catch (Exception e) {

							}
							break;
						case "RemoveUserSuccess":
							// The reload returns early for the same user id, so the re-render
							// reuses the cached user, with isDeleted hiding the bottom actions.
							// Without a user the view closes.
							isDeleted = true;
							if (filteredUser != null && filteredUser.getUserId() != null) {
								loadInfoForProfilecard(filteredUser.getUserId());
								showProfileCardMaybe();
							} else {
								finish();
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Hides the location row only for a hashtag view with valid coordinates.
	 */
	@Override
	public void hideView() {
		if (isHashtag && (lat != null && lng != null && !lat.equals("") && !lat.equals("")) && locationFL!=null && isValidLatLng())
		{
			locationFL.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the location row again under the same conditions as hideView.
	 */
	@Override
	public void showAddress() {
		if (isHashtag && (lat != null && lng != null && !lat.equals("") && !lat.equals("")) && locationFL!=null && isValidLatLng()) {
			locationFL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a geo URI with a labeled query; for example 12.5, 77.25 and label X give
	 * geo:12.5,77.25?q=12.5,77.25(X). With no activity for the package named in the intent,
	 * startActivity throws and the exception is only logged.
	 */
	private void OpenMap(Double settLatitude, Double settLongitude) {
		try {
			if(locationTV!=null) {
				Uri gmmIntentUri = Uri.parse("geo:" + settLatitude + "," + settLongitude + "?q=" + settLatitude + "," + settLongitude + "(" + locationTV.getText() + ")");
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				startActivity(mapIntent);
			}
		} catch (Exception ex) {
			Log.e("SMap", "" + ex);
		}
	}


	@Override
	public boolean isSwipeEnabled() {
		return true;
	}

	/**
	 * update the feedhandler tags
	 */
	private void updateFeedHandler() {
		/** Update the filters here **/
		if (feedHandler != null) {
			feedHandler.reinitialize(this, postSearchFilterWrapper.getPostSearchFilter(),
					postSearchFilterWrapper.isIncludeChats(), postSearchFilterWrapper.isSearch(),
					postSearchFilterWrapper.isApplyHighlight(), false,
					FeedHandler.posDisplayOption);
		}
	}

	/**
	 * The timeline page is loaded from the app's bundled assets.
	 */
	@Override
	protected String getStartingURL() {
		return "file:///android_asset/www/index2.html";
	}
	/**
	 * check valid Latitude and Longitude
	 */
	public boolean isValidLatLng() {
		if((Double.parseDouble(lat)<-90)||(Double.parseDouble(lat)>90) || (Double.parseDouble(lng)<-180) || Double.parseDouble(lng)>180 || Double.parseDouble(lng)==0 || Double.parseDouble(lng)==0)
			return false;
		else
			return true;
	}

	/**
	 * Toggles the subscription for all tags of this timeline based on isSubscribed.
	 */
	@Override
	public void onClickSubOrUnSub() {
		ArrayList<String> tempTag = new ArrayList<>();
		STDSubOrUnsubRequest stdSubOrUnsubRequest = new STDSubOrUnsubRequest();
		{
			for(SearchFilterData data : postSearchFilterWrapper.getPostSearchFilter().getFilter())
			{
				// A raw cast, so any filter value that is not an ArrayList throws
				// ClassCastException here.
				tempTag.addAll((ArrayList) data.getValue());
			}
			{
				stdSubOrUnsubRequest.getData().setValue(tempTag);
				// Unsubscribing sends the stored tag id found by the joined tag string, and the
				// row's local id that the success deletes. If no row matches, both are left unset.
				if (isSubscribed) {
					Tagsearch tag=subscriptionDAO.read(hashTagManager.getTagsString(tempTag));
					if(tag!=null) {
						stdSubOrUnsubRequest.getData().setId(tag.getTag_id());
						stdSubOrUnsubRequest.setTag_id(tag.getLocalTagId() + "");
					}
					stdSubOrUnsubRequest.setAction("unsubscribe");
					hashTagManager.onUnSubRequest(stdSubOrUnsubRequest);
				} else {
					stdSubOrUnsubRequest.setAction("subscribe");
					// Subscribing is refused with a toast when the joined tags exceed MAX_LIMIT
					// characters, and then no request is sent.
					int length = 0;
					if (stdSubOrUnsubRequest.getAction().equals("subscribe")) {
						length = getLengthOfTags(stdSubOrUnsubRequest.getData().getValue());
						if (length > MAX_LIMIT) {
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.subs_max_limit_reach_msg), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					hashTagManager.onSubRequest(stdSubOrUnsubRequest);
				}
			}
		}
	}
	/**
	 * Opens the add-search screen with every tag of the current filters, passing this fragment
	 * along.
	 */
	@Override
	public void onClickAddSearch() {
		ArrayList<String> tempTag = new ArrayList<>();
		for(SearchFilterData data : postSearchFilterWrapper.getPostSearchFilter().getFilter())
		{
			tempTag.addAll((ArrayList) data.getValue());
		}
		ConvoMain.openAddSearchFragment(tempTag,this);
	}
	/**
	 * re-read the subscription state of the current tags
	 */
	@Override
	public void updateSubscription(){
		STDSubOrUnsubRequest stdSubOrUnsubRequest = new STDSubOrUnsubRequest();
		{
			ArrayList<String> tempTag = new ArrayList<>();
			for(SearchFilterData data : postSearchFilterWrapper.getPostSearchFilter().getFilter())
			{
				// Values that are not lists, such as the id string of a "to" filter, are skipped
				// instead of cast.
				if(data.getValue() instanceof ArrayList) {
					tempTag.addAll((ArrayList) data.getValue());

				}
			}
			stdSubOrUnsubRequest.getData().setValue(tempTag);
			hashTagManager.ReadSubscriptionFromDB(stdSubOrUnsubRequest);
		}
	}
	/**
	 * Counts characters with no separators: ["ab", "cde"] gives 5.
	 */
	private int getLengthOfTags(ArrayList<String> value) {
		String tags="";
		for(String str:value)
		{
			tags+=str;
		}
		return tags.length();
	}

	/**
	 * Under the admin-only setting only group admins start tracking; otherwise every member tries,
	 * and initgroupLocation applies the remaining checks.
	 */
	private void initWebSocket(String groupId) {
		if (isAdminOnlyBitEnableForGML) {
			if (isGroupAdmin)
				initgroupLocation(groupId);
		} else {
			initgroupLocation(groupId);
		}
	}

	/**
	 * Opens the location socket only when all hold: a group id, member location enabled, the
	 * live-tracking network setting, no existing socket and an attached fragment.
	 */
	private void initgroupLocation(String groupId) {
		if (groupId != null && isGMLEnable && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getIsFeature_gpmembs_live_tracking() && webSocketAPI == null && getContext()!=null) {
			// Reads firstFilter, so it must be set whenever this branch runs.
			Log.d("groupID-web",""+firstFilter.getValue()+"-"+groupId);
			// The socket request carries the group, account and user ids as a JSON object.
			Map<String, String> userData = new HashMap<>();
			userData.put("groupId", groupId);
			userData.put("accountId", LoginInformation.getCurrentLoginData().getAccountId());
			userData.put("userId", LoginInformation.getCurrentLoginData().getUser().getUserId());

			webSocketAPI = new WebSocketAPI(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getLocationTrackingSocketUrl(getContext()), "/user/locationrealtimedata/item", "/wsconn/start", "/wsconn/stop");
			webSocketAPI.setRequestData(new Gson().toJson(userData));
			webSocketAPI.connectWebSocket();
			webSocketAPI.setListener(listenerLocation);
			// If the full member map is already on top, it receives the new socket so that it
			// follows reconnects.
			setWebSocketForFullMapView();
			// The loading indicator stays until listenerLocation receives the first update.
			if (loadingIndicatorMap != null)
				loadingIndicatorMap.setVisibility(View.VISIBLE);
			// The overlay refreshes groupIdFilter from filteredGroup before opening the full map
			// with the current socket.
			mapView_overlay.setOnClickListener(view -> {
				if (filteredGroup != null)
					groupIdFilter = filteredGroup.getId();

				ConvoMain.openGroupMemberFullMap(groupIdFilter, webSocketAPI);

			});
		}
	}

	/**
	 * Disconnects and drops the socket, whether or not it is connected.
	 */
	public void closeSocket(){
		// Detaching listenerLocation and nulling the field keeps its close handler, which reopens
		// only while webSocketAPI is non-null, from reopening this socket.
		if (webSocketAPI != null) {
			webSocketAPI.removeListener(listenerLocation);
			webSocketAPI.disconnectWebSocket();
			webSocketAPI=null;
		}
	}

	/**
	 * Closes the socket and removes the listeners added in connectionChanged, loadPinnedContents
	 * and loadInfoForProfilecard.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeSocket();
		ConvoInstanceFactory.getInstance().getNetworkConnectivityManager()
				.unregisterListener(networkConnectivityListener);
		if (groupDetailsListener != null) {
			ConvoInstanceFactory.getInstance().getGroupManager().unregisterListener(groupDetailsListener);
		}
		if (userInfoListener != null) {
			ConvoInstanceFactory.getInstance().getUserManager().unregisterListener(userInfoListener);
		}
	}

	/**
	 * Registers networkConnectivityListener with the connectivity manager; onDestroy removes it.
	 */
	public void connectionChanged() {
		ConvoInstanceFactory.getInstance().getNetworkConnectivityManager()
				.registerListener(networkConnectivityListener);
	}

	/**
	 * when the connection comes back and the socket is not connected,
	 * drop the old socket and connect again
	 */
	NetworkConnectivityListener networkConnectivityListener = new NetworkConnectivityListener() {
		@Override
		public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean connectionAvailable) {
			// Reconnects only while the socket is missing or disconnected, the fragment is
			// attached, the network is up and group details are loaded. The old socket is disposed
			// first because initgroupLocation builds one only while webSocketAPI is null.
			if (((webSocketAPI != null && !webSocketAPI.isWebSocketConnected()) || webSocketAPI == null)
					&& isAdded() && connectionAvailable && filteredGroup != null && filteredGroup.getGroupDetail() != null) {
					if (webSocketAPI!=null) {
						webSocketAPI.removeListener(listenerLocation);
						webSocketAPI.disconnectWebSocket();
						webSocketAPI=null;
					}
					initWebSocket(groupIdFilter);
			}
		}

		@Override
		public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double kbps) {

		}
	};

	/**
	 * Does nothing; hideBackBtn(boolean) is what sets the flag.
	 */
	public void setBackBtnHidden(boolean hide) {

	}

	/**
	 * Hands the current socket, possibly null, to the full member map when that map is the top
	 * fragment.
	 */
	private void setWebSocketForFullMapView() {
		if (ConvoMain.context.getLastFragment() instanceof GroupMemberFullMapView) {
			((GroupMemberFullMapView) ConvoMain.context.getLastFragment()).setWebsocketAPI(webSocketAPI);
		}
	}

	private void setGroupMemberData() {

	}

	/**
	 * Receives member locations from the socket: the first update builds the marker helper from
	 * its user list, later ones update the markers, and updates arriving without a map or context
	 * are ignored.
	 */
	UserLocationUpdateListener listenerLocation = new UserLocationUpdateListener() {
		@Override
		public void onUpdatedResponse(MapViewData data) {

			if(memberLocationMapView!=null && getContext()!=null) {
					if (mMapMarkersHelper  != null) {
					mMapMarkersHelper .updateMarkersData(data);
				} else {
					// getUsers is cast to ArrayList, so the update's user list must be an
					// ArrayList.
					mMapMarkersHelper  = new MapMarkersHelper(getContext(), memberLocationMapView, (ArrayList<User>) data.getUsers(), webSocketAPI, null);
				}
				if(loadingIndicatorMap!=null)
					loadingIndicatorMap.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(String errorMessage) {

		}

		@Override
		public void onConnectionError(Exception ex) {

		}

		@Override
		public void onConnectionClose() {
			// Reopens the socket after it closes while the network is still up. Nothing happens
			// when webSocketAPI is null.
			if (isAdded() && ConvoInstanceFactory.getInstance().getNetworkConnectivityManager().isConnected() && webSocketAPI != null && !webSocketAPI.isWebSocketConnected()
					&& filteredGroup != null && filteredGroup.getGroupDetail() != null) {
				// The field is cleared so that initgroupLocation will build a new socket for the
				// same group.
				webSocketAPI.removeListener(listenerLocation);
				webSocketAPI = null;
					initWebSocket(filteredGroup.getId());
			}
		}

		@Override
		public void onConnectionDisconnect() {

		}
	};

	/**
	 * No-op defaults for every feed callback, so feedManagerListener overrides only the star and
	 * sharing events, and its super calls reach these empty bodies.
	 */
	public abstract static class FeedManagerListener implements com.synodor.android.listeners.FeedManagerListener {
		@Override
		public void feedItemsChanged() {
		}

		@Override
		public void feedItemsReceivedOnLogin(List<FeedItem> feedItems, Map<String, User> users, Map<String, Group> groups,
				List<PinnedContent> pinnedContents) {
		}

		@Override
		public void onCommentDeleted(Boolean success, String itemId, String commentId) {
		}

		@Override
		public void onCommentPublishingStatusChanged(DetailResponse detailResponse, boolean success, boolean published,
				Conversation conversation, Conversation oldConversation, Runnable runnable) {
		}

		@Override
		public void onConversationStatusLoaded(String itemId, PostCommentStatusResponseData data) {
		}

		@Override
		public void onDetailUpdatedOnPollResponse(FeedManager feedManager, DetailResponse detailResponse, String itemId) {
		}

		@Override
		public void onFeedItemConversationDetailLoaded(FeedManager feedManager, DetailResponse detailResponse, String itemId,
				boolean success) {
		}

		@Override
		public void onFeedItemDetailLoaded(DetailResponse detailResponse) {
		}

		@Override
		public void onFeedManagerBadAuth() {
		}

		@Override
		public void onLikeSuccess(DetailResponse detailResponse) {
		}

		@Override
		public void onLikeUpdated(DetailResponse detailResponse) {
		}

		@Override
		public void onLikeUsersLoaded(String itemId, ArrayList<String> userIds) {
		}

		@Override
		public void onLikesReceived(DetailResponse detailResponse) {
		}

		@Override
		public void onLoadingConversations(DetailResponse detailResponse) {
		}

		@Override
		public void onMuteUpdateFailure(DetailResponse detailResponse) {
		}

		@Override
		public void onMuteUpdateSuccess(DetailResponse detailResponse) {
		}

		@Override
		public void onPostDeleteFailed(String itemId) {
		}

		@Override
		public void onPostDeleted(String itemId) {
		}

		@Override
		public void onSharingInfoUpdated(DetailResponse detailResponse) {
		}

		@Override
		public void onStarUpdateFailure(DetailResponse detailResponse) {
		}

		@Override
		public void onStarUpdateSuccess(DetailResponse detailResponse) {
		}

		@Override
		public void onUnreadFeedCountUpdate(int count) {
		}
	}

}
