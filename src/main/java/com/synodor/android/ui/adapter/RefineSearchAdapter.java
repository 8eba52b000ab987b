/*
 * Builds the rows of a refine-search filter list from fixed view-type constants rather than from a
 * data list. getView turns each list position into a view type, and that type picks the row's
 * label, icons and layout: section headers, From/To/date rows that show a chosen value as a pill,
 * file-type rows that can carry a tick, and an optional include-chats toggle. The chosen filter
 * values live in a map keyed by SearchQueryItem.Type that the adapter shares with whoever built
 * it. Closing a pill removes the entry from that map and fires the update callback. Labels and
 * icons are built once in the constructor, so whether a chats row exists is decided at that point.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.listeners.AdapterSelectedDataUpdateCallback;
import com.synodor.android.listeners.OnCustomEventListener;
import com.synodor.android.model.search.SearchDate;
import com.synodor.android.model.search.SearchFile;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.widget.PillBox;
import com.synodor.android.ui.widget.PillContainer;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;

import java.util.HashMap;
import java.util.Map;

public class RefineSearchAdapter extends BaseAdapter {

	public static String LOG_TAG = RefineSearchAdapter.class.getName();

	Context context;
	/**
	 * -1 means no row is checked, because no list position is negative. getView and isChecked
	 * compare this value against list positions.
	 */
	private int checkedRowPosition = -1;
	/**
	 * updateSelectedItems sets this to true. While it is true, getCheckedRowPosition can shift the
	 * stored value by one so that it matches the expanded layout.
	 */
	public boolean selectionUpdatedFromSerach = false;

	public void setAdapterSelectedDataUpdateCallback(AdapterSelectedDataUpdateCallback cb) {
		this.selectedDataUpdateCallback = cb;
	}

	/**
	 * When the flag is set and isSearch is true, values above 11 drop by one. Expanded, view type
	 * t from 13 upward sits at list position t-1, so a stored 14 (PDFs) becomes 13, its row
	 * position. Values up to 11 sit at the same position in both layouts and are returned
	 * unchanged.
	 */
	public int getCheckedRowPosition(boolean isSearch) {
		if (selectionUpdatedFromSerach && isSearch) {
			return checkedRowPosition > 11 ? checkedRowPosition - 1 : checkedRowPosition;
		}
		return checkedRowPosition;
	}

	public boolean isChecked(int position) {
		if (position == checkedRowPosition)
			return true;
		else
			return false;
	}

	public void setCheckedRowPosition(int checkedRowPosition) {
		this.checkedRowPosition = checkedRowPosition;
	}

	/**
	 * View-type constants. Below 12, a type equals its list position in both layouts; getView
	 * derives the types for later positions. Type 19 never gets a label, so it renders as an empty
	 * header. Type 20 has a label only when chat is enabled.
	 */
	public static final int VIEW_TYPE_WHO = 	 	0;
	public static final int SUB_VIEW_TYPE_WHO_FROM= 1;
	public static final int SUB_VIEW_TYPE_WHO_TO= 	2;
	public static final int VIEW_TYPE_WHEN=		 	3;
	public static final int SUB_VIEW_TYPE_WHEN_DATE= 	4;
	public static final int VIEW_TYPE_WHAT=		 	5;
	public static final int SUB_VIEW_TYPE_WHAT_ALL_POSTS= 	6;
	public static final int SUB_VIEW_TYPE_WHAT_ANY_ATTACHMENTS=7;
	public static final int SUB_VIEW_TYPE_WHAT_IMAGES	 	=8;
	public static final int SUB_VIEW_TYPE_VIDEOS 			= 9;
	public static final int SUB_VIEW_TYPE_AUDIOS 			=10;
	public static final int SUB_VIEW_TYPE_WHAT_LINKS	 	=11;
	public static final int SUB_VIEW_TYPE_WHAT_SEE_MORE	=12;
	public static final int SUB_VIEW_TYPE_WHAT_DRAFTS	=13;
	public static final int SUB_VIEW_TYPE_WHAT_PDFs	=14;
	public static final int SUB_VIEW_TYPE_WHAT_DOCUMENTS	=15;
	public static final int SUB_VIEW_TYPE_WHAT_PRESENTATIONS	=16;
	public static final int SUB_VIEW_TYPE_WHAT_SPREAD_SHEETS =17;
	public static final int SUB_VIEW_TYPE_WHAT_SEE_LESS		=18;
	public static final int VIEW_TYPE_INCLUDE		=19;
	public static final int SUB_VIEW_TYPE_INCLUDE_CHATS = 20;

	/**
	 * Keys are view types and values are row labels. Its size, 19 or 20, is what getCount works
	 * from.
	 */
	HashMap<Integer, String> viewTypesStrings;
	/**
	 * The grey map holds drawable resource ids and the blue map holds theme-tinted drawables
	 * prepared once. Both have entries only for the eleven file-type rows, so headers, person
	 * rows, See more and See less get no icon.
	 */
	private Map<Integer, Integer> greyTypeIconIds;
	private Map<Integer, Drawable> blueTypeIconIds;

	private boolean isStartEndDatePresent= false;
	SearchQueryItem searchQueryItem;
	private boolean filesAdded = false;
	private boolean chatsIncluded = false;
	public boolean isMoreFilesVisible = false;
	private boolean hasData = false;
	private AdapterSelectedDataUpdateCallback selectedDataUpdateCallback;

	public boolean isStartEndDatePresent() {
		return isStartEndDatePresent;
	}

	public void setStartEndDatePresent(boolean isStartEndDatePresent) {
		this.isStartEndDatePresent = isStartEndDatePresent;
	}

	public void setSearchQueryItem(SearchQueryItem sqi){
		searchQueryItem= sqi;
	}

	public boolean isChatsIncluded() {
		return chatsIncluded;
	}

	public void setFilesAdded(boolean filesAdded) {
		this.filesAdded = filesAdded;
	}

	public void setChatsIncluded(boolean chatsIncluded) {
		this.chatsIncluded = chatsIncluded;
	}

	public void setMoreFilesVisible(boolean moreFilesVisible) {
		isMoreFilesVisible = moreFilesVisible;
	}

	public boolean isMoreFilesVisible() {
		return isMoreFilesVisible;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	/**
	 * Replaces any earlier value of the same type in the shared map and turns on the position
	 * shift. It does not redraw the list itself.
	 */
	public void updateSelectedItems(SearchQueryItem.Type type, SearchQueryItem item) {
		selectedItemsMap.put(type, item);
		selectionUpdatedFromSerach = true;
	}

	private Map<SearchQueryItem.Type, Object> selectedItemsMap;

	/**
	 * The map is kept by reference, not copied, so removals made here through a pill's cross are
	 * visible to the caller. context must be assigned before setBlueTypeIconIds runs, because that
	 * method loads and tints drawables through it.
	 */
	public RefineSearchAdapter(Context context, HashMap<SearchQueryItem.Type, Object> selectedDataMap) {

		this.context = context;
		this.selectedItemsMap = selectedDataMap;
		setViewTypesStrings();
		setGreyTypeIconIds();
		setBlueTypeIconIds();
	}

	@Override
	public int getCount() {
		// Expanded, count is the number of labels: 19, or 20 when chats are enabled. Collapsed,
		// the six rows 13 to 18 are hidden and See more is shown, so it is five fewer.
		if (viewTypesStrings == null){
			return 0;
		}
		if (!isMoreFilesVisible){
			return viewTypesStrings.size() - 5;
		}else {
			return viewTypesStrings.size();
		}
	}

	/**
	 * Rows have no backing objects. Everything a row shows comes from its position, the flags and
	 * the selected-items map.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private static class ViewHolder
	{

		LayoutInflater layoutInflater;
		RelativeLayout filterRowSearchLayout;
		ImageView nextFragmentImageButton;
		TextView staticTextTextView;
		TextView valueTextView;
		TextView anyTextTextView;
		TextView refineViewSearchTitleText;
		ImageButton cancelBtn;
		PillContainer pillContainer;
		ImageView chatsIncludedSearchBtn;
		ImageView fileCheckItemCheckBox;
		ImageView fileTypeIcon;
		View refineSearchEmptyView;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		final ViewHolder viewHolder;

		// A new row is inflated and its views are looked up once, then the holder is stored in the
		// tag. A recycled row reads the holder back and skips the lookups.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_refine_base_row, null, false);

			viewHolder.filterRowSearchLayout= convertView.findViewById(R.id. filterRowSearch);
			viewHolder.refineSearchEmptyView =  convertView.findViewById(R.id.empty_refine_search_view);
			viewHolder.nextFragmentImageButton=convertView.findViewById(R.id. forward_btn_Search);
			viewHolder.staticTextTextView=convertView.findViewById(R.id.category_textview_search);
			viewHolder.pillContainer = convertView.findViewById(R.id.search_pill_container1);
			viewHolder.anyTextTextView=convertView.findViewById(R.id. anyTextViewSearch);
			viewHolder.anyTextTextView.setTypeface(FontsUtil.getTypeFace(this.context, FontsUtil.Font.SourceSansProReg));
			viewHolder.chatsIncludedSearchBtn =  convertView.findViewById(R.id.chats_included_search_button);
			viewHolder.refineViewSearchTitleText=convertView.findViewById(R.id. refine_view_search_title_text);
			viewHolder.fileCheckItemCheckBox  = convertView.findViewById(R.id.check_search_iv);
			viewHolder.fileTypeIcon  = convertView.findViewById(R.id.file_item_icon);
			viewHolder.staticTextTextView.setTypeface(FontsUtil.getTypeFace(this.context, FontsUtil.Font.SourceSansProReg));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Resets the text colour on every bind. Grey-icon rows and ticked rows change it, and a
		// recycled view would otherwise keep another row's colour.
		viewHolder.staticTextTextView.setTextColor(convertView.getResources().getColor(R.color.to_from_date_static_text_filter_view_text_color));
		StylesConfig.applyRegularLargeFont(viewHolder.refineViewSearchTitleText);

		viewHolder.pillContainer.setClickable(true);

		// Hides every optional part and clears the icons before the switch. This way only what the
		// current type turns back on is visible, whatever row this view showed before.
		viewHolder.filterRowSearchLayout.setVisibility(View.GONE);
		viewHolder.refineViewSearchTitleText.setVisibility(View.GONE);
		viewHolder.anyTextTextView.setVisibility(View.GONE);
		viewHolder.nextFragmentImageButton.setVisibility(View.GONE);
		viewHolder.chatsIncludedSearchBtn.setVisibility(View.GONE);
		viewHolder.fileCheckItemCheckBox.setVisibility(View.GONE);
		viewHolder.fileCheckItemCheckBox.setImageDrawable(null);
		viewHolder.fileTypeIcon.setVisibility(View.GONE);
		viewHolder.fileTypeIcon.setImageDrawable(null);
		int VIEW_TYPE;
		// Restores the default placeholder, because the date row overwrites it with "Any date".
		viewHolder.anyTextTextView.setText("Anyone");

		// Map the list position to a view type, skipping the extra file types while they are collapsed
		if(!isMoreFilesVisible )
			VIEW_TYPE = position>12 ? position+6 : position;
		else
			VIEW_TYPE = isMoreFilesVisible && position >= 12 ? position+1 : position;

		// File-type rows get their grey icon and the greyed text colour. Rows with no entry keep
		// the colour set above.
		if(greyTypeIconIds!=null){
			if(greyTypeIconIds.get(VIEW_TYPE) !=null) {
				viewHolder.fileTypeIcon.setVisibility(View.VISIBLE);
				viewHolder.fileTypeIcon.setImageDrawable(convertView.getResources().getDrawable(greyTypeIconIds.get(VIEW_TYPE)));
				viewHolder.staticTextTextView.setTextColor(convertView.getResources().getColor(R.color.not_selected_attachement_text_color_filter_view));
			}
		}

		// Worked mapping: collapsed, position 13 becomes type 19 and position 14 becomes type 20.
		// Expanded, position 12 becomes 13 (Drafts) and position 18 becomes 19. Type 19 has no
		// label, so both text views get null, which TextView shows as empty text.
		viewHolder.refineViewSearchTitleText.setText(viewTypesStrings.get(VIEW_TYPE));
		viewHolder.staticTextTextView.setText(viewTypesStrings.get(VIEW_TYPE));


		StylesConfig.applyRegularFont(viewHolder.refineViewSearchTitleText);
		StylesConfig.applyRegularFont(viewHolder.staticTextTextView);

		switch (VIEW_TYPE) {
			case VIEW_TYPE_WHO:
			case VIEW_TYPE_WHEN:
			case VIEW_TYPE_WHAT:
			case VIEW_TYPE_INCLUDE:
				viewHolder.filterRowSearchLayout.setVisibility(View.GONE);
				viewHolder.refineViewSearchTitleText.setVisibility(View.VISIBLE);
				if(VIEW_TYPE == VIEW_TYPE_INCLUDE){
					// TextView.setHeight takes pixels. The include header is 40 px tall and the
					// other headers are 60 px.
					viewHolder.refineViewSearchTitleText.setHeight(40);
				}else {
					viewHolder.refineViewSearchTitleText.setHeight(60);
				}

				break;

			// Person rows show the "Anyone" placeholder. The pill step below hides it when a value
			// is selected.
			case SUB_VIEW_TYPE_WHO_FROM:
			case SUB_VIEW_TYPE_WHO_TO:
				viewHolder.filterRowSearchLayout.setVisibility(View.VISIBLE);
				viewHolder.refineViewSearchTitleText.setVisibility(View.GONE);
				viewHolder.anyTextTextView.setVisibility(View.VISIBLE);
				break;

			// The date row reuses the placeholder view with its own text and adds the forward
			// arrow.
			case SUB_VIEW_TYPE_WHEN_DATE:
				viewHolder.anyTextTextView.setText("Any date");
				viewHolder.anyTextTextView.setVisibility(View.VISIBLE);
				viewHolder.nextFragmentImageButton.setVisibility(View.VISIBLE);
				viewHolder.filterRowSearchLayout.setVisibility(View.VISIBLE);
				viewHolder.refineViewSearchTitleText.setVisibility(View.GONE);
				break;

			case SUB_VIEW_TYPE_WHAT_ALL_POSTS:
			case SUB_VIEW_TYPE_WHAT_IMAGES:
			case SUB_VIEW_TYPE_VIDEOS:
			case SUB_VIEW_TYPE_AUDIOS:
			case SUB_VIEW_TYPE_WHAT_ANY_ATTACHMENTS:
			case SUB_VIEW_TYPE_WHAT_PDFs:
			case SUB_VIEW_TYPE_WHAT_LINKS:
			case SUB_VIEW_TYPE_WHAT_DOCUMENTS:
			case SUB_VIEW_TYPE_WHAT_PRESENTATIONS:
			case SUB_VIEW_TYPE_WHAT_SPREAD_SHEETS:
			case SUB_VIEW_TYPE_WHAT_DRAFTS:
			case SUB_VIEW_TYPE_WHAT_SEE_MORE:
			case SUB_VIEW_TYPE_WHAT_SEE_LESS:
				// isMoreFilesVisible is passed as isSearch, so the one-step shift applies only in
				// the expanded layout. The checked row gets a tick, the theme text colour and,
				// where one exists, the blue icon in place of the grey one set earlier.
				if(position == getCheckedRowPosition(isMoreFilesVisible)){
					viewHolder.fileCheckItemCheckBox.setVisibility(View.VISIBLE);
					viewHolder.fileCheckItemCheckBox.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context,R.drawable.tick)));
					viewHolder.staticTextTextView.setTextColor(ThemeUtil.getTextColor(context));
					Log.d(LOG_TAG,"VIEW_TYPE="+VIEW_TYPE);
					Log.d(LOG_TAG,"type="+blueTypeIconIds.get(VIEW_TYPE));
					if(blueTypeIconIds.get(VIEW_TYPE)!=null)
						viewHolder.fileTypeIcon.setImageDrawable(blueTypeIconIds.get(VIEW_TYPE));
				}
				viewHolder.filterRowSearchLayout.setVisibility(View.VISIBLE);
				viewHolder.refineViewSearchTitleText.setVisibility(View.GONE);
				break;

			case  SUB_VIEW_TYPE_INCLUDE_CHATS:
				// The chat setting is read on every bind, while the row itself exists only if chat
				// was enabled when the labels were built. If login data or network settings are
				// null, the toggle stays hidden from the reset above.
				if(LoginInformation.getCurrentLoginData() !=null && LoginInformation.getCurrentLoginData().getNetwork_settings()!=null) {
					if(LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_chat_enabled()) {
						viewHolder.chatsIncludedSearchBtn.setVisibility(View.VISIBLE);
						viewHolder.filterRowSearchLayout.setVisibility(View.VISIBLE);
						viewHolder.refineViewSearchTitleText.setVisibility(View.GONE);
						// The selected state and the background both follow chatsIncluded: a
						// tinted check when true, an empty grey circle when false.
						viewHolder.chatsIncludedSearchBtn.setSelected(chatsIncluded);
						if(chatsIncluded)
							viewHolder.chatsIncludedSearchBtn.setBackground(ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.check_blue_hollow)));
						else
							viewHolder.chatsIncludedSearchBtn.setBackground(ContextCompat.getDrawable(context,R.drawable.circle_empty_grey));
					}
				}
				if(LoginInformation.getCurrentLoginData() !=null && LoginInformation.getCurrentLoginData().getNetwork_settings()!=null) {
					if (!LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_chat_enabled()) {
						viewHolder.chatsIncludedSearchBtn.setVisibility(View.GONE);
					}
				}
				break;
		}
		// Clears pills first, because a recycled container may still hold a pill from another row.
		viewHolder.pillContainer.removeAllPills();
		// Only the From, To and date rows show pills; file rows mark their choice with the tick
		// instead.
		if((VIEW_TYPE == (SUB_VIEW_TYPE_WHO_TO) ||VIEW_TYPE == (SUB_VIEW_TYPE_WHO_FROM) || VIEW_TYPE == (SUB_VIEW_TYPE_WHO_FROM) ||  VIEW_TYPE == (SUB_VIEW_TYPE_WHEN_DATE))){

			// getRowType is given the position, which works here because these rows (1, 2, 4) have
			// position equal to view type in both layouts. A missing key or a null value leaves
			// the placeholder showing.
			if((selectedItemsMap!=null) && (selectedItemsMap.containsKey(getRowType(position)) && selectedItemsMap.get(getRowType(position)) !=null)){
				viewHolder.pillContainer.removeAllPills();
				// A date whose range is Any gets no pill, so "Any date" stays visible. The casts
				// require the Date entry to be a SearchQueryItem holding a SearchDate; any other
				// object throws ClassCastException.
				if(viewHolder.pillContainer.getPillsCount() ==0 && (!getRowType(position).equals(SearchQueryItem.Type.Date)|| !((SearchDate)((SearchQueryItem)selectedItemsMap.get(getRowType(position))).getDataObject()).getRange().equals(SearchDate.Range.Any))
						&& (!getRowType(position).equals(SearchQueryItem.Type.File)|| !((SearchFile)((SearchQueryItem)selectedItemsMap.get(getRowType(position))).getDataObject()).getType().equals(SearchFile.Type.AllPosts))){
					viewHolder.pillContainer.addPill(selectedItemsMap.get(getRowType(position)));
					viewHolder.anyTextTextView.setVisibility(View.GONE);

				}
			}
		}

		// The listener is replaced on every bind, so the position and holder it captures always
		// belong to the row currently shown in this view.
		viewHolder.pillContainer.setPillContainerListener(new PillContainer.PillContainerListener() {

			@Override
			public void onPillDataChanged() {

			}

			@Override
			public void onPillCrossPress(Object pillData, PillBox.PillType pillType) {
				// Removes the entry from the shared map, notifies the callback if one is set, and
				// shows the placeholder again. The list is not redrawn here.
				selectedItemsMap.remove(getRowType(position));
				if (selectedDataUpdateCallback != null) {
					selectedDataUpdateCallback.onSelectedDataUpdated();
				}
				viewHolder.anyTextTextView.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPillClick(Object pillData, PillBox.PillType pillType) {

			}

			@Override
			public void onSearchPressed() {


			}

			@Override
			public void onPillContainerClick() {

			}
		});


		return convertView;
	}

	/**
	 * True only for position 11 while expanded; position 11 is the Links row in both layouts.
	 */
	public boolean isLinkAtPosition(int position){
		return (position == 11 && isMoreFilesVisible);
	}

	/**
	 * The switch uses view-type constants but receives a position. The two agree for 1, 2 and 4,
	 * which map to From, To and Date. Every other value, including file rows and headers, returns
	 * null.
	 */
	public SearchQueryItem.Type getRowType(int position){
		switch (position){
			case SUB_VIEW_TYPE_WHO_FROM:
				return SearchQueryItem.Type.From;

			case SUB_VIEW_TYPE_WHO_TO:
				return SearchQueryItem.Type.To;
			case SUB_VIEW_TYPE_WHEN_DATE:
				return SearchQueryItem.Type.Date;
		}
		return null;
	}

	/**
	 * Puts 19 labels under keys 0 to 18. Key 19 is never filled, and key 20 is added only when
	 * login data reports chat enabled at construction, which makes the map size 19 or 20.
	 */
	private void setViewTypesStrings(){
		viewTypesStrings = new HashMap<>();
		viewTypesStrings.put(VIEW_TYPE_WHO, "WHO");
		viewTypesStrings.put(VIEW_TYPE_WHAT, "WHAT");
		viewTypesStrings.put(VIEW_TYPE_WHEN, "WHEN");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHO_FROM, "From:");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHO_TO, "To:");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHEN_DATE, "Before:");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_ALL_POSTS, "All posts");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_ANY_ATTACHMENTS, "Any attachments");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_IMAGES, "Images");
		viewTypesStrings.put(SUB_VIEW_TYPE_VIDEOS, "Videos");
		viewTypesStrings.put(SUB_VIEW_TYPE_AUDIOS, "Audios");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_PDFs, "PDFs");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_SEE_MORE, "See more...");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_LINKS, "Links");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_DOCUMENTS, "Documents");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_PRESENTATIONS, "Presentations");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_SPREAD_SHEETS, "Spreadsheets");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_SEE_LESS, "See less...");
		viewTypesStrings.put(SUB_VIEW_TYPE_WHAT_DRAFTS, "Drafts");
		if(LoginInformation.getCurrentLoginData() !=null && LoginInformation.getCurrentLoginData().getNetwork_settings()!=null){
			if(LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_chat_enabled())
				viewTypesStrings.put(SUB_VIEW_TYPE_INCLUDE_CHATS, "Include chats in search");
		}
	}

	private void setGreyTypeIconIds(){
		greyTypeIconIds = new HashMap<>();
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_ALL_POSTS, R.drawable.darkgrey__postsmall);
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_ANY_ATTACHMENTS, R.drawable.darkgrey__attachmentsmall );
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_IMAGES, R.drawable.darkgrey__imagesmall);
		greyTypeIconIds.put(SUB_VIEW_TYPE_VIDEOS, R.drawable.refine_search_video_grey);
		greyTypeIconIds.put(SUB_VIEW_TYPE_AUDIOS, R.drawable.ic_audios_search_darkgrey);
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_PDFs , R.drawable.darkgrey__pdf_small );
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_LINKS	, R.drawable.darkgrey__linksmall);
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_DOCUMENTS	, R.drawable.darkgrey__doc_small);
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_PRESENTATIONS	, R.drawable.darkgrey__ppt_small);
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_SPREAD_SHEETS	, R.drawable.darkgrey__xls_small);
		greyTypeIconIds.put(SUB_VIEW_TYPE_WHAT_DRAFTS	, R.drawable.ic_draft_small_dark);
	}

	/**
	 * Each drawable is loaded through ContextCompat and tinted by ThemeUtil once, here. getView
	 * reuses these same instances for every ticked row.
	 */
	private void setBlueTypeIconIds(){
		blueTypeIconIds = new HashMap<>();
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_ALL_POSTS,  ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.blue__postsmall)));
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_ANY_ATTACHMENTS, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.blue__attachmentsmall )));
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_IMAGES, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.blue__imagesmall)));
		blueTypeIconIds.put(SUB_VIEW_TYPE_VIDEOS, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.refine_search_video_blue)));
		blueTypeIconIds.put(SUB_VIEW_TYPE_AUDIOS, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.ic_audio_search_blue)));
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_PDFs , ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.blue__pdf_small )));
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_LINKS	, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.blue__linksmall)));
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_DOCUMENTS	, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.blue__doc_small)));
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_PRESENTATIONS	, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.blue__ppt_small)));
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_SPREAD_SHEETS	, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.blue__xls_small)));
		blueTypeIconIds.put(SUB_VIEW_TYPE_WHAT_DRAFTS	, ThemeUtil.getDrawableColor(context,ContextCompat.getDrawable(context,R.drawable.ic_draft_small_dark)));

	}

	private void setIconFileTypes(int VIEW_TYPE){

	}

	/**
	 * Returns the file type's view-type value, not a list position. Below 12 the two are equal.
	 * Expanded, a value of 13 or more sits one position lower; for example Drafts returns 13 and
	 * shows at position 12, which getCheckedRowPosition corrects when its flag is set. Collapsed,
	 * types 13 to 17 are not shown at all. A null type throws NullPointerException in the enum
	 * switch.
	 */
	public int getPositionFromFileType(SearchFile.Type type){
		switch (type){
			case AnyAttachments:return 7;
			case Images:return 8;
			case Videos:return 9;
			case Audios:return 10;
			case Links:return 11;
			case PDFs:return 14;
			case Documents:return 15;
			case Presentations:return 16;
			case SpreadSheets:return 17;
			case Drafts:return 13;
		}
		// AllPosts, and any type without a case above, falls back to 6, the All posts row.
		return 6;
	}

	private OnCustomEventListener mListener;

	public void setCustomEventListener(OnCustomEventListener mListener)
	{
		this.mListener=mListener;
	}
}
