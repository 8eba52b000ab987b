/*
 * Backs the search suggestion list. When the shared trending flag is set and the trending list is
 * non-empty, it shows that list; otherwise it shows the current search data plus one trailing
 * placeholder row while suggestions load or while a search has no rows yet. getCount, getItem and
 * getItemViewType all read the same search manager state, so the placeholder position and its view
 * type agree. getView inflates a fresh layout for loading, error, trend and header rows and
 * recycles a ViewHolder only for result rows. User rows can reveal a strip of chat, audio and
 * video buttons, which openTools and closeTools slide in and out while openToolView tracks the one
 * open row.
 */
package com.synodor.android.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.ConvoSearchManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.TagResponseObject;
import com.synodor.android.model.search.SearchAutoCompleteSuggestion;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.standarddizedHashTag.model.SearchHashTagObject;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.SearchQuery;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.widget.HighlightableTextView;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rewardsbadge.RewardsBadge;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class SearchAutoCompleteListAdapter extends CountChangedNotifierAdapter{

	private static final int VIEW_TYPE_RESULT = 0;

	private static final int VIEW_TYPE_LOADING = 1;

	/**
	 * Types run from 0 to 4; ListView keeps one recycle bin per type, so getItemViewType must
	 * never return a value at or above this count.
	 */
	private static final int VIEW_TYPES_COUNT = 5;

	private static final int VIEW_TYPE_ERROR = 2;

	private static final int VIEW_TYPE_HEADER = 4;

	private static final int VIEW_TYPE_TRENDS = 3;

	private LayoutInflater layoutInflater;

	/**
	 * Rows shown outside trending mode; setRecentSearches replaces its contents but keeps the same
	 * list instance.
	 */
	private List<Object> currentSearchData = new ArrayList<Object>();

	private Context context;

	/**
	 * Copy of the constructor list, read only while SearchFragment.isTrendingList is true; it
	 * stays null if the constructor got a null context or list.
	 */
	private List<Object> recentArrayList;

	/**
	 * Static, so it is shared by every adapter; each construction with a context and a list
	 * reloads it.
	 */
	private static Drawable groupIconDrawable;
	/**
	 * Set true by openTools and false by closeTools as soon as each call starts its animation, not
	 * when the animation ends.
	 */
	private boolean toolsOpened = false;
	/**
	 * Stays null until the first openTools; the more_icon click handler uses that null to detect
	 * the first tap, and otherwise checks whether the set is still running.
	 */
	AnimatorSet animatorSetToolsOpen;
	AnimatorSet animatorSetToolsClose;
	/**
	 * Holder whose tool strip is currently open, so tapping another row's more icon can close this
	 * one first; closeTools resets it to null.
	 */
	ViewHolder openToolView=null;

	/**
	 * A null context leaves the inflater, the trending copy and the group icon unset.
	 */
	public SearchAutoCompleteListAdapter(Context context, List<Object> arraylist) {
		super();
		this.context = context;
		if (context != null) {
			this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (context != null && arraylist != null) {
			recentArrayList = new ArrayList<>(arraylist);
			if (context != null) {
				groupIconDrawable = ContextCompat.getDrawable(context, R.drawable.group_icon);
			}
		}
	}

	@Override
	public int getCount() {
		// Trending mode returns the trending size directly and skips both the placeholder row and
		// updateCount.
		if (recentArrayList != null && SearchFragment.isTrendingList && recentArrayList.size() > 0) {
			return this.recentArrayList.size();
		}
		ConvoSearchManager searchManager = ConvoInstanceFactory.getInstance(context).getConvoSearchManager();
		int count = currentSearchData.size();
		// Adds one placeholder row while suggestions load, or while a search runs with no rows.
		// For example, 3 rows while loading gives 4, and 0 rows while searching gives 1.
		if (searchManager.isLoadingSuggestions() || (searchManager.isSearching() && count == 0)) count += 1;
		// Every count computed outside trending mode is reported to the base adapter before
		// returning.
		updateCount(count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Mirrors getCount's trending branch, so positions index the same list that was counted.
		if (SearchFragment.isTrendingList && recentArrayList.size() > 0) {
			return recentArrayList.get(position);
		}
		ConvoSearchManager searchManager = ConvoInstanceFactory.getInstance(context).getConvoSearchManager();
		// Returns null only for the placeholder. With 3 rows while loading, getCount is 4:
		// position 3 gives null and positions 0 to 2 come from currentSearchData.
		return (position == getCount() - 1 && (searchManager.isLoadingSuggestions() || (searchManager.isSearching() && currentSearchData.size() == 0))) ? null : currentSearchData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the item's class first; only a null item falls back to the
		// placeholder type worked out from the position.
		ConvoSearchManager searchManager = ConvoInstanceFactory.getInstance(context).getConvoSearchManager();
		Object itemObject = getItem(position);
		int count = getCount();
		// The trailing placeholder row shows either the loading or the error state
		int positionViewType = VIEW_TYPE_RESULT;
		// Only the last row can be a placeholder. Loading wins over the empty-search error when
		// both flags are set.
		if (position == count - 1) {
			if (searchManager.isLoadingSuggestions()) {
				positionViewType = VIEW_TYPE_LOADING;
			} else if (searchManager.isSearching() && currentSearchData.size() == 0) {
				positionViewType = VIEW_TYPE_ERROR;
			}
		}

		int viewType = VIEW_TYPE_RESULT;
		if (itemObject instanceof TrendResponseObject) {

			viewType = VIEW_TYPE_TRENDS;

		} else if (itemObject instanceof String) {

			viewType = VIEW_TYPE_HEADER;
		} else if (itemObject == null) {
			// A null item that is not on the last row keeps the RESULT type.
			viewType = positionViewType;
		}

		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Loading, error, trend and header rows inflate a new view on every call and ignore
		// convertView; only the final branch recycles.
		if (getItemViewType(position) == VIEW_TYPE_LOADING) {
			convertView = this.layoutInflater.inflate(R.layout.list_item_loading_4, parent, false);
		} else if (getItemViewType(position) == VIEW_TYPE_ERROR) {
			convertView = this.layoutInflater.inflate(R.layout.search_autocomplete_list_item_error, parent, false);
			TextView errorTV = convertView.findViewById(R.id.autocomplete_err_tv);
			StylesConfig.applyRegularLargeFont(errorTV);
		} else if (getItemViewType(position) == VIEW_TYPE_TRENDS) {

			convertView = this.layoutInflater.inflate(R.layout.trend_list_item_search, parent, false);
			TextView nameTV = convertView.findViewById(R.id.title);
			TextView timestampTV = convertView.findViewById(R.id.count);

			Object itemObject = getItem(position);
			if (itemObject instanceof TrendResponseObject) {
				String name;
				String timeStamp;
				TrendResponseObject responseObject = ((TrendResponseObject) itemObject);
				name = responseObject.getName();
				// An empty name or a tf of -99 marks an informational row: muted gray text at
				// 12sp, no count, and no "#" prefix.
				if (responseObject.getName().equalsIgnoreCase("") ||
						responseObject.getTf() == -99) {
					nameTV.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
					nameTV.setTextSize(12);
					timestampTV.setVisibility(View.GONE);
				} else {
					name = "#" + responseObject.getName();
					nameTV.setTextColor(ThemeUtil.getTextColor(context));
				}

				nameTV.setText(name);

				// tf is shown as a post count: 1 gives "1 post", 5 gives "5 posts", and 0 or a
				// negative value gives an empty string.
				if (responseObject.getTf() == 1) {
					timeStamp = String.valueOf(responseObject.getTf() + " post");
				} else if (responseObject.getTf() > 1) {
					timeStamp = String.valueOf(responseObject.getTf() + " posts");
				} else {
					timeStamp = "";
				}

				timestampTV.setText(timeStamp);
			}
			StylesConfig.applyRegularFont(nameTV);
			StylesConfig.applyRegularFont(timestampTV);

		} else if (getItemViewType(position) == VIEW_TYPE_HEADER) {

			convertView = this.layoutInflater.inflate(R.layout.search_item_header, parent, false);
			TextView txtListChild = convertView.findViewById(R.id.headertitle);
			TextView detailchild = convertView.findViewById(R.id.header_detail);
			Object item = getItem(position);
			if (item instanceof String) {
				String txt = ((String) item);
				txtListChild.setText(txt);
				// Only a header equal to "trending", in any case, gets the "THIS WEEK" detail;
				// every other header clears it.
				if(txt.equalsIgnoreCase("trending")){
					detailchild.setText("THIS WEEK");
				}else{
					detailchild.setText("");
				}

			}
			txtListChild.setTextColor(ThemeUtil.getTextColor(context));
			StylesConfig.applyListViewSectionHeaderSyle(txtListChild);
			StylesConfig.applySemiBoldMediumFont(detailchild);

		} else {
			final ViewHolder viewHolder;
			// Only result views carry a ViewHolder tag, so a recycled header, trend or placeholder
			// view is discarded and a new row is inflated.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {

				convertView = this.layoutInflater.inflate(R.layout.search_autocomplete_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.dpIV = convertView.findViewById(R.id.dp_iv);
				viewHolder.typeIV = convertView.findViewById(R.id.small_type_iv);
				viewHolder.titleTV = convertView.findViewById(R.id.title_tv);
				viewHolder.titleTV.setTypeface(FontsUtil.openSansReg);
				viewHolder.descTV = convertView.findViewById(R.id.desc_tv);
				viewHolder.descTV.setTypeface(FontsUtil.openSansReg);
				viewHolder.timestampTV = convertView.findViewById(R.id.timestamp);
				viewHolder.recentTV = convertView.findViewById(R.id.recent_separator_tv);
				viewHolder.recentTV.setTypeface(FontsUtil.openSansReg);
				viewHolder.recentSearchTV = convertView.findViewById(R.id.recent_search_tv);
				viewHolder.recentSearchTV.setTypeface(FontsUtil.getTypeFace(context, FontsUtil.Font.SourceSansProReg));
				viewHolder.rewardsBadgeView = convertView.findViewById(R.id.rewards_badge_view);
				viewHolder.chat_call_options_layout = convertView.findViewById(R.id.chat_call_options_layout);
				viewHolder.more_icon = convertView.findViewById(R.id.more_icon);
				viewHolder.video_call_icon = convertView.findViewById(R.id.video_call_icon);
				viewHolder.audio_call_icon = convertView.findViewById(R.id.audio_call_icon);
				viewHolder.chat_icon = convertView.findViewById(R.id.chat_icon);
				viewHolder.one = convertView.findViewById(R.id.one);
				viewHolder.two = convertView.findViewById(R.id.two);
				viewHolder.three = convertView.findViewById(R.id.three);
				// applyStyles also installs the click listeners, once per new holder. They read
				// viewHolder.position when tapped, so they act on whatever row the recycled view
				// currently shows.
				applyStyles(viewHolder);
			}
			// A recycled holder keeps visibilities from its previous row, so every optional view
			// is hidden here and each branch below reveals only what it needs.
			viewHolder.rewardsBadgeView.setVisibility(View.GONE);
			viewHolder.chat_call_options_layout.setVisibility(View.GONE);
			viewHolder.typeIV.setVisibility(View.GONE);
			viewHolder.descTV.setVisibility(View.GONE);
			viewHolder.timestampTV.setVisibility(View.GONE);
			viewHolder.recentTV.setVisibility(View.GONE);
			viewHolder.recentSearchTV.setVisibility(View.GONE);
			Object object = getItem(position);
			// Stored for the chat and call click handlers, which look the item up again through
			// getItem.
			viewHolder.position = position;

			if (object instanceof SearchQuery) {
				SearchQuery searchQuery = (SearchQuery) object;
				// The "recent" separator appears only above the first row, and only when no search
				// is running.
				viewHolder.recentTV.setVisibility(position == 0 && !ConvoInstanceFactory.getInstance(context).getConvoSearchManager().isSearching() ? View.VISIBLE : View.GONE);
				viewHolder.titleTV.setVisibility(View.VISIBLE);
				viewHolder.descTV.setVisibility(View.VISIBLE);
				if (searchQuery.isJustFromUserFilter()) {
					User user = searchQuery.getUserForJustUserFilter();
					showRewardView(viewHolder.rewardsBadgeView, user);
					showMoreLayout(viewHolder.chat_call_options_layout, user);
					viewHolder.titleTV.setText(user.getDisplayName());
					viewHolder.dpIV.clearColorFilter();

					// Admins always see contact details: the phone number for sign-up identity 3,
					// and the masked email for any other identity.
					if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().isAdmin()) {
						if (user.getSign_up_identity() == 3) {

							viewHolder.descTV.setText(user.getPhone_no());
						} else {

							viewHolder.descTV.setText(UserManager.getEmailAfterMasking(user.getEmail()));
						}
					} else {
						// Non-admins see the phone or the masked email only if the user allows it
						// or is the logged-in user; otherwise the description is hidden.
						if (user.getSign_up_identity() == 3 && (user.isShow_phone() || user.getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId()))) {

							viewHolder.descTV.setText(user.getPhone_no());
						} else if (user.getSign_up_identity() == 3 && (!user.isShow_phone())) {
							viewHolder.descTV.setVisibility(View.GONE);

						} else if (user.getSign_up_identity() != 3 && (user.isShow_email() || user.getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId()))) {

							viewHolder.descTV.setText(UserManager.getEmailAfterMasking(user.getEmail()));
						} else if (user.getSign_up_identity() != 3 && (!user.isShow_email())) {
							viewHolder.descTV.setVisibility(View.GONE);

						}
					}

					viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));
					FrescoLoader.load(viewHolder.dpIV, UserUtils.getUserImageUrl(user, null)
							, ImageUtil.getDrawableWithNameInitials(context, user), 1, ScalingUtils.ScaleType.FIT_CENTER);
					// Removed users are tinted. Everyone else gets a transparent filter, so a tint
					// left by a previous recycled row does not stay.
					if (user.isRemovedUser()) {
						viewHolder.dpIV.setColorFilter(ContextCompat.getColor(context, R.color.disabled_white_user));
					} else {
						viewHolder.dpIV.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
					}
				} else if (searchQuery.isJustGroupFilter()) {
					Group group = searchQuery.getGroupForGroupFilter();
					viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));
					viewHolder.titleTV.setText(group.getDisplayName());
					viewHolder.descTV.setText("Group");
					viewHolder.dpIV.clearColorFilter();
					FrescoLoader.load(viewHolder.dpIV, null, DrawableUtils.getDrawableForGroup(context, group), 0, ScalingUtils.ScaleType.CENTER);
				} else {
					viewHolder.dpIV.clearColorFilter();
					String keyword = searchQuery.getKeyword();
					if (keyword != null) {
						viewHolder.titleTV.setText(keyword);
						viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));

						// The short form toString(false) becomes the description only when it is
						// non-empty.
						if (!TextUtils.isEmpty(searchQuery.toString(false))) {
							viewHolder.descTV.setText(searchQuery.toString(false));
							viewHolder.descTV.setVisibility(View.VISIBLE);
						} else {
							viewHolder.descTV.setVisibility(View.GONE);
						}
					} else {
						// A query with no keyword hides the title and shows the full toString() as
						// the only text.
						viewHolder.titleTV.setVisibility(View.GONE);
						viewHolder.descTV.setVisibility(View.VISIBLE);
						viewHolder.descTV.setText(searchQuery.toString());
					}
					FrescoLoader.load(viewHolder.dpIV, (BitmapDrawable) DrawableUtils.getRecentSearchIcon(context));
				}

			} else if (object instanceof TrendResponseObject) {

				TrendResponseObject responseObject = ((TrendResponseObject) object);
				viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));
				viewHolder.titleTV.setVisibility(View.VISIBLE);
				viewHolder.descTV.setVisibility(View.VISIBLE);

				viewHolder.titleTV.setText(responseObject.getName());
				viewHolder.descTV.setText(String.valueOf(responseObject.getTf()));

			} else if (object instanceof SearchFile) {
				SearchFile searchFile = (SearchFile) object;
				viewHolder.dpIV.clearColorFilter();
				viewHolder.titleTV.setVisibility(View.GONE);
				viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));

				viewHolder.descTV.setVisibility(View.VISIBLE);
				// The "Drafts" file filter reads "In: Drafts"; other files are prefixed with their
				// type string.
				if (searchFile.toString().equals("Drafts")) {
					viewHolder.descTV.setText("In: " + searchFile);
				} else {
					viewHolder.descTV.setText(searchFile.getTypeString() + searchFile);
				}
				FrescoLoader.load(viewHolder.dpIV, null, DrawableUtils.getSearchTypeDrawableForPill(searchFile, context), 0, ScalingUtils.ScaleType.CENTER);

			} else if (object instanceof User) {
				viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));
				viewHolder.titleTV.setText("" + object);
				viewHolder.titleTV.setVisibility(View.VISIBLE);
				viewHolder.dpIV.clearColorFilter();
				if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().isAdmin()) {
					User item = (User) object;
					if (item.getSign_up_identity() == 3) {
						viewHolder.descTV.setText(item.getPhone_no());
					} else {
						viewHolder.descTV.setText(UserManager.getEmailAfterMasking(item.getEmail()));
					}
					viewHolder.descTV.setVisibility(View.VISIBLE);
				} else {
					User item = (User) object;
					// Non-admin rows follow the same privacy rules as user-filter queries. The
					// final else covers the remaining cases: identity 3 with the phone hidden but
					// the email shown, or the logged-in user with a non-3 identity and the email
					// hidden. Both show the masked email.
					if ((item.getSign_up_identity() == 3 && (item.isShow_phone() || item.getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())))) {
						viewHolder.descTV.setText(item.getPhone_no());
						viewHolder.descTV.setVisibility(View.VISIBLE);
					} else if (item.getSign_up_identity() == 3 && (!item.isShow_phone()) && (!item.isShow_email())) {
						viewHolder.descTV.setVisibility(View.GONE);

					} else if ((item.getSign_up_identity() != 3 && (!item.isShow_email())) && (!(item.getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())))) {
						viewHolder.descTV.setVisibility(View.GONE);
					} else {
						viewHolder.descTV.setVisibility(View.VISIBLE);
						viewHolder.descTV.setText(UserManager.getEmailAfterMasking(item.getEmail()));

					}
				}
				// The second clearColorFilter comes just before the removed-user branch, which
				// always sets a filter again.
				viewHolder.dpIV.clearColorFilter();
				FrescoLoader.load(viewHolder.dpIV, UserUtils.getUserImageUrl((User) object, null)
						, ImageUtil.getDrawableWithNameInitials(context, (User) object), 1, ScalingUtils.ScaleType.FIT_CENTER);
				showRewardView(viewHolder.rewardsBadgeView, (User) object);
				showMoreLayout(viewHolder.chat_call_options_layout, (User) object);
				if (((User) object).isRemovedUser()) {
					viewHolder.dpIV.setColorFilter(ContextCompat.getColor(context, R.color.disabled_white_user));
				} else {
					viewHolder.dpIV.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
				}
			} else if (object instanceof Group) {
				viewHolder.titleTV.setText("" + object);
				viewHolder.titleTV.setVisibility(View.VISIBLE);
				viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));
				viewHolder.dpIV.clearColorFilter();
				viewHolder.descTV.setText("Group");
				viewHolder.descTV.setVisibility(View.VISIBLE);
				viewHolder.dpIV.clearColorFilter();
				FrescoLoader.load(viewHolder.dpIV, null, DrawableUtils.getDrawableForGroup(context, (Group) object), 0, ScalingUtils.ScaleType.CENTER);
			} else if (object instanceof SearchHashTagObject) {
				SearchHashTagObject item = (SearchHashTagObject) object;
				// Hashtags with stag 1 are drawn in the theme color and all others in black; the
				// same rule applies to TagResponseObject rows below.
				if (item.getStag() == 1) {
					viewHolder.titleTV.setTextColor(ThemeUtil.getThemeColor(context));

				} else {
					viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));
				}
				viewHolder.dpIV.clearColorFilter();
				viewHolder.titleTV.setText(item.getName());
				viewHolder.titleTV.setVisibility(View.VISIBLE);
				viewHolder.descTV.setVisibility(View.GONE);
				FrescoLoader.load(viewHolder.dpIV, null, DrawableUtils.getTagSearchIconDrawable(context), 0, ScalingUtils.ScaleType.CENTER_INSIDE);
			} else if (object instanceof TagResponseObject) {
				TagResponseObject item = (TagResponseObject) object;
				if (item.getStag() == 1) {
					viewHolder.titleTV.setTextColor(ThemeUtil.getThemeColor(context));
				} else {
					viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));
				}
				viewHolder.dpIV.clearColorFilter();
				viewHolder.titleTV.setText(item.getDisplayName());
				viewHolder.titleTV.setVisibility(View.VISIBLE);
				viewHolder.descTV.setVisibility(View.GONE);
				FrescoLoader.load(viewHolder.dpIV, null, DrawableUtils.getTagSearchIconDrawable(context), 0, ScalingUtils.ScaleType.CENTER_INSIDE);
			} else if (object instanceof SearchAutoCompleteSuggestion) {
				viewHolder.dpIV.clearColorFilter();
				SearchAutoCompleteSuggestion suggestion = (SearchAutoCompleteSuggestion) object;
				SearchAutoCompleteSuggestion.DisplayProperties properties = suggestion.getDisplayProperties();
				viewHolder.typeIV.setVisibility(View.VISIBLE);
				// The default small icon comes from the resource type; a note or file match, or a
				// comment match, replaces it.
				Drawable smallTypeDrawable = (DrawableUtils.getDrawableForResourceSmall(suggestion.getResourceType(), context));
				// With null display properties, only the small type icon's visibility and the
				// cleared filter apply, and the row's text is left unset.
				if (properties != null) {
					if (properties.isNoteFileMatch()) {
						smallTypeDrawable = (DrawableUtils.getFileIconSmall(context));
					} else if (properties.isCommentMatch()) {
						smallTypeDrawable = (DrawableUtils.getCommentIconSmall(context));
					}
					FrescoLoader.load(viewHolder.typeIV, smallTypeDrawable, 0);
					viewHolder.titleTV.setText(properties.getTitle());
					viewHolder.titleTV.setTextColor(context.getResources().getColor(R.color.black));
					viewHolder.titleTV.setVisibility(View.VISIBLE);
					// The timestamp is shown only when present; otherwise it stays hidden from the
					// earlier reset.
					if (properties.getTimestamp() != null) {
						viewHolder.timestampTV.setVisibility(View.VISIBLE);
						viewHolder.timestampTV.setText(properties.getTimestamp());
					}
					if (!TextUtils.isEmpty(properties.getBody())) {
						viewHolder.descTV.setText(properties.getBody());
						viewHolder.descTV.setVisibility(View.VISIBLE);
					} else {
						viewHolder.descTV.setVisibility(View.GONE);
					}

					final User user = properties.getUser();
					String url = null;
					if (user != null) {
						url = UserUtils.getUserImageUrl(user, null);
						if (user.isRemovedUser()) {
							viewHolder.dpIV.setColorFilter(ContextCompat.getColor(context, R.color.disabled_white_user));
						}
					}
					// The placeholder shows the user's initials when a user is attached, and
					// otherwise a drawable for the resource type while the URL is null.
					Drawable placeholder = (user != null) ? ImageUtil.getDrawableWithNameInitials(context, user) : DrawableUtils.getDrawableForResource(suggestion.getResourceType(), context);

					FrescoLoader.load(viewHolder.dpIV, url, placeholder, 1, ScalingUtils.ScaleType.FIT_CENTER);
				}

			}

			// The tag is set after every bind, so the next getView for this view can reuse the
			// holder.
			convertView.setTag(viewHolder);
		}

		return convertView;
	}

	/**
	 * Swaps to the horizontal-dots icon and, over 250 ms, slides the three action icons back to
	 * more_icon's x position. The set is rebuilt on each call because it is nulled at the end, so
	 * the slide uses the positions the views have at that moment. All state is cleared as soon as
	 * the animation starts.
	 */
	void closeTools(ContactsContract.CommonDataKinds.Callable onAnimationEnd, ViewHolder viewHolder) {

		viewHolder.more_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dot_horzental));
		if (animatorSetToolsClose == null) {
			animatorSetToolsClose = new AnimatorSet();
			AnimatorSet firstset = new AnimatorSet();

			firstset.playTogether(getSlideObjectAnimation(viewHolder.chat_icon, viewHolder.more_icon)
					, getSlideObjectAnimation(viewHolder.audio_call_icon, viewHolder.more_icon)
					, getSlideObjectAnimation(viewHolder.video_call_icon, viewHolder.more_icon)
			);


			// The empty second set adds nothing to the timing; the slide set plays alone.
			animatorSetToolsClose.playSequentially(firstset, new AnimatorSet());
		}
		animatorSetToolsClose.start();
		// The listener is attached after start() and replaces any earlier one.
		animatorSetToolsClose.removeAllListeners();
		animatorSetToolsClose.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				try {
					onAnimationEnd.notify();
				} catch (Exception e) {
				}
			}
		});
		// These flags drop immediately, so a tap during the close animation already sees the row
		// as closed.
		this.toolsOpened = false;
		animatorSetToolsClose = null;
		viewHolder.isToolOpen = false;
		openToolView = null;

	}

	/**
	 * Switches to the vertical-dots icon and slides chat, audio and video icons to the x positions
	 * of anchors three, two and one at the same time. Each call builds a new set and marks this
	 * holder as the open row.
	 */
	void openTools(float startXVideo, ViewHolder viewHolder) {

		viewHolder.more_icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dot_verticle));
		animatorSetToolsOpen = new AnimatorSet();
		AnimatorSet firstset = new AnimatorSet();

		firstset.playTogether(getSlideObjectAnimation(viewHolder.chat_icon, viewHolder.three),
				getSlideObjectAnimation(viewHolder.audio_call_icon, viewHolder.two),
				getSlideObjectAnimation(viewHolder.video_call_icon, viewHolder.one)
		);

		animatorSetToolsOpen.playSequentially(firstset);
		// The network's video-calling flag shows or hides the video and audio icons together with
		// their anchors. If login data or network settings are missing, the visibilities are left
		// as they were.
		if(LoginInformation.getCurrentLoginData()!=null&&LoginInformation.getCurrentLoginData().getNetwork_settings()!=null) {


			viewHolder.video_call_icon.setVisibility(LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled() ? View.VISIBLE : View.GONE);
			viewHolder.one.setVisibility(LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled() ? View.VISIBLE : View.GONE);
			viewHolder.audio_call_icon.setVisibility((LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled() ? View.VISIBLE : View.GONE));
			viewHolder.two.setVisibility(!LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled() ? View.GONE : View.VISIBLE);
		}
		this.toolsOpened = true;
		animatorSetToolsOpen.start();
		viewHolder.isToolOpen = true;
		openToolView = viewHolder;
	}


	/**
	 * Animates the "x" property from from's current x to to's current x in 250 ms. Both positions
	 * are read when this method is called, so they reflect the layout at that moment.
	 */
	public ObjectAnimator getSlideObjectAnimation(View from, View to) {
		return ObjectAnimator.ofPropertyValuesHolder(from,
				PropertyValuesHolder.ofFloat("x", from.getX(), to.getX())
		).setDuration(250);
	}

	/**
	 * Caches a result row's views together with the row's last bound position and whether its tool
	 * strip is open.
	 */
	private class ViewHolder {

		HighlightableTextView titleTV;

		HighlightableTextView descTV;

		SimpleDraweeView dpIV;

		SimpleDraweeView typeIV;

		TextView timestampTV;

		TextView recentTV;

		TextView recentSearchTV;

		RewardsBadgeView rewardsBadgeView;
		View chat_call_options_layout;
		ImageView
				more_icon,
				two,
				one,
				three, video_call_icon,
				audio_call_icon,
				chat_icon;
		/**
		 * Stays -1 until getView binds the holder.
		 */
		int position = -1;
		boolean isToolOpen=false;

	}

	/**
	 * Always hides the strip when a custom theme is on. For another user, it hides the strip for
	 * system, removed, inaccessible or invited users and shows it otherwise. For the logged-in
	 * user nothing is set, so the strip stays hidden from getView's reset.
	 */
	private void showMoreLayout(View chat_call_options_layout, User user) {
		if (!LoginInformation.getCurrentLoginData().isCustom_theme_enabled()) {
			if (!user.getUserId().equals(LoginInformation.getCurrentLoginData().getUser().getUserId()))
				if (user.getUserType().equals("system")
						|| user == null
						|| user.isRemovedUser()
						|| user.isAccessible() == false
						|| user.isInvitedUser()) {
					chat_call_options_layout.setVisibility(View.GONE);
				} else {
					chat_call_options_layout.setVisibility(View.VISIBLE);
				}
		} else {
			chat_call_options_layout.setVisibility(View.GONE);
		}
	}


	/**
	 * Replaces the non-trending rows and asks the list to refresh; trending mode still shows
	 * recentArrayList instead.
	 */
	public void setRecentSearches(List<Object> recentSearchData) {
		this.currentSearchData.clear();
		this.currentSearchData.addAll(recentSearchData);
		notifyDataSetChanged();
	}

	/**
	 * Runs once per newly inflated holder, applying fonts and wiring the more, chat, audio and
	 * video buttons.
	 */
	private void applyStyles(ViewHolder viewHolder) {
		StylesConfig.applyListViewSectionHeaderSyle(viewHolder.recentTV);
		StylesConfig.applyRegularLargeFont(viewHolder.titleTV);
		StylesConfig.applyRegularLargeFont(viewHolder.recentSearchTV);
		StylesConfig.applySmallFont(viewHolder.descTV);
		StylesConfig.applySmallestFont(viewHolder.timestampTV);
		viewHolder.more_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float startXVideo = viewHolder.video_call_icon.getY();


				// First tap ever: open. While an open animation runs, taps are ignored. Tapping
				// the open row closes it. Tapping a different row closes the open row first and
				// then opens this one.
				if (animatorSetToolsOpen == null) {
					openTools(startXVideo, viewHolder);
				} else {
					if (animatorSetToolsOpen.isRunning()) {
						return;
					}

					if (viewHolder.isToolOpen) {
						closeTools(null, viewHolder);
					} else {
						if(openToolView!=null) {
							closeTools(null, openToolView);
						}
						openTools(startXVideo, viewHolder);
					}
				}
			}
		});

		// Takes the user from a user-filter query or a User row, starts a chat with that user and
		// shows the chat window in the current tab; other row kinds do nothing.
		viewHolder.chat_icon.setOnClickListener(v -> {
			User user = null;

			if (getItem(viewHolder.position) instanceof SearchQuery) {
				SearchQuery searchQuery = (SearchQuery) getItem(viewHolder.position);
				if (searchQuery.isJustFromUserFilter()) {
					user = searchQuery.getUserForJustUserFilter();
				}
			}
			if (getItem(viewHolder.position) instanceof User) {
				user = (User) getItem(viewHolder.position);
			}

			if (user != null
					&& ConvoInstanceFactory.getInstance() != null
					&& ConvoInstanceFactory.getInstance().getChatManager() != null) {
				Chat chat = ConvoInstanceFactory.getInstance().getChatManager().startChatWithUser(user);
				ChatWindowFragment chatFrag = new ChatWindowFragment();
				chatFrag.setChatorUserId(chat.getChatId(), false);
				ConvoMain.addAndShowFragmentInCurrentTab(chatFrag);
			}
		});

		// Needs a user and a connected chat manager; otherwise, including when the row has no
		// user, the not-connected dialog is shown.
		viewHolder.audio_call_icon.setOnClickListener(v -> {
			User user = null;

			if (getItem(viewHolder.position) instanceof SearchQuery) {
				SearchQuery searchQuery = (SearchQuery) getItem(viewHolder.position);
				if (searchQuery.isJustFromUserFilter()) {
					user = searchQuery.getUserForJustUserFilter();
				}
			}
			if (getItem(viewHolder.position) instanceof User) {
				user = (User) getItem(viewHolder.position);
			}

			final ChatManager chatManager = ConvoInstanceFactory.getInstance(context).getChatManager();
			if (user != null && chatManager != null && chatManager.isConnected()) {

				// With calling enabled, starts an audio call and disables the button for 10000 ms,
				// so further taps in that window start no second call; with calling disabled, the
				// feature dialog appears instead.
				if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().is_video_audio_calling_enabled()) {
					Chat chat = chatManager.startChatWithUser(user);
					ConvoMain.startCallActivity(user, chat, false);
					viewHolder.audio_call_icon.setEnabled(false);
					new Handler().postDelayed(() -> viewHolder.audio_call_icon.setEnabled(true), 10000);
				} else {
					DialogsUtil.showVideoFeatureDialouge(context, false);
				}

			} else {
				DialogsUtil.notConnectedDialog(context);
			}
		});
		/**
		 * Video Chat Icon on click
		 */
		viewHolder.video_call_icon.setOnClickListener(v -> {
			// Same flow as the audio button, but starts a video call, and a row with no user does
			// nothing at all instead of showing a dialog.
			User user = null;

			if (getItem(viewHolder.position) instanceof SearchQuery) {
				SearchQuery searchQuery = (SearchQuery) getItem(viewHolder.position);
				if (searchQuery.isJustFromUserFilter()) {
					user = searchQuery.getUserForJustUserFilter();
				}
			}
			if (getItem(viewHolder.position) instanceof User) {
				user = (User) getItem(viewHolder.position);
			}
			if (user != null) {
				final ChatManager chatManager = ConvoInstanceFactory.getInstance(context).getChatManager();
				if (chatManager != null && chatManager.isConnected()) {

					if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().is_video_audio_calling_enabled()) {
						Chat chat = chatManager.startChatWithUser(user);
						ConvoMain.startCallActivity(user, chat, true);
						viewHolder.video_call_icon.setEnabled(false);
						new Handler().postDelayed(() -> viewHolder.video_call_icon.setEnabled(true), 10000);
					} else {
						DialogsUtil.showVideoFeatureDialouge(context, false);
					}

				} else {
					DialogsUtil.notConnectedDialog(context);
				}
			}

		});

	}

	/**
	 * Only when the awards feature is on does this method show the badge view; otherwise the view
	 * stays hidden from getView's reset. Each award becomes a badge with a title, an icon and a
	 * date, and the assigned timestamp is parsed with Long.parseLong, which throws on non-numeric
	 * text.
	 */
	private void showRewardView(RewardsBadgeView rewardsBadgeView, User userFIlterToAdd) {
		if (LoginInformation.getCurrentLoginData().getNetwork_settings().Is_awards_feature_enabled()) {

			rewardsBadgeView.setVisibility(View.VISIBLE);
			ArrayList<RewardsBadge> badgeList = new ArrayList<>();

			if (userFIlterToAdd != null) {
				for (AccountRewardsData awardsData : userFIlterToAdd.getAwardsArray()) {
					badgeList.add(new RewardsBadge(
							ConvoInstanceFactory.getInstance(context).getUserManager().getUserRewardTitle(awardsData.getAward_id()),
							FileUtils.getAwardIcon(awardsData.getAwardId()),
							TimeUtils.getRewardAssignDate(Long.parseLong(awardsData.getAssigned_timestamp())),
							userFIlterToAdd.getUserId()));
				}
			}
			rewardsBadgeView.setBadgesList(badgeList);
			rewardsBadgeView.setEnableToolTip(false);

			// More than five badges caps the visible count at 4, for example 6 badges show 4; five
			// or fewer allow up to 5.
			if (badgeList.size() > 5) {
				rewardsBadgeView.setMaxVisibleBadges(4);
			} else {
				rewardsBadgeView.setMaxVisibleBadges(5);
			}

			// Tablets get a count text size of 5dp converted to pixels; other devices keep the
			// view's default.
			if (DeviceUtils.isTablet()) {
				rewardsBadgeView.setCountTextSize(UIUtils.dpToPx(5));
			}


		}
	}

}
