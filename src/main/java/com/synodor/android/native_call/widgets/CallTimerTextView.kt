/*
 * A Chronometer that shows a message for each call state and counts elapsed time once the call is
 * connected. Two inputs drive updateState: the call state LiveData, which is observed while the
 * view is attached, and mBase, the call start time. Either can arrive first, because both trigger
 * updateState, and counting starts only when the state is CONNECTED and mBase is set.
 */
package com.synodor.android.native_call.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.Chronometer
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.synodor.android.R
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.CallingViewModel
import com.synodor.android.util.FontsUtil

class CallTimerTextView : Chronometer {

    /**
     * -1 means no start time yet; any other value becomes the Chronometer base, so it must be on
     * the SystemClock.elapsedRealtime clock.
     */
    var mBase = -1L
        set(value) {
            field = value
            updateState()
        }

    private val stateObserver = Observer<CallState> { updateState() }
    private var callStateAssigned = false

    var callState:MediatorLiveData<CallState> = MediatorLiveData()
        set(value) {
            // The observer moves from the old LiveData to the new one, so only one source drives
            // this view.
            field.removeObserver(stateObserver)
            field = value
            callStateAssigned = true
            value.observeForever(stateObserver)
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-subscribes after a detach, but only once a LiveData has been assigned through the
        // setter.
        if (callStateAssigned) callState.observeForever(stateObserver)
    }

    override fun onDetachedFromWindow() {
        callState.removeObserver(stateObserver)
        super.onDetachedFromWindow()
    }

    var viewModel:CallingViewModel? = null
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.CallTimerTextView, defStyle, 0
        )
        typeface = FontsUtil.openSansReg
        typedArray.recycle()
    }

    private fun updateState() {
        // States not listed here leave the text and the timer as they are.
        when (callState.value) {
            CallState.INCOMING -> {
                // "video" and "voice" get their own messages; any other type, or a missing view
                // model or service, gets the generic incoming text.
                when (viewModel?.mService?.get()?.callType) {
                    "video" ->  {
                        pauseTimerAndShowMessage(R.string.call_incoming_video)
                    }
                    "voice" -> {
                        pauseTimerAndShowMessage(R.string.call_incoming_audio)
                    }
                    else -> pauseTimerAndShowMessage(R.string.call_incoming)
                }
            }
            CallState.CONNECTING -> {
                pauseTimerAndShowMessage(R.string.call_connecting)
            }
            CallState.OUTGOING -> {
                pauseTimerAndShowMessage(R.string.call_outgoing)
            }
            CallState.RINGING -> {
                pauseTimerAndShowMessage(R.string.call_ringing)
            }
            CallState.USER_BUSY -> {
                pauseTimerAndShowMessage(R.string.call_user_busy)
            }
            CallState.REJECTED -> {
                pauseTimerAndShowMessage(R.string.call_rejected)
            }
            CallState.ENDED -> {
                pauseTimerAndShowMessage(R.string.call_end)
            }
            CallState.CONNECTED -> {
                startTimer()
            }
            else -> {}
        }
    }

    private fun pauseTimerAndShowMessage(stateMsg:Int) {
        setText(stateMsg)
        // Stopping keeps the chronometer's per-second text updates from overwriting the message.
        stop()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun startTimer() {
            if (mBase != -1L) {
                base = mBase
                start()
            }
    }

    fun setCallState(state: CallState) {
        // Setting value must happen on the main thread; updateState is also called directly, so
        // the view updates even while it is detached and not observing.
        callState.value = state
        updateState()
    }

}
