/*
 * Contract for handing out the ConvoCallService and for adding or removing a lifecycle observer
 * tied to a LifecycleOwner.
 */
package com.synodor.android.native_call.models

import androidx.lifecycle.LifecycleOwner
import com.synodor.android.native_call.ConvoCallService

interface CallServiceBinder {
    fun getConvoCallService(): ConvoCallService
    fun addLifecycleObserver(lifecycleOwner: LifecycleOwner)
    fun removeLifecycleObserver(lifecycleOwner: LifecycleOwner)
}
