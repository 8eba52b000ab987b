/*
 * Form list row that only inflates a divider layout; bind and validate do nothing, so it keeps no
 * element and never marks an error.
 */
package com.synodor.android.workflow.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.workflow.models.FormElement

class DividerViewHolder(
    val mContext: Context,
    parentViewGroup: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(mContext).inflate(R.layout.easyflow_divider, parentViewGroup, false)
), FormElementViewHolder {

    override fun bind(formElement: FormElement) {
    }

    override fun validate() {
    }
}
