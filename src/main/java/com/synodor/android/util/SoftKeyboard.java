/*
 * Shows and hides the Android soft keyboard through InputMethodManager. It also sends synthetic
 * taps to an EditText so that the field takes focus and opens the keyboard while keeping its
 * cursor. Work that needs a laid-out view is posted to the view's message queue, with an optional
 * delay. The static shown flag changes only through its setter, and none of the show or hide
 * methods here update it.
 */
package com.synodor.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.synodor.android.ConvoMain;

public class SoftKeyboard {

    private static boolean isKeyboardShown;

    /**
     * Requests the keyboard twice, first with SHOW_IMPLICIT and then with no flags; any exception
     * is printed and swallowed.
     */
    public static void showKeyBoard(Activity activity, View view) {
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With a null view the current focus is used instead; if nothing has focus, the call does
     * nothing.
     */
    public static void hideKeyBoard(Activity activity, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view == null) {
                view = activity.getCurrentFocus();
            }
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works on the static ConvoMain.context and passes HIDE_NOT_ALWAYS; unlike hideKeyBoard, it
     * does not catch exceptions.
     */
    public static void hideKeyboard() {
        View view = ConvoMain.context.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) ConvoMain.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showKeyBoardWithTouch(Context context, EditText editText, boolean addTouchEvent) {
        showKeyBoardWithTouch(context, editText, 0, addTouchEvent);
    }

    public static void showKeyBoardWithTouch(Context context,final EditText editText,long delay) {
        showKeyBoardWithTouch(context, editText, delay, false);
    }

    /**
     * Runs on the EditText's queue after delay milliseconds: it focuses the field, shows the
     * keyboard, then optionally sends a synthetic down and up at the view's bottom-right corner
     * (width, height).
     */
    public static void showKeyBoardWithTouch(final Context context, final EditText editText, long delay, final boolean addTouchEvent){
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

                if(addTouchEvent){
                    editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, editText.getWidth(), editText.getHeight(), 0));
                    editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, editText.getWidth(), editText.getHeight(), 0));
                }


            }
        }, delay);
    }

    public static void showKeyBoardWithTouchEvent(Context context, EditText editText, long delay){
        showKeyBoardWithTouchEvent(context,editText,delay,true);
    }

    public static void showKeyBoardWithTouchEvent(final Context context, final EditText editText, long delay, final boolean isEnd){

        if(editText == null)
            return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                // Index 2 of getCompoundDrawables is the right-hand drawable; its width and the
                // right padding are subtracted so the tap lands left of them. For example, width
                // 300, drawable 24 and padding 16 give x = 260 at the bottom edge. Without isEnd
                // the tap lands at (0, 0).
                int drawRightWidth = editText.getCompoundDrawables()[2] != null ? editText.getCompoundDrawables()[2].getIntrinsicWidth() : 0;
                int x = 0;
                int y = 0;
                if(isEnd){
                    x = editText.getWidth()-drawRightWidth-editText.getPaddingRight();
                    y = editText.getHeight();
                }
                // The selection is saved before the synthetic tap, which moves the cursor, and
                // restored afterwards; -1, meaning no selection, becomes 0.
                int selectionStart = editText.getSelectionStart();
                selectionStart = selectionStart == -1 ? 0 : selectionStart;
                int selectionEnd = editText.getSelectionEnd();
                selectionEnd = selectionEnd == -1 ? 0 : selectionEnd;

                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

                editText.setSelection(selectionStart, selectionEnd);
            }
        };
        // Even with no delay the work is posted rather than run directly, so it happens after the
        // current message.
        if(delay > 0){
            editText.postDelayed(runnable, delay);
        }else {
            editText.post(runnable);
        }
    }

    /**
     * A null context skips the call; editText must not be null.
     */
    public static void hideKeyBoardFromEditText(Context context, final EditText editText){
        if(context != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static boolean isKeyboardShown() {
        return isKeyboardShown;
    }

    public static void setIsKeyboardShown(boolean isKeyboardShown) {
        SoftKeyboard.isKeyboardShown = isKeyboardShown;
    }

    /**
     * Re-sets the text to itself, which can reset the cursor, then restores the saved selection.
     * With moveToEnd it places the caret after the last character instead, so for "hello" both
     * ends become 5.
     */
    public static void resetSelection(EditText editText, boolean moveToEnd){
        if(editText == null)
            return;
        try {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            if(moveToEnd){
                start = editText.getText().length();
                end = start;
            }

            editText.setText(editText.getText());

            editText.setSelection(start, end);
            editText.requestFocus();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike showKeyBoard, this asks only once, with no flags, and skips the call if the manager
     * is missing.
     */
    public static void openKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }

    }

}
