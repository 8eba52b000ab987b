/*
 * Binds one user row in an invite list and also draws the chosen users as wrapped rows of name
 * chips ending in an edit field. Tapping a row toggles the user in the shared selectedUsersList
 * and selectedMap, redraws the chips, reloads the adapter data and notifies the registered
 * OnClickResponders. The chip edit field keeps a leading space, so an empty text signals a
 * backspace. The first backspace highlights a chip and arms deletion (readyToRemove with count 2),
 * and the next one removes that user. The list, map and adapter come from the caller by reference,
 * so every change here is visible to the caller.
 */
package com.synodor.android.ui.binders;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.InviteUsersListAdapter;
import com.synodor.android.ui.widget.SelectionEnabledEditText;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class InvitesUserBinder implements ItemBinder {
	private final LayoutInflater inflater;
	User user;
	Context context;
	/**
	 * currentRowsWidth is the running pixel width of the chips already placed in the chip row
	 * being built; resetFlags and the last chip set it back to 0.
	 */
	int position, currentRowsWidth = 0;
	ArrayList<User> selectedUsersList;
	Activity myActivity;
	TableRow currentRow;

	InviteUsersListAdapter inviteUsersListAdapter;

	/**
	 * Maps user id to its selected flag; a missing key leaves the check mark as inflated, and
	 * washHashMap drops entries set to false.
	 */
	Map<String, Boolean> selectedMap;

	int listSize;
	int chatId;

	private Set<OnClickResponder> mOnClickResponders;
	Chat chat;
	public InvitesUserBinder(LayoutInflater inflater, User user,
			Context context, int position,
			ArrayList<User> selectedUsersList_, Activity myActivityInstance,
			InviteUsersListAdapter inviteUsersListAdapterInstance,
			Map<String, Boolean> selectedMap_, int listSize_, Chat chatInstance) {
		this.inflater = inflater;
		this.user = user;
		this.context = context;
		this.position = position;
		selectedUsersList = selectedUsersList_;
		myActivity = myActivityInstance;
		currentRow =  new TableRow(context);

		inviteUsersListAdapter = inviteUsersListAdapterInstance;
		selectedMap = selectedMap_;
		listSize = listSize_;
		mOnClickResponders = new HashSet<OnClickResponder>();
		this.chat= chatInstance;
	}

	@Override
	public int getViewType() {
		return 0;
	}

	/**
	 * Filled with each drawn chip name by makeTagRows and replaced with an empty list by
	 * resetFlags.
	 */
	ArrayList<String> drawnTagNames = new ArrayList<String>();
	/**
	 * When true, the next makeTagRows clears the old chip rows before drawing.
	 */
	boolean isFirst = true;
	int selectedId;
	String selectedUserId;
	/**
	 * readyToRemove together with count == 2 means a chip is highlighted and the next backspace
	 * deletes that user; count returns to 1 after a deletion.
	 */
	boolean readyToRemove = false;
	int count = 1;
	/**
	 * User id of a chip chosen by tapping; null means a backspace targets the selected entry taken
	 * from selectedMap instead.
	 */
	String onTapSelected = null;
	/**
	 * Kept as the first character of the chip edit field, so that deleting it empties the text and
	 * reveals a backspace.
	 */
	private final String DETECTION_CHAR = " ";
	public boolean textViewClicked = false;

	@Override
	public View getView(View view) {
		try {
			// Always inflates a new row and ignores the view passed in.
			view = inflater.inflate(R.layout.invites_users_list_item, null);

			SimpleDraweeView groupImage =view.findViewById(R.id.user_dp);
			FrescoLoader.setHierarchy(groupImage,null,1, ScalingUtils.ScaleType.FIT_CENTER,ConvoMain.context);
			TextView userNameTextView = (TextView)view
					.findViewById(R.id.user_name);
			final ImageView userStatusIV = (ImageView) view
					.findViewById(R.id.user_select);

			// The null check comes first because unboxing a missing Boolean would throw.
			if (selectedMap.get(user.getUserId()) != null) {
				if (selectedMap.get(user.getUserId())) {
					userStatusIV.setVisibility(View.VISIBLE);
				} else {
					userStatusIV.setVisibility(View.GONE);
				}
			}

			userNameTextView.setTypeface(FontsUtil.openSansReg);
			StylesConfig.applyRegularLargestFont(userNameTextView);
			if (user.getDisplayName() != null) {
				userNameTextView.setText(user
						.getDisplayName());
			}

			if (user != null) {
				//*******************************Profile Image************************************ //
					String userStatus = user.getStatus();
				// Imported or invited users get a smiley drawable instead of a profile image from
				// a URL.
				if ("IMPORTED".equals(userStatus) ||  "INVITED".equals(userStatus)){
					FrescoLoader.load(groupImage,null,(BitmapDrawable) DrawableUtils.getSmiley(context,user.getSmilyIndex()));

				} else {
					FrescoLoader.setImages(groupImage, UserUtils
							.getUserImageUrl(user, null), ImageUtil
							.getDrawableWithNameInitials(context,
									user));
				}

			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The check mark's visibility is the row's selection state, so the click
					// toggles by reading it.
					if (userStatusIV.getVisibility() == View.GONE) {
						// Guards against adding a user whose id is already in the list, compared
						// without case.
						if(!existInUserList(selectedUsersList, user.getUserId())){
							selectedMap.put(user.getUserId(), true);
							selectedUsersList
									.add(user);
							userStatusIV.setTag(user.getUserId()+"visible");
							userStatusIV.setVisibility(View.VISIBLE);
							userStatusIV.setClickable(true);
						}
					} else if (userStatusIV.getVisibility() == View.VISIBLE) {
						userStatusIV.setTag(user.getUserId()+"gone");
						selectedMap.put(user.getUserId(), false);

						// ArrayList.remove(Object) drops the first element equal to this user by
						// User.equals.
						selectedUsersList.remove(user);
					
						
						userStatusIV.setVisibility(View.GONE);

					}

					// Chips are redrawn before the adapter data is reloaded, so both reflect the
					// new selection.
					setTags();
					// In a group chat the list offered excludes users who have already joined.
					if(chat != null && chat.getChatType()== Chat.ChatType.KChatTypeGroup){
						HashMap<String,ChatParticipant> particiapantsOfGroup = chat.getParticipants();
						inviteUsersListAdapter.setData(populateGroupChatMembers(particiapantsOfGroup));
					}else {
						inviteUsersListAdapter.setData(ConvoInstanceFactory
								.getInstance(context).getUserManager()
								.getSortedUserList());
					}
					inviteUsersListAdapter.notifyDataSetChanged();
					EditText et = (EditText) myActivity
							.findViewById(R.id.tag_tv);
					et.setText("");
					// Responders run last, after the selection, chips and adapter are updated.
					for (Iterator<OnClickResponder> iterator = mOnClickResponders
							.iterator(); iterator.hasNext();) {
						OnClickResponder re = iterator.next();
						re.onClick(v);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Returns whether the list holds the very same string instance as the
	 * one passed in parameter
	 * 
	 * @param list
	 * @param name
	 * @return true if the instance is in the list
	 */
	public boolean existInListString(ArrayList<String> list, String name) {
		boolean exist = false;
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j) == name) {
				exist = true;
				break;
			}
		}
		return exist;

	}

	/**
	 * Returns true at the first user whose id equals id ignoring case; an empty list gives false.
	 */
	public boolean existInUserList(ArrayList<User> list, String id) {
		boolean exist = false;
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j).getUserId().equalsIgnoreCase(id)) {
				exist = true;
				break;
			}
		}
		return exist;

	}

	/**
	 * Removes the first item of the list which matches the int passed in
	 * parameter
	 * 
	 * @param list
	 * @param id
	 * @return always false
	 */
	public boolean removeFromList(ArrayList<Integer> list, int id) {
		int temp = 0;
		for (temp = 0; temp < list.size(); temp++) {
			// The Integer element is unboxed, so this compares values, not instances.
			if (list.get(temp) == id) {
				list.remove(temp);
				break;
			}
		}
		return false;
	}

	/**
	 * Removes at most the first user whose id matches ignoring case; the result is false whether
	 * or not one was removed.
	 */
	public boolean removeFromUserList(ArrayList<User> list, String userId) {
		int temp = 0;
		for (temp = 0; temp < list.size(); temp++) {
			if (list.get(temp).getUserId().equalsIgnoreCase(userId)) {
				list.remove(temp);
				break;
			}
		}
		return false;
	}

	/**
	 * Full redraw with no cursor highlight; an exception during drawing is printed and swallowed.
	 */
	public void setTags() {
		resetFlags();
		try {
			makeTagRows(false, true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Leaves count, selectedUserId and onTapSelected untouched, so a selection survives a redraw.
	 */
	private void resetFlags() {
		drawnTagNames = new ArrayList<String>();
		isFirst = true;
		currentRowsWidth = 0;
		readyToRemove = false;

	}

	public void removeUserFromList(TextView tv) {
		// Two-step backspace: when deletion is not armed, reloadTags highlights a chip and sets
		// count to 2; the next call lands here and deletes. For example, with A and B selected,
		// the first backspace highlights one, the second removes it.
		if (readyToRemove && count == 2) {
			selectedMap.put(selectedUserId, false);

			removeFromUserList(selectedUsersList, selectedUserId);

			resetFlags();
			// count goes back to 1 below, so the following backspace highlights again rather than
			// deleting at once.
			readyToRemove = true;
			makeTagRows(false, true);
			// Purges deselected entries, then picks the next deletion candidate from the true
			// entries left in the map.
			washHashMap(selectedMap);
			getLastElement(selectedMap);
			inviteUsersListAdapter.notifyDataSetChanged();
			count = 1;
		} else {
			reloadTags();

		}
	}

	/**
	 * Tap variant: after deleting it clears the tap state, so later backspaces fall back to the
	 * map-based choice.
	 */
	public void removeUserFromListOnTap(TextView tv) {
		if (readyToRemove && count == 2) {
			selectedMap.put(selectedUserId, false);

			removeFromUserList(selectedUsersList, selectedUserId);
			resetFlags();
			readyToRemove = true;
			selectedUserId = null;
			onTapSelected = null;
			textViewClicked = false;
			makeTagRows(false, true);
			inviteUsersListAdapter.notifyDataSetChanged();
			count = 1;
		}
	}

	public void applyActionsToEditText(final EditText et, final TextView tv) {
		// Returning false lets the field's normal touch handling, such as focus and cursor
		// placement, go on.
		et.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				for (Iterator<OnClickResponder> iterator = mOnClickResponders
						.iterator(); iterator.hasNext();) {
					OnClickResponder re = iterator.next();
					re.onTouch(v);
				}

				return false;
			}

		});
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text means the leading space was deleted; restoring it re-enters this
				// watcher with one space, which then only filters.
				if (s.toString().length() == 0) {
					removeUser(tv);
					et.setText(" ");

				}
				// backspace is pressed
				else if (!(s.toString().charAt(0) + "").equals(DETECTION_CHAR)) {
					// reset the edittext
					String oldString = s.toString();
					// Typed text without the leading space gets it prepended; setText re-enters
					// the watcher once with the fixed text.
					String newString = DETECTION_CHAR + oldString;
					et.setText(newString);

				}

				// Trimming keeps the detection space out of the filter, e.g. " jo" filters by
				// "jo".
				inviteUsersListAdapter.filterList(s.toString().trim());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Uses the tap path when a chip was tapped, otherwise the backspace path.
	 */
	private void removeUser(TextView tv) {
		if (onTapSelected == null) {
			removeUserFromList(tv);
		} else {
			removeUserFromListOnTap(tv);
		}
	}

	public void washHashMap(Map<String, Boolean> map) {
		Iterator<Entry<String, Boolean>> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<String, Boolean> entry = entries.next();
			// Removal goes through the iterator, which avoids a ConcurrentModificationException
			// while iterating.
			if (entry.getValue() == false) {
				entries.remove();
			}
		}
	}

	/**
	 * Keeps the last true entry in the map's iteration order; if none is true, selectedUserId is
	 * left unchanged.
	 */
	public void getLastElement(Map<String, Boolean> map) {
		Iterator<Entry<String, Boolean>> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Entry<String, Boolean> entry = entries.next();
			if (entry.getValue().toString().equalsIgnoreCase("true")) {
				selectedUserId = entry.getKey().toString();
			}
		}
	}

	public void showKeyBoard(TextView tv, EditText et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_FORCED asks the input method to show even without an explicit user request.
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		}
	}

	public void showKeyBoardTextView(TextView tv, EditText et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(tv, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Arms deletion (count 2) and redraws with showCursor true; without a tapped chip the target
	 * comes from selectedMap.
	 */
	public void reloadTags() {

		isFirst = true;
		readyToRemove = true;
		count = 2;
		if (onTapSelected == null) {
			getLastElement(selectedMap);
		}

		makeTagRows(true, true);
		// Deselected entries are dropped only after drawing.
		washHashMap(selectedMap);

	}

	/**
	 * Same as reloadTags but keeps the selectedUserId set by the chip tap.
	 */
	public void reloadTagsAfterTap() {

		isFirst = true;
		readyToRemove = true;
		count = 2;
		makeTagRows(true, true);

	}

	public void makeTagRows(boolean showCursor, final boolean isExpandView) {

		LinearLayout tags2Ll = (LinearLayout) myActivity
				.findViewById(R.id.invite_tags2);
		int tags2height = tags2Ll.getLayoutParams().height;
		tags2Ll.getLayoutParams().height = tags2height;
		LinearLayout temp = new LinearLayout(myActivity);
		temp.setGravity(Gravity.CENTER_VERTICAL);
		temp.setOrientation(LinearLayout.HORIZONTAL);

		// With any selection the scroll area of chips is shown and tag_tv is set to width 0; with
		// none, tag_tv is shown and focused.
		if (selectedUsersList.size() > 0) {
			EditText et = myActivity.findViewById(R.id.tag_tv);
			et.setWidth(0);
			myActivity.findViewById(R.id.scrollview).setVisibility(
					View.VISIBLE);
		} else {
			myActivity.findViewById(R.id.scrollview).setVisibility(View.GONE);
			myActivity.findViewById(R.id.tag_tv).setVisibility(View.VISIBLE);
			((EditText) myActivity.findViewById(R.id.tag_tv)).requestFocus();

		}
		// Old chips are cleared only on the first draw after isFirst is set, and the tags
		// container goes back to wrap-content height.
		if (isFirst) {

			tags2Ll.removeAllViews();

			LinearLayout ll = ((LinearLayout) myActivity
					.findViewById(R.id.invite_tags));
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			isFirst = false;

		}

		// The screen width in pixels decides where chip rows wrap.
		DisplayMetrics metrics = new DisplayMetrics();
		myActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screen_width = metrics.widthPixels;
		for (int i = 0; i < selectedUsersList.size(); i++) {
			final TextView tv = new TextView(context);

			StylesConfig.applyRegularLargeFont(tv);
			String displayName = selectedUsersList.get(i).getDisplayName() == null ? ""
					: selectedUsersList.get(i).getDisplayName().trim();
			tv.setText(displayName
					+ ", ");
			// The index as id and the user id as tag are what the tap handler reads back.
			tv.setId(i);
			tv.setTag(selectedUsersList.get(i).getUserId());
			drawnTagNames.add(displayName);
			tv.measure(0, 0);
			int width = tv.getMeasuredWidth();
			tv.setTextColor(myActivity.getResources().getColor(R.color.invite_screen_blue_color));
			tv.setTypeface(FontsUtil.openSansReg);
			if (i == (selectedUsersList.size() - 1) && (showCursor)) {

				tv.setBackgroundResource(R.drawable.user_selected_bg);
				tv.setTextColor(myActivity.getResources().getColor(R.color.white));

			}
			// The chip of selectedUserId is drawn highlighted; every other chip gets no background
			// and blue text.
			if (selectedUserId != null
					&& selectedUserId.equalsIgnoreCase(selectedUsersList
							.get(i).getUserId())) {
				tv.setBackgroundResource(R.drawable.user_selected_bg);
				tv.setTextColor(myActivity.getResources().getColor(R.color.white));
			} else {
				tv.setBackgroundResource(0);
				tv.setTextColor(myActivity.getResources().getColor(R.color.invite_screen_blue_color));
			}

			StylesConfig.applyRegularLargeFont(tv);

			final SelectionEnabledEditText myEditText = new SelectionEnabledEditText(
					context);
			myEditText.setTypeface(FontsUtil.openSansReg);

			myEditText.setText(DETECTION_CHAR);
			myEditText.setSingleLine(true);
			myEditText.setPadding(0, 0, 0, 0);
			myEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			// keep the cursor behind the detection char
			myEditText
					.setOnSelectionChangeListener(new SelectionEnabledEditText.OnSelectionChangeListener() {
						@Override
						public void onSelectionChanged(int selStart, int selEnd) {
							// When the cursor reaches offset 0 it is pushed back to 1, restoring
							// the space first if the text is empty, so a delete still removes the
							// detection char.
							if (selEnd == 0) {
								if (myEditText.getText().toString().length() == 0)
									myEditText.setText(DETECTION_CHAR);
								myEditText.setSelection(1);

							}
						}
					});

			myEditText.requestFocus();

			// Tapping a chip notifies responders through onTouch, highlights it, arms deletion and
			// records it as the tapped selection before redrawing.
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					for (Iterator<OnClickResponder> iterator = mOnClickResponders
							.iterator(); iterator.hasNext();) {
						OnClickResponder re = iterator.next();
						re.onTouch(v);
					}
					tv.setBackgroundResource(R.drawable.user_selected_bg);
					tv.setTextColor(myActivity.getResources().getColor(R.color.white));
					readyToRemove = true;
					count = 2;
					selectedId = tv.getId();
					selectedUserId = tv.getTag().toString();
					onTapSelected = tv.getTag().toString();
					textViewClicked = true;

					reloadTagsAfterTap();

				}
			});

			myEditText.measure(0, 0);
			myEditText.setBackgroundResource(R.drawable.testbackground);

			// A chip stays in the current row while the total is under screen_width - 300. With a
			// 1080 px screen the limit is 780, so a row at 700 plus a 120 px chip (820) wraps.
			int totalWidth = currentRowsWidth + width;
			if (totalWidth < screen_width - 300) {
				currentRowsWidth += width;

				temp.addView(tv);
			} else {
				LinearLayout myll = (LinearLayout) myActivity
						.findViewById(R.id.invite_tags);
				LinearLayout.LayoutParams myParam = (LinearLayout.LayoutParams) myll
						.getLayoutParams();
				// Height comes from the measured tags container; under 10 it becomes 70, and it
				// grows by 10 when at most 170 and expanding, e.g. measured 0 gives 70 then 80.
				myParam.height = myll.getMeasuredHeight();
				if (myParam.height < 10) {
					myParam.height = 70;
				}
				if ((myParam.height <= 170) && isExpandView) {
					myParam.height = myParam.height + 10;

				}
				myll.setLayoutParams(myParam);

				// The filled row is appended and a new row starts with this chip.
				tags2Ll.addView(temp);
				temp = new LinearLayout(context);
				temp.addView(tv);
				currentRowsWidth = width;

			}

			// After the last chip the edit field takes the rest of the row: screen_width -
			// currentRowsWidth - 100, e.g. 1080 - 400 - 100 = 580.
			if (i == selectedUsersList.size() - 1) {
				int lastRowWidth = screen_width - currentRowsWidth - 100;
				myEditText.setWidth(lastRowWidth);
				myEditText.setBackgroundResource(0);
				StylesConfig.applyRegularLargeFont(myEditText);
				myEditText.setGravity(Gravity.CENTER_VERTICAL);
				temp.addView(myEditText);
				// Focus goes to the edit field only when no chip was tapped.
				if (onTapSelected == null) {
					myEditText.requestFocus();
				}
				applyActionsToEditText(myEditText, tv);
				tags2Ll.addView(temp);
				currentRowsWidth = 0;
			}
			// After a chip tap the keyboard is shown for the edit field.
			if (onTapSelected != null && textViewClicked) {
				showKeyBoard(tv, myEditText);
			}
		}

	}

	/**
	 * onClick fires on row taps; onTouch fires on edit field touches and chip taps.
	 */
	public interface OnClickResponder {
		public void onClick(View v);

		public void onTouch(View v);
	}

	public void addOnClickResponder(OnClickResponder resp) {
		// Backed by a HashSet, so adding an equal responder twice keeps one.
		mOnClickResponders.add(resp);

	}

	public void removeOnClickResponder(OnClickResponder resp) {
		mOnClickResponders.remove(resp);
	}


	/**
	 * Returns the sorted user list without the joined members of the group chat.
	 *
	 * @param particiapantsOfGroup
	 */
	private List<User> populateGroupChatMembers(HashMap<String, ChatParticipant> particiapantsOfGroup) {

		UserManager userManager = ConvoInstanceFactory.getInstance(myActivity).getUserManager();
		// Copies the sorted list so removeAll below does not change the manager's list.
		List<User> listExceptGroupMembers = new ArrayList<User>(userManager.getSortedUserList());
		List<User> groupMemberList = new ArrayList<User>();
		Iterator<Map.Entry<String, ChatParticipant>> iterator = particiapantsOfGroup.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, ChatParticipant> entry = iterator.next();
			ChatParticipant participant = entry.getValue();
			// Only participants with join status are excluded; ids that resolve to no user are
			// skipped.
			if(participant != null && participant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusJoin) {
				User user = userManager.getUserFromId(participant.getUserId());
				if (user != null) {
					groupMemberList.add(user);
				}
			}
		}

		// Removes every user equal, by User.equals, to a joined member.
		listExceptGroupMembers.removeAll(groupMemberList);
		return listExceptGroupMembers;
	}
	public int getCurrentCursorLine(EditText editText)
	{
		int selectionStart = Selection.getSelectionStart(editText.getText());
		Layout layout = editText.getLayout();

		// Returns the layout line holding the selection start, or -1 when the text has no
		// selection.
		if (selectionStart != -1)
		{
			return layout.getLineForOffset(selectionStart);
		}

		return -1;
	}
}
