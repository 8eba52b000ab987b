/*
 * Holds the style box's selected icon and color, style text, expanded flag and palettes, which
 * StyleBoxViewHolder.bind reads to draw the box.
 */
package com.pspdfkit.framework;

import java.util.List;

public interface StyleBoxState {

    String getSelectedIcon();

    void setSelectedIcon(String selectedIcon);

    /**
     * Null means no color is chosen, and bind then leaves the preview blank.
     */
    Integer getSelectedColor();

    void setSelectedColor(Integer selectedColor);

    String getStyleText();

    void setStyleText(String styleText);

    void setExpanded(boolean expanded);

    boolean isExpanded();

    List<Integer> getColorPalette();

    void setColorPalette(List<Integer> colorPalette);

    List<String> getIconPalette();

    void setIconPalette(List<String> iconPalette);
}
