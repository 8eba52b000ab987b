package com.synodor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.synodor.android.model.share.user.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Placeholder avatars: a coloured circle with the person's initials, cached by initials and
 * colour until flush.
 */
public class ImageUtil {

    private static final int SIZE = 120;
    private static final int[] COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B, 0xFF6D4C41
    };
    private static final Map<String, Bitmap> cache = new HashMap<>();

    public static BitmapDrawable getDrawableWithNameInitials(Context context, User user) {
        return new BitmapDrawable(context.getResources(), getBitmapWithNameInitials(context, user));
    }

    public static BitmapDrawable getDrawableWithNameInitials(Context context, String name) {
        return new BitmapDrawable(context.getResources(), getBitmap(initialsOf(name), name));
    }

    public static Bitmap getBitmapWithNameInitials(Context context, User user) {
        if (user == null) {
            return getBitmap("", "");
        }
        return getBitmap(user.getInitials(), user.getDisplayName());
    }

    public static synchronized void flush() {
        cache.clear();
    }

    /**
     * First letters of the first two words: "Ana Lopez" gives "A L", "Ana" gives "A".
     */
    private static String initialsOf(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        String initials = words[0].substring(0, 1);
        if (words.length > 1) {
            initials += " " + words[1].charAt(0);
        }
        return initials.toUpperCase();
    }

    private static synchronized Bitmap getBitmap(String initials, String name) {
        int color = COLORS[Math.abs((name == null ? "" : name).hashCode() % COLORS.length)];
        String key = initials + "|" + color;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE * 0.38f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        float y = SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(initials == null ? "" : initials, SIZE / 2f, y, paint);
        cache.put(key, bitmap);
        return bitmap;
    }
}
