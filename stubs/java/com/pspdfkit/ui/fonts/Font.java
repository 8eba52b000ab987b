// Stand-in for the PDF SDK's com.pspdfkit.ui.fonts.Font.
package com.pspdfkit.ui.fonts;

import android.graphics.Typeface;

public class Font {
    private final String name;
    private final Typeface defaultTypeface;

    public Font(String name, Typeface defaultTypeface) {
        this.name = name;
        this.defaultTypeface = defaultTypeface;
    }
    public String getName() { return name; }
    public Typeface getDefaultTypeface() { return defaultTypeface; }

    @Override public boolean equals(Object o) { return o instanceof Font && ((Font) o).name.equals(name); }
    @Override public int hashCode() { return name.hashCode(); }
}
