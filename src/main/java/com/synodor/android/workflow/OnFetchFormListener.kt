/*
 * Repeats WorkFlowManager.OnFetchFormListener at package level, redeclaring its success and
 * failure callbacks.
 */
package com.synodor.android.workflow

import com.synodor.android.workflow.models.WorkFlowFormResponse

interface OnFetchFormListener : WorkFlowManager.OnFetchFormListener {
        override fun onFetchFormSuccess(responseObject: WorkFlowFormResponse)
        override fun onFetchFormFailure()
}
