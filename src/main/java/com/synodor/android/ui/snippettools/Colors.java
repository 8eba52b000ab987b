/*
 * Translates a color picked for drawing into the RGB value stored on a snippet item. It recognizes
 * two sets of colors: the palette fields from red to black and the tool fields from toolRed to
 * toolYellow. Matching entries from both sets map to the same snippet color, which getColorInt
 * builds from fixed channel values. setSnippetDataColor writes that color onto a SnippetDataItem,
 * and colorToIntValue returns it.
 */
package com.synodor.android.ui.snippettools;

import android.graphics.Color;

import com.synodor.android.model.comments.snippet.SnippetDataItem;

public class Colors {

    /**
     * These palette values are not final, so the mappers compare against whatever they hold at
     * call time; parseColor on a six-digit hex string sets alpha to 0xFF.
     */
    public static int red = Color.parseColor("#992820");
    public static int white = Color.parseColor("#FFFFFF");
    public static int yellow = Color.parseColor("#CCC200");
    public static int green = Color.parseColor("#2E913B");
    public static int blue = Color.parseColor("#008BBF");
    /**
     * White and black have no tool counterpart, so only these exact values map to snippet white
     * and black.
     */
    public static int black = Color.BLACK;

    public static final int toolRed = Color.parseColor("#c3302d");
    public static final int toolYellow = Color.parseColor("#fff14f");
    public static final int toolGreen = Color.parseColor("#1db559");
    public static final int toolBlue = Color.parseColor("#00afea");

    public static int getSnippetRed() {
        return getColorInt(214,0,16);
    }

    public static int getSnippetGreen() {
        return getColorInt(66, 221, 87);
    }

    public static int getSnippetBlack() {
        return getColorInt(0,0,0);
    }

    public static int getSnippetWhite() {
        return getColorInt(255, 255, 255);
    }

    public static int getSnippetYellow() {
        return getColorInt(238, 251, 93);
    }

    public static int getSnippetBlue() {
        return getColorInt(0,176,197);
    }


    public static void setSnippetDataColor(int drawColor, SnippetDataItem snippetDataItem) {
        // The match is exact on the full ARGB int, so a color that differs only in alpha matches
        // no branch, and then the item's color is left as it was.
        if(drawColor == red || drawColor == toolRed)
            snippetDataItem.setColor(getSnippetRed());
        else if(drawColor == blue || drawColor == toolBlue)
            snippetDataItem.setColor(getSnippetBlue());
        else if(drawColor == green || drawColor == toolGreen)
            snippetDataItem.setColor(getSnippetGreen());
        else if(drawColor == white)
            snippetDataItem.setColor(getSnippetWhite());
        else if(drawColor == black)
            snippetDataItem.setColor(getSnippetBlack());
        else if(drawColor == yellow || drawColor == toolYellow)
            snippetDataItem.setColor(getSnippetYellow());
    }

    public static int colorToIntValue(int color) {
        // Uses the same table as setSnippetDataColor, but an unrecognized color yields snippet red
        // instead of leaving anything unchanged.
        if(color == red || color == toolRed)
            return getSnippetRed();
        else if(color == blue || color == toolBlue)
            return getSnippetBlue();
        else if(color == green || color == toolGreen)
            return getSnippetGreen();
        else if(color == white)
            return getSnippetWhite();
        else if(color == black)
            return getSnippetBlack();
        else if(color == yellow || color == toolYellow)
            return getSnippetYellow();
        else
            return getSnippetRed();
    }

    public static int getColorInt(int r, int g, int b) {
        // Each channel is masked to its low 8 bits and packed as 0x00RRGGBB with the top byte left
        // zero; for example, (214, 0, 16) gives 0x00D60010.
        int color = (r & 0xff) << 16; //red
        color = color | (g & 0xff) << 8; //green
        color = color | (b & 0xff); //blue
        return color;
    }

}
