/*
 * Immutable record holding a form element key and a string value.
 */
package com.synodor.android.workflow.models

data class AsyncFormElementError(val formElementKey:String, val value:String)
