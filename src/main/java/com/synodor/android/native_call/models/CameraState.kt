/*
 * A value holder recording whether the front camera is in use.
 */
package com.synodor.android.native_call.models

data class CameraState(val isFrontCamOn: Boolean)
