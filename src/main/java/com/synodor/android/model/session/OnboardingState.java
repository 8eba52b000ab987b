/*
 * Gson model holding two password-expiry tooltip entries, each parsed from its own JSON object
 * into PasswordExpiryTooltipData; either getter returns null when its key is absent from the
 * response.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class OnboardingState extends ConvoObject {
    @SerializedName("pwd_exp_tooltip1")
    private PasswordExpiryTooltipData pwdExpTooltip1;
    @SerializedName("pwd_exp_tooltip2")
    private PasswordExpiryTooltipData pwdExpTooltip2;

    public PasswordExpiryTooltipData getPwdExpTooltip1() {
        return pwdExpTooltip1;
    }

    public void setPwdExpTooltip1(PasswordExpiryTooltipData pwdExpTooltip1) {
        this.pwdExpTooltip1 = pwdExpTooltip1;
    }

    public PasswordExpiryTooltipData getPwdExpTooltip2() {
        return pwdExpTooltip2;
    }

    public void setPwdExpTooltip2(PasswordExpiryTooltipData pwdExpTooltip2) {
        this.pwdExpTooltip2 = pwdExpTooltip2;
    }
}
