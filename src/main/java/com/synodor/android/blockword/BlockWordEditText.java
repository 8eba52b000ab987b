/*
 * Edit text that strips blocked words while the user types and again when it loses focus. Each
 * text change ending in a space or newline is checked against the block-word pattern held by the
 * shared BlockWordManager. A blur checks against the second pattern. Each check removes only the
 * first match, then rewrites the text and puts the caret at the end. Every constructor also tints
 * the link, highlight, cursor and selection-handle colours from ThemeUtil.
 */
package com.synodor.android.blockword;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.util.ThemeUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockWordEditText extends AppCompatEditText {

    /**
     * All three constructors attach the listeners first and then apply the theme.
     */
    public BlockWordEditText(Context context) {
        super(context);
        init(context);
        applyTheme(context);
    }

    public BlockWordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        applyTheme(context);
    }

    public BlockWordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        applyTheme(context);
    }

    /**
     * Sets link and highlight colours and the cursor colour, then swaps the selection handle
     * drawables for tinted ones.
     */
    public void applyTheme(Context context) {
        setLinkTextColor(ThemeUtil.getTextColor(context));
        setHighlightColor(ThemeUtil.getTextColor(context, "30"));
        ThemeUtil.setCursorColor(context, this);
        // handles
        try {
            // The handles live in TextView's private mEditor object, so they are reached by
            // reflection. If any field is absent or the lookup fails, the exception is swallowed
            // and the default handles stay.
            Field mEditor_ = TextView.class.getDeclaredField("mEditor");
            mEditor_.setAccessible(true);
            Object editor_ = mEditor_.get(this);

            Field mSelectHandleLeft = editor_.getClass().getDeclaredField("mSelectHandleLeft");
            Field mSelectHandleRight = editor_.getClass().getDeclaredField("mSelectHandleRight");
            Field mSelectHandleCenter = editor_.getClass().getDeclaredField("mSelectHandleCenter");
            mSelectHandleLeft.setAccessible(true);
            mSelectHandleRight.setAccessible(true);
            mSelectHandleCenter.setAccessible(true);

            Drawable drawable;
            // left
            drawable = ContextCompat.getDrawable(context, R.drawable.text_select_handle_left);
            drawable = ThemeUtil.getDrawableColor(context, drawable);
            mSelectHandleLeft.set(editor_, drawable);
            // right
            drawable = ContextCompat.getDrawable(context, R.drawable.text_select_handle_right);
            drawable = ThemeUtil.getDrawableColor(context, drawable);
            mSelectHandleRight.set(editor_, drawable);
            // center
            drawable = ContextCompat.getDrawable(context, R.drawable.text_select_handle);
            drawable = ThemeUtil.getDrawableColor(context, drawable);
            mSelectHandleCenter.set(editor_, drawable);
        }catch(Exception ignored) {
            // nothing to do here
        }
    }

    /**
     * Registers the typing watcher and the focus listener; mContext is not used.
     */
    private void init(Context mContext) {
        addTextChangedListener(getTextWatcher());

       setOnFocusChangeListener(focusChangeListener());


    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // Empty or single-character text is never checked.
                if (s.toString().length() <= 1)
                    return;

                // Checking runs only when the last character typed is a space or newline, so a
                // word is judged after it is finished rather than on each keystroke.
                if (s.toString().substring(s.toString().length() - 1).equalsIgnoreCase(" ")
                        || s.toString().substring(s.toString().length() - 1).equalsIgnoreCase("\n")) {
                    comapreEditableWithBlockList(s);
                }

            }
        };
    }

    /**
     * Blur check, covering a blocked word at the end of the text that was never followed by a
     * space.
     */
    private View.OnFocusChangeListener focusChangeListener(){
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
              // A false flag means focus was lost; gaining focus does nothing.
              if (!b){

               if (view.toString().length()<=1)
                   return;

              Editable mEditable= ((BlockWordEditText)view).getText();

                  comapreEditableWithBlockListwithoutspace(mEditable);
              }

            }
        };
    }

    /**
     * Removes the first match of the typing pattern from s. Nothing happens when the manager or
     * its pattern is missing or empty.
     */
    private void comapreEditableWithBlockList(Editable s){
        try{

            if (ConvoInstanceFactory.getInstance().getBlockWordManager() != null
                    && ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix() != null
                    && !ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix().isEmpty()) {

            String blockWords=ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegix();


                // Case-insensitive, so a blocked "bad" also matches "BAD".
                final Pattern pattern = Pattern.compile(blockWords, Pattern.CASE_INSENSITIVE);
                final Matcher matcher = pattern.matcher(s);
                if (!matcher.find()) {
                    return;
                }

                // The match includes the delimiter groups around the word. With blocked "bad", "hi
                // bad " matches " bad " and leaves "hi".
                s.replace(matcher.start(), matcher.end(), "");
                setText(s);
                // setText puts the caret back at the start, so it is moved to the end to let
                // typing continue.
                setSelection(getText().toString().length());

            }

        }catch(Exception e){
            // Errors such as an invalid pattern are printed and the text is left as it was.
            System.out.println("Error " + e.getMessage());
        }
    }

    // Removes the first blocked word when the field loses focus
    private void comapreEditableWithBlockListwithoutspace(Editable s){
        try{

            if (ConvoInstanceFactory.getInstance().getBlockWordManager() != null
                    && ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace() != null
                    && !ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace().isEmpty()) {

                // Same removal as the typing check, but driven by the second pattern from the
                // manager.
                String blockWords=ConvoInstanceFactory.getInstance().getBlockWordManager().getBlockWordsRegixwithoutspace();


                final Pattern pattern = Pattern.compile(blockWords, Pattern.CASE_INSENSITIVE);
                final Matcher matcher = pattern.matcher(s);
                if (!matcher.find()) {
                    return;
                }

                s.replace(matcher.start(), matcher.end(), "");
                setText(s);
                setSelection(getText().toString().length());

            }

        }catch(Exception e){
            System.out.println("Error " + e.getMessage());
        }
    }


}
