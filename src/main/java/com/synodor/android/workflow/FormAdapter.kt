/*
 * Shows one form element's children as RecyclerView rows, one row per child. The construction step
 * picks the child list: a checklist array supplies its items, and anything else supplies its
 * properties map, sorted by ui.order. For each position, getItemViewType turns the child's type
 * and widget into a view type constant. onCreateViewHolder picks a holder for that constant, and
 * onBindViewHolder passes it the child at that position. findIndexOfFormElement finds a row's
 * position by key.
 */
package com.synodor.android.workflow

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.viewholders.CheckBoxViewHolder
import com.synodor.android.workflow.viewholders.CheckListViewHolder
import com.synodor.android.workflow.viewholders.DatePickerViewHolder
import com.synodor.android.workflow.viewholders.DividerViewHolder
import com.synodor.android.workflow.viewholders.DropDownViewHolder
import com.synodor.android.workflow.viewholders.FileUploadViewHolder
import com.synodor.android.workflow.viewholders.FormElementViewHolder
import com.synodor.android.workflow.viewholders.LocationViewHolder
import com.synodor.android.workflow.viewholders.TextInputLayoutViewHolder

class FormAdapter(val context: Context?, val formElement: FormElement?, private val fragmentManager: FragmentManager, private val noteId: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var isKeyboardRuleApplied = false

    companion object {
        const val TYPE_TEXT_INPUT = 0
        const val TYPE_DROP_DOWN = 1
        const val TYPE_DATE_PICKER = 2
        const val TYPE_PLACEHOLDER = 3
        const val TYPE_LOCATION = 4
        const val TYPE_DIVIDER = 5
        const val TYPE_FILE_UPLOAD = 6
        const val TYPE_CHECKBOX = 7
        const val TYPE_ARRAY = 8

    }


    /**
     * Null when formElement is null, so getItemCount returns 0 and formElement(position) is never
     * reached.
     */
    private val formElements= when {
        formElement?.type == "array" && formElement.ui.widget == "checklist"-> formElement.getAllItems()
        else -> formElement?.getAllPropertiesMap()
    }

    init {
            // sortBy is stable, so children with equal ui.order keep their source order; lists of
            // zero or one need no sort.
            if (formElements!=null && formElements.size>1) {
                    formElements.sortBy {
                        it.ui.order
                    }
            }
    }


    override fun getItemViewType(position: Int): Int {

        // The array checks come before the widget switch because "checklist" has no case there.
        // Without this check, a checklist would fall to super.getItemViewType, which returns 0,
        // the same as TYPE_TEXT_INPUT.
        if(formElement(position).type == "array" &&formElement(position).ui.widget == "checklist" ){
            return TYPE_ARRAY
        }
        if (formElement(position).type== "array" && formElement(position).ui.widget=="fileupload"){
            return TYPE_FILE_UPLOAD
        }
        return when (formElement(position).ui.widget) {
            "text" -> TYPE_TEXT_INPUT
            "number" -> TYPE_TEXT_INPUT
            "dropdown" -> TYPE_DROP_DOWN
            "datepicker" -> TYPE_DATE_PICKER
            "placeholder" -> TYPE_PLACEHOLDER
            "textarea" -> TYPE_TEXT_INPUT
            "location" -> TYPE_LOCATION
            "divider" -> TYPE_DIVIDER
            "checkbox" -> TYPE_CHECKBOX
            else -> super.getItemViewType(position)
        }

    }

    /**
     * TYPE_PLACEHOLDER has no branch and falls through to the text input holder, as do unknown
     * widgets. context!! throws if the adapter was built with a null context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TEXT_INPUT -> {
                TextInputLayoutViewHolder(context!!, parent)
            }
            TYPE_DROP_DOWN -> {
                DropDownViewHolder(context!!, parent)
            }
            TYPE_DATE_PICKER -> {
                DatePickerViewHolder(context!!, parent, fragmentManager)
            }
            TYPE_LOCATION -> {
                LocationViewHolder(context!! ,parent)
            }
            TYPE_DIVIDER -> {
                DividerViewHolder(context!!, parent)
            }
            TYPE_FILE_UPLOAD ->{
                FileUploadViewHolder(context!! ,parent ,noteId)
            }
            TYPE_CHECKBOX->{
                CheckBoxViewHolder(context!!,parent)
            }
            TYPE_ARRAY->{
                CheckListViewHolder(context!!,parent,noteId)
            }
            else -> {
                TextInputLayoutViewHolder(context!!, parent)
            }
        }
    }

    override fun getItemCount(): Int {
        return formElements?.size ?: 0
    }

    /**
     * A holder that does not implement FormElementViewHolder is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FormElementViewHolder) {
            holder.bind(formElement(position))
        }
    }

    private fun formElement(position: Int): FormElement {
        return formElements!![position]
    }

    /**
     * Matches by key and returns the first hit: for keys [a, b, c], looking up b gives 1. It gives
     * -1 when nothing matches or the list is null.
     */
    fun findIndexOfFormElement(formElement: FormElement): Int{
        val index = -1
        if (formElements!=null){
            formElements.forEachIndexed { ind, ele->
                if (ele.key == formElement.key){
                    return ind
                }
            }
        }
        return index
    }

}
