/*
 * Shows call options as toggle buttons in a Flexbox layout, each about a third of the screen wide.
 * bind copies each model's background, checked and enabled state onto its button. A user toggle is
 * forwarded to mOnOptionChangeListener, and changeOptionState pushes outside state changes back
 * into the list and redraws that row. Mute toggles are throttled, and each forwarded toggle locks
 * its button for 1.5 seconds.
 */
package com.synodor.android.native_call.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.google.android.flexbox.FlexboxLayoutManager

class CallOptionsAdapter(
    val mContext: Context,
    var mOnOptionChangeListener: CallOptions.OnOptionChangeListener?,
) : RecyclerView.Adapter<CallOptionsAdapter.CallOptionsVH>() {

    val optionsList = ArrayList<CallOptions.Options>()
    private var lastClickActionTime: Long = 0
    /**
     * Fixed at creation from the full display width: on a 1080 px screen this is 1080 / 3.1 ≈ 348
     * px, so three items fit on a row.
     */
    val itemWidth = Resources.getSystem().displayMetrics.widthPixels / 3.1f

    inner class CallOptionsVH(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(mContext).inflate(
            R.layout.call_option_item,
            parent,
            false
        )
    ) {

        val callOptionToggleBtn: AppCompatToggleButton

        init {
            val params = FlexboxLayoutManager.LayoutParams(itemWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            itemView.layoutParams = params

            callOptionToggleBtn =
                itemView.findViewById(R.id.call_option_toggle_btn)
        }

        fun bind(option: CallOptions.Options) {
            callOptionToggleBtn.tag = option
            callOptionToggleBtn.setBackgroundResource(option.background)
            // Disabled before isChecked is set, so the listener left from an earlier bind of this
            // recycled holder sees a disabled button and ignores the change; the real enabled
            // state is applied at the end.
            callOptionToggleBtn.isEnabled = false
            callOptionToggleBtn.isChecked = option.isChecked
            callOptionToggleBtn.setOnCheckedChangeListener { button, isChecked ->
                if (button.isEnabled) {
                    if (((button.tag as CallOptions.Options).option == CallOptions.OptionsEnum.MUTE)) {
                        if (!muteClickedtime()) {
                            // ignore mute clicks within 800ms of the previous one
                            callOptionToggleBtn.isChecked = option.isChecked
                            return@setOnCheckedChangeListener
                        }
                    }
                    // Locks the button against further toggles until the delayed post re-enables
                    // it 1500 ms later.
                    button.isEnabled = false
                    mOnOptionChangeListener?.onOptionChecked((button.tag as CallOptions.Options).option, isChecked)
                    button.postDelayed({
                        button.isEnabled = true
                    }, 1500)
                }
            }
            callOptionToggleBtn.isEnabled = option.isEnabled
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallOptionsVH {
        return CallOptionsVH(parent)
    }

    override fun getItemCount(): Int {
        return optionsList.size
    }

    override fun getItemId(position: Int): Long {
        return optionsList[position].background.toLong()
    }

    override fun onBindViewHolder(holder: CallOptionsVH, position: Int) {
        val option = optionsList[position]
        holder.bind(option)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(optionsList: ArrayList<CallOptions.Options>) {
        // The adapter keeps its own copy, so later changes to the caller's list are not shown;
        // only the refresh is posted to the main thread.
        this.optionsList.clear()
        this.optionsList.addAll(optionsList)
        Handler(Looper.getMainLooper()).post {
            notifyDataSetChanged()
        }
    }

    fun changeOptionState(value: Boolean?, callOptions: CallOptions.OptionsEnum) {
        optionsList.find {
            it.option == callOptions
        }?.let {
            // A null value counts as unchecked, and only the first option with a matching enum is
            // updated.
            it.isChecked = value == true
            val index = optionsList.indexOf(it)
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * To prevent mute click action spam
     */
    fun muteClickedtime() : Boolean {
        val actionTime = System.currentTimeMillis()
        // The timestamp moves only on accepted clicks: with clicks at 1000, 1500 and 1900 ms, the
        // second is rejected (500 ms) and the third is accepted (900 ms after the first).
        if (actionTime - lastClickActionTime < 800) {
            return false
        }
        lastClickActionTime = actionTime
        return true
    }
}
