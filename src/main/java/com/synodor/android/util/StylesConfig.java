/*
 * Holds process-wide text styling. init reads dimension, color and string resources and loads
 * typefaces into static fields. Each public apply method is a fixed mix of font, size and
 * sometimes color, and all of them pass through one of three private applyStyle overloads that
 * write onto a TextView. init must run before any apply method, since until then every size and
 * color is -1 and every font is null. The HTML helpers wrap a message snippet in a styled page and
 * choose asset stylesheets, scripts and link colors from ThemeUtil's custom-theme flag.
 */
package com.synodor.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.synodor.android.R;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

/**
 * Static-only holder. The fields are public and mutable, so a caller can overwrite a value after
 * init, and every later apply call that reads that field picks up the new value.
 */
public class StylesConfig {

    public static Typeface kBoldFont;
    public static Typeface kRegularFont;
    public static Typeface kSemiBoldFont;
    public static Typeface kItalicFont;
    public static Typeface kLightFont;

    /**
     * Sizes are in pixels, as returned by Resources.getDimension; -1 marks a size that init has
     * not loaded yet.
     */
    public static float kExtraMiniFontSize = -1;
    public static float kMiniFontSize = -1;
    public static float kSmallestFontSize = -1;
    public static float kSmallFontSize = -1;
    public static float kRegularFontSize = -1;
    public static float kLargeFontSize = -1;

    public static float kExtraLargeFontSize = -1;
    public static float kLargestFontSize = -1;
    public static float kLargestFontSizeName = -1;
    public static float kLargest2FontSize = -1;
    public static float kHeaderFontSize = -1;
    public static float kNameTextFontSize = -1;
    public static float kOverlayTextFontSize = -1;

    /**
     * Colors are packed ARGB ints. The -1 start value is 0xFFFFFFFF, which is opaque white, so an
     * unloaded color cannot be told apart from white.
     */
    public static int headerBarColor = -1;
    private static String headerBarColorString;
    public static int hintTextColor = -1;
    public static int headerBarTextColor = -1;
    public static int nameTextColor = -1;
    private static String nameTextColorString;
    public static int toTextColor = -1;
    public static int overlayTextColor = -1;

    private static String detailHtmlBodyTextPrefix;
    public static int grayColor = -1;

    /**
     * Reads every style value from the given context's resources, and a repeated call overwrites
     * all fields. headerBarColor comes from ThemeUtil.getTopbarColor, which reads
     * ThemeUtil.customThemeEnabled at that moment, so the theme flag must be set before init for
     * the header and section colors to match the theme.
     */
    public static void init(@NonNull Context ctx) {
        kExtraMiniFontSize = ctx.getResources().getDimension(R.dimen.kExtraMiniFontSize);
        kMiniFontSize = ctx.getResources().getDimension(R.dimen.kMiniFontSize);
        kSmallestFontSize = ctx.getResources().getDimension(R.dimen.kSmallestFontSize);
        kSmallFontSize = ctx.getResources().getDimension(R.dimen.kSmallFontSize);
        kRegularFontSize = ctx.getResources().getDimension(R.dimen.kRegularFontSize);
        kLargeFontSize = ctx.getResources().getDimension(R.dimen.kLargeFontSize);

        kExtraLargeFontSize = ctx.getResources().getDimension(R.dimen.kExtraLargeFontSize);
        kLargestFontSize = ctx.getResources().getDimension(R.dimen.kLargestFontSize);
        kLargestFontSizeName = ctx.getResources().getDimension(R.dimen.kLargestFontSizeName);
        kLargest2FontSize = ctx.getResources().getDimension(R.dimen.kLargest2FontSize);
        kHeaderFontSize = ctx.getResources().getDimension(R.dimen.kHeaderFontSize);
        // The name-text size is loaded from the kMediumFontSize dimension, so the *MediumFont
        // methods and the name-text methods share one size.
        kNameTextFontSize = ctx.getResources().getDimension(R.dimen.kMediumFontSize);
        kOverlayTextFontSize = ctx.getResources().getDimension(R.dimen.overlay_text_size);

        // Each typeface is resolved once here and the same object is reused for every view styled
        // afterwards.
        kBoldFont = FontsUtil.getTypeFace(ctx, FontsUtil.Font.SourceSansProBold);
        kRegularFont = FontsUtil.getTypeFace(ctx, FontsUtil.Font.SourceSansProReg);
        kSemiBoldFont = FontsUtil.getTypeFace(ctx, FontsUtil.Font.SourceSansProSemiBold);
        kItalicFont = FontsUtil.getTypeFace(ctx, FontsUtil.Font.SourceSansProItalic);
        kLightFont = FontsUtil.getTypeFace(ctx, FontsUtil.Font.SourceSansProLight);

        headerBarColor = ThemeUtil.getTopbarColor(ctx);
        hintTextColor = ctx.getResources().getColor(R.color.hintTextColor);
        headerBarTextColor = ctx.getResources().getColor(R.color.headerBarTextColor);
        nameTextColor = ctx.getResources().getColor(R.color.darkTextColor);
        toTextColor = ctx.getResources().getColor(R.color.textColorDarkGray);
        grayColor = ctx.getResources().getColor(R.color.colorGray);
        overlayTextColor = ctx.getResources().getColor(R.color.overaly_text_color);


        // These two strings are read from resources; unlike the int colors above, they do not
        // depend on the theme flag.
        headerBarColorString = ctx.getResources().getString(R.string.headerBarColorString);
        nameTextColorString = ctx.getResources().getString(R.string.nameTextColorString);
    }

    /**
     * Full style: it sets size, typeface and one color for both plain text and links inside the
     * text.
     */
    private static void applyStyle(@NonNull Typeface font, float fontSize, @NonNull TextView textView, int textColor) {
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels for the device
        // density; passing the value as sp would scale it a second time.
        textView.setTextSize(COMPLEX_UNIT_PX, fontSize);
        textView.setTypeface(font);
        textView.setTextColor(textColor);
        textView.setLinkTextColor(textColor);
    }

    /**
     * Sets size and typeface but leaves the view's text and link colors alone, so colors from XML
     * or an earlier call stay in place. Each call also writes a debug log entry with the size.
     */
    private static void applyStyle(@NonNull Typeface font, float fontSize, @NonNull TextView textView) {
        textView.setTextSize(COMPLEX_UNIT_PX, fontSize);
        textView.setTypeface(font);
        Log.d("fontsize", "applyStyle: " + fontSize);

    }

    /**
     * Swaps only the typeface; size and colors stay whatever the view already has.
     */
    private static void applyStyle(@NonNull Typeface font, @NonNull TextView textView) {
        textView.setTypeface(font);
    }
    /**
     * Header text uses the semibold font, the header size and the header-bar text color.
     */
    public static void applyHeaderStyle(@NonNull TextView textView) {
        applyStyle(kSemiBoldFont, kHeaderFontSize, textView, headerBarTextColor);
    }
    public static void applyHeaderWithOutColorStyle(@NonNull TextView textView) {
        applyStyle(kSemiBoldFont, kHeaderFontSize, textView);
    }   public static void applyHeaderStyleCommentsCount(@NonNull TextView textView) {
        // Header-bar text color, but with the regular font at kLargestFontSize rather than the
        // header size.
        applyStyle(kRegularFont, kLargestFontSize, textView, headerBarTextColor);
    }

    public static void applyHeaderFont(@NonNull TextView textView) {
        applyStyle(kBoldFont, kHeaderFontSize, textView);
    }
    public static void applyOverlayTextStyle(@NonNull TextView textView) {
        applyStyle(kRegularFont, kOverlayTextFontSize, textView,overlayTextColor);
    }
    /**
     * Regular typeface only; size and color come from the view's own layout values.
     */
    public static void applyOverlayTipTextStyle(@NonNull TextView textView) {
        applyStyle(kRegularFont, textView);
    }

    public static void applyHeaderButtonsStyle(@NonNull TextView textView) {
        applyStyle(kRegularFont, kRegularFontSize, textView, headerBarTextColor);
    }
    public static void applyButtonsStyleSmallBlue(@NonNull TextView textView) {
        // The text color is headerBarColor, so this text takes the top-bar theme color captured at
        // init.
        applyStyle(kRegularFont, kRegularFontSize, textView, headerBarColor);
    }
    public static void applyHeaderButtonsFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kRegularFontSize, textView);
    }
    public static void applyRegularFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kRegularFontSize, textView);
    }
    public static void applySmallFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kSmallFontSize, textView);
    }
    public static void applySmallestFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kSmallestFontSize, textView);
    }
    public static void applyExtraMiniFontSize(@NonNull TextView textView) {
        applyStyle(kRegularFont, kExtraMiniFontSize, textView);
    }   public static void applyMiniFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kMiniFontSize, textView);
    }
    /**
     * These overloads take an explicit ARGB color, which is also applied to links in the text.
     */
    public static void applySmallFont(@NonNull TextView textView, int textColor) {
        applyStyle(kRegularFont, kSmallFontSize, textView, textColor);
    }
    public static void applyRegularLargeFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kLargeFontSize, textView);
    }  public static void applyLightExtraLargeFont(@NonNull TextView textView) {
        applyStyle(kLightFont, kExtraLargeFontSize, textView);
    } public static void applySemiBoldExtraLargeFont(@NonNull TextView textView) {
        // Applies the regular typeface, not the semibold one, at kLargestFontSizeName.
        applyStyle(kRegularFont, kLargestFontSizeName, textView);
    }
    public static void applyRegularLargeFont(@NonNull TextView textView, int textColor) {
        applyStyle(kRegularFont, kLargeFontSize, textView, textColor);
    }
    public static void applySemiBoldLargeFont(@NonNull TextView textView) {
        applyStyle(kSemiBoldFont, kLargeFontSize, textView);
    }
    public static void applySemiBoldMediumFont(@NonNull TextView textView) {
        applyStyle(kSemiBoldFont, kNameTextFontSize, textView);
    }
    public static void applyItalicLargestFont(@NonNull TextView textView) {
        // Italic at kLargeFontSize, while applyItalicLargeFont below uses kNameTextFontSize
        // instead.
        applyStyle(kItalicFont, kLargeFontSize, textView);
    }
    public static void applyItalicLargeFont(@NonNull TextView textView) {
        applyStyle(kItalicFont, kNameTextFontSize, textView);
    }
    public static void applyRegularHeaderFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kNameTextFontSize, textView);
    }
    public static void applyRegularLargest2Font(@NonNull TextView textView) {
        applyStyle(kRegularFont, kLargest2FontSize, textView);
    }
    public static void applyRegularLargestFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kLargestFontSize, textView);
    }
    public static void applyRegularLargestFont(@NonNull TextView textView, int textColor) {
        applyStyle(kRegularFont, kLargestFontSize, textView,textColor);
    }

    public static void applyBoldLargestFont(@NonNull TextView textView) {
        applyStyle(kBoldFont, kLargestFontSize, textView);
    }
    public static void applyRegularMediumFont(@NonNull TextView textView) {
        applyStyle(kRegularFont, kNameTextFontSize, textView);
    }
    public static void applyRegularMediumFont(@NonNull TextView textView, int textColor) {
        applyStyle(kRegularFont, kNameTextFontSize, textView, textColor);
    }
    public static void applySmallBoldFont(@NonNull TextView textView) {
        applyStyle(kBoldFont, kSmallFontSize, textView);
    }
    public static void applyMediumBoldFont(@NonNull TextView textView) {
        applyStyle(kBoldFont, kRegularFontSize, textView);
    }
    public static void applyRegularBoldHeaderFont(@NonNull TextView textView) {
        applyStyle(kBoldFont, kNameTextFontSize, textView);
    }
    public static void applyBoldLargeFont(@NonNull TextView textView) {
        applyStyle(kBoldFont, kLargeFontSize, textView);
    }

    public static void applyBodyTextStyle(@NonNull TextView textView) {
        applyStyle(kRegularFont, kLargeFontSize, textView, nameTextColor);
    }
    public static void applyBodyTextStyleDark(@NonNull TextView textView) {
        // Same text style as applyBodyTextStyle, with the grayColor loaded by init painted as the
        // view background.
        applyBodyTextStyle(textView);

        textView.setBackgroundColor(grayColor);
    }

    /**
     * Builds the HTML head plus the opening of the detailsText div, stores the result in
     * detailHtmlBodyTextPrefix and returns it. It is rebuilt on every call, so it reflects the
     * ThemeUtil flag and colors current at that call.
     */
    public static String getDetailHtmlBodyTextPrefix(Context context) {
        int textColor = ThemeUtil.getTextColor(context);
        // The theme color is split into components, and indices 0 to 2 are used below as the red,
        // green and blue of the selection highlight.
        int[] selectionBackgroundColor = UIUtils.getRGB(ThemeUtil.getThemeColor(context));

        String txtColorstring;
        String customJsPath,customcssPath;
        if(ThemeUtil.customThemeEnabled) {
             // Masking with 0x00ffffff drops the alpha byte before the hex conversion, so the CSS
             // color carries only RGB digits.
             txtColorstring = "#" + Integer.toHexString(textColor & 0x00ffffff);
            // The custom theme loads the hm variants of the snippet script and the post stylesheet
            // from the app assets.
            customJsPath="file:///android_asset/javascript/text_snippet_handlerhm.js";
            customcssPath="file:///android_asset/css/post_detail_stylehm.css";
        }else
        {
            txtColorstring = "#" + Integer.toHexString(ContextCompat.getColor(context,R.color.convo_blue));
            // toHexString of an opaque color starts with the alpha byte ff, and replace removes
            // each "ff" pair in the string, e.g. #ff3366cc becomes #3366cc.
            txtColorstring = txtColorstring.replace("ff","");
            customJsPath="file:///android_asset/javascript/text_snippet_handler.js";
            customcssPath="file:///android_asset/css/post_detail_style.css";
        }

        StringBuilder html = new StringBuilder();
        html.append("<html><head>");
        html.append("<meta http-equiv='content-type' content='text/html;' charset='UTF-8'>");
        html.append("<link rel='stylesheet' type='text/css' href='" + customcssPath + "'>");
        html.append("<style>div {\n" + "  background-color: #ffffff;" +
                " selection{background-color:" + txtColorstring + ";" + "</style>");

        // Links in the message take the chosen text color with no underline.
        html.append("<style>a{color:" + txtColorstring + "; text-decoration:none}</style>");

        // jQuery is loaded before the snippet handler script, so the handler can use it once it
        // runs.
        html.append("<script type='text/javascript' src='file:///android_asset/javascript/jquery-2.2.4.min.js'></script>");

        html.append("<script type='text/javascript' src='" + customJsPath + "'></script>");

        // Selected text is highlighted with the theme color at 30% opacity, e.g. components 51,
        // 102, 204 give rgba(51,102,204,0.3).
        html.append(String.format("<style> ::selection { background-color: %s; } </style>",
                "rgba(" + selectionBackgroundColor[0] + "," + selectionBackgroundColor[1] + ","
                        + selectionBackgroundColor[2] + "," + 0.3 + ")"));

        // The prefix ends inside an open div and body, so it forms a complete page only after the
        // closing tags are appended, as applyHtmlBodyTextStyle does.
        html.append("</head> <body ><div id='detailsText'>");
        detailHtmlBodyTextPrefix = html.toString();
        return detailHtmlBodyTextPrefix;
    }

    /**
     * Wraps the snippet in the themed page. The snippet goes in as raw HTML, and null gives a page
     * with an empty detailsText div.
     */
    public static String applyHtmlBodyTextStyle(@Nullable String messageSnippet, Context context) {

        String messageSnippet1 = new StringBuilder()
                .append(getDetailHtmlBodyTextPrefix(context))
                .append(messageSnippet == null ? "" : messageSnippet)
                .append("</div></body></html>")
                .toString();



        return messageSnippet1;
    }

    public static void applyNameTextStyle(@NonNull TextView textView) {
        applyStyle(kRegularFont, kNameTextFontSize, textView, nameTextColor);
    }
    public static void applyToTextStyle(@NonNull TextView textView) {
        applyStyle(kRegularFont, kNameTextFontSize, textView, toTextColor);
    }
    public static void applyLoadingCommentsTextStyle(@NonNull TextView textView) {
        applyStyle(kSemiBoldFont, kRegularFontSize, textView);
    }

    public static void applyBodyTitleTextStyle(@NonNull TextView textView) {
        applyStyle(kSemiBoldFont, kLargeFontSize, textView, nameTextColor);
    }

    public static void applyListViewSectionHeaderSyle(TextView textView) {
        // Uppercases with the default locale and sets the text back as a plain String, so any
        // spans on the original text are dropped. Text set later through setText is not
        // uppercased.
        String uppperString = textView.getText().toString().toUpperCase();
        textView.setText(uppperString);

        // Section headers use the top-bar color captured at init as their text color.
        applyStyle(kSemiBoldFont, kSmallFontSize, textView, headerBarColor);
    }
    public static void applyHeaderBarColor(View v) {

        // Paints the background with the header color captured at init, without rechecking the
        // current theme flag.
        v.setBackgroundColor(headerBarColor);
    }
    public static void applyHintTextColor(TextView et) {

        // Only the hint color changes; the entered text keeps its own color.
        et.setHintTextColor(hintTextColor);
    }

    public static void applyMiniLightStyle(@NonNull TextView textView) {
        // Light typeface at the mini size, with the view's current colors kept.
        applyStyle(kLightFont, kMiniFontSize, textView);
    }
}
