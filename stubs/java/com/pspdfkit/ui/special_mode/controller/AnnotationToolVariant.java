// Stand-in for the PDF SDK's com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant (not rebuilt; members the project's files call).
package com.pspdfkit.ui.special_mode.controller;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import java.util.Objects;

public final class AnnotationToolVariant implements Parcelable {
    public enum Preset { DEFAULT, PEN, HIGHLIGHTER, ARROW }

    @Nullable private final Preset preset;

    private AnnotationToolVariant(@Nullable Preset preset) { this.preset = preset; }

    public static AnnotationToolVariant defaultVariant() { return new AnnotationToolVariant(Preset.DEFAULT); }

    public static AnnotationToolVariant fromPreset(Preset preset) { return new AnnotationToolVariant(preset); }

    @Nullable public Preset getPreset() { return preset; }

    @Override public boolean equals(Object o) {
        return o instanceof AnnotationToolVariant && ((AnnotationToolVariant) o).preset == preset;
    }

    @Override public int hashCode() { return Objects.hashCode(preset); }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeInt(preset == null ? -1 : preset.ordinal()); }

    public static final Creator<AnnotationToolVariant> CREATOR = new Creator<AnnotationToolVariant>() {
        @Override public AnnotationToolVariant createFromParcel(Parcel in) {
            int i = in.readInt();
            return new AnnotationToolVariant(i < 0 ? null : Preset.values()[i]);
        }
        @Override public AnnotationToolVariant[] newArray(int size) { return new AnnotationToolVariant[size]; }
    };
}
