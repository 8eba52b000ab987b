// Stand-in for the PDF SDK's com.pspdfkit.signatures.Signature: a drawn signature the user can reuse.
package com.pspdfkit.signatures;

import android.os.Parcel;
import android.os.Parcelable;

public class Signature implements Parcelable {
    private final String signerIdentifier;

    public Signature(String signerIdentifier) { this.signerIdentifier = signerIdentifier; }
    public String getSignerIdentifier() { return signerIdentifier; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(signerIdentifier); }

    public static final Creator<Signature> CREATOR = new Creator<Signature>() {
        @Override public Signature createFromParcel(Parcel in) { return new Signature(in.readString()); }
        @Override public Signature[] newArray(int size) { return new Signature[size]; }
    };
}
