/*
 * Keeps one Google Map marker in sync with a user by drawing a small inflated layout, a profile
 * picture plus a status background, into a bitmap used as the marker icon. The layout is inflated
 * and measured offscreen once, at construction. Two LiveData fields act as inputs: position moves
 * the marker, and userStatus changes the user's status and redraws the icon. The picture starts as
 * a rounded initials bitmap and is replaced when a Fresco download succeeds, after which the icon
 * is redrawn again.
 */
package com.synodor.android.ptcl_group_member_loc

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.R
import com.synodor.android.model.share.user.User
import com.synodor.android.util.BitmapUtil
import com.synodor.android.util.ImageUtil
import com.synodor.android.util.Log
import com.synodor.android.util.UserUtils
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class MapUserMarker(
    val user: User,
    val userMarker: Marker,
    val position: MutableLiveData<LatLng>,
    val context: Context,
    thisUserIsSelected: Boolean,
    var zindex: Int
) {


    /**
     * Inflated with no parent, so it never enters a window and is only drawn by hand into a
     * bitmap.
     */
    private val inflatedView: View = context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        .let {
            val layoutInflater = it as LayoutInflater
            layoutInflater.inflate(R.layout.map_user_dp_view, null)
        }
    private val userImageView = inflatedView.findViewById<ImageView>(R.id.user_dp_map)
    private val userStatusRl = inflatedView.findViewById<RelativeLayout>(R.id.user_status_rl)
    private val roundCardView = inflatedView.findViewById<CardView>(R.id.roundCardView)


    /**
     * Replaced with user.status in init before its observer is registered.
     */
    var userStatus = MutableLiveData<String>("")

    init {
        if (thisUserIsSelected)
            selectedUserMarker()
        val displayMetrics = Resources.getSystem().displayMetrics
        // Screen pixel counts passed as raw measure specs carry no mode bits, so they act as
        // UNSPECIFIED and the view measures to its content size, which then sets the icon bitmap
        // size.
        inflatedView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        inflatedView.layout(
            0,
            0,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels
        );
        userMarker.tag = user
        userStatus.value = user.status
        // Because position already holds a value, observeForever calls onChanged at once, so
        // user.coordinates is set during construction; a null value would throw.
        this.position.observeForever(object : Observer<LatLng> {
            override fun onChanged(t: LatLng?) {
                userMarker.position = t!!
                user.coordinates = t
            }
        })
        // Also fires immediately with the value set just above, giving a first icon draw before
        // the image load starts.
        this.userStatus.observeForever(object : Observer<String> {
            override fun onChanged(t: String?) {
                user.status = t
                displayXmlViewAsMarker()
            }
        })
        loadUserImage()
        displayXmlViewAsMarker()
    }

    private fun selectedUserMarker() {
    }


    private fun loadUserImage() {
        user.userId = user.userIdMap;
        user.setProfileImageType(UserUtils.USER_PROFILE_IMAGE_TYPE_CUSTOM);
        user.setProfileImageVersion(UserUtils.USER_PROFILE_IMAGE_TYPE_CUSTOM);

        var convoInstance = ConvoInstanceFactory.getInstance(context);


        // A record from the user manager, when found, takes priority over this user for the image
        // URL.
        var enhUserItem = convoInstance.userManager?.getUserFromId(user?.userIdMap)
        var userImageUrl = UserUtils.getUserImageUrl(user, null, false);

        if (enhUserItem != null) {
            userImageUrl = UserUtils.getUserImageUrl(enhUserItem, null, false);
        }

        if (userImageUrl == null) {
            var bit =
                ImageUtil.getBitmapWithNameInitials(context, user);
            var roundedBit = BitmapUtil.getRoundBitmap(context, bit)
            userImageView.setImageBitmap(roundedBit)
            displayXmlViewAsMarker()
        } else {
            // The initials image is shown while the download runs, and stays if it fails.
            var bit =
                ImageUtil.getBitmapWithNameInitials(context, user);
            var roundedBit = BitmapUtil.getRoundBitmap(context, bit)
            userImageView.setImageBitmap(roundedBit)


            val imageRequest: ImageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(userImageUrl))
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL).build()
            val imagePipeline: ImagePipeline = Fresco.getImagePipeline()
            val source = imagePipeline.fetchDecodedImage(imageRequest, this)
            source.subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    // Only a finished source is used, so intermediate results of a progressive
                    // load are ignored.
                    if (source.isFinished) {
                        if (bitmap != null) {
                            Log.d("Bitmap", "has come")
                            userImageView.setImageBitmap(
                                BitmapUtil.getRoundBitmap(
                                    context,
                                    bitmap
                                )
                            )
                            source.close()
                            // CallerThreadExecutor runs this callback on whichever thread
                            // delivered the result, so the icon redraw is posted to the main
                            // looper.
                            Handler(Looper.getMainLooper()).post { displayXmlViewAsMarker() }
                        }
                    }
                }

                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage?>?>) {
                    dataSource.close()
                }
            }, CallerThreadExecutor.getInstance())

        }
    }


    /**
     * Each call allocates a new ARGB_8888 bitmap of the measured size and sets it as the icon;
     * toggleStatus runs first so the drawn background matches the current status.
     */
    internal fun displayXmlViewAsMarker() {
        toggleStatus()
        var bit: Bitmap = Bitmap.createBitmap(
            inflatedView.measuredWidth, inflatedView.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas: Canvas = Canvas(bit)
        inflatedView.draw(canvas)
        userMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bit))
    }

    fun toggleStatus() {
        // Checks run in order, so a user matching several predicates gets the first colour; no
        // match falls back to grey, as for inactive.
        if (user.isActiveUser()) {
            userStatusRl.setBackgroundResource(R.drawable.ic_location_green)
        } else if (user.isInActiveUser()) {
            userStatusRl.setBackgroundResource(R.drawable.ic_location_grey)

        } else if (user.isOnTheMove()) {
            userStatusRl.setBackgroundResource(R.drawable.ic_location_blue)

        } else
            userStatusRl.setBackgroundResource(R.drawable.ic_location_grey)


    }
}
