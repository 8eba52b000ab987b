/*
 * Date filter for search: either a named range (any, today, this week, month or quarter) or a
 * specific date held in start and end dates. A new instance sets both dates to the current moment,
 * with range SpecificDate. toString shows the range label for a named range and the formatted end
 * date otherwise. isEqual compares only the formatted end dates.
 */
package com.synodor.android.model.search;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.util.TimeUtils;

import java.util.Date;

public class SearchDate extends ConvoObject {
    /**
     * Starts at -1; as a public field it can be read or written directly as well as through its
     * accessors.
     */
    public int selectedIndex=-1;

    public enum Range {
        Any,
        Today,
        ThisWeek,
        ThisMonth,
        ThisQuater,
        SpecificDate
    }
    private Range range ;


    public static final String SEARCH_DATE_ANY_DATE	= "Any";
    public static final String SEARCH_DATE_TODAY_DATE = "Today";
    public static final String SEARCH_DATE_WEEK_DATE = "This Week";
    public static final String SEARCH_DATE_MONTH_DATE	= "This Month";
    public static final String SEARCH_DATE_QUATER_DATE= "This Quater";

    private Date startDate;
    private Date endDate;

    /**
     * Each date gets its own Date object, so mutating one does not change the other.
     */
    public SearchDate() {
        setStartDate(new Date());
        setEndDate(new Date());
        setRange(Range.SpecificDate);
    }

    @Override
    public String toString() {
        // For SpecificDate only endDate is shown, so startDate never appears in the label.
        if(getRange()!=Range.SpecificDate){
            return getTypeStringFromTypeEnum(getRange());
        }else{
            return  TimeUtils.getDateStringForSearch(endDate);
        }

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Starts from "Any", so SpecificDate, which has no case, also maps to "Any"; a null range
     * throws NullPointerException at the switch.
     */
    public static String getTypeStringFromTypeEnum(Range range){
        String typeString = "Any";
        switch (range) {
            case Any:
                typeString = SEARCH_DATE_ANY_DATE;
                break;
            case Today:
                typeString = SEARCH_DATE_TODAY_DATE;
                break;
            case ThisWeek:
                typeString = SEARCH_DATE_WEEK_DATE;
                break;
            case ThisMonth:
                typeString = SEARCH_DATE_MONTH_DATE;
                break;
            case ThisQuater:
                typeString = SEARCH_DATE_QUATER_DATE;
                break;
        }
        return typeString;
    }

    /**
     * Equality is only as fine as the search date format of the end dates. Range, start date and
     * selectedIndex are ignored, and searchDate must be non-null.
     */
    public boolean isEqual(SearchDate searchDate){
        return TimeUtils.getDateStringForSearch(endDate).equals(TimeUtils.getDateStringForSearch(searchDate.endDate));
    }
}
