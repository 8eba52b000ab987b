/*
 * An ImeEditText that shows a clear icon in its right compound-drawable slot while focused with
 * text, clears the field when the icon is tapped, and strips words matched by the block-word
 * regexes from ConvoInstanceFactory. init registers the view as its own touch and focus listener
 * and adds a TextWatcherAdapter. The overridden setOnTouchListener and setOnFocusChangeListener
 * only store the caller's listener, and the view forwards to it after its own handling. Block
 * words are removed when typed text ends in a space or newline, when focus is lost, and on the IME
 * search action.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.ui.adapter.TextWatcherAdapter;
import com.synodor.android.util.ThemeUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A title editText that has a clear button to its right It maintains
 * and monitors the state of its clear button visibility based on its focus
 * state
 */
public class ClearableEditText extends ImeEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcherAdapter.TextWatcherListener {
    private static final String TAG = ClearableEditText.class.getSimpleName();

    /**
     * Receives the back-key and text-cleared callbacks; it may be null, and each call site checks
     * for that.
     */
    private Listener listener;
    private Drawable clearIcon;
    private boolean interceptPreIme;
    /**
     * The caller's touch listener, consulted only when neither clear-icon check in onTouch
     * consumes the event.
     */
    private View.OnTouchListener touchListener;
    /**
     * The caller's focus listener, called after the clear-icon and block-list handling in
     * onFocusChange.
     */
    private View.OnFocusChangeListener focusChangeListener;
    private TextWatcherAdapter textWatcherAdapter = null;
    /**
     * Read only by init. A later setClearBtnDrawable call therefore does not change the icon that
     * is already loaded.
     */
    private int clearBtnDrawable = R.drawable.text_field_clear_btn;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onPreImeBack();

        void didClearText();
    }

    public ClearableEditText(Context context) {
        super(context);
        init();
        setLinkTextColor(ThemeUtil.getTextColor(context));
        setHighlightColor(ThemeUtil.getTextColor(context, "30"));
        ThemeUtil.setCursorColor(context, this);
        // Reflection swaps the editor's selection-handle drawables for theme-tinted copies. Any
        // failure, such as a field not being found, is swallowed and the default handles stay.
        try {
            // Changing the text select color
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editObject = editorField.get(this);

            Field mSelectHandleLeft = editObject.getClass().getDeclaredField("mSelectHandleLeft");
            Field mSelectHandleRight = editObject.getClass().getDeclaredField("mSelectHandleRight");
            Field mSelectHandleCenter = editObject.getClass().getDeclaredField("mSelectHandleCenter");

            mSelectHandleLeft.setAccessible(true);
            mSelectHandleRight.setAccessible(true);
            mSelectHandleCenter.setAccessible(true);

            mSelectHandleLeft.set(editObject, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_left)));
            mSelectHandleRight.set(editObject, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_right)));
            mSelectHandleCenter.set(editObject, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle)));
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the one-argument constructor, this does not apply theme colours or handle drawables.
     */
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        // Stores the listener instead of registering it, so the view's own registration from init
        // stays in place.
        this.touchListener = touchListener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A cancelled gesture is replayed as a synthetic down and up at the same point, so the
        // field still gets a tap.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            MotionEvent downEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                    event.getX(), event.getY(), 0);
            dispatchTouchEvent(downEvent);
            MotionEvent upEvent = MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                    event.getX(), event.getY(), 0);
            dispatchTouchEvent(upEvent);
        }
        // Index 2 is the right drawable, present only while the icon is visible. A touch beyond
        // width minus right padding minus icon width is consumed, and the text is cleared only on
        // ACTION_UP. For example, width 400, padding 16 and icon 48 make any x above 336 a hit.
        if (getCompoundDrawables()[2] != null) {
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearIcon
                    .getIntrinsicWidth());
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                    if (listener != null) listener.didClearText();
                }
                return true;
            }
        }
        // Reached only when the first check did not consume the event. Here any action at or
        // beyond width minus the drawable's bound width clears the text, requests focus and is
        // consumed.
        if (((EditText) v).getCompoundDrawables()[2] != null && event.getX() >= (v.getWidth() - ((EditText) v).getCompoundDrawables()[2].getBounds().width())) {
            setText("");
            v.requestFocus();
            if (listener != null) listener.didClearText();
            return true;
        } else if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else return false;
    }

    /**
     * Shows the clear icon while focused with non-empty text; on focus loss hides it
     * and removes block-listed words from the text.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            setClearIconVisible(!getText().toString().isEmpty());
        else {
            setClearIconVisible(false);
            // On blur the without-space regex is applied however the text ends, unlike the typing
            // path, which needs a trailing space or newline. v is cast to ClearableEditText.
            comapreEditableWithBlockListWithoutSpace(((ClearableEditText) v).getText());
        }
        if (focusChangeListener != null) focusChangeListener.onFocusChange(v, hasFocus);
    }

    /**
     * When pre-IME interception is enabled, the back key is consumed and reported to the listener.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The back key is consumed even when no listener is set.
        if (interceptPreIme && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onPreImeBack();
            }
            //Return true to consume the event
            return true;
        }
        return super.onKeyPreIme(keyCode, event);

    }

    @Override
    public void onTextChanged(EditText view, String text) {
        // if editText is in focus show cancel button
        // when the text is not empty
        if (isFocused()) {
            // Runs only while focused, so text set programmatically on an unfocused field leaves
            // the icon alone.
            setClearIconVisible(!getText().toString().isEmpty());

            if (view.toString().length() <= 1) {
                return;
            }
            callBlockListWatcher(view.getText());
        }
    }

    private void callBlockListWatcher(Editable editable) {

        if (editable.length() <= 1) {
            return;
        }
        if (editable.toString().length() <= 1) {
            return;
        }
        // The check fires only when the last character is a space or newline; for example, "foo "
        // triggers it and "foo" does not.
        if (editable.toString().substring(editable.toString().length() - 1).equalsIgnoreCase(" ") || editable.toString().substring(editable.toString().length() - 1).equalsIgnoreCase("\n")) {

            comapreEditableWithBlockList(editable);
        }

    }

    /**
     * Removes only the first match of the block-word regex, then re-sets the text. The regex is
     * fetched and compiled case-insensitively on every call. A null or empty regex does nothing,
     * and any Throwable is printed and swallowed.
     */
    private void comapreEditableWithBlockList(Editable editable) {

        try {
            if (ConvoInstanceFactory.getInstance().getBlockWordManager() != null) {

                if (ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix() == null || ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix().isEmpty()) {

                    return;

                }

                Matcher matcher = Pattern.compile(ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix(), Pattern.CASE_INSENSITIVE).matcher(editable);
                if (!matcher.find()) {
                    return;
                }

                editable.replace(matcher.start(), matcher.end(), "");
                setText(editable);
                // Puts the cursor at the end after setText has replaced the content.
                setSelection(getText().toString().length());

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Same flow as comapreEditableWithBlockList, but uses the without-space regex and also
     * null-checks the factory instance.
     */
    private void comapreEditableWithBlockListWithoutSpace(Editable editable) {

        try {
            if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getBlockWordManager() != null) {

                if (ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace() == null || ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace().isEmpty()) {

                    return;

                }

                Matcher matcher = Pattern.compile(ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace(), Pattern.CASE_INSENSITIVE).matcher(editable);
                if (!matcher.find()) {
                    return;
                }

                editable.replace(matcher.start(), matcher.end(), "");
                setText(editable);
                setSelection(getText().toString().length());

            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void setInterceptPreIme(boolean interceptPreIme) {
        this.interceptPreIme = interceptPreIme;
    }

    private void init() {
        interceptPreIme = false;
        // Get clearIcon compound drawable if defined in XML. Otherwise, use clearBtnDrawable.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(getDefaultClearIconId());
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set here to
        // the intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // super is called directly because this class's overrides only store a listener and would
        // register nothing.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        textWatcherAdapter = new TextWatcherAdapter(this, this);
        addTextChangedListener(textWatcherAdapter);

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For a search action, text of one character or fewer is passed on unhandled.
                // Otherwise block words are removed, the keyboard is hidden and the action is
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().toString().length() <= 1) {
                        return false;
                    }
                    Editable editable = (Editable) v.getText();
                    comapreEditableWithBlockList(editable);

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Add or remove TextWatcherAdapter.
     *
     * @param attach Set true, if you want to add TextWatcherAdapter.
     */

    public void setTextWatcherAdapter(boolean attach) {
        // Removing before adding keeps the adapter from being registered twice across repeated
        // calls. Detaching also unregisters the view's own focus handling, so blur-time icon
        // hiding and block-word removal stop as well.
        if (attach) {
            super.setOnFocusChangeListener(this);
            removeTextChangedListener(textWatcherAdapter);
            addTextChangedListener(textWatcherAdapter);
        } else {
            super.setOnFocusChangeListener(null);
            removeTextChangedListener(textWatcherAdapter);
        }
    }

    /**
     * Shows or hides the clear icon directly, regardless of focus or text.
     */
    public void setEditing(boolean state) {
        setClearIconVisible(state);
    }

    private int getDefaultClearIconId() {
        return clearBtnDrawable;
    }

    public void setClearBtnDrawable(int clearBtnDrawable) {
        this.clearBtnDrawable = clearBtnDrawable;
    }

    /**
     * Keeps the left, top and bottom drawables and swaps only the right slot. Null removes the
     * icon, which is the state both checks in onTouch test for.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable x = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
    }
}
