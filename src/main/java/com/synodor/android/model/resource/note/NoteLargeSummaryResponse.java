/*
 * Response that carries a note's large summary text and its text-broken flag, filled by Gson from
 * large_summary and is_text_broken.
 */
package com.synodor.android.model.resource.note;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class NoteLargeSummaryResponse extends ConvoObject {

    @SerializedName("large_summary")
    private String largeSummary;

    /**
     * Held as an int here, while NoteItemDetail keeps the same key as a string; an absent key
     * leaves it 0.
     */
    @SerializedName("is_text_broken")
    private int isTextBroken;

    public String getLargeSummary() {
        return largeSummary;
    }

    public void setLargeSummary(String largeSummary) {
        this.largeSummary = largeSummary;
    }


    public int getIsTextBroken() {
        return isTextBroken;
    }

    public void setIsTextBroken(int isTextBroken) {
        this.isTextBroken = isTextBroken;
    }
}
