// Stand-in for the PDF SDK's com.pspdfkit.preferences.PSPDFKitPreferences: viewer preferences kept in SharedPreferences.
package com.pspdfkit.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class PSPDFKitPreferences {
    private static final String RECENT_COLORS = "recently_used_colors";
    private final SharedPreferences preferences;

    private PSPDFKitPreferences(Context context) {
        preferences = context.getSharedPreferences("PSPDFKit", Context.MODE_PRIVATE);
    }

    public static PSPDFKitPreferences get(Context context) { return new PSPDFKitPreferences(context); }

    public List<Integer> getRecentlyUsedColors() {
        List<Integer> colors = new ArrayList<>();
        for (String s : preferences.getString(RECENT_COLORS, "").split(",")) {
            if (!s.isEmpty()) colors.add(Integer.parseInt(s));
        }
        return colors;
    }

    public void setRecentlyUsedColors(List<Integer> colors) {
        StringBuilder sb = new StringBuilder();
        for (Integer c : colors) {
            if (sb.length() > 0) sb.append(',');
            sb.append(c);
        }
        preferences.edit().putString(RECENT_COLORS, sb.toString()).apply();
    }
}
