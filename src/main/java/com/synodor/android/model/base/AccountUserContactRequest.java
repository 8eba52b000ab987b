/*
 * Contact request whose method decides the call. createDefaultInstance sets method to
 * getAccountUserContacts and includeOffDomain to true. METHOD_ADD_USER_CONTACTS is a second method
 * name a caller can set with setMethod, alongside a src and a list of contacts. Through
 * SimpleConvoObject it inherits an empty parameter map.
 */
package com.synodor.android.model.base;

import com.synodor.android.managers.ContactManager;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountUserContactRequest extends SimpleConvoObject {

    public static final transient String METHOD_ADD_USER_CONTACTS = "addUserContacts";

    private static final transient String DEFAULT_METHOD = "getAccountUserContacts";

    @SerializedName("include_off_domain")
    private Boolean includeOffDomain;

    @SerializedName("src")
    private String src;

    @SerializedName("contacts")
    private List<ContactManager.SyncContact> contacts;

    private String method;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isIncludeOffDomain() {
        return includeOffDomain;
    }

    public void setIncludeOffDomain(boolean includeOffDomain) {
        this.includeOffDomain = includeOffDomain;
    }

    /**
     * Only includeOffDomain and method are set here; src and contacts stay null.
     */
    public static AccountUserContactRequest createDefaultInstance() {
        AccountUserContactRequest req = new AccountUserContactRequest();
        req.includeOffDomain = true;
        req.method = DEFAULT_METHOD;
        return req;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public List<ContactManager.SyncContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactManager.SyncContact> contacts) {
        this.contacts = contacts;
    }
}
