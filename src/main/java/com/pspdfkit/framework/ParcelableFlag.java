/*
 * Carries one unsaved-changes flag through a Parcel as a single byte, 1 for true and 0 for false.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFlag implements NoteEditorContract.NoteEditorFlags, Parcelable {

    @Override
    public final boolean hasUnsavedChanges() {
        return flag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte(flag ? (byte) 1 : (byte) 0);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableFlag> CREATOR = new Creator<ParcelableFlag>() {
        @Override
        public final ParcelableFlag createFromParcel(Parcel in) {
            return new ParcelableFlag(in);
        }

        @Override
        public final ParcelableFlag[] newArray(int size) {
            return new ParcelableFlag[size];
        }
    };

    private final boolean flag;

    public ParcelableFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Reads the one byte that writeToParcel wrote. Any nonzero value counts as true.
     */
    protected ParcelableFlag(Parcel in) {
        flag = in.readByte() != 0;
    }


}
