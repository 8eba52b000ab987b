// Stand-in for the PDF SDK's internal NoteEditorStyleBoxDetailsView: the icon and colour choices of a note's style box.
package com.pspdfkit.framework.annotations.note.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pspdfkit.framework.NoteEditorContract;

import java.util.ArrayList;
import java.util.List;

public class NoteEditorStyleBoxDetailsView extends LinearLayout {
    private List<String> iconNames = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private NoteEditorContract.NoteEditorCallbacks callbacks;
    private String selectedIcon;

    public NoteEditorStyleBoxDetailsView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setPalettes(List<String> iconNames, List<Integer> colors) {
        this.iconNames = new ArrayList<>(iconNames);
        this.colors = new ArrayList<>(colors);
    }
    public void setAdapterCallbacks(NoteEditorContract.NoteEditorCallbacks callbacks) { this.callbacks = callbacks; }
    public void setSelectedIconItem(String iconName) { selectedIcon = iconName; }
}
