package com.synodor.android.model.signupmodel;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * One network a login name can sign up to.
 */
public class Datum extends ConvoObject {
    @SerializedName("alias")
    private String alias;
    @SerializedName("url")
    private String url;
    @SerializedName("account_key")
    private String accountKey;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }
}
