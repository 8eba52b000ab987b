/*
 * Feeds a RecyclerView with one row per file of a form element and, unless the element is
 * read-only, one trailing upload row. getItemCount decides whether that extra slot exists.
 * getItemViewType marks the position equal to the file count as the upload row, and
 * onBindViewHolder then either binds a file row with its File or wires the upload row's tap. Both
 * row kinds forward taps to the same FileViewClickListener.
 */
package com.synodor.android.workflow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.synodor.android.R
import com.synodor.android.model.file.File
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.viewholders.EasyFlowViewFileVH
import com.synodor.android.workflow.viewholders.FileViewClickListener

class EasyFlowFilesViewAdapter(
    val mContext: Context,
    val formElement: FormElement?,
    private val mFileViewClickListener: FileViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_VIEW_FILE: Int = 0
        const val TYPE_UPLOAD: Int = 1
    }

    /**
     * With 3 files, positions 0 to 2 are file rows and position 3 the upload row; with no files
     * every position is an upload row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (formElement?.files != null &&
            !formElement?.files!!.isNullOrEmpty() &&
            formElement?.files!!.size != position
        ) TYPE_VIEW_FILE
        else TYPE_UPLOAD
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // using viewType we decide which itemView to return
        return when (viewType) {
            TYPE_VIEW_FILE ->
                EasyFlowViewFileVH(
                    mContext,
                    parent,
                    formElement,
                    mFileViewClickListener
                )
            else -> EasyFlowUploadVH(mContext, parent, formElement, mFileViewClickListener)
        }
    }

    /**
     * using ViewHolder (RecyclerView.ViewHolder) we cast our viewHolder accordingly
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is EasyFlowUploadVH) {
            holder.bind()
        } else if (holder is EasyFlowViewFileVH) {
            // Position indexes straight into files, which holds because file rows only occur below
            // files.size.
            holder.bind(formElement?.files!![position]!!)
        }
    }

    override fun getItemCount(): Int {
        // Read-only with 3 files gives 3 rows; editable gives 4, and editable with no files gives
        // the single upload row.
        return if (formElement?.ui?.readOnly == true) formElement?.files?.size ?: 0 else (formElement?.files?.size ?: 0) + 1
    }

    inner class EasyFlowUploadVH(
        val mContext: Context,
        parentViewGroup: ViewGroup,
        val formElement: FormElement?,
        private val mFileViewClickListener: FileViewClickListener
    ) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.easyflow_file_upload_item, parentViewGroup, false)
        ) {

        private var fileNameTv: AppCompatTextView = itemView.findViewById(R.id.file_name_tv)
        private var crossBtn: AppCompatImageView = itemView.findViewById(R.id.crossBtn)

        /**
         * Label and hidden cross button are set once per holder, since this row never shows a
         * file.
         */
        init {
            fileNameTv.text = mContext.getString(R.string.upload)
            crossBtn.visibility = View.GONE
        }

        /**
         * Only the label is tappable; each bind replaces the previous click listener.
         */
        fun bind() {
            fileNameTv.setOnClickListener {
                mFileViewClickListener.uploadButtonClick()
            }
        }
    }
}
