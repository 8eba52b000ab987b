/*
 * Binds one attached-file row in a form: it shows the file's name once its upload has succeeded
 * and otherwise the name of its local upload status. The row's remove button is hidden for
 * read-only form elements, and clicks on it pass the file to the FileViewClickListener.
 */
package com.synodor.android.workflow.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.R
import com.synodor.android.managers.FileUploadManager
import com.synodor.android.model.file.File
import com.synodor.android.workflow.models.FormElement

class EasyFlowViewFileVH(
    val mContext: Context,
    parentViewGroup: ViewGroup,
    val formElement: FormElement?,
    private val mFileViewClickListener: FileViewClickListener
) : RecyclerView.ViewHolder(
    LayoutInflater.from(mContext).inflate(R.layout.easyflow_file_upload_item, parentViewGroup, false)
) {
    private val fileNameTv: AppCompatTextView = itemView.findViewById(R.id.file_name_tv)
    private val crossBtn: AppCompatImageView = itemView.findViewById(R.id.crossBtn)

    fun bind(file: File) {

        itemView.tag = file
        // INVISIBLE keeps the button's space, so rows line up whether or not it shows.
        crossBtn.visibility = if (formElement?.ui?.readOnly!!) View.INVISIBLE else View.VISIBLE
        crossBtn.setOnClickListener {
            // The file is read from the tag at click time, so a recycled row reports the file it
            // currently shows.
            val file = itemView.tag as File
            mFileViewClickListener.crossButtonClick(file)
        }
        // Success is either the local enum state or a "SUCCESS" status string on the file.
        if (file.localStatus === FileUploadManager.Status.StatusSuccess || file.status=="SUCCESS") {
            fileNameTv.text = file.name

        } else {
            fileNameTv.text = file.localStatus.name
        }
    }
}
