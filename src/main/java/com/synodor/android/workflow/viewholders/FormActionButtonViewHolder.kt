/*
 * Draws one form action button, sized by the caller for a flexbox row, and enables it according to
 * the error check of the parent's FormActionAdapter. The holder is on EventBus while its view is
 * attached, and each ValueSelected event re-runs that check after 500 ms to refresh the enabled
 * state. Clicks pass the currently bound action to the listener. The parent must be a RecyclerView
 * whose adapter is a FormActionAdapter, or the casts throw.
 */
package com.synodor.android.workflow.viewholders

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.util.StylesConfig
import com.synodor.android.workflow.FormActionAdapter
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.ValueSelected
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.button.MaterialButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FormActionButtonViewHolder(
    val mContext: Context,
    private val parentViewGroup: ViewGroup,
    private val mFormActionListener: FormActionButtonClickListener
) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.easyflow_action_btn, parentViewGroup, false)
    ) {

    private val formActionBtn: MaterialButton =
        itemView.findViewById(R.id.form_action_btn)

    /**
     * The last bound action; the click and event handlers read this field, so they follow rebinds.
     */
    private var formAction: FormElement.FormAction? = null

    init {
        // Registers at construction as well as on attach; the check avoids registering twice,
        // which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (!EventBus.getDefault().isRegistered(this@FormActionButtonViewHolder))
                    EventBus.getDefault().register(this@FormActionButtonViewHolder)
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Detached holders stop receiving ValueSelected events until they attach again.
                EventBus.getDefault().unregister(this@FormActionButtonViewHolder)
            }
        })
    }

    fun bind(formAction: FormElement.FormAction, itemWidth: Float) {
        // The caller's width is truncated, so 120.7 becomes 120 pixels.
        itemView.layoutParams =
            FlexboxLayoutManager.LayoutParams(itemWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // Asks the adapter whether the form has required-field errors; the result decides enabled
        // state below.
        val isAnyError =
            ((parentViewGroup as RecyclerView).adapter as FormActionAdapter).checkForRequiredFieldsErrorsInform()

        this.formAction = formAction

        formActionBtn.text = formAction.title

        // Stored on the action before the widget branches, so the !! reads below see a non-null
        // value.
        formAction.isAnyError = isAnyError

        StylesConfig.applyHeaderButtonsFont(formActionBtn)

        // Index 0 is enabled and index 1 is disabled; each colour array lines up with these states
        // by index.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = intArrayOf(
            ContextCompat.getColor(mContext, R.color.convo_blue),
            ContextCompat.getColor(mContext, R.color.disabled_blue_color)
        )

        val myList = ColorStateList(states, colors)

        val colorsRedButton = intArrayOf(
            ContextCompat.getColor(mContext, R.color.form_action_btn_red_color),
            ContextCompat.getColor(mContext, R.color.form_action_btn_disabled_red_color)
        )

        val myListRedButton = ColorStateList(states, colorsRedButton)

        // Only "negative" (red tint) and "positive" (blue tint) buttons are disabled while errors
        // remain.
        when (formAction.ui.widget) {
            "negative" -> {
                formActionBtn.backgroundTintList = myListRedButton
                formActionBtn.isEnabled = !formAction.isAnyError!!
            }
            "positive" -> {
                formActionBtn.backgroundTintList = myList
                formActionBtn.isEnabled = !formAction.isAnyError!!
            }
            else -> {
                // Other widgets get the blue tint and are always enabled.
                formActionBtn.backgroundTintList = myList
                formActionBtn.isEnabled = true
            }
        }

        formActionBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The field is read at click time, so the last bound action is sent.
                mFormActionListener.formActionClickListener(this@FormActionButtonViewHolder.formAction!!)
            }
        })

    }

    /**
     * Receives every ValueSelected posted on the default bus while registered, not only those of
     * this form.
     */
    @Subscribe
    fun onValueSelected(valueSelected: ValueSelected) {
        // The check runs 500 ms after the event, not at once.
        Handler().postDelayed(Runnable {
            val isAnyError =
                ((parentViewGroup as RecyclerView).adapter as FormActionAdapter).checkForRequiredFieldsErrorsInform()

            // Before any bind formAction is null; the when below then takes the else branch, so
            // the !! is reached only with a bound action.
            formAction?.isAnyError = isAnyError

            when (formAction?.ui?.widget) {
                "positive", "negative" -> {
                    // Same rule as bind: only positive and negative buttons follow the error flag.
                    formActionBtn.isEnabled = !formAction?.isAnyError!!
                }
                else -> {
                    formActionBtn.isEnabled = true
                }
            }
        }, 500)

    }

}
