/*
 * Shows call attendees as a grid of avatar cards in a RecyclerView laid out by a
 * FlexboxLayoutManager: normally the attendees without video, and every other attendee while the
 * call is incoming. The constructor and updateAttendees filter the list and set shared sizing
 * state (card width, avatar, animation and cancel-button sizes) that each ViewHolder reads at bind
 * time. Each bind sizes the card and picks an avatar. Unless the overall call has finished, it
 * also sets the status label, avatar animation, mute icon and remove button. Changes are redrawn
 * by posting notifyDataSetChanged to the main looper, and remove taps reach the registered
 * listener with the attendee's uniqueId.
 */
package com.synodor.android.native_call.widgets

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.model.share.user.User
import com.synodor.android.native_call.models.CallAttendee
import com.synodor.android.native_call.models.CallGuestShareBase
import com.synodor.android.native_call.models.CallState
import com.google.android.flexbox.FlexboxLayoutManager

class AttendeesAudioViewAdapter(
    val mContext: Context?,
    attendees: ArrayList<CallAttendee>?,
    val thisUserId: String?,
    var mainCallState: CallState?
) : RecyclerView.Adapter<AttendeesAudioViewAdapter.ViewHolder>() {
    private var mAttendeeRemoveListener: CallAudioViews.AttendeeRemoveListener? = null
    private var mAttendees: ArrayList<CallAttendee>? = null
    /**
     * Size of the unfiltered list, including the current user; comparing it with itemCount shows
     * whether anyone was filtered out, e.g. 4 attendees with 3 shown gives 4 != 3.
     */
    private var originalAttendeesCount = 0
    /**
     * Card width in pixels, taken from the full screen width; in video mode it is -2f, which after
     * toInt() equals ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    private var itemWidth = 0f
    private var mProfileIconSize: Float? = null
    private var mAnimationSize: Float? = null
    private var mCancelButtonSize: Float? = null

    init {
        if (attendees != null) {
            originalAttendeesCount = attendees.size
            // Unlike updateAttendees, this filter ignores the call state, so video attendees are
            // left out even during an incoming call.
            mAttendees = ArrayList<CallAttendee>(attendees.filter { it.uniqueId != thisUserId && it.isVideoOn.value!!.not() })
        }
        // The starting width fits a single card: a 1080-pixel-wide screen gives about 982 pixels.
        itemWidth = Resources.getSystem().displayMetrics.widthPixels / 1.1f
        mProfileIconSize = mContext?.resources?.getDimension(R.dimen._124sdp)
        mAnimationSize = mContext?.resources?.getDimension(R.dimen._134sdp)
        mCancelButtonSize = mContext?.resources?.getDimension(R.dimen.cancel_btn)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return if (mAttendees == null) {
            0
        } else mAttendees!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount returns 0 while the list is null, so get is only reached on a non-null
        // list.
        holder.bindAttendee(mAttendees?.get(position))
    }

    fun updateAttendees(attendees: ArrayList<CallAttendee>?, isVideo: Boolean, thisUserId: String?) {
        if (attendees == null) {
            mAttendees = ArrayList()
            // Posting to the main looper lets this method be called from any thread; returning
            // here skips the resizing, so the previous sizes and width stay.
            Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
            return
        }
        originalAttendeesCount = attendees.size

        // we need to show only non video users, or all other users while the call is incoming
        mAttendees = ArrayList(attendees.filter { it.uniqueId != thisUserId && (it.isVideoOn.value!!.not() || mainCallState == CallState.INCOMING) })
        // Video sizing applies only when the call is video and no longer incoming; it runs after
        // mAttendees is replaced because it reads the new size.
        updateSizeOfImageView(isVideo && ((mainCallState == CallState.INCOMING).not()))
        // With two or more cards each gets just under half the screen so two fit per row: 1080 /
        // 2.1 ≈ 514 pixels, against 1080 / 1.1 ≈ 982 for one card.
        itemWidth = if (mAttendees!!.size >= 2) {
            Resources.getSystem().displayMetrics.widthPixels / 2.1f
        } else {
            Resources.getSystem().displayMetrics.widthPixels / 1.1f
        }
        if (isVideo && ((mainCallState == CallState.INCOMING).not())) {
            itemWidth = -2f
        }
        Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
    }

    /**
     * Counts of 1, 2 or 3 pick matching dimensions, and any other count keeps the previous avatar
     * and animation sizes; video mode then overrides all three values, including a smaller cancel
     * button.
     */
    private fun updateSizeOfImageView(isVideo: Boolean) {
        mCancelButtonSize = mContext?.resources?.getDimension(R.dimen.cancel_btn)
        when (mAttendees?.size) {
            1 -> {
                mProfileIconSize = mContext?.resources?.getDimension(R.dimen.single_attendee_image_size)
                mAnimationSize = mContext?.resources?.getDimension(R.dimen.single_attendee_anim_size)
            }
            2 -> {
                mProfileIconSize = mContext?.resources?.getDimension(R.dimen.two_attendee_image_size)
                mAnimationSize = mContext?.resources?.getDimension(R.dimen.two_attendee_anim_size)
            }
            3 -> {
                mProfileIconSize = mContext?.resources?.getDimension(R.dimen.three_attendee_image_size)
                mAnimationSize = mContext?.resources?.getDimension(R.dimen.three_attendee_anim_size)
            }
        }
        if (isVideo) {
            mProfileIconSize = mContext?.resources?.getDimension(R.dimen.video_attendee_image_size)
            mAnimationSize = mContext?.resources?.getDimension(R.dimen.video_attendee_anim_size)
            mCancelButtonSize = mContext?.resources?.getDimension(R.dimen.cancel_btn_small)
        }
    }

    fun addAttendeeRemoveListener(attendeeRemoveListener: CallAudioViews.AttendeeRemoveListener?) {
        mAttendeeRemoveListener = attendeeRemoveListener
    }

    /**
     * Every bind reads mainCallState, so all cards are redrawn.
     */
    fun setCallState(callState: CallState?) {
        mainCallState = callState
        Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
    }

    inner class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(mContext)
            .inflate(R.layout.attendee_audio_view, parent, false)
    ) {
        private val mAttendeeView: AttendeeAudioView = itemView.findViewById(R.id.attendee_view)
        fun bindAttendee(attendee: CallAttendee?) {
            // Layout params are set on every bind because holders are recycled and itemWidth may
            // have changed since the view was created.
            itemView.layoutParams = FlexboxLayoutManager.LayoutParams(itemWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            mAttendeeView.setUserImageSize(mProfileIconSize, mAnimationSize)
            mAttendeeView.setCancelButtonSize(mCancelButtonSize)
            // A User shows its own image and a CallGuestShareBase a generic avatar; for other
            // types or a null share base the view keeps whatever image it already had.
            attendee?.shareBase?.let {
                when (it) {
                    is User -> {
                        mAttendeeView.setUserImage(it)
                    }
                    is CallGuestShareBase -> {
                        mAttendeeView.setUserImage(com.synodor.android.R.drawable.ic_singleuser_avatar_color)
                    }
                    else -> {}
                }
            }
            // When the overall call is LEFT, ENDED, MISSED or REJECTED, or there is no attendee,
            // the status, remove button and mute icon are not touched and keep their previous
            // state.
            if ((mainCallState === CallState.LEFT
                        || mainCallState === CallState.ENDED
                        || mainCallState === CallState.MISSED
                        || mainCallState === CallState.REJECTED).not() && attendee != null
            ) {


                updateTextStates(attendee.callState.value)
                // Shown only when the attendee can be removed, someone was filtered out, and the
                // original list held more than two, e.g. 3 original and 2 shown gives true.
                mAttendeeView.showRemoveAttendee = (attendee.canIRemoveUser.value!!
                                                            && originalAttendeesCount != itemCount
                                                            && originalAttendeesCount > 2)
                // The mute icon is left unchanged while the call is incoming.
                if (mainCallState !== CallState.INCOMING) mAttendeeView.showMute = attendee.isMicrophoneMute.value!!
            }
            mAttendeeView.setCancelButtonTag(attendee?.uniqueId)
            // The click handler reads the attendee's uniqueId from the tag set just above and
            // casts it to String before passing it on.
            mAttendeeView.removeAttendeeButtonClickListener = (View.OnClickListener { view ->
                val tag = view.tag as String
                if (mAttendeeRemoveListener != null) mAttendeeRemoveListener!!.onAttendeeRemoved(tag)
            })
        }

        /**
         * The avatar animates while the attendee is ringing, incoming, outgoing, connecting or has
         * left, and stops for every other state.
         */
        private fun updateTextStates(callState: CallState?) {
            if (callState === CallState.RINGING
                || callState === CallState.INCOMING
                || callState === CallState.OUTGOING
                || callState === CallState.CONNECTING
                || callState === CallState.LEFT
            ) {
                mAttendeeView.startAvatarAnimation()
            } else {
                mAttendeeView.stopAvatarAnimation()
            }
            // Label visibility is set in order and later calls win: it is hidden here, shown again
            // when someone was filtered out from more than two, and then hidden by the when for
            // INCOMING and unlisted states.
            if (callState != mainCallState) {
                if (callState != null)
                    mAttendeeView.setStatsTextVisibility(View.GONE)
            } else {
                mAttendeeView.setStatsTextVisibility(View.GONE)
            }
            if (originalAttendeesCount != itemCount && originalAttendeesCount > 2)
                mAttendeeView.setStatsTextVisibility(View.VISIBLE)
            // Each listed state maps to its own string resource; unlisted states, such as
            // CONNECTED, get the empty string and a hidden label.
            when (callState) {
                CallState.OUTGOING -> {
                    mAttendeeView.setStatusText(R.string.call_outgoing)
                }
                CallState.INCOMING -> {
                    if (mainCallState === CallState.CONNECTING || mainCallState === CallState.CONNECTED) {
                        val state = CallState.CONNECTED
                    }
                    // An incoming attendee never shows a label, whatever the checks above decided.
                    mAttendeeView.setStatsTextVisibility(View.GONE)
                }
                CallState.CONNECTING -> {
                    mAttendeeView.setStatusText(R.string.call_connecting)
                }
                CallState.USER_BUSY -> {
                    mAttendeeView.setStatusText(R.string.call_user_busy)
                }
                CallState.MISSED -> {
                    mAttendeeView.setStatusText(R.string.call_missed)
                }
                CallState.REJECTED -> {
                    mAttendeeView.setStatusText(R.string.call_rejected)
                }
                CallState.RINGING -> {
                    mAttendeeView.setStatusText(R.string.call_ringing)
                }
                CallState.LEFT -> {
                    mAttendeeView.setStatusText(R.string.call_left)
                }
                else -> {
                    mAttendeeView.setStatusText(R.string.empty_string)
                    mAttendeeView.setStatsTextVisibility(View.GONE)
                }
            }
        }
    }
}
