/*
 * Lists the user's private groups followed by public groups, with a filter bar, a floating
 * PRIVATE/PUBLIC section header and an optional create button. Callers may set the title, groups,
 * management flag and public focus before the view exists; onViewCreated loads any missing lists
 * from the GroupManager, drops public groups of type "profile", and hands both lists to the
 * adapter. While attached, the fragment is registered as a GroupManager listener, and the update
 * callbacks rebuild both lists on the UI thread and reapply the current filter text. Tapping a row
 * passes that group to ConvoMain.applyFilter.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.FilterBar;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.listeners.GroupManagerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupListFragment extends ConvoBaseFragment implements
		GroupManagerListener {
	private static final String TAG = "GroupListFragment";

	/**
	 * Set in onAttach and cleared in onDetach; the adapter is built with it during view creation,
	 * which runs only after attachment.
	 */
	private ConvoMain parentActivity;

	private View titleBar;

	private TextView titleTV;
	private ImageButton backBtn;
	private Button createBtn;
	private FilterBar filterBar;

	private TextView sectionHeaderTV;

	private ListView groupsListView;

	private GroupsListAdapter groupsListAdapter;

	/**
	 * Kept so a title set before the view is inflated can still be applied in onViewCreated.
	 */
	private String title;

	/**
	 * Null means not supplied by the caller; onViewCreated then fetches it from the GroupManager.
	 */
	private List<Group> privateGroups;

	private List<Group> publicGroups;

	/**
	 * When true, onViewCreated scrolls to the position just past the private groups so the list
	 * opens on the public section.
	 */
	private boolean focusPublic = false;
	
	/**
	 * Passed to the adapter and also required for the create button to be shown.
	 */
	private boolean enableManagement = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_list_fragment, container,
				false);

		initUiWidgetsAndListeners(view);

		return view;
	}

	private void initUiWidgetsAndListeners(View view) {
		titleBar = view.findViewById(R.id.title_bar);
		titleTV = view.findViewById(R.id.title_tv);
		backBtn = view.findViewById(R.id.back_btn);
		createBtn = view.findViewById(R.id.create_btn);
		filterBar = view.findViewById(R.id.search_bar);
		sectionHeaderTV = view.findViewById(R.id.section_header_tv);
		groupsListView = view.findViewById(R.id.groups_listview);

		groupsListAdapter = new GroupsListAdapter(parentActivity);
		groupsListView.setAdapter(groupsListAdapter);

		createBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConvoMain.startCreateGroupSequence();
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		filterBar.setQueryChangeListener(new FilterBar.QueryChangeListener() {

			@Override
			public void onQueryChanged(String query) {

				// The query is trimmed first, so "  news " filters the same as "news".
				groupsListAdapter.filter(query.trim());
				groupsListAdapter.notifyDataSetChanged();

				// Filtering can change which row is first visible, so the section label is
				// recomputed.
				updateSectionHeader();
			}
		});

		groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Group group = (Group) groupsListAdapter.getItem(position);
				ConvoMain.applyFilter(group);
			}

		});

		groupsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Starts at -1 so the first callback at index 0 still counts as a change.
			int prevFirstVisibleItem = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					updateSectionHeader();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (prevFirstVisibleItem != firstVisibleItem) {
					// Refreshes the header only when the first visible index lands on a multiple
					// of 5, such as 0, 5 or 10, keeping work per scroll event low; indexes in
					// between wait for the idle refresh in onScrollStateChanged.
					if (firstVisibleItem % 5 == 0) {
						prevFirstVisibleItem = firstVisibleItem;
						updateSectionHeader();
					}
				}
			}
		});

		applyStyles();
	}

	/**
	 * Only stores the references; they take effect in onViewCreated, so call this before the view
	 * is created.
	 */
	public void setGroups(List<Group> privateGroups, List<Group> publicGroups) {
		this.privateGroups = privateGroups;
		this.publicGroups = publicGroups;
	}

	public void setTitle(String title) {
		this.title = title;

		// Before the view is inflated titleTV is null, and onViewCreated applies the stored title
		// instead.
		if (titleTV != null && !TextUtils.isEmpty(title))
			titleTV.setText(title);
	}
	
	/**
	 * sets if management should be enabled / admin operations can be performed
	 * @param set true if admin operations can be performed.
	 */
	public void setEnableManagement(boolean set){
		this.enableManagement = set;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (titleTV != null && !TextUtils.isEmpty(title))
			titleTV.setText(title);

		GroupManager groupManager = ConvoInstanceFactory.getInstance(
				parentActivity).getGroupManager();
		if (privateGroups == null) {
			privateGroups = new ArrayList<Group>();
			privateGroups = groupManager.getPrivateGroups();
		}

		if (publicGroups == null) {
			List<Group> publicsGroup = new ArrayList<Group>(
					groupManager.getPublicGroups());

			// Stepping i back after a removal makes the loop re-check the element that shifted
			// into slot i; with profile groups at 2 and 3, removing index 2 moves the other to 2,
			// and i returns to 2 on the next pass.
			for (int i = 0; i < publicsGroup.size(); i++) {
				Group group = publicsGroup.get(i);
				if (group.getType().equalsIgnoreCase("profile")) {
					publicsGroup.remove(group);
					i--;
				}
			}

			publicGroups = new ArrayList<Group>(publicsGroup);
		}

		if (groupsListAdapter != null) {
			groupsListAdapter.setGroups(privateGroups, publicGroups);
			groupsListAdapter.setEnableManagement(enableManagement);
		}

		LoginData loginData = ConvoInstanceFactory.getInstance(parentActivity)
				.getAppSessionManager().getLoginData();
		// The button stays hidden unless the login exists, is not a guest, management is enabled
		// and the member may create groups.
		boolean hideCreateBtn = true;
		if (loginData != null && !loginData.isGuestUser()) {

			if(enableManagement){
			
					if(loginData.getMember_can_create_groups()){
						hideCreateBtn = false;
					}
			}
		}

		createBtn.setVisibility(hideCreateBtn ? View.GONE : View.VISIBLE);

		// updateUi reloads both lists from the GroupManager, so lists given through setGroups are
		// replaced once its runnable runs.
		updateUi();

		if (focusPublic) {
			// Index privateGroups.size() is the first row after all private groups; with 4 private
			// groups, row 4 is selected.
			groupsListView.setSelection(privateGroups.size());
			// Posting defers the header update until after the pending layout, so the first
			// visible position reflects the new selection.
			groupsListView.post(new Runnable() {
				@Override
				public void run() {
					updateSectionHeader();
				}
			});
		}
	}

	/**
	 * The label follows the first visible row, and the header is hidden when the adapter has no
	 * rows.
	 */
	private void updateSectionHeader() {
		if (groupsListAdapter.getCount() > 0) {
			if (groupsListAdapter.isItemPublic(groupsListView
					.getFirstVisiblePosition()))
				sectionHeaderTV.setText("PUBLIC");
			else
				sectionHeaderTV.setText("PRIVATE");

			sectionHeaderTV.setVisibility(View.VISIBLE);
		} else {
			sectionHeaderTV.setVisibility(View.GONE);
		}
	}

	private void applyStyles() {

		StylesConfig.applyHeaderBarColor(titleBar);
		StylesConfig.applyHeaderStyle(titleTV);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a ConvoMain, or this cast throws ClassCastException.
		parentActivity = (ConvoMain) activity;

		GroupManager groupManager = ConvoInstanceFactory.getInstance(
				parentActivity).getGroupManager();
		groupManager.registerListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		GroupManager groupManager = ConvoInstanceFactory.getInstance(
				parentActivity).getGroupManager();
		// Unregistering comes before parentActivity is cleared because the factory lookup needs
		// it.
		groupManager.unregisterListener(this);

		parentActivity = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (hidden) {
			// Guarded because the fragment can be hidden after onDetach has cleared
			// parentActivity.
			if (parentActivity != null)
				SoftKeyboard.hideKeyBoard(parentActivity, null);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	@Override
	public void groupsDidUpdate(GroupManager groupmanager,
			List<Group> added, List<Group> deleted,
			List<Group> updated, String revisionNumber) {
		// Any group change triggers a full reload from the manager instead of applying the added,
		// deleted and updated lists.
		updateUi();
	}

	@Override
	public void gruopsSyncedInDatabase(GroupManager groupmanager,
			List<Group> added, List<Group> deleted,
			List<Group> updated, String revisionNumber) {
	}

	@Override
	public void didReady(GroupManager groupmanager) {

		updateUi();
	}

	@Override
	public void groupsHiddenFromFeedChanged(GroupManager manager,
			List<Group> selectedGroups) {

	}

	@Override
	public void groupsBecameInaccessible(GroupManager manager,
			List<Group> inaccessibleGroups) {
	}

	@Override
	public void groupsRefreshed(boolean didFindNew) {
	}

	@Override
	public void groupDetailsLoaded(GroupManager manager, GroupDetail detail) {

		updateUi();
	}

	@Override
	public void onGroupDetailsUpdateResult(GroupManager manager, String error,
			boolean success, GroupDetailUpdateRequest data) {
	}

	@Override
	public void groupCreateSuccess(GroupManager groupmanager,
			final Group group) {
	}

	@Override
	public void groupCreateFailure(final GroupManager groupmanager,
			int responseCode) {
	}

	private void updateUi() {
		// The runnable is routed to the UI thread because listener callbacks may arrive on other
		// threads and it touches the adapter.
		UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {

			@Override
			public void run() {

				GroupManager groupManager = ConvoInstanceFactory.getInstance()
						.getGroupManager();

				privateGroups = groupManager.getPrivateGroups();

				// A copy is filtered so removing profile groups leaves the manager's own list
				// untouched.
				List<Group> publicsGroup = new ArrayList<Group>(
						groupManager.getPublicGroups());

				for (int i = 0; i < publicsGroup.size(); i++) {
					Group group = publicsGroup.get(i);
					if (group.getType().equalsIgnoreCase("profile")) {
						publicsGroup.remove(group);
						i--;
					}
				}

				publicGroups = publicsGroup;

				groupsListAdapter.setGroups(privateGroups, publicGroups);

				// The new data arrives unfiltered, so the current query is applied again to keep
				// the visible rows matching it.
				if (filterBar.getText() != null
						&& filterBar.getText().length() > 0)
					groupsListAdapter.filter(filterBar.getText().toString().trim());

				groupsListAdapter.notifyDataSetChanged();
			}
		});
	}

	public void setFocusPublic(boolean focusPublic) {
		this.focusPublic = focusPublic;
	}

	@Override
	public void onLeaveGroupResult(GroupManager groupmanager, String msg,
			String groupId, boolean success) {
	}

	@Override
	public void onDeleteGroupResult(GroupManager groupmanager, String msg,
			boolean success) {

	}

	@Override
	public void onInviteToGroupResult(GroupManager groupmanager, String msg,
			boolean success) {
	}

	@Override
	public void onJoinGroupResult(GroupManager groupmanager, String msg,
			boolean success, String groupId) {
	}

	@Override
	public void onGroupSettingsToggle(GroupManager groupmanager,
			GroupDetail details) {
	}

	@Override
	public void onJoinRequestsStatusUpdateResult(GroupManager groupmanager,
			String msg, boolean success) {
	}

	@Override
	public void onGetJoinRequestsResult(GroupManager groupmanager, String msg,
			Map<String, PotentialMember> map, boolean success) {
	}

	@Override
	public void duplicateGroupsInfoLoaded(GroupManager gManager,
			List<GroupDetail> listDetails, boolean fromLogout) {
	}
}
