/*
 * Hosts a member-picking child fragment, configures it from the current account and shows one of
 * two header bars. onCreateView finds the child by id and gives it the first domain pair's email
 * domain, the account name, and a map of existing users keyed by email that includes the logged-in
 * user. It also passes itself as the result callback. initUiWidgetsAndListeners binds the headers
 * and registers with the UserManager, and onDestroy unregisters. The firstInstall flag picks which
 * header controls show and whether touches toggle the bars. A result from the child is counted for
 * analytics and handed to inviteToNetwork, while skip, cancel and back all leave through
 * onBackPressed.
 */
package com.synodor.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.session.DomainPair;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.group.AddMembersMainFragment;
import com.synodor.android.ui.widget.OnSwipeTouchListener;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UserManagerCallback methods below all have empty bodies, so registering with the UserManager
 * brings no behaviour beyond the register and unregister calls.
 */
public class InviteTeammatesFragment extends ConvoBaseFragment implements FragmentCallback,UserManagerCallback {


	//Outer layout
	private View blockLayout;
	private boolean loadPrev = false;
	private String currentSelectedTabTag = "VIEW_FEEDS";
	private String LOG_TAG = InviteTeammatesFragment.class.getName();

	/**
	 * Read while onCreateView builds the view to choose header controls and the root touch
	 * listener, so it has to be set before the view is created; onBackPressed resets it to false.
	 */
	private boolean firstInstall=false;

	private boolean clearSearcgBar=false;

	public boolean isFirstInstall() {
		return firstInstall;
	}

	public void setFirstInstall(boolean firstInstall) {
		this.firstInstall = firstInstall;
	}

	public void setClearSearcgBar(boolean clearSearcgBar) {
		this.clearSearcgBar = clearSearcgBar;
	}


	/**
	 * Primary header; while it is VISIBLE, isPanelShown returns true and the secondary bar is kept
	 * GONE.
	 */
	private RelativeLayout topBarInvitePageLayout;
	private TextView skipBtnInvitePage;
	private TextView titleTextInvitePage;
	private View emptyViewInvitePageTop;


	/**
	 * Secondary header, shown only while the primary one is hidden; its buttons differ between
	 * first install and normal use.
	 */
	private RelativeLayout secTopBarInvitePageLayout;
	private TextView skipBtnInvitePage2;
	private  TextView addMembersBtnInvitePage2;
	private  TextView cancelBtnInvitePage2;
	private  ImageView addMembersImagePage2;

	/**
	 * Does nothing until initUiWidgetsAndListeners has bound the top bar, so a call made before
	 * the view exists is ignored.
	 */
	public void showTopBar(){
		if(topBarInvitePageLayout!=null){
			showTopBar(topBarInvitePageLayout);
		}
	}

	/**
	 * Shared by the skip button on each bar and by the cancel button: it hides the keyboard, then
	 * leaves the same way as a back press.
	 */
	private View.OnClickListener skipBtnInvitePageClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ConvoMain.context.hideKeyboard();
			onBackPressed();
		}
	};



	/**
	 * Only ACTION_DOWN is handled: any touch-down toggles the top bar and returns true, so the
	 * view keeps receiving that gesture, while every other action returns false.
	 */
	View.OnTouchListener onSwipeTouchListener=new OnSwipeTouchListener(
			getActivity()) {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					slideUpDownAnimationHandling(topBarInvitePageLayout);

					return true;
			}
			return false;
		}
	};



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerListener call made while the view is built.
		ConvoInstanceFactory.getInstance(getActivity()).getUserManager().unregisterListener(this);

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_teammates, container, false);

		blockLayout = view.findViewById(R.id.block_layout);
		blockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// to avoid touch propagation to background
			}
		});

		// Stays empty when there is no login data, no domain pair list, or no email domain on the
		// first pair.
		String networkDomain = "";
		List<DomainPair> domainPairs;
		// The list is fetched once inside the condition and reused; only the entry at index 0 is
		// ever consulted.
		if (LoginInformation.getCurrentLoginData() != null && (domainPairs = LoginInformation.getCurrentLoginData().getCurrentAccount().getDomainPairs()) != null && domainPairs.get(0).getUserEmailDomain() != null) {
			networkDomain = domainPairs.get(0).getUserEmailDomain();
		}

		FragmentManager chm = getChildFragmentManager();
		// Found in the child fragment manager right after inflation and configured before this
		// view is returned.
		AddMembersMainFragment addMembersMainFragment = (AddMembersMainFragment) chm.findFragmentById(R.id.add_invite_members_content_fragment);
		// Same origin label as the one sent with the invite event in onFragmentResult.
		addMembersMainFragment.setMixPanelEventVia((firstInstall)?"Getting Started":"NewsFeed");
		addMembersMainFragment.setAlreadyMemberText("Already using " + LoginInformation.getCurrentLoginData().getCurrentAccount().getAccountName());
		addMembersMainFragment.setListUsers(false);
		addMembersMainFragment.setNetworkDomain(networkDomain);
		addMembersMainFragment.setFragmentCallback(this);
		UserManager userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
		// Copying into a new map keeps the put below from touching the manager's map; since keys
		// are emails, an existing entry under the user's own email is replaced by getThisUser().
		Map<String,ShareBase> alreadyMembersMap=new HashMap<>(userManager.getEmailToUsersMap());
		alreadyMembersMap.put(userManager.getThisUser().getEmail(),userManager.getThisUser());
		addMembersMainFragment.setAlreadyMembersMap(alreadyMembersMap);

		initUiWidgetsAndListeners(view);

		// First install: the secondary bar offers skip and an image, and the top bar slides in at
		// once. Otherwise the bar offers cancel and add, and the top bar keeps its laid-out
		// visibility.
		if(isFirstInstall()){
			cancelBtnInvitePage2.setVisibility(View.GONE);
			addMembersBtnInvitePage2.setVisibility(View.GONE);
			addMembersImagePage2.setVisibility(View.VISIBLE);
			skipBtnInvitePage2.setVisibility(View.VISIBLE);
			showTopBar();

		}else{
			addMembersImagePage2.setVisibility(View.GONE);
			skipBtnInvitePage2.setVisibility(View.GONE);
			cancelBtnInvitePage2.setVisibility(View.VISIBLE);
			addMembersBtnInvitePage2.setVisibility(View.VISIBLE);

		}
		return view;
	}

	private void initUiWidgetsAndListeners(View view){
		skipBtnInvitePage=view.findViewById(R.id.skip_btn_invite_page);
		topBarInvitePageLayout = view.findViewById(R.id.top_bar_invites_page);


		secTopBarInvitePageLayout = view.findViewById(R.id.sec_top_bar_invites_page);
		skipBtnInvitePage2 = secTopBarInvitePageLayout.findViewById(R.id.skip_btn_invite_page2);
		addMembersBtnInvitePage2 = secTopBarInvitePageLayout.findViewById(R.id.add_member_invite_page2);
		cancelBtnInvitePage2 = secTopBarInvitePageLayout.findViewById(R.id.cancel_invite_page2);
		addMembersImagePage2 = secTopBarInvitePageLayout.findViewById(R.id.add_member_image_invite_page2);

		emptyViewInvitePageTop=view.findViewById(R.id.empty_view_invite_teammates_top);
		// Only during first install do touches on the root toggle the bars; otherwise any listener
		// is cleared.
		if(isFirstInstall()){
			view.setOnTouchListener(onSwipeTouchListener);
		}else{
			view.setOnTouchListener(null);
		}
		titleTextInvitePage=
				topBarInvitePageLayout.findViewById(R.id.teammates_page_title);
		// Runs after every styled view has been looked up, since applyStyles dereferences each of
		// them.
		applyStyles();
		skipBtnInvitePage.setOnClickListener(skipBtnInvitePageClickListener);
		skipBtnInvitePage2.setOnClickListener(skipBtnInvitePageClickListener);
		cancelBtnInvitePage2.setOnClickListener(skipBtnInvitePageClickListener);

		ConvoInstanceFactory.getInstance(getActivity()).getUserManager().registerListener(this);
		// Set after applyStyles, so the theme colour is the last background applied to both bars
		// here.
		topBarInvitePageLayout.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));
		secTopBarInvitePageLayout.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));

	}
	private void applyStyles() {
		StylesConfig.applyLightExtraLargeFont(titleTextInvitePage);
		StylesConfig.applyHeaderBarColor(topBarInvitePageLayout);
		StylesConfig.applyRegularHeaderFont(skipBtnInvitePage);
		StylesConfig.applyRegularHeaderFont(skipBtnInvitePage2);
		StylesConfig.applyRegularHeaderFont(cancelBtnInvitePage2);
		StylesConfig.applyHeaderStyle(addMembersBtnInvitePage2);
	}


	/**
	 * Same steps as the slide-in branch of slideUpDownAnimationHandling, but without checking the
	 * current state first.
	 */
	private void showTopBar(View topBar) {
		Animation animation;
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_from_top);
		topBar.startAnimation(animation);
		topBar.setVisibility(View.VISIBLE);
		emptyViewInvitePageTop.setVisibility(View.GONE);
		secTopBarInvitePageLayout.setVisibility(View.GONE);
		topBar.setOnTouchListener(onSwipeTouchListener);
	}

	/**
	 * The state comes from topBarInvitePageLayout, whatever view is passed. Example: with the top
	 * bar visible, a touch slides it out and shows the secondary bar with the swipe listener; a
	 * touch on that bar calls this again, finds the top bar hidden, slides it back in and hides
	 * the secondary bar.
	 */
	public void slideUpDownAnimationHandling(View view) {
		Animation animation;
		if (!isPanelShown()) {
			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_from_top);
			view.startAnimation(animation);
			view.setVisibility(View.VISIBLE);
			emptyViewInvitePageTop.setVisibility(View.GONE);
			view.setOnTouchListener(onSwipeTouchListener);
			secTopBarInvitePageLayout.setVisibility(View.GONE);
		} else {
			animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_out_to_top);
			view.startAnimation(animation);
			view.setVisibility(View.GONE);
			secTopBarInvitePageLayout.setOnTouchListener(onSwipeTouchListener);
			secTopBarInvitePageLayout.setVisibility(View.VISIBLE);

		}
	}

	private boolean isPanelShown() {
		if (topBarInvitePageLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		// The bottom bar is hidden on every resume, matching isBottomBarAllowed returning false.
		ConvoMain.showHideBottomBar(false);
		super.onResume();
	}

	@Override
	public boolean isBottomBarAllowed() {
		return false;
	}

	@Override
	public boolean isInAppUiAllowed() {
		return false;
	}

	@Override
	public boolean isInAppSoundAllowed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Clearing firstInstall before finish means a later read of isFirstInstall on this
		// instance returns false.
		ConvoMain.context.showOverlayScreen();
		setFirstInstall(false);
		finish();
	}

	public void setLoadPrev(boolean loadPrev) {
		this.loadPrev = loadPrev;
	}

	@Override
	public void didReceiveUserInfo(UserManager manager, GetUserInfoResponse userInfoResponse) {

	}

	@Override
	public void didReceiveCustomUserInfo(UserManager manager, UserPfrofileModel customUserInfo) {

	}

	@Override
	public void usersInvited(UserManager manager, int invitedSize, int error) {

	}

	@Override
	public void onFragmentResult(Fragment fragment, Object confirmationTag, Object data,boolean dismiss, boolean targetFragmentisPopup) {
		Log.d(LOG_TAG, "");
		// The analytics event is sent only for a List tag and carries its size; for a three-item
		// list from the first-install flow it reports 3 with "Getting Started".
		if (confirmationTag != null && confirmationTag instanceof List) {
			MixPanelEventSender.sendTapInviteUserEvent(((List<?>) confirmationTag).size(), (firstInstall)? "Getting Started":"NewsFeed");
		}
		// The invite call is made whether or not the analytics branch ran, with the tag cast to
		// List<String>.
		ConvoInstanceFactory.getInstance(getActivity()).getUserManager().inviteToNetwork((List<String>) confirmationTag);
	}

	@Override
	public void goToFeed() {

	}

	@Override
	public void onFragmentCancelled(Fragment fragment,boolean targetFragmentisPopup) {

	}

	@Override
	public void loginUserUpdated(User loginUser) {

	}

	@Override
	public void usersDidUpdate(UserManager manager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

	}

	@Override
	public void userManagerDidDisconnect(UserManager manager) {

	}

	@Override
	public void userInfoCallFailed(UserManager manager, String jid) {

	}

	@Override
	public void userCustomInfoCallFailed(UserManager manager, String jid) {

	}

	@Override
	public void presenceDidChange(UserManager manager, User user) {

	}

	@Override
	public void usersSyncedInDatabase(UserManager manager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

	}

	@Override
	public void didReady(UserManager manager) {

	}

	@Override
	public void importedContactsUpdated(UserManager manager, List<Contact> addedContacts, List<Contact> removedContacts) {

	}

	@Override
	public void didSynchronizeUsersPresenceTime(UserManager manager, String lastSyncTime) {

	}

	@Override
	public void didSynchronizeUsersPresence(UserManager manager) {

	}

	@Override
	public void willSynchronizeUsersPresence(UserManager manager) {

	}

	@Override
	public void userIndexDidChange(UserManager manager, int addedIndex, int removedIndex) {

	}
}
