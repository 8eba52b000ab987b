/*
 * A compound view for one call attendee: an avatar image, a status line, optional mute and remove
 * icons, and a Lottie animation around the avatar. Every constructor runs init, which inflates the
 * child layout, binds the children, applies the two styled boolean attributes and wires the remove
 * click. After that, callers set the avatar, the status text, the sizes and the tag, and start or
 * stop the animation.
 */
package com.synodor.android.native_call.widgets

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.synodor.android.R
import com.synodor.android.model.share.user.User
import com.synodor.android.util.FrescoLoader
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

class AttendeeAudioView : ConstraintLayout {
    private lateinit var mCallAttendeeImageView: SimpleDraweeView
    /**
     * Its visibility is driven only by showRemoveAttendee, and its clicks are forwarded to
     * removeAttendeeButtonClickListener.
     */
    private lateinit var mCallRemoveAttendeeImageView: AppCompatImageView
    private lateinit var mCallMuteAttendeeImageView: AppCompatImageView
    private lateinit var mAnimationView: LottieAnimationView
    private lateinit var mCallStatusTextView : AppCompatTextView
    /**
     * This is read when a click happens, not when init runs, so it can be set or replaced at any
     * time after construction.
     */
    var removeAttendeeButtonClickListener: OnClickListener? = null
    /**
     * The setter touches a lateinit view, so it throws if it runs before init has bound the
     * children. For example, setting it true shows the mute icon, and setting it false removes the
     * icon from layout.
     */
    var showMute : Boolean = false
        set(value) {
            field = value
            mCallMuteAttendeeImageView.visibility = if(showMute) VISIBLE else GONE
        }
    var showRemoveAttendee : Boolean = false
        set(value) {
            field = value
            mCallRemoveAttendeeImageView.visibility = if(showRemoveAttendee) VISIBLE else GONE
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
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.AttendeeAudioView, defStyle, 0
        )
        // With a LayoutTransition set, the visibility changes from the setters below are animated
        // instead of instant.
        setLayoutTransition(LayoutTransition())
        inflate(context, R.layout.call_attendee_view, this)
        mCallAttendeeImageView = findViewById(R.id.call_attendee_image_view)
        mCallStatusTextView = findViewById(R.id.call_status)
        mCallRemoveAttendeeImageView = findViewById(R.id.call_remove_attendee)
        mCallMuteAttendeeImageView = findViewById(R.id.call_mute_attendee)
        mAnimationView = findViewById(R.id.animation_view)
        // Styled value 0 feeds showMute and value 1 feeds showRemoveAttendee. They are applied
        // only after findViewById, because their setters need the bound views, and an absent
        // attribute leaves the default of false with the icon's visibility untouched.
        if (a.hasValue(0)) {
            showMute = a.getBoolean(0, false)
        }
        if (a.hasValue(1)) {
            showRemoveAttendee = a.getBoolean(1, false)
        }
        mCallRemoveAttendeeImageView.setOnClickListener {
            // The clicked image view itself is passed on, so the listener can read the tag set by
            // setCancelButtonTag.
            removeAttendeeButtonClickListener?.onClick(it)
        }
        a.recycle()
    }

    fun setStatusText(resId: Int){

        mCallStatusTextView.setText(resId)
    }

    fun setStatsTextVisibility(visibility: Int){
        mCallStatusTextView.visibility = visibility

        if(visibility == View.VISIBLE) {
            mCallAttendeeImageView.alpha = 1f
        }
        else{
            mCallAttendeeImageView.alpha = 1f
        }
    }

    fun setUserImage(user : User){
        // Picks the first non-null URL in this order: profile, small, HD. If all three are null,
        // null is passed along with the default avatar drawable.
        val profileImageUrl = if (user.profileImageUrl != null) {
            user.profileImageUrl
        } else if (user.smallProfileImageUrl != null) {
            user.smallProfileImageUrl
        } else if (user.hdProfileImageUrl != null) {
            user.hdProfileImageUrl
        } else {
            null
        }
        FrescoLoader.load(
            mCallAttendeeImageView, profileImageUrl,
            context.getDrawable(R.drawable.ic_singleuser_avatar_color), 1,
            ScalingUtils.ScaleType.FIT_XY
        )
    }

    fun setUserImage(drawable : Int){
        FrescoLoader.load(
            mCallAttendeeImageView, "",
            context.getDrawable(drawable), 1,
            ScalingUtils.ScaleType.FIT_XY
        )
    }

    /**
     * Both arguments are forced with !!, so a null size throws a NullPointerException. Each view
     * is made square, with the float truncated, so 48.7f becomes 48.
     */
    fun setUserImageSize(mProfileIconSize: Float?, mAnimationSize: Float?) {
        mCallAttendeeImageView.layoutParams.height = mProfileIconSize!!.toInt()
        mCallAttendeeImageView.layoutParams.width = mProfileIconSize.toInt()
        mAnimationView.layoutParams.height = mAnimationSize?.toInt()!!
        mAnimationView.layoutParams.width = mAnimationSize!!.toInt()
    }

    fun setCancelButtonSize(cancelButtonSize: Float?) {
        mCallRemoveAttendeeImageView.layoutParams.height = cancelButtonSize!!.toInt()
        mCallRemoveAttendeeImageView.layoutParams.width = cancelButtonSize.toInt()
    }

    fun setCancelButtonTag(uniqueId : String?){
        // A null value clears the tag.
        mCallRemoveAttendeeImageView.tag = uniqueId
    }

    fun startAvatarAnimation(){
        mAnimationView.run {
            visibility
            playAnimation()
        }
    }

    fun stopAvatarAnimation(){
        mAnimationView.run {
            visibility
            cancelAnimation()
        }
    }
}
