/*
 * An edit text that reports the Back key to a listener before the input method handles it. When
 * built with only a Context it also takes its link, highlight and cursor colours from ThemeUtil
 * and swaps the three selection handle drawables for themed copies. Those handles live in private
 * fields of the framework's TextView editor, reached through reflection, so any failure there
 * leaves the default handles.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.util.ThemeUtil;

import java.lang.reflect.Field;

public class ImeEditText extends EditTextNoExtractUi {

  /**
   * Null means Back is not reported.
   */
  private ImeListener imeListener;

  public ImeEditText(Context context) {
    super(context);

    setLinkTextColor(ThemeUtil.getTextColor(context));
    setHighlightColor(ThemeUtil.getTextColor(context, "30"));

    // The cursor colour is set here only; the XML constructors below do none of this theming.
    ThemeUtil.setCursorColor(context, this);

    // Any reflection failure, such as a field name missing on a platform version or a null editor,
    // is swallowed and the handles keep their default look.
    try {
      Field editorField = TextView.class.getDeclaredField("mEditor");
      editorField.setAccessible(true);
      Object editor = editorField.get(this);

      // Tint the hidden selection handle drawables of the editor
      Class style = editor.getClass();

      // These names must match the framework's private fields exactly or getDeclaredField throws
      // and no handle is changed.
      Field handleLeft = style.getDeclaredField("mSelectHandleLeft");
      Field handleRight = style.getDeclaredField("mSelectHandleRight");
      Field handleCenter = style.getDeclaredField("mSelectHandleCenter");

      handleLeft.setAccessible(true);
      handleRight.setAccessible(true);
      handleCenter.setAccessible(true);

      // Each handle drawable is loaded from resources and passed through
      // ThemeUtil.getDrawableColor before it replaces the editor's own.
      handleLeft.set(editor, ThemeUtil.getDrawableColor(context,
              ContextCompat.getDrawable(context, R.drawable.text_select_handle_left)));
      handleRight.set(editor, ThemeUtil.getDrawableColor(context,
              ContextCompat.getDrawable(context, R.drawable.text_select_handle_right)));
      handleCenter.set(editor, ThemeUtil.getDrawableColor(context,
              ContextCompat.getDrawable(context, R.drawable.text_select_handle)));

    } catch (Exception ignored) { }
  }

  /**
   * Views inflated from XML use this or the next constructor and so get no theme colours or themed
   * handles.
   */
  public ImeEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ImeEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Passing null stops Back reports.
   */
  public void setImeListener(ImeListener imeListener) {
    this.imeListener = imeListener;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // Only Back is reported, and the listener runs before super, which still gets the event, so
    // normal Back handling goes on.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (imeListener != null) {
        imeListener.onKeyPreImeBack();
      }
    }
    return super.onKeyPreIme(keyCode, event);
  }
}
