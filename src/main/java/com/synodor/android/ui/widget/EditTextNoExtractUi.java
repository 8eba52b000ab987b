/*
 * An EditText that stops the keyboard from opening its full-screen extract editor and colours
 * links, text highlight, cursor and selection handles from ThemeUtil. Each constructor runs init,
 * which calls setTheme, and then calls setTheme again, so the theme colours are applied twice. The
 * handle drawables are swapped through reflection on TextView's private editor fields. If those
 * fields cannot be found or set, the exception is swallowed and the default handles remain.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.util.ThemeUtil;

import java.lang.reflect.Field;

public class EditTextNoExtractUi extends AppCompatEditText {

	public EditTextNoExtractUi(Context context) {
		super(context);
		init(context);
        setTheme(context);
	}

	public EditTextNoExtractUi(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
        setTheme(context);
	}

	public EditTextNoExtractUi(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
		setTheme(context);
	}

	private void init(Context context) {
		// OR-ing keeps any IME options already set from XML attributes and adds only the
		// no-extract flag, so a landscape keyboard does not replace the view with its own text
		// field.
		setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// This plain text-colour highlight is overwritten moments later by the variant that
		// setTheme sets.
		setHighlightColor(ThemeUtil.getTextColor(context));

		setTheme(context);
	}

	/**
	 * Package-private, and safe to call again; each call re-reads the colours from the given
	 * context.
	 */
	void setTheme(Context context) {
        setLinkTextColor(ThemeUtil.getTextColor(context));
        setHighlightColor(ThemeUtil.getTextColor(context, "30"));
        ThemeUtil.setCursorColor(context, this);
        // Tint the selection handles through the hidden Editor fields
        try {
            // mEditor holds TextView's Editor instance, which owns the three selection-handle
            // drawables replaced below.
            Field mEditor = TextView.class.getDeclaredField("mEditor");
            mEditor.setAccessible(true);
            Object editor = mEditor.get(this);

            Field mSelectLeft = editor.getClass().getDeclaredField("mSelectHandleLeft");
            Field mSelectRight = editor.getClass().getDeclaredField("mSelectHandleRight");
            Field mSelectCenter = editor.getClass().getDeclaredField("mSelectHandleCenter");
            mSelectLeft.setAccessible(true);
            mSelectRight.setAccessible(true);
            mSelectCenter.setAccessible(true);

            Drawable drawableLeft = ContextCompat.getDrawable(context, R.drawable.text_select_handle_left);
            Drawable drawableRight = ContextCompat.getDrawable(context, R.drawable.text_select_handle_right);
            Drawable drawableCenter = ContextCompat.getDrawable(context, R.drawable.text_select_handle);
            // ThemeUtil.getDrawableColor receives each handle drawable, and its result is stored
            // straight into the editor's field.
            mSelectLeft.set(editor, ThemeUtil.getDrawableColor(context, drawableLeft));
            mSelectRight.set(editor, ThemeUtil.getDrawableColor(context, drawableRight));
            mSelectCenter.set(editor, ThemeUtil.getDrawableColor(context, drawableCenter));
        } catch (Exception ignored) {}
    }
}
