/*
 * Holds a workflow form reply read from JSON through Gson's key mappings: status and message text,
 * a string property map, and an optional nested ProcessForm that describes the form and its
 * process.
 */
package com.synodor.android.workflow.models

import com.synodor.android.model.base.ConvoObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * properties starts as an empty map rather than null, so it can be read without a null check
 * unless the JSON sends null.
 */
data class WorkFlowFormResponse(
    @Expose
    @SerializedName("status")
    var status: String? = null,

    @Expose
    @SerializedName("message")
    var message: String? = null,

    @Expose
    @SerializedName("errorMessage")
    var errorMessage: String? = null,

    @Expose
    @SerializedName("properties")
    var properties: HashMap<String, String> = HashMap(),

    @Expose
    @SerializedName("processForm")
    var processForm: ProcessForm? = null

) : ConvoObject() {

    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor, and
     * fields missing from the JSON keep these defaults; for example, startForm stays true.
     */
    data class ProcessForm(
        @Expose
        @SerializedName("displayName")
        val displayName: String? = "",

        @Expose
        @SerializedName("formId")
        val formId: String? = "",

        @Expose
        @SerializedName("formJson")
        val formJson: FormElement? = null,

        @Expose
        @SerializedName("processId")
        var processId: String? = null,

        @Expose
        @SerializedName("processInstanceId")
        var processInstanceId: String? = null,

        @Expose
        @SerializedName("startForm")
        var startForm: Boolean = true,


        @Expose
        @SerializedName("noteId")
        var noteId: String = "",
    ) : ConvoObject()
}
