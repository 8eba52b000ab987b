/*
 * Callback that passes a clicked form action to its listener.
 */
package com.synodor.android.workflow.viewholders

import com.synodor.android.workflow.models.FormElement

interface FormActionButtonClickListener {
    fun formActionClickListener(formAction: FormElement.FormAction)
}
