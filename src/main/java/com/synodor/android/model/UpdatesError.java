package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;

/**
 * The body of a 403 from the updates call: a message and the password flags.
 */
public class UpdatesError extends ConvoResponseBase {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("force_password_reset")
        private Integer forcePasswordReset;
        @SerializedName("password_changed_by_admin")
        private Integer passwordChangedByAdmin;

        public Integer getForcePasswordReset() {
            return forcePasswordReset;
        }

        public void setForcePasswordReset(Integer forcePasswordReset) {
            this.forcePasswordReset = forcePasswordReset;
        }

        public Integer getPasswordChangedByAdmin() {
            return passwordChangedByAdmin;
        }

        public void setPasswordChangedByAdmin(Integer passwordChangedByAdmin) {
            this.passwordChangedByAdmin = passwordChangedByAdmin;
        }
    }
}
