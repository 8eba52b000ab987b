/*
 * A call-controls view that inflates a layout holding a button list and a call timer, then
 * rebuilds the option buttons from the call state and the local attendee's microphone, camera and
 * speaker state. Callers hand it LiveData sources through its properties; each setter stores the
 * source and observes it while attached, so later values refresh the buttons or the timer's
 * visibility. initOptions is the single place the button list is built; it runs on call-state
 * changes and, posted to the main thread, on EventBus attendee events.
 */
package com.synodor.android.native_call.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.JustifyContent
import com.synodor.android.R
import com.synodor.android.native_call.models.AttendeePublishedVideo
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.CallingViewModel
import com.synodor.android.native_call.models.UpdateAttendee
import com.synodor.android.native_call.utils.NoScrollFlexboxLayoutManager
import org.greenrobot.eventbus.Subscribe

class CallOptions : ObservingConstraintLayout {
    private var mCallOptionsRV: RecyclerView? = null

    var viewModel: CallingViewModel? = null
        set(value) {
            field = value
            callTimerTV.viewModel = value
        }

    var callState: MediatorLiveData<CallState> = MediatorLiveData()
        set(value) {
            // Replaces and observes the source only when it is another LiveData than the present
            // one, whatever state the two hold.
            if (field !== value) {
                field = value
                callTimerTV.callState = field
                // Every later call-state value rebuilds the button list.
                field.observeWhileAttached {
                    initOptions()
                }
                // The timer shows for audio calls and for any incoming call; a video call in any
                // other state hides it.
                callTimerTV.visibility = if (viewModel?.isVideoCall?.value!!.not() || field.value == CallState.INCOMING) View.VISIBLE else View.GONE

            }
        }

    private lateinit var callTimerTV: CallTimerTextView

    var isVideoCall: MediatorLiveData<Boolean> = MediatorLiveData()
        set(value) {
            field = value
            field.observeWhileAttached {
                // Same visibility rule as the callState setter, re-run when the video flag
                // changes: video true and INCOMING gives VISIBLE, video true in any other state
                // gives GONE, video false always gives VISIBLE.
                callTimerTV.visibility =
                    if (it) if (viewModel?.callState?.value == CallState.INCOMING) View.VISIBLE else View.GONE else View.VISIBLE
            }
        }

    var mBase: MediatorLiveData<Long> = MediatorLiveData()
        set(value) {
            field = value
            field.observeWhileAttached {
                callTimerTV.mBase = it
            }
        }

    var mOnOptionChangeListener: OnOptionChangeListener? = null
        set(value) {
            // The adapter was built in init with the listener held at that moment, so a listener
            // set later has to be pushed into it here.
            field = value
            (mCallOptionsRV?.adapter as CallOptionsAdapter).mOnOptionChangeListener = field
        }

    var isSpeakerOn: MutableLiveData<Boolean> = MutableLiveData(false)
        set(value) {
            field = value
            // On tablets the speaker button is always shown checked, whatever value arrives.
            field.observeWhileAttached {
                (mCallOptionsRV?.adapter as CallOptionsAdapter).changeOptionState(
                    if (resources?.getBoolean(R.bool.is_tablet) == true)
                        true
                    else it, OptionsEnum.SPEAKER
                )
            }
        }

    var isFrontCameraOn: MutableLiveData<Boolean> = MutableLiveData(true)
        set(value) {
            field = value
            value.observeWhileAttached {
                (mCallOptionsRV?.adapter as CallOptionsAdapter).changeOptionState(
                    it,
                    OptionsEnum.CAMERA_FLIP
                )
            }

        }

    /**
     * Default used when styleable index 1 is absent; getDimension returns it in pixels.
     */
    private var iconSize: Float = 60f

    /**
     * All three constructors funnel into init with whatever attributes they received.
     */
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.CallOptions, defStyle, 0
        )


        // index 1: icon size attribute
        iconSize = a.getDimension(1, iconSize)


        // Inflate the layout and setup views
        val view = View.inflate(context, R.layout.call_options, this)
        mCallOptionsRV = view.findViewById<RecyclerView?>(R.id.call_options_rv).apply {
            if (this != null) {
                val adapter = CallOptionsAdapter(context, mOnOptionChangeListener)
                // RecyclerView only accepts a stable-ids change before observers are registered,
                // so this must come before setAdapter.
                adapter.setHasStableIds(true)
                setAdapter(adapter)

                val flexboxLayoutManager = NoScrollFlexboxLayoutManager(context)
                // Buttons wrap and centre in place instead of scrolling.
                flexboxLayoutManager.disableScrolling()
                flexboxLayoutManager.justifyContent = JustifyContent.CENTER
                layoutManager = flexboxLayoutManager
            }
        }

        callTimerTV = view.findViewById<CallTimerTextView>(R.id.callTimerTV)

        // index 0: initial call state attribute
        if (a.hasValue(0)) {
            // The attribute is stored as a string and parsed, so a non-numeric value throws here.
            val callStateValue = a.getString(0)?.toInt()!!
            callState.value = CallState.fromInt(callStateValue)
        }
        // Recycled only after both attribute indexes have been read.
        a.recycle()

    }

    /**
     * Sets one button's checked state directly, without rebuilding the list.
     */
    fun setOptionValue(isChecked: Boolean, option: OptionsEnum) {
        (mCallOptionsRV?.adapter as CallOptionsAdapter).changeOptionState(isChecked, option)
    }

    @Subscribe
    fun attendeePublishedVideo(attendeePublishedVideo: AttendeePublishedVideo) {
        // EventBus delivers on the posting thread by default, so the rebuild is moved to the main
        // looper, here after a 500 ms delay.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                initOptions()

            },
            500L
        )
    }

    @Subscribe
    fun onUpdateAttendee(updateAttendee: UpdateAttendee) {
        // Same hop to the main thread as above, but with no delay.
        Handler(Looper.getMainLooper()).post {
            initOptions()
        }

    }
    /**
     * Builds the buttons for the current state. Example: local video on gives MUTE, CAM,
     * CAMERA_FLIP, END; video off on a phone gives MUTE, CAM, SPEAKER, END.
     */
    private fun initOptions() {
        val options = ArrayList<Options>()
        when (callState.value) {
            // Finished states keep the current items and only toggle END, CAM and START, so those
            // buttons keep whatever list was last set.
            CallState.ENDED, CallState.REJECTED, CallState.USER_BUSY, CallState.MISSED, CallState.LEFT -> {
                (mCallOptionsRV?.adapter as CallOptionsAdapter).changeOptionState(true,OptionsEnum.END)
                (mCallOptionsRV?.adapter as CallOptionsAdapter).changeOptionState(false,OptionsEnum.CAM)
                (mCallOptionsRV?.adapter as CallOptionsAdapter).changeOptionState(true,OptionsEnum.START)
            }
            CallState.INCOMING -> {
                // Incoming calls get exactly three buttons, with only START checked.
                options.add(Options(OptionsEnum.END, R.drawable.call_options_end_selector,false))
                options.add(Options(OptionsEnum.CAM, R.drawable.call_options_cam_selector,false))
                options.add(Options(OptionsEnum.START, R.drawable.call_options_start_selector,true))
                (mCallOptionsRV?.adapter as CallOptionsAdapter).setItems(options)
            }
            else -> {

                // With no attendee list or no local attendee, the let block is skipped and the
                // list holds only END.
                val localAttendee = viewModel?.attendees?.value?.firstOrNull {
                    it.isLocalAttendee
                }
                localAttendee?.let {
                    options.add(Options(OptionsEnum.MUTE, R.drawable.call_options_mute_selector, it.isMicrophoneMute.value!!))
                    options.add(Options(OptionsEnum.CAM, R.drawable.call_options_cam_selector, it.isVideoOn.value!!))


                    // CAMERA_FLIP and SPEAKER are exclusive: camera flip while the local video is
                    // on, speaker otherwise.
                    if (it.isVideoOn.value!=null && it.isVideoOn.value!!)
                        options.add(Options(OptionsEnum.CAMERA_FLIP, R.drawable.call_options_camera_selector, isFrontCameraOn.value==true))
                    else {
                        //hide speaker button when video is on
                        if (resources?.getBoolean(R.bool.is_tablet) == true) {
                            // On tablets the speaker button is checked and disabled.
                            options.add(Options(OptionsEnum.SPEAKER, R.drawable.call_options_speaker_selector, true,false))
                        } else {
                            options.add(Options(OptionsEnum.SPEAKER, R.drawable.call_options_speaker_selector, isSpeakerOn.value!!))
                        }
                    }
                }
                // END is always appended last in this branch.
                options.add(Options(OptionsEnum.END, R.drawable.call_options_end_selector, false))
                (mCallOptionsRV?.adapter as CallOptionsAdapter).setItems(options)
            }
        }
        // Timer visibility is re-checked after each rebuild; this is skipped while isVideoCall has
        // no value.
        isVideoCall.value?.let {
            callTimerTV.visibility =
                if (it) if (viewModel?.callState?.value == CallState.INCOMING) View.VISIBLE else View.GONE else View.VISIBLE
        }
    }

    /**
     * Model for one button: which option, its drawable selector resource, and checked and enabled
     * flags that both default to true.
     */
    class Options(
        val option: OptionsEnum,
        val background: Int,
        var isChecked: Boolean = true,
        var isEnabled:Boolean = true
    )

    enum class OptionsEnum {
        START, END, MUTE, CAM, SPEAKER, CAMERA_FLIP
    }

    /**
     * Callback for option changes; the instance set on the view is handed to the adapter.
     */
    interface OnOptionChangeListener {
        fun onOptionChecked(option: OptionsEnum, isChecked: Boolean)
    }
}
