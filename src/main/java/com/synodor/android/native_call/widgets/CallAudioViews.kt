/*
 * Shows the call's attendees as a wrapping, non-scrolling flexbox grid inside a RecyclerView whose
 * adapter is fed from a CallingViewModel. Setting viewModel detaches the observers from the
 * previous model and attaches observeForever observers to its isVideoCall, attendees and callState
 * LiveData; each one pushes the current attendee list, video flag and own user id into the
 * adapter. Outside the INCOMING state, the row alignment follows the video flag: FLEX_START for
 * video, CENTER otherwise. The observers are removed on detach and re-added on attach, and two
 * EventBus handlers refresh the adapter on the main thread, one of them after a delay.
 */
package com.synodor.android.native_call.widgets

import android.animation.LayoutTransition
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.native_call.models.AttendeePublishedVideo
import com.synodor.android.native_call.models.CallAttendee
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.CallingViewModel
import com.synodor.android.native_call.models.UpdateAttendee
import com.synodor.android.native_call.utils.NoScrollFlexboxLayoutManager
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import org.greenrobot.eventbus.Subscribe

class CallAudioViews : FrameLayout {
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    /**
     * Receives the uniqueId of an attendee removed from the grid; this view only hands the
     * listener on to the adapter.
     */
    interface AttendeeRemoveListener {
        fun onAttendeeRemoved(uniqueId: String)
    }

    var viewModel: CallingViewModel? = null
        set(value) {
            // Uses the stored observer instances, so the old model's LiveData stops calling into
            // this view before the new observers replace those instances.
            removeObservers(field)
            field = value

            value?.isVideoCall?.observeForever(object : Observer<Boolean> {
                override fun onChanged(value: Boolean?) {
                    // While the call is INCOMING, neither the alignment nor the list is touched.
                    // Otherwise, for example, a flag of true gives FLEX_START and false gives
                    // CENTER.
                    if (viewModel?.callState?.value != CallState.INCOMING) {
                        (callAudioViewsRV.layoutManager as FlexboxLayoutManager).setJustifyContent(
                            if (value!!) JustifyContent.FLEX_START else JustifyContent.CENTER
                        )
                        (callAudioViewsRV.adapter as AttendeesAudioViewAdapter).updateAttendees(
                            viewModel?.attendees?.value,
                            value!!,
                            viewModel?.thisUserId
                        )
                    }
                }
            }.also { isVideoCallObserver = it })

            // Reads the list back from the view model instead of using the callback argument. A
            // flag that has never been set counts as false.
            value?.attendees?.observeForever(object : Observer<ArrayList<CallAttendee>> {
                override fun onChanged(value: ArrayList<CallAttendee>?) {
                    (callAudioViewsRV.adapter as AttendeesAudioViewAdapter).updateAttendees(
                        viewModel?.attendees?.value,
                        viewModel?.isVideoCall?.value?.let {
                            viewModel?.isVideoCall?.value!!
                        } ?: false,
                        viewModel?.thisUserId
                    )
                }
            }.also { attendeesObserver = it })

            // The adapter is always told the new state, including INCOMING. Only after that does
            // the INCOMING check skip the layout refresh.
            value?.callState?.observeForever(object : Observer<CallState> {
                override fun onChanged(value: CallState?) {
                    (callAudioViewsRV.adapter as AttendeesAudioViewAdapter).setCallState(value)
                    if (viewModel?.callState?.value != CallState.INCOMING) {
                        (callAudioViewsRV.layoutManager as FlexboxLayoutManager).setJustifyContent(
                            viewModel?.isVideoCall?.value?.let {
                                // The `let` only runs when the flag is non-null, so the `!!`
                                // cannot fail here. A null flag falls through to CENTER.
                                if (viewModel?.isVideoCall?.value!!) JustifyContent.FLEX_START else JustifyContent.CENTER
                            } ?: JustifyContent.CENTER
                        )
                        (callAudioViewsRV.adapter as AttendeesAudioViewAdapter).updateAttendees(
                            viewModel?.attendees?.value,
                            viewModel?.isVideoCall?.value ?: false,
                            viewModel?.thisUserId
                        )
                    }
                }
            }.also { callStateObserver = it })
        }

    /**
     * Assigned in init, which every constructor calls. This is why the setters and handlers can
     * cast its layoutManager and adapter without a null check.
     */
    private lateinit var callAudioViewsRV: RecyclerView
    /**
     * The three observers are kept as fields so the same instances can be removed on detach or
     * model change and re-added on attach.
     */
    private var isVideoCallObserver: Observer<Boolean>? = null
    private var attendeesObserver: Observer<ArrayList<CallAttendee>>? = null
    private var callStateObserver: Observer<CallState>? = null

    private fun removeObservers(model: CallingViewModel?) {
        isVideoCallObserver?.let { model?.isVideoCall?.removeObserver(it) }
        attendeesObserver?.let { model?.attendees?.removeObserver(it) }
        callStateObserver?.let { model?.callState?.removeObserver(it) }
    }

    /**
     * Re-registers only the observers a viewModel assignment has created, and only on the model
     * currently set.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isVideoCallObserver?.let { viewModel?.isVideoCall?.observeForever(it) }
        attendeesObserver?.let { viewModel?.attendees?.observeForever(it) }
        callStateObserver?.let { viewModel?.callState?.observeForever(it) }
    }

    override fun onDetachedFromWindow() {
        // Observers are removed before the view leaves the window, because observeForever is not
        // tied to any lifecycle and would otherwise keep running.
        removeObservers(viewModel)
        super.onDetachedFromWindow()
    }
    var attendeeRemoveListener: AttendeeRemoveListener? = null
        set(value) {
            // Forwarded to the adapter, which uses the listener when an attendee is removed.
            field = value
            (callAudioViewsRV.adapter as AttendeesAudioViewAdapter).addAttendeeRemoveListener(
                field
            )
        }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.CallAudioViews, defStyle, 0
        )

        // Animates layout changes of this frame's children.
        layoutTransition = LayoutTransition()

        inflate(
            context, R.layout.audio_views, this
        )

        callAudioViewsRV = findViewById(R.id.call_audio_views_rv)
        callAudioViewsRV.apply {
            // The casts below succeed because the manager just assigned is a
            // NoScrollFlexboxLayoutManager, which the code treats as a FlexboxLayoutManager.
            // Alignment starts at CENTER, items stretch and rows wrap.
            layoutManager = NoScrollFlexboxLayoutManager(context)
            (layoutManager as NoScrollFlexboxLayoutManager)?.also { flexboxLayoutManager ->
                flexboxLayoutManager.disableScrolling()
            }
            (layoutManager as FlexboxLayoutManager)?.also { flexboxLayoutManager ->
                flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER)
            }
            (layoutManager as FlexboxLayoutManager)?.also { flexboxLayoutManager ->
                flexboxLayoutManager.setAlignItems(AlignItems.STRETCH)
            }
            (layoutManager as FlexboxLayoutManager)?.also { flexboxLayoutManager ->
                flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP)
            }
            // viewModel is still null while the constructor runs, so the adapter starts with null
            // data. It gets filled in later through the observers once viewModel is set.
            adapter = AttendeesAudioViewAdapter(
                context,
                viewModel?.attendees?.value,
                viewModel?.thisUserId,
                viewModel?.callState?.value
            ).apply {
                // Stable ids let RecyclerView keep each attendee's view when the list is
                // refreshed.
                setHasStableIds(true)
            }
        }

        a.recycle()
    }


    /**
     * EventBus handler. The payload is ignored, and the adapter is rebuilt from the view model on
     * the main looper so the update happens on the UI thread.
     */
    @Subscribe
    fun attendeePublishedVideo(attendeePublishedVideo: AttendeePublishedVideo) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                (callAudioViewsRV.adapter as AttendeesAudioViewAdapter).updateAttendees(
                    viewModel?.attendees?.value,
                    viewModel?.isVideoCall?.value?.let {
                        viewModel?.isVideoCall?.value!!
                    } ?: false,
                    viewModel?.thisUserId
                )
            }
        })
    }

    @Subscribe
    fun onUpdateAttendee(updateAttendee: UpdateAttendee) {
        // Waits 500 ms before re-reading the view model. Each event schedules its own refresh, so
        // a burst of N events causes N updates.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                (callAudioViewsRV.adapter as AttendeesAudioViewAdapter).updateAttendees(
                    viewModel?.attendees?.value,
                    viewModel?.isVideoCall?.value?.let {
                        viewModel?.isVideoCall?.value!!
                    } ?: false,
                    viewModel?.thisUserId
                )
            }
        }, 500)

    }
}
