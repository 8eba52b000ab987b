/*
 * Renders one form element as an exposed drop-down whose list shows option labels while the
 * element stores the matching option key. bind stores the element in the item view's tag first,
 * and every helper and listener reads it back from there, so after the holder is recycled they act
 * on whichever element was bound last. Picking an item, clearing unknown typed text or leaving the
 * field updates the element's value and error flags and runs validate. Changed values are
 * broadcast as ValueSelected events on the default EventBus.
 */
package com.synodor.android.workflow.viewholders

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.util.FontsUtil
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.ValueSelected
import com.google.android.material.textfield.TextInputLayout
import org.greenrobot.eventbus.EventBus

class DropDownViewHolder(val mContext: Context, parentViewGroup: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.easyflow_dropdown, parentViewGroup, false)
    ),
    FormElementViewHolder {

    private val filledExposedDropdown: AppCompatAutoCompleteTextView =
        itemView.findViewById(R.id.filled_exposed_dropdown)
    private val outlinedTextFieldExposedDropdownMenu: TextInputLayout =
        itemView.findViewById(R.id.outlinedTextFieldExposedDropdownMenu)

    private val titleTv: TextView = itemView.findViewById(R.id.title_tv)

    override fun bind(formElement: FormElement) {
        // Must come before showDropDownValue, readOnlyUi and validate, which all cast the tag back
        // to FormElement.
        itemView.tag = formElement
        if (formElement.isRequired) {
            // Formats the required-asterisk string with a black colour, parses it as HTML and
            // appends it to the title.
            val star = mContext.getString(R.string.required_asterisk, "#000000")
            titleTv.text =
                TextUtils.concat(formElement.title, Html.fromHtml(star))
        } else {
            titleTv.text = formElement.title
        }

        outlinedTextFieldExposedDropdownMenu.hint = formElement.ui.placeholder
        outlinedTextFieldExposedDropdownMenu.isHintEnabled = false
        showDropDownValue()
        outlinedTextFieldExposedDropdownMenu.error = null
        // AutoCompleteTextView asks this validator when it validates its text, for example on
        // losing focus. Only text equal to an option label passes, unless custom values are
        // allowed.
        filledExposedDropdown.validator = object : AutoCompleteTextView.Validator {
            override fun isValid(text: CharSequence?): Boolean {
                val formElement =
                    itemView.tag as FormElement
                return if (formElement.ui.customValueAllowed) {
                    return true
                } else {

                    val values = formElement.options.map { o -> o.value }
                    values.contains(text.toString())
                }
            }

            // Any text that is not a label is wiped: the value becomes "", and listeners get an
            // empty selection.
            override fun fixText(invalidText: CharSequence?): CharSequence {

                val formElement =
                    itemView.tag as FormElement

                formElement.value = ""
                this@DropDownViewHolder.validate()

                EventBus.getDefault().post(ValueSelected(formElement, ""))
                return ""
            }
        }

        // The popup lists labels, not keys; the click listener maps the label back to its option.
        val options = formElement.options.map { o -> o.value }
        val adapter = ArrayAdapter(
            this.mContext,
            R.layout.easyflow_dropdown_menu_popup_item,
            options
        )
        filledExposedDropdown.setAdapter(adapter)

        filledExposedDropdown.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Clears any shown or server-side error while the user edits, so the next blur
                    // validates from scratch.
                    outlinedTextFieldExposedDropdownMenu.error = null
                    (itemView.tag as? FormElement)?.asyncError = ""
                }else{
                    this@DropDownViewHolder.validate()
                }
            }
        filledExposedDropdown.onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                val formElement =
                    itemView.tag as FormElement
                val selectedText = parent.getItemAtPosition(position).toString()
                // Labels are matched back to options; with options (k1,"Red") and (k2,"Blue"),
                // tapping "Blue" stores "k2". With duplicate labels the first option wins, and a
                // label with no option throws.
                val selectedValue = formElement.options.first { o -> o.value == selectedText }
                formElement.asyncError = ""
                formElement.value = selectedValue.key
                this@DropDownViewHolder.validate()
                EventBus.getDefault().post(ValueSelected(formElement, selectedValue.key))
            }

        readOnlyUi()
        validate()

    }

    /**
     * With a blank value the default option's label is shown and the default is written into the
     * value. Otherwise the label of the option whose key equals the value is shown. Text is left
     * empty when no option matches.
     */
    private fun showDropDownValue() {
        val formElement =
            itemView.tag as FormElement

        if (formElement.value.isBlank()) {
            val o: FormElement.Option? =
                formElement.options.find { op -> op.key == formElement.default }
            if (null != o) {
                filledExposedDropdown.setText(o.value)
                filledExposedDropdown.typeface = FontsUtil.openSansReg
            } else {
                filledExposedDropdown.setText("")
            }
            formElement.value = formElement.default.toString()
        } else {
            val o: FormElement.Option? =
                formElement.options.find { op -> op.key == formElement.value }
            if (null != o) {
                filledExposedDropdown.setText(o.value)
            } else {
                filledExposedDropdown.setText("")
            }
        }

    }

    override fun validate() {
        val formElement =
            itemView.tag as FormElement

        // Blank text shows no message, but a required element is still flagged as a validation
        // error.
        if (filledExposedDropdown.text.toString().isBlank()) {
            outlinedTextFieldExposedDropdownMenu.error = null
            formElement.isValidationError = formElement.isRequired

        } else {
            // A server-side error takes precedence and is shown upper-cased; the validation flag
            // is left as it was.
            if (formElement.asyncError.isNotBlank()){
                outlinedTextFieldExposedDropdownMenu.error = formElement.asyncError.uppercase()
            }else{
                if (filledExposedDropdown.text.toString().isBlank() && formElement.isRequired) {
                    outlinedTextFieldExposedDropdownMenu.error =
                        mContext.getString(R.string.error_required_field).uppercase()
                    formElement.isValidationError = true
                } else {
                    outlinedTextFieldExposedDropdownMenu.error = null
                    formElement.isValidationError = false
                }
            }

        }
    }

    private fun readOnlyUi() {
        val formElement =
            itemView.tag as FormElement
        if (formElement.ui.readOnly) {

            // Read-only fields get a lock icon and are disabled, so the list cannot be opened.
            outlinedTextFieldExposedDropdownMenu.endIconMode =
                TextInputLayout.END_ICON_CUSTOM
            outlinedTextFieldExposedDropdownMenu.endIconDrawable =
                ContextCompat
                    .getDrawable(mContext, R.drawable.ic_lock_grey)
            outlinedTextFieldExposedDropdownMenu.isEnabled = false
            outlinedTextFieldExposedDropdownMenu.error = null
        } else {
            // The custom drawable is cleared before switching back to the drop-down icon mode.
            outlinedTextFieldExposedDropdownMenu.endIconDrawable =
                null
            outlinedTextFieldExposedDropdownMenu.endIconMode =
                TextInputLayout.END_ICON_DROPDOWN_MENU
            outlinedTextFieldExposedDropdownMenu.isEnabled = true
        }
    }

}
