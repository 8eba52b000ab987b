/*
 * Gson model for one password-expiry tooltip: a show flag, a remaining-day count and the display
 * text. Both ints read 0 and text reads null when their keys are absent.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class PasswordExpiryTooltipData extends ConvoObject {
    @SerializedName("show")
    private int show;

    @SerializedName("remaining_days")
    private int remainingDays;

    @SerializedName("text")
    private String text;

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
