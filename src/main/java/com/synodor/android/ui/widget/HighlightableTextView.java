package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.synodor.android.R;
import com.synodor.android.util.ThemeUtil;

import java.lang.reflect.Field;

/**
 * Simple text view that allows to highlight text within the other text.
 */
public class HighlightableTextView extends AppCompatTextView {

  /**
   * Field initializers run after the superclass constructor, so any value stored through
   * setHighlightColor while TextView is being built is replaced here and then by init().
   */
  private int highlightColor = Color.DKGRAY;

  public HighlightableTextView(final Context context) {
    super(context);
    init();
    setLinkTextColor(ThemeUtil.getTextColor(context));
    // This sets the themed selection highlight colour on TextView directly, so the match colour
    // from init() stays in place.
    super.setHighlightColor(ThemeUtil.getTextColor(context, "30"));

    // tint the text selection handles through the hidden editor fields
    try {
      // Any lookup or access failure is swallowed, which leaves the default handles in place.
      Field editor = TextView.class.getDeclaredField("mEditor");
      editor.setAccessible(true);
      Object realEditor = editor.get(this);

      Field selectHandleLeft = realEditor.getClass().getDeclaredField("mSelectHandleLeft");
      Field selectHandleRight = realEditor.getClass().getDeclaredField("mSelectHandleRight");
      Field selectHandleCenter = realEditor.getClass().getDeclaredField("mSelectHandleCenter");

      selectHandleLeft.setAccessible(true);
      selectHandleRight.setAccessible(true);
      selectHandleCenter.setAccessible(true);

      selectHandleLeft.set(realEditor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_left)));
      selectHandleRight.set(realEditor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle_right)));
      selectHandleCenter.set(realEditor, ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_select_handle)));
    } catch (Exception e) {
    }

  }

  public HighlightableTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HighlightableTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    highlightColor = getResources().getColor(R.color.search_list_text_highlight_color);
  }

  /**
   * Highlights text phrase. Currently it assumes that text should be set and
   * tries to highlight every text in view that matches wanted text (regardless
   * of its pattern).
   *
   * @param phrase
   *          a piece of text to highlight in the view
   */
  public void highlight(final String phrase) {
    // An empty phrase would match at every offset without advancing, so the loop would never end.
    // A null phrase throws.
    if (phrase.isEmpty()) {
      return;
    }
    final String text = getText().toString();
    // The spannable is built from plain text, so any spans already on the text are dropped.
    final Spannable spannable = new SpannableStringBuilder(text);

    int ofs = text.indexOf(phrase);
    while (ofs >= 0) {
      int phraseLength = phrase.length();
      // Each match gets new span objects, because setting the same span again moves it instead of
      // adding a second one.
      spannable.setSpan(getTextColorSpan(), ofs, ofs + phraseLength, 0);
      spannable.setSpan(getBoldSpan(), ofs, ofs + phraseLength, 0);
      // The search resumes after each match, so matches never overlap: "aa" in "aaa" is
      // highlighted once.
      ofs = text.indexOf(phrase, ofs + phraseLength); // next
      setText(spannable);
    }
  }

  private StyleSpan getBoldSpan() {
    return new StyleSpan(android.graphics.Typeface.BOLD);
  }

  private ForegroundColorSpan getTextColorSpan() {
    return new ForegroundColorSpan(highlightColor);
  }

  @Override
  public void setHighlightColor(int color) {
    this.highlightColor = color;
  }

}
