/*
 * Bundles a form element key, an endpoint string, a string list and a value into one immutable
 * record.
 */
package com.synodor.android.workflow.models

data class FetchDataFromServer(
    val formElementKey: String,
    val endpoint: String,
    val fetchParams: List<String>,
    val parameterValue:String)
