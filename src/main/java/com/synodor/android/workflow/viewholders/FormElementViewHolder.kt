package com.synodor.android.workflow.viewholders

import com.synodor.android.workflow.models.FormElement

/**
 * Implemented by the view holders of form elements.
 */
interface FormElementViewHolder {
    /**
     * @param formElement data object of current element, containing
     * all relevant information for processing current form element.
     */
    fun bind(formElement: FormElement)

    /**
     * Sets validationError on the bound element from its current state.
     */
    fun validate()
}
