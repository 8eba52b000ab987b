/*
 * Mutable request object extending ConvoObject, whose fields callers set after construction.
 */
package com.synodor.android.workflow.models

import com.synodor.android.model.base.ConvoObject

class FormSubmitRequest : ConvoObject() {

    /**
     * Defaults to false, and every string field below starts empty.
     */
    var startForm = false
    var userID: String = ""
    var accountID: String = ""
    var authToken: String = ""
    var processId: String = ""
    var processInstanceId: String = ""
    var formId: String = ""
    /**
     * Values may be null, and the default is an empty hash map.
     */
    var params: Map<String, Any?> = hashMapOf()

}
