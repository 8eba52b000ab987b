/*
 * Carries the user, account and auth token sent with a workflow request.
 */
package com.synodor.android.workflow.models

import com.synodor.android.model.base.ConvoObject

class WorkFlowRequest : ConvoObject() {
    var userID: String="";
    var accountID: String="";
    var authToken: String="";
}
