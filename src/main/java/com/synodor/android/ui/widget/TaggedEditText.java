/*
 * Keeps a row of tags followed by a free-typed query in one editable field. Each tag is the
 * object's text plus ", ", with a ClickableSpan over the text and comma, and objectTagsMap links
 * each tag key to its span. Text after the end of the last ClickableSpan is the query: the text
 * watcher passes it to listeners on every change. When the query is blank, one backspace first
 * highlights the last tag with a RoundedBackgroundSpan held in selected, and a second backspace
 * deletes that tag, its map entry and notifies tagRemoved.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.ThemeUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jsoup.helper.StringUtil;

public class TaggedEditText extends EditTextNoExtractUi {

    /**
     * A set, so registering the same listener twice has no extra effect; the order in which
     * listeners are called is not defined.
     */
    private Set<Listener> listeners;
    /**
     * Highlight span most recently applied by updateTag; the backspace path in the text watcher
     * deletes the tag under it, and null means no tag is highlighted.
     */
    private RoundedBackgroundSpan selected;
    /**
     * Makes the listener and map setup in init run once, so a repeated call does not attach a
     * second text watcher.
     */
    private boolean mInitialized = false;
    private ImeListener imeListener;
    /**
     * Keyed as tagKey computes: a User is stored under its phone number when its sign-up identity
     * is 3 and under its email otherwise, any other object under itself.
     */
    Map<Object, ClickableSpan> objectTagsMap;

    /**
     * queryChanged fires on every text change, including programmatic ones; tagAdded fires once
     * per added tag, even inside an async batch, and tagAddedAll fires after a batch has been
     * appended.
     */
    public interface Listener {
        void queryChanged(String query);
        void tagAdded(Object object);
        void tagRemoved(Object object);
        void tagAddedAll();
    }

    public TaggedEditText(Context context) {
        super(context);
        init(context);
        setTheme(context);
    }

    public TaggedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setTheme(context);
    }

    public TaggedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setTheme(context);
    }

    /**
     * The guarded block wires listeners only once, while the theming steps after it run on every
     * call.
     */
    protected void init(Context context) {
        if(!mInitialized){
            listeners = new HashSet<>();
            objectTagsMap = new HashMap<>();

            // Without a movement method that dispatches link clicks, taps on the tag spans would
            // never reach their onClick.
            setMovementMethod(LinkMovementMethod.getInstance());
            addTextChangedListener(getTextWatcher());
            // The callback returns false from onCreateActionMode, so a long press never opens the
            // copy/paste action bar over tags.
            setCustomSelectionActionModeCallback(getCustomSelectionActionModeCallback());

            setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        // Keeps typing after the tags, in the query area.
                        setSelection(getText().length());
                    }
                }
            });
        }
        mInitialized = true;
        setTheme(context);
        setLinkTextColor(ThemeUtil.getTextColor(context));
        setHighlightColor(ThemeUtil.getTextColor(context, "30"));
        ThemeUtil.setCursorColor(context, this);

        try
        {
            // Swaps the editor's three selection handle drawables for tinted copies through
            // reflection; if any field is absent, the exception is swallowed and the default
            // handles stay.
            Field editorField = TextView.class.getDeclaredField("mEditor"); // --> mEditor is from TextView
            editorField.setAccessible(true);
            Object editor = editorField.get(this);

            Field textField1,textField2,textField3;
            textField1=editor.getClass().getDeclaredField("mSelectHandleLeft");
            textField2=editor.getClass().getDeclaredField("mSelectHandleRight");
            textField3=editor.getClass().getDeclaredField("mSelectHandleCenter");


            textField1.setAccessible(true);
            textField2.setAccessible(true);
            textField3.setAccessible(true);

            textField1.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_left)));
            textField2.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_right)));
            textField3.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle)));

        }
        catch (Exception ex){}
    }

    public ActionMode.Callback getCustomSelectionActionModeCallback (){
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        };
    }

    /**
     * Uses the same key as tagKey; an object that was never tagged reports false.
     */
    public boolean isLocked(Object object) {
        if (object instanceof User){
            if (((User) object).getSign_up_identity() == 3){
                return objectTagsMap.get(((User) object).getPhone_no()) != null && objectTagsMap.get(((User) object).getPhone_no()).isLocked();
            }
            return objectTagsMap.get(((User) object).getEmail()) != null && objectTagsMap.get(((User) object).getEmail()).isLocked();
        }
        return objectTagsMap.get(object) != null && objectTagsMap.get(object).isLocked();
    }

    public void setLocked(Object object, boolean isLocked) {
        ClickableSpan clickableSpan;
        if (object instanceof User){
            if (((User) object).getSign_up_identity() == 3){
                clickableSpan = objectTagsMap.get(((User) object).getPhone_no());
            }
            else {
                clickableSpan = objectTagsMap.get(((User) object).getEmail());
            }
        }
        else {
            clickableSpan = objectTagsMap.get(object);
        }
        // When the lock state changes, a new span replaces the old one over the same range [i, j)
        // and in the map, so the text and the map keep pointing at one span.
        if (clickableSpan != null) {
            if (clickableSpan.isLocked() != isLocked) {
                int i = getText().getSpanStart(clickableSpan);
                int j = getText().getSpanEnd(clickableSpan);
                ClickableSpan span = createClickableSpan(object, isLocked);
                if (object instanceof User){
                    if (((User) object).getSign_up_identity() == 3){
                        objectTagsMap.put(((User) object).getPhone_no(), span);
                    }
                    else {
                        objectTagsMap.put(((User) object).getEmail(), span);
                    }
                }
                else{
                    objectTagsMap.put(object, span);
                }
                getText().removeSpan(clickableSpan);
                getText().setSpan(span, i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                clickableSpan = span;
            }
            clickableSpan.setLocked(isLocked);
        }
    }

    /**
     * A tap on the tag calls updateTag(this), which toggles its highlight.
     */
    private ClickableSpan createClickableSpan(Object object, boolean isLocked) {
        return new ClickableSpan(object, isLocked) {
            @Override
            public void onClick(View widget) {
                updateTag(this);
            }
        };
    }

    public void addTag(Object object) {
        addTag(object, false);
    }

    public void addTag(Object object, boolean isLocked) {
        addTag(object, isLocked, false, null);
    }

    /**
     * With async false, any query text is removed first and the tag goes straight into the field;
     * with async true, it is appended to ssb, which must then be non-null. The span leaves out the
     * trailing space: for "Ann, " (length 5) it covers 0 to 4, that is "Ann,".
     */
    public void addTag(Object object, boolean isLocked, boolean async, SpannableStringBuilder ssb) {
        if (!async) {
            if(getQueryText().length() != 0) {
                removeQueryText();
            }
        }
        Spannable span = new SpannableString(object + ", ");
        ClickableSpan clickableSpan = createClickableSpan(object, isLocked);
        span.setSpan(clickableSpan, 0, (span.length() - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!async) {
            getText().append(span);
        } else {
            ssb.append(span);
        }
        if (object instanceof User){
            if (((User) object).getSign_up_identity() == 3){
                objectTagsMap.put(((User) object).getPhone_no(), clickableSpan);
            }
            else {
                objectTagsMap.put(((User) object).getEmail(), clickableSpan);
            }
        }
        else{
            objectTagsMap.put(object, clickableSpan);
        }
        for(Listener l : listeners){
            l.tagAdded(object);
        }
    }

    /**
     * The query is cleared once before the batch. The executor hands the task's work to post(), so
     * doInBackground runs on the view's UI thread on a later loop, not on a worker thread.
     */
    public void addTagsAsync(List<Object> objects){
        if(getQueryText().length() != 0) {
            removeQueryText();
        }

        AddTagsAsyncTask asyncTask = new AddTagsAsyncTask();
        asyncTask.executeOnExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                post(r);
            }
        }, objects.toArray(new Object[objects.size()]));

    }

    private class AddTagsAsyncTask extends AsyncTask<Object, Integer, SpannableStringBuilder> {

        @Override
        protected SpannableStringBuilder doInBackground(Object... objects) {

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            for(Object object: objects){
                addTag(object, false, true, ssb);
            }

            return ssb;
        }

        @Override
        protected void onPostExecute(SpannableStringBuilder ssb) {

            // A single append gives one text-change callback for the whole batch; before minus
            // count is then negative, so the watcher's deletion branch is skipped.
            getText().append(ssb);

            for(Listener l : listeners){
                l.tagAddedAll();
            }
        }
    }

    /**
     * The highlight and map are cleared before setText, and no tagRemoved callbacks are sent.
     */
    public void removeAllTags(){
        selected = null;
        objectTagsMap.clear();
        setText("");
    }

    public boolean hasTagged(Object object) {
        return objectTagsMap.containsKey(tagKey(object));
    }

    private Object tagKey(Object object) {
        if (object instanceof User) {
            return ((User) object).getSign_up_identity() == 3 ? ((User) object).getPhone_no() : ((User) object).getEmail();
        }
        return object;
    }

    /**
     * Removes the tag's text plus the following character when one exists. For "Ann, Bob, " and
     * Ann: the span is 0 to 4, end becomes 5, and the text becomes "Bob, ". No listener is
     * notified, and any exception is printed and swallowed.
     */
    public void removeTag(Object object) {
        try {
            ClickableSpan clickableSpan;
            if (object instanceof User){
                if (((User) object).getSign_up_identity() == 3){
                    clickableSpan = objectTagsMap.get(((User) object).getPhone_no());
                }
                else {
                    clickableSpan = objectTagsMap.get(((User) object).getEmail());
                }
            }
            else {
                clickableSpan = objectTagsMap.get(object);
            }
            if (clickableSpan != null) {
                int s = getText().getSpanStart(clickableSpan);
                int e = getText().getSpanEnd(clickableSpan);
                getText().removeSpan(clickableSpan);
                int end = e + 1;
                if (end > getText().length()) {
                    end = e;
                }
                // replace edits the Editable in place; passing it to setText re-sets the field's
                // content, which runs the text watcher again.
                setText(getText().replace(s, end, ""));
                if (object instanceof User){
                    if (((User) object).getSign_up_identity() == 3){
                        objectTagsMap.remove(((User) object).getPhone_no());
                    }
                    else {
                        objectTagsMap.remove(((User) object).getEmail());
                    }
                }
                else{
                    objectTagsMap.remove(object);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Locked tags ignore taps. Tapping the highlighted tag removes the highlight, and tapping
     * another tag moves the highlight onto it; tags are compared by identity of their instance
     * objects.
     */
    public void updateTag(ClickableSpan clickableSpan) {
        int start = getText().getSpanStart(clickableSpan);
        int end = getText().getSpanEnd(clickableSpan);

        if(!clickableSpan.isLocked()) {
            if (selected != null) {
                getText().removeSpan(selected);
            }
            if (selected != null && selected.getInstance() == clickableSpan.getInstance()) {
                selected = null;
                // The cursor move is deferred until the current click has been handled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setSelection(getText().length());
                    }
                });
            } else if (selected == null || selected != null && selected.getInstance() != clickableSpan.getInstance()) {
                // The background uses the theme text colour and the glyphs use
                // tag_selected_text_color, so the highlighted tag looks inverted.
                RoundedBackgroundSpan span = new RoundedBackgroundSpan(ThemeUtil.getTextColor(getContext()), getResources().getColor(R.color.tag_selected_text_color));
                span.setInstance(clickableSpan.getInstance());

                getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selected = span;
            }
        }
    }

    @Override
    public void setSelection(int index) {
        super.setSelection(index);
    }

    /**
     * If a highlight lies inside [start, end), it is removed and tagRemoved is sent while the map
     * is left as is. Otherwise the highlight moves onto the range and keeps the previous
     * highlight's instance, or null if there was none.
     */
    public void updateTag(int start, int end) {
        RoundedBackgroundSpan[] spans =  getText().getSpans(start, end, RoundedBackgroundSpan.class);
        Object instance;

        if(spans.length > 0) {
            instance = spans[0].getInstance();
            getText().removeSpan(spans[0]);
            for(Listener l : listeners){
                l.tagRemoved(instance);
            }
        } else {

            if(selected != null) {
                instance = selected.getInstance();
                getText().removeSpan(selected);
            } else {
                instance = null;
            }

            RoundedBackgroundSpan span = new RoundedBackgroundSpan(ThemeUtil.getTextColor(getContext()), getResources().getColor(R.color.tag_selected_text_color));
            span.setInstance(instance);

            getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selected = span;
        }
        this.setSelection(getText().length());
    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read after the edit, so it reflects the new text.
                String query = getQueryText();

                // A single character was deleted while no query is typed: remove or select a tag
                if(before - count == 1 && StringUtil.isBlank(query)) {
                    if(selected != null) {
                        int tagStart = getText().getSpanStart(selected);
                        int tagEnd = getText().getSpanEnd(selected);
                        // A highlight that is no longer attached gives -1, which is clamped to 0
                        // before replace.
                        tagStart = tagStart < 0 ? 0 : tagStart;
                        tagEnd = tagEnd < 0 ? 0 : tagEnd;

                        getText().removeSpan(selected);

                        int end = tagEnd + 1;
                        // Deletes the separator space too, but only when it is really there.
                        if(end > s.length() || s.charAt(tagEnd) != ' ') {
                            end = tagEnd;
                        }
                        setText(getText().replace(tagStart, end, ""));

                        if(selected != null) {
                            Object instance = selected.getInstance();
                            objectTagsMap.remove(tagKey(instance));
                            for (Listener l : listeners) {
                                l.tagRemoved(instance);
                            }
                        }
                        selected = null;
                    } else {
                        // The tag touching the character before the cursor is selected by clicking
                        // it, not deleted.
                        ClickableSpan[] spans = getText().getSpans(getSelectionEnd() - 1, getSelectionEnd(),ClickableSpan.class);
                        if(spans.length > 0) {
                            getLastSpan(spans).onClick(TaggedEditText.this);
                        }
                    }
                    // Keeps a trailing space, so the next backspace again removes just one
                    // character and the cursor sits after a separator.
                    if(getText().length() != 0 && getText().charAt(getText().length() -1) != ' '){
                        getText().append(' ');
                    }
                    setSelection(getText().length());
                }

                if(query != null) {
                    for (Listener l : listeners) {
                        l.queryChanged(query);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Stores the tagged object and its lock flag; each use supplies onClick, and the colour is
     * chosen from isLocked at every draw.
     */
    abstract class ClickableSpan extends android.text.style.ClickableSpan {

        private Object instance;
        boolean isLocked = false;
        private TextPaint ds;

        protected ClickableSpan(Object instance, boolean isLocked) {
            ds = null;
            this.instance = instance;
            this.isLocked = isLocked;
        }

        /**
         * Leaves instance null.
         */
        protected ClickableSpan(boolean isLocked) {
            ds = null;
            this.isLocked = isLocked;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            this.ds = ds;
            // Tags are shown in colour only, with no link underline.
            ds.setUnderlineText(false);
            if (isLocked){
                ds.setColor(getResources().getColor(R.color.new_post_to_field_color_locked_items));
            }
            else {
                ds.setColor(ThemeUtil.getTextColor(getContext()));
            }
        }

        public Object getInstance() {
            return instance;
        }

        public void setInstance(Object instance) {
            this.instance = instance;
        }

        public boolean isLocked() {
            return isLocked;
        }

        public void setLocked(boolean locked) {
            isLocked = locked;
        }
    }

    /**
     * Draws its covered text over a rounded rectangle with a radius of 5 pixels. getSize returns
     * the plain measured width and leaves fm unchanged, so the highlighted tag takes exactly the
     * space it had before.
     */
    public class RoundedBackgroundSpan extends ReplacementSpan {

        private int bgColor = Color.LTGRAY;
        private int textColor = Color.BLACK;
        private Object instance;

        public RoundedBackgroundSpan(int bgColor, int textColor) {
            super();
            this.bgColor = bgColor;
            this.textColor = textColor;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(paint.measureText(text,  start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            RectF rect = new RectF(x, top, x + paint.measureText(text, start, end),  bottom);
            paint.setColor(bgColor);
            canvas.drawRoundRect(rect, 5, 5, paint);
            paint.setColor(textColor);
            canvas.drawText(text, start, end, x , y, paint);
        }

        public Object getInstance() {
            return instance;
        }

        public void setInstance(Object instance) {
            this.instance = instance;
        }
    }

    /**
     * Removes only the highlight; the tag text and the map entry stay.
     */
    public void clearSelected() {
        if(selected != null) {
            getText().removeSpan(selected);
            selected = null;
        }
    }

    /**
     * Keeps one character after the last tag, the separator space. For "Ann, bo" the span ends at
     * 4, so 5 to 7 is removed, giving "Ann, ". With no tags, the whole text is cleared.
     */
    public void removeQueryText() {
        ClickableSpan[] spans = getText().getSpans(0, getText().length(), ClickableSpan.class);

        if(spans.length > 0) {
            setText(getText().replace(getText().getSpanEnd(getLastSpan(spans))  + 1, getText().length(), ""));
        } else {
            setText(getText().replace(0, getText().length(), ""));
        }
        setSelection(getText().length());
    }

    /**
     * Span order from getSpans is not positional, so the span with the largest end is chosen; on
     * ties the earlier one in the array wins, and an empty array returns null.
     */
    private ClickableSpan getLastSpan(ClickableSpan[] spans) {
        if(spans.length == 0) {
            return null;
        }

        ClickableSpan span = spans[0];

        for(ClickableSpan currentSpan : spans) {
            if(getText().getSpanEnd(currentSpan) > getText().getSpanEnd(span)){
                span = currentSpan;
            }
        }
        return span;
    }

    /**
     * Starts right at the end of the last tag, so the separator is included: "Ann, bo" returns "
     * bo". This is why callers test it with isBlank, not isEmpty.
     */
    public String getQueryText() {
        ClickableSpan[] spans = getText().getSpans(0, getText().length(), ClickableSpan.class);

        if(spans.length > 0) {
            return getText().subSequence(getText().getSpanEnd(getLastSpan(spans)), getText().length()).toString();
        } else {
            return getText().toString();
        }
    }

    public void addListener(Listener listener){
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * A cursor placed inside or just after a tag's characters, other than at the very end, jumps
     * to one past that span's end. For "Ann, Bob, ", a tap at 2 moves the cursor to 5.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        ClickableSpan[] spans = getText().getSpans(selEnd - 1, selEnd - 1, ClickableSpan.class);

        if(selEnd != getText().length() && spans.length != 0) {
            setSelection(getText().getSpanEnd(spans[spans.length - 1]) + 1);
        }
    }

    public void setImeListener(ImeListener imeListener) {
        this.imeListener = imeListener;
    }

    /**
     * Back with a listener set hides the keyboard and consumes the key when the keyboard is shown;
     * otherwise the listener is told and default handling still runs.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && imeListener != null) {
            if (SoftKeyboard.isKeyboardShown()){
                SoftKeyboard.hideKeyboard();
                return true;
            }
            else {
                imeListener.onKeyPreImeBack();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Runs from the constructors and from init, and repeats the colour and reflective handle-tint
     * steps done there.
     */
    @Override
    void setTheme(Context context) {
        setLinkTextColor(ThemeUtil.getTextColor(context));
        setHighlightColor(ThemeUtil.getTextColor(context, "30"));
        ThemeUtil.setCursorColor(context, this);

        try
        {
            Field editorField = TextView.class.getDeclaredField("mEditor"); // --> mEditor is from TextView
            editorField.setAccessible(true);
            Object editor = editorField.get(this);

            Field textField1,textField2,textField3;
            textField1=editor.getClass().getDeclaredField("mSelectHandleLeft");
            textField2=editor.getClass().getDeclaredField("mSelectHandleRight");
            textField3=editor.getClass().getDeclaredField("mSelectHandleCenter");


            textField1.setAccessible(true);
            textField2.setAccessible(true);
            textField3.setAccessible(true);

            textField1.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_left)));
            textField2.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_right)));
            textField3.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle)));

        }
        catch (Exception ex){}
    }
}
