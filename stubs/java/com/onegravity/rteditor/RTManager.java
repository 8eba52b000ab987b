/*
 * Stand-in for com.onegravity.rteditor.RTManager of the Android-RTEditor library, which no
 * registry serves (README, "Stand-ins"): joins RTEditTexts and an RTToolbar. The toolbar's buttons
 * act on the editor that last had the focus, and show the effects at its selection.
 */
package com.onegravity.rteditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.effects.Effects;
import com.onegravity.rteditor.spans.LinkSpan;

import java.util.ArrayList;
import java.util.List;

public class RTManager {

    private final RTApi api;
    private final List<RTEditText> editors = new ArrayList<>();
    private RTToolbar toolbar;
    private RTEditText activeEditor;

    /**
     * The editors keep their own text over a configuration change, so the saved state holds
     * nothing of the manager's.
     */
    public RTManager(RTApi api, Bundle savedInstanceState) {
        this.api = api;
    }

    public void registerEditor(RTEditText editor, boolean useRTFormatting) {
        editors.add(editor);
        editor.register(this, useRTFormatting);
        if (activeEditor == null || editor.hasFocus()) {
            activeEditor = editor;
        }
    }

    /**
     * The toolbar's place (toolbarContainer and the views beside it) stays the app's to lay out;
     * the manager drives the toolbar's buttons.
     */
    public void registerToolbar(ViewGroup toolbarContainer, View otherViews, RTToolbar toolbar) {
        this.toolbar = toolbar;
        toolbar.register(this);
        if (activeEditor != null) {
            onSelectionChanged(activeEditor);
        }
    }

    public void onDestroy(boolean isFinishing) {
        for (RTEditText editor : editors) {
            editor.unregister();
        }
        editors.clear();
        activeEditor = null;
        if (toolbar != null) {
            toolbar.unregister();
            toolbar = null;
        }
    }

    void onFocused(RTEditText editor) {
        activeEditor = editor;
        onSelectionChanged(editor);
    }

    void onSelectionChanged(RTEditText editor) {
        if (editor == activeEditor && toolbar != null) {
            for (Effects effect : Effects.values()) {
                toolbar.setChecked(effect, editor.hasEffect(effect));
            }
            toolbar.setFontColor(editor.getFontColor());
        }
    }

    void toggleEffect(Effects effect) {
        if (activeEditor != null) {
            activeEditor.applyEffect(effect, !activeEditor.hasEffect(effect));
        }
    }

    void applyEffect(Effects effect, Object value) {
        if (activeEditor != null) {
            activeEditor.applyEffect(effect, value);
        }
    }

    /**
     * Asks for the URL of the link at the selection (empty removes it). A link that is not
     * changeable is left as it is.
     */
    void editLink() {
        final RTEditText editor = activeEditor;
        Activity activity = api.getActivity();
        LinkSpan link = editor == null ? null : editor.getLinkAtSelection();
        if (editor == null || activity == null || link != null && !link.isChangeable()) {
            return;
        }
        final EditText url = new EditText(activity);
        url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        url.setHint("https://");
        url.setText(link == null ? "" : link.getURL());
        new AlertDialog.Builder(activity)
                .setView(url)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> editor.applyEffect(Effects.LINK, url.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
