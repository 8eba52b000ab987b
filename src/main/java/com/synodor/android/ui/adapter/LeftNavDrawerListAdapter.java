/*
 * Builds and renders a two-level expandable navigation drawer. updateListsAfterLogin fills a
 * shared static row list in a fixed order: the user row, the fixed views, private and public
 * groups capped at three each, optional labels, networks, then help. getGroupView inflates a
 * layout for each row based on its view type, then binds text, padding, icons and click handlers.
 * Every row has exactly one child, a nested StateExpandableListView that getChildView builds for
 * label rows and the workflow row and reuses until isSHashtagUpdated is set again. Connectivity
 * callbacks refresh the status icon of the last bound user row.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.LeftDrawerListItem;
import com.synodor.android.model.Network;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.standarddizedHashTag.adapter.NestedExpandableListAdapter;
import com.synodor.android.standarddizedHashTag.custom.StateExpandableListView;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.android.workflow.models.FormProcess;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

/**
 * Passes itself to every NestedExpandableListAdapter it creates, and registers itself with the
 * connectivity manager so connectionStatusChanged runs on network changes.
 */
public class LeftNavDrawerListAdapter extends BaseExpandableListAdapter implements OnClickIndicator,NetworkConnectivityListener {

	private static final String TAG = LeftNavDrawerListAdapter.class.getSimpleName();

	/**
	 * Static, so every instance shares these lists. Each constructor replaces leftDrawerListItems
	 * with a new empty list, and getLeftDrawerListItems hands out that same list object.
	 */
	private static List<LeftDrawerListItem> leftDrawerListItems;
	/**
	 * Rebuilt by setViewsList. viewsList holds the fixed entries placed right after the user row;
	 * sectionHeaders holds the two placeholder headers used before settings data arrives.
	 */
	private static List<LeftDrawerListItem> viewsList;
	private static List<LeftDrawerListItem> sectionHeaders;


	private Context context;

	/**
	 * Pixel values for 25, 15 and 5 dp, computed in setViewsList and reused by the views and help
	 * rows.
	 */
	private static int extraPadding1, extraPadding2, extraPadding3;
	/**
	 * Cap on group rows per section; a fourth eligible group stops the loop and may add a "See
	 * more..." row.
	 */
	private static final int GROUPS_COUNT = 3;
	/**
	 * Shared by the header's create button and the "+ Create new group" row. Each view must set
	 * R.id.private_group before attaching it, because the listener unboxes that tag.
	 */
	private static final View.OnClickListener createGroupOnClickListener;
	/**
	 * 1-based counter for the group loops; after a loop it is one past the number of group rows
	 * added.
	 */
	public int groupsCount = 0;
	/**
	 * Returned as the child of every row; getChildView replaces it only while isSHashtagUpdated is
	 * true.
	 */
	StateExpandableListView secondLevelELV;
	/**
	 * Label tags last passed to setSHashTagData; label rows are built from these.
	 */
	ArrayList<StandardizeTag> arrayR = new ArrayList<>();
	/**
	 * Indexed by row position: a label row's entry holds its child tags, and earlier rows get
	 * empty lists.
	 */
	ArrayList<List<StandardizeTag>> headers = new ArrayList<>();
	ArrayList<FormProcess> formArray = new ArrayList<>();
	LayoutInflater layoutInflater;
	/**
	 * Cap on label rows, on entries per nested list and on workflow names.
	 */
	private int LABEL_COUNT = 3;
	/**
	 * When true, the next getChildView call builds a new nested list; getChildView clears it
	 * before returning.
	 */
	public boolean isSHashtagUpdated = true;
	public OnClickIndicator onClickIndicator;
	private NetworkConnectivityManager networkConnectivityManager;
	/**
	 * Status icon of the most recently bound user row, kept so connectionStatusChanged can update
	 * it.
	 */
	ImageView user_status;
	/**
	 * Reset to -1 on label clicks; separate from the previousGroup held inside each nested expand
	 * listener.
	 */
	public int previousGroup = -1;
	/**
	 * Passed to the settings panel on user row clicks; within this class it is only ever assigned
	 * null, on logout.
	 */
	private Bitmap userImageBM;

	static {
		// Runs when the class loads, so ConvoMain.context must already be set for the dp
		// conversions in setViewsList.
		setViewsList();
		//The view's private_group tag decides which kind of group gets created
		createGroupOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MixPanelEventSender.sendTapInLeftMenuEvent("New Group");
				// A tag of false, set on the header button, passes true here; a tag of true, set
				// on the empty-state row, passes false.
				ConvoMain.startCreateGroupSequence(!((Boolean) view.getTag(R.id.private_group)).booleanValue());
			}
		};
	}

	/**
	 * Replaces the shared row list with an empty one and subscribes to connectivity changes; rows
	 * appear only after one of the update methods runs.
	 */
	public LeftNavDrawerListAdapter(Context context, OnClickIndicator onClickIndicator) {
		super();
		this.context = context;
		this.onClickIndicator = onClickIndicator;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		leftDrawerListItems = new ArrayList<>();
		networkConnectivityManager = ConvoInstanceFactory.getInstance(context).getNetworkConnectivityManager();
		networkConnectivityManager.registerListener(this);
	}

	public static List<LeftDrawerListItem> getLeftDrawerListItems() {
		return leftDrawerListItems;
	}

	private static void setLeftDrawerListItems(List<LeftDrawerListItem> leftDrawerListItems) {
		LeftNavDrawerListAdapter.leftDrawerListItems = leftDrawerListItems;
	}

	/**
	 * Rebuilds viewsList and sectionHeaders only; leftDrawerListItems keeps its old rows until
	 * updateListsAfterLogin or resetListsAfterLogout copies the new entries in.
	 */
	public void updateViewList() {
		setViewsList();
	}
	/**
	 * Appends without clearing, so a second call duplicates the views and headers;
	 * resetListsAfterLogout clears first.
	 */
	public void updateBeforeSettingsDataFetched() {
		leftDrawerListItems.addAll(viewsList);
		leftDrawerListItems.addAll(sectionHeaders);

	}

	public void resetListsAfterLogout() {
		leftDrawerListItems.clear();
		updateBeforeSettingsDataFetched();
		userImageBM = null;
	}

	public void updateListsAfterLogin() {
		// Rows may move, so an open group's nested list is built again for the row now at its place.
		isSHashtagUpdated = true;

		List<Group> privateGroups = new ArrayList<>();
		// Works on copies so this pass is unaffected if the SettingsPanelData lists change
		// meanwhile.
		privateGroups.addAll(SettingsPanelData.getPrivateGroups());

		// Comes from the group manager rather than the panel list, and only decides whether the
		// public "See more..." row appears.
		int totalPublicGroups = ConvoInstanceFactory.getInstance(this.context).getGroupManager().getPublicGroups().size();


		List<Group> publicGroups = new ArrayList<>();
		publicGroups.addAll(SettingsPanelData.getPublicGroups());

		List<Network> networks = new ArrayList<>();
		networks.addAll(SettingsPanelData.getNetworks());

		leftDrawerListItems.clear();


		// Requires current login data with a non-null user; a null here throws before any row is
		// added.
		User user = LoginInformation.getCurrentLoginData().getUser();
		String userImageUrl = user.getProfileImageUrl();
		String userName = user.getDisplayName();
		LeftDrawerListItem item = new LeftDrawerListItem(userImageUrl, userName, 4, "tuid", 1, 0);
		leftDrawerListItems.add(item);


		//Add views items (predefined entries without unread notifications count)
		leftDrawerListItems.addAll(viewsList);


		LeftDrawerListItem privateRoupsHeader = new LeftDrawerListItem(null, "GROUPS/CHANNELS", 1, null, 3, 0);
		leftDrawerListItems.add(privateRoupsHeader);
		int paddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 21);
		LeftDrawerListItem privateHeader = new LeftDrawerListItem(null, "PRIVATE", 6, null, 3, 0, paddingTop, 0, false);
		leftDrawerListItems.add(privateHeader);

		// Rows are only added while groupsCount is 1 to 3; names are checked against two
		// placeholder values.
		if (privateGroups.size() > 0) {
			groupsCount = 1;
			for (Group g: privateGroups) {
				if (groupsCount > GROUPS_COUNT)
					break;
				// Placeholder entries are skipped without incrementing groupsCount, so they use no
				// slot and the first real group still gets the 11 dp top padding.
				if (g.getName().equals("Create Group") || g.getName().equals("More..."))
					continue;

				String name = g.getName();
				String id = g.getId();
				int extraPaddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, groupsCount == 1?11:15);
				// With two private groups, the first row gets 11 dp top and 5 dp bottom; on the
				// second, groupsCount 2 equals the size, so it gets 13 dp bottom. With three or
				// more, the third row gets 13 dp.
				int extraPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, (groupsCount == GROUPS_COUNT || groupsCount == privateGroups.size())?13:5);
				LeftDrawerListItem ldli = new LeftDrawerListItem("2131231657", name, 13, id, 3, 0, extraPaddingTop, extraPaddingBottom, false);
				leftDrawerListItems.add(ldli);
				groupsCount++;
			}
			// With five private groups, three rows are added and groupsCount reaches 4, so 4 > 3
			// and 5 > 3 add the row keyed "more". With exactly three, the size check fails and no
			// row is added.
			if (groupsCount > GROUPS_COUNT && privateGroups.size() > GROUPS_COUNT) {
				int extraPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 10);
				LeftDrawerListItem ldli = new LeftDrawerListItem(null, "See more...", 2, "more", 3, 0, 0, extraPaddingBottom, false);
				leftDrawerListItems.add(ldli);
			}
		}
		else {
			// With no private groups, a non-guest member allowed to create groups gets the create
			// row; everyone else gets a notice row.
			if(LoginInformation.getCurrentLoginData() != null
					&& LoginInformation.getCurrentLoginData().isGuestUser() == false
					&& LoginInformation.getCurrentLoginData().member_can_create_groups == 1) {
				LeftDrawerListItem ldli = new LeftDrawerListItem(null, "+ Create new group", 8, null, 3, 0);
				leftDrawerListItems.add(ldli);
			}else{
				LeftDrawerListItem ldli = new LeftDrawerListItem(null, "No private group available", 7, null, 3, 0);
				leftDrawerListItems.add(ldli);
			}
		}

		paddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 15);
		privateHeader = new LeftDrawerListItem(null, "PUBLIC", 6, null, 3, 0, paddingTop, 0, false);
		leftDrawerListItems.add(privateHeader);

		if (publicGroups.size()>0) {
			groupsCount = 1;
			for (Group g: publicGroups) {
				if (groupsCount > GROUPS_COUNT)
					break;
				if (g.getName().equals("Create Group") || g.getName().equals("More..."))
					continue;

				String name = g.getName();
				String id = g.getId();
				int extraPaddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, groupsCount == 1?11:15);
				int extraPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, (groupsCount == GROUPS_COUNT || groupsCount == publicGroups.size())?13:5);
				LeftDrawerListItem ldli = new LeftDrawerListItem("2131231658", name, 13, id, 3, 0, extraPaddingTop, extraPaddingBottom, false);
				leftDrawerListItems.add(ldli);
				groupsCount++;
			}

			// A panel list of three with ten public groups in the group manager still gets "See
			// more...", because the total decides.
			if (groupsCount > GROUPS_COUNT && totalPublicGroups > GROUPS_COUNT) {
				int extraPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 4);
				LeftDrawerListItem ldli = new LeftDrawerListItem(null, "See more...", 2, "more_public", 3, 0, 0, extraPaddingBottom, false);
				leftDrawerListItems.add(ldli);
			}
		}
		else {
			int extraPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 10);
			LeftDrawerListItem ldli = new LeftDrawerListItem(null, "No public group available", 7, null, 3, 0, 0, extraPaddingBottom, false);
			leftDrawerListItems.add(ldli);
		}

		//Add section header item "LABELS"
		if (arrayR.size()>0) {
			LeftDrawerListItem ldli = new LeftDrawerListItem(null, "LABELS", 0, null, 10, 0);
			leftDrawerListItems.add(ldli);

			paddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 3);
			privateHeader = new LeftDrawerListItem(null, "", 6, null, 3, 0, paddingTop, 0, false);
			leftDrawerListItems.add(privateHeader);

			// Pads headers with one empty list per row already present, so positions line up. With
			// 20 rows present, 20 empty lists are added and the first label row, at position 20,
			// maps to headers.get(20).
			headers.clear();
			for(int i=0;i<leftDrawerListItems.size();i++)
				headers.add(new ArrayList<StandardizeTag>());


			int i = 0;
			for (StandardizeTag tag : arrayR) {
				// Only the first LABEL_COUNT tags get rows. The following "See more..." row gets
				// no headers entry, so it and every later position fall past headers.size().
				if (i == LABEL_COUNT) {
					break;
				}
				String name = tag.getName();
				String id = tag.getTag();
				String stagId = tag.getStagId();
				int extraPaddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 5);
				int extraPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 5);
				// Latitude and longitude are copied onto the row and read back by the "hm" click
				// path in getGroupView.
				ldli = new LeftDrawerListItem(null, name, id, i, 5, stagId, 11, 0, extraPaddingTop, extraPaddingBottom, false);
				ldli.setLatitude(tag.getLatitude());
				ldli.setLongitude(tag.getLongitude());
				leftDrawerListItems.add(ldli);
				headers.add(tag.getChildTags());
				i++;
			}
			int extraPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 4);
			ldli = new LeftDrawerListItem(null, "See more...", 12, "region", 9, 0, 0, extraPaddingBottom, false);
			leftDrawerListItems.add(ldli);
		}

		LeftDrawerListItem networksHeader = new LeftDrawerListItem(null, "NETWORKS", 0, null, 5, 0);
		leftDrawerListItems.add(networksHeader);
		LeftDrawerListItem networkItem;

		// Each network becomes one row. The icon branches differ only in image and starting
		// padding; the padding is replaced below anyway.
		for (Network n : networks) {
			if (n.image != null) {
				//Network has custom icon
				if (ThemeUtil.customThemeEnabled) {
					String networkName = n.getNameWithIndicator();
					String networkCid = n.id;
					int networkPaddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 25);
					int networkPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context,5);
					String imagePath = "2131231372";

					networkItem = new LeftDrawerListItem(imagePath, networkName, 3, networkCid, 5, 0, networkPaddingTop, networkPaddingBottom, false);
				}
				else {
					String networkName = n.getNameWithIndicator();
					String networkCid = n.id;
					int networkPaddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 25);
					int networkPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context,5);
					String imagePath = "2131230879";
					networkItem = new LeftDrawerListItem(imagePath, networkName, 3, networkCid, 5, 0, networkPaddingTop, networkPaddingBottom, false);
				}
			}
			else {
				//Use default network icon
				String networkName = n.getNameWithIndicator();
				String networkCid = n.id;
				int unreadNotificaionsCount = n.notificaionCount;
				int networkPaddingTop = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 15);
				int networkPaddingBottom = (int) UnitConversionUtils.dipToPixels(ConvoMain.context,20);
				networkItem = new LeftDrawerListItem(null, networkName, 5, networkCid, 5, unreadNotificaionsCount, networkPaddingTop, networkPaddingBottom, false);
			}
			// The last network gets 15 dp top and 20 dp bottom, every other one 25 dp and 5 dp,
			// whichever branch built the row.
			if (networks.indexOf(n) == (networks.size() - 1)) {
				networkItem.setExtraPaddingTop((int) UnitConversionUtils.dipToPixels(ConvoMain.context, 15));
				networkItem.setExtraPaddingBottom((int) UnitConversionUtils.dipToPixels(ConvoMain.context, 20));
			}
			else {
				networkItem.setExtraPaddingTop((int) UnitConversionUtils.dipToPixels(ConvoMain.context, 25));
				networkItem.setExtraPaddingBottom((int) UnitConversionUtils.dipToPixels(ConvoMain.context, 5));
			}

			leftDrawerListItems.add(networkItem);
		}

		//Add section header item "HELP & SUPPORT"
		LeftDrawerListItem helpAndSupportHeader = new LeftDrawerListItem(null, "HELP & SUPPORT", 0, null, 6, 0);
		leftDrawerListItems.add(helpAndSupportHeader);
		//Check ptcl bot enabled or not
		if(LoginInformation.getCurrentLoginData().getNetwork_settings().isPtclBotenabled()) {
			leftDrawerListItems.add(new LeftDrawerListItem("2131232251", "Ask a question or share feedback", 3, "help_and_feedback", 6, 0, extraPadding1, extraPadding2, false));
			leftDrawerListItems.add(new LeftDrawerListItem("2131231299", "LINA - Digital Assistant", 3, "ptcl_bot", 14, 0, extraPadding2, extraPadding1, false));
		}else{
			leftDrawerListItems.add(new LeftDrawerListItem("2131232251", "Ask a question or share feedback", 3, "help_and_feedback", 6, 0, extraPadding1, extraPadding1, false));
		}

		setLeftDrawerListItems(leftDrawerListItems);
	}

	public int getCount() {
		//Return the size
		return leftDrawerListItems.size();
	}

	/**
	 * Same code getThisView switches on to pick a layout.
	 */
	public int getItemViewType(int position) {
		//Return the item's type
		return leftDrawerListItems.get(position).getType();
	}

	/**
	 * For item type 5 rows whose first line is ellipsized, rewrites the text so the "(my company)"
	 * suffix stays visible after the ellipsis.
	 */
	private void ellipsifyForMyCompany(final LeftDrawerListItem leftDrawerListItem,
										final TextView viewById, final String title) {
		// Posted so the check runs after the TextView has laid out its text, when getLayout can
		// report ellipsis positions.
		viewById.post(new Runnable() {
			@Override
			public void run() {
				if (leftDrawerListItem.getItemType() == 5
						&& viewById.getLayout() != null && viewById.getLayout().getEllipsisCount(0) != 0) {
					String firstPart;
					int start = viewById.getLayout().getEllipsisStart(0);
					int end = start + viewById.getLayout().getEllipsisCount(0);

					try {
						// The part of the title after the hidden range; if it already holds the
						// suffix, the text is left alone.
						firstPart = title.subSequence(end, title.length()).toString();
						if (!firstPart.contains("(my company)")) {
							// Example: a 40-character title with ellipsis start 25 and count 15
							// gives end 40 and an empty tail, so the text becomes the first 21
							// characters, the ellipsis string and "(my company)". A start below 4
							// makes subSequence throw, and the catch below prints the error.
							viewById.setText(title.subSequence(0, start - 4) + context.getString(
									R.string.epllipsize) + "(my company)");
						}

					} catch (Exception e) {
						System.out.println("Error " + e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Inflates a new view for the row's view type on each call. Every row's type must be one of
	 * 0–8, 12 or 13; any other leaves view null, which getGroupView dereferences at once.
	 */
	private View getThisView(int position, ViewGroup parent) {
		//Return view for the specific type of item
		View view = null;

		if (leftDrawerListItems.get(position).getType() == 0)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_header_layout, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 1)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_group_header, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 2)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_simple_item_layout, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 12)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_simple_item_layout_lable, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 3)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_item_with_image_layout, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 13)
			view = layoutInflater.inflate(R.layout.left_drawer_groups_name, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 4)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_item_with_user_image_layout, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 5
				|| leftDrawerListItems.get(position).getType() == 8)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_simple_item_layout_2, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 6)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_simple_item_layout_3, parent, false);

		else if (leftDrawerListItems.get(position).getType() == 7)
			view = layoutInflater.inflate(R.layout.left_nav_drawer_simple_item_layout_4, parent, false);

		return view;
	}

	/**
	 * Blurs the image with radius 10. A null or empty url leaves the view unchanged.
	 */
	private void loadBackgroundBlur(SimpleDraweeView view, String url){
		PipelineDraweeController controller;
		if(url != null && !url.isEmpty()) {
			BlurPostprocessor blurPostprocessor = new BlurPostprocessor(context, 10);
			ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setPostprocessor(blurPostprocessor).build();
			// Skips loading when the blurred image is not cached and a session manager reports no
			// valid session, so without a session only a cached blur is shown.
			if(!FrescoLoader.cacheExsist(imageRequest)&& ConvoInstanceFactory.getInstance().getAppSessionManager()!=null&&!ConvoInstanceFactory.getInstance().getAppSessionManager().isHasValidSession()){
				return;
			}
			controller = ((PipelineDraweeController) Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(view.getController()).build());
			view.setController(controller);
		}
	}

	@Override
	public int getGroupCount() {
		//Return the group count
		return leftDrawerListItems.size();
	}

	/**
	 * Every row, header or not, has one child: the nested list from getChildView.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		//Return 1 for child count for each group
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		//Return the item at the group position
		return leftDrawerListItems.get(groupPosition);
	}

	/**
	 * Returns the index itself; child content lives in secondLevelELV, not in a data object.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Return child positions
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Return group id = group position
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Return child id = child position
		return childPosition;
	}

	/**
	 * Ids are positions, and rows shift whenever updateListsAfterLogin rebuilds the list, so they
	 * cannot be stable.
	 */
	@Override
	public boolean hasStableIds() {
		// Return false
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		View view = getThisView(groupPosition, parent);
		view.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(context));
		final LeftDrawerListItem leftDrawerListItem = leftDrawerListItems.get(groupPosition);

		if (leftDrawerListItem.getType() == 0) {
			TextView headerTitle = view.findViewById(R.id.list_header_title);
			headerTitle.setText(leftDrawerListItem.getTitle());
			headerTitle.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
			headerTitle.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(context));
		}
		else if (leftDrawerListItem.getType() == 1) {
			// Group section header: title plus an optional create button.
			TextView headerTitle = view.findViewById(R.id.list_header_title);
			headerTitle.setText(leftDrawerListItem.getTitle());
			headerTitle.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
			((TextView) view.findViewById(R.id.create_group_tv))
					.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
			((RelativeLayout) view.findViewById(R.id.header))
					.setBackgroundColor(ThemeUtil.getContainerHeaderBackgroundColor(context));
			ImageView plusGroup = view.findViewById(R.id.plus_group);
			if (ThemeUtil.customThemeEnabled) {
				plusGroup.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_add_red));
			}
			headerTitle.setClickable(false);
			RelativeLayout createGroup = view.findViewById(R.id.create_group);
			// If the session manager or its login data is null, the create button keeps whatever
			// visibility the layout gives it.
			if (ConvoInstanceFactory.getInstance().getAppSessionManager() != null
					&& ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null) {
				LoginData loginData = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData();
				if (loginData != null && !loginData.isGuestUser() && loginData.getMember_can_create_groups()) {
					// A tag of false makes the shared listener call
					// startCreateGroupSequence(true).
					createGroup.setTag(R.id.private_group, Boolean.valueOf(false));
					createGroup.setOnClickListener(createGroupOnClickListener);
					createGroup.setVisibility(View.VISIBLE);
				} else {
					createGroup.setVisibility(View.INVISIBLE);
				}
			}
		}
		else if (leftDrawerListItem.getType() == 5 || leftDrawerListItem.getType() == 6
				|| leftDrawerListItem.getType() == 7 || leftDrawerListItem.getType() == 8) {
			// Only types 5 and 6 take per-row padding here; 7 and 8 keep the layout's padding.
			if (leftDrawerListItem.getType() == 6 || leftDrawerListItem.getType() == 5) {
				view.setPadding(view.getPaddingLeft(), leftDrawerListItem.getExtraPaddingTop(),
						view.getPaddingRight(), leftDrawerListItem.getExtraPaddingBottom());
			}
			TextView itemTitle = view.findViewById(R.id.left_drawer_simple_item);
			itemTitle.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(context));
			itemTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
			itemTitle.setText(leftDrawerListItem.getTitle());
			// Item type 5 rows hide the hash icon and get the "(my company)" ellipsis fix.
			if (leftDrawerListItem.getItemType() == 5) {
				((ImageView) view.findViewById(R.id.hashIV)).setVisibility(View.GONE);
				ellipsifyForMyCompany(leftDrawerListItem, itemTitle, itemTitle.getText().toString());
			}
			if (leftDrawerListItem.getItemType() == 11) {
				//Label items: for "hm" accounts the label opens its location, otherwise it toggles its children
				itemTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Requires current login data with a non-null account key. The else branch
						// flags a nested rebuild before toggling, so the next getChildView builds
						// a fresh list.
						if (LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm")) {
							onClickIndicator.onClickText(leftDrawerListItem,
									leftDrawerListItems.get(groupPosition).getLatitude(),
									leftDrawerListItems.get(groupPosition).getLongitude());
						} else {
							isSHashtagUpdated = true;
							LeftNavDrawerListAdapter.this.previousGroup = -1;
							// isExpanded is the value captured when this view was bound, so the
							// listener toggles relative to that state.
							onClickIndicator.OnIndicatorClick(isExpanded, groupPosition);
						}
					}
				});
				ImageView expandIndicator = view.findViewById(R.id.expandIV);
				// The bounds check matters because headers only covers rows up to the last label.
				// A label without children leaves the indicator at its layout visibility.
				if (groupPosition < headers.size() && headers.get(groupPosition).size() > 0) {
					expandIndicator.setVisibility(View.VISIBLE);
				}
				expandIndicator.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isSHashtagUpdated = true;
						LeftNavDrawerListAdapter.this.previousGroup = -1;
						onClickIndicator.OnIndicatorClick(isExpanded, groupPosition);
					}
				});
				if (isExpanded) {
					expandIndicator.setImageResource(R.drawable.remove);
				} else {
					expandIndicator.setImageResource(R.drawable.add_expand);
				}
			}
			StylesConfig.applyRegularFont(itemTitle);
			TextView unreadCount = view.findViewById(R.id.notification_unread_count);
			// Only some of the inflated layouts contain the unread badge; where it is absent, this
			// is skipped.
			if (unreadCount != null) {
				if (leftDrawerListItem.getUnreadNotificaionsCount() > 0) {
					unreadCount.setText(String.valueOf(leftDrawerListItem.getUnreadNotificaionsCount()));
					unreadCount.setVisibility(View.VISIBLE);
					unreadCount.setBackground(ThemeUtil.getNotificationIcon(context,
							ContextCompat.getDrawable(context, R.drawable.chats_list_unread_bg)));
				} else {
					unreadCount.setVisibility(View.GONE);
				}
			}
			// The empty-state create row sets tag true, so the shared listener calls
			// startCreateGroupSequence(false).
			if (leftDrawerListItem.getType() == 8) {
				((ImageView) view.findViewById(R.id.hashIV)).setVisibility(View.GONE);
				itemTitle.setTag(R.id.private_group, Boolean.valueOf(true));
				itemTitle.setOnClickListener(createGroupOnClickListener);
			}
		}
		else if (leftDrawerListItem.getType() == 2 || leftDrawerListItem.getType() == 12) {
			// Types 2 and 12, the "See more..." style rows, use semibold text and per-row padding.
			TextView itemTitle = view.findViewById(R.id.left_drawer_simple_item);
			itemTitle.setText(leftDrawerListItem.getTitle());
			itemTitle.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.Font.SourceSansProSemiBold));
			view.setPadding(view.getPaddingLeft(), leftDrawerListItem.getExtraPaddingTop(),
					view.getPaddingRight(), leftDrawerListItem.getExtraPaddingBottom());
		}
		else if (leftDrawerListItem.getType() == 3 || leftDrawerListItem.getType() == 13) {
			TextView itemTitle = view.findViewById(R.id.left_drawer_item_title);
			String title = leftDrawerListItem.getTitle();
			itemTitle.setText(title);
			itemTitle.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));
			ellipsifyForMyCompany(leftDrawerListItem, itemTitle, title);
			view.setPadding(view.getPaddingLeft(), leftDrawerListItem.getExtraPaddingTop(),
					view.getPaddingRight(), leftDrawerListItem.getExtraPaddingBottom());
			// The image string must be numeric, because it is parsed as a drawable resource id;
			// anything else throws NumberFormatException.
			if (leftDrawerListItem.getImage() != null) {
				//The image holds a drawable resource id
				int resourceId = Integer.parseInt(leftDrawerListItem.getImage());
				context.getResources().getDrawable(resourceId);
				((ImageView) view.findViewById(R.id.left_drawer_item_image))
						.setImageDrawable(context.getResources().getDrawable(resourceId));
			}
			((RelativeLayout) view.findViewById(R.id.left_drawer_item_container))
					.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
			View indicator = view.findViewById(R.id.indicator);
			// The dot shows only on item type 8 rows, and only while
			// SettingsPanelData.hasUnreadAccouncement is true.
			if (leftDrawerListItem.getItemType() == 8 && SettingsPanelData.hasUnreadAccouncement) {
				indicator.setVisibility(View.VISIBLE);
			} else {
				indicator.setVisibility(View.GONE);
			}
		}
		else if (leftDrawerListItem.getType() == 4) {
			//Loads the user image and shows the online status for the current user
			TextView itemTitle = view.findViewById(R.id.left_drawer_item_title);
			itemTitle.setText(leftDrawerListItem.getTitle());
			itemTitle.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProLight));
			// Kept in a field so later connectivity callbacks can redraw the icon without
			// rebinding.
			user_status = view.findViewById(R.id.user_status);
			// Status code 4 needs both the network and the XMPP connection; either one down gives
			// code 1.
			if (networkConnectivityManager.isConnected() && ConvoInstanceFactory.getInstance().isXMPPConnected()) {
				user_status.setImageDrawable(DrawableUtils.getStatusShape(context, 4, 0));
			} else {
				user_status.setImageDrawable(DrawableUtils.getStatusShape(context, 1, 0));
			}
			SimpleDraweeView userImage = view.findViewById(R.id.left_drawer_item_image);
			SimpleDraweeView backgroundImage = view.findViewById(R.id.bg_image);
			FrescoLoader.setHierarchy(userImage, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
			// Falls back to an empty User so the initials placeholder always gets an object.
			User user = new User();
			if (LoginInformation.getCurrentLoginData().getUser() != null) {
				user = LoginInformation.getCurrentLoginData().getUser();
			}
			// The image URL comes from the user manager's own user, while the initials come from
			// the login data user.
			String userImageUrl = UserUtils.getUserImageUrl(ConvoInstanceFactory.getInstance(context)
					.getUserManager().getThisUser(), null);
			// The blurred background is loaded only when a URL exists; otherwise only the initials
			// placeholder is set.
			if (userImageUrl != null) {
				FrescoLoader.setImages(userImage, userImageUrl, ImageUtil.getDrawableWithNameInitials(context, user));
				loadBackgroundBlur(backgroundImage, userImageUrl);
			} else {
				FrescoLoader.setImages(userImage, null, ImageUtil.getDrawableWithNameInitials(context, user));
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConvoMain.context.showLeftPanelSettingsFragment(userImageBM);
				}
			});
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Display names for the nested adapter, at most LABEL_COUNT from each source below.
		ArrayList<String> stringArrayList = new ArrayList<>();
		// Builds a fresh nested list only when flagged. Otherwise every row gets the previously
		// built view as is.
		if (isSHashtagUpdated) {
			secondLevelELV = new StateExpandableListView(context);
			List<List<StandardizeTag>> standardizeTags = new ArrayList<>();

			String tag = getLeftDrawerListItems().get(groupPosition).getTitle();

			// Example: a label whose headers entry has five tags yields three nested groups, each
			// carrying that tag's own children and name.
			if (getLeftDrawerListItems().get(groupPosition).getItemType() == 11) {
				int count = 0;
				for (int k = 0; k < headers.get(groupPosition).size(); k++) {
					if (count == LABEL_COUNT) {
						break;
					}
					standardizeTags.add(headers.get(groupPosition).get(k).getChildTags());
					stringArrayList.add(headers.get(groupPosition).get(k).getName());
					count++;
				}
				secondLevelELV.setAdapter(new NestedExpandableListAdapter(context, headers.get(groupPosition),
						new ArrayList<>(headers.get(groupPosition)), standardizeTags, tag, getLeftDrawerListItems().get(groupPosition).getIndex(), stringArrayList,LeftNavDrawerListAdapter.this));

				secondLevelELV.setGroupIndicator(null);

				secondLevelELV.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(context));
				secondLevelELV.setSelector(R.color.transparent);
				secondLevelELV.setDivider(null);
			}
		}
		List<FormProcess> formProcesses = null;
		// Runs for the row keyed "Wforms" whenever a form list exists, even when the flag is
		// clear, putting a new adapter on the existing nested list.
		if(Objects.equals(getLeftDrawerListItems().get(groupPosition).getKey(), "Wforms")
				&& ConvoInstanceFactory.getInstance()!=null
				&& ConvoInstanceFactory.getInstance().getWorkFlowManager()!=null &&
				ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null) {
			int count = 0;
			for (int k = 0; k < ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().size(); k++) {
				if (count == LABEL_COUNT) {
					break;
				}
				stringArrayList.add(ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().get(k).getDisplayName());
				count++;

			}

			// An empty form list gives one placeholder name and one blank FormProcess, so the
			// nested list shows a single message entry.
			if(ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().isEmpty()){
				stringArrayList.add(context.getString(R.string.no_workflow_to_show));
				formProcesses = new ArrayList<>();
				formProcesses.add(new FormProcess());
			}else{
				formProcesses = ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList();
			}
			secondLevelELV.setAdapter(new NestedExpandableListAdapter(context,new ArrayList<>(),new ArrayList<>(formProcesses) ,new ArrayList<>(), "title", getLeftDrawerListItems().get(groupPosition).getIndex(), stringArrayList,LeftNavDrawerListAdapter.this));

			secondLevelELV.setGroupIndicator(null);

			secondLevelELV.setBackgroundColor(ThemeUtil.getContainerBackgroundColor(context));
			secondLevelELV.setSelector(R.color.transparent);
			secondLevelELV.setDivider(null);
		}

		//Keep only one second level group expanded at a time
		secondLevelELV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			// A new listener replaces the old one on every call, so this memory starts at -1 again
			// each time.
			int previousGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != previousGroup) {
					secondLevelELV.collapseGroup(previousGroup);
				}
				previousGroup = groupPosition;
			}
		});
		// Later calls reuse the list built here until a label click, setSHashTagData or
		// updateListsAfterLogin sets the flag again.
		isSHashtagUpdated = false;
		return secondLevelELV;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Return false
		return false;
	}

	/**
	 * Replaces the label tags and flags a nested rebuild; label rows themselves change only on the
	 * next updateListsAfterLogin.
	 */
	public void setSHashTagData(List<StandardizeTag> sHashTagArray) {
		isSHashtagUpdated = true;
		arrayR.clear();
		arrayR.addAll(sHashTagArray);
	}

	/**
	 * Toggles the group at position in the current nested list; before the first getChildView call
	 * secondLevelELV is null and nothing happens.
	 */
	@Override
	public void OnIndicatorClick(boolean isExpanded, int position) {
		if (secondLevelELV != null) {
			if(isExpanded == true){
				secondLevelELV.collapseGroup(position);
			} else {
				secondLevelELV.expandGroup(position);
			}
		}
	}
	@Override
	public void onClickText(LeftDrawerListItem leftDrawerListItem,String latitude, String longitude) {

	}

	/**
	 * Applies the same rule as the user row binding, but only to the last bound status icon;
	 * before any user row is bound, it does nothing.
	 */
	@Override
	public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean connected) {
		if(user_status!=null) {
			if (connected) {
				if (ConvoInstanceFactory.getInstance().isXMPPConnected())
					user_status.setImageDrawable(DrawableUtils.getStatusShape(context, 4, 0));
				else
					user_status.setImageDrawable(DrawableUtils.getStatusShape(context, 1, 0));

			} else {
				user_status.setImageDrawable(DrawableUtils.getStatusShape(context, 1, 0));
			}
		}
	}

	@Override
	public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double downloadSpeed) {

	}
	/**
	 * Static, so it can run from the class initializer. Entry order here fixes the rows that
	 * follow the user row, and the dp values are recomputed each call.
	 */
	public static void setViewsList () {
		viewsList = new ArrayList<>();
		extraPadding1 = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 25);
		extraPadding2 = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 15);
		extraPadding3 = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 5);
		viewsList.add(new LeftDrawerListItem("2131231655", "My Feed", 3, "ns", 2, 0, extraPadding1, extraPadding3, false));
		viewsList.add(new LeftDrawerListItem("2131231656", "Mentions", 3, "direc", 2, 0, extraPadding2, extraPadding3, false));
		viewsList.add(new LeftDrawerListItem("2131231659", "Starred", 3, "star", 2, 0, extraPadding2, extraPadding3, false));
		// The Workflows entry needs login data, network settings with workflow enabled, and a
		// non-null form list; otherwise it is left out and the later views move up one position.
		if(LoginInformation.getCurrentLoginData()!=null
				&&LoginInformation.getCurrentLoginData().getNetwork_settings()!=null
				&&LoginInformation.getCurrentLoginData().getNetwork_settings().getIsWorkflowEnabled()) {
			if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager() != null
					&& ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null)
				viewsList.add(new LeftDrawerListItem("2131231285", "Workflows", 3, "Wforms", 2, 0, extraPadding2, extraPadding3, false));
		}
		viewsList.add(new LeftDrawerListItem("2131231281", "Drafts", 3, "disc", 2, 0, extraPadding2, extraPadding3, false));
		// SettingsPanelData.hasNetworkNotificaions is read only when this list is built, so a
		// later change shows only after updateViewList.
		viewsList.add(new LeftDrawerListItem("2131232371", "What's new", 3, "whats_new", 8, 0, extraPadding2, extraPadding3, SettingsPanelData.hasNetworkNotificaions));
		viewsList.add(new LeftDrawerListItem("2131231294", "Help Videos", 3, "help_videos", 13, 0, extraPadding2, extraPadding1, false));

		sectionHeaders = new ArrayList<>();
		// Placeholders with the same titles as the real section headers, shown by
		// updateBeforeSettingsDataFetched until the full list is built.
		sectionHeaders.add(new LeftDrawerListItem(null, "GROUPS/CHANNELS", 0, null, 3, 0));
		sectionHeaders.add(new LeftDrawerListItem(null, "NETWORKS", 0, null, 5, 0));
	}
}
