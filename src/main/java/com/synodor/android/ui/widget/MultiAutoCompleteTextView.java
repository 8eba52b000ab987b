/*
 * An editable rich-text field that turns trigger characters ('@' mentions, '#' hashtags, ':' emoji
 * shortcodes, '!' work options) into a suggestion drop-down and, once an item is picked, into
 * spans inside the text. The tokenizer finds the trigger before the cursor and sets the adapter's
 * filter mode. The adapter's Filter then picks rows from allSuggestions for that mode: hashtags
 * arrive asynchronously through the tag manager callback, and '@' matches beyond the first eight
 * are searched on a background thread. A TextWatcher keeps mention and hashtag spans consistent
 * across edits, reports typed or pasted links, swaps shortcodes for emoji and strips block-listed
 * words. The static processData turns stored HTML into the same span types away from the UI
 * thread.
 */
package com.synodor.android.ui.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.TagManagerCallback;
import com.synodor.android.model.TagResponseObject;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.EmojisUtil;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.android.workflow.models.FormProcess;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTEditorMovementMethod;
import com.onegravity.rteditor.spans.BackgroundColorSpan;
import com.onegravity.rteditor.spans.LinkSpan;
import com.onegravity.rteditor.spans.RTSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MultiAutoCompleteTextView extends RTEditText {
    /**
     * Values meant for setSource; the chosen one is passed along with every emoji-shortcut event
     * sent from the watcher and from emojifyText.
     */
    public static final String SOURCE_COMPOSE = "Compose";
    public static final String SOURCE_COMMENT = "Comment";
    public static final String SOURCE_CHAT = "Chat";
    /**
     * Upper bound on visible drop-down rows; updateMaxRowsCount tries this count first and steps
     * down to 1 until the rows fit above or below the current line.
     */
    private static final int MAX_ROWS_COUNT = 4;
    /**
     * Exclusive at both ends, so text typed right before or after a hashtag does not join its
     * TagSpan; performHashTagOperation decides the hashtag range again after each change.
     */
    private static final int TAG_SPAN_FLAG = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
    private final String LOG_TAG = "MultiAutoCompleteTextView";
    /**
     * Trigger characters. isFilterKey accepts '#' while hashtags are enabled, and any character
     * registered through setSuggestions; ':' is registered by init.
     */
    private static final Character HASH_KEY = '#';
    static final Character AT_KEY = '@';
    private static final Character EMOJI_KEY = ':';
    private static final Character WORK_KEY = '!';
    private int fixOffset = (int) UnitConversionUtils.dipToPixels(getContext(), 4);
    /**
     * Last hashtag query passed to the tag manager; retrieveResults compares each new '#' query
     * with it so that an unchanged query is not requested again.
     */
    String prevTagKey = null;
    private boolean hashTagsEnabled = true;
    private boolean isDisableSharing = false;
    private boolean defaultViewSelection = false;
    private boolean atMentionRestricted;
    /**
     * Objects the user has picked, per trigger key. setSuggestions creates the lists; item clicks,
     * pastes and addInSelectedSuggestions add to them; tagRemoved and onCutText remove from them.
     */
    Map<Character, List<Object>> selectedSuggestions;
    /**
     * Rows currently shown in the drop-down. publishResults replaces the list and the background
     * '@' search appends to it; null means zero rows.
     */
    private List<Object> mData;
    Adapter adapter;
    private Set<Listener> listeners;
    /**
     * Every key passed to setSuggestions is appended here, including repeats. isFilterKey only
     * checks membership, so duplicates do not change the result.
     */
    private List<Character> allSuggestionsKeys;
    /**
     * Full candidate lists per trigger key. The first map given to setSuggestions is stored as is
     * and later maps are merged into it.
     */
    private Map<Character, List<Object>> allSuggestions;
    private TagManagerCallback tagManagerCallback;
    private ContentAreaListener contentAreaListener;
    private ImeListener imeListener;
    /**
     * Range of the latest change, written by onTextChanged.
     */
    int changeStartIndexPaste = -1;
    int changeEndIndexPaste = -1;
    /**
     * Set by handleWelrelorLinksPaste just before its own setText, so that the nested watcher pass
     * neither runs the paste scan again nor treats the rewrite as a multi-character delete.
     */
    private boolean pasteHandled = false;
    /**
     * Used by addInSelectedSuggestions to build the link of the span it creates; init installs
     * DefaultMatcher, whose getUrl returns null.
     */
    Matcher matcher;
    private String source;
    /**
     * Runs after ACTION_UP on a touch that onTouchEvent intercepted; cleared in
     * onDetachedFromWindow.
     */
    private Runnable onTouchUp;
    private String HASH_TAG_SPLIT_CHARS = "[!|$|%|^|&|*|+|.|-| |\n]";
    /**
     * When true, updateDropDownVerticalOffset places the popup above the view and
     * updateMaxRowsCount keeps the full row count.
     */
    private boolean alwaysShowDropDownOnTop = false;
    private int dropDownMaxVerticalOffset = 0;
    /**
     * Written by updateMaxRowsCount and read by updateDropDownVerticalOffset; getView calls the
     * two in that order, so placement follows the latest row fit.
     */
    private boolean showBelow = true;
    /**
     * Background continuation of the latest '@' search; interrupted when a newer search starts or
     * when filtering runs with a null constraint.
     */
    private Thread filteringThread;

    /**
     * Has source retention and declares no values, so it only marks the setSource parameter and
     * nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VIEW_SOURCE {
    }

    /**
     * Each constructor hands off to init after the superclass is built, so listeners, adapter and
     * tokenizer are set up the same way whatever inflation path is used.
     */
    public MultiAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public MultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The value is only read when an emoji shortcut is reported.
     */
    public void setSource(@VIEW_SOURCE final String source) {
        this.source = source;
    }

    /**
     * Sets up theming, the tag callback, collections, adapter, tokenizer and listeners.
     * allSuggestionsKeys and selectedSuggestions must exist before setSuggestions runs, and the
     * adapter must exist before setAdapter, so the order of these steps matters.
     */
    private void init(final Context context) {
        setLinkTextColor(ThemeUtil.getTextColor(context));
        setHighlightColor(ThemeUtil.getTextColor(context, "30"));
        ThemeUtil.setCursorColor(context, this);
        // Reaches TextView's private editor by reflection to swap the three selection handle
        // drawables for themed ones. If any field is missing or inaccessible, the exception is
        // swallowed and the platform's default handles stay.
        try {
            Field f = TextView.class.getDeclaredField("mEditor");
            f.setAccessible(true);
            Object editor = f.get(this);
            Field leftHandleField = editor.getClass().getDeclaredField("mSelectHandleLeft");
            Field rightHandleField = editor.getClass().getDeclaredField("mSelectHandleRight");
            Field centerHandleField = editor.getClass().getDeclaredField("mSelectHandleCenter");
            leftHandleField.setAccessible(true);
            rightHandleField.setAccessible(true);
            centerHandleField.setAccessible(true);

            leftHandleField.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_left)));
            rightHandleField.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_right)));
            centerHandleField.set(editor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle)));
        } catch (Exception ignored) {
        }

        // The tag manager hands the owning callback to every registered callback, so each field
        // checks owner == this and ignores results requested by other fields. Both outcomes are
        // posted to the UI thread before the suggestion map and the drop-down are changed.
        tagManagerCallback = new TagManagerCallback() {
            @Override
            public void onTagsLoadSuccess(TagManagerCallback owner, String filter, final List<TagResponseObject> tagsList) {
                if (owner == this) {
                    post (new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty result replaces the '#' list and an empty or null one
                            // removes it; notifyDataSetChanged then filters again with the stored
                            // query so the drop-down shows the new list.
                            if (tagsList != null && tagsList.size() > 0) {
                                updateSuggestionsForKey(HASH_KEY, (List<Object>) (List) tagsList);
                            } else {
                                removeSuggestionsForKey(HASH_KEY);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onTagsLoadError(TagManagerCallback owner, String filter) {
                if (owner == this) {
                    post (new Runnable() {
                        @Override
                        public void run() {
                            dismissDropDown();
                            removeSuggestionsForKey(HASH_KEY);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        // In the layout editor preview isInEditMode is true and the instance factory is not used.
        if (!isInEditMode())
            ConvoInstanceFactory.getInstance(getContext()).getTagManager().registerCallback(tagManagerCallback);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setDropDownBackgroundDrawable(context.getResources().getDrawable(R.drawable.drop_down_bg));
        listeners = new HashSet<>();
        allSuggestionsKeys = new ArrayList<>();
        selectedSuggestions = new HashMap<>();
        adapter = new Adapter(context);
        // Only the emoji shortcodes are registered here; '@', '!' and other lists come from
        // callers through setSuggestions, and '#' through the tag manager callback.
        Map<Character, List<Object>> defaultSuggestions = new HashMap<>();
        defaultSuggestions.put(EMOJI_KEY, new ArrayList<Object>(EmojisUtil.getKeys()));
        setSuggestions(defaultSuggestions);
        setAdapter(adapter);
        // A threshold of 1 lets filtering start as soon as the token holds one character, which is
        // the trigger itself.
        setThreshold(1);
        addTextChangedListener(getTextWatcher());
        setOnFocusChangeListener(focusChangeListener());
        setTokenizer(getTokenizer());
        setOnItemClickListener(getOnItemClickListener());
        setMatcher(new DefaultMatcher());
    }

    /**
     * Passes allSuggestions back into setSuggestions, which merges the map into itself, appends
     * its keys to allSuggestionsKeys again and adds selection lists for keys that lack one; then
     * filters again with the last query.
     */
    public void flush() {
        setSuggestions(allSuggestions);
        notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Character offset under the touch, or -1 when the touch is outside the text of a line.
        int off = getCharIndexAt(this, event);
        ClickableSpan[] clckbleSpans;
        boolean intercept = false;

        // Intercepts only touches on a clickable span that is neither a mention Span nor a
        // URLSpanNoUnderline; only getSpans' first hit is checked.
        if (off != -1) {
            clckbleSpans = getText().getSpans(off, off, ClickableSpan.class);
            if (clckbleSpans.length != 0 && !(clckbleSpans[0] instanceof  Span)
                    && !(clckbleSpans[0] instanceof URLSpanNoUnderline)) {
                intercept = true;
            }
        }
        // The two paths set different edge flags before passing the event on, and only the
        // intercepted path runs onTouchUp after ACTION_UP.
        if (intercept) {
            event.setEdgeFlags(0);
            boolean flag = super.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP && onTouchUp != null) {
                onTouchUp.run();
            }
            return flag;
        }
        event.setEdgeFlags(-10);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the runnable here stops the view from holding whatever the runnable refers to
        // once it leaves the window.
        onTouchUp = null;
        super.onDetachedFromWindow();
    }

    /**
     * Turns a picked row into text. ShareBase rows become highlighted mention Spans and raise
     * tagAdded; TagResponseObject rows raise hashTagAdded; FormProcess rows raise workOptionAdded.
     * Each path finds the item text by searching backwards from the cursor, so it depends on that
     * text already being in the field.
     */
    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> ada, View view, int position, long id) {
                final Object selectedItem = ada.getItemAtPosition(position);
                Character key = adapter.getFilterMode();
                final String stringValue = selectedItem.toString();
                // Last occurrence of the item text at or before the cursor; -1 means the text is
                // not there and nothing changes.
                int splitIndex = getText().toString().lastIndexOf(stringValue, getSelectionStart());
                if (splitIndex == -1) {
                    return;
                }
                // Replace item using spans
                Editable replaceObject = getText().insert(splitIndex, " " + key.toString());
                boolean flag = false;
                // Runs the block-word check on the updated text before any span is built on it.
                comapreEditableWithBlockList(replaceObject);
                if (selectedItem instanceof ShareBase) {
                    ShareBase shareObj = (ShareBase) selectedItem;
                    // The list is the ArrayList made by setSuggestions, whose add returns true, so
                    // flag is set and listeners receive tagAdded. The key must have been
                    // registered through setSuggestions or get returns null.
                    flag = selectedSuggestions.get(key).add(selectedItem);
                    Spannable sb = new SpannableString(getText());
                    Span span;
                    String uniqueId = shareObj.getUniqueId();
                    String editableText = getText().toString();
                    // Searched again because the two inserted characters shifted the text; in the
                    // example the name now starts at 5.
                    splitIndex = editableText.lastIndexOf(stringValue, getSelectionStart());

                    // Link stored in the span; getAnchoredText later writes it out as the href
                    // around the mention.
                    String welrelorLink = CustomTextUtils.createAtMentionWelrelorLink(
                        uniqueId, shareObj.getEmail() , shareObj.getDisplayName(),
                            LoginInformation.getCurrentLoginData().getAccountId(),shareObj.getShareType(), false
                    );

                    // When '@' directly follows a non-space character, a space is put before '@'
                    // in a new SpannableString and the RTSpans are set again at their offsets in
                    // the old text. splitIndex moves one right to keep pointing at the name.
                    // Example: "a@Ann" becomes "a @Ann".
                    if (replaceObject.toString().charAt(splitIndex - 1) == AT_KEY
                            && splitIndex > 1
                            && replaceObject.toString().charAt(splitIndex - 2) != ' ') {
                        editableText = editableText.substring(0, splitIndex - 1) + " " + editableText.substring(splitIndex - 1);
                        RTSpan[] rtSpans = sb.getSpans(0, sb.length(), RTSpan.class);
                        SpannableString sp = new SpannableString(editableText);
                        for (RTSpan rtSpan : rtSpans) {
                             sp.setSpan(rtSpan, sb.getSpanStart(rtSpan), sb.getSpanEnd(rtSpan), 0);
                        }
                        sb = sp;
                        splitIndex++;
                    }
                    span = new Span(ThemeUtil.getTextColor(
                            MultiAutoCompleteTextView.this.getContext(),
                            "30"),
                            welrelorLink, MultiAutoCompleteTextView.this.getContext());
                    if (defaultViewSelection) {
                        span.defaultViewSelection = true;
                    }
                    span.setKey(key);
                    span.setInstance(selectedItem);
                    // The span covers the '@' and the name: in the "Hi  @Ann " example, offsets 4
                    // to 8.
                    sb.setSpan(span,splitIndex - 1, splitIndex + stringValue.length(),0);
                    // setText replaces the whole content. The cursor is placed one past the name,
                    // after the space that follows it.
                    setText(sb);
                    setSelection(splitIndex + 1 + stringValue.length());
                    ((ShareBase) selectedItem).setIndex(getText().getSpanStart(span));
                    ((ShareBase) selectedItem).setLength(getText().getSpanEnd(span)
                            - getText().getSpanStart(span));

                    // The field was rebuilt, so the hashtag at the cursor is checked again,
                    // treated as a delete.
                    performHashTagOperation(true);
                } else {
                    if (selectedItem instanceof TagResponseObject) {
                        // The text already holds the tag, so it is set back unchanged and the
                        // cursor moves to the end.
                        setText(replaceObject);
                        setSelection(getText().toString().length());
                        for (Listener listener : listeners) {
                            listener.hashTagAdded(selectedItem);
                        }
                    } else {
                        setText(replaceObject);
                        // Puts the cursor after key, item text and one more character, which is
                        // the space the completion added.
                        setSelection(splitIndex + key.toString().length() + stringValue.length() + 1);
                    }
                    if (selectedItem instanceof FormProcess) {
                        for (Listener listener : listeners) {
                            listener.workOptionAdded(key, selectedItem);
                        }
                    }
                }
                // flag is set only in the ShareBase path, so only mentions raise tagAdded.
                if (flag) {
                    for (Listener listener : listeners) {
                        listener.tagAdded(key, selectedItem);
                    }
                }
            }
        };
    }

    public String getAnchoredText() {
        Spanned spanned = getText();
        String replacedString = spanned.toString();
        StringBuilder sb = new StringBuilder(replacedString);
        Span[] spans = spanned.getSpans(0, spanned.length(), Span.class);
        for (int k = spans.length - 1; k >= 0; k--) {
            final String openTag = "<a href=\"" + spans[k].getLink() + "\">";
            final String closeTag = "</a>";
            final int closeTagLength = closeTag.length();
            sb.insert(spanned.getSpanEnd(spans[k]), closeTag, 0, closeTagLength);
            sb.insert(spanned.getSpanStart(spans[k]), openTag, 0, openTag.length());
        }
        return sb.toString();
    }

    /**
     * Decides which part of the text the drop-down filters on. As a side effect, findTokenStart
     * sets the adapter's filter mode.
     */
    private android.widget.MultiAutoCompleteTextView.Tokenizer getTokenizer() {
        return new android.widget.MultiAutoCompleteTextView.Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = processEmojiCompletion(text, cursor);
                while (i > 0) {
                    if (isFilterKey(text.charAt(i-1)))
                        break;
                    i--;
                }
                if (i >= 1 && isFilterKey(text.charAt(i - 1))
                        && getText().getSpans(i, getSelectionEnd(), Span.class).length <= 0
                        && !getText().subSequence(i, getSelectionEnd()).toString().contains("\n")
                        && !getText().subSequence(i, getSelectionEnd()).toString().startsWith(" ")
                        && (adapter.getFilterMode() == null || adapter.getFilterMode() != HASH_KEY ||
                        !getText().subSequence(i, getSelectionEnd()).toString().contains(" "))) {
                    adapter.setFilterMode(text.charAt(i - 1));
                    return i - 1;
                }
                // Returning the cursor makes the token empty, which stays below the threshold of
                // 1.
                return cursor; // unchanged input => omit filtering
            }

            // If the character before the cursor is ':' and another ':' appears earlier in the
            // same word, the search starts one step back, so the closing ':' of ":smile:" is not
            // read as a new trigger and the opening one is found.
            private int processEmojiCompletion(CharSequence text, int i) {
                if (i > 0) {
                    if (text.charAt(i-1) == EMOJI_KEY) {
                       for (int j = i-2; j >= 0; j--) {
                           if (isDelimiter(text.charAt(j)))
                               break;
                           if (text.charAt(j) == EMOJI_KEY) {
                               return i - 1;
                           }
                       }
                    }
                }
                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                int len = text.length();

                while (i < len) {
                    if (isDelimiter(text.charAt(i))) {
                        return i;
                    } else {
                        i++;
                    }
                }

                return len;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                int i = text.length();
                while (i > 0 && isDelimiter(text.charAt(i - 1))) {
                    i--;
                }
                if (i > 0 && isDelimiter(text.charAt(i - 1))) {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        SpannableString sp = new SpannableString(text + " ");
                        Class<?> cls = Object.class;
                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), cls, sp, 0);
                        return sp;
                    } else {
                        return text + " ";
                    }
                }
            }
        };
    }

    /**
     * Returns the hashtag spans now in the text, as a fixed-size list over the array getSpans
     * returns.
     */
    public List<Object> getSelectedTags() {
        return Arrays.<Object>asList(getText().getSpans(0, getText().length(), TagSpan.class));
    }

    /**
     * Collects a clone of the ShareBase behind every mention Span in the text, whatever the key
     * argument, after updating each original's index and length to the span's current range. Each
     * Span's instance must be a ShareBase or the cast fails.
     */
    public List<ShareBase> getSelectedForKey(final Character key) {
        List<ShareBase> list = new ArrayList<>();

        Editable text = getText();
        int len = getText().length();
        Span[] tagSpans = text.getSpans(0, len, Span.class);
        for (Span span : tagSpans) {
            ((ShareBase) span.getInstance()).setIndex(getText().getSpanStart(span));
            ((ShareBase) span.getInstance()).setLength(getText().getSpanEnd(span)
                    - getText().getSpanStart(span));
            ShareBase base = (ShareBase) ((ShareBase) span.getInstance()).clone();
            list.add(base);
        }
        return list;
    }

    /**
     * When focus leaves the field, the space-padded block-word check runs on its text.
     */
    private OnFocusChangeListener focusChangeListener() {
        return new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isHasFocus) {
                if (!isHasFocus) {
                    Editable text;
                    if (view.toString().length() > 1) {
                        text = ((MultiAutoCompleteTextView) view).getText();
                        comapreEditableWithBlockListwithoutspace(text);
                    }
                }
            }
        };
    }

    /**
     * Keeps spans in step with edits. beforeTextChanged records which spans the change will touch,
     * onTextChanged acts on that record and then clears it, and afterTextChanged handles pastes,
     * emoji and block words.
     */
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            // Snapshot taken in beforeTextChanged and read by onTextChanged; comparing the two
            // lengths tells typing, single-character deletes and multi-character changes apart.
            int beforeLength = 0, afterLength = 0;
            int fromIndex = -1, toIndex = -1;
            int changeStartIndex = -1;
            int changeEndIndex = -1;
            TagSpan[] tagSpans;
            Span[] spansInChange;
            boolean isDeleteSpan = false;
            Span thisSpan = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The range of the inserted text, kept for afterTextChanged's paste and emoji
                // passes.
                changeStartIndex = start;
                changeEndIndex = start + count;
                changeStartIndexPaste = start;
                changeEndIndexPaste = start + count;

                // In hashtag mode every edit drops the cached tag list and filters again, so tags
                // for the old query are not shown while a new load is pending.
                if (adapter.getFilterMode() == HASH_KEY) {
                    removeSuggestionsForKey(HASH_KEY);
                    notifyDataSetChanged();
                }
                afterLength = getText().length();
                // A shorter text counts as a delete, which changes how the hashtag range ends.
                performHashTagOperation(afterLength < beforeLength);

                if (afterLength > beforeLength && s.length() > 1 &&
                        ((s.charAt(start) == ' ' && s.toString().split(" ").length == 1) ||
                                (s.charAt(start) == '\n' && (s.toString().split("\n").length == 1)))
                        && Patterns.WEB_URL.matcher(s.toString().substring(0, s.length() - 1)).matches()
                        && (s.toString().toLowerCase().contains("http") || s.toString().toLowerCase().contains("www"))) {
                    for (Listener listener : listeners) {
                        listener.linkAdded(s.toString().split(" ")[0]);
                    }
                }
                // Covers insertions of more than one character, such as a paste, when the whole
                // text is one URL containing "http" or, failing that, "www".
                if (afterLength - beforeLength > 1 && s.toString().split(" ").length == 1
                        && Patterns.WEB_URL.matcher(s.toString().split(" ")[0]).matches()
                        && s.toString().contains("http")) {
                    for (Listener listener : listeners) {
                        listener.linkAdded(s.toString().split(" ")[0]);
                    }
                } else if (afterLength - beforeLength > 1 && s.toString().split(" ").length == 1
                        && Patterns.WEB_URL.matcher(s.toString().split(" ")[0]).matches()
                        && s.toString().contains("www")) {
                    for (Listener listener : listeners) {
                        listener.linkAdded(s.toString().split(" ")[0]);
                    }
                }

                // Multi-character deletes drop every mention they touched. This is skipped while
                // pasteHandled is set, because then the change is the rewrite made by
                // handleWelrelorLinksPaste and not a user delete.
                if (beforeLength - afterLength > 1 && !pasteHandled) {
                    if (spansInChange != null && spansInChange.length > 0) {
                        for (int i = 0; i < spansInChange.length; i++) {
                            try {
                                // Each removed span's object is dropped from the selections; a
                                // failure on one span is printed and the loop goes on to the next.
                                getText().removeSpan(spansInChange[i]);
                                tagRemoved(spansInChange[i].getInstance(), spansInChange[i].getKey());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // A one-character delete with a mention at or just before the cursor. For a User
                // whose span text holds a space, the mention shrinks back to its last word
                // boundary: deleting the space after "@Ann Lee" leaves span 0 to 4 and text "@Ann
                // ". Otherwise the object is deselected and the mention's text removed: deleting
                // the space after "@Ann" leaves "".
                if (beforeLength - afterLength == 1) {
                    if (isDeleteSpan) {
                        getText().removeSpan(thisSpan);
                        String sub = getText().subSequence(fromIndex, toIndex).toString();
                        boolean isUser = (thisSpan.getInstance() instanceof User);
                        boolean hasSpacesInName = (sub.split(" ").length > 1);
                        if (isUser && hasSpacesInName) {
                            int indexOfSpace = getText().subSequence(0, getSelectionEnd()).toString().lastIndexOf(' ');
                            int endPos = getSelectionEnd();
                            // The shrink only happens when both the span start and the found space
                            // lie inside the current text.
                            if (fromIndex > -1 && getText().length() > fromIndex
                                    && indexOfSpace > 0 && getText().length() > indexOfSpace) {
                                getText().setSpan(thisSpan, fromIndex, indexOfSpace, 0);
                                if (thisSpan.getInstance() instanceof ShareBase) {
                                    ((ShareBase) thisSpan.getInstance()).setIndex(getText().getSpanStart(thisSpan));
                                    ((ShareBase) thisSpan.getInstance()).setLength(getText().getSpanEnd(thisSpan)
                                            - getText().getSpanStart(thisSpan));
                                }
                                // This replace, like the one in the other branch, runs the watcher
                                // again from inside this pass.
                                getText().replace(indexOfSpace, endPos, " ");
                                dismissDropDown();
                            }
                        } else {
                            tagRemoved(thisSpan.getInstance(), thisSpan.getKey());
                            getText().replace(fromIndex, toIndex, "");
                        }
                    }
                }
                // Clearing the snapshot keeps a later, unrelated change from acting on a span
                // recorded for this one.
                isDeleteSpan = false;
                thisSpan = null;
                fromIndex = -1;
                toIndex = -1;
                spansInChange = null;
                tagSpans = null;
                // Dismiss the drop down when the enter key of a hardware
                // keyboard is pressed.
                if ((afterLength - beforeLength == 1) // On pressing enter key
                        // length increases by 1
                        && (getText().toString().charAt(start) == '\n')) {
                    dismissDropDown();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The span search starts two characters before the cursor, so a mention followed
                // by its trailing space still counts as next to the cursor. Only the first span
                // found is used for single-character deletes.
                Editable e = getText();
                beforeLength = e.length();
                Span[] spans = e.getSpans(getSelectionStart() - 2,
                        getSelectionEnd(), Span.class);
                tagSpans = e.getSpans(getSelectionStart(), getSelectionEnd(),
                        TagSpan.class);
                // Mentions overlapping the range about to be replaced; read when the change turns
                // out to delete more than one character.
                spansInChange = e.getSpans(start, start + count, Span.class);
                if (spans.length > 0) {
                    isDeleteSpan = true;
                    thisSpan = spans[0];
                    fromIndex = e.getSpanStart(spans[0]);
                    toIndex = e.getSpanEnd(spans[0]);
                } else {
                    isDeleteSpan = false;
                    thisSpan = null;
                    fromIndex = -1;
                    toIndex = -1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Texts of zero or one character get no block-word, paste or emoji handling.
                if (s.toString().length() <= 1) return;

                // The block list is checked once a word is finished by a space or newline.
                if (s.toString().substring(s.toString().length() - 1).equalsIgnoreCase(" ")
                        || (s.toString().substring(s.toString().length() - 1).equalsIgnoreCase("\n"))) {
                    comapreEditableWithBlockList(s);
                }

                // A change longer than 5 characters is treated as a paste and scanned for links.
                // handleWelrelorLinksPaste sets pasteHandled before its own setText. That setText
                // re-enters this watcher, and the flag makes that one nested pass skip the scan
                // and clear the flag.
                if (changeStartIndex != -1 && changeEndIndex != -1) {
                    if (changeEndIndex - changeStartIndex > 5) {
                        if (!pasteHandled)
                            handleWelrelorLinksPaste(changeStartIndex, changeEndIndex);
                        else
                            pasteHandled = false;
                    }
                    // Any non-empty insertion is scanned for shortcodes; emojifyText hands back
                    // the text that the following check must read.
                    if (changeEndIndex - changeStartIndex > 0) {
                        s = emojifyText(changeStartIndex, changeEndIndex);
                    }
                }
                // Reset so a later pass does not rescan the same range.
                changeStartIndex = -1;
                changeEndIndex = -1;

                checkIfEmojiWasEntered(s);
            }

            // Runs when the character before the cursor is a delimiter. It reads the word before
            // that delimiter backwards, stopping at a delimiter or at a ':' other than the first
            // character read. Example: "hi :smile: " with the cursor at 11 collects ":smile:" from
            // 3 to 9; when a known shortcode, it is replaced with the emoji, the text set again,
            // and the cursor moved back by the length difference.
            private void checkIfEmojiWasEntered(Editable editable) {
                try {
                    int selectionPos = getSelectionStart();
                    if (TextUtils.isEmpty(editable) || selectionPos <= 0 || !isDelimiter(editable.charAt(getSelectionStart() - 1))) {
                        return;
                    }
                    int startPos = -1;
                    StringBuilder buffer = new StringBuilder();
                    for (int i = selectionPos - 2; i >= 0; i--) {
                        if (isDelimiter(editable.charAt(i))) {
                            break;
                        }
                        buffer.append(editable.charAt(i));
                        startPos = i;
                        if (i!= selectionPos - 2
                                && editable.charAt(i) == EMOJI_KEY) {
                            break;
                        }
                    }

                    if (buffer.length() > 0) {
                        String word = buffer.reverse().toString();
                        String emoji = EmojisUtil.getEmoji(word);
                        if (emoji != null) {
                            MixPanelEventSender.sendEmojiShortcutEntered(source, word);
                            selectionPos = getSelectionStart();
                            editable.replace(startPos, selectionPos - 1, emoji);
                            setText(editable);
                            selectionPos = selectionPos - (word.length() - emoji.length());
                            setSelection(selectionPos);
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
        };
    }

    /**
     * Compiles the block-word pattern from the manager case-insensitively on each call and deletes
     * the first match only. Then the text is set again and the cursor moved to the end. A null or
     * empty pattern skips the check. Any exception, bad pattern syntax included, is printed and
     * the text stays as it was.
     */
    private void comapreEditableWithBlockList(Editable editable) {
        try {
            if (null != ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix() &&
                    !ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix().isEmpty()) {
                Pattern pattern = Pattern.compile(ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix(),Pattern.CASE_INSENSITIVE);
                java.util.regex.Matcher matcher = pattern.matcher(editable);
                boolean isContainsWord = matcher.find();
                if(isContainsWord) {
                    editable.replace(matcher.start(), matcher.end(), "");
                    setText(editable);
                    setSelection(getText().toString().length());
                }
            }
        } catch (Exception e) {
            System.out.println("Error "+e.getMessage());
        }
    }

    /**
     * Like the check above, but with the manager's other pattern, run on the text with one space
     * appended so the last word is followed by a space like every other word.
     */
    private void comapreEditableWithBlockListwithoutspace(Editable editable) {
        try {
            if (null != ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace() &&
                    !ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace().isEmpty()) {
                Pattern pattern = Pattern.compile(ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace(),Pattern.CASE_INSENSITIVE);
                java.util.regex.Matcher matcher = pattern.matcher(editable.toString()+" ");
                boolean isContainsWord = matcher.find();
                if(isContainsWord) {
                    editable.replace(matcher.start(), matcher.end(), "");
                    setText(editable);
                    setSelection(getText().toString().length());
                }
            }
        } catch (Exception e) {
            System.out.println("Error "+e.getMessage());
        }
    }

    /**
     * Lets the framework carry out the menu action first, then reads the clipboard: a cut
     * deselects mentions whose links were in the cut text, and a paste registers the pasted
     * mentions. If the clip is not a SpannableString the cast fails, and the exception is printed
     * and ignored.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        ClipboardManager clipboard = (ClipboardManager) getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        switch (id) {
            case android.R.id.cut:
                if (clipboard.getText() != null) {
                    onCutText(new SpannableString(clipboard.getText()));
                }
                break;
            case android.R.id.paste:
                try {
                    // Here handle the logically pasted content.
                    onTextPaste((SpannableString) clipboard.getText());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return consumed;
    }

    /**
     * For each space- or newline-separated token in the changed range that UrlUtils.isWelrelorLink
     * accepts and that has a title, the token is replaced by its title, and the title gets a
     * URLSpanNoUnderline with the schemed link. Example: pasting "see L" gives "see Title" with a
     * link on "Title". indexOf finds the first occurrence of the token in the range.
     */
    private void handleWelrelorLinksPaste(int start, int end) {
        boolean isWelrelorLinkPresent = false;
        SpannableStringBuilder text = new SpannableStringBuilder(getText());
        SpannableStringBuilder partOfTextInvolved = new SpannableStringBuilder(text.subSequence(start, end));
        for (String token : partOfTextInvolved.toString().split(" |\n")) {
            if (UrlUtils.isWelrelorLink(token)) {
                String displayName = UrlUtils.getTitleFromWelrelorLink(token);
                if (displayName != null && !displayName.isEmpty()) {
                    int startIndex = partOfTextInvolved.toString().indexOf(token);
                    partOfTextInvolved.replace(startIndex, startIndex + token.length(), displayName);
                    startIndex = partOfTextInvolved.toString().indexOf(displayName, startIndex);
                    partOfTextInvolved.setSpan(new URLSpanNoUnderline(UrlUtils.getConvoSchemedWelrelorLink(token)),
                            startIndex, startIndex + displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    isWelrelorLinkPresent = true;
                }
            }
        }
        if (isWelrelorLinkPresent) {
            // Set before setText so the nested watcher pass knows this change is the rewrite, not
            // a new paste or a delete.
            pasteHandled = true;
            text.replace(start, end, partOfTextInvolved);
            setText(text);
            setSelection(start + partOfTextInvolved.length());
        }
    }

    public void setOnTouchUp(Runnable runnable) {
        this.onTouchUp = runnable;
    }

    /**
     * While set, the '@' drop-down shows a message row before its results.
     */
    public void showRestrictedAtmentionMessage(boolean flag) {
        this.atMentionRestricted = flag;
    }

    /**
     * While set, the '@' drop-down shows a message row with the disabled-sharing text before its
     * results.
     */
    public void showDisableSharingMessage(boolean flag) {
        this.isDisableSharing = flag;
    }

    /**
     * When hashtags are enabled and a valid hashtag ends at the cursor, a fresh TagSpan covers it;
     * isValidForNewHashTag has already trimmed or removed the old TagSpans there.
     */
    void performHashTagOperation(boolean isDelete) {
        if (hashTagsEnabled) {
            HashStringValidData data = isValidForNewHashTag(getText(), getSelectionEnd(), isDelete);
            if (data.isValid) {
                TagSpan tagSpan = createSpan(getText().toString());
                getText().setSpan(tagSpan, data.startIndex, data.endIndex, TAG_SPAN_FLAG);
            }
        }
    }

    /**
     * Scans from index 1 so the leading '#' is skipped; letters, digits, '_' and '-' are allowed.
     * Example: "#ab_c d" gives ' '. Null input or no invalid character gives null.
     */
    private Character getFirstInvalidCharForHashString(String text) {
        if (text != null) {
            for (int i = 1; i < text.length(); i++) {
                if (!Character.isLetterOrDigit(text.charAt(i))) {
                    if ('_' != text.charAt(i) && '-' != text.charAt(i)) {
                        return text.charAt(i);
                    }
                }

            }
        }
        return null;
    }

    /**
     * Scans from the end and counts index 0; only letters and digits are allowed here, so "#abc"
     * gives '#'.
     */
    private Character getLastInvalidCharForHashString(String text) {
        if (text != null) {
            for (int i = text.length() - 1; i >= 0; i--) {
                if (!Character.isLetterOrDigit(text.charAt(i))) {
                    return text.charAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Finds the last '#' before the cursor that starts the text or follows a delimiter and works
     * out where the hashtag ends. Example: "go #fun day" with the cursor at 7 gives the candidate
     * "#fun" on 3 to 7. A valid candidate removes overlapping TagSpans, shortens those that begin
     * earlier, and is reported valid for a fresh span. An invalid one removes broken spans. If no
     * '#' is found, a delete clears TagSpans from the cursor to the next '#'.
     */
    private HashStringValidData isValidForNewHashTag(Editable editable, int cursorPositin, boolean isDeleteEvent) {
        String editableText = editable.toString();
        int hashtagPositionIndex = editableText.lastIndexOf(HASH_KEY, cursorPositin - 1);

        if (hashtagPositionIndex > 0 && !isDelimiter(editable.charAt(hashtagPositionIndex - 1))) {
            hashtagPositionIndex = -1;//hash is preceded my some non - delimeter char.
        }
        HashStringValidData hashData = new HashStringValidData();
        if (hashtagPositionIndex != -1) {
            String partOfTextUnderConcerned = editableText.substring(hashtagPositionIndex);
            int endIndex;
            Character firstInvalidCharacter = getFirstInvalidCharForHashString(partOfTextUnderConcerned);
            if (firstInvalidCharacter != null) {
                // On a delete the end rule changes: a stray '#' ends the candidate at the next '#'
                // after the start, and a stray '@' ends it at the cursor.
                if (isDeleteEvent && (firstInvalidCharacter == AT_KEY || firstInvalidCharacter == HASH_KEY)) {
                    if (firstInvalidCharacter != AT_KEY) {
                        endIndex = editableText.indexOf(firstInvalidCharacter, hashtagPositionIndex + 1);
                    } else {
                        endIndex = cursorPositin;
                    }
                } else {
                    endIndex = editableText.indexOf(firstInvalidCharacter, hashtagPositionIndex);
                }
            } else {
                endIndex = editableText.length();
            }

            String candidateHashString = editableText.substring(hashtagPositionIndex, endIndex);
            hashData.startIndex = hashtagPositionIndex;
            // The end uses the trimmed length, so leading or trailing whitespace in the candidate
            // does not widen the range.
            hashData.endIndex = hashtagPositionIndex + candidateHashString.trim().length();

            TagSpan[] tagSpans = editable.getSpans(hashData.startIndex, hashData.endIndex, TagSpan.class);


            if (candidateHashString.length() > 1 && isValidHashTagString(candidateHashString)) {
                int size = tagSpans.length;
                for (int i = 0; i < size; i++) {
                    TagSpan span = tagSpans[i];
                    int spanStart = getText().getSpanStart(span);
                    int spanEnd = getText().getSpanEnd(span);
                    getText().removeSpan(span);
                    // A TagSpan that started before this hashtag is set again, ending where this
                    // one begins, so the two do not overlap.
                    if (spanStart < hashData.startIndex) {
                        getText().setSpan(span, spanStart, hashData.startIndex, TAG_SPAN_FLAG);
                    }
                }
                hashData.isValid = true;
                return hashData;
            } else {
                // On a delete a span goes only if its current text is no longer a valid hashtag;
                // on other edits only one-character spans, a lone '#', are removed.
                for (TagSpan span : tagSpans) {
                    if (isDeleteEvent) {
                        String spanText = getText().subSequence(getText().getSpanStart(span),
                                getText().getSpanEnd(span)).toString();
                        if (!isValidHashTagString(spanText)) {
                            getText().removeSpan(span);
                        }
                    } else {
                        if ((editable.getSpanEnd(span) - editable.getSpanStart(span)) == 1) {
                            getText().removeSpan(span);
                        }
                    }
                }
            }
        } else if (isDeleteEvent) {//This handles the case when a hashtag string is broken - like #abc is edited to ##abc
            // lastCharMarker is the index of the next '#' at or after the cursor, or the text
            // length when there is none.
            int lastCharMarker = -1;
            if (getText().toString().substring(getSelectionStart(), getText().length()).contains("#")) {
                lastCharMarker = getText().toString().substring(getSelectionStart(), getText().toString().indexOf("#", getSelectionStart())).length() + getSelectionStart();
            } else {
                lastCharMarker = getText().length();
            }
            if (lastCharMarker != -1) {
                TagSpan[] tagSpans = editable.getSpans(getSelectionStart(), lastCharMarker, TagSpan.class);
                for (TagSpan span : tagSpans) {
                    getText().removeSpan(span);
                }
            }
        }
        hashData.isValid = false;
        return hashData;

    }

    private String getHashSubStr(String sourceString, int startIndex) {
        return sourceString.substring(startIndex, sourceString.indexOf(" |\n", startIndex));
    }

    /**
     * A hashtag is valid when it has more than one character, none of the characters listed, and
     * is not all digits after the first. Examples: "#fun" valid, "#123", "#a.b" and "#" invalid.
     * '-' and '#' are not rejected here.
     */
    private boolean isValidHashTagString(String hashtagString) {
        boolean isValidTag = !hashtagString.contains("!")
                && !hashtagString.contains("$") && !hashtagString.contains("%")
                && !hashtagString.contains("^") && !hashtagString.contains("&")
                && !hashtagString.contains("*") && !hashtagString.contains("+")
                && !hashtagString.contains(".") && !hashtagString.contains(" ")
                && !hashtagString.contains("@");
        return (hashtagString.length() > 1
                && isValidTag && !hashtagString.substring(1).matches("\\d+"));

    }

    /**
     * Both forms use the themed color shared with mention highlights; the one-argument form also
     * stores the given text as tag text.
     */
    private TagSpan createSpan() {
        return createSpan(null);
    }

    private TagSpan createSpan(String tagText) {
        if (tagText == null) {
            return new TagSpan(ThemeUtil.getTextColor(
                    getContext(), "30"));
        } else {
            return new TagSpan(tagText, ThemeUtil.getTextColor(
                    getContext(), "30"));
        }
    }

    public void addInSelectedSuggestions(Character key, Object selectedItem) {
        selectedSuggestions.get(key).add(selectedItem);
        setText(key + selectedItem.toString() + " ");
        Span span = new Span(ThemeUtil.getTextColor(getContext(), "30"), matcher.getUrl(key, selectedItem), getContext());
        span.setKey(key);
        span.setInstance(selectedItem);
        getText().setSpan(span, 0, getText().toString().length() - 1, 0);
        setSelection(getText().toString().length() - 1);
        if(selectedItem instanceof ShareBase) {
            ((ShareBase) selectedItem).setIndex(getText().getSpanStart(span));
            ((ShareBase) selectedItem).setLength(getText().getSpanEnd(span)
                    - getText().getSpanStart(span));
        }
    }

    /**
     * The first call stores the given map object itself, and later calls merge into it, so entries
     * with the same key are replaced. A selection list is created only for keys that lack one, so
     * earlier selections survive.
     */
    public void setSuggestions(final Map<Character, List<Object>> suggestions) {
        if (allSuggestions == null)
            this.allSuggestions = suggestions;
        else
            this.allSuggestions.putAll(suggestions);
        if (selectedSuggestions == null)
            selectedSuggestions = new HashMap<>();
        for (Map.Entry<Character, List<Object>> entry : suggestions.entrySet()) {
            allSuggestionsKeys.add(entry.getKey());
            if (selectedSuggestions.get(entry.getKey()) == null)
                selectedSuggestions.put(entry.getKey(), new ArrayList<Object>());
        }
    }

    /**
     * Hands out the live map, so changes by the caller change what the field reports as selected.
     */
    public Map<Character, List<Object>> getSelectedSuggestions() {
        return selectedSuggestions;
    }

    /**
     * Replaces the list for the key, or adds it; does nothing before the first setSuggestions
     * call.
     */
    public void updateSuggestionsForKey(Character key, List<Object> suggestions) {
        if(allSuggestions != null) {
            allSuggestions.put(key, suggestions);
        }
    }

    public void removeSuggestionsForKey(Character key) {
        if(allSuggestions != null) {
            allSuggestions.remove(key);
        }
    }

    /**
     * Appends only to a key that already has a list and returns false otherwise; allSuggestions
     * must already be set.
     */
    public boolean addSuggestionsForKey(Character key, List<Object> suggestions) {
        if(allSuggestions.containsKey(key)) {
            allSuggestions.get(key).addAll(suggestions);
            return true;
        }
        return false;
    }

    /**
     * '#' counts while hashtags are enabled; any character registered through setSuggestions
     * counts whatever that setting.
     */
    private boolean isFilterKey(Character filterKey) {
        if (this.hashTagsEnabled && filterKey.equals(HASH_KEY)) {
            return true;
        }
        for (Character key : allSuggestionsKeys) {
            if (key.equals(filterKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listeners hear tagRemoved only when the object was in the selection list. A null object
     * returns false, and the key must have a list.
     */
    private boolean tagRemoved(Object tagged, Character key) {
        boolean flag = false;
        List<Object> selectedObjects = selectedSuggestions.get(key);
        if (tagged != null) {
            flag = selectedObjects.remove(tagged);
            if (flag) {
                for (Listener listener : listeners) {
                    listener.tagRemoved(key, tagged);
                }
            }
        }
        return flag;
    }

    public boolean hasTagged(Character key, Object value) {
        return selectedSuggestions.get(key).contains(value);
    }

    /**
     * For each URLSpan in the cut text, the id is taken from the link, the matching user or group
     * is looked up and dropped from the '@' selections, and listeners are told.
     */
    private void onCutText(SpannableString textStr) {
        if (textStr.getSpans(0, textStr.length() - 1, URLSpan.class).length > 0) {
            URLSpan[] spans = textStr.getSpans(0, textStr.length() - 1,
                    URLSpan.class);
            for (URLSpan span : spans) {
                    String urlString = span.getURL();
                    String id = UrlUtils.getIdFromWelrelorLink(urlString);
                    ShareBase recipient = getRecipient(id);
                    Character key = "@".charAt(0);
                    List<Object> selectObjects = selectedSuggestions.get(key);
                    boolean flag = recipient != null && selectObjects.remove(recipient);
                    if (flag) {
                        for (Listener listener : listeners) {
                            listener.tagRemoved(key, recipient);
                        }
                    }
            }
        }
    }

    /**
     * The image spans are recorded before the pasted links are handled. Each pasted link's
     * recipient is added to the '@' selections and listeners get tagAdded. Then each recorded
     * image span is replaced by its source text, or by nothing when it has none; its position is
     * looked up again each time because earlier replacements shift the text.
     */
    private void onTextPaste(SpannableString textStr) {
        Editable ms = getText();
        int length = getText().length() - 1;
        ImageSpan[] imageSpans = ms.getSpans(0, length, ImageSpan.class);

        if (textStr.getSpans(0, textStr.length() - 1, URLSpan.class).length > 0) {
            URLSpan[] spans = textStr.getSpans(0, textStr.length() - 1,
                    URLSpan.class);
            for (URLSpan span : spans) {
                    String urlString = span.getURL();
                    String id = UrlUtils.getIdFromWelrelorLink(urlString);
                    ShareBase recipient = getRecipient(id);
                    Character key = "@".charAt(0);
                    selectedSuggestions.get(key).add(recipient);
                    // This space after object because of a work around to merge #objects with object.
                    setText(new SpannableStringBuilder(getText()).append(" "));
                    setText(new SpannableString(getText()));
                    setSelection(getText().length());
                    for (Listener listener : listeners) {
                        listener.tagAdded(key, recipient);
                    }
            }
        }

        for (int i = 0; i < imageSpans.length; i++) {
            if (imageSpans[i].getSource() != null && !imageSpans[i].getSource().isEmpty() ) {
                setText(getText().replace(getText().getSpanStart(imageSpans[i]),
                        getText().getSpanEnd(imageSpans[i]),
                        imageSpans[i].getSource()));
            } else {
                setText(getText().replace(getText().getSpanStart(imageSpans[i]),
                        getText().getSpanEnd(imageSpans[i]),
                        ""));
            }
            getText().removeSpan(imageSpans[i]);
        }
    }

    /**
     * Walks the inserted range up to and including its end, gathering non-delimiter characters and
     * swapping each finished word that is a shortcode for its emoji in a copy. shift tracks how
     * far the copy has drifted from the original offsets. Example: inserting ":smile: ok" at 0
     * swaps offsets 0 to 7 and moves the cursor back by the length difference. Positions inside a
     * URLSpan are skipped.
     */
    private Editable emojifyText(int keyboardInsertedTextStart, int keyboardInsertedTextEnd) {
        StringBuilder buffer = new StringBuilder();
        SpannableStringBuilder replaceObject = new SpannableStringBuilder(getText());
        try {
            int startPos = getSelectionEnd();
            int shift = 0;
            for (int i = keyboardInsertedTextStart; i <= keyboardInsertedTextEnd; i++) {
                URLSpan[] urlSpans = getText().getSpans(i, i, URLSpan.class);
                if (urlSpans.length > 0){
                    continue;
                }
                // The last index is not added to the buffer; it only flushes the pending word.
                if (i < keyboardInsertedTextEnd && !isDelimiter(replaceObject.charAt(i + shift))) {
                    buffer.append(replaceObject.charAt(i + shift));
                } else if (buffer.length() > 0) {
                    String word = buffer.toString();
                    String replaced = EmojisUtil.getEmoji(word);
                    if (replaced != null) {
                        MixPanelEventSender.sendEmojiShortcutEntered(source, word);
                        startPos = startPos - word.length() + replaced.length();
                        replaceObject = replaceObject.replace(i + shift - word.length(), i + shift, replaced);
                        shift += replaced.length() - word.length();
                    }
                    buffer.delete(0, buffer.length());
                }
            }
            // The text is replaced only when some word changed, so an insertion without shortcodes
            // does not start another watcher pass.
            if (!getText().toString().equals(replaceObject.toString())) {
                setText(replaceObject);
                setSelection(startPos);
                return replaceObject;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return replaceObject;
    }

    /**
     * Swaps every occurrence of the buffered word in source for its emoji, when it has one, and
     * clears the buffer. If a URLSpan lies in the word's range, the whole result gets a
     * URLSpanNoUnderline with that URL. Returns the adjusted cursor position and the new text as a
     * two-element array.
     */
    private Object[] replaceWordsWithEmojis(StringBuilder buffer, String source, int startPos, int i) {
        URLSpan[] urlSpans = getText().getSpans(i, i + buffer.length() - 1, URLSpan.class);
        if (buffer.length() > 0) {
            String word = buffer.toString();
            String replaced = EmojisUtil.getEmoji(word);
            if (replaced != null) {
                startPos = startPos - word.length() + replaced.length();
                source = source.replace(word, replaced);
            }
            buffer.delete(0, buffer.length());
        }
        SpannableString replaceObject = new SpannableString(source);
        if (urlSpans.length > 0) {
            URLSpanNoUnderline urlSpanNoUnderline = new URLSpanNoUnderline(urlSpans[0].getURL());
            replaceObject.setSpan(urlSpanNoUnderline, 0, source.length(), 0);
        }
        return new Object[]{startPos, replaceObject};
    }

    /**
     * Listeners are kept in a HashSet, so adding one twice keeps a single entry and the return
     * value shows whether the set changed.
     */
    public boolean addTagListener(Listener listener) {
        return listeners.add(listener);
    }

    public boolean removeTagListener(Listener listener) {
        return listeners.remove(listener);
    }

    public void setMatcher(Matcher matcher) {
        this.matcher = matcher;
    }

    /**
     * Filters again with the adapter's last query, rather than only redrawing the rows.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged(true);
    }

    /**
     * The span whose end lies furthest in the text, or null for an empty array.
     */
    private ClickableSpan getLastSpan(ClickableSpan[] spans) {
        if (spans.length == 0) {
            return null;
        }
        ClickableSpan last = spans[0];
        for (ClickableSpan span : spans) {
            if (getText().getSpanEnd(span) > getText().getSpanEnd(last)) {
                last = span;
            }
        }
        return last;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Span[] spans = getText().getSpans(selStart, selEnd, Span.class);
        if (spans.length > 0) {
            if (selStart != selEnd) {
                int minStart = selStart;
                BackgroundColorSpan[] bgColorSpans = getText().getSpans(
                        selStart, selStart, BackgroundColorSpan.class);
                if (bgColorSpans.length > 0) {
                    minStart = getText().getSpanStart(bgColorSpans[0]);
                }

                int maxEnd = selEnd;
                // expand selection to BackgroundColorSpan
                bgColorSpans = getText().getSpans(selEnd, selEnd,
                        BackgroundColorSpan.class);
                if (bgColorSpans.length > 0) {
                    maxEnd = Math.min(getText().length(), 1 + getText()
                            .getSpanEnd(bgColorSpans[bgColorSpans.length - 1]));
                }
                if (selStart != minStart || selEnd != maxEnd) {
                    setSelection(Math.min(minStart, maxEnd), maxEnd);
                }
            } else if (selStart == selEnd) { // if user clicks link with no
                // selection, move the cursor to the end of the span
                int index = getText().getSpanEnd(getLastSpan(spans));
                setSelection(index);
            }
        }
    }

    public void setAlwaysShowDropDownOnTop(boolean alwaysShowDropDownOnTop) {
        this.alwaysShowDropDownOnTop = alwaysShowDropDownOnTop;
    }

    /**
     * Offsets are measured from the view's bottom edge, where the drop-down is anchored. Below:
     * baseline plus 6dp and top padding, minus the view height, so with a 300px view, baseline 50
     * and 18px the offset is -232. Above: the popup height plus the view height minus the baseline
     * plus 5dp, negated. Always-on-top mode lifts the popup by its height plus the view height
     * less the top padding.
     */
    private void updateDropDownVerticalOffset() {
        if (!alwaysShowDropDownOnTop) {
            Layout layout = getLayout();

            if (layout != null) {
                int currentLine = layout.getLineForOffset(getSelectionStart());
                final int lineBaseLine = layout.getLineBaseline(currentLine);
                int offset = (int) UnitConversionUtils.dipToPixels(getContext(), 6f) + getPaddingTop();
                int paddingBottom = (int) UnitConversionUtils.dipToPixels(getContext(), 5f);
                if (showBelow) {
                    offset = lineBaseLine + offset - getHeight();
                    setDropDownVerticalOffset(offset);
                } else {
                    dropDownMaxVerticalOffset = -1 * (getDropDownHeight() + getHeight() - lineBaseLine + paddingBottom);
                    setDropDownVerticalOffset(dropDownMaxVerticalOffset);
                }
            }
        } else {
            int offset = getDropDownHeight() + getHeight() - getPaddingTop();
            setDropDownVerticalOffset(-1 * offset);
        }
    }

    /**
     * Compares the popup height with the room below the cursor line, using the content area
     * listener's height if set, otherwise the screen height less the keyboard height and the view
     * position. The context must be an AppCompatActivity for the cast to work.
     */
    private boolean showBelow() {
        Display display = ((AppCompatActivity)getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Layout layout = getLayout();
        boolean flag = true;
        if (layout != null) {
            int currentLine = layout.getLineForOffset(getSelectionStart());
            final int lineBaseLine = layout.getLineBaseline(currentLine);
            int height = getHeight();
            int padding = (int) UnitConversionUtils.dipToPixels(getContext(), 16f);
            int paddingBottom = (int) UnitConversionUtils.dipToPixels(getContext(), 25f);
            int viewTextOffsetY = getTop() + lineBaseLine;
            int distBelow;
            if (contentAreaListener != null) {
                distBelow = contentAreaListener.contentAreaHeight() - lineBaseLine - paddingBottom;
            } else {
                distBelow = size.y - ConvoMain.getKeyboardHeight() - viewTextOffsetY - padding - paddingBottom;
            }
            if (getDropDownHeight() < distBelow) {
                flag = true;
            } else {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Static, so shared by every instance; getView calls updateMaxRowsCount before reading it.
     */
    private static int dropDownCurrentMaxRowsCount = MAX_ROWS_COUNT;
    /**
     * Row height of 38dp and divider height from resources, used both to fit rows and to size the
     * popup.
     */
    private int listItemHeight = (int) UnitConversionUtils.dipToPixels(getContext(), 38f);
    private int listItemDividerHeight = (int)getResources().getDimension(R.dimen.popup_list_divider_height);
    private int listCellHeight = -1;
    /**
     * Tries 4 rows down to 1. For each count, it first checks the room below the cursor line, then
     * the room above it, against rows times the cell height plus dividers. Example: content 400,
     * baseline 300, line height 40, 38px cells, 2px dividers: 4 rows need 158, below has 100,
     * above has 260, so four rows go above. If nothing fits, four rows go below. The passed height
     * is used, not the field of the same name.
     */
    private void updateMaxRowsCount(int listCellHeight) {
        int contentAreaHeight;
        if (contentAreaListener != null) {
            contentAreaHeight = contentAreaListener.contentAreaHeight();
        } else {
            contentAreaHeight = getHeight();
        }

        if (!alwaysShowDropDownOnTop) {
            Layout layout = getLayout();
            if (layout != null) {
                int currentLine = layout.getLineForOffset(getSelectionStart());
                final int lineBaseLine = layout.getLineBaseline(currentLine);
                int viewTop = getHeight();
                for (int i = MAX_ROWS_COUNT; i > 0; --i) {
                    int spaceTop;
                    int totalItemDividerHeight = (i - 1) * listItemDividerHeight;
                    int distBelow;

                    int topFixOffset = 0;
                    if (contentAreaListener != null) {
                        topFixOffset = contentAreaListener.getTopFixOffset();
                    }
                    distBelow = contentAreaHeight - lineBaseLine + getPaddingBottom() - topFixOffset;
                    int requiredSpace = i * listCellHeight + totalItemDividerHeight;
                    if (distBelow >= requiredSpace) {
                        dropDownCurrentMaxRowsCount = i;
                        showBelow = true;
                        return;
                    }
                    if(lineBaseLine + topFixOffset >= contentAreaHeight) {
                        spaceTop = contentAreaHeight - getLineHeight();
                    } else {
                        spaceTop = lineBaseLine - getLineHeight() + topFixOffset;
                    }

                    if(spaceTop >= requiredSpace) {
                        dropDownCurrentMaxRowsCount = i;
                        showBelow = false;
                        return;
                    }
                }
                dropDownCurrentMaxRowsCount = MAX_ROWS_COUNT;
                showBelow = true;
            }
        } else {
            dropDownCurrentMaxRowsCount = MAX_ROWS_COUNT;
        }
    }

    public void setContentAreaListener(ContentAreaListener listener) {
        this.contentAreaListener = listener;
    }

    /**
     * Serves mData to the drop-down. In '@' mode, with restricted mentions or disabled sharing,
     * row 0 is a message and every data row moves down one: three matches give four rows, and
     * getItem(1) returns mData's first element.
     */
    class Adapter extends ArrayAdapter<Object> implements Filterable {
        private Character filterMode;
        private int viewResourceId;
        private List<Object> mRecentData;
        private Drawable groupIconDrawable;
        private String queryString;

        public String getQueryString() {
            return queryString;
        }

        /**
         * Strips one leading trigger character before storing, so "#fun" becomes "fun" and ":smi"
         * becomes "smi"; text without a trigger is stored as is.
         */
        public void setQueryString(String queryString) {
            if(queryString.startsWith(EMOJI_KEY.toString()) && queryString.endsWith(EMOJI_KEY.toString())) {
                this.queryString = queryString;
            }
            this.queryString = queryString.startsWith(HASH_KEY.toString()) ||
                    queryString.startsWith(AT_KEY.toString()) ||
                    queryString.startsWith(WORK_KEY.toString()) ||
                    queryString.startsWith(EMOJI_KEY.toString()) ? queryString.substring(1) : queryString;
        }

        /**
         * Constructor
         *
         * @param context            The current context.
         */
        public Adapter(Context context) {
            this(context, R.layout.fragment_base_post_atmention_list_item);
        }

        /**
         * Constructor
         *
         * @param context            The current context.
         * @param viewResourceId     The resource ID for a layout file containing a layout to use when instantiating views.
         */
        public Adapter(Context context, int viewResourceId) {
            super(context, viewResourceId);
            this.viewResourceId = viewResourceId;
            // Recent share objects are loaded only outside the layout editor preview.
            if (!isInEditMode())
                mRecentData = (List<Object>) (List) ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager().loadBaseSearchRecent();
            groupIconDrawable = ContextCompat.getDrawable(context, R.drawable.group_icon);
        }

        @Override
        public int getCount() {
            int count = mData != null ? mData.size() : 0;
            // The extra message row is added only when there is at least one result.
            if (count > 0 && (MultiAutoCompleteTextView.this.atMentionRestricted || MultiAutoCompleteTextView.this.isDisableSharing)
                    && filterMode == AT_KEY) {
                count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Matches getCount's shift; row 0 is disabled by isEnabled, so it is not picked.
            if ((atMentionRestricted || isDisableSharing) && filterMode == AT_KEY) {
                --position;
            }
            return mData.get(position);
        }

        /**
         * The message row is inflated fresh every time and has no tag, and only views tagged true
         * are reused for item rows, so a message view never comes back as a data row.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if ((MultiAutoCompleteTextView.this.atMentionRestricted || MultiAutoCompleteTextView.this.isDisableSharing)
                    && filterMode == AT_KEY) {
                if (index == 0) {
                    convertView = inflater.inflate(R.layout.fragment_base_post_atmention_list_item_message, null);
                    TextView messageTV = convertView.findViewById(R.id.message_tv);
                    if(isDisableSharing) {
                        messageTV.setText(R.string.disable_sharing_text);
                        messageTV.setGravity(Gravity.CENTER_VERTICAL);
                    }
                    messageTV.setTypeface(FontsUtil.getTypeFace(getContext(), FontsUtil.Font.SourceSansProReg));
                    return convertView;
                } else {
                    index--;
                }
            }
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(viewResourceId, null);
                convertView.setTag(true);
                StylesConfig.applyRegularFont((TextView) convertView.findViewById(R.id.tv_name));
            }
            // Each row rendered fits the row count again and sizes the popup to rows times row
            // height plus dividers between them, counting the message row; with 38px rows, 1px
            // dividers and six rows over a limit of 4, that is 155px.
            updateMaxRowsCount(listItemHeight);
            if (adapter.getCount() >= dropDownCurrentMaxRowsCount) {
                setDropDownHeight(
                        (listItemHeight * dropDownCurrentMaxRowsCount +
                                (dropDownCurrentMaxRowsCount - 1) * listItemDividerHeight));
            } else {
                setDropDownHeight(
                        (listItemHeight * adapter.getCount() +
                                (adapter.getCount() > 0 ? (adapter.getCount() - 1) * listItemDividerHeight : 0)));
            }
            updateDropDownVerticalOffset();
            // Guards against a row index past mData, since the shifted index and mData can get out
            // of step.
            if (index < mData.size()) {
                Object selected = mData.get(index);
                if (selected != null) {
                    TextView tvName = convertView.findViewById(R.id.tv_name);

                    tvName.setTypeface(FontsUtil.getTypeFace(getContext(), FontsUtil.Font.HelveticaNeueReg));

                    if (tvName != null) {
                        String name = selected.toString();
                        if(selected instanceof TagResponseObject) {
                            TagResponseObject tag = ((TagResponseObject) selected);
                            name = tag.getDisplayName();
                            // Tags with getStag() equal to 1 take the theme color and all others
                            // black.
                            if(tag.getStag() == 1) {
                                tvName.setTextColor(ThemeUtil.getThemeColor(getContext()));
                            } else {
                                tvName.setTextColor(getContext().getResources().getColor(R.color.black));
                            }

                        }
                        // Emoji rows show the emoji glyph before its shortcode; other modes show
                        // the name alone.
                        if (getFilterMode() == EMOJI_KEY) {
                            name = EmojisUtil.getEmoji(name) + " " + name;
                        } else if (getFilterMode() == WORK_KEY) {
                            name = "" + name;
                        }
                        tvName.setText(name);
                    }
                    else {
                        tvName.setText("");
                    }
                }
                SimpleDraweeView ivDp = convertView.findViewById(R.id.iv_dp);
                // Avatars: contacts and invited users get the smiley for their index, other users
                // their image with an initials placeholder, groups a centered group drawable; rows
                // that are not share objects hide the image.
                if (selected instanceof ShareBase) {
                    String imgUrl = null;
                    ivDp.setVisibility(View.VISIBLE);
                    if(selected instanceof Contact) {
                        Contact contact = (Contact)selected;
                        FrescoLoader.load(ivDp, null, (BitmapDrawable) DrawableUtils.getSmiley(getContext(), (contact).getSmilyIndex()));

                    } else if (selected instanceof User) {
                        if ("INVITED".equals(((User)selected).getStatus())) {
                            FrescoLoader.load(ivDp, null, (BitmapDrawable) DrawableUtils.getSmiley(getContext(), ((User)selected).getSmilyIndex()));
                        } else {
                            imgUrl = UserUtils.getUserImageUrl((User)selected, null);
                            FrescoLoader.load(ivDp, imgUrl, ImageUtil.getDrawableWithNameInitials(getContext(), (User) selected));
                        }
                    } else if (selected instanceof Group) {
                        FrescoLoader.load(ivDp, null, DrawableUtils.getDrawableForGroup(getContext(), (Group)selected), 0, ScalingUtils.ScaleType.CENTER_INSIDE);
                    }
                } else {
                    ivDp.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only row 0 in '@' mode with the message flags is disabled.
            return (position != 0 || (!MultiAutoCompleteTextView.this.atMentionRestricted && !MultiAutoCompleteTextView.this.isDisableSharing)) || filterMode != AT_KEY;
        }

        public Character getFilterMode() {
            return filterMode;
        }

        public void setFilterMode(Character filterMode) {
            this.filterMode = filterMode;
        }

        /**
         * Unlike ArrayAdapter's notifyDataSetChanged, this overload filters again with the stored
         * query, and false does nothing.
         */
        public void notifyDataSetChanged(boolean shouldFilter) {
            if (shouldFilter) {
                getFilter().filter(getQueryString());
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Filter getFilter() {
            // A new Filter per call. Filter runs performFiltering on a worker thread and
            // publishResults on the UI thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if ((getText().length() > 0)
                            && (getSelectionEnd() > 0)
                            && (getText().charAt(getSelectionEnd() - 1) == AT_KEY)) {
                        List<Object> results = retrieveResults(null);
                        if (results != null) {
                            filterResults.values = results;
                            filterResults.count = results.size();
                        }
                    } else if ((constraint != null) && (constraint.length() > 0) && adapter.getFilterMode() == WORK_KEY) {
                        List<Object> results = retrieveResults(constraint.toString());
                        if (results != null) {
                            filterResults.values = results;
                            filterResults.count = results.size();
                        }
                    }  else if ((constraint != null) && (constraint.length() > 0) && adapter.getFilterMode() == EMOJI_KEY) {
                        setQueryString(constraint.toString());
                        List<Object> results = retrieveResults(queryString);
                        filterResults.values = results;
                        filterResults.count = results.size();
                    } else if (adapter.getFilterMode() != WORK_KEY && adapter.getFilterMode() != EMOJI_KEY && (constraint != null)
                            && ((constraint.length() > 0) || (adapter.getFilterMode() == HASH_KEY))) {
                        try {
                            setQueryString(constraint.toString());
                            List<Object> constrainedResults = retrieveResults(queryString);
                            if (constrainedResults != null) {
                                if (constrainedResults.size() == 0) {
                                    for (Listener listener : listeners) {
                                        listener.queryChanged(adapter.getFilterMode(), queryString);
                                    }
                                }
                                filterResults.values = constrainedResults;
                                filterResults.count = constrainedResults.size();
                            }
                        } catch (Exception e) {
                            String mssg = (e.getMessage() != null) ? e.getMessage() : "Unhandled exception while trying to handle constraints";
                            Log.e(LOG_TAG, mssg);
                        }
                    }
                    return filterResults;
                }

                // True for an empty query while the popup is hidden and a '#' sits right before
                // the cursor, the case where tags are requested again for the same query.
                private boolean isEmptyHashKeySearch(String constraint) {
                    String s = getText().toString();
                    int selectionStart = getSelectionStart();
                    return TextUtils.isEmpty(constraint) && !isPopupShowing() && selectionStart > 0
                            && s.charAt(selectionStart - 1) == HASH_KEY;
                }

                // '#': a new query clears the cached tags and asks the tag manager for tags, whose
                // callback filters again once they arrive; whatever is cached now is returned.
                // '!': a bare "!" returns every option, otherwise '!' is removed and each
                // FormProcess is matched. '@' and ':' are described below. A null constraint stops
                // any background search and returns the full list for the mode.
                List<Object> retrieveResults(String constraint) {
                    List<Object> results = new ArrayList<>();
                    if (constraint != null) {
                        boolean isNewHashKeySearch = false;
                        if ((adapter.getFilterMode() == HASH_KEY)) {
                            isNewHashKeySearch = (prevTagKey == null) || (!prevTagKey.equals(constraint));
                            if (isNewHashKeySearch || isEmptyHashKeySearch(constraint)) {
                                if (isNewHashKeySearch) {
                                    removeSuggestionsForKey(HASH_KEY);
                                }
                                ConvoInstanceFactory.getInstance(getContext()).getTagManager().loadTagsWithKey(constraint);
                                prevTagKey = constraint;
                            }
                            if (allSuggestions.get(adapter.getFilterMode()) != null) {
                                results = allSuggestions.get(adapter.getFilterMode());
                            }
                        } else if (adapter.getFilterMode() == WORK_KEY) {
                            constraint = constraint.trim();
                            List<Object> data = allSuggestions.get(adapter.getFilterMode());
                            int n = data.size();
                            if (constraint.equals(adapter.getFilterMode().toString())) {
                                results.addAll(data);
                            } else {
                                constraint = constraint.replace("!", "");
                                FormProcess process;
                                for (int i = 0; i < n; i++) {
                                    Object obj = data.get(i);
                                    process = (FormProcess) obj;
                                    if(process.matches(constraint)) {
                                        results.add(obj);
                                    }
                                }
                            }
                        } else if (adapter.getFilterMode() == AT_KEY) {
                            // Interrupting the previous background search keeps its late matches
                            // out of this search's rows.
                            if(filteringThread != null && !filteringThread.isInterrupted()) {
                                filteringThread.interrupt();
                            }
                            // Runs of spaces collapse to one, so "ann  lee" matches like "ann
                            // lee"; the lower-cased words and the raw keyword both go to
                            // ShareBase.matches, and the phone number is checked for the raw
                            // keyword.
                            constraint = constraint.trim().replaceAll(" +", " ");
                            final String searchKeyword = constraint;
                            final String[] searchWords = constraint.toLowerCase().split(" ");
                            final List<Object> data = allSuggestions.get(adapter.getFilterMode());
                            int n = data.size();
                            int offLoadFilterStartIndex = -1;
                            ShareBase share;
                            for (int i = 0; i < n; i++) {
                                Object obj = data.get(i);
                                share = (ShareBase) obj;
                                if (share.matches(searchWords, searchKeyword)
                                        || (share.getPhone_no() != null && !share.getPhone_no().isEmpty() && share.getPhone_no().contains(searchKeyword))) {
                                    results.add(obj);
                                }
                                // The first 8 matches are returned at once, the rest is searched in the background
                                if(results.size() == 8) {
                                    offLoadFilterStartIndex = i + 1;
                                    break;
                                }
                            }

                            // The rest of the list is scanned on a new thread. Example: with 100
                            // entries and the eighth match at index 40, the thread scans 41 to 99.
                            if(offLoadFilterStartIndex != -1 && offLoadFilterStartIndex < n) {
                                final int allSuggestionsSize = n;
                                final int offLoadFilterStartIndexFinal = offLoadFilterStartIndex;
                                filteringThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final Thread self = Thread.currentThread();
                                        List<Object> searchedData = new ArrayList<>();
                                        ShareBase share;
                                        for(int i=offLoadFilterStartIndexFinal; i < allSuggestionsSize; ++i) {
                                            if (self.isInterrupted()) {
                                                return;
                                            }
                                            Object obj = data.get(i);
                                            share = (ShareBase) obj;
                                            if (share.matches(searchWords, searchKeyword)
                                                    || (share.getPhone_no() != null && !share.getPhone_no().isEmpty() && share.getPhone_no().contains(searchKeyword))) {
                                                searchedData.add(obj);
                                            }
                                        }
                                        if(searchedData.size() > 0) {
                                            post (new Runnable() {
                                                @Override
                                                public void run() {
                                                // Checked again on the UI thread, because an
                                                // interrupt can land after the scan ends but before
                                                // this runs. The appended rows are shown through
                                                // ArrayAdapter's notifyDataSetChanged, which does
                                                // not filter again.
                                                if(mData != null && !self.isInterrupted()) {
                                                    mData.addAll(searchedData);
                                                    notifyDataSetChanged();
                                                }
                                                }
                                            });
                                        }
                                        // Cleared only if no newer search has replaced the field.
                                        if (filteringThread == self) {
                                            filteringThread = null;
                                        }
                                    }
                                });
                                filteringThread.start();
                            }
                        } else if (adapter.getFilterMode() == EMOJI_KEY && !constraint.isEmpty()) {
                            // Keys come sorted by length; a key matches when its token string
                            // contains a comma followed by the query with colons removed, e.g.
                            // ",smi".
                            @SuppressWarnings("unchecked") List<String> emojiKeys = (List<String>) (List<?>) EmojisUtil.getLengthBasedSortedKeys();
                            int n = emojiKeys.size();
                            results = new ArrayList<>();
                            String query = getQueryString();
                            String strippedQuery = query.replace(":", "");
                            if (n > 0 && !TextUtils.isEmpty(query)) {
                                for (int i = 0; i < n; i++) {
                                    String tokens = EmojisUtil.getTokensFromKey(emojiKeys.get(i));
                                    if (tokens.contains("," + strippedQuery)) {
                                        results.add(emojiKeys.get(i));
                                    }
                                }
                            } else {
                                results = (List<Object>) (List) emojiKeys;
                            }
                        }
                    } else {
                        if (filteringThread != null) {
                            filteringThread.interrupt();
                        }
                        results = allSuggestions.get(adapter.getFilterMode());
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // performFiltering always returns a FilterResults, so this branch runs; when
                    // no case matched, its values are null and mData becomes null, which getCount
                    // counts as zero rows.
                    if (results != null) {
                        mData = (List<Object>) results.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    String result = "";
                    if (resultValue != null) {
                        result = resultValue.toString();
                    }
                    return result;
                }
            };
        }
    }

    /**
     * Builds a mention Span for a loaded object; only users and groups get the '@' key, others a
     * null key.
     */
    public static Span getSpan(Resources res, Object result, String url,
                               Context context) {
        Span span = new Span(ThemeUtil.getTextColor(context, "30"), url, context);
        Character key = null;
        if (result instanceof User || result instanceof Group) {
            key = AT_KEY;
        }
        span.setKey(key);
        span.setInstance(result);
        span.setLink(url);
        return span;
    }

    /**
     * Only space, newline and comma count as delimiters, for tokens, hashtags and emoji words
     * alike.
     */
    public static boolean isDelimiter(char ch) {
        return (ch == ' ' || ch == '\n' || ch == ',');
    }

    /**
     * Pluggable matching and link building; this class calls getUrl only from
     * addInSelectedSuggestions.
     */
    public interface Matcher {
        public boolean matches(Character filterKey, String filterString,
                               String[] splittedFilter, Object result);

        public String getUrl(Character filterKey, Object source);
    }

    /**
     * linkAdded fires from the watcher on typed or pasted URLs, tagAdded on picked or pasted
     * mentions, tagRemoved on deleted or cut mentions, queryChanged on an empty constrained
     * search, hashTagAdded on a picked tag, and workOptionAdded on a picked FormProcess.
     */
    public interface Listener {
        public void linkAdded(String link);

        public void tagAdded(Character tagKey, Object tag);

        public void tagRemoved(Character tagKey, Object tag);

        public void queryChanged(Character tagKey, String filter);

        public void hashTagAdded(Object hash);

        void workOptionAdded(Character aChar, Object selected);
    }

    /**
     * Result of isValidForNewHashTag: whether a new TagSpan should go on the range from startIndex
     * up to endIndex.
     */
    private class HashStringValidData {
        public boolean isValid = false;
        public int startIndex = -1;
        public int endIndex = -1;
    }

    public boolean isHashTagsEnabled() {
        return hashTagsEnabled;
    }

    /**
     * Turning this off stops '#' from being a trigger unless it was registered through
     * setSuggestions, and stops TagSpans from being created.
     */
    public void setHashTagsEnabled(boolean hashTagsEnabled) {
        this.hashTagsEnabled = hashTagsEnabled;
    }

    public boolean isDefaultViewSelection() {
        return defaultViewSelection;
    }

    /**
     * Mention spans created while this is set draw white text instead of black.
     */
    public void setDefaultViewSelection(boolean defaultViewSelection) {
        this.defaultViewSelection = defaultViewSelection;
    }

    /**
     * On a background thread, parses each HTML value into an Editable. Links that
     * UrlUtils.isWelrelorLink accepts become mention Spans when they point at a user or group and
     * a context is given, and URLSpanNoUnderline otherwise; other links stay. Non-empty results
     * get a trailing space. Both maps are handed to the listener through the handler. Nothing
     * happens if the data, listener or handler is null.
     */
    public static void processData(final Context context, final Map<String, String> originalData, final ProcessListener listener, final Handler handler, final boolean isBackgroundThreadHighPriority) {
        if (originalData != null && listener != null && handler != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, Editable> processedData = new HashMap<>(originalData.size());
                    for (final String key : originalData.keySet()) {
                        Editable processedString = (Editable) Html.fromHtml(originalData.get(key));
                        URLSpan[] spans = processedString.getSpans(0, processedString.length(), URLSpan.class);
                        for (URLSpan urlSpan : spans) {
                            if (UrlUtils.isWelrelorLink(urlSpan.getURL())) {
                                if (context != null && UrlUtils.isUserOrGroupFilter(urlSpan.getURL())) {
                                    ShareBase shareBase = UrlUtils.getShareBaseWelrelorLink(urlSpan.getURL(), context);
                                    Span mentionSpan = getSpan(context.getResources(), shareBase, urlSpan.getURL(), context);
                                    processedString.setSpan(mentionSpan, processedString.getSpanStart(urlSpan), processedString.getSpanEnd(urlSpan), 0);
                                } else {
                                    URLSpanNoUnderline urlSpanNoUnderline = new URLSpanNoUnderline(urlSpan.getURL());
                                    processedString.setSpan(urlSpanNoUnderline, processedString.getSpanStart(urlSpan), processedString.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                processedString.removeSpan(urlSpan);
                            }
                        }
                        if (processedString.length() > 0) {
                            processedString.append(' ');
                        }
                        processedData.put(key, processedString);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.dataProcessed(processedData, originalData);
                        }
                    });
                }
            });
            t.setPriority(isBackgroundThreadHighPriority ? Thread.MAX_PRIORITY : Thread.MIN_PRIORITY);
            t.start();
        }
    }

    public void setImeListener(final ImeListener imeListener) {
        this.imeListener = imeListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back and space keys are reported to the listener before the input method sees them; the
        // event still goes to the superclass either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != imeListener) imeListener.onKeyPreImeBack();
        } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            if (null != imeListener) imeListener.onKeyPreImeSpace();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Ids starting with "usr" are looked up as users, all others as groups; a null id fails on
     * startsWith.
     */
    private ShareBase getRecipient(String groupORUserId) {
        if(groupORUserId.startsWith("usr")) {
            return ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(groupORUserId);
        } else {
            return ConvoInstanceFactory.getInstance().getGroupManager().getGroupFromId(groupORUserId);
        }
    }

    /**
     * Finds the character boundary nearest a touch. Coordinates are moved into content space,
     * checked against the line bounds and shifted past leading margins. Widths are measured with
     * the paint, runs with an AbsoluteSizeSpan scaled by span size over text size. Example: widths
     * 10, 10, 10 and x 14 stop at the second character, where 4 < 6, giving lineStart + 1. A touch
     * off the text or on an empty line gives -1.
     */
    private int getCharIndexAt(TextView textview, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= textview.getTotalPaddingLeft();
        y -= textview.getTotalPaddingTop();
        x += textview.getScrollX();
        y += textview.getScrollY();

        // Lines are the result of wrapping logical lines into screen lines.
        Layout layout = textview.getLayout();
        final int line = layout.getLineForVertical(y);
        // The bounds rectangle is a static field shared with the movement method, so access to it
        // is synchronized.
        synchronized (RTEditorMovementMethod.sLineBounds) {
            layout.getLineBounds(line, RTEditorMovementMethod.sLineBounds);
            if (!RTEditorMovementMethod.sLineBounds.contains(x, y)) {
                return -1;
            }
        }

        Spanned spannedString = ((Spanned) textview.getText());
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        int lineLen = lineEnd - lineStart;
        if (lineLen == 0) {
            return -1;
        }

        Spanned lineSpanned = (Spanned) spannedString.subSequence(lineStart, lineEnd);
        int lineLeadMargin = 0;
        LeadingMarginSpan[] leadingMarginSpans = lineSpanned.getSpans(0, lineLen, LeadingMarginSpan.class);
        if (leadingMarginSpans != null) {
            for (LeadingMarginSpan leadingMarginSpan : leadingMarginSpans) {
                lineLeadMargin += leadingMarginSpan.getLeadingMargin(true);
            }
        }
        x = x - lineLeadMargin;


        final float[] widths = new float[lineLen];
        textview.getPaint().getTextWidths(lineSpanned, 0, lineLen, widths);

        float defaultSize = textview.getTextSize();
        AbsoluteSizeSpan[] absSpans = lineSpanned.getSpans(0, lineLen, AbsoluteSizeSpan.class);
        if (absSpans != null) {
            for (AbsoluteSizeSpan span : absSpans) {
                int start = lineSpanned.getSpanStart(span);
                int end = lineSpanned.getSpanEnd(span);
                float size = span.getSize();
                float scale = (float) size / defaultSize;
                // span positions are relative to the line
                int repStart = Math.max(0, start);
                int repEnd = Math.min(lineLen, end);
                for (int i = repStart; i < repEnd; i++) {
                    widths[i] = widths[i] * scale;
                }
            }
        }

        float start = 0;
        float end = 0;
        for (int i = 0; i < lineLen; ++i) {
            end = start + widths[i];
            if (end >= x) {
                float dis1 = x - start;
                float dis2 = end - x;
                if (dis1 < dis2) {
                    return i + lineStart;
                } else {
                    return i + 1 + lineStart;
                }
            }

            start = end;
        }

        return -1;
    }

    /**
     * A mention link that carries its trigger key and the picked object. It draws black text, or
     * white with defaultViewSelection, on the themed background, without an underline.
     */
    static public class Span extends LinkSpan {
        private final int color;
        private final Context context;
        private String link;
        private Character key;
        private Object instance;
        private boolean defaultViewSelection = false;

        Span(int color, String link, Context context) {
            super(link);
            this.color = color;
            this.link = link;
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.BLACK);
            if (defaultViewSelection) {
                ds.setColor(Color.WHITE);

            }
            ds.bgColor = ThemeUtil.getTextColor(context, "30");

            ds.setUnderlineText(false);
        }

        public Object getInstance() {
            return instance;
        }

        public void setInstance(Object instance) {
            this.instance = instance;
        }

        public Character getKey() {
            return key;
        }

        public void setKey(Character key) {
            this.key = key;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

    }

    /**
     * Hashtag highlight; a background span, so onSelectionChanged widens range selections to cover
     * it.
     */
    static public class TagSpan extends BackgroundColorSpan {
        private String tagText;

        TagSpan(String tagText, int color) {
            this(color);
            this.tagText = tagText;
        }

        TagSpan(int color) {
            super(color);
        }

        public String getTagText() {
            return tagText;
        }
    }

    public interface ProcessListener {
        void dataProcessed(Map<String, Editable> data, Map<String, String> originalData);
    }

    /**
     * Matches only for '@': users and groups through the user manager's comparison of the split
     * query, other objects by case-insensitive substring. Links are not built, so getUrl returns
     * null.
     */
    public class DefaultMatcher implements Matcher {
        @Override
        public boolean matches(Character filterKey, String filterString,
                               String[] splittedFilter, Object result) {
            boolean matched = false;
            if (Character.valueOf('@').equals(filterKey)) {
                if (result instanceof User) {
                    matched = ConvoInstanceFactory.getInstance(getContext()).getUserManager().compareUser(splittedFilter, (User) result);
                } else if (result instanceof Group) {
                    matched = ConvoInstanceFactory.getInstance(getContext()).getUserManager().compareGroup(splittedFilter, (Group) result);
                } else {
                    matched = result.toString().toLowerCase()
                            .contains(filterString.toLowerCase());
                }
            }
            return matched;
        }

        @Override
        public String getUrl(Character filterKey, Object source) {
            return null;
        }
    }

    /**
     * Supplies the height of the area the popup must fit in and a top offset; when it is set,
     * updateMaxRowsCount and showBelow use it instead of the view or screen size.
     */
    public interface ContentAreaListener {
        int contentAreaHeight();
        int getTopFixOffset();
    }
}
