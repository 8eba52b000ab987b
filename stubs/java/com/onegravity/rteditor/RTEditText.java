/*
 * Stand-in for com.onegravity.rteditor.RTEditText of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"). The app's copy of the library builds it on Android's
 * MultiAutoCompleteTextView. Formatting is held in the spans of com.onegravity.rteditor.spans,
 * set by applyEffect (from code or from an RTToolbar through RTManager), and written out by
 * getText(RTFormat.HTML).
 */
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannedString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.effects.Effects;
import com.onegravity.rteditor.spans.ForegroundColorSpan;
import com.onegravity.rteditor.spans.LinkSpan;
import com.onegravity.rteditor.spans.RTSpan;

public class RTEditText extends MultiAutoCompleteTextView {

    private RTManager manager;
    private boolean useRTFormatting = true;

    public RTEditText(Context context) {
        super(context);
        setMovementMethod(RTEditorMovementMethod.getInstance());
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(RTEditorMovementMethod.getInstance());
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMovementMethod(RTEditorMovementMethod.getInstance());
    }

    void register(RTManager manager, boolean useRTFormatting) {
        this.manager = manager;
        this.useRTFormatting = useRTFormatting;
    }

    void unregister() {
        manager = null;
    }

    /**
     * Switches formatting on or off and sets the content: HTML when on, plain text when off.
     */
    public void setRichTextEditing(boolean enable, String content) {
        useRTFormatting = enable;
        setText(enable ? RTHtml.fromHtml(content) : content);
    }

    /**
     * The text with its formatting as HTML; without rich-text editing, the plain text as HTML.
     */
    public String getText(RTFormat format) {
        return RTHtml.toHtml(useRTFormatting ? getText() : new SpannedString(getText().toString()));
    }

    /**
     * Applies effect to the selection: a style (value true or false), a colour (an Integer, null
     * for none), a link (a URL, empty for none; with no selection the URL is inserted) or a list
     * (true or false, for the paragraphs of the selection). With no selection a style or colour
     * applies to what is typed next.
     */
    public void applyEffect(Effects effect, Object value) {
        if (!useRTFormatting) {
            return;
        }
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        if (effect.isParagraphEffect()) {
            applyToParagraphs(text, effect, value, start, end);
        } else if (effect == Effects.LINK) {
            applyLink(text, value, start, end);
        } else {
            applyToCharacters(text, effect, value, start, end);
        }
        if (manager != null) {
            manager.onSelectionChanged(this);
        }
    }

    private void applyToCharacters(Editable text, Effects effect, Object value, int start, int end) {
        for (Object old : text.getSpans(start, end, effect.spanClass)) {
            int oldStart = text.getSpanStart(old);
            int oldEnd = text.getSpanEnd(old);
            Object oldValue = ((RTSpan<?>) old).getValue();
            text.removeSpan(old);
            // what stays outside the selection keeps the effect; typing at the selection does not
            // extend the part before it
            if (oldStart < start) {
                text.setSpan(effect.createSpan(oldValue), oldStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (oldEnd > end) {
                text.setSpan(effect.createSpan(oldValue), end, oldEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        RTSpan<?> span = effect.createSpan(value);
        if (span != null) {
            text.setSpan(span, start, end, start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private void applyLink(Editable text, Object value, int start, int end) {
        LinkSpan atCaret = start == end ? getLinkAtSelection() : null;
        if (atCaret != null && atCaret.isChangeable()) {
            start = text.getSpanStart(atCaret);
            end = text.getSpanEnd(atCaret);
        }
        for (LinkSpan old : text.getSpans(start, end, LinkSpan.class)) {
            if (old.isChangeable() && text.getSpanStart(old) < end && text.getSpanEnd(old) > start) {
                text.removeSpan(old);
            }
        }
        RTSpan<?> link = Effects.LINK.createSpan(value);
        if (link != null) {
            if (start == end) {
                text.insert(start, (String) value);
                end = start + ((String) value).length();
            }
            text.setSpan(link, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void applyToParagraphs(Editable text, Effects effect, Object value, int start, int end) {
        int first = TextUtils.lastIndexOf(text, '\n', start - 1) + 1;
        int last = TextUtils.indexOf(text, '\n', end);
        if (last < 0) {
            last = text.length();
        }
        // a paragraph is in one list at most: lists over these paragraphs keep only the
        // paragraphs before and after them
        for (Effects list : new Effects[]{Effects.BULLET, Effects.NUMBER}) {
            for (Object old : text.getSpans(first, last, list.spanClass)) {
                int oldStart = text.getSpanStart(old);
                int oldEnd = text.getSpanEnd(old);
                text.removeSpan(old);
                if (oldStart < first - 1) {
                    text.setSpan(list.createSpan(true), oldStart, first - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                if (oldEnd > last + 1) {
                    text.setSpan(list.createSpan(true), last + 1, oldEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        RTSpan<?> span = effect.createSpan(value);
        if (span != null) {
            text.setSpan(span, first, last, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Whether the effect is on at the selection: covering it, or at a caret, applying to what is
     * typed there; a list, whether the caret's paragraph is in one.
     */
    boolean hasEffect(Effects effect) {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        if (effect.isParagraphEffect()) {
            int first = TextUtils.lastIndexOf(text, '\n', start - 1) + 1;
            int last = TextUtils.indexOf(text, '\n', first);
            return RTHtml.inList(text, first, last < 0 ? text.length() : last, effect.spanClass);
        }
        for (Object span : text.getSpans(start, end, effect.spanClass)) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);
            boolean extendsAtEnd = (text.getSpanFlags(span) & Spanned.SPAN_POINT_MARK_MASK) != Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (start < end ? spanStart <= start && spanEnd >= end
                    : spanStart == spanEnd || spanStart < start && (start < spanEnd || extendsAtEnd)) {
                return true;
            }
        }
        return false;
    }

    LinkSpan getLinkAtSelection() {
        LinkSpan[] links = getText().getSpans(getSelectionStart(), getSelectionEnd(), LinkSpan.class);
        return links.length > 0 ? links[0] : null;
    }

    int getFontColor() {
        ForegroundColorSpan[] colors = getText().getSpans(getSelectionStart(), getSelectionEnd(), ForegroundColorSpan.class);
        return colors.length > 0 ? colors[colors.length - 1].getForegroundColor() : getCurrentTextColor();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (manager != null) {
            manager.onSelectionChanged(this);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (manager != null && focused) {
            manager.onFocused(this);
        }
    }
}
