/*
 * Lists a form's action buttons in a RecyclerView and validates the form before an action runs.
 * Actions and the flattened list of form elements are read once from the view model's current form
 * element at construction, so later changes to that value are not picked up. Both check methods
 * scan every element, write the outcome into each action's isAnyError flag and return it.
 */
package com.synodor.android.workflow

import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.WorkflowViewModel
import com.synodor.android.workflow.viewholders.FormActionButtonClickListener
import com.synodor.android.workflow.viewholders.FormActionButtonViewHolder

class FormActionAdapter(
    val context: Context?,
    workflowViewModel: WorkflowViewModel,
    private val mFormActionListener: FormActionButtonClickListener
) :
    RecyclerView.Adapter<FormActionButtonViewHolder>() {
    private val formActions: ArrayList<FormElement.FormAction>? =
        (workflowViewModel.formElement.value as FormElement?)?.actions
    private val formElements: List<FormElement>? =
        (workflowViewModel.formElement.value as FormElement?)?.getAllPropertiesMap()

    init {
        if (formActions != null && formActions.size > 1) {
            // sortBy reorders the ArrayList in place, and that list is the form element's own
            // actions list; lists of zero or one item are left alone.
            formActions.sortBy { it.ui.order }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FormActionButtonViewHolder {
        return FormActionButtonViewHolder(context!!, parent, mFormActionListener)
    }

    override fun getItemCount() = formActions?.size ?: 0

    override fun onBindViewHolder(holder: FormActionButtonViewHolder, position: Int) {
        val formAction = formActions!![position]
        // Buttons share the screen width evenly: on a 1080-pixel-wide display with 3 actions each
        // gets 360; the zero check only guards the division.
        holder.bind(formAction, Resources.getSystem().displayMetrics.widthPixels / if (itemCount == 0) 1f else itemCount.toFloat())
    }

    /**
     * @return true if any error exists
     */
    fun checkForRequiredFieldsErrorsInform(): Boolean {
        // True when at least one element lacks a required value; false when none does or no
        // elements were found.
        val areAllPropertiesValid = formElements?.any(FormElement::isRequiredValueNotAvailable) ?: false
       // Every action receives the same flag, so each button reflects the state of the whole form.
       formActions?.forEach { it.isAnyError = areAllPropertiesValid }
        return areAllPropertiesValid
    }

    /**
     * @return true if any error exists
     */
    fun checkForAnyValidationError(): Boolean {
        // Same pattern as the required-field check, with isValidationError as the test.
        val areAllPropertiesValid = formElements?.any(FormElement::isValidationError) ?: false
        formActions?.forEach { it.isAnyError = areAllPropertiesValid }
        return areAllPropertiesValid
    }
}
