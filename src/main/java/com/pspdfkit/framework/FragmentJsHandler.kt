/*
 * Carries out JavaScript actions on a PdfFragment: it shows alert dialogs, moves to pages, opens
 * URLs as a UriAction, mails the document with flattened annotations, and sets a picked image as a
 * push button's icon. The icon import starts in canHandlePageRange. It looks up the annotation
 * asynchronously, stores the push button and its widget annotation as pending state, and opens the
 * gallery through an ImagePicker tagged "JavaScript.IMAGE_PICKER_FRAGMENT_TAG". showImagePicker
 * attaches a new listener to a picker fragment with that tag if one exists. Every listener outcome
 * clears the pending state.
 */
package com.pspdfkit.framework

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import com.pspdfkit.R
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.document.image.BitmapUtils
import com.pspdfkit.document.image.ImagePicker
import com.pspdfkit.document.image.SimpleOnImagePickedListener
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.document.sharing.DocumentSharingManager
import com.pspdfkit.document.sharing.SharingOptions
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.framework.utilities.DateFormatUtils
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Handler of JS actions that performs them on the given fragment.
 */
internal class FragmentJsHandler
/**
 * Create a new instance of JS handler for given fragment.
 *
 * @param fragment Fragment that will be used to perform actions.
 */(val fragment: PdfFragment) : JavaScriptDelegate {

    // These hold the pending push button and its widget between the gallery opening and the
    // picker's result. canHandlePageRange sets them, clearPendingButton resets them, and
    // showImagePicker needs both.
    private var pushButtonElement: PushButtonFormElement? = null
    private var annotation: WidgetAnnotation? = null

    /**
     * Printing is not handled by this handler.
     */
    override fun print(jsPrintParams: PrintParams): Boolean {
        return false
    }

    override fun showDialog(title: String, message: String): DialogResult {
        // With no context no dialog can be built, so CANCEL is returned. Otherwise OK is returned
        // once the dialog is shown, before the user taps anything.
        val context = fragment.context ?: return DialogResult.CANCEL
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                DateFormatUtils.getString(fragment.requireContext(), R.string.pspdf__ok),
                DialogDismissClickListener
            )
            .setOnKeyListener(EnterKeyDismissListener)
            .create()
            .show()

        return DialogResult.OK
    }

    override fun getCopies(): Int? {
        // This returns the fragment's current page index, which may be null.
        return fragment.pageIndex
    }

    override fun canHandlePage(page: Int): Boolean {
        // This always reports the page as handled, whatever index it is given.
        fragment.setPageIndex(page, true)
        return true
    }

    override fun openUrl(url: String): Boolean {
        // This reports true once the action is handed to the fragment, whether or not it succeeds.
        fragment.executeAction(UriAction(url))
        return true
    }

    override fun sendMail(jsMailParams: MailParams): Boolean {
        val document = fragment.document
        val activity = fragment.activity
        // Mail needs both an attached activity and a loaded document; without either, false tells
        // the caller nothing was sent.
        if (document == null || activity == null) {
            return false
        }

        DocumentSharingManager.shareDocument(
            MailSharingController(activity, jsMailParams),
            document,
            SharingOptions(PdfProcessorTask.AnnotationProcessingMode.FLATTEN)
        )
        return true
    }

    // The listener receives the button and widget as parameters, so clearing the fields does not
    // affect a decode that is already running. The decoded bitmap is applied on the main thread.
    // doFinally deletes the temporary image file after either success or failure. Decode errors go
    // to BitmapErrorConsumer, which only logs them.
    private fun createImagePickedListener(
        context: Context,
        buttonFormElement: PushButtonFormElement,
        widgetAnnotation: WidgetAnnotation
    ): ImagePicker.OnImagePickedListener {
        return object : SimpleOnImagePickedListener() {
            override fun onImagePicked(imageUri: Uri) {
                clearPendingButton()
                BitmapUtils.decodeBitmapAsync(context, imageUri)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(Action { ImagePicker.deleteTemporaryFile(context, imageUri) })
                    .subscribe(Consumer { bitmap ->
                        buttonFormElement.setBitmap(bitmap)
                        fragment.notifyAnnotationHasChanged(widgetAnnotation)
                    }, BitmapErrorConsumer)
            }

            override fun onImagePickerCancelled() {
                clearPendingButton()
            }

            override fun onImagePickerUnknownError() {
                clearPendingButton()
            }
        }
    }

    /**
     * Attaches the image picked listener for the pending push button to an image picker
     * that is already present in the fragment manager.
     */
    fun showImagePicker() {
        if (!Modules.getFeatures().isFormsEnabled()) {
            // This element only works when the forms are available.
            return
        }

        val context = fragment.context ?: return
        // No pending button means no import is in progress, so there is nothing to attach a
        // listener to.
        val pushButtonElement = pushButtonElement ?: return
        val annotation = annotation ?: return

        val fragmentManager = fragment.requireFragmentManager()

        // The listener is attached only when a picker fragment with this tag is already present;
        // otherwise nothing happens.
        if (fragmentManager.findFragmentByTag("JavaScript.IMAGE_PICKER_FRAGMENT_TAG") != null) {
            ImagePicker(fragment.requireFragmentManager(), "JavaScript.IMAGE_PICKER_FRAGMENT_TAG").setOnImagePickedListener(
                createImagePickedListener(context, pushButtonElement, annotation)
            )
        }
    }

    private fun clearPendingButton() {
        pushButtonElement = null
        annotation = null
    }

    /**
     * Looks up the annotation for the given arguments and, if it is a push button widget, lets the user
     * pick an image from the gallery that is then set as the button icon.
     */
    override fun canHandlePageRange(startPage: Int, endPage: Int): Boolean {
        // The method returns true as soon as the lookup is subscribed, not when an image is
        // chosen. Widgets that are not push buttons are logged and skipped. Non-widget annotations
        // are ignored without logging.
        if (!Modules.getFeatures().isFormsEnabled()) {
            // This element only works when the forms are available.
            return false
        }

        val document = fragment.document ?: return false
        val context = fragment.context ?: return false
        document.annotationProvider.getAnnotationAsync(startPage, endPage)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { annotation ->
                if (annotation is WidgetAnnotation) {
                    val formElement = annotation.formElement
                    if (formElement !is PushButtonFormElement) {
                        PdfLog.e(
                            "PSPDFKit.JavaScript",
                            "Can't import button icon: importButtonIcon action works only on push buttons."
                        )
                        return@Consumer
                    }

                    // The pending state is stored before the gallery opens, so showImagePicker can
                    // attach a new listener while the picker is open.
                    this@FragmentJsHandler.annotation = annotation
                    pushButtonElement = formElement

                    val imagePicker = ImagePicker(fragment.requireFragmentManager(), "JavaScript.IMAGE_PICKER_FRAGMENT_TAG")
                    imagePicker.setOnImagePickedListener(
                        createImagePickedListener(context, formElement, annotation)
                    )
                    imagePicker.startImageGallery()
                }
            }, Consumer<Throwable> { throwable ->
                PdfLog.e(
                    "PSPDFKit.JavaScript",
                    "Can't import button icon: annotation lookup failed: " + throwable.message
                )
            })
        return true
    }
}
