// Stand-in for the PDF SDK's com.pspdfkit.annotations.stamps.StampPickerItem: a stamp offered by the stamp picker.
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;

public class StampPickerItem implements Parcelable {
    private final PredefinedStampType type;
    private final String title;
    private final String subtitle;
    private final float defaultPdfWidth;
    private final float defaultPdfHeight;
    private final Integer textColor;

    StampPickerItem(PredefinedStampType type, String title, String subtitle, float width, float height, Integer textColor) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.defaultPdfWidth = width;
        this.defaultPdfHeight = height;
        this.textColor = textColor;
    }

    public static final class Builder {
        private final PredefinedStampType type;
        private String title;
        private String subtitle;
        private float width = 200f;
        private float height = 70f;
        private Integer textColor;

        Builder(PredefinedStampType type) { this.type = type; this.title = type.name(); }
        public Builder withTitle(String title) { this.title = title; return this; }
        public Builder withSubtitle(String subtitle) { this.subtitle = subtitle; return this; }
        public Builder withSize(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder withTextColor(int textColor) { this.textColor = textColor; return this; }
        public StampPickerItem build() { return new StampPickerItem(type, title, subtitle, width, height, textColor); }
    }

    public static Builder fromPredefinedType(Context context, PredefinedStampType type) { return new Builder(type); }

    public static List<StampPickerItem> getDefaultStampPickerItems(Context context) {
        List<StampPickerItem> items = new ArrayList<>();
        for (PredefinedStampType type : PredefinedStampType.values()) {
            if (type != PredefinedStampType.CUSTOM) items.add(fromPredefinedType(context, type).build());
        }
        return items;
    }

    public boolean isCustomStamp() { return type == PredefinedStampType.CUSTOM; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public float getDefaultPdfWidth() { return defaultPdfWidth; }
    public float getDefaultPdfHeight() { return defaultPdfHeight; }
    public Integer getTextColor() { return textColor; }
    public Bitmap getBitmap() { return null; }
    public AppearanceStreamGenerator getAppearanceStreamGenerator() { return null; }
    public StampPickerItem mutate() { return new StampPickerItem(type, title, subtitle, defaultPdfWidth, defaultPdfHeight, textColor); }

    public StampAnnotation createStampAnnotation(int pageIndex) {
        StampAnnotation stamp = new StampAnnotation(pageIndex, new RectF(0f, defaultPdfHeight, defaultPdfWidth, 0f), null);
        stamp.setTitle(title);
        stamp.setSubtitle(subtitle);
        if (textColor != null) stamp.setColor(textColor);
        return stamp;
    }

    /** Appearance streams are drawn by the renderer, which the stand-in lacks. */
    public Single<Bitmap> renderAppearanceStreamToBitmapAsync(Context context) {
        return Single.error(new UnsupportedOperationException("No PDF renderer"));
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeFloat(defaultPdfWidth);
        dest.writeFloat(defaultPdfHeight);
        dest.writeValue(textColor);
    }

    public static final Creator<StampPickerItem> CREATOR = new Creator<StampPickerItem>() {
        @Override public StampPickerItem createFromParcel(Parcel in) {
            return new StampPickerItem(PredefinedStampType.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readFloat(), in.readFloat(), (Integer) in.readValue(Integer.class.getClassLoader()));
        }
        @Override public StampPickerItem[] newArray(int size) { return new StampPickerItem[size]; }
    };
}
