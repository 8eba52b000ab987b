/*
 * Immutable record of an integer request code and a string list that stays mutable.
 */
package com.synodor.android.workflow.models

data class RequestPermission(val requestCode: Int, val permission: ArrayList<String>)
