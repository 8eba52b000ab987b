/*
 * Holds one document-information entry and writes it to and reads it from an Android Parcel. The
 * public constructor passes the value through setValue so list normalization applies from the
 * start. The parcel constructor reads fields back in the exact order writeToParcel writes them:
 * kind position, name, value, enabled byte.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable named value with a ValueKind kind, where 0 means unset. The value can be rewritten,
 * and COMMA_SEPARATED_LIST values are normalized.
 */
public final class DocumentInfoItem implements Parcelable {
    public static final Parcelable.Creator<DocumentInfoItem> CREATOR = new Parcelable.Creator() {

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new DocumentInfoItem[size];
        }

        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new DocumentInfoItem(parcel);
        }
    };
    private final boolean enabled;
    private final int kind;
    private final String name;
    private String value;

    public static final class ValueKind {
        public static final int KIND_1 = 1;
        public static final int KIND_10 = 10;
        public static final int KIND_11 = 11;
        public static final int KIND_12 = 12;
        public static final int KIND_13 = 13;
        public static final int KIND_14 = 14;
        public static final int KIND_15 = 15;
        public static final int KIND_2 = 2;
        public static final int KIND_3 = 3;
        public static final int COMMA_SEPARATED_LIST = 4;
        public static final int KIND_5 = 5;
        public static final int KIND_6 = 6;
        public static final int KIND_7 = 7;
        public static final int KIND_8 = 8;
        public static final int KIND_9 = 9;
        private static final int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

        /**
         * Returns a copy, so callers cannot alter the array used to map parcel positions back to
         * kinds.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    public DocumentInfoItem(int kind, String name, String value, boolean enabled) {
        this.kind = kind;
        this.name = name;
        // kind is assigned first because setValue reads it; in the opposite order, normalization
        // would never run during construction.
        setValue(value);
        this.enabled = enabled;
    }

    public final int getKind() {
        return this.kind;
    }

    public final String getName() {
        return this.name;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * For COMMA_SEPARATED_LIST, value must be non-null because replaceAll is called on it. Other kinds store
     * null as given.
     */
    public final void setValue(String value) {
        // Values of this kind are normalized to "a, b, c" separators.
        if (this.kind == ValueKind.COMMA_SEPARATED_LIST) {
            // For example, "red ,green,  blue" becomes "red, green, blue", and "a,,b" becomes "a,
            // , b".
            value = value.replaceAll("\\s*,\\s*", ", ");
        }
        this.value = value;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The kind is stored as its position in ValueKind.values(), or -1 when unset.
        int kindPosition;
        if (this.kind == 0) {
            kindPosition = -1;
        } else {
            // For example, COMMA_SEPARATED_LIST, which is 4, is written as 3, and values()[3]
            // turns it back into 4 on reading.
            kindPosition = this.kind - 1;
        }
        parcel.writeInt(kindPosition);
        parcel.writeString(this.name);
        parcel.writeString(this.value);
        // enabled is written as one byte, and the reader treats any nonzero byte as true.
        parcel.writeByte(this.enabled ? (byte) 1 : 0);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    protected DocumentInfoItem(Parcel parcel) {
        int kindPosition = parcel.readInt();
        // Only 0 or a kind from 1 to 15 can be indexed back here.
        this.kind = kindPosition == -1 ? 0 : ValueKind.values()[kindPosition];
        this.name = parcel.readString();
        // The value is assigned directly, without setValue, because it was already normalized when
        // written.
        this.value = parcel.readString();
        this.enabled = parcel.readByte() != 0;
    }
}
