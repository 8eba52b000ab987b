package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable holder of a typed, titled group of DocumentInfoItem items. The type is a TypeKind constant
 * or 0 for unset, and only those values survive a parcel round trip.
 */
public final class TypedGroup implements Parcelable {
    public static final Parcelable.Creator<TypedGroup> CREATOR = new Parcelable.Creator() {

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new TypedGroup[size];
        }

        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new TypedGroup(parcel);
        }
    };
    private final int type;
    private String title;
    private int index;
    private List<DocumentInfoItem> items;

    public static final class TypeKind {
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        public static final int TYPE_3 = 3;
        private static final int[] VALUES = {1, 2, 3};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    public TypedGroup(int type, String title, int index, List<DocumentInfoItem> items) {
        this.type = type;
        this.title = title;
        this.index = index;
        this.items = items;
    }

    public final int getType() {
        return this.type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * index is the only mutable field besides the fields set at construction.
     */
    public final void setIndex(int index) {
        this.index = index;
    }

    public final List<DocumentInfoItem> getItems() {
        return this.items;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The type is stored as its position in TypeKind.values(), or -1 when unset.
        int typePosition;
        // Type 0 becomes -1. Any other type becomes type - 1, so type 3 is written as 2, and
        // values()[2] reads it back as 3.
        if (this.type == 0) {
            typePosition = -1;
        } else {
            typePosition = this.type - 1;
        }
        // The write order here must match the read order in the Parcel constructor.
        parcel.writeInt(typePosition);
        parcel.writeString(this.title);
        parcel.writeInt(this.index);
        parcel.writeTypedList(this.items);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    protected TypedGroup(Parcel parcel) {
        int typePosition = parcel.readInt();
        // A -1 becomes 0. Any other stored position indexes TypeKind.values(), so it must be 0 to
        // 2.
        this.type = typePosition == -1 ? 0 : TypeKind.values()[typePosition];
        this.title = parcel.readString();
        this.index = parcel.readInt();
        // The items come back as a new ArrayList built with DocumentInfoItem.CREATOR.
        this.items = parcel.createTypedArrayList(DocumentInfoItem.CREATOR);
    }
}
