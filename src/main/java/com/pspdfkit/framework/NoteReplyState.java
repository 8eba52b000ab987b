/*
 * Stores StyleBoxState values, with some slots crossed. setSelectedIcon writes the text that
 * getStyleText returns, while setStyleText picks the selected author that getSelectedIcon returns.
 * The icon palette holds author names and the color palette holds integers. Both palette setters
 * copy into lists this class owns.
 */
package com.pspdfkit.framework;

import java.util.ArrayList;
import java.util.List;

public final class NoteReplyState
        implements StyleBoxState {
    private boolean checked = false;

    private Integer selectedIndex;

    private String selectedAuthor;

    private String text = "";

    private final List<String> authorNames;
    private final List<Integer> selectedIds;

    public NoteReplyState() {
        authorNames = new ArrayList<>();
        selectedIds = new ArrayList<>();
    }

    @Override
    public final boolean isExpanded() {
        return checked;
    }

    @Override
    public final void setExpanded(boolean expanded) {
        checked = expanded;
    }

    /**
     * Selects the palette entry equal to text. A text not in the palette clears the selection, and
     * null leaves it unchanged. For example, palette [A, B] and text B selects B.
     */
    @Override
    public final void setStyleText(String text) {
        if (text == null) {
            return;
        }

        for (String authorName : authorNames) {
            if (authorName.equals(text)) {
                selectedAuthor = authorName;
                return;
            }
        }
        selectedAuthor = null;
    }

    @Override
    public final String getSelectedIcon() {
        return selectedAuthor;
    }

    @Override
    public final void setSelectedColor(Integer index) {
        selectedIndex = index;
    }

    @Override
    public final Integer getSelectedColor() {
        return selectedIndex;
    }

    @Override
    public final void setSelectedIcon(String icon) {
        text = icon;
    }

    @Override
    public final String getStyleText() {
        return text;
    }

    @Override
    public final void setColorPalette(List<Integer> colors) {
        selectedIds.clear();
        selectedIds.addAll(colors);
    }

    @Override
    public final List<Integer> getColorPalette() {
        return selectedIds;
    }

    @Override
    public final void setIconPalette(List<String> icons) {
        authorNames.clear();
        authorNames.addAll(icons);
    }

    @Override
    public final List<String> getIconPalette() {
        return authorNames;
    }

}
