/*
 * Shows group members as RecyclerView rows with a display name and profile image. setData supplies
 * the list and the Context that inflation and image loading need. onCreateViewHolder inflates rows
 * and keeps the last one so getListItemHeight can report a row height, while onBindViewHolder
 * chooses the image source by member status. Row taps travel through UserHolder to the
 * OnItemClickListener given to setOnItemClickListener.
 */
package com.synodor.android.ptcl_group_member_loc

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.R
import com.synodor.android.model.share.user.User
import com.synodor.android.util.DrawableUtils
import com.synodor.android.util.FontsUtil
import com.synodor.android.util.FrescoLoader
import com.synodor.android.util.ImageUtil
import com.synodor.android.util.StylesConfig
import com.synodor.android.util.UIUtils
import com.synodor.android.util.UserUtils
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

class GroupMemberAdapterMap : RecyclerView.Adapter<GroupMemberAdapterMap.UserHolder>() {
    private var memberCount: Int = 0
    var userList: List<User> = ArrayList()
    var context: Context? = null
    /**
     * Holds the most recently inflated row, which getListItemHeight measures.
     */
    var contactView: View? = null
    interface OnItemClickListener {
        fun onItemClick(itemView: List<User>?, position: Int)

        fun onItemRemove(itemView: User?, position: Int)
    }

    private var listener: OnItemClickListener? = null

    /**
     * Only swaps references and does not notify the RecyclerView, so the caller must refresh it;
     * the context must be set before rows are created, since inflation uses it.
     */
    fun setData(user: List<User>, context: Context?) {
        userList = user
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val inflater = LayoutInflater.from(context)

        // Inflate the custom layout
        val contactView =
            inflater.inflate(R.layout.group_member_in_map_search, parent, false)
        this.contactView = contactView
        // Return a new holder instance
        return UserHolder(contactView)
    }

    override fun getItemCount(): Int {
        return userList.size
    }


    /**
     * Returns the stored row's current height, or 70 dp in pixels when no row has been inflated
     * yet.
     */
    fun getListItemHeight(): Int {
        if (contactView != null) {
            return contactView!!.height
        }
        return UIUtils.dpToPx(70)
    }

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        val currentUser: User = userList[position]
        holder.userNameTV.typeface = FontsUtil.openSansReg
        StylesConfig.applyRegularLargestFont(holder.userNameTV)
        holder.userNameTV.text = currentUser.displayName ?: ""
        // Imported or invited members get a smiley drawable picked by smilyIndex instead of a
        // network image.
        if (currentUser.status == "IMPORTED" || currentUser.status == "INVITED") {
            val smiley: BitmapDrawable =
                DrawableUtils.getSmiley(context, currentUser.smilyIndex) as BitmapDrawable
            FrescoLoader.load(holder.userDpIV, null, smiley)
        } else {
            // These setters change the User object inside userList itself, copying userIdMap into
            // the user ID and marking the profile image type and version as custom before any
            // image URL is built from it.
            currentUser.setUserId(currentUser.userIdMap)
            currentUser.setProfileImageType(UserUtils.USER_PROFILE_IMAGE_TYPE_CUSTOM)
            currentUser.setProfileImageVersion(UserUtils.USER_PROFILE_IMAGE_TYPE_CUSTOM)
            val userManager =
                ConvoInstanceFactory.getInstance(context).userManager
            // A record found through userManager is preferred for the image URL and the initials
            // placeholder; otherwise the list entry, as altered above, is used.
            val user = userManager?.getUserFromId(currentUser.userIdMap)
            if (user != null) {
                FrescoLoader.setImages(
                    holder.userDpIV, UserUtils.getUserImageUrl(user, null),
                    ImageUtil.getDrawableWithNameInitials(context, user)
                )
            } else {
                FrescoLoader.setImages(
                    holder.userDpIV, UserUtils.getUserImageUrl(currentUser, null),
                    ImageUtil.getDrawableWithNameInitials(context, currentUser)
                )
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * Inner so it can reach the adapter's context, listener and userList; the image hierarchy is
     * set once per holder rather than on every bind, and userStatusIV is never changed by
     * onBindViewHolder.
     */
    inner class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userDpIV: SimpleDraweeView
        var userNameTV: TextView
        var userStatusIV: ImageView

        init {

            userDpIV = itemView.findViewById(R.id.user_dp)
            FrescoLoader.setHierarchy(
                userDpIV, null, 1,
                ScalingUtils.ScaleType.FIT_CENTER, context
            )
            userNameTV = itemView.findViewById(R.id.user_name)
            userStatusIV = itemView.findViewById(R.id.user_select)
            itemView.setOnClickListener {
                if (listener != null) {
                    // The position is read at tap time rather than captured at bind, and
                    // NO_POSITION, such as during a removal, is ignored; the listener receives the
                    // whole list plus the index.
                    val position: Int = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        listener!!.onItemClick(userList,position)
                    }
                }
            }
        }
    }
}
