/*
 * Redeclares the two WorkFlowManager form-fetch callbacks, failure and success with a
 * WorkFlowFormResponse, as an interface in this package.
 */
package com.synodor.android.workflow

import com.synodor.android.workflow.models.WorkFlowFormResponse

interface FetchFormDataListener : WorkFlowManager.FetchFormDataListener {
    override fun onFetchFormDataFailure()
    override fun onFetchFormDataSuccess(responseObject: WorkFlowFormResponse)
}
