/*
 * Static helpers for Android views: HTML-or-plain text, styled snippets, color math, screen and
 * API checks, rounded bitmaps, profile tag rows and the "To …" addressee lines of feed items. The
 * addressee builders share measuring state (cardSidesPadding, ADDRESSEES_TEXTVIEW_WIDTH, paint,
 * bounds) that initializeValues fills from ConvoMain.context, so it must run before getLinesCount
 * or either addressee builder is called. Both builders resolve each SharingInfo through
 * getDisplayName, then ask getAddresseesLinesCount whether the next name still fits in
 * maxLinesCount lines before appending it or ending with "+N more". isPortrait and lastClickTime
 * are static fields shared by all callers.
 */
package com.synodor.android.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.share.SharingInfo;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.widget.FlowLayout;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Assortment of UI helpers.
 */
public class UIUtils {

    private static final String TAG = LogUtils.makeLogTag(UIUtils.class);
    /**
     * Matches an ampersand, exactly one non-space character and a semicolon; because it is used
     * with find(), the surrounding .* does not limit where the match may occur.
     */
    private static final Pattern REGEX_HTML_ESCAPE = Pattern.compile(".*&\\S;.*");

    /**
     * Default animation time for UI views to appear after loading.
     */
    public static final int ANIMATION_FADE_IN_TIME = 250;

    /**
     * These two spans serve only as templates: buildStyledSnippet reads their style and color and
     * attaches fresh span objects for each range, since setting one span object again on a
     * Spannable moves it instead of adding a second range.
     */
    private static StyleSpan sBoldSpan = new StyleSpan(Typeface.BOLD);
    private static ForegroundColorSpan sColorSpan = new ForegroundColorSpan(0xFF111111);

    private static CharSequence sEmptyRoomText;
    private static CharSequence sLivestreamAvailableText;
    private static CharSequence sLivestreamNowText;
    private static CharSequence sNowPlayingText;

    /**
     * Minimum gap in milliseconds between accepted clicks in userFilterClickListener;
     * lastClickTime is one static value, so a click on any view using that listener blocks clicks
     * on every other such view for the gap.
     */
    private static int CLICK_GAP_MS = 1000;
    private static long lastClickTime = 0;

    private static final long sAppLoadTime = System.currentTimeMillis();

    public static final String GOOGLE_PLUS_PACKAGE_NAME = "com.google.android.apps.plus";
    public static final String TRACK_ICONS_TAG = "tracks";
    /**
     * Duration in milliseconds of the background color animation in runEnterAnimationBackAlpha.
     */
    private static final long ANIM_DURATION = 200;

    /**
     * Null or empty text clears the view. Text is treated as HTML when it contains both '<' and
     * '>' anywhere (for example "a < b > c") or matches the entity pattern; otherwise it is set as
     * plain text.
     */
    public static void setTextMaybeHtml(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setText("");
            return;
        }
        if ((text.contains("<") && text.contains(">")) || (REGEX_HTML_ESCAPE.matcher(text).find())) {
            view.setText(Html.fromHtml(text));
            // LinkMovementMethod makes link spans produced by Html.fromHtml react to taps; the
            // plain-text branch does not reset it, so it stays on the view afterwards.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            view.setText(text);
        }
    }

    /**
     * Returns the background color of the view, or 0 if its background is not a plain color.
     */
    public static int getBackGroundColor(View view) {
        int color = 0;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            color = ((ColorDrawable) background).getColor();
        return color;
    }

    /**
     * Removes the braces around each {...} section of the snippet and makes that text bold and colored.
     */
    public static Spannable buildStyledSnippet(String snippet) {
        // The builder starts as a copy of the snippet, but indices are always searched in the
        // unchanged snippet, so each builder position must subtract delta, the count of braces
        // already removed.
        final SpannableStringBuilder builder = new SpannableStringBuilder(snippet);

        int startIndex;
        int endIndex = -1;
        int delta = 0;
        // The first search starts from -1, which indexOf treats as 0; later searches start at the
        // previous '}'. Example "a{bc}d{e}": the first pair is at 1 and 4, the second at 6 and 8,
        // and the result is "abcde" with "bc" and "e" styled.
        while ((startIndex = snippet.indexOf('{', endIndex)) != -1) {
            // Each '{' must be followed by a '}'; with none, endIndex is -1 and the delete and
            // span positions below fall out of range.
            endIndex = snippet.indexOf('}', startIndex);

            // positions in the builder shift by the braces already removed
            builder.delete(startIndex - delta, startIndex - delta + 1);
            // The extra -1 accounts for the '{' deleted on the line above. In the example, '}' at
            // snippet index 4 is at builder index 3 after the first delete.
            builder.delete(endIndex - delta - 1, endIndex - delta);

            builder.setSpan(new StyleSpan(sBoldSpan.getStyle()), startIndex - delta, endIndex - delta - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(sColorSpan.getForegroundColor()), startIndex - delta, endIndex - delta - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Each handled pair removes two characters, so later positions shift by two more; in
            // the example the second '{' at 6 is deleted at builder index 4.
            delta += 2;
        }

        return builder;
    }

    /**
     * Pins the intent to packageName only when that package has an activity able to handle it;
     * otherwise the intent is left unchanged so any other handler can still resolve it.
     */
    public static void preferPackageForIntent(Context context, Intent intent, String packageName) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.equals(packageName)) {
                intent.setPackage(packageName);
                break;
            }
        }
    }

    private static final int BRIGHTNESS_THRESHOLD = 130;

    /**
     * Weighted brightness with weights 30/59/11 summing to 100, using integer division; alpha is
     * ignored. Pure red gives 30*255/100 = 76, which is dark; white gives 255, which is not.
     */
    public static boolean isColorDark(int color) {
        return ((30 * Color.red(color) + 59 * Color.green(color) + 11 * Color.blue(color)) / 100 <= BRIGHTNESS_THRESHOLD);
    }

    /**
     * Values come from the current display metrics, so width and height swap when the orientation
     * changes.
     */
    public static int getScreenWidthHeight(Context context, boolean baseOnWidth) {
        int toReturnWidth = 0;
        int toReturnHeight = 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        toReturnWidth = dm.widthPixels;
        toReturnHeight = dm.heightPixels;

        return baseOnWidth ? toReturnWidth : toReturnHeight;
    }

    /**
     * Each byte becomes two lowercase hex digits. The 0xFF mask stops sign extension, so -1 gives
     * "ff" rather than "ffffffff", and values under 16 get a leading zero, so 10 gives "0a".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Check if the build is Honeycomb or greater.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Check if the build is Honeycomb_MR1 or greater.
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Check if the build is ICS or greater.
     */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Check if the build is Jelly Bean MR 1 or greater.
     */
    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * The screen-size constants are ordered small < normal < large < xlarge, so ">= large" accepts
     * both large and xlarge screens.
     */
    public static boolean isTablet(Context context) {
        return ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static boolean isHoneycombTablet(Context context) {
        return hasHoneycomb() && isTablet(context);
    }

    /**
     * Returns wall-clock milliseconds; the context argument is not read.
     */
    public static long getCurrentTime(final Context context) {
        return System.currentTimeMillis();
    }

    /**
     * When the activity is null, finishing or being recreated for a configuration change, the
     * action is dropped rather than queued.
     */
    public static void safeRunOnUiThread(final Activity activity, Runnable action) {
        if (null != activity && !activity.isFinishing() && !activity.isChangingConfigurations())
            activity.runOnUiThread(action);
    }

    public static boolean isStringValid(final String string) {
        return (string != null && !string.isEmpty());
    }

    /**
     * Backslashes are doubled first and quotes escaped second, so the backslashes added before
     * quotes are not doubled again: a"b\c becomes a\"b\\c. Null or empty input is returned as is.
     * The extra escaping is needed because replaceAll takes both a regex and a replacement string.
     */
    public static String escapeDoubleQouteAndSlash(String inputString) {
        String returnString = inputString;
        if (UIUtils.isStringValid(inputString)) {
            returnString = inputString;
            returnString = returnString.replaceAll("\\\\", "\\\\\\\\")
                    .replaceAll("\"", "\\\\\"");
        }
        return returnString;
    }

    public static String generateUniqueId() {
        // The UUID string has 36 characters; dropping the four hyphens leaves 32 hex digits, of
        // which the first 29 are kept.
        return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 29);
    }

    /**
     * The image view's drawable must be a BitmapDrawable, or the cast fails. An opaque rounded
     * rectangle with a fixed 40 px corner radius is drawn as a mask, and the bitmap is then drawn
     * over it in SRC_IN mode, so corners outside the mask stay transparent whatever the bitmap
     * size.
     */
    public static Bitmap getRoundedCornerImage(ImageView imageView) {
        Bitmap src = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Bitmap output = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        int padding = 0;

        Rect rect = new Rect(0 + padding, 0 + padding, src.getWidth() - padding, src.getHeight() - padding);
        RectF rectF = new RectF(rect);
        float roundPx = 40;
        paint.setAntiAlias(true);
        // Starts from fully transparent pixels so the corners left outside the rounded rectangle
        // stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN the source bitmap is kept only where the destination (the mask) has alpha,
        // and its own colors replace the mask color, so 0xFF424242 never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);
        return output;
    }

    /**
     * Attempts to convert an input into Integer, returns the default value if unable to do so
     */
    public static int getIntegerFromString(String input, int defaultvalue) {
        // Any exception, including the NumberFormatException from null input or an out-of-range
        // value such as "2147483648", leaves the default in place.
        int value = defaultvalue;
        try {
            value = Integer.parseInt(input);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Attempts to convert an input into Long, returns the default value if unable to do so
     */
    public static long getLongFromString(String input, long defaultValue) {
        // Null, non-numeric or out-of-range input makes Long.parseLong throw, and the default is
        // returned instead.
        long value = defaultValue;
        try {
            value = Long.parseLong(input);
        } catch (Exception e) {
        }
        return value;
    }

    public static String[] getCommaSplitString(String input) {
        // String.split drops trailing empty strings, so "a,,b," gives ["a", "", "b"] and "" gives
        // [""]; null input throws.
        return input.split(",");
    }

    /**
     * Twice the big feed margin in pixels, set by initializeValues; getLinesCount adds it to every
     * measured width.
     */
    private static int cardSidesPadding;
    private static final String FEED_ADDRESSEES_TO = "To ";
    private static final int FEED_ADDRESSEES_TEXTSIZE = 14;
    private static final String FEED_ADDRESSEES_MORE = " more";
    private static final String FEED_ADDRESSEES_SEPARATOR = ", ";
    /**
     * Stays -1 until initializeValues computes it; getLinesCount divides by it.
     */
    private static int ADDRESSEES_TEXTVIEW_WIDTH = -1;
    private static Typeface ADDRESSEES_TYPEFACE = null;
    private static Rect bounds;
    private static Paint paint;
    public static final String FEED_ADDRESSEES_NAME_STRING = "addresseesNamesString";
    public static final String FEED_ADDRESSEES_NAME_HTML_STRING = "addresseesNamesStringBuilderHtml";
    public static final String FEED_ADDRESSEES_NAME_EXPANDED_STRING = "addresseesNamesStringBuilderHtmlExpanded";
    /**
     * Measures the text with the shared paint, whose size is 14 raw pixels, scales the width by
     * screen density, adds the card padding and divides by the text view width. Example: bounds
     * width 300, density 2, padding 32 gives 632; with a width of 280, 632 / 280 = 2, plus 1, is 3
     * lines. The textWidth argument is not read.
     */
    public static int getLinesCount(CharSequence chars, int textWidth) {
        paint.getTextBounds(chars.toString(), 0, chars.length(), bounds);
        int textWidthInPixels =
                (int) (Math.ceil(bounds.width() * ConvoMain.context.getResources().getDisplayMetrics().density) + cardSidesPadding);
        // the text is always measured against the addressees text view width; 1 for prefix string
        int count = textWidthInPixels / ADDRESSEES_TEXTVIEW_WIDTH + 1;
        return count ;
    }

    public static String getFeedItemAddresseesDisplayText(Context context, List<SharingInfo> sharingInfoArray, int maxLines) {
        // Null maps make getDisplayName look each addressee up through the managers.
        return getFeedItemAddresseesDisplayText(context, sharingInfoArray, maxLines, null, null);
    }

    /**
     * Needs ConvoMain.context, and must run before any addressee line counting, because it fills
     * the padding, width, typeface, paint and bounds fields those methods read.
     */
    public static void initializeValues() {

        // initialize values for UI
        // 1. get screen width
        Display display = ConvoMain.context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Takes the smaller side so the width is the portrait width whatever the current
        // orientation.
        int screenWidth = size.x < size.y ? size.x :size.y;

        // 2. calculate the fixed item paddings and images widths
        Resources resources = ConvoMain.context.getResources();
        int imageSidesPadding = resources.getDimensionPixelOffset(R.dimen.feed_margin_small) * 2;
        cardSidesPadding = resources.getDimensionPixelOffset(R.dimen.feed_margin_big) * 2;
        int iconMarginPadding = resources.getDimensionPixelOffset(R.dimen.feed_margin_big);
        int iconsWidth = resources.getDimensionPixelOffset(R.dimen.feed_display_image_size);

        // 3. calculate the textview width
        ADDRESSEES_TEXTVIEW_WIDTH = screenWidth - (imageSidesPadding + cardSidesPadding + iconMarginPadding + iconsWidth);

        // Other initializers are for font contraints
        ADDRESSEES_TYPEFACE = FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg);
        bounds = new Rect();
        paint = new Paint();
        // The size is in raw pixels, not scaled; getLinesCount makes up for this by multiplying
        // the measured width by density.
        paint.setTextSize(FEED_ADDRESSEES_TEXTSIZE);
        paint.setTypeface(ADDRESSEES_TYPEFACE);

    }

    /**
     * Builds "To " followed by names joined with ", ". Before each name it counts lines as if a ",
     * +N more" tail followed. The first name is never swapped for a tail; a later name that would
     * overflow is replaced by "+N more" and ends the loop. An empty list returns "".
     */
    public static String getFeedItemAddresseesDisplayText(Context context, List<SharingInfo> sharingInfoArray,
                                                          int maxLinesCount, Map<String, User> mappingsUserMap,
                                                          Map<String, Group> mappingsGroupMap) {

        String stringToDisplay = FEED_ADDRESSEES_TO;
        final int sharingInfoCount = sharingInfoArray.size();

        StringBuilder stringBuilder = new StringBuilder();

        if (sharingInfoCount > 0) {
            boolean shouldContinue = true;
            stringBuilder.append(stringToDisplay);
            for (int i = 0; shouldContinue && i < sharingInfoCount; i++) {

                String text = getDisplayName(sharingInfoArray.get(i), context, mappingsUserMap, mappingsGroupMap);
                int linesCount = getAddresseesLinesCount(context, stringBuilder.toString(), text, i, sharingInfoCount);

                // The too-long first name is cut to 75% of its length, truncated to an int, until
                // it fits or is empty. For example 40 characters become 30, then 22, then 16, and
                // so on. The length strictly shrinks, so the loop ends, and "..." is then
                // appended.
                if (i == 0 && linesCount > maxLinesCount) {
                    while (linesCount > maxLinesCount && text.length() > 0) {
                        text = text.substring(0, (int) (text.length() * 0.75f));
                        linesCount = getAddresseesLinesCount(context, stringBuilder.toString(), text, 0, sharingInfoArray.size());
                    }

                    text = text + "...";
                }

                if (i < sharingInfoCount - 1) {
                    text += FEED_ADDRESSEES_SEPARATOR;
                }

                // N counts the current name and all later ones. With five addressees, if the third
                // overflows (i = 2), "+3 more" follows the second name, which already ends with ",
                // ".
                if (linesCount > maxLinesCount && (i != 0)) {
                    shouldContinue = false;
                    stringBuilder.append("+" + (sharingInfoCount - i) + FEED_ADDRESSEES_MORE);
                } else {
                    stringBuilder.append(text);
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Returns three strings under the FEED_ADDRESSEES_* keys: plain text, collapsed HTML and
     * expanded HTML that lists every addressee. Names whose id the group or user manager knows are
     * wrapped by FeedDisplayUtils.getFilterHtmlText; all others are only HTML-encoded. Each
     * Mapping is assigned to a SharingInfo variable.
     */
    public static Map<String, String> getFeedItemAddresseesDisplayTextForDetail(
            Context context, List<Mapping> sharingInfoArray, int maxLinesCount,
            Map<String, User> mappingsUserMap, Map<String, Group> mappingsGroupMap) {

        GroupManager groupManager = ConvoInstanceFactory.getInstance(context).getGroupManager();
        UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();

        String stringToDisplay = FEED_ADDRESSEES_TO;
        final int sharingInfoCount = sharingInfoArray.size();

        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder htmlBuilder = new StringBuilder();
        StringBuilder htmlBuilderExpanded = new StringBuilder();

        if (sharingInfoCount > 0) {
            boolean shouldContinue = true;
            stringBuilder.append(stringToDisplay);
            htmlBuilder.append(stringToDisplay);
            // the expanded text collects every addressee, so the loop always runs through the whole list
            for (int i = 0; i < sharingInfoCount; i++) {
                StringBuilder stringBuilderText = new StringBuilder();
                StringBuilder htmlBuilderText = new StringBuilder();

                SharingInfo info = sharingInfoArray.get(i);

                // check if its an orphan or not
                String displayName;
                // True only when the manager knows the id; the maps passed in change the display
                // name but not this flag.
                boolean isOriginalSharingInfo = false;
                Group group = null;
                User user = null;
                if (info.isGroup()) {
                    group = groupManager.getGroupFromId(info.getPublishedTo());
                    isOriginalSharingInfo = group != null;
                } else {
                    user = userManager.getUserFromId(info.getPublishedTo());
                    isOriginalSharingInfo = user != null;
                }

                displayName = getDisplayName(info, context, mappingsUserMap, mappingsGroupMap);
                stringBuilderText.append(displayName);

                if (isOriginalSharingInfo) {
                    htmlBuilderText.append(FeedDisplayUtils.getFilterHtmlText(info.getType(), info.getPublishedTo(), htmlEncode(displayName)));
                } else {
                    htmlBuilderText.append(htmlEncode(displayName));
                }

                if (i < sharingInfoCount - 1) {
                    stringBuilderText.append(FEED_ADDRESSEES_SEPARATOR);
                    htmlBuilderText.append(FEED_ADDRESSEES_SEPARATOR);
                }

                // Counts lines with the full display name, without the separator, after the text
                // built so far.
                int linesCount = getAddresseesLinesCount(context, stringBuilder.toString(), displayName, i, sharingInfoCount);

                // Unlike the plain variant, the first name is shortened only when there is more
                // than one addressee, so a single long name stays whole. Each pass rebuilds both
                // per-name builders with "... " (with a trailing space), replacing the ", "
                // appended above.
                if (sharingInfoCount > 1 && i == 0 && linesCount > maxLinesCount) {
                    while (linesCount > maxLinesCount && displayName.length() > 0) {
                        displayName = displayName.substring(0, (int) (displayName.length() * 0.75f));
                        htmlBuilderText.delete(0, htmlBuilderText.length());
                        stringBuilderText.delete(0, stringBuilderText.length());
                        stringBuilderText.append(displayName + "... ");
                        htmlBuilderText.append(isOriginalSharingInfo ?
                                FeedDisplayUtils.getFilterHtmlText(info.getType(), info.getPublishedTo(), htmlEncode(displayName) + "... ") : htmlEncode(displayName) + "... ");
                        linesCount = getAddresseesLinesCount(context, stringBuilder.toString(), displayName, i, sharingInfoArray.size());
                    }
                }
                // The expanded HTML gets every addressee, with the first one in its possibly
                // shortened form.
                htmlBuilderExpanded.append(htmlBuilderText);

                // Once "+N more" is written, later iterations only feed the expanded HTML.
                if (!shouldContinue) {
                    continue;
                }
                if (linesCount > maxLinesCount && (i != 0)) {
                    shouldContinue = false;
                    stringBuilder.append("+" + (sharingInfoCount - i) + FEED_ADDRESSEES_MORE);
                    htmlBuilder.append(FeedDisplayUtils.getMoreHtmlText("+" + (sharingInfoCount - i) + FEED_ADDRESSEES_MORE));
                } else {
                    stringBuilder.append(stringBuilderText);
                    htmlBuilder.append(htmlBuilderText);
                }
            }
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put(FEED_ADDRESSEES_NAME_STRING, stringBuilder.toString());
        map.put(FEED_ADDRESSEES_NAME_HTML_STRING, htmlBuilder.toString());
        map.put(FEED_ADDRESSEES_NAME_EXPANDED_STRING, htmlBuilderExpanded.toString());
        return map;
    }

    public static String getDisplayName(SharingInfo info, Context context) {
        return getDisplayName(info, context, null, null);
    }

    /**
     * Null passes through as null instead of being encoded.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Gets the sum height of all listview item views.
     */
    public static int getTotalHeightofListView(ListView view) {
        // Only the child views currently attached are summed, while the divider term uses the
        // adapter's full item count.
        int height = 0;
        ListAdapter listAdapter = view.getAdapter();
        for (int i = 0; i < view.getChildCount(); i++) {
            height += view.getChildAt(i).getMeasuredHeight();
        }
        return (height + (view.getDividerHeight() * (listAdapter.getCount() - 1)));
    }

    /**
     * Gets the height of the last listview item view.
     */
    public static int getLastListItemHeight(ListView view) {
        int height = 0;
        // getChildAt returns null for an index out of range, so an empty list gives 0.
        View lastView = view.getChildAt(view.getChildCount() - 1);
        if (lastView != null) {
            height += view.getChildAt(view.getChildCount() - 1).getMeasuredHeight();
        }
        return height;
    }

    /**
     * ObjectAnimator sets the "backgroundColor" property through setBackgroundColor on each frame;
     * ArgbEvaluator blends each ARGB channel separately, and the decelerate interpolator slows the
     * change toward its end.
     */
    public static void runEnterAnimationBackAlpha(View view, int fromColor, int toColorCode) {
        ObjectAnimator anim = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), fromColor, toColorCode);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(ANIM_DURATION);
        anim.start();
    }

    /**
     * Returns the background color of the view, or 0 if its background is not a plain color.
     */
    public static int getBackgroundColorOfView(View view) {
        int color = 0;
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            color = ((ColorDrawable) background).getColor();
        return color;
    }

    /**
     * Returns "Unknown User" while the factory is not ready. A group gives its name or "Unknown
     * Group"; a user gives "Me" for the current user, the user's name, or "Unknown User" if not
     * found; anything else gives null. A non-null map replaces the manager lookup, and an id
     * missing from it yields the unknown text without falling back to the manager.
     */
    public static String getDisplayName(SharingInfo info, Context context, Map<String, User> usersMap, Map<String, Group> groupMap) {
        String displayName = "Unknown User";

        if (ConvoInstanceFactory.isReady()) {
            if (info.isGroup()) {
                Group group = groupMap == null ?
                        ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(info.getPublishedTo()) : groupMap.get(info.getPublishedTo());
                displayName = group != null ? group.getDisplayName() : "Unknown Group";
            } else if (info.isUser()) {
                UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
                final User user =
                        usersMap == null ? userManager.getUserFromId(info.getPublishedTo()) :
                                usersMap.get(info.getPublishedTo());
                if (user != null) {
                    displayName = userManager.isThisUser(user) ? "Me" : user.getDisplayName();
                }
            } else {
                displayName = null;
            }
        }
        return displayName;
    }

    /**
     * Measures the text so far plus the candidate name plus the tail that would follow if later
     * names were dropped. For index 1 of 4, left is 2 and ", +2 more" is added to the measured
     * text.
     */
    private static int getAddresseesLinesCount(Context context, String stringBuilderString, String text, int index, int size) {
        String tempString = stringBuilderString + text;
        int left = size - index - 1;
        if (left > 0) {
            tempString += ", +" + left + " more";
        }
        return getLinesCount(tempString, ADDRESSEES_TEXTVIEW_WIDTH);
    }

    public static boolean isMainLooper() {
        // True only when called on the thread that owns the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Opens the system app-details screen for this package. FLAG_ACTIVITY_NEW_TASK lets the call
     * work when context is not an Activity.
     */
    public static void launchAppInfoActivity(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Set only through setIsPortrait and false until then; nothing here reads it from the
     * configuration.
     */
    private static boolean isPortrait;

    public static void setIsPortrait(boolean portrait) {
        isPortrait = portrait;
    }

    public static boolean isPortrait() {
        return isPortrait;
    }

    public static View.OnClickListener getUserFilterClickListener() {
        return userFilterClickListener;
    }

    /**
     * Shared click handler for user filters. Clicks within CLICK_GAP_MS of the last accepted one
     * are ignored, and lastClickTime is updated even when no filter is applied. The filter applies
     * only when the user manager is ready, the view has a User tag, and that user's id differs
     * from the tag_from_user_filter tag.
     */
    private static View.OnClickListener userFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long clickTime = System.currentTimeMillis();

            if ((clickTime - lastClickTime) < CLICK_GAP_MS) {
                return;
            }
            lastClickTime = clickTime;

            final User user = (User) view.getTag(R.id.tag_user);
            // check if the text does not match to the tags user id. used to double click same
            String toUserIdInTag = (String) view.getTag(R.id.tag_from_user_filter);

            ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
            UserManager userManager;
            // The assignment inside the condition runs only when instance is non-null, and
            // isReady() runs only after a non-null manager has been stored.
            boolean isReady = instance != null && (userManager = instance.getUserManager()) != null && userManager.isReady();

            if (isReady && (user != null) && !(user.getUserId().equals(toUserIdInTag))) {
                ConvoMain.applyFilter(user);
            }
        }
    };

    /**
     * tagsHolder must be a FrameLayout whose first child holds the tags row; that child is hidden
     * when there is no response, no details or no tags. Existing FlowLayout children are reused by
     * position, missing ones are inflated and extra ones are removed. A linesCount of -1 means no
     * line limit and hides the "more" view.
     */
    public static void populateTagsView(String userId, final View tagsHolder, View.OnClickListener tagsRibbonClick, Context context, LayoutInflater inflater, int linesCount) {
        final GetUserInfoResponse userInfoResponse = ConvoInstanceFactory.getInstance(context).getUserManager().getUserProfileInfo(userId);
        if (userInfoResponse != null) {
            final GetUserInfoResponse.Detail details = userInfoResponse.getDetails();
            if (details != null) {
                final List<GetUserInfoResponse.Detail.Tag> tags = details.getTags();
                if (tags != null && tags.size() != 0) {
                    ((FrameLayout) tagsHolder).getChildAt(0).setVisibility(View.VISIBLE);
                    FlowLayout flowLayout;
                    final View more;
                    flowLayout = tagsHolder.findViewById(R.id.tags_container);
                    flowLayout.flushLines();
                    more = tagsHolder.findViewById(R.id.more_tags);
                    more.setOnClickListener(tagsRibbonClick);
                    if (linesCount == -1) {
                        more.setVisibility(View.GONE);
                    } else {
                        flowLayout.setMaxLines(linesCount);
                    }
                    final FlowLayout finalFlowLayout = flowLayout;

                    for (int i = 0; i < tags.size(); i++) {
                        String tag = tags.get(i).getTerm();
                        TypefaceTextView txtView;
                        View childAt = finalFlowLayout.getChildAt(i);
                        if (childAt != null) {
                            txtView = (TypefaceTextView) childAt;
                        } else {
                            // Only newly inflated views get tagsRibbonClick; reused children keep
                            // the listener they already had.
                            txtView = (TypefaceTextView) inflater.inflate(R.layout.profile_details_tag, finalFlowLayout, false);
                            finalFlowLayout.addView(txtView);
                            txtView.setOnClickListener(tagsRibbonClick);
                        }
                        txtView.setText("#" + tag);
                        // Stores the bare term, without the '#', under R.id.text for the click
                        // handler.
                        txtView.setTag(R.id.text, tag);
                    }
                    if (finalFlowLayout.getChildCount() > tags.size()) {
                        finalFlowLayout.removeViews(tags.size(), finalFlowLayout.getChildCount() - tags.size());
                    }
                    if (linesCount != -1) {
                        // Posted so hasMore is checked after the FlowLayout has laid out the new
                        // children under its line limit.
                        finalFlowLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                more.setVisibility(finalFlowLayout.hasMore() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                    return;
                }
            }
        }
        ((FrameLayout) tagsHolder).getChildAt(0).setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground exists only from API 16 (Jelly Bean); older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }

    }

    /**
     * The switch is case-sensitive, so "PDF" takes the default branch, and a null extension
     * throws. Only the default branch sets a text color; every other case leaves the label's text
     * color as it was.
     */
    public static void setExtensionBG(Context context, String extension, TextView label) {
        int id;
        switch (extension) {
            case "pdf":
                id = R.color.pdf_ext_lable_color;
                break;
            case "ppt":
            case "pptx":
                id = R.color.ppt_ext_lable_color;
                break;
            case "xlsm":
            case "xlsx":
            case "xls":
            case "xlsb":
                id = R.color.xls_ext_lable_color;
                break;
            case "doc":
            case "docx":
                id = R.color.doc_ext_lable_color;
                break;
            case "png":
                id = R.color.png_ext_lable_color;
                break;
            case "jpeg":
                id = R.color.jpeg_ext_lable_color;
                break;
            default:
                id = R.color.default_ext_lable_color;
                label.setTextColor(context.getResources().getColor(R.color.default_ext_lable_text_color));
                break;

        }
        label.setBackgroundColor(context.getResources().getColor(id));
    }

    public static boolean isVisible(View view) {
        return ((view != null) && (view.getVisibility() == View.VISIBLE));
    }

    public enum Theme {
        AppTheme, AppTheme2;
    }

    /**
     * The custom theme flag picks the HM variants; any theme other than AppTheme2 uses the base
     * style. Exceptions from setTheme are swallowed.
     */
    public static void setTheme(Theme theme) {
        try {
            int main = ThemeUtil.customThemeEnabled ? R.style.AppThemeHM : R.style.AppTheme;

            switch (theme) {
                case AppTheme2:
                    main = ThemeUtil.customThemeEnabled ? R.style.AppThemeHM2 : R.style.AppTheme2;
                    break;
            }
            ConvoMain.context.setTheme(main);
        } catch (Exception e) {
        }
    }

    /**
     * Returns [screen x of the view, screen y of the drawn image's top, image width, image height,
     * 0]. Only the vertical offset of the drawn image is added; x stays the view's left edge, and
     * the fifth slot is left at zero.
     */
    public static int[] getViewPositionsData(SimpleDraweeView view) {
        RectF actualImageBounds = new RectF();
        int[] imagePositionsData = new int[2];
        view.getLocationOnScreen(imagePositionsData);
        view.getHierarchy().getActualImageBounds(actualImageBounds);
        imagePositionsData[1] = (int) (imagePositionsData[1] + actualImageBounds.top);
        int[] array = new int[5];
        array[0] = imagePositionsData[0];
        array[1] = imagePositionsData[1];
        array[2] = (int) actualImageBounds.width();
        array[3] = (int) actualImageBounds.height();
        return array;
    }

    /**
     * Uses the system density and truncates: 3 dp at density 1.5 gives 4.5, which becomes 4 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density));
    }

    /**
     * Truncates toward zero: 5 px at density 2 gives 2 dp.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / (displayMetrics.density));
    }

    /**
     * Blends each ARGB channel linearly by ratio, where 0 gives colorFrom and 1 gives colorTo. For
     * example, 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127 per color channel, 0xFF7F7F7F. An alpha
     * of 255 shifted left by 24 makes a negative int, which is still the intended ARGB value.
     */
    public static int getProgressiveColor(int colorFrom, int colorTo, float ratio) {
        int minAlpha = (colorFrom >> 24) & 0xFF;
        int minRed = (colorFrom >> 16) & 0xFF;
        int minGreen = (colorFrom >> 8) & 0xFF;
        int minBlue = (colorFrom >> 0) & 0xFF;

        int maxAlpha = (colorTo >> 24) & 0xFF;
        int maxRed = (colorTo >> 16) & 0xFF;
        int maxGreen = (colorTo >> 8) & 0xFF;
        int maxBlue = (colorTo >> 0) & 0xFF;

        int alpha = minAlpha + (int) (ratio * (maxAlpha - minAlpha));
        int red = minRed + (int) (ratio * (maxRed - minRed));
        int green = minGreen + (int) (ratio * (maxGreen - minGreen));
        int blue = minBlue + (int) (ratio * (maxBlue - minBlue));

        return ((alpha << 24) | (red << 16) | (green << 8) | blue);
    }

    /**
     * Alpha is masked away; each returned channel is in 0..255.
     */
    public static int[] getRGB(int colorCode) {
        int red = (colorCode & 0xFF0000) >> 16;
        int green = (colorCode & 0xFF00) >> 8;
        int blue = (colorCode & 0xFF);
        return new int[]{red, green, blue};
    }
}
