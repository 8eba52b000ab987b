/*
 * Turns epoch-millisecond timestamps and server date strings into display text for feeds,
 * comments, notifications, chat messages and polls, and builds date ranges and elapsed-time
 * checks. Strings are parsed by getDateFromString, which tries three GMT patterns, or by
 * getDateObjectFromDateString, which tries only the ping pattern; the resulting Date's
 * milliseconds then go to the long-based formatters. Most display methods compare the timestamp
 * with the current clock and pick a tier: minutes or hours ago for today, then yesterday or
 * weekday, then month and day, then a full date. The SimpleDateFormat fields are static and shared
 * by all methods, and the methods that parse set GMT on the ping-pattern and fractional-second
 * formatters, so those two stay in GMT for every later call. The range helpers start from a
 * Calendar for now and move it to the start or end of a day with the private helpers.
 */
package com.synodor.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.synodor.android.ConvoApplication;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.EmailPreferences;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.xmpp.chat.model.ChatMessage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Tag passed to the logger when a ping-format string fails to parse.
     */
    private static final String LOG_TAG = "TimeUtils";
    /**
     * One pattern shared by the GMT parser field, formatTimeForLastPing and
     * shortStringFromDate(long, String), so text formatted by one can be parsed by the others.
     */
    private static final String PING_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Style codes for getTimeStampWithStyle: 0 adds "m ago" or "h ago", 1 adds only "m" or "h",
     * and any other value adds "minutes" or "hours" with no space.
     */
    public static final int TIMESTAMP_DISPLAY_STYLE_FEED = 0;
    public static final int TIMESTAMP_DISPLAY_STYLE_SERACH_AUTOCOMPLETE = 1;

    /**
     * Parses with getDateFromString and hands the result to Android's relative span formatter at
     * minute resolution, so seconds are never shown; an unparseable string returns the fixed error
     * text rather than null.
     */
    public static String getRelativeTime(String dateStr){

        long now = System.currentTimeMillis();
        Date pastDate = getDateFromString(dateStr);
        if(pastDate == null){
            return "Invalid date received";
        }else{
            long pastTime = pastDate.getTime();

            return DateUtils.getRelativeTimeSpanString(pastTime, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
    }



    /**
     * Same as the String overload, but for a value already in epoch milliseconds, so no parsing
     * step can fail.
     */
    public static String getRelativeTime(long dateMilis){
        return DateUtils.getRelativeTimeSpanString(dateMilis,
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The zone is set on each call because the formatter is shared; the input is read as GMT
     * wall-clock time. Any exception, including a null argument, is logged and turns into a null
     * return.
     */
    public static Date getDateObjectFromDateString(String dateStr){
        inputFormatter_PING_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date dateObj = null;
        try {
            dateObj = inputFormatter_PING_TIME_FORMAT.parse(dateStr);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to parse "+ dateStr +" to date object.");
        }

        return dateObj;
    }

    /**
     * Wraps the feed-style formatter so that any exception comes back as an empty string instead
     * of reaching the caller.
     */
    public static String getTimeStampForPost(long timestamp){
        try{
            return getTimeStampWithStyle(TIMESTAMP_DISPLAY_STYLE_FEED, timestamp);
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("getTimeStampForPost", "timeutils");
        }
        return "";
    }

    public static String getTimeStampForPostToolTip(long timestamp){
        return getTimeStampWithStyleofToolTip(timestamp);
    }
    /**
     * Always uses the full date and 12-hour clock form in the default zone, whatever the
     * timestamp's age.
     */
    private static String getTimeStampWithStyleofToolTip(long timestamp){
        Date date = new Date(timestamp);
        String timestampText = "";

        timestampText = imputFormatter_MONTH_DD_YYYY.format(date);

        return timestampText;
    }

    /**
     * Fixed to the feed style; getTimeStampForPoll(int, long) does not branch on the style value,
     * so every style gives the same text.
     */
    public static String getTimeStampForPoll(long timestamp){
        return getTimeStampForPoll(TIMESTAMP_DISPLAY_STYLE_FEED, timestamp);
    }

    public static String getTimeStampForPost(String dateStr){
        inputFormatter_PING_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        // An unparseable string makes getDateObjectFromDateString return null, which gives "".
        Date date = getDateObjectFromDateString(dateStr);
        return date == null ? "" : getTimeStampForPost(date.getTime());
    }

    /**
     * Today's timestamps get relative text: under 60,000 ms gives "Now", which also covers a later
     * time today because diff is negative then. Example: 150,000 ms ago gives floor(150/60) = 2,
     * so "2m ago" in feed style, "2m" in autocomplete style and "2minutes" for any other style.
     * Older timestamps fall through to yesterday, weekday, month-day or M/d/yy.
     */
    public static String getTimeStampWithStyle(int style, long timestamp){
        long now = System.currentTimeMillis();
        long diff = now - timestamp;
        Date date = new Date(timestamp);
        String timestampText = "";
        // These fragments are formatted up front in the default zone, even though each branch uses
        // only some of them.
        String shortStrDay = inputFormatter_EEE.format(date);
        String shortStrMonth = inputFormatter_MMM.format(date);
        String shortStrDayOfMonth = inputFormatter_d.format(date);
        // The pattern has a leading " at " and a trailing space, so it can be added directly after
        // the weekday or the day of month, as in "Tue at 3:05 PM ".
        String shortStrTime = inputFormatter_HMA.format(date);
        // Date.getYear counts years from 1900; only equality is tested, so the offset cancels out.
        int dbPostTimeYear = date.getYear();
        int todayYear = new Date(now).getYear();
        boolean sameYear = dbPostTimeYear == todayYear ? true : false;
        boolean sameDay = DateUtils.isToday(timestamp);
        // Checks whether the timestamp moved forward one day falls on today; the string argument
        // does not affect the result.
        boolean yesterday = isYesterday(timestamp, timestampText);

        if(sameDay){
            if(diff < msInAMinute){
                timestampText = "Now";
            }else if(diff < msInAnHour){
                int minsAgo = (int) Math.floor((diff/1000)/60);

                timestampText = minsAgo+"";

                switch (style){
                    case TIMESTAMP_DISPLAY_STYLE_FEED:
                        timestampText += "m ago";
                        break;
                    case TIMESTAMP_DISPLAY_STYLE_SERACH_AUTOCOMPLETE:
                        timestampText += "m";
                        break;

                    default:
                        timestampText += "minutes";
                        break;
                }
            }else if(diff < msInADay){
                // Example: 3 h 20 min ago is 12,000,000 ms, and 12,000 / 3600 = 3 after integer
                // division, so the text is "3h ago".
                int hoursAgo = (int) Math.floor((diff/1000)/3600);

                timestampText = hoursAgo +"";

                switch (style){
                    case TIMESTAMP_DISPLAY_STYLE_FEED:
                        timestampText += "h ago";
                        break;
                    case TIMESTAMP_DISPLAY_STYLE_SERACH_AUTOCOMPLETE:
                        timestampText += "h";
                        break;
                    default:
                        timestampText += "hours";
                        break;
                }
            }
        }else{
            if (yesterday) {
                timestampText = inputFormatter_YESTYERDAY_HMA.format(date);
            }
            else if(diff < msInAWeek) {
                timestampText = shortStrDay + shortStrTime;
            }else{
                if(sameYear){
                    timestampText = shortStrMonth + " " + shortStrDayOfMonth + shortStrTime;
                }else{
                    // Other calendar years get the numeric month/day/two-digit year with no time.
                    timestampText = inputFormatter_Mdyy.format(date);
                }
            }
        }

        return timestampText;
    }


    /**
     * Picks Today, Tomorrow or Yesterday followed by a 24-hour kk:mm time, where kk runs 1 to 24,
     * and otherwise the full month name and day. Tomorrow is checked before yesterday, and neither
     * overlaps with today.
     */
    public static String getTimeStampForPoll(int style, long timestamp){
        long now = System.currentTimeMillis();

        Date date = new Date(timestamp);
        String shortStrDay = inputFormatter_EEE.format(date);
        String shortStrMonth = inputFormatter_MMM.format(date);
        String shortStrDayOfMonth = inputFormatter_d.format(date);
        int dbPostTimeYear = date.getYear();
        int todayYear = new Date(now).getYear();
        boolean sameYear = dbPostTimeYear == todayYear ? true : false;
        boolean sameDay = DateUtils.isToday(timestamp);

        if(sameDay){
            return "Today " + inputFormatter_EEE_kk_mm.format(date);
        }
        else if(isTomorrow(timestamp)){
            return "Tomorrow " + inputFormatter_EEE_kk_mm.format(date);
        }
        else if(isYesterday(timestamp, "")){
            return "Yesterday " + inputFormatter_EEE_kk_mm.format(date);
        }else{
            return inputFormatter_MMM_dd_kk_mm.format(date);
        }
    }

    /**
     * Reuses the three-pattern getDateFromString; a string that none of them accept gives an empty
     * string.
     */
    public static String getTimeStampForCommentTime(String timeStampStr){
        Date date = getDateFromString(timeStampStr);
        return date == null ? "" : getTimeStampForCommentTime(date.getTime());
    }

    /**
     * The argument must be decimal epoch milliseconds, or Long.parseLong throws. The result is in
     * the device's default zone, and the z field adds that zone's short name.
     */
    public static String GMTDateFormat(String Time){
        Date timeZone = new Date(Long.parseLong(Time));
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm z");
        return sdf.format(timeZone);
    }
    /**
     * Gives only the default zone's short name at that instant, so the same zone can show a
     * standard or a daylight name depending on the time passed in.
     */
    public static String GMTZoneFormat(long currentTime){
        Date timeZone = new Date(currentTime);
        DateFormat sdf = new SimpleDateFormat("z");
        return sdf.format(timeZone);
    }

    /**
     * Starts from the weekday and 12-hour time form, which stays in place for timestamps from
     * yesterday up to just under a week old. Today's timestamps become "now", "Nm ago" or "Nh
     * ago", and older ones become month-day form in the same year or numeric form in earlier
     * years. Any exception gives "".
     */
    public static String getTimeStampForCommentTime(long timestamp){
        try {
            long now = System.currentTimeMillis();
            long diff = now - timestamp;
            Date date = new Date(now);
            Date targetDate = new Date(timestamp);
            int dbPostTimeYear = targetDate.getYear();
            int todayYear = date.getYear();
            boolean sameYear = dbPostTimeYear == todayYear ? true : false;
            String shrtHmA = inputFormatter_EHM_A.format(targetDate);
            String postDateLongUK = imputFormatter_EMMMdhm_a.format(targetDate);
            String postDateShortUK = imputFormatter_DDMMYYdhm_a.format(targetDate);
            String timestampText = shrtHmA;
            boolean sameDay = DateUtils.isToday(timestamp);
            if(sameDay){
                if(diff < msInAMinute){
                    timestampText = "now";
                }else if(diff < msInAnHour){
                    int minsAgo = (int) Math.floor((diff / 1000) / 60);
                    if(minsAgo == 1){
                        timestampText = minsAgo + "m ago";
                    }
                    else{
                        timestampText = minsAgo + "m ago";
                    }

                }else if(diff < msInADay){
                    int hoursAgo = (int) Math.floor((diff / 1000) / 3600);
                    if(hoursAgo ==1) {
                        timestampText = hoursAgo + "h ago";
                    }
                    else{
                        timestampText = hoursAgo + "h ago" ;
                    }
                }else{
                    timestampText = "";
                }
            }else if(diff >= msInAWeek){
                if (sameYear) {
                    timestampText = postDateLongUK;

                } else {
                    timestampText = postDateShortUK;
                }
            }
            // Only one of the two markers is checked, but String.replace replaces every occurrence
            // of it. For example "Tue at 3:05 PM " becomes "Tue at 3:05 pm ".
            if(timestampText.contains("AM")){
                timestampText = timestampText.replace("AM", "am");
            }else if(timestampText.contains("PM")){
                timestampText = timestampText.replace("PM", "pm");
            }
            return timestampText;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";

    }

    /**
     * Like the comment formatter, but with no space before the AM/PM marker and without the year
     * split. The week cut-off is moved back to local midnight, so anything before midnight seven
     * days ago gets the month-day form, and the rest keep the weekday form.
     */
    public static String getTimeStampForNotification(long timestamp){
        long now = System.currentTimeMillis();
        long diff = now - timestamp;
        Date date = new Date(timestamp);
        String shrtHmA = inputFormatter_EHMA.format(date);
        String postDateShort = imputFormatter_EMMMdhma.format(date);
        String timestampText = shrtHmA;
        boolean sameDay = DateUtils.isToday(timestamp);
        Calendar calendar_midnight = new GregorianCalendar();
        calendar_midnight.set(Calendar.HOUR_OF_DAY, 0);
        calendar_midnight.set(Calendar.MINUTE, 0);
        calendar_midnight.set(Calendar.SECOND, 0);
        calendar_midnight.set(Calendar.MILLISECOND, 0);
        // Milliseconds since local midnight today. Adding this to a week makes the cut-off fall on
        // a day boundary instead of exactly seven times 24 hours before now.
        long mid_night_time = now - calendar_midnight.getTimeInMillis();
        if(sameDay){
            if(diff < msInAMinute){
                timestampText = "Now";
            }else if(diff < msInAnHour){
                int minsAgo = (int) Math.floor(diff / 1000 / 60);
                timestampText = minsAgo+"m";
            }else if(diff < msInADay){
                int hoursAgo = (int) Math.floor(diff / 1000 / 3600);
                timestampText = hoursAgo + "h";
            }else{
                timestampText = "";
            }
        }else if(diff >= (msInAWeek+mid_night_time)) {
            timestampText = postDateShort;
        }
        if(timestampText.contains("AM")){
            timestampText = timestampText.replace("AM", "am");
        }else if(timestampText.contains("PM")){
            timestampText = timestampText.replace("PM", "pm");
        }
        return timestampText;
    }
    /**
     * The caller supplies "now" as a Calendar, and cloning it makes the timestamp's fields use the
     * same zone and rules as that Calendar. Today is decided by matching year, month and day
     * fields, not by DateUtils.
     */
    public static String getTimeStampForMessageTime(long timestamp,
                                                    Calendar now) {
        Calendar date = (Calendar) now.clone();
        date.setTimeInMillis(timestamp);
        long diff = now.getTimeInMillis() - timestamp;

        Date alterDate = new Date(timestamp);
        String timestampText = "";
        String shortStrDay = inputFormatter_EEE.format(alterDate);

        int todayMonth = now.get(Calendar.MONTH);
        int todayDayOfMonth = now.get(Calendar.DAY_OF_MONTH);

        int dbPostTimeYear = date.get(Calendar.YEAR);
        int dbPostTimeMonth = date.get(Calendar.MONTH);
        int dbPostTimeDayOfMonth = date.get(Calendar.DAY_OF_MONTH);

        int todayYear = now.get(Calendar.YEAR);
        if (todayYear == dbPostTimeYear
                && todayMonth == dbPostTimeMonth
                && todayDayOfMonth == dbPostTimeDayOfMonth) {


            if (diff < msInAMinute) {
                timestampText = "Now";
            } else if (diff < msInAnHour) {

                // Example: 150,000 ms gives floor(2.5) = 2, so "2 mins"; exactly one minute gives
                // the singular "1 min".
                int minsAgo = (int) Math.floor(diff / 60000);
                if (minsAgo == 1) {
                    timestampText = minsAgo + " min";
                } else {
                    timestampText = minsAgo + " mins";
                }
            } else if (diff < msInADay) {
                int hoursAgo = (int) Math.floor(diff / 3600000);
                if (hoursAgo == 1) {
                    timestampText = hoursAgo + " hour";
                } else {
                    timestampText = hoursAgo + " hours";
                }
            } else {
                timestampText = "";
            }

        } else {

            // isYesterday(long) accepts any time since the start of yesterday, which includes
            // today. That is why the check can only come after the field match for today above.
            if (isYesterday(timestamp)) {
                timestampText = "Yesterday";
            }
            else if(diff < msInAWeek) {
                timestampText = shortStrDay;
            }
            // at least a full year old
            else if (dbPostTimeYear < todayYear - 1 || (dbPostTimeYear < todayYear
                    && (dbPostTimeMonth < todayMonth
                    || (dbPostTimeMonth == todayMonth && dbPostTimeDayOfMonth <= todayDayOfMonth)))){

                timestampText = inputFormatter_Mdyy.format(alterDate);

            } else {
                String shortStrMonth = inputFormatter_MMM.format(alterDate);
                String shortStrDayOfMonth = inputFormatter_d.format(alterDate);
                timestampText = shortStrMonth + " " + shortStrDayOfMonth;
            }

        }
        return timestampText;

    }
    /**
     * Produces a section heading: "Today", the short weekday within the midnight-aligned week, and
     * "MMM d" before that, with no time in any case.
     */
    public static String getTimeStampForNotificationHeader(long timestamp){
        long now = System.currentTimeMillis();
        long diff = now - timestamp;
        Date date = new Date(timestamp);

        String shortStrDay = inputFormatter_EEE.format(date);
        String shortStrMonth = inputFormatter_MMM.format(date);
        String shortStrDayOfMonth = inputFormatter_d.format(date);
        String timestampText = shortStrDay;
        boolean sameDay = DateUtils.isToday(timestamp);
        Calendar calendar_midnight = new GregorianCalendar();
        calendar_midnight.set(Calendar.HOUR_OF_DAY, 0);
        calendar_midnight.set(Calendar.MINUTE, 0);
        calendar_midnight.set(Calendar.SECOND, 0);
        calendar_midnight.set(Calendar.MILLISECOND, 0);
        long mid_night_time = now - calendar_midnight.getTimeInMillis();
        if(sameDay){
            timestampText = "Today";
        }else if(diff >= (msInAWeek+mid_night_time)) {
            timestampText = shortStrMonth + " " + shortStrDayOfMonth;
        }
        return timestampText;
    }
    /**
     * The string must be parseable by getDateFromString, because its result is dereferenced
     * without a null check.
     */
    public static String convertDateStringToEpoch(String dateStr){
        Date pastDate = getDateFromString(dateStr);
        return Long.toString(pastDate.getTime());
    }

    public static String convertDateToEpoch(Date inDate){
        return Long.toString(inDate.getTime());
    }

    /**
     * Formats in the device's default zone, unlike formatTimeForLastPing, which uses the same
     * pattern in GMT.
     */
    public static String getDateTimeString(long epoch){
        return imputFormatter_YMD_HMS.format(new Date(epoch));
    }
    /**
     * Tries the patterns from most to least specific, all read as GMT. The fractional-second
     * pattern goes first because DateFormat.parse(String) may stop before the end of the text, so
     * the plain pattern would accept "...:ss.123" and drop the fraction. If all three fail, the
     * method returns null.
     */
    public static Date getDateFromString(String pastDateStr){
        imputFormatter_YMD_HMSs.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date pastDate = null;
        try {
            pastDate = imputFormatter_YMD_HMSs.parse(pastDateStr);
        } catch (ParseException e) {
            inputFormatter_PING_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                pastDate = inputFormatter_PING_TIME_FORMAT.parse(pastDateStr);
            } catch (ParseException e1) {
                SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd/MM/yyyy");
                dayMonthYearFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // Returns straight away; on success pastDate is never assigned on this path.
                    return dayMonthYearFormat.parse(pastDateStr);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return pastDate;
    }

    public static String getDateFromLong(long epochMilisecond)
    {
        // Creates a new formatter on each call in the default zone, with 24-hour time and two
        // spaces after the comma.
        return  new SimpleDateFormat("MMM d,  HH:mm").format(new Date(epochMilisecond)).toString();
    }
    //REWARD Assign data
    public static String getRewardAssignDate(long epochMilisecond)
    {
        return  "Assigned on "+new SimpleDateFormat("dd MMM yyyy").format(new Date(epochMilisecond));
    }
    //Search Calender
    public static String getDateForSearchFromLong1(long epochMilisecond)
    {
        return  new SimpleDateFormat("dd/MM/yyyy").format(new Date(epochMilisecond));
    }
    public static String getDateStringForSearchFromDate(final Date fromDate)
    {
        return  new SimpleDateFormat("dd/MM/yyyy").format(fromDate);
    }
    public static String getDateStringForSearch(final Date fromDate)
    {
        // The two pattern pieces join into "MMM dd,  yyyy", so the output has two spaces before
        // the year.
        return imputFormatter_MON_DD_YYYY.format(fromDate);
    }
    public static String getQuaterStartDate(long epochMilisecond)
    {

        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());
        int quarter = cal.get(Calendar.MONTH)/3;
        return "";
    }

    /**
     * Holds a start and an end Date for range queries; the fields are public and can be changed by
     * the caller.
     */
    public static class DateRange{
        public Date startDate;
        public Date endDate;

        public DateRange(Date startDate, Date endDate){
            this.startDate = startDate;
            this.endDate = endDate;
        }
    }

    /*Returns the date month and year when supplied with integar inputs*/
    public static Date getDateFromYearMonthDay(int year, int month, int day){
        return getDateFromYearMonthDay(year, month, day, true);
    }

    /**
     * The month is Calendar's zero-based month. set(year, month, day) keeps the current time of
     * day until one of the helpers below overwrites it, so the result is either 00:00:00.000 or
     * 23:59:59.999 on that date.
     */
    public static Date getDateFromYearMonthDay(int year, int month, int day, boolean endOfDay){
        Calendar calendar = getCalendarForNow();
        calendar.set(year, month, day);
        if(endOfDay) {
            setTimeToEndofDay(calendar);
        }
        else{
            setTimeToBeginningOfDay(calendar);//setting time 00:00:00 for lower bound
        }
        return calendar.getTime();
    }

    //in Java, Sunday is 1 and Sat is 7
    public static DateRange getLastAndFirstDayOfWeek(int weeksOffset) {
        Calendar calendar = getCalendarForNow();
        int minDayOfWeek = calendar.getActualMinimum(Calendar.DAY_OF_WEEK);
        // Lower bound is the Sunday that starts the current week, whatever the locale's first day
        // of week. The upper bound is the end of today.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_WEEK, minDayOfWeek);
        setTimeToBeginningOfDay(calendar);//setting time 00:00:00 for lower bound
        Date lowerBound = calendar.getTime();
        calendar = getCalendarForNow();
        setTimeToEndofDay(calendar);//setting time 23:59:59 for upper bound
        Date upperBound = calendar.getTime();
        return new DateRange(lowerBound, upperBound);
    }

    /**
     * Covers today only, from local midnight to 23:59:59.999.
     */
    public static DateRange getLastAndFirstDateForToday() {
        Calendar calendar = getCalendarForNow();
        setTimeToBeginningOfDay(calendar);//setting time 00:00:00 for lower bound
        Date lowerBound = calendar.getTime();
        calendar = getCalendarForNow();
        setTimeToEndofDay(calendar);
        Date upperBound = calendar.getTime();
        return new DateRange(lowerBound, upperBound);
    }

    public static String getFormattedStringForDateRange(Date d1, Date d2){
        DateFormat dateFormat =new SimpleDateFormat("dd EE,  MMM yyyy");
        return " " + dateFormat.format(d1) + " - " + dateFormat.format(d2);
    }


    /**
     * Runs from the first day of the current month at midnight to the end of today, not to the end
     * of the month.
     */
    public static DateRange getLastAndFirstDayOfMonth(int monthsOffset) {
        Calendar calendar = getCalendarForNow();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        setTimeToBeginningOfDay(calendar);
        Date lowerBound = calendar.getTime();
        calendar = getCalendarForNow();
        setTimeToEndofDay(calendar);
        Date upperBound = calendar.getTime();
        return new DateRange(lowerBound, upperBound);
    }


    public static DateRange getLastAndFirstDayOfQuater(int monthsOffset) {
        Date date = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Calendar.MONTH is already zero-based
        int currentMonth = cal.get(Calendar.MONTH);
        // Example: Calendar.MONTH 7 gives quarter 7 / 3 = 2, and the first month is 2 * 3 = 6, so
        // the range starts on the first of that month. The upper bound is the end of today.
        int currentQuarter = currentMonth / 3;
        int  first = currentQuarter * 3;


        Calendar calendar = getCalendarForNow();
        calendar.set(Calendar.MONTH, first);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        setTimeToBeginningOfDay(calendar);
        Date lowerBound = calendar.getTime();
        calendar = getCalendarForNow();
        setTimeToEndofDay(calendar);
        Date upperBound = calendar.getTime();
        return new DateRange(lowerBound, upperBound);
    }



    /**
     * Shared formatters use the default locale and zone, except where a method sets another zone
     * on them. The names do not always match the patterns, so read the pattern string itself.
     */
    private static final SimpleDateFormat inputFormatter_Mdyy = new SimpleDateFormat("M/d/yy");
    private static final SimpleDateFormat inputFormatter_EEE = new SimpleDateFormat("EEE");
    /**
     * Contains only the 24-hour time, and the poll methods add the day word before it.
     */
    private static final SimpleDateFormat inputFormatter_EEE_kk_mm = new SimpleDateFormat("kk:mm");
    private static final SimpleDateFormat inputFormatter_MMM_dd_kk_mm = new SimpleDateFormat("MMMM dd, kk:mm");
    private static final SimpleDateFormat inputFormatter_EEEE = new SimpleDateFormat("EEEE");
    private static final SimpleDateFormat inputFormatter_MMM = new SimpleDateFormat("MMM");
    private static final SimpleDateFormat inputFormatter_d = new SimpleDateFormat("d");
    private static final SimpleDateFormat inputFormatter_yyyy = new SimpleDateFormat("yyyy");
    private static final SimpleDateFormat inputFormatter_hma = new SimpleDateFormat("h:mm a");
    private static final SimpleDateFormat inputFormatter_EHMA = new SimpleDateFormat("E ' at ' h:mma ");
    /**
     * The quoted " at " and the trailing space make this a suffix that goes after a weekday or day
     * number.
     */
    private static final SimpleDateFormat inputFormatter_HMA = new SimpleDateFormat("' at ' h:mm a ");
    private static final SimpleDateFormat inputFormatter_YESTYERDAY_HMA = new SimpleDateFormat("'Yesterday at ' h:mm a ");
    private static final SimpleDateFormat inputFormatter_EHM_A = new SimpleDateFormat("E ' at ' h:mm a ");

    private static final SimpleDateFormat imputFormatter_EMMMdhma = new SimpleDateFormat("MMM d' at ' h:mma");
    private static final SimpleDateFormat imputFormatter_EMMMdhm_a = new SimpleDateFormat("MMM d' at ' h:mm a");

    private static final SimpleDateFormat imputFormatter_DDMMYYdhma = new SimpleDateFormat("MM/d/yy' at ' h:mma");
    private static final SimpleDateFormat imputFormatter_DDMMYYdhm_a = new SimpleDateFormat("MM/d/yy' at ' h:mm a");

    /**
     * The single S reads a fraction such as ".123" as a count of milliseconds; getDateFromString
     * sets this to GMT on each call.
     */
    private static final SimpleDateFormat imputFormatter_YMD_HMSs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    private static final SimpleDateFormat imputFormatter_YMD_HMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat imputFormatter_MON_DD_YYYY = new SimpleDateFormat("MMM dd, " + " yyyy");
    private static final SimpleDateFormat imputFormatter_MONTH_DD_YYYY = new SimpleDateFormat("MMMM d, yyyy 'at ' hh:mm a");
    private static final SimpleDateFormat imputFormatter_Day_Month_YYYY = new SimpleDateFormat("EE, MMMM d, yyyy 'at ' hh:mm aa");

    /**
     * Shared GMT parser for the ping pattern; its zone is set again before each use.
     */
    private static final SimpleDateFormat inputFormatter_PING_TIME_FORMAT = new SimpleDateFormat(PING_TIME_FORMAT);
    /**
     * These are plain longs, and because static fields initialise in order, msInADay can use
     * msInAnHour declared just above. A "year" here is 52 weeks, which is 364 days.
     */
    private static long msInAMinute = 60 * 1000;
    private static long msInAnHour = 60 * 1000 * 60;
    private static long msInADay = 24 * msInAnHour;
    private static long msInAWeek = msInADay * 7;
    private static long msInAYear = msInAWeek * 52;

    public static final String YESTERDAY_TIME = "Yesterday";
    public static final String TODAY_TIME = "Today";


    /**
     * Moves the timestamp back one day and asks whether that lands on today, so it is true for any
     * time on tomorrow's local date.
     */
    public static boolean isTomorrow(long givenDate)
    {
        return DateUtils.isToday(givenDate - DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isToday(long givenDate)
    {
        return DateUtils.isToday(givenDate);
    }

    /**
     * Passes any timestamp after yesterday's local midnight. Example: at 10:00 the limit is
     * 86,400,000 + 36,000,000 ms, so the time can be up to 34 hours back. Callers must rule out
     * today first.
     */
    public static boolean isYesterday(long givenDate)
    {
        long dateInMilis = System.currentTimeMillis() - givenDate;

        return dateInMilis < msInADay + getTodaysMiliseconds();

    }

    public static boolean isYesterday(long date, String something)
    {
        return DateUtils.isToday(date + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Integer division cuts off partial days, so 36 hours gives 1, and a previous time that is
     * later than the current time gives a negative count.
     */
    public static long getDaysDifference(long currentTime, long previoutTime)
    {
        Date date1 = new Date(currentTime);
        Date date2 = new Date(previoutTime);

        return (date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);
    }

    public static String getMsgTimeFormat(long timestamp){
        Date dateObj = new Date(timestamp);
        // The US locale keeps the AM/PM marker in English, whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);

        return sdf.format(dateObj);
    }

    public static boolean checkSameDay(long timeStamp1, long timeStamp2){

        Date dateObj1 = new Date(timeStamp1);
        Date dateObj2 = new Date(timeStamp2);

        // Compares local calendar days in the default zone, using fixed US digits so both strings
        // have the same yyyyMMdd form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

        String day2 = sdf.format(dateObj2);
        String day1 = sdf.format(dateObj1);

        if(day2.equals(day1))
        {
            return true;
        }
        else
        {
            return false;
        }

    }
    public static String getTimeStampForMessageDayWiseTime(long timestamp){

        long now = System.currentTimeMillis();

        Date date = new Date(timestamp);
        String shortStrMonth = inputFormatter_MMM.format(date);
        String shortStrDayOfMonth = inputFormatter_d.format(date);
        String shortStrYear = inputFormatter_yyyy.format(date);
        String timestampText = "";

        // The today check must come first, because isYesterday(long) is also true for today's
        // timestamps.
        if (isToday(timestamp))
        {
            timestampText = TODAY_TIME;
        }else if (isYesterday(timestamp))
            {
            timestampText = YESTERDAY_TIME;
        }
        else
        {
            timestampText = shortStrMonth + " " + shortStrDayOfMonth
                    + ", " + shortStrYear;
        }

        return timestampText;
    }

    /**
     * Milliseconds since local midnight, counted to the whole second; milliseconds are left out.
     */
    private static long getTodaysMiliseconds()
    {
        Calendar calendar = Calendar.getInstance();

        return (calendar.get(Calendar.HOUR_OF_DAY)*60*60*1000) +
                (calendar.get(Calendar.MINUTE)*60*1000) +
                (calendar.get(Calendar.SECOND)*1000);
    }

    /**
     * Builds the GMT ping-pattern string that getDateObjectFromDateString and
     * shortStringFromDate(long, String) can parse back.
     */
    public static String formatTimeForLastPing(long timestamp){
        Date dateObj = new Date(timestamp);

        DateFormat f = new SimpleDateFormat(PING_TIME_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedDate = f.format(dateObj);

        return formattedDate;
    }
    /**
     * Parses a GMT ping string and passes its milliseconds to the numeric overload as the earlier
     * time. A string that does not parse gives null, not an empty string.
     */
    public static String shortStringFromDate(long currentTime, String myDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(PING_TIME_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = formatter.parse(myDate);

            long miliseconds = date.getTime();
            return shortStringFromDate(miliseconds, currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chooses one unit: minutes below an hour, with 0 shown as "1m", then hours, days, weeks below
     * 52, and 52-week years. Example: a 90-minute gap gives minsDiff = 90, which is 90 / 60 = 1,
     * so "1h". A negative gap, meaning a future time, gives "--".
     */
    public static String shortStringFromDate(long miliseconds, long currentTime){
        String dateStr = "";

        long milisDiff = currentTime - miliseconds;
        String unit = "";

        if(milisDiff >= 0){
            long minsDiff = milisDiff/(60*1000);

            if(minsDiff < 60){
                unit = "m";
                dateStr = (minsDiff == 0) ? "1"+unit : minsDiff+unit;
            }else if(minsDiff < 24 * 60){
                unit = "h";
                dateStr = (minsDiff / 60) + unit;
            }else if(minsDiff < 7 * 24 * 60){
                unit = "d";
                dateStr = (minsDiff / (24 * 60)) + unit;
            }else if(minsDiff < 52 * 7 * 24 * 60){
                unit = "w";
                dateStr = (minsDiff / (7 * 24 * 60)) + unit;
            }else{
                unit = "y";
                dateStr = (minsDiff / (52 * 7 * 24 * 60)) + unit;
            }
        }else{
            dateStr = "--";
        }

        return dateStr;
    }

    /**
     * A fresh Calendar in the default zone and locale, set to the current instant; callers change
     * it and throw it away.
     */
    private static Calendar getCalendarForNow() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    private static void setTimeToBeginningOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Sets 23:59:59.999, so a range that includes its end holds every millisecond of that day.
     */
    private static void setTimeToEndofDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    /**
     * The count is widened to long before multiplying, so large day counts times the per-day
     * multiplier from resources do not overflow an int.
     */
    public static long getMilisecondsForDays(int days, Context context) {
        return (long) days * context.getResources().getInteger(R.integer.day_ms_multiplier);
    }

    public static long getMilisecondsForMins(int mins, Context context) {
        return (mins * 60 * context.getResources().getInteger(R.integer.seconds_ms_multiplier));
    }

    /**
     * Adds calendar days instead of fixed 24-hour blocks, so a daylight-saving change keeps the
     * same wall-clock time; negative values go back in time.
     */
    public static long getSelectedDurationMilliSecond(int days){
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime().getTime();
    }


    /**
     * The 24-hour kk field runs from 1 to 24, so midnight appears as 24:mm.
     */
    public static String getPollDateFormat(long startDate){
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, kk:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDate);
        return formatter.format(calendar.getTime());
    }

    public static boolean isDatePassed(long date) {

        Date presentDate = new Date(date);

        if(presentDate.before(new Date()))
        {
            // True for Before
            return true;
        }
        // False For After
        return false;
    }

    /**
     * Measures with the application's clock rather than System.currentTimeMillis, and requires
     * strictly more than the limit.
     */
    public static boolean isTimePassed(ChatMessage message){

        long currentTime = ConvoApplication.kronosClock.getCurrentTimeMs();

        long diff = currentTime - message.getTimestamp();

        // 59 minutes
        return diff > 3540000L;

    }

    /**
     * Milliseconds since the time stored in email preferences; the sign follows whatever value was
     * stored.
     */
    public static long timeElapsed(Context context){
        return System.currentTimeMillis() - EmailPreferences.getTimeLastSaved(context);
    }

    /**
     * Any failure, such as a null or non-numeric string, gives an empty string instead of
     * throwing.
     */
    public static String getTimeStampReply(String longString){
        String timestampText;
        try {
             Date targetDate = new Date(Long.parseLong(longString));
            timestampText = imputFormatter_Day_Month_YYYY.format(targetDate);
        }catch (Exception ex){
            return "";
        }
        return timestampText;

    }

    /**
     * An unlock time of zero or less counts as expired. Otherwise the time since the app went to
     * the background must be strictly greater than the unlock time.
     */
    public static boolean isTouchIDLockedTimePassed(Context context){

        if(TouchIDPreferences.getUnlockTime(context) > 0) {
            return (System.currentTimeMillis() - TouchIDPreferences.getAppTimeWentToBackground(context)) > TouchIDPreferences.getUnlockTime(context);
        } else {
            return true;
        }

    }

    /**
     * Example: 3,723,000 ms is 3,723 seconds. The second field is 3723 % 60 = 3 and the first is
     * 3723 / 60 = 62, so the output is "62:03".
     */
    public static String millisecondsToTime(Long milliSeconds) {

        double seconds = Double.valueOf(milliSeconds);
        long min = Math.round(seconds/1000) % 60;

        long hrs = Math.round(milliSeconds/1000.0)/60;



        return String.format("%d:%02d", (int) hrs,(int) min);
    }
}
