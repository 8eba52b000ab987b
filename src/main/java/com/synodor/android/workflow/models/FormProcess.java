/*
 * Gson model of a form process. displayName, processId and processKey are bound to JSON through
 * @SerializedName and @Expose, and processInstanceId is set only in code. Plain setters and
 * chainable with* methods write the same fields. toString returns the display name, which
 * matches() searches.
 */
package com.synodor.android.workflow.models;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FormProcess extends ConvoObject {
    @SerializedName("displayName")
    @Expose
    private String displayName;

    @SerializedName("processId")
    @Expose
    private String processId;

    @SerializedName("processKey")
    @Expose
    private String processKey;

    private String processInstanceId = null;

    /**
     * No args constructor for use in serialization
     *
     */
    public FormProcess() {
    }

    /**
     *
     * @return
     *     The displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     *
     * @param displayName
     *     The displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns this so calls can chain, as in new
     * FormProcess().withDisplayName("A").withProcessId("1").
     */
    public FormProcess withDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    /**
     *
     * @return
     *     The processId
     */
    public String getProcessId() {
        return processId;
    }

    /**
     *
     * @param processId
     *     The processId
     */
    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public FormProcess withProcessId(String processId) {
        this.processId = processId;
        return this;
    }

    /**
     *
     * @return
     *     The processKey
     */
    public String getProcessKey() {
        return processKey;
    }

    /**
     *
     * @param processKey
     *     The processKey
     */
    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public FormProcess withProcessKey(String processKey) {
        this.processKey = processKey;
        return this;
    }

    @Override
    public String toString(){
        // Returns null when no display name is set.
        return getDisplayName();
    }

    public boolean matches(String filter) {
        // Only the display name is lowercased, so the filter must already be lowercase: "Leave
        // Request" matches "leave" but not "Leave". displayName and filter must be non-null.
        return toString().toLowerCase().contains(filter);
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    /**
     * The processInstance argument is stored as processInstanceId.
     */
    public void setProcessInstanceId(String processInstance) {
        this.processInstanceId = processInstance;
    }
}
