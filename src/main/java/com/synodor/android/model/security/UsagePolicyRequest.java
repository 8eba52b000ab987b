package com.synodor.android.model.security;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Accepts the usage policy revision the user has read (acceptUsagePolicy).
 */
public class UsagePolicyRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("data")
    private Data data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("usage_policy_revision")
        private int usagePolicyRevision;

        public int getUsagePolicyRevision() {
            return usagePolicyRevision;
        }

        public void setUsagePolicyRevision(int usagePolicyRevision) {
            this.usagePolicyRevision = usagePolicyRevision;
        }
    }
}
