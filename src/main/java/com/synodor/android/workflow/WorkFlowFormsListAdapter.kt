/*
 * Lists workflow form processes, one row per form, and reports taps back to a listener. Each row
 * reuses a region item layout, shows only the form's display name and hides both icons. A click
 * passes the form at that row to OnItemClickListener.
 */
package com.synodor.android.workflow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.workflow.models.FormProcess

class WorkFlowFormsListAdapter(
    var context: Context,
    var formsArray: List<FormProcess>?,
    var onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<WorkFlowFormsListAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(formProcess: FormProcess)
    }

    /**
     * Inflated without attaching, since the RecyclerView adds the row itself; it is inner because
     * it needs the adapter's context.
     */
    inner class ViewHolder(parentViewGroup: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater
                .from(context)
                .inflate(
                    R.layout.region_items,
                    parentViewGroup,
                    false
                )
        ) {
        val titleTv: TextView = itemView.findViewById(R.id.title_tv)
        val hashIV: ImageView = itemView.findViewById(R.id.hashIV)
        val right_arrow: ImageView = itemView.findViewById(R.id.right_arrow)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun getItemCount(): Int {
        // formsArray must be non-null here, because the !! throws on a null list.
        return formsArray!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleTv.text = formsArray?.get(position)?.displayName
        holder.hashIV.visibility = View.GONE
        holder.right_arrow.visibility = View.GONE
        holder.itemView.setOnClickListener {
            onItemClickListener.onItemClick(formsArray?.get(position)!!)
        }
    }
}
