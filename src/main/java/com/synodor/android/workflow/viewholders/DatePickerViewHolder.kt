/*
 * Renders a date field in a form list. It opens a Material date picker when the text field gains
 * focus and writes the picked day back into the bound FormElement. bind stores the element in
 * itemView.tag, and every other method reads it back from there, so bind must run before any of
 * them. A confirmed pick stores the selection as a millisecond string in value, re-validates, and
 * posts a ValueSelected event on the default EventBus. validate sets the element's
 * isValidationError flag and the field's error text from blank, async and dependent-date checks.
 */
package com.synodor.android.workflow.viewholders

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.ValueSelected
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class DatePickerViewHolder(
    val mContext: Context,
    parentViewGroup: ViewGroup,private val fragmentManager: FragmentManager
) : RecyclerView.ViewHolder(
    LayoutInflater.from(mContext).inflate(R.layout.easyflow_datepicker, parentViewGroup, false)
), FormElementViewHolder {

    private val outlinedTextField: TextInputLayout = itemView.findViewById(R.id.outlinedTextField)
    private val dateTextInput: TextInputEditText = itemView.findViewById(R.id.dateTextInput)
    private val titleTv: TextView = itemView.findViewById(R.id.title_tv)
    /**
     * Built up front so the isAdded check in showDataPicker has a picker to test before the first
     * real one is shown.
     */
    private var datePicker = MaterialDatePicker.Builder.datePicker().build()

    override fun bind(formElement: FormElement) {
        itemView.tag = formElement
        outlinedTextField.startIconDrawable =
            ContextCompat.getDrawable(mContext, R.drawable.ic_calendar_grey)
        // With no key listener the text cannot be typed; it changes only through showFormattedDate
        // or the reset below.
        dateTextInput.keyListener = null
        outlinedTextField.error = null

        if (formElement.isRequired) {
            titleTv.text =
                TextUtils.concat(formElement.title, Html.fromHtml(mContext.getString(R.string.required_asterisk, "#000000")))
        } else {
            titleTv.text = formElement.title
        }
        outlinedTextField.hint = formElement.ui.placeholder
        outlinedTextField.isHintEnabled = false
        // Focus, not click, opens the picker; the picker callbacks clear focus so a later tap can
        // open it again.
        dateTextInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) showDataPicker()
        }
        dateTextInput.setOnClickListener { }
        if (formElement.value.isNotBlank()) {
            showFormattedDate()
            outlinedTextField.setStartIconTintList(ContextCompat.getColorStateList(
                mContext, R.color.form_calendar_tint_blue
            ))
        } else {
            dateTextInput.setText("")
            outlinedTextField.setStartIconTintList(ContextCompat.getColorStateList(
                mContext, R.color.form_calendar_tint_grey
            ))
        }
        readOnlyUi()
        // Runs after readOnlyUi, so it can set an error again after readOnlyUi cleared it for a
        // read-only field.
        validate()
    }

    private fun showDataPicker() {
        // A picker still attached is dismissed so only one is shown before the new one is built.
        if (datePicker.isAdded) datePicker.dismiss()
        val element = itemView.tag as FormElement
        val builder = MaterialDatePicker.Builder.datePicker()
        // value must parse as a Long, the picker's millisecond selection, to preselect the day and
        // open its month.
        if (element.value.isNotEmpty() && element.value.isNotBlank()) {
            builder.setSelection(element.value.toLong())
            builder.setCalendarConstraints(
                CalendarConstraints.Builder().setOpenAt(element.value.toLong()).build()
            )
        }
        builder.setTitleText(element.title)
        datePicker = builder.build()
        outlinedTextField.error = null
        datePicker.show(fragmentManager, element.title)
        datePicker.addOnPositiveButtonClickListener { selection ->
            val element1 = itemView.tag as FormElement
            // Clearing asyncError lets validate fall through to the dependent-date checks.
            element1.asyncError = ""
            element1.value = selection.toString()
            showFormattedDate()
            outlinedTextField.setStartIconTintList(ContextCompat.getColorStateList(
                mContext, R.color.form_calendar_tint_blue
            ))
            validate()
            dateTextInput.clearFocus()
            EventBus.getDefault()
                .post(ValueSelected(element1, selection.toString()))
        }
        // Cancel and the negative button leave value unchanged and only re-check and release
        // focus.
        datePicker.addOnCancelListener {
            validate()
            dateTextInput.clearFocus()

        }
        datePicker.addOnDismissListener { }
        datePicker.addOnNegativeButtonClickListener {
            validate()
            dateTextInput.clearFocus()
        }
    }

    private fun showFormattedDate() {
        val element = itemView.tag as FormElement
        dateTextInput.setText(element.getFormattedDate())
    }

    override fun validate() {
        val element = itemView.tag as FormElement
        // Blank text shows no error but sets isValidationError to isRequired; an async error is
        // shown without changing the flag.
        if (dateTextInput.text.toString().isBlank()) {
            outlinedTextField.error = null
            element.isValidationError = element.isRequired
        } else if (element.asyncError.isNotBlank()) {
            outlinedTextField.error = element.asyncError.uppercase(Locale.ROOT)
        } else if (dateTextInput.text.toString().isBlank() && element.isRequired) {
            outlinedTextField.error =
                mContext.getString(R.string.error_required_field).uppercase(Locale.ROOT)
            element.isValidationError = true
        } else if (!element.maximumVDep?.refData.isNullOrBlank() && !element.maximumVDep?.refValue.isNullOrBlank() && !element.value.isBlank() && element.value.toLong() < element.maximumVDep?.refValue!!.toLong()) {
            outlinedTextField.error =
                mContext.getString(
                    R.string.error_min_date_enter, element.title.uppercase(Locale.getDefault()),
                    element.maximumVDep?.titleForDependentKey?.uppercase(Locale.getDefault())
                )
                    .uppercase(Locale.ROOT)
            element.isValidationError = true
        } else if (!element.minimumVDep?.refData.isNullOrBlank() && !element.minimumVDep?.refValue.isNullOrBlank() && !element.value.isBlank() && element.value.toLong() > element.minimumVDep?.refValue!!.toLong()) {
            outlinedTextField.error =
                mContext.getString(
                    R.string.error_max_date_enter, element.title.uppercase(Locale.getDefault()),
                    element.minimumVDep?.titleForDependentKey?.uppercase(Locale.getDefault())
                )
                    .uppercase(Locale.ROOT)
            element.isValidationError = true

        } else {
            outlinedTextField.error = null
            element.isValidationError = false
        }
    }

    private fun readOnlyUi() {
        val element = itemView.tag as FormElement
        // Read-only fields get a lock icon and are disabled; otherwise the end icon is removed and
        // the field enabled, so a holder rebound from a read-only element becomes editable again.
        if (element.ui.readOnly) {
            outlinedTextField.endIconDrawable = ContextCompat.getDrawable(
                mContext, R.drawable.ic_lock_grey
            )
            outlinedTextField.isEnabled = false
            outlinedTextField.error = null
        } else {
            outlinedTextField.endIconDrawable = null
            outlinedTextField.isEnabled = true
        }
    }

}
