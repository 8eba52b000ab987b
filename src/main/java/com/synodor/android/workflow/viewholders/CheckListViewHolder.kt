/*
 * Shows a checklist element as a title above a nested vertical list whose rows come from a
 * FormAdapter built for that element and noteId. The constructor sets up the nested list's layout
 * and its view pool once. Each bind then swaps in a fresh adapter for the newly bound element.
 * validate is empty, so this holder never changes isValidationError itself.
 */
package com.synodor.android.workflow.viewholders

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.ConvoMain
import com.synodor.android.R
import com.synodor.android.workflow.FormAdapter
import com.synodor.android.workflow.models.FormElement

class CheckListViewHolder(
    val mContext: Context,
    parentViewGroup: ViewGroup,
    val noteId: String
) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(
            mContext
        ).inflate(R.layout.easyflow_checklist, parentViewGroup, false)
    ), FormElementViewHolder {

    private val easyFlowChecklistRV: RecyclerView = itemView.findViewById(R.id.easy_flow_checklist_rv)
    private val titleTv: TextView = itemView.findViewById(R.id.title_tv)


    /**
     * Runs once per holder, so pool limits persist across every adapter swapped in later.
     */
    init {
        easyFlowChecklistRV.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        limitFormAdapterItemsRecycling()
    }

    override fun bind(formElement: FormElement) {
        itemView.tag = formElement
        // A required title gets the asterisk string formatted with a black colour and parsed as
        // HTML.
        titleTv.text = if (formElement.isRequired) {
            TextUtils.concat(
                formElement.title,
                Html.fromHtml(mContext.getString(R.string.required_asterisk, "#000000"))
            )
        } else {
            formElement.title
        }

        // Passing true makes the previous adapter's views be removed and recycled. This requires
        // ConvoMain.context to be non-null at bind time, or the !! throws.
        easyFlowChecklistRV.swapAdapter(FormAdapter(mContext, formElement, ConvoMain.context?.supportFragmentManager!!, noteId), true)
        // Has no effect here, because validate has an empty body.
        validate()


    }

    // Disables view recycling for each form element view type of the nested list
    private fun limitFormAdapterItemsRecycling() {
        // A limit of 0 keeps no detached views of that type for reuse, so each is inflated anew.
        // Type 5 is not listed and keeps the default limit.
        easyFlowChecklistRV.recycledViewPool.setMaxRecycledViews(2, 0)
        easyFlowChecklistRV.recycledViewPool.setMaxRecycledViews(0, 0)
        easyFlowChecklistRV.recycledViewPool.setMaxRecycledViews(3, 0)
        easyFlowChecklistRV.recycledViewPool.setMaxRecycledViews(1, 0)
        easyFlowChecklistRV.recycledViewPool.setMaxRecycledViews(4, 0)
        easyFlowChecklistRV.recycledViewPool.setMaxRecycledViews(6, 0)
    }

    override fun validate() {

    }
}
