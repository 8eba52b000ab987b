/*
 * Shows a horizontal list of reward badges and pops up a tooltip for the badge being touched. In
 * init, XML attributes are read and the RewardBadgeAdapter is built from the stored property
 * values; after that, each forwarding property setter sends its new value to that adapter. A touch
 * listener on the list sends presses either to showToolTip or, on release, to RewardsListener.
 * showToolTip creates one RewardsTooltip the first time it is needed and reuses it, and that
 * tooltip is dismissed when the view leaves the window.
 */
package com.synodor.rewardsbadge

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RewardsBadgeView : FrameLayout {

    private var leftOffset: Float = 0f

    /**
     * While init runs, the recycler is still null, so this setter and the other forwarding setters
     * only store the value. The adapter is then built from the stored fields. After init, each
     * assignment pushes the value into the existing adapter, which is cast to RewardBadgeAdapter.
     */
    var drawableHeight: Float = 0f
        set(value) {
            field = value
            badgesRecycler?.apply {
                (this.adapter as RewardBadgeAdapter).setDrawableHeight(value)
            }
        }

    var drawableWidth = 0f
        set(value) {
            field = value
            badgesRecycler?.apply {
                (this.adapter as RewardBadgeAdapter).setDrawableWidth(value)
            }
        }

    private var badgesRecycler: RecyclerView? = null
    var listener: RewardsListener? = null

    var rewardsTooltip: RewardsTooltip? = null
    var onTouchListener: OnRewardTouchListener? = null
    /**
     * Loaded once at construction and passed to the RewardsTooltip when showToolTip first creates
     * it. Reassigning this later does not reach a tooltip that already exists.
     */
    var tootTipBgColor = ContextCompat.getDrawable(
        context, R.drawable.corner_bg
    )!!

    var toolTipArrowColor: Int = Color.GRAY

    /**
     * Time of the most recent ACTION_DOWN seen by the intercept handler; onClicked compares the
     * current time against it.
     */
    private var lastTouch = System.currentTimeMillis()

    var countBgColor: Int = Color.GRAY
        set(value) {
            field = value
            badgesRecycler?.apply {
                (this.adapter as RewardBadgeAdapter).setCountTextBgColor(value)
            }
        }

    var badgesList: ArrayList<RewardsBadge> = ArrayList()
        set(value) {
            field = value
            badgesRecycler?.apply {
                (this.adapter as RewardBadgeAdapter).setBadges(value)
            }
        }

    var maxVisibleBadges: Int = -1
        set(value) {
            field = value
            badgesRecycler?.apply {
                (this.adapter as RewardBadgeAdapter).setMacVisibleBadges(value)
            }
        }

    var countTextSize: Float = 12f
        set(value) {
            field = value
            badgesRecycler?.apply {
                (this.adapter as RewardBadgeAdapter).setCountTextSize(value)
            }
        }

    /**
     * When true, touching a badge shows its tooltip. When false, releasing over a badge calls
     * RewardsListener instead.
     */
    var EnableToolTip: Boolean = true

    /**
     * Both constructors need a non-null AttributeSet and hand all setup to init.
     */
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


    private fun init(attrs: AttributeSet, defStyle: Int) {
        // defStyle is passed as the default style attribute, so a theme can supply values that the
        // XML attributes leave unset.
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.RewardsBadgeView, defStyle, 0
        )
        leftOffset = array.getDimension(R.styleable.RewardsBadgeView_leftOffset, 0f)
        drawableHeight = array.getDimension(R.styleable.RewardsBadgeView_drawableHeight, 40f)
        drawableWidth = array.getDimension(R.styleable.RewardsBadgeView_drawableWidth, 40f)
        maxVisibleBadges = array.getInteger(R.styleable.RewardsBadgeView_maxVisibleBadges, -1)
        countTextSize = array.getDimension(R.styleable.RewardsBadgeView_countTextSize, 12f)
        array.recycle()
        // Inflating into this FrameLayout makes the recycler findable by id. The adapter is then
        // created from the values read above, while countBgColor and badgesList still hold their
        // property defaults.
        inflate(context, R.layout.rewards_badge, this)
        badgesRecycler = findViewById(R.id.badges_recycler)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        val adapter = RewardBadgeAdapter(
            context, drawableWidth, drawableHeight, maxVisibleBadges, countTextSize,
            countBgColor, badgesList
        )
        badgesRecycler?.apply {
            layoutManager = manager
            this.adapter = adapter
            addItemDecoration(BadgeItemsDecorator(leftOffset.toInt()))
        }
        //set click listener

        badgesRecycler!!.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Each event is first reported to onTouchListener as its raw action code. Returning
            // true for ACTION_DOWN and ACTION_MOVE makes the RecyclerView send the rest of the
            // gesture to onTouchEvent below.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                onTouchListener?.apply {
                    this.onBadgeTouch(e.action)
                }
                if (e.action == MotionEvent.ACTION_DOWN) {
                    lastTouch = System.currentTimeMillis()
                    // AppCompatTextView children are skipped, so only other item views open a
                    // tooltip. The child's adapter position is used as the index into badgesList.
                    val v: View? = rv.findChildViewUnder(e.x, e.y)
                    if (v != null && v !is AppCompatTextView) {
                        val index = rv.getChildAdapterPosition(v)
                        showToolTip(v, index)
                    }
                    return true
                } else return e.action == MotionEvent.ACTION_MOVE
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

                onTouchListener?.apply {
                    this.onBadgeTouch(e.action)
                }

                val v: View? = rv.findChildViewUnder(e.x, e.y)
                // With tooltips on, any event over a non-text child shows that child's tooltip and
                // ends handling. A release there therefore never reaches the click branch below.
                if (EnableToolTip && v != null && v !is AppCompatTextView) {
                    showToolTip(v, rv.getChildAdapterPosition(v))
                   return
                }
                // On release with tooltips off, a non-text child reports the first badge's
                // user_id. Otherwise a text child reports it only if onClicked holds; for example,
                // a down at 0 ms and an up at 400 ms give 400 < 1000.
                if (e.action == MotionEvent.ACTION_UP) {
                    if (!EnableToolTip && v != null && v !is AppCompatTextView)
                        listener?.apply {
                            onCountsBadgeClick(badgesList[0]?.user_id)
                        }
                    else if (onClicked() && v != null)
                        if (v is AppCompatTextView)
                            listener?.apply {
                                onCountsBadgeClick(badgesList[0]?.user_id)
                            }
                }
            }
        })
    }

    /**
     * The first touch creates the tooltip with the touched badge. Touching a different badge swaps
     * the badge and dismisses the open popup, so the following show builds content for the new
     * badge. If the same badge's popup is already showing, nothing changes.
     */
    private fun showToolTip(v: View, index: Int) {
        if (EnableToolTip) {
            if (rewardsTooltip == null) {
                rewardsTooltip =
                    RewardsTooltip(context, tootTipBgColor, this, toolTipArrowColor)
                rewardsTooltip?.parentView = this
                rewardsTooltip?.apply {
                    rewardsBadge = badgesList[index]
                }
            }
            if (rewardsTooltip?.rewardsBadge != badgesList[index]) {
                rewardsTooltip?.apply {
                    rewardsBadge = badgesList[index]
                }
                rewardsTooltip?.dismiss()
            }
            rewardsTooltip?.apply {
                if (isShowing().not()) {
                    show(v)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Closes an open popup so it does not stay on screen after this view leaves its window.
        if (rewardsTooltip?.isShowing() == true) {
            rewardsTooltip?.dismiss()
        }
        super.onDetachedFromWindow()
    }

    interface RewardsListener {
        fun onCountsBadgeClick(user_id: String?)
    }

    interface OnRewardTouchListener {
        fun onBadgeTouch(event: Int)
    }

    // True when the last touch-down happened less than a second ago.
    fun onClicked(): Boolean = if ((System.currentTimeMillis() - lastTouch) < 1000) true else false

}
