/*
 * Feeds a RecyclerView with badge images and, when there are more badges than maxVisibleBadges
 * allows, one trailing cell showing how many are hidden. getItemCount and getItemViewType agree on
 * that extra position, onCreateViewHolder picks the holder by type, and onBindViewHolder sizes
 * each cell from mDrawableWidth and mDrawableHeight before loading the icon through Fresco or
 * writing the "+n" text. Each setter changes one field and calls notifyDataSetChanged, so every
 * visible cell is rebound with the new setting.
 */
package com.synodor.rewardsbadge

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

/**
 * setBadges copies into the list held here rather than keeping the caller's list.
 */
class RewardBadgeAdapter(val context: Context, private var mDrawableHeight: Float = 0f, private var mDrawableWidth: Float = 0f, private var maxVisibleBadges: Int, private var countTextSize: Float, private var countTextColor: Int, private var badgesList: ArrayList<RewardsBadge> = ArrayList()): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_BADGE = 0
        const val VIEW_TYPE_COUNT = 1
    }

    override fun getItemCount(): Int {
        // A limit of zero or less shows every badge. Example: 7 badges with a limit of 5 give 6
        // items, positions 0 to 4 as badges and position 5 as the count; 5 badges with a limit of
        // 5 give 5 items and no count cell.
        return if (maxVisibleBadges > 0 && badgesList.size > maxVisibleBadges)
            maxVisibleBadges + 1 else badgesList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Same condition as getItemCount, so the count cell is always the last position.
        return if (maxVisibleBadges > 0 && badgesList.size > maxVisibleBadges && position == maxVisibleBadges)
            VIEW_TYPE_COUNT else VIEW_TYPE_BADGE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_BADGE) {
            val badgeViewHolder = BadgeViewHolder(parent)
            // Sizes are set when a holder is created and again on each bind; a view with no layout
            // params keeps its own size.
            badgeViewHolder.badgeImageView.layoutParams?.width = mDrawableWidth.toInt()
            badgeViewHolder.badgeImageView.layoutParams?.height = mDrawableHeight.toInt()
            badgeViewHolder
        } else {
            val countViewHolder = CountViewHolder(parent)
            // The count cell is one pixel smaller than a badge in each direction
            countViewHolder.badgeTextView.layoutParams?.width = mDrawableWidth.toInt() - 1
            countViewHolder.badgeTextView.layoutParams?.height = mDrawableHeight.toInt() - 1
            countViewHolder
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CountViewHolder) {
            // With 7 badges and a limit of 5 this shows "+2".
            holder.badgeTextView.text = "+${badgesList.size - maxVisibleBadges}"
            holder.badgeTextView.textSize = countTextSize
            holder.badgeTextView.background?.let {
                // mutate() stops the colour filter from reaching other views that share this
                // background's drawable state; countTextColor tints the background, not the text.
                holder.badgeTextView.background = changeDrawableColor(it.mutate(), countTextColor)
            }
            holder.badgeTextView.layoutParams?.let {
                it.width = mDrawableWidth.toInt() - 1
                it.height = mDrawableHeight.toInt() - 1
                holder.badgeTextView.layoutParams = it
            }
        } else if (holder is BadgeViewHolder) {
            // When the count cell exists, badge positions stay below maxVisibleBadges, so this
            // index is in range.
            val item = badgesList[position]
            holder.badgeImageView.layoutParams?.let {
                it.width = mDrawableWidth.toInt()
                it.height = mDrawableHeight.toInt()
                // Reassigning the params makes the view lay out again at the new size.
                holder.badgeImageView.layoutParams = it
            }
            holder.bindImageUrl(item)
        }
    }

    fun setDrawableWidth(drawableWidth: Float) {
        mDrawableWidth = drawableWidth
        notifyDataSetChanged()
    }

    fun setDrawableHeight(drawableHeight: Float) {
        mDrawableHeight = drawableHeight
        notifyDataSetChanged()
    }

    fun setBadges(value: ArrayList<RewardsBadge>) {
        this.badgesList.clear()
        this.badgesList.addAll(value)
        notifyDataSetChanged()
    }

    /**
     * Zero or less removes the limit and the count cell.
     */
    fun setMacVisibleBadges(value: Int) {
        maxVisibleBadges = value
        notifyDataSetChanged()
    }

    fun setCountTextSize(value: Float) {
        countTextSize = value
        notifyDataSetChanged()
    }

    fun setCountTextBgColor(value: Int) {
        countTextColor = value
        notifyDataSetChanged()
    }

    fun changeDrawableColor(icon: Drawable, newColor: Int): Drawable {
        // SRC_IN keeps the drawable's shape and fills it with newColor; the drawable is changed in
        // place and also returned.
        icon.colorFilter = PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN)
        return icon
    }

    inner class BadgeViewHolder(parentViewGroup: ViewGroup): RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.rewards_badge_item, parentViewGroup, false)) {
        val badgeImageView: SimpleDraweeView = itemView.findViewById(R.id.badge_image)
        fun bindImageUrl(rewardsBadge: RewardsBadge) {
            val requestBuilder = ImageRequestBuilder
                .newBuilderWithSource( Uri.parse(rewardsBadge.iconUrl))
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .build()

            // Passing the old controller lets Fresco reuse it when a holder is rebound; animated
            // icons start playing on their own.
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(requestBuilder)
                .setOldController(badgeImageView.controller)
                .setAutoPlayAnimations(true)
                .build()

            badgeImageView.controller = controller
        }
    }

    inner class CountViewHolder(parentViewGroup: ViewGroup): RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.rewards_badge_item_count, parentViewGroup, false)) {
        /**
         * Its text and background tint are set in onBindViewHolder.
         */
        val badgeTextView: AppCompatTextView = itemView.findViewById(R.id.badge_text)
    }
}
