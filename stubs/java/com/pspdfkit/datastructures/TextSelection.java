// Stand-in for the PDF SDK's com.pspdfkit.datastructures.TextSelection: selected text on a page.
package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TextSelection implements Parcelable {
    public final int pageIndex;
    public final String text;
    public final List<RectF> textBlocks;
    public final Range textRange;

    public TextSelection(int pageIndex, String text, List<RectF> textBlocks, Range textRange) {
        this.pageIndex = pageIndex;
        this.text = text;
        this.textBlocks = textBlocks;
        this.textRange = textRange;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageIndex);
        dest.writeString(text);
        dest.writeTypedList(textBlocks);
        dest.writeInt(textRange.getStartPosition());
        dest.writeInt(textRange.getLength());
    }

    public static final Creator<TextSelection> CREATOR = new Creator<TextSelection>() {
        @Override public TextSelection createFromParcel(Parcel in) {
            int page = in.readInt();
            String text = in.readString();
            List<RectF> blocks = new ArrayList<>();
            in.readTypedList(blocks, RectF.CREATOR);
            return new TextSelection(page, text, blocks, new Range(in.readInt(), in.readInt()));
        }
        @Override public TextSelection[] newArray(int size) { return new TextSelection[size]; }
    };
}
