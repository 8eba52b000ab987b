/*
 * Runs the in-call screen. It binds the call widgets in its layout, shares a view model with the
 * hosting activity, and turns taps on those widgets into calls on the service reached through that
 * view model. onViewCreated runs first: it looks up the views and sets listeners, which read
 * viewModel only when tapped. onActivityCreated then gets the view model, hands it to the widgets
 * and starts the LiveData observers. onStart registers the fragment and three widgets on the
 * default EventBus, and onDestroy unregisters them; call-state events and resumes trigger a
 * delayed camera-view refresh.
 */
package com.synodor.android.native_call.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.synodor.android.ConvoMain
import com.synodor.android.R
import com.synodor.android.model.session.LoginInformation
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.CallingViewModel
import com.synodor.android.native_call.utils.CallIntent
import com.synodor.android.native_call.widgets.CallAudioViews
import com.synodor.android.native_call.widgets.CallCameraViews
import com.synodor.android.native_call.widgets.CallOptions
import com.synodor.android.native_call.widgets.CallStatus
import com.synodor.android.util.DialogsUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CallingFragment : Fragment() {
    private lateinit var mAddUserIV: AppCompatImageView
    private lateinit var mShareLinkIV: AppCompatImageView
    private lateinit var mBackBtnIV: AppCompatImageView
    /**
     * Set in onViewCreated. Because it is lateinit, any read before that throws, including reads
     * from other classes in the package.
     */
    internal lateinit var callOptionsWidget: CallOptions
    private lateinit var callStatus: CallStatus
    private lateinit var mToolbar: Toolbar
    private lateinit var betaImageWebrtc: AppCompatImageView
    private lateinit var call_encrypted_tv: TextView
    private lateinit var callAudioViews: CallAudioViews

    /**
     * Comes from the activity-scoped ViewModelProvider, so this fragment and its activity get the
     * same instance, and its state outlives this fragment's view.
     */
    internal lateinit var viewModel: CallingViewModel

    internal lateinit var cameraViews: CallCameraViews
    private lateinit var fragmentContainer: FrameLayout


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.calling_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //the viewmodel is shared with the hosting activity
        activity?.let {
            viewModel = ViewModelProvider(it).get(CallingViewModel::class.java)
        }
        // isVideoCall and callState are handed to the widget as the LiveData objects themselves,
        // so it can see later changes, not just a copy taken now.
        callOptionsWidget.viewModel = viewModel
        callOptionsWidget.isVideoCall = viewModel.isVideoCall
        callOptionsWidget.mBase = viewModel.callStartTime
        callOptionsWidget.isSpeakerOn = viewModel.isSpeakerOn
        callOptionsWidget.isFrontCameraOn = viewModel.isFrontCameraOn
        callOptionsWidget.callState = viewModel.callState
        callStatus.viewModel = viewModel
        cameraViews.viewModel = viewModel
        callAudioViews.viewModel = viewModel

        // For audio calls this forces the controls, toolbar and status visible again, since a tap
        // on the video area may have hidden them. For video, their visibility is left as it is.
        viewModel.isVideoCall.observe(viewLifecycleOwner) {
            updateConstraints(it)
            if(!it){
                callOptionsWidget.visibility = View.VISIBLE
                mToolbar.visibility = View.VISIBLE
                callStatus.visibility = View.VISIBLE
            }

        }


        // Guest calling counts as off when there is no login data or no network settings. A white
        // icon means guest links are allowed and a dark one means they are not. The tag is reset
        // to "" so the click handler does not report a full room.
        viewModel.enableShareLink.observe(viewLifecycleOwner, Observer {
            // Updates are dropped once the fragment is no longer added.
            if (!isAdded)
                return@Observer
            val isGuestCallEnabled = LoginInformation.getCurrentLoginData()?.network_settings?.let { network_settings ->
                network_settings.is_guest_call_enable()
            } ?: kotlin.run {
                false
            }
            if (!it) {
                mShareLinkIV.visibility = View.GONE
            } else {
                mShareLinkIV.visibility = View.VISIBLE
                if (it && isGuestCallEnabled)
                    mShareLinkIV.setImageResource(R.drawable.ic_link_white)
                else if (it && !isGuestCallEnabled)
                    mShareLinkIV.setImageResource(R.drawable.ic_link_dark)
                mShareLinkIV.tag = ""
            }
        })
        // This observer and the one above both write the icon, so whichever fires last decides it.
        // The "disable" tag makes the click handler show the room-full toast instead of copying a
        // link.
        viewModel.enableShareLinkWithAttendee.observe(viewLifecycleOwner, {
            if (it) {
                mShareLinkIV.setImageResource(R.drawable.ic_link_white)
                mShareLinkIV.tag = ""
            } else {
                mShareLinkIV.setImageResource(R.drawable.ic_link_dark)
                mShareLinkIV.tag = "disable"
            }
        })
        viewModel.visibleAddUser.observe(viewLifecycleOwner) {
            if(it) mAddUserIV.visibility = View.VISIBLE else mAddUserIV.visibility = View.GONE
        }

        // LiveData re-delivers its last value to each new observer, so a recreated view that sees
        // true starts the beta timer again.
        viewModel.showBetaTag.observe(viewLifecycleOwner) {
            if (it) {
                betaImageWebrtc.visibility = View.VISIBLE
                viewModel.startBetaTagTimer()
            } else {
                betaImageWebrtc.visibility = View.GONE
            }
        }
        // If mService or the object it yields is null, the removal is skipped without notice.
        callAudioViews.attendeeRemoveListener = (object : CallAudioViews.AttendeeRemoveListener {
            override fun onAttendeeRemoved(uniqueId: String) {
                viewModel.mService?.get()?.removeAttendee(uniqueId, true)
            }

        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        callOptionsWidget = view.findViewById(R.id.callOptions)
        mBackBtnIV = view.findViewById(R.id.iv_back_btn)
        mAddUserIV = view.findViewById(R.id.iv_add_user)
        mShareLinkIV = view.findViewById(R.id.iv_share_link)
        callStatus = view.findViewById(R.id.callStatus)
        cameraViews = view.findViewById(R.id.camera_views)
        callAudioViews = view.findViewById(R.id.audio_views)
        fragmentContainer = view.findViewById(R.id.fragment_container)
        mToolbar = view.findViewById(R.id.toolbar2)
        betaImageWebrtc = view.findViewById(R.id.beta_image_call)
        call_encrypted_tv = view.findViewById(R.id.call_encrypted_tv)


        mBackBtnIV.setOnClickListener({
            activity?.onBackPressed()
        })
        // The guest setting is read again at click time, not taken from the observers, so the
        // click follows the current login data.
        mShareLinkIV.setOnClickListener() {
            val isGuestCallEnabled = LoginInformation.getCurrentLoginData()?.network_settings?.let { network_settings ->
                network_settings.is_guest_call_enable()
            } ?: kotlin.run {
                false
            }
            if (isGuestCallEnabled) {
                if (mShareLinkIV.tag == "disable") {
                    Toast.makeText(context, R.string.room_full_error, Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // The link is the call domain from the login response with the room name
                    // appended.
                    val url: String = LoginInformation.getCurrentLoginResponse()
                        .getLogInFailureData()
                        .getConvo_call_domain(context) + viewModel.mService?.get()?.mRoomName
                    val clipboard: ClipboardManager? =
                        context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText("Link copied", url)
                    clipboard?.setPrimaryClip(clip)
                    val mToast = Toast.makeText(context, "Link Copied", Toast.LENGTH_SHORT)
                    mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    mToast.show()
                }
            } else {
                val mToast = Toast.makeText(
                    context,
                    R.string.copy_link_not_allowed,
                    Toast.LENGTH_SHORT
                )
                // Restyles the toast's default view to white text on black before showing it
                // centred.
                val view: View? = mToast.view
                view!!.setBackgroundResource(R.color.black)
                val text: TextView = view.findViewById(android.R.id.message)
                text.setTextColor(resources.getColor(R.color.white))

                mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                mToast.show()
            }


        }
        mAddUserIV.setOnClickListener {
            // Adding is allowed only while fewer than 4 attendees are present. For example, 3
            // opens the add-member dialog and 4 shows the room-full toast.
            if (viewModel.attendees.value?.size!! < 4) {
                AddCallMemberFragment.newInstance()
                    .show(parentFragmentManager, "AddCallMemberFragment")
            } else {
                Toast.makeText(context, R.string.room_full_error, Toast.LENGTH_SHORT)
                    .show()
            }

        }

        callOptionsWidget.mOnOptionChangeListener = (object : CallOptions.OnOptionChangeListener {
            override fun onOptionChecked(option: CallOptions.OptionsEnum, isChecked: Boolean) {
                when (option) {
                    // Accepts an incoming call as audio; the third argument is false here and true
                    // in the camera path.
                    CallOptions.OptionsEnum.START -> {
                        viewModel.showBetaTag.value = true
                        viewModel.mService?.get()?.acceptCall(null, true, false)
                    }
                    // The end request goes to the service by intent. The task is finished 1000 ms
                    // later so the service can act on it first.
                    CallOptions.OptionsEnum.END -> {
                        CallIntent.sendCallEndFromUIToService(activity)
                        Handler().postDelayed({ activity?.finishAndRemoveTask() }, 1000)
                    }
                    // The local attendee's LiveData is updated at once so the UI shows the mute,
                    // and the service is then told to mute the microphone.
                    CallOptions.OptionsEnum.MUTE -> {
                        val localAttendee =
                            viewModel.attendees.value?.find { it.isLocalAttendee }
                        localAttendee?.isMicrophoneMute?.let { it.value = isChecked }
                        viewModel.mService?.get()?.setMicrophoneMute(isChecked)
                    }
                    CallOptions.OptionsEnum.CAM -> {
                        // The option is reset to off first. It is turned on only through the
                        // confirmation popup or by accepting as video.
                        callOptionsWidget.setOptionValue(false, CallOptions.OptionsEnum.CAM)
                        // Tapping the camera on an incoming call accepts it with video. Otherwise
                        // the network settings must allow video calling, or the feature dialog is
                        // shown instead.
                        if (viewModel.callState.value == CallState.INCOMING) {
                            viewModel.showBetaTag.value = true
                            viewModel.mService?.get()?.acceptCall(null, true, true)
                        } else if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled()) {
                            if (viewModel.callState.value == CallState.INCOMING) {
                                viewModel.mService?.get()?.acceptCall(null, true, true)
                            } else {
                                // Turning the camera on asks for confirmation first. Turning it
                                // off stops the local camera and turns the speaker off.
                                if (isChecked) {
                                    showCamOnConfirmationPopup()
                                } else {
                                    viewModel.mService?.get()?.turnLocalCamOnOff(isChecked)
                                    viewModel.mService?.get()?.setSpeaker(false, false)
                                }
                            }
                        } else {
                            DialogsUtil.showVideoFeatureDialouge(activity, true)
                        }
                    }
                    CallOptions.OptionsEnum.SPEAKER -> {
                        viewModel.mService?.get()?.setSpeaker(isChecked, true)
                    }
                    // The mirror effect is applied 500 ms after the flip, once the service has
                    // switched cameras.
                    CallOptions.OptionsEnum.CAMERA_FLIP -> {
                        viewModel.mService?.get()?.flipCamera(isChecked)
                        Handler().postDelayed({
                            cameraViews.setMirrorEffect(isChecked)
                        }, 500)
                    }
                    else -> {
                    }
                }
            }
        })

        // Each tap on the video area toggles the controls, based on the options widget's current
        // visibility.
        cameraViews.setOnClickListener(View.OnClickListener {
            hideShowOptionsOfVideoCall(callOptionsWidget.visibility)
        })
    }

    /**
     * "Yes" flips the camera, attaches the local renderer, starts the camera, sets the mirror 500
     * ms later and turns the speaker on. "No" clears the option and keeps the camera off.
     */
    internal fun showCamOnConfirmationPopup() {


        DialogsUtil.buildDialog(
                requireContext(),
                "Do you want to turn on video?",
                "",
                object : DialogsUtil.DialogButtons("Yes", "No", null) {
                    override fun onClick(dialog: DialogInterface, dialogAction: Int) {
                        // 1 is the "Yes" action; anything else keeps the camera off
                        if (dialogAction == 1) {
                            viewModel.mService?.get()?.flipCamera(true)
                            cameraViews.attachRendererToLocalCam()
                            viewModel.mService?.get()?.turnLocalCamOnOff(true)
                            Handler().postDelayed({
                                cameraViews.setMirrorEffect(true)
                            }, 500)
                            viewModel.mService?.get()?.setSpeaker(true, false)
                            dialog.dismiss()
                        } else {
                            callOptionsWidget.setOptionValue(false, CallOptions.OptionsEnum.CAM)
                            viewModel.mService?.get()?.turnLocalCamOnOff(false)

                            dialog.dismiss()
                        }
                    }
                }
        ).show()
    }

    private fun hideShowOptionsOfVideoCall(visible: Int) {
        // VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE. The toolbar and status
        // follow the options widget, so all three stay in step.
        val toVisibility = if (visible == View.VISIBLE) View.GONE else View.VISIBLE
        callOptionsWidget.visibility = toVisibility
        mToolbar.visibility = toVisibility
        callStatus.visibility = toVisibility
    }

    /**
     * Needs the root view to be a ConstraintLayout. clone copies the current constraints, so only
     * the audio views' top edge changes: it is cleared for video and pinned below toolbar2 for
     * audio.
     */
    private fun updateConstraints(isVideo: Boolean){
        view ?: return
        val constraintSet =  ConstraintSet()
        constraintSet.clone(view as ConstraintLayout)
        if(isVideo){
            constraintSet.clear(R.id.audio_views, ConstraintSet.TOP)
        }else{
            constraintSet.connect(R.id.audio_views, ConstraintSet.TOP, R.id.toolbar2, ConstraintSet.BOTTOM)
        }
        constraintSet.applyTo(view as ConstraintLayout)

    }

    /**
     * onStart runs each time the screen returns, but registrations last until onDestroy. EventBus
     * throws if a subscriber is registered twice, so each one is checked first.
     */
    override fun onStart() {
        super.onStart()
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        if(!EventBus.getDefault().isRegistered(cameraViews)){
            EventBus.getDefault().register(cameraViews)
        }
        if(!EventBus.getDefault().isRegistered(callAudioViews)){
            EventBus.getDefault().register(callAudioViews)
        }
        if(!EventBus.getDefault().isRegistered(callOptionsWidget)){
            EventBus.getDefault().register(callOptionsWidget)
        }
    }

    override fun onResume() {
        super.onResume()
        // The back button is shown only while ConvoMain reports the application in a valid state.
        if (ConvoMain.isApplicationInValidState()) {
            mBackBtnIV.visibility = View.VISIBLE
        } else {
            mBackBtnIV.visibility = View.GONE
        }
        // The camera views are refreshed 500 ms after each resume.
        Handler().postDelayed({
            cameraViews.refreshCameraViews()
        }, 500)


    }



    /**
     * Pairs with onStart. Between onStop and onDestroy, events are still delivered to the fragment
     * and widgets.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        EventBus.getDefault().unregister(cameraViews)
        EventBus.getDefault().unregister(callOptionsWidget)
        EventBus.getDefault().unregister(callAudioViews)
    }

    @Subscribe
    fun onCallStateChange(callState: CallState) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (callState == CallState.CONNECTED) {
                cameraViews.refreshCameraViews()
            }
        }, 500)
    }

}
