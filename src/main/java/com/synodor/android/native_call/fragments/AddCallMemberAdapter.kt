/*
 * Shows a list of users that can be added to a call, with avatar, name and presence, and lets taps
 * select or deselect them up to four call members. setData supplies the list, the context and the
 * current member count, and it must run before rows are created, because onCreateViewHolder and
 * the ViewHolder init use that context. A row tap goes through the ViewHolder's click listener,
 * which updates selectedUserList and memberCount, tells the listener, and redraws every row.
 * onBindViewHolder then reads selectedUserList to show the check mark and calls toggleStatus to
 * pick the presence row.
 */
package com.synodor.android.native_call.fragments

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.synodor.android.R
import com.synodor.android.model.share.user.User
import com.synodor.android.ui.binders.ChatUserBinder
import com.synodor.android.util.DrawableUtils
import com.synodor.android.util.FontsUtil
import com.synodor.android.util.FrescoLoader
import com.synodor.android.util.ImageUtil
import com.synodor.android.util.StylesConfig
import com.synodor.android.util.UserUtils
import com.synodor.xmpp.chat.model.UserPresence
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView

class AddCallMemberAdapter : RecyclerView.Adapter<AddCallMemberAdapter.ViewHolder>() {
    /**
     * Positions from the RecyclerView index straight into this list, so it and getItemCount must
     * always describe the same data.
     */
    private var userList: List<User> = emptyList()
    var context: Context? = null
    /**
     * Users picked in this adapter. setData does not clear it, and contains/remove match entries
     * by User equality.
     */
    private val selectedUserList: MutableList<User> = emptyList<User>().toMutableList()
    /**
     * Counts the call's members, starting from the value given to setData and moving by one with
     * each selection change. For example, if setData passes 2, two selections bring it to 4, and a
     * third tap only shows the room-full toast.
     */
    private var memberCount = 0
    /**
     * Only stores the values and does not refresh any rows, so the list redraws on the next notify
     * call.
     */
    fun setData(user: List<User>, context: Context?, memberCount: Int) {
        this.userList = user
        this.context = context
        this.memberCount = memberCount
    }

    private var listener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.invites_users_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = userList[position]
        holder.userNameTV.typeface = FontsUtil.openSansReg
        StylesConfig.applyRegularLargestFont(holder.userNameTV)
        user.displayName?.let {
            holder.userNameTV.text = it
        }
        val status: String = user.status
        // Imported or invited users get a smiley picked by smilyIndex instead of a remote image.
        // The result is cast to BitmapDrawable.
        if ("IMPORTED" == status || "INVITED" == status) {
            val smiley = DrawableUtils.getSmiley(context, user.smilyIndex) as BitmapDrawable
            FrescoLoader.load(holder.userDpIV, null, smiley)
        } else {
            // Loads the user's image URL and passes a drawable built from the name initials.
            FrescoLoader.setImages(holder.userDpIV, UserUtils.getUserImageUrl(user, null),
                ImageUtil.getDrawableWithNameInitials(context, user))
        }
        // Holders are reused, so both branches must set visibility. The tag joins the userId with
        // the state, so user 42 gets "42visible" or "42gone".
        if (selectedUserList.contains(user)) {
            holder.userSelectIV.visibility = View.VISIBLE
            holder.userSelectIV.tag = user.userId.toString() + "visible"
            holder.userSelectIV.isClickable = true
        } else {
            holder.userSelectIV.visibility = View.GONE
            holder.userSelectIV.tag = user.userId.toString() + "gone"
        }
        toggleStatus(user, holder)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    /**
     * Picks one of three presence displays: the mobile row with an optional last-ping time, a
     * status shape drawn from presenceStatus, or nothing for imported and invited users.
     */
    private fun toggleStatus(user: User, holder: ViewHolder) {
        val presenceStatus = user.presenceStatus
        if ("IMPORTED" != user.status && "INVITED" != user.status) {
            // The mobile row shows when the device is mobile and presence is not OFFLINE, or when
            // presence is OFFLINE and the user has a mobile.
            if (user.device === UserPresence.Device.mobile && user.presenceStatus != UserPresence.OFFLINE || user.presenceStatus == UserPresence.OFFLINE && user.hasMobile()) {
                holder.userMobileStatusLayout.visibility = View.VISIBLE
                holder.userStatusLayout.visibility = View.GONE
                val lastPingTime = user.lastPingTime
                // The last-ping time is hidden when presence is ONLINE or no ping time is recorded.
                if (user.presenceStatus != UserPresence.ONLINE && lastPingTime != null && lastPingTime.isNotEmpty()) {
                    holder.userMobileStatusTV.visibility = View.VISIBLE
                    holder.userMobileStatusTV.text =
                        ChatUserBinder.shortStringFromDate(lastPingTime, context)
                } else {
                    holder.userMobileStatusTV.visibility = View.GONE
                }
            } else {
                holder.userMobileStatusLayout.visibility = View.GONE
                holder.userStatusLayout.visibility = View.VISIBLE
                holder.userStatusIV.setImageDrawable(
                    DrawableUtils.getStatusShape(
                        context, presenceStatus,
                        0
                    )
                )
            }
        } else {
            // Imported and invited users show no presence at all.
            holder.userMobileStatusLayout.visibility = View.GONE
            holder.userStatusLayout.visibility = View.GONE
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userDpIV: SimpleDraweeView
        var userNameTV: TextView
        var userSelectIV: ImageView
        var userStatusLayout: View
        var userMobileStatusLayout: LinearLayout
        var userMobileStatusIcon: ImageView
        var userMobileStatusTV: TextView
        var userStatusIV: ImageView

        init {
            userDpIV = itemView.findViewById(R.id.user_dp)
            FrescoLoader.setHierarchy(
                userDpIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER,
                context
            )
            userNameTV = itemView.findViewById(R.id.user_name)
            userSelectIV = itemView.findViewById(R.id.user_select)
            userStatusLayout = itemView.findViewById(R.id.user_status_container)
            userMobileStatusLayout =
                itemView.findViewById(R.id.user_mobile_status_container)
            userMobileStatusIcon =
                itemView.findViewById(R.id.user_mobile_status_iv)
            userMobileStatusIcon.isSelected = true
            userMobileStatusTV = itemView.findViewById(R.id.user_mobile_status_time)
            userMobileStatusTV.typeface = FontsUtil.openSansReg
            userStatusIV = itemView.findViewById(R.id.user_status)
            userMobileStatusTV.typeface = FontsUtil.openSansReg
            // A tap on the check icon is passed on to the row, so both places toggle selection the
            // same way.
            userSelectIV.setOnClickListener { itemView.callOnClick() }
            // Taps do nothing until setOnItemClickListener has set a listener.
            itemView.setOnClickListener {
                if (listener != null) {
                    // adapterPosition is NO_POSITION while the holder is not tied to an item, for
                    // example while an update is still waiting for layout. Such taps are ignored.
                    val position = adapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        if (selectedUserList.contains(
                                userList[position]
                            )
                        ) {
                            // Deselecting is always allowed. The listener gets the removed user,
                            // and memberCount drops by one.
                            selectedUserList.remove(
                                userList[position]
                            )
                            listener!!.onItemRemove(
                                userList[position],
                                position
                            )
                            memberCount -= 1
                            // notifyDataSetChanged rebinds every row, because the check mark of
                            // each row depends on selectedUserList.
                            notifyDataSetChanged()
                        } else {
                            // the call room holds at most 4 members
                            if(memberCount < 4){
                                selectedUserList.add(userList[position])
                                // The listener gets the adapter's own selectedUserList, not a copy
                                // and not the single user who was tapped.
                                listener!!.onItemClick(selectedUserList, position)
                                memberCount += 1
                                notifyDataSetChanged()
                            }else{
                                // When the count has reached 4, nothing is selected and no
                                // callback runs. Only the toast appears.
                                Toast.makeText(context,R.string.room_full_error,Toast.LENGTH_SHORT).show()
                            }

                        }
                    }
                }
            }
            StylesConfig.applyMiniLightStyle(userMobileStatusTV)
        }
    }

    /**
     * onItemClick reports the whole current selection after an add. onItemRemove reports only the
     * user who was removed.
     */
    interface OnItemClickListener {
        fun onItemClick(itemView: List<User>, position: Int)
        fun onItemRemove(itemView: User, position: Int)
    }
}
