/*
 * Replaces every URLSpan in a Spannable with a LinkSpan subclass that draws without an underline,
 * keeping each span's URL, start and end. The TextView overload casts the view's text to
 * Spannable, rewrites it and sets it back. Text that is not Spannable is left unchanged because
 * the ClassCastException is caught.
 */
package com.synodor.android.ui.span;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.onegravity.rteditor.spans.LinkSpan;

public class URLSpanNoUnderline extends LinkSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first so the link's other styling is applied before the underline is switched
        // off.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    public static void stripUnderlines(TextView textView) {
        try {
            Spannable s = (Spannable) textView.getText();
            stripUnderlines(s);
            textView.setText(s);
        } catch (ClassCastException e) {
        }
    }

    public static void stripUnderlines(Spannable s) {
        try {
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                // The old span is removed before its replacement is set over the same range with
                // no flags.
                s.removeSpan(span);
                span = new URLSpanNoUnderline(span.getURL());
                s.setSpan(span, start, end, 0);
            }
        } catch (ClassCastException e) {
        }
    }
}
