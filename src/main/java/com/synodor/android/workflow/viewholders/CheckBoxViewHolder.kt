/*
 * Shows one form element as a checkbox row and writes the user's choice back into that element.
 * bind stores the element in itemView.tag, which every other method reads back. It then sets the
 * label, attaches the change listener, and only after that calls setValue and readOnlyState.
 * Because the listener is already attached, setValue can fire it when it changes the checked
 * state, which updates the value, revalidates and posts ValueSelected on the default EventBus.
 */
package com.synodor.android.workflow.viewholders

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.ValueSelected
import com.google.android.material.checkbox.MaterialCheckBox
import org.greenrobot.eventbus.EventBus

class CheckBoxViewHolder(val mContext: Context, parentViewGroup: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(
            mContext
        ).inflate(R.layout.easyflow_checkbox, parentViewGroup, false)
    ), FormElementViewHolder {

    private var easyFlowCheckbox: MaterialCheckBox =
        itemView.findViewById(R.id.easy_flow_checkbox)

    override fun bind(formElement: FormElement) {
        // The tag, not the bind argument, is the source of the element, so a recycled holder's
        // listener always acts on the element bound last.
        itemView.tag = formElement


        easyFlowCheckbox.text = if (formElement.isRequired) {
            TextUtils.concat(
                formElement.title,
                Html.fromHtml(mContext.getString(R.string.required_asterisk, "#000000"))
            )
        } else {
            formElement.title
        }

        // Attached before setValue so that applying a default also records and announces the
        // value.
        easyFlowCheckbox.setOnCheckedChangeListener { _, isChecked ->
            val element = itemView.tag as FormElement
            // An unchecked box is stored as an empty string, which a checklist leaves out, but as
            // "false" when it has a default, so that setValue does not apply the default again.
            element.value = if (isChecked || (element.default != null && element.default.toString().isNotEmpty())) isChecked.toString() else ""
            // Runs before the post so that subscribers see the updated isValidationError.
            validate()
            EventBus.getDefault().post(ValueSelected(element, element.value))
        }

        setValue()
        readOnlyState()

    }

    private fun setValue() {
        val checkboxElement = itemView.tag as FormElement
        // Example: value "" with default true gives value "true" and a checked box. Value "false"
        // stays unchecked whatever the default, since only a blank value takes the default.
        if (checkboxElement.value.isBlank() && checkboxElement.default != null && checkboxElement.default.toString().isNotEmpty()) {
            checkboxElement.value = checkboxElement.default.toString()
            easyFlowCheckbox.isChecked = checkboxElement.value.toBoolean()
        } else {
            // toBoolean yields true only for "true", ignoring case, so blank or other text leaves
            // the box unchecked.
            easyFlowCheckbox.isChecked = checkboxElement.value.toBoolean()
        }

    }

    private fun readOnlyState() {
        val checkboxElement = itemView.tag as FormElement
        easyFlowCheckbox.isEnabled = !checkboxElement.ui.readOnly
    }

    override fun validate() {
        val element = itemView.tag as FormElement
        if (easyFlowCheckbox.isChecked) {
            element.isValidationError = false
        } else {
            // An unchecked box is an error only when the element is required.
            element.isValidationError = element.isRequired
        }

    }
}
