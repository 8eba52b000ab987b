/*
 * Renders the call's video feeds into four fixed camera slots, each a SurfaceViewRenderer paired
 * with a mic icon, and shows the whole view only during a video call that is not incoming. A
 * CallingViewModel drives it through LiveData observers that are registered forever while attached
 * or when the model is set. Attendee list changes and EventBus AttendeePublishedVideo events
 * re-run slot assignment. A slot is claimed by tagging its renderer with the attendee's uniqueId,
 * and it counts as free while its visibility is GONE. All four renderers share one EglBase created
 * in init, and a terminal call state releases them together with that EglBase.
 */
package com.synodor.android.native_call.widgets

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.synodor.android.R
import com.synodor.android.native_call.models.AttendeePublishedVideo
import com.synodor.android.native_call.models.CallAttendee
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.CallingViewModel
import org.greenrobot.eventbus.Subscribe
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

class CallCameraViews : ConstraintLayout {
    private lateinit var mAttendee1CamSV: SurfaceViewRenderer
    private lateinit var mAttendee2CamSV: SurfaceViewRenderer
    private lateinit var mAttendee3CamSV: SurfaceViewRenderer
    private lateinit var mAttendee4CamSV: SurfaceViewRenderer

    private lateinit var mAttendee1MicIV: ImageView
    private lateinit var mAttendee2MicIV: ImageView
    private lateinit var mAttendee3MicIV: ImageView
    private lateinit var mAttendee4MicIV: ImageView

    /**
     * Shared EGL context for all four renderers. It is nulled after release so that it is released
     * only once per creation.
     */
    private var rootEglBase: EglBase? = null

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

    /**
     * Observers are detached from the previous model before the field changes, so only the current
     * model drives this view.
     */
    var viewModel: CallingViewModel? = null
        set(value) {
            removeViewModelObservers()
            field = value
            addViewModelObservers()
        }

    /**
     * Visible only when the call is a video call and its state is not INCOMING. For example, video
     * true with state INCOMING gives GONE.
     */
    private val isVideoCallObserver = Observer<Boolean> {
        visibility = if (it) {
            if (viewModel?.callState?.value == CallState.INCOMING) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            View.GONE
        }

    }

    private val attendeesObserver = Observer<ArrayList<CallAttendee>?> {
        updateViewFromUsers(it)
    }

    /**
     * ENDED, REJECTED, LEFT and MISSED release the renderers. Any other state applies the same
     * rule as isVideoCallObserver, reading isVideoCall from the model, which must hold a value at
     * that point.
     */
    private val callStateObserver = Observer<CallState?> {
        if (it == CallState.ENDED || it == CallState.REJECTED || it == CallState.LEFT || it == CallState.MISSED) {
            release()
        } else {
            visibility = if (it == CallState.INCOMING) {
                View.GONE
            } else {
                if (viewModel?.isVideoCall?.value!!) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    /**
     * Registered on each attendee's mute LiveData when that attendee gets a slot, so any mute
     * change refreshes all four icons.
     */
    private val micMuteObserver = Observer<Boolean?> {
        setMicStateFromViewModel()
    }

    private fun addViewModelObservers() {
        viewModel?.isVideoCall?.observeForever(isVideoCallObserver)
        viewModel?.attendees?.observeForever(attendeesObserver)
        viewModel?.callState?.observeForever(callStateObserver)
    }

    private fun removeViewModelObservers() {
        viewModel?.isVideoCall?.removeObserver(isVideoCallObserver)
        viewModel?.attendees?.removeObserver(attendeesObserver)
        viewModel?.callState?.removeObserver(callStateObserver)
    }

    /**
     * Observers follow window attachment, so a detached view stops reacting and picks up the
     * current values again when reattached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addViewModelObservers()
    }

    override fun onDetachedFromWindow() {
        removeViewModelObservers()
        super.onDetachedFromWindow()
    }

    /**
     * Inflates the layout, binds the slot views and initialises every renderer with one new
     * EglBase context. The LayoutTransition animates the slots as their visibility changes.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.CallCameraViews, defStyle, 0
        )

        layoutTransition = LayoutTransition()

        inflate(context, R.layout.call_camera_views, this)

        mAttendee1CamSV = findViewById(R.id.attendee_1_cam)
        mAttendee2CamSV = findViewById(R.id.attendee_2_cam)
        mAttendee3CamSV = findViewById(R.id.attendee_3_cam)
        mAttendee4CamSV = findViewById(R.id.attendee_4_cam)

        mAttendee1MicIV = findViewById(R.id.attendee_1_mic)
        mAttendee2MicIV = findViewById(R.id.attendee_2_mic)
        mAttendee3MicIV = findViewById(R.id.attendee_3_mic)
        mAttendee4MicIV = findViewById(R.id.attendee_4_mic)

        EglBase.configBuilder().setSupportsPixelBuffer(true)
        val rootEglBase = EglBase.create()
        this.rootEglBase = rootEglBase

        initSurfaceView(mAttendee1CamSV, rootEglBase)
        initSurfaceView(mAttendee2CamSV, rootEglBase)
        initSurfaceView(mAttendee3CamSV, rootEglBase)
        initSurfaceView(mAttendee4CamSV, rootEglBase)

        background = ColorDrawable(Color.BLACK)

        typedArray.recycle()
    }

    /**
     * Aspect fill crops the frame to cover the whole slot rather than letterboxing it.
     */
    private fun initSurfaceView(view: SurfaceViewRenderer?, rootEglBase: EglBase) {
        view?.apply {
            setEnableHardwareScaler(true)
            init(rootEglBase.eglBaseContext, null)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        }
    }

    /**
     * Every argument defaults to GONE, so a call with no arguments hides all slots and icons,
     * which marks every slot as free for getAvailableRenderer.
     */
    private fun updateCameraViewsVisibility(
        visible1: Int = View.GONE,
        visible2: Int = View.GONE,
        visible3: Int = View.GONE,
        visible4: Int = View.GONE
    ) {
        mAttendee1CamSV.visibility = visible1
        mAttendee2CamSV.visibility = visible2
        mAttendee3CamSV.visibility = visible3
        mAttendee4CamSV.visibility = visible4

        mAttendee1MicIV.visibility = visible1
        mAttendee2MicIV.visibility = visible2
        mAttendee3MicIV.visibility = visible3
        mAttendee4MicIV.visibility = visible4
    }

    /**
     * An empty list returns at once, while a null list goes on. The count of attendees with video
     * on is taken from the model's current list, not from the argument.
     */
    private fun updateViewFromUsers(attendeesList: ArrayList<CallAttendee>?) {
        if (attendeesList?.size == 0) {
            return
        }

        val videoOnAttendeesCount = viewModel?.attendees?.value?.let {
            // Every attendee's isVideoOn must hold a value here.
            it.count { attendee -> attendee.isVideoOn.value!! }
        }

        val countOfVisibleCameraViews = getCountOfVisibleCameraViews()

        // If the count of attendees with video on equals the count of visible slots, nothing
        // changes. For example, two attendees with video on and two visible slots is a no-op.
        if (videoOnAttendeesCount != null && videoOnAttendeesCount == countOfVisibleCameraViews) {
            //Ignore
        } else {
            // Tags survive this reset, so an attendee keeps its old slot only when no earlier slot
            // is GONE. For example, B tagged in slot 2 moves to slot 1 once slot 1 is hidden.
            updateCameraViewsVisibility()
            attendeesList?.let {
                // Renderers are released once the call is over
                val callState = viewModel?.callState?.value
                if (callState == CallState.ENDED || callState == CallState.REJECTED || callState == CallState.LEFT || callState == CallState.MISSED) {
                    return
                }
                attachRenderToStream(it)
            }
        }
    }


    private fun attachRenderToStream(attendees: ArrayList<CallAttendee>) {
        attendees.filter {
            it.isVideoOn.value == true
        }.forEach {
            attachCameraViewForAttendee(it)
        }
    }

    /**
     * Scans slots in order and returns the first one that is either already tagged with this
     * attendee or GONE, making it visible and tagging it. If all four are visible under other
     * tags, as for a fifth attendee, it returns null and -1.
     */
    private fun getAvailableRenderer(callAttendee: CallAttendee): Pair<SurfaceViewRenderer?, Int> {
        val renderers = arrayOf(
            mAttendee1CamSV,
            mAttendee2CamSV,
            mAttendee3CamSV,
            mAttendee4CamSV
        )

        renderers.forEachIndexed { index, rendererView ->
            if (rendererView.tag == callAttendee.uniqueId) {
                rendererView.visibility = View.VISIBLE
                return Pair(rendererView, index)
            } else if (rendererView.visibility == View.GONE) {
                rendererView.tag = callAttendee.uniqueId
                rendererView.visibility = View.VISIBLE
                return Pair(rendererView, index)
            }
        }
        return Pair(null, -1)
    }

    /**
     * Returns the icon at the renderer's index, so the icon and the slot stay paired. An index of
     * -1 gives null.
     */
    private fun getMicViewForIndex(index: Int, isMicrophoneMute: Boolean): ImageView? {
        if (index == -1) {
            return null
        }

        val micViews = arrayOf(mAttendee1MicIV, mAttendee2MicIV, mAttendee3MicIV, mAttendee4MicIV)

        val micView: ImageView? = micViews[index]

        return micView
    }

    /**
     * The EventBus handler posts to the main looper after 500 ms, so view changes run on the UI
     * thread. Video on attaches only that attendee. Video off re-runs the full layout unless the
     * call is over. Mic icons refresh in both cases, but nothing happens when the uniqueId or the
     * attendee list is null.
     */
    @Subscribe
    fun attendeePublishedVideo(attendeePublishedVideo: AttendeePublishedVideo) {
        Handler(Looper.getMainLooper()).postDelayed({
            val attendeeUniqueId: String? = attendeePublishedVideo.uniqueId
            attendeeUniqueId?.let {
                viewModel?.attendees?.value?.let {
                    if (attendeePublishedVideo.isVideoOn) {
                        val attendee = it.firstOrNull { attendee -> attendee.uniqueId == attendeeUniqueId }
                        attachCameraViewForAttendee(attendee)
                    } else {
                        val callState = viewModel?.callState?.value
                        if (callState != CallState.ENDED && callState != CallState.REJECTED && callState != CallState.LEFT && callState != CallState.MISSED) {
                            updateViewFromUsers(it)
                        }
                    }
                }

                setMicStateFromViewModel()
            }
        }, 500)
    }

    /**
     * Needs a media stream with at least one video track and isVideoOn set to true, and only the
     * first track is rendered.
     */
    private fun attachCameraViewForAttendee(callAttendee: CallAttendee?) {
        callAttendee?.let { attendee ->

            attendee.mediaStream?.value?.let { mediaStream ->
                if (mediaStream.videoTracks.size >= 1 && attendee.isVideoOn.value!!) {
                    val videoTrack = mediaStream.videoTracks[0]
                    videoTrack.setEnabled(true)

                    val (sv, index) = getAvailableRenderer(callAttendee)

                    sv?.tag = callAttendee.uniqueId

                    val isMicrophoneMute = callAttendee.isMicrophoneMute.value ?: false

                    val mic = getMicViewForIndex(index, isMicrophoneMute)

                    mic?.tag = callAttendee.uniqueId
                    mic?.visibility = View.VISIBLE

                    // Each attach registers the mute observer on this attendee again.
                    callAttendee.isMicrophoneMute.observeForever(micMuteObserver)

                    // The sink stored from an earlier attach is taken off this track before the
                    // new renderer is added, and mVideoSink records the slot for the next call.
                    callAttendee.mVideoSink?.let { videoTrack.removeSink(it) }
                    callAttendee.mVideoSink = sv
                    videoTrack.addSink(sv)
                }
            }
        }
    }

    /**
     * Each icon finds its attendee through its tag. It is shown only when that attendee has video
     * on and is muted. An icon whose tag matches no attendee keeps its current visibility.
     */
    private fun setMicStateFromViewModel() {
        val micViews = arrayOf(mAttendee1MicIV, mAttendee2MicIV, mAttendee3MicIV, mAttendee4MicIV)

        micViews.forEach { imageView ->
            val callAttendee = viewModel?.attendees?.value?.firstOrNull {
                return@firstOrNull (imageView.tag != null && it.uniqueId == imageView.tag as String)
            }

            callAttendee?.let { attendee ->
                if (attendee.isVideoOn.value != null && attendee.isVideoOn.value!!
                    && attendee.isMicrophoneMute.value != null && attendee.isMicrophoneMute.value!!
                ) {
                    imageView.visibility = View.VISIBLE
                } else {
                    imageView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Marks the local attendee's video as on and enables every track of its stream before
     * attaching, so the check in attachCameraViewForAttendee passes. Setting the LiveData value
     * this way requires the main thread.
     */
    fun attachRendererToLocalCam() {
        viewModel?.attendees?.value?.firstOrNull { callAttendee ->
            callAttendee.isLocalAttendee
        }?.let { localAttendee ->
            localAttendee.isVideoOn.value = true
            val mStream = localAttendee.mediaStream.value

            mStream?.let {
                it.videoTracks?.forEach { videoTrack ->
                    videoTrack.setEnabled(true)
                }
            }
            attachCameraViewForAttendee(localAttendee)
        }
    }

    /**
     * The renderers are released before the EglBase whose context they were initialised with.
     */
    fun release() {
        mAttendee1CamSV.release()
        mAttendee2CamSV.release()
        mAttendee3CamSV.release()
        mAttendee4CamSV.release()
        rootEglBase?.release()
        rootEglBase = null
    }

    /**
     * Re-runs slot assignment with the model's current list. It still does nothing when the
     * video-on count already matches the visible slots.
     */
    fun refreshCameraViews() {
        updateViewFromUsers(viewModel?.attendees?.value)
    }

    private fun getCountOfVisibleCameraViews(): Int {
        val renderers = arrayOf(
            mAttendee1CamSV,
            mAttendee2CamSV,
            mAttendee3CamSV,
            mAttendee4CamSV
        )

        return renderers.count { view ->
            view.visibility == View.VISIBLE
        }

    }

    fun setMirrorEffect(isFrontCamOn: Boolean) {
        viewModel?.attendees?.value?.firstOrNull {
            it.isLocalAttendee
        }?.let {
            it.mVideoSink
        }
    }
}
