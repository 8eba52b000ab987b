/*
 * Shows one form element that collects file attachments: its title, with a marker when required,
 * and a wrapping grid of its files drawn by EasyFlowFilesViewAdapter. The bound FormElement is
 * kept in itemView.tag, which the click listener, the permission check and the selection callbacks
 * all read back, so bind must run before any of them. Tapping upload checks permissions against
 * ui.source and then opens FileSelectionManager with this holder as its callback. A picked file is
 * stamped, reported to the element and over EventBus, then rebound and uploaded. Removing a file
 * aborts its upload, reports it the same way and rebinds.
 */
package com.synodor.android.workflow.viewholders

import android.Manifest
import android.content.Context
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.R
import com.synodor.android.listeners.FileSelectionManagerCallback
import com.synodor.android.managers.FileSelectionManager
import com.synodor.android.managers.FileUploadManager
import com.synodor.android.model.file.File
import com.synodor.android.native_call.utils.NoScrollFlexboxLayoutManager
import com.synodor.android.util.PermissionUtils
import com.synodor.android.util.ResourceUtils
import com.synodor.android.workflow.EasyFlowFilesViewAdapter
import com.synodor.android.workflow.models.FileRemoved
import com.synodor.android.workflow.models.FileSelected
import com.synodor.android.workflow.models.FormElement
import com.synodor.android.workflow.models.RequestPermission
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import org.greenrobot.eventbus.EventBus

class FileUploadViewHolder(
    val mContext: Context,
    parentViewGroup: ViewGroup,
    val noteId: String,
) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(mContext).inflate(R.layout.easyflow_file_upload, parentViewGroup, false)
    ), FormElementViewHolder, FileSelectionManagerCallback {

    /**
     * Shows the element title, with the required marker appended by bind.
     */
    private val titleTv: AppCompatTextView = itemView.findViewById(R.id.title_tv)
    private val filesRV: RecyclerView = itemView.findViewById(R.id.easy_flow_files_rv)
    /**
     * Given to each new files adapter in bind; both callbacks act on whatever element is in the
     * tag at click time.
     */
    private val mFileViewClickListener = object : FileViewClickListener {
        override fun uploadButtonClick() {
            // The picker opens only when this returns true, meaning the element is editable and no
            // permission request had to be posted.
            if (checkAndRequestPermissions()) {
                FileSelectionManager.getInstance(mContext).pickFile(this@FileUploadViewHolder, true, false)
            }
        }

        override fun crossButtonClick(file: File) {
            // Non-null cast, so a click before any bind would throw.
            val formElement = itemView.tag as FormElement

            // The safe calls skip the abort when there is no factory instance or upload manager,
            // but the file is still removed below.
            ConvoInstanceFactory.getInstance()?.fileUploadManager?.abortFileUpload(file)

            // The element is updated directly, and the EventBus post carries a separate
            // FileRemoved for other listeners.
            formElement.onFileRemoved(FileRemoved(formElement, file))

            EventBus.getDefault().post(FileRemoved(formElement, file))

            // Rebinding builds a fresh adapter and reruns validate, so the list and the error flag
            // both reflect the removal.
            bind(formElement)
        }
    }

    init {
        // The layout manager is set once here; bind only swaps the adapter.
        filesRV.layoutManager = NoScrollFlexboxLayoutManager(mContext)
        (filesRV.layoutManager as NoScrollFlexboxLayoutManager).disableScrolling()
        (filesRV.layoutManager as FlexboxLayoutManager).justifyContent = JustifyContent.CENTER
        (filesRV.layoutManager as FlexboxLayoutManager).alignItems = AlignItems.FLEX_START
        (filesRV.layoutManager as FlexboxLayoutManager).flexWrap = FlexWrap.WRAP
    }

    override fun bind(formElement: FormElement) {
        // Set first, because validate and every later callback read the element back from the tag.
        itemView.tag = formElement

        if (formElement.isRequired) {
            // The asterisk string is formatted with a colour, parsed as HTML and appended after
            // the plain title.
            val html = Html.fromHtml(mContext.getString(R.string.required_asterisk, "#000000"))
            titleTv.text = TextUtils.concat(formElement.title, html)
        } else {
            titleTv.text = formElement.title
        }

        // A new adapter on every bind shows formElement.files as they are right now.
        filesRV.adapter = EasyFlowFilesViewAdapter(mContext, formElement, mFileViewClickListener)

        // Runs after the adapter is set, so the error flag matches the files just shown.
        validate()
    }

    override fun validate() {
        // The nullable cast lets validate run before bind without throwing; nothing changes then.
        val formElement = itemView.tag as FormElement?
        if (formElement != null) {
            // Optional elements never get an error. A required one errors if it has no files, or
            // if any file (null included) is neither StatusSuccess nor "SUCCESS" on the server. For
            // example, two files with one still waiting gives true.
            formElement.isValidationError =
                formElement.isRequired
                        && (formElement.files.isEmpty() ||
                        formElement.files.any { it?.localStatus != FileUploadManager.Status.StatusSuccess && it?.status != "SUCCESS" }
                        )
        }
    }

    /**
     * Example: with storage granted, camera missing and source "camera|gallery", the first branch
     * needs both permissions missing and the others need an exact source match, so the method
     * returns true.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val formElement = itemView.tag as FormElement
        // Read-only elements request nothing and never open the picker.
        if (formElement.ui.readOnly) {
            return false
        }
        if (!PermissionUtils.hasStoragePermission(mContext) && !PermissionUtils.hasCameraPermission(mContext)
            && formElement.ui.source == "camera|gallery"
        ) {
            EventBus.getDefault()
                .post(
                    RequestPermission(
                        2,
                        arrayListOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        )
                    )
                )
        } else if (!PermissionUtils.hasStoragePermission(mContext)
            && formElement.ui.source == "gallery"
        ) {
            EventBus.getDefault()
                .post(
                    RequestPermission(
                        3,
                        arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    )
                )
        } else if (!PermissionUtils.hasCameraPermission(mContext)
            && formElement.ui.source == "camera"
            ) {
            EventBus.getDefault()
                .post(
                    RequestPermission(
                        1,
                        arrayListOf(Manifest.permission.CAMERA)
                    )
                )
        } else {
            // Reached when the permissions needed for the source are held, or when the source
            // matches none of the three strings.
            return true
        }
        // A request was posted, so the picker stays closed until the user taps again.
        return false
    }

    /**
     * This and the other dialog callbacks below only log.
     */
    override fun onFilesLimitReached() {
        Log.d(TAG, "onFilesLimitReached: ")
    }

    /**
     * Called by FileSelectionManager after a pick; a null file is ignored.
     */
    override fun onFileSelected(file: File?) {
        Log.d(TAG, "onFileSelected: ")

        val formElement = itemView.tag as FormElement

        if (file != null) {
            // The file is tied to the note and marked waiting, so validate keeps a required
            // element in error until the upload succeeds.
            file.setFormFile(true)
            file.resourceId = noteId
            file.itemId = noteId
            file.appInstanceId = ResourceUtils.TYPE_NOTE.toInt()
            file.localStatus = FileUploadManager.Status.StatusWaiting

            formElement.onFileSelected(FileSelected(formElement, file))

            EventBus.getDefault().post(FileSelected(formElement, file))

            // The rebind shows the new file and re-validates; the element is in error while the
            // file waits.
            bind(formElement)

            // Handler() posts to the current thread's Looper; if no upload manager exists after
            // 500 ms, the file stays waiting.
            Handler().postDelayed(Runnable {
                ConvoInstanceFactory.getInstance()?.fileUploadManager?.uploadFile(file)
            }, 500)
        }
    }

    override fun onFileSelectionDismissed() {
        Log.d(TAG, "onFileSelectionDismissed: ")
    }

    override fun onFileUpdated(file: File?) {
        Log.d(TAG, "onFileUpdated: ")
    }

    override fun onSelectionDialogShown() {
        Log.d(TAG, "onSelectionDialogShown: ")
    }

    override fun onSelectionDialogDismissed() {
        Log.d(TAG, "onSelectionDialogDismissed: ")
    }

    companion object {
        /**
         * Log tag is the fully qualified class name.
         */
        private val TAG = FileUploadViewHolder::class.java.name
    }

}
