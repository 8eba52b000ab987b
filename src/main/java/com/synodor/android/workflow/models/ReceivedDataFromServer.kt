/*
 * Immutable record pairing a form element key with a string value.
 */
package com.synodor.android.workflow.models

data class ReceivedDataFromServer(val formElementKey: String, val parameterValue:String)
