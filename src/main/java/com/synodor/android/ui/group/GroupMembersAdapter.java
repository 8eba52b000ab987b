/*
 * Adapts a group's active and invited members to non-clickable list rows showing avatar, name, a
 * role label or remove button, and a phone or masked email line. setGroupDetail supplies the data,
 * and until then the list is empty. Contact details follow each member's privacy flags unless the
 * logged-in user is an admin. The remove button asks for confirmation, then asks the GroupManager
 * to remove that member.
 */
package com.synodor.android.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.group.GroupMember;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UserUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class GroupMembersAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;

	private GroupDetail groupDetail;

	/**
	 * Rows never react to taps; only the remove button inside a row does.
	 */
	@Override
	public boolean isEnabled(int position) {

		return false;
	}

	private class ViewHolder {

		SimpleDraweeView dpIV;
		TextView titleTV;
		TextView descTV;
		TextView roleDescTV;
		ImageButton crossBtn;

	}

	public GroupMembersAdapter(Context context) {
		this.context = context;
		this.layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns 0 when no detail is set or its member list is null, so getItem is never reached for
	 * an empty list.
	 */
	@Override
	public int getCount() {
		if (groupDetail != null)
			if (groupDetail.getActiveAndInvitedUsers() != null)
				return groupDetail.getActiveAndInvitedUsers().size();

		return 0;
	}

	@Override
	public GroupMember getItem(int position) {
		// Needs groupDetail to be set; the list calls this only for positions below getCount.
		return (GroupMember) groupDetail.getActiveAndInvitedUsers().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private final transient String DESC_GROUP_OWNER = "Group Owner";
	private final transient String DESC_INVITED = "Invited";

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupMember item = getItem(position);
		final UserManager userManager = ConvoInstanceFactory.getInstance(
				context).getUserManager();

		ViewHolder viewHolder = null;
		// A new row is inflated and its holder built once; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.group_settings_group_members_list_item, parent,
					false);

			viewHolder = new ViewHolder();

			viewHolder.dpIV = (SimpleDraweeView) convertView
					.findViewById(R.id.user_dp);
			FrescoLoader.setHierarchy(viewHolder.dpIV, null, 1,
					ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
			viewHolder.titleTV = (TextView) convertView
					.findViewById(R.id.title_tv);
			viewHolder.descTV = (TextView) convertView
					.findViewById(R.id.desc_tv);
			viewHolder.roleDescTV = (TextView) convertView
					.findViewById(R.id.role_desc_tv);
			viewHolder.crossBtn = (ImageButton) convertView
					.findViewById(R.id.cross_btn);

			applyStyles(viewHolder);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// reset visibilities of a recycled row
		viewHolder.descTV.setVisibility(View.VISIBLE);
		viewHolder.roleDescTV.setVisibility(View.GONE);
		viewHolder.crossBtn.setVisibility(View.GONE);

		String imageUrl = UserUtils.getUserImageUrl(
				userManager.getUserFromId(item.getUserId()), null);

		// Precedence makes the remove-button test: member active or invited AND ((members can
		// invite and can leave) OR the viewer is a group admin). An invited member in a group with
		// invite set to 0, viewed by a non-admin, falls through to the "Invited" label.
		if (item.getUserId().equals(groupDetail.getCreator().getUserId())) {
			viewHolder.roleDescTV.setVisibility(View.VISIBLE);
			viewHolder.roleDescTV.setText(DESC_GROUP_OWNER);
		} else if ((item.isStatusActive() || item.isStatusInvited())
				&& (groupDetail.getMembersCanInvite() == 1
						&& groupDetail.getMembers_can_leave() == 1 || groupDetail
						.isAdmin())) {
			viewHolder.crossBtn.setVisibility(View.VISIBLE);
		} else if (item.isStatusInvited()) {
			viewHolder.roleDescTV.setVisibility(View.VISIBLE);
			viewHolder.roleDescTV.setText(DESC_INVITED);
		}

		BitmapDrawable defaultDrawable = null;
		// Invited members get one of seven smileys chosen by position, e.g. position 9 uses 9 % 7
		// = 2; others get an initials drawable from their display name.
		if (item.isStatusInvited()) {
			defaultDrawable = (BitmapDrawable) DrawableUtils.getSmiley(context,
					position % 7);
		} else {
			defaultDrawable = ImageUtil.getDrawableWithNameInitials(context,
					item.getDisplayName());
		}

		FrescoLoader.setImages(viewHolder.dpIV, imageUrl, defaultDrawable);
		viewHolder.titleTV.setText(item.getDisplayName());

		// Uses the session's app-level admin flag, not the group-level isAdmin checked above.
		boolean isAdmin = ConvoInstanceFactory.getInstance()
				.getAppSessionManager().getLoginData().isAdmin();

		// sign-up identity 3 is a phone sign-up; contact info follows the member's privacy settings
		if (!isAdmin) {
			// For non-admins: phone shown for a phone sign-up allowing it, or for the viewer's own
			// row; phone hidden when disallowed; email hidden for other members who disallow it;
			// otherwise the masked email.
			if ((item.getSign_up_identity() == 3 && item
					.isShowPhone())
					|| item.getUserId().equalsIgnoreCase(
							LoginInformation.getCurrentLoginData().getUser()
									.getUserId())) {
				viewHolder.descTV.setText(item.getPhone_no());
			} else if (item.getSign_up_identity() == 3
					&& !item.isShowPhone()) {
				viewHolder.descTV.setVisibility(View.GONE);
			} else if (item.getSign_up_identity() != 3
					&& !item.isShowEmail()
					&& !(item.getUserId().equalsIgnoreCase(
							LoginInformation.getCurrentLoginData().getUser()
									.getUserId()))) {
				viewHolder.descTV.setVisibility(View.GONE);
			} else {
				viewHolder.descTV.setText(UserManager
						.getEmailAfterMasking(item.getEmail()));
			}
		} else {
			// Admins always see the phone for phone sign-ups and the masked email for everyone
			// else, regardless of privacy flags.
			if (item.getSign_up_identity() == 3) {
				viewHolder.descTV.setText(item.getPhone_no());
			} else
				viewHolder.descTV.setText(UserManager.getEmailAfterMasking(item
						.getEmail()));
		}

		// Set on every bind so a recycled button captures this row's member rather than the
		// previous one.
		viewHolder.crossBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String alertMsg = "Are you sure you want to remove "
						+ item.getDisplayName() + "?";
				String btns[] = { "Cancel", "Remove" };
				AlertDialog alert = DialogsUtil.buildAlertDialog(context,
						alertMsg, "Convo",
						new DialogsUtil.DialogButtons(btns[1], null, btns[0]) {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only which == 1 triggers removal; any other value just dismisses
								// the dialog.
								if (which == 1) {
									GroupManager groupMng = ConvoInstanceFactory
											.getInstance(context)
											.getGroupManager();
									groupMng.removeUserFromGroup(groupDetail,
											item.getUserId());
								}

								DialogsUtil.dismissDialog(dialog);
							}
						});
				DialogsUtil.showDialog(alert);

				// Done after showDialog because the dialog's buttons exist only once it has been
				// shown.
				alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
						ThemeUtil.getTextColor(context));
			}
		});

		return convertView;
	}

	private void applyStyles(ViewHolder viewHolder) {

		StylesConfig.applyRegularLargeFont(viewHolder.titleTV);
		StylesConfig.applyRegularFont(viewHolder.descTV);
		StylesConfig.applyRegularFont(viewHolder.roleDescTV);
	}

	/**
	 * Does not call notifyDataSetChanged, so rows redraw only when that is called separately.
	 */
	public void setGroupDetail(GroupDetail groupDetail) {
		this.groupDetail = groupDetail;
	}
}
