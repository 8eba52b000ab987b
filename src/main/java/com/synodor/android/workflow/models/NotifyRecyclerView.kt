/*
 * Immutable flag record whose form element is optional and defaults to null.
 */
package com.synodor.android.workflow.models

data class NotifyRecyclerView(
        val updateRecyclerView: Boolean,
        val formElement: FormElement? = null
)
