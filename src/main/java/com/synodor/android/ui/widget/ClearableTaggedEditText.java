/*
 * An edit text that shows a clear icon in its right drawable slot, empties the field when the icon
 * is tapped, and strips block-listed words from the text. init takes the icon from the right slot
 * or a default drawable, hides it, and registers the view as its own touch, focus and text-change
 * listener. Outside listeners given through the overridden setters are stored and called after the
 * internal handling. The block-word check runs when typed text ends in a space or newline, and
 * again when focus is lost.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.ui.adapter.TextWatcherAdapter;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.ThemeUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClearableTaggedEditText extends TaggedEditText implements
		View.OnTouchListener, View.OnFocusChangeListener,
		TextWatcherAdapter.TextWatcherListener {

	/**
	 * Called only on ACTION_UP over the icon, after the text has been set to empty.
	 */
	public interface Listener {
		void didClearText();
	}

	/**
	 * The outside listeners are kept in fields because the view registers itself through super,
	 * and the overridden setters only store.
	 */
	private View.OnTouchListener touchListener;
	private View.OnFocusChangeListener focusChangeListener;
	private Drawable clearIcon;
	private Listener listener;
	/**
	 * Starts false, so the icon stays hidden until setIsClearAble(true), whatever
	 * setClearIconVisible is asked.
	 */
	private boolean isClearAble = false;

	/**
	 * Kept so setTextWatcherAdapter can remove and re-add this same instance.
	 */
	private TextWatcherAdapter textWatcherAdapter = null;

	public ClearableTaggedEditText(Context context) {
		super(context);
		init(context);
		setThemeColor(context);
	}

	public ClearableTaggedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setThemeColor(context);
	}

	public ClearableTaggedEditText(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
		setThemeColor(context);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		touchListener = l;
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener f) {
		focusChangeListener = f;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void init(Context ctx) {
		super.init(ctx);
		setThemeColor(ctx);

		// Slot 2 of getCompoundDrawables is the right drawable, so a right drawable set in XML
		// becomes the clear icon.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(getDefaultClearIconId());
		}

		// setCompoundDrawables uses the drawable's existing bounds, so they must be set here or
		// the icon draws at zero size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());

		setClearIconVisible(false);

		// super is used because the overrides in this class only store the listener.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
		textWatcherAdapter = new TextWatcherAdapter(this, this);
		addTextChangedListener(textWatcherAdapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The cast assumes this listener is attached only to a ClearableTaggedEditText, which init
		// guarantees.
		SoftKeyboard.showKeyBoardWithTouch(getContext(), (ClearableTaggedEditText) v, false);
		// Slot 2 is non-null only while the icon is shown, so touches on the hidden icon's area go
		// to the outside listener.
		if (getCompoundDrawables()[2] != null) {

			// Only x is tested; with width 400, right padding 16 and icon width 48, any touch with
			// x > 336 counts as a tap.
			boolean tappedX = event.getX() > getWidth() - getPaddingRight()
					- clearIcon.getIntrinsicWidth();
			if (tappedX) {
				// The text clears on ACTION_UP only, but DOWN and MOVE over the icon are also
				// consumed, so the outside listener never sees them.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setText("");
					if (listener != null) {
						listener.didClearText();
					}
				}
				return true;
			}
		}

		if (touchListener != null) {
			return touchListener.onTouch(v, event);
		} else
			return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(!getText().toString().isEmpty());
		} else {
			// When this test fails, the method returns before hiding the icon and before calling
			// focusChangeListener.
			if (v.toString().length() > 1)
				comapreEditableWithBlockListwithoutSpace(((ClearableTaggedEditText) v)
						.getText());
			else
				return;
			setClearIconVisible(false);
		}

		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(v, hasFocus);
		}

	}

	/**
	 * Method to implement block word comparing logic against Editable
	 *
	 * @param editable
	 */

	private void comapreEditableWithBlockList(Editable editable) {

		// Returns without change if the factory, its manager or the regex is null, or the regex is
		// empty.
		if (ConvoInstanceFactory.getInstance() == null
				|| ConvoInstanceFactory.getInstance().getBlockWordManager() == null
				|| ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix() == null
				|| ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix().isEmpty()
				)
			return;

		// The pattern is compiled case-insensitively on each call, and only the first match is
		// removed.
		Pattern pattern = Pattern.compile((ConvoInstanceFactory.getInstance()
				.getBlockWordManager().getBlockWordsRegix()),Pattern.CASE_INSENSITIVE);
		Matcher matcher =  pattern.matcher(editable);
		if(matcher.find()) {
			editable.replace(matcher.start(),matcher.end(),"");
			setText(editable);
			// setText puts the cursor back at the start, so it is moved to the end for the user to
			// keep typing.
			setSelection(getText().toString().length());
		}
	}

	/**
	 * Method to implement block word comparing logic withoutspace against
	 * Editable
	 *
	 * @param editable
	 */

	private void comapreEditableWithBlockListwithoutSpace(Editable editable) {

		if (ConvoInstanceFactory.getInstance() == null
				|| ConvoInstanceFactory.getInstance().getBlockWordManager() == null
				|| ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix() == null
				|| ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix().isEmpty()
				)
			return;

		// Same steps as comapreEditableWithBlockList, using the getBlockWordsRegixwithoutspace
		// pattern.
		Pattern pattern = Pattern.compile((ConvoInstanceFactory.getInstance()
				.getBlockWordManager().getBlockWordsRegixwithoutspace()),Pattern.CASE_INSENSITIVE);
		Matcher matcher =  pattern.matcher(editable);
		if(matcher.find()) {
			editable.replace(matcher.start(),matcher.end(),"");
			setText(editable);
			setSelection(getText().toString().length());
		}
	}

	/**
	 * Reacts only while focused; "hi " (length 3, ends in a space) triggers the check, while a
	 * single " " is skipped by the length test.
	 */
	@Override
	public void onTextChanged(EditText et, String text) {
		if (isFocused()) {
			setClearIconVisible(!getText().toString().isEmpty());

			/* check for a trailing space or newline */
			if (text.toString().length() > 1) {
				if (text.toString()
						.substring(text.toString().length() - 1)
						.equalsIgnoreCase(" "))
					comapreEditableWithBlockList(et.getText());
				else if (text
						.toString()
						.substring(text.toString().length() - 1)
						.equalsIgnoreCase("\n"))
					comapreEditableWithBlockList(et.getText());
			} else
				return;
		}
	}

	/**
	 * Removing before adding keeps the adapter registered at most once.
	 */
	public void setTextWatcherAdapter(boolean addListener) {
		if (addListener) {
			super.setOnFocusChangeListener(this);
			removeTextChangedListener(textWatcherAdapter);
			addTextChangedListener(textWatcherAdapter);
		} else {
			super.setOnFocusChangeListener(null);
			removeTextChangedListener(textWatcherAdapter);
		}

	}

	/**
	 * Shows the icon even on empty text, still subject to isClearAble.
	 */
	public void setEditing(boolean enabled) {
		setClearIconVisible(enabled);
	}

	private int getDefaultClearIconId() {
		getResources().getIdentifier("ic_clear", "drawable",
				"android");
		return R.drawable.text_field_clear_btn;
	}

	/**
	 * Only slot 2 changes; the left, top and bottom drawables are passed back unchanged.
	 */
	protected void setClearIconVisible(boolean visible) {

		Drawable x = (isClearAble && visible) ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
	}

	public void setIsClearAble(boolean isClearAble) {
		this.isClearAble = isClearAble;
	}

	public void setThemeColor(Context ctx) {
		setLinkTextColor(ThemeUtil.getTextColor(ctx));
		setHighlightColor(ThemeUtil.getTextColor(ctx, "30"));
		ThemeUtil.setCursorColor(ctx, this);

		try {

			
			 // Reflection reads TextView's private mEditor and swaps its three selection handle
			 // drawables for tinted ones; any exception is swallowed, leaving the default handles.
			 Field f_editor = TextView.class .getDeclaredField("mEditor");
			 f_editor.setAccessible(true);
			 Object editor = f_editor.get(ClearableTaggedEditText.this);
			 
			 
			 Field f_selectHandleLeft = editor.getClass().getDeclaredField("mSelectHandleLeft");
			 Field f_selectHandleRight = editor.getClass().getDeclaredField("mSelectHandleRight");
			 Field f_selectHandleCenter = editor.getClass().getDeclaredField("mSelectHandleCenter");
			 
			 f_selectHandleLeft.setAccessible(true);
			 f_selectHandleRight.setAccessible(true);
			 f_selectHandleCenter.setAccessible(true);
			 
			 f_selectHandleLeft.set(editor,ThemeUtil.getDrawableColor(ctx,ContextCompat.getDrawable(ctx, R.drawable.text_select_handle_left)));
			 f_selectHandleRight.set(editor, ThemeUtil.getDrawableColor(ctx,ContextCompat.getDrawable(ctx, R.drawable.text_select_handle_right)));
			 f_selectHandleCenter.set(editor,ThemeUtil.getDrawableColor(ctx, ContextCompat.getDrawable(ctx, R.drawable.text_select_handle)));
			 
		        
			 
		} catch (Exception ignored) {

		}
	}
}
