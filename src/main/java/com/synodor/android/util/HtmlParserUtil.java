package com.synodor.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text and HTML helpers for posts, comments and chat: escaping, links, emoji shortcuts and the
 * search highlight markup.
 */
public class HtmlParserUtil {

    private static final String TAG = "HtmlParserUtil";

    /**
     * Splits before and after every whitespace character, so "a b\nc" gives a, " ", b, "\n", c
     * and joining the parts gives the text back.
     */
    public static final String SPACE_NEWLINE_SPLIT_REGEX = "(?<=\\s)|(?=\\s)";

    private static final Pattern TAG_OR_TEXT = Pattern.compile("<[^>]*>|[^<]+");

    /**
     * A span for "geo:" links, which open in a map app instead of going through the link
     * handler.
     */
    public static class MapClickableSpan extends ClickableSpan {
        public final String url;

        public MapClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            showMapOptions(widget.getContext(), url);
        }
    }

    /**
     * Escapes the five XML special characters, so the text can go into markup or an attribute.
     */
    public static String getEscapedString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Reverses getEscapedString; "&amp;" goes last so "&amp;lt;" gives "&lt;".
     */
    public static String getUnEscapedString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * For editor HTML: line breaks become newlines and non-breaking spaces plain spaces, so
     * links can be found word by word; the markup itself stays.
     */
    public static String getUnEscapedString2(String html) {
        if (html == null) {
            return null;
        }
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replace("&nbsp;", " ").replace("&#160;", " ");
    }

    public static String htmlToText(String html) {
        return htmlToText(html, false);
    }

    /**
     * The visible text of the HTML, trimmed; singleLine puts spaces in place of line breaks.
     */
    public static String htmlToText(String html, boolean singleLine) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String text = Html.fromHtml(html).toString();
        if (singleLine) {
            text = text.replaceAll("\\s*\\n\\s*", " ");
        }
        return text.trim();
    }

    /**
     * Titles show on one line unless keepLineBreaks.
     */
    public static String htmlToTextTitle(String html, boolean keepLineBreaks) {
        return htmlToText(html, !keepLineBreaks);
    }

    /**
     * Prepares feed text for Html.fromHtml. The text is markup (a comment's HTML, the server's
     * searched title), and the server's highlight spans in it become the app's highlight markup.
     * With isHtml its newlines also become &lt;br&gt;.
     */
    public static String escapeFeedText(String text, boolean isHtml) {
        if (text == null) {
            return "";
        }
        text = text.replace(Constants.FEED_TEXT_HIGHLIGHT_SPAN_START_SERVER, Constants.FEED_TEXT_HIGHLIGHT_SPAN_START_TEMP)
                .replace(Constants.FEED_TEXT_HIGHLIGHT_SPAN_END_SERVER, Constants.FEED_TEXT_HIGHLIGHT_SPAN_END_TEMP);
        if (isHtml) {
            text = text.replaceAll("\\r?\\n", "<br>");
        }
        return text.replace(Constants.FEED_TEXT_HIGHLIGHT_SPAN_START_TEMP, Constants.FEED_TEXT_HIGHLIGHT_SPAN_START_ACTUAL)
                .replace(Constants.FEED_TEXT_HIGHLIGHT_SPAN_END_TEMP, Constants.FEED_TEXT_HIGHLIGHT_SPAN_END_ACTUAL);
    }

    public static String updateHighlightSpans(String text) {
        return text.replace(Constants.FEED_TEXT_HIGHLIGHT_SPAN_START_SERVER, Constants.FEED_TEXT_HIGHLIGHT_SPAN_START_ACTUAL)
                .replace(Constants.FEED_TEXT_HIGHLIGHT_SPAN_END_SERVER, Constants.FEED_TEXT_HIGHLIGHT_SPAN_END_ACTUAL);
    }

    /**
     * A web address with a scheme, or a bare one such as "www.example.com"; local paths are not.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return URLUtil.isNetworkUrl(url) || Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Adds "http://" to an address that has no scheme.
     */
    public static String partialToCompleteUrl(String link) {
        if (link == null || link.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return link;
        }
        return "http://" + link;
    }

    public static String parseLinksInMessage(String message) {
        return parseLinksInMessage(message, SPACE_NEWLINE_SPLIT_REGEX);
    }

    /**
     * Wraps each word that is a web address in an anchor, for example "see www.a.com" gives
     * "see &lt;a href="http://www.a.com"&gt;www.a.com&lt;/a&gt;". Words inside existing anchors
     * are left alone.
     */
    public static String parseLinksInMessage(String message, String splitRegex) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        StringBuilder out = new StringBuilder();
        boolean inAnchor = false;
        for (String word : message.split(splitRegex)) {
            String lower = word.toLowerCase();
            if (lower.contains("<a ")) {
                inAnchor = true;
            }
            if (!inAnchor && isLinkWord(word)) {
                out.append("<a href=\"").append(partialToCompleteUrl(word)).append("\">").append(word).append("</a>");
            } else {
                out.append(word);
            }
            if (lower.contains("</a>")) {
                inAnchor = false;
            }
        }
        return out.toString();
    }

    private static boolean isLinkWord(String word) {
        return word.length() > 3 && !word.contains("<") && !word.contains("\"")
                && (URLUtil.isNetworkUrl(word) || (Patterns.WEB_URL.matcher(word).matches() && word.contains(".")
                && !Patterns.EMAIL_ADDRESS.matcher(word).matches()));
    }

    /**
     * Links the bare web addresses in the text parts of the HTML; tags and anchor texts stay as
     * they are.
     */
    public static String linkifyForWebview(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        StringBuilder out = new StringBuilder();
        boolean inAnchor = false;
        Matcher parts = TAG_OR_TEXT.matcher(html);
        while (parts.find()) {
            String part = parts.group();
            if (part.startsWith("<")) {
                String lower = part.toLowerCase();
                if (lower.matches("<a[\\s>].*")) {
                    inAnchor = true;
                } else if (lower.startsWith("</a")) {
                    inAnchor = false;
                }
                out.append(part);
            } else {
                out.append(inAnchor ? part : parseLinksInMessage(part));
            }
        }
        return out.toString();
    }

    /**
     * Turns emoji shortcuts and keys standing as words, such as ":D" or "&lt;3", into the emoji.
     */
    public static String parseEmojisInMessage(String prefix, String message) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        StringBuilder out = new StringBuilder();
        for (String word : message.split(SPACE_NEWLINE_SPLIT_REGEX)) {
            String emoji = word.trim().isEmpty() ? null : getEmojiOrNull(word);
            out.append(emoji != null ? emoji : word);
        }
        return out.toString();
    }

    private static String getEmojiOrNull(String key) {
        try {
            return EmojisUtil.getEmoji(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Adds link spans for web addresses and e-mail addresses (and phone numbers when asked) while
     * keeping the links the text already has. With addMapLinks, "geo:" links become
     * MapClickableSpans.
     */
    public static SpannableString linkifyHtml(Context context, Spanned text, boolean addPhoneLinks, boolean addMapLinks) {
        SpannableString spannable = new SpannableString(text);
        URLSpan[] existing = spannable.getSpans(0, spannable.length(), URLSpan.class);
        List<int[]> ranges = new ArrayList<>();
        for (URLSpan span : existing) {
            ranges.add(new int[]{spannable.getSpanStart(span), spannable.getSpanEnd(span), spannable.getSpanFlags(span)});
        }
        int mask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | (addPhoneLinks ? Linkify.PHONE_NUMBERS : 0);
        Linkify.addLinks(spannable, mask);
        for (int i = 0; i < existing.length; i++) {
            int[] range = ranges.get(i);
            for (URLSpan added : spannable.getSpans(range[0], range[1], URLSpan.class)) {
                spannable.removeSpan(added);
            }
            Object span = addMapLinks && existing[i].getURL().startsWith("geo:")
                    ? new MapClickableSpan(existing[i].getURL()) : existing[i];
            spannable.setSpan(span, range[0], range[1], range[2]);
        }
        return spannable;
    }

    /**
     * Offers the map apps that can show a "geo:" address.
     */
    public static void showMapOptions(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app shows " + url);
        }
    }
}
