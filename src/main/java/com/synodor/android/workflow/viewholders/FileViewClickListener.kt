/*
 * Click callbacks for the upload button and a file's remove button.
 */
package com.synodor.android.workflow.viewholders

import com.synodor.android.model.file.File

interface FileViewClickListener {
    fun uploadButtonClick()
    fun crossButtonClick(file: File)
}
