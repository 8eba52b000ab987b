package com.synodor.android.util.file;

import android.text.Editable;
import android.widget.EditText;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.blockword.BlockWordManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Removes blocked words from text with the patterns held by the shared BlockWordManager, as
 * BlockWordEditText does for its own text.
 */
public class BlockWordUtil {

    /**
     * Checks a word finished by a space: the first blocked word, with the separators around it,
     * is removed and the cursor put at the end.
     */
    public static void comapreEditableWithBlockList(Editable s, EditText editText) {
        BlockWordManager manager = getManager();
        removeFirstMatch(s, editText, manager == null ? null : manager.getBlockWordsRegix());
    }

    /**
     * Same check with the second pattern, used when editing ends and the last word was never
     * followed by a space.
     */
    public static void comapreEditableWithBlockListwithoutspace(Editable s, EditText editText) {
        BlockWordManager manager = getManager();
        removeFirstMatch(s, editText, manager == null ? null : manager.getBlockWordsRegixwithoutspace());
    }

    /**
     * Removes every blocked word from the text; text is returned unchanged when no block list is
     * loaded.
     */
    public static String comapreWithBlockListAndGetClean(String text) {
        BlockWordManager manager = getManager();
        String regex = manager == null ? null : manager.getBlockWordsRegixwithoutspace();
        if (text == null || regex == null || regex.isEmpty()) {
            return text;
        }
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        String clean = text;
        Matcher matcher = pattern.matcher(clean);
        while (matcher.find()) {
            // The separators matched around the word are kept as one space.
            clean = clean.substring(0, matcher.start()) + " " + clean.substring(matcher.end());
            matcher = pattern.matcher(clean);
        }
        return clean;
    }

    private static BlockWordManager getManager() {
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
        return factory == null ? null : factory.getBlockWordManager();
    }

    private static void removeFirstMatch(Editable s, EditText editText, String regex) {
        if (s == null || regex == null || regex.isEmpty()) {
            return;
        }
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(s);
        if (!matcher.find()) {
            return;
        }
        s.replace(matcher.start(), matcher.end(), "");
        if (editText.getText() != s) {
            editText.setText(s);
        }
        editText.setSelection(editText.getText().length());
    }
}
