/*
 * Compound view for a call's status bar, holding the call timer and the attendee names inflated
 * from call_status. Assigning viewModel wires its LiveData into these views. The video flag and
 * the call state together decide whether the timer is visible, and the video flag also picks the
 * background. The start time and call state feed the timer, and the attendee list feeds the name
 * line.
 */
package com.synodor.android.native_call.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.synodor.android.R
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.CallingViewModel
import com.synodor.android.native_call.utils.ConvoCallUtils

class CallStatus : ObservingConstraintLayout {

    private lateinit var callStatusCL: ConstraintLayout
    private lateinit var callTimerTV: CallTimerTextView
    private lateinit var attendeesNamesTV: AppCompatTextView
    var viewModel: CallingViewModel? = null
        set(value) {
            // Stored before any observer is added, because their callbacks read viewModel back;
            // the timer gets it first so it can choose the incoming-call message by call type.
            field = value
            callTimerTV.viewModel = value
            value?.let { vm ->
                vm.isVideoCall?.observeWhileAttached {
                    // The timer shows only for a video call that isn't incoming, so video with
                    // CONNECTED is VISIBLE, while video with INCOMING or any voice call is GONE;
                    // the callState observer below applies the same rule.
                    callTimerTV.visibility = if (it) {
                        if (viewModel?.callState?.value == CallState.INCOMING) {
                            View.GONE
                        } else
                            View.VISIBLE
                    } else
                        View.GONE
                    if (it) {
                        callStatusCL.setBackgroundResource(R.drawable.call_status_bg)
                    } else {
                        callStatusCL.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            }
            value?.let { vm ->
                vm.callStartTime?.observeWhileAttached {
                    callTimerTV.mBase = it
                }
            }
            value?.let { vm ->
                vm.callState?.observeWhileAttached {
                    callTimerTV.visibility = if (it == CallState.INCOMING
                        || !viewModel?.isVideoCall?.value!!
                    ) {
                        View.GONE
                    } else
                        View.VISIBLE
                }
            }

            // Passing the MediatorLiveData makes the timer observe the state itself.
            value?.callState?.let {
                callTimerTV.callState = it
            }

            // The name line updates only for more than one attendee. "&amp;" is shown as "&".
            value?.attendees?.observeWhileAttached { attendees ->
                if (attendees.size > 1) {
                    attendeesNamesTV.text = ConvoCallUtils.getAttendeeName(attendees)?.replace("&amp;", "&")
                }
            }
        }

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
            attrs, R.styleable.CallStatus, defStyle, 0
        )

        // Every constructor runs this, so the lateinit views are found before viewModel can be
        // assigned.
        inflate(context, R.layout.call_status, this)
        callTimerTV = findViewById(R.id.call_timer)
        attendeesNamesTV = findViewById(R.id.attendees_names_tv)
        callStatusCL = findViewById(R.id.call_status_cl)
        typedArray.recycle()
    }
}
