/*
 * Lets the user pick one day to use as a search filter, storing it on the SearchQueryItem it was
 * given. setSearchQueryDataObject must run before onCreateView, which reads the item. Apply needs
 * setSearchedQueryDataObjectListener too. The view opens on a restored date, or on today, and is
 * capped at the current moment. Picker changes update the label and startDate as they happen.
 * Apply stores a SearchDate whose start and end are that same day, passes the item to the listener
 * and closes. Cancel clears the item's data object and closes.
 */
package com.synodor.android.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.model.search.SearchDate;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class DateSearchFragment extends ConvoBaseFragment implements
		DatePickerDialog.OnDateSetListener {
	private String LOG_TAG = (this.getClass().getName().toString());
	private String currentSelectedTabTag = "VIEW_SEARCH";
	/**
	 * The item being edited. onCreateView dereferences it, and the apply and cancel handlers
	 * overwrite its data object.
	 */
	SearchQueryItem searchQueryItem;
	int savedIndex = -1;
	private ConvoMain.SearchedQueryDataObjectListener searchedQueryDataObjectListener;

	private ImageView dateSearchCancelBtn;
	private Button dateSearchApplyBtn;
	private RelativeLayout dateViewSearchTitleBar;
	private TextView dateSelectedText;
	private DatePicker datePicker;

	/**
	 * Every assignment in this class sets endDate equal to startDate, so the search always covers
	 * a single day.
	 */
	public Date startDate, endDate;
	public String startOrEndDate = "Start";
	public SearchDate searchDate;

	public DateSearchFragment() {
		super();
	}

	public void setSearchQueryDataObject(SearchQueryItem searchQueryItem,
			int savedIndex) {
		this.searchQueryItem = searchQueryItem;
		this.savedIndex = savedIndex;
	}

	public void setSearchedQueryDataObjectListener(
			ConvoMain.SearchedQueryDataObjectListener searchedQueryDataObjectListener) {
		this.searchedQueryDataObjectListener = searchedQueryDataObjectListener;
	}

	@Override
	public boolean isBottomBarAllowed() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back closes through finish() without touching searchQueryItem, so whatever data object
		// it already held is kept.
		finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.date_search_fragment, container,
				false);

		dateSelectedText = v.findViewById(R.id.date_selected_textview);
		dateViewSearchTitleBar = v.findViewById(R.id.date_view_search_title_bar);
		dateSearchCancelBtn = v.findViewById(R.id.date_search_cancel_btn);
		dateSearchApplyBtn = v.findViewById(R.id.apply_btn_date_search1);
		datePicker = v.findViewById(R.id.test_date_picker);

		dateViewSearchTitleBar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
		StylesConfig.applyRegularHeaderFont(dateSearchApplyBtn);
			
		final Calendar c = Calendar.getInstance();
		searchDate = new SearchDate();
		// true when a previously searched date is restored
		boolean previousDateRestored = false;
		// Restoring needs two levels. The item's data object must itself be a SearchQueryItem
		// whose data object is a SearchDate. Only that SearchDate's start date is read; anything
		// else falls back to the current time.
		if (searchQueryItem.getDataObject() instanceof SearchQueryItem
				&& ((SearchQueryItem)searchQueryItem.getDataObject()).getDataObject() instanceof SearchDate) {
			startDate = ((SearchDate)((SearchQueryItem)searchQueryItem.getDataObject()).getDataObject()).getStartDate();
			previousDateRestored = true;
		}
		else {
			startDate = new Date(c.getTimeInMillis());
		}
		endDate = startDate;
		dateSearchApplyBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// DatePicker months are zero-based, so 1 is added for display: month index 11 and
				// day 5 show as "12/5/" followed by the year.
				dateSelectedText.setText(datePicker.getMonth() + 1 + "/"							 
						+ datePicker.getDayOfMonth() + "/" + datePicker.getYear());
				datePicker.clearFocus();
				startDate = TimeUtils.getDateFromYearMonthDay(datePicker.getYear(), 
						datePicker.getMonth(), datePicker.getDayOfMonth());
				endDate = startDate;
				// If TimeUtils yields no date, the item's data object is cleared and the screen
				// closes, as a cancel would, instead of applying.
				if (startDate == null) {
					searchQueryItem.setDataObject(null);
					onBackPressed();
				} else {
					moveToRefineView();
				}
				// Runs after either branch, so the keyboard is hidden even though the fragment has
				// already asked to close.
				ConvoMain.context.hideKeyboard();
			}
		});

		dateSearchCancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				searchQueryItem.setDataObject(null);
				onBackPressed();
			}
		});
		
		Calendar mcalendar = Calendar.getInstance();
		Date dt = new Date();    

		// Capping at the current moment stops future days from being chosen.
		datePicker.setMaxDate(dt.getTime());

		int year, month, day;
		// Calendar.MONTH is zero-based like DatePicker's month. It is passed to init unchanged and
		// gets 1 added only for the label.
		if(previousDateRestored){
			mcalendar.setTime(startDate);	
			year = mcalendar.get(Calendar.YEAR);
			day = mcalendar.get(Calendar.DATE);
			month = mcalendar.get(Calendar.MONTH);

			dateSelectedText.setText(month + 1 + "/" + day + "/" + year);
		} else {
			mcalendar.setTime(Calendar.getInstance().getTime());

			month = mcalendar.get(Calendar.MONTH);
			day = mcalendar.get(Calendar.DATE);
			year = mcalendar.get(Calendar.YEAR);

			dateSelectedText.setText(month + 1 + "/" + day + "/" + year);
		}
		// init seeds the picker and registers the change listener. Each change rewrites the label
		// and both dates, so apply reads the same day the label shows.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				dateSelectedText.setText(monthOfYear + 1 + "/" + dayOfMonth + "/"+ year);
				startDate = TimeUtils.getDateFromYearMonthDay(year, monthOfYear, dayOfMonth);
				endDate = startDate;
				datePicker.clearFocus();
			}
		});

		return v;
	}



	/**
	 * Builds the result on the SearchDate created in onCreateView, with both bounds set to
	 * startDate. It then puts that SearchDate straight onto the item as its data object, notifies
	 * the listener with true and closes. It needs the listener set beforehand.
	 */
	public void moveToRefineView() {
		searchQueryItem.setDataObject(null);
		endDate = startDate;
		searchDate.setEndDate(startDate);
		searchDate.setStartDate(startDate);
		searchQueryItem.setDataObject(searchDate);
		searchedQueryDataObjectListener.pass(searchQueryItem,true);
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Writes startDate into both bounds of searchDate. It only works after onCreateView has
	 * created searchDate.
	 */
	public void setDateLimitsFromStartEndDates() {		
		searchDate.setStartDate(startDate);
		searchDate.setEndDate(startDate);			
	}

	/**
	 * Intentionally empty. Date changes arrive through the picker's OnDateChangedListener
	 * registered in onCreateView.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) { }
}
