/*
 * Immutable record pairing a form element with a string value.
 */
package com.synodor.android.workflow.models

data class ValueSelected(val formElement: FormElement, val value: String)
