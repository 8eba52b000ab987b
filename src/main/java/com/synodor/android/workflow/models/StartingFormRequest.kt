/*
 * Mutable ConvoObject request whose string fields start empty until set.
 */
package com.synodor.android.workflow.models

import com.synodor.android.model.base.ConvoObject

class StartingFormRequest : ConvoObject() {

    var userID: String = ""
    var accountID: String = ""
    var authToken: String = ""
    var processId: String = ""
    var processInstanceId: String = ""
    /**
     * Unlike the params in FormSubmitRequest, these values are non-null strings.
     */
    var params: Map<String,String> = hashMapOf()

}
