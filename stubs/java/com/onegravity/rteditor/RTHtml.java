/*
 * Part of the stand-in for the Android-RTEditor library, which no registry serves (README,
 * "Stand-ins"): converts an RTEditText's spans to HTML and back.
 */
package com.onegravity.rteditor;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.onegravity.rteditor.spans.BackgroundColorSpan;
import com.onegravity.rteditor.spans.BoldSpan;
import com.onegravity.rteditor.spans.BulletSpan;
import com.onegravity.rteditor.spans.ForegroundColorSpan;
import com.onegravity.rteditor.spans.ItalicSpan;
import com.onegravity.rteditor.spans.LinkSpan;
import com.onegravity.rteditor.spans.NumberSpan;
import com.onegravity.rteditor.spans.RTSpan;
import com.onegravity.rteditor.spans.StrikethroughSpan;
import com.onegravity.rteditor.spans.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

final class RTHtml {

    private RTHtml() {
    }

    /**
     * Paragraphs joined by <br>; paragraphs of a list as <li> in <ul> or <ol>. Formatting spans
     * become <b>, <i>, <u>, <strike>, <span style="color:#rrggbb;"> and <a href>; text is escaped.
     */
    static String toHtml(Spanned text) {
        StringBuilder html = new StringBuilder();
        String list = null;
        boolean lineBefore = false;
        for (int start = 0; start <= text.length(); ) {
            int end = TextUtils.indexOf(text, '\n', start);
            if (end < 0) {
                end = text.length();
            }
            String kind = inList(text, start, end, NumberSpan.class) ? "ol"
                    : inList(text, start, end, BulletSpan.class) ? "ul" : null;
            if (list != null && !list.equals(kind)) {
                html.append("</").append(list).append('>');
            }
            if (kind != null && !kind.equals(list)) {
                html.append('<').append(kind).append('>');
            }
            list = kind;
            if (kind != null) {
                html.append("<li>");
                appendInline(html, text, start, end);
                html.append("</li>");
            } else {
                if (lineBefore) {
                    html.append("<br>");
                }
                appendInline(html, text, start, end);
            }
            lineBefore = kind == null;
            start = end + 1;
        }
        if (list != null) {
            html.append("</").append(list).append('>');
        }
        return html.toString();
    }

    /**
     * True when a list span of the given kind covers the paragraph [start, end).
     */
    static boolean inList(Spanned text, int start, int end, Class<?> kind) {
        for (Object span : text.getSpans(start, end, kind)) {
            if (text.getSpanStart(span) <= start && text.getSpanEnd(span) >= end) {
                return true;
            }
        }
        return false;
    }

    private static void appendInline(StringBuilder html, Spanned text, int start, int end) {
        for (int i = start; i < end; ) {
            int next = text.nextSpanTransition(i, end, RTSpan.class);
            StringBuilder closing = new StringBuilder();
            for (Object span : text.getSpans(i, next, RTSpan.class)) {
                String tag = tagOf(span);
                if (tag != null && text.getSpanStart(span) <= i && text.getSpanEnd(span) >= next) {
                    html.append('<').append(tag).append('>');
                    closing.insert(0, "</" + tag.split(" ")[0] + ">");
                }
            }
            escape(html, text, i, next);
            html.append(closing);
            i = next;
        }
    }

    private static String tagOf(Object span) {
        if (span instanceof BoldSpan) {
            return "b";
        } else if (span instanceof ItalicSpan) {
            return "i";
        } else if (span instanceof UnderlineSpan) {
            return "u";
        } else if (span instanceof StrikethroughSpan) {
            return "strike";
        } else if (span instanceof ForegroundColorSpan) {
            return "span style=\"color:" + hex(((ForegroundColorSpan) span).getForegroundColor()) + ";\"";
        } else if (span instanceof BackgroundColorSpan && ((BackgroundColorSpan) span).isFormatting()) {
            return "span style=\"background-color:" + hex(((BackgroundColorSpan) span).getBackgroundColor()) + ";\"";
        } else if (span instanceof LinkSpan) {
            String href = ((LinkSpan) span).getURL();
            return "a href=\"" + (href == null ? "" : href.replace("&", "&amp;").replace("\"", "&quot;")) + "\"";
        }
        return null;
    }

    private static String hex(int color) {
        return String.format("#%06x", color & 0xFFFFFF);
    }

    private static void escape(StringBuilder html, CharSequence text, int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '<') {
                html.append("&lt;");
            } else if (c == '>') {
                html.append("&gt;");
            } else if (c == '&') {
                html.append("&amp;");
            } else {
                html.append(c);
            }
        }
    }

    /**
     * The editor's spans for the formatting of html: Android's spans from Html.fromHtml are
     * replaced by the editor's, and the items of an <ol> get numbers.
     */
    static Spannable fromHtml(String html) {
        final List<int[]> numbered = new ArrayList<>();
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html,
                Html.FROM_HTML_MODE_COMPACT, null, (opening, tag, output, reader) -> {
                    if ("ol".equalsIgnoreCase(tag)) {
                        if (opening) {
                            numbered.add(new int[]{output.length(), output.length()});
                        } else if (!numbered.isEmpty()) {
                            numbered.get(numbered.size() - 1)[1] = output.length();
                        }
                    }
                }));
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
            List<Object> spans = new ArrayList<>(2);
            if (span instanceof StyleSpan) {
                int style = ((StyleSpan) span).getStyle();
                if ((style & Typeface.BOLD) != 0) {
                    spans.add(new BoldSpan());
                }
                if ((style & Typeface.ITALIC) != 0) {
                    spans.add(new ItalicSpan());
                }
            } else if (span instanceof android.text.style.UnderlineSpan) {
                spans.add(new UnderlineSpan());
            } else if (span instanceof android.text.style.StrikethroughSpan) {
                spans.add(new StrikethroughSpan());
            } else if (span instanceof android.text.style.ForegroundColorSpan) {
                spans.add(new ForegroundColorSpan(((android.text.style.ForegroundColorSpan) span).getForegroundColor()));
            } else if (span instanceof URLSpan) {
                spans.add(new LinkSpan(((URLSpan) span).getURL()));
                flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            } else if (span instanceof android.text.style.BulletSpan) {
                if (end > start && text.charAt(end - 1) == '\n') {
                    end--;
                }
                boolean isNumbered = false;
                for (int[] range : numbered) {
                    isNumbered |= range[0] <= start && start < range[1];
                }
                spans.add(isNumbered ? new NumberSpan() : new BulletSpan());
                flags = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
            } else {
                continue;
            }
            text.removeSpan(span);
            for (Object replacement : spans) {
                text.setSpan(replacement, start, end, flags);
            }
        }
        return text;
    }
}
