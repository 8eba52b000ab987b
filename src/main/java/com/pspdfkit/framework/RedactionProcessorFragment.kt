/*
 * Runs redaction of an open document inside a headless retained fragment, showing a progress
 * dialog while the work runs on the IO scheduler. Launcher hands the fragment its document and
 * optional target URI and adds it by tag. With no URI, onCreate saves the document in place with
 * redactions applied, reopens its sources and swaps them into the activity. With a URI, it writes
 * a redacted copy there and opens that copy as an extra, visible document. Every outcome waits on
 * activityReady, which onStart sets true and onStop sets false, so UI changes happen only while a
 * PdfActivity is started; the fragment then removes itself.
 */
package com.pspdfkit.framework

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.ui.DocumentDescriptor
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog
import com.pspdfkit.utils.PdfLog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.FileNotFoundException
import java.io.OutputStream

class RedactionProcessorFragment : Fragment() {

  /**
   * Set through setDocument and setUri before the fragment is added. finish clears both, and a
   * null document in onCreate or onStart ends the fragment at once.
   */
  private var document: InternalPdfDocument? = null
  private var uri: Uri? = null
  private var activity: PdfActivity? = null
  /**
   * A BehaviorSubject replays its latest value. A result that arrives while the activity is
   * stopped therefore waits for the next true from onStart.
   */
  private val activityReady: BehaviorSubject<Boolean> = BehaviorSubject.create()
  private val progressDialog = DocumentEditorProgressDialog()

  object Launcher {
    fun start(activity: PdfActivity, document: InternalPdfDocument, targetUri: Uri) {
      launch(activity, document, targetUri)
    }

    internal fun start(activity: PdfActivity, document: InternalPdfDocument) {
      launch(activity, document, null)
    }

    private fun launch(activity: PdfActivity, document: InternalPdfDocument, uri: Uri?) {
      // The fragment tag serves as a lock, so a second launch while one fragment is attached is
      // ignored.
      if (isRunning(activity)) {
        return // A redaction is already running.
      }

      val fragment = RedactionProcessorFragment()
      setDocument(fragment, document)
      setUri(fragment, uri)

      activity.supportFragmentManager.beginTransaction()
              .add(fragment, "RedactionProcessorFragment")
              .commit()
    }

    private fun isRunning(activity: PdfActivity): Boolean =
            activity.supportFragmentManager.findFragmentByTag("RedactionProcessorFragment") != null
  }

  /**
   * Passing false keeps the progress dialog open; finishSilently does this right after an error
   * dialog has been shown on it.
   */
  private fun finish(dismiss: Boolean) {
    document = null
    uri = null
    // fragmentManager is null once the fragment is detached, and removal is then skipped.
    fragmentManager?.beginTransaction()?.remove(this)?.commit()
    if (dismiss) {
      progressDialog.dismiss()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Keeps this instance, its fields and its running subscriptions across activity recreation;
    // the activity reference is picked up again in onStart.
    retainInstance = true

    val document = document

    if (document == null) {
      finish(true)
      return
    }

    val uri = uri

    if (uri == null) {
      // Saves in place with redactions burned in, then reopens the same document sources so the
      // activity receives a freshly loaded document.
      val options = document.getDefaultDocumentSaveOptions(false).apply {
        setApplyRedactions(true)
      }
      document.saveOptionsDocumentPipeline(options)
              .flatMap { PdfDocumentLoader.openDocumentsAsync(requireContext(), document.documentSources) }
              .subscribeOn(Schedulers.io())
              .subscribe(
                      { replaceActiveDocument(this, it as InternalPdfDocument) },
                      {
                        PdfLog.w("PSPDFKit.Redaction", it, "Document couldn't be redacted.")
                        showFailureWhenReady(this)
                      }
              )
    } else {
      // defer postpones opening the output stream until subscription, so it happens on the IO
      // scheduler. A FileNotFoundException becomes an error that reaches showFailureWhenReady.
      Completable.defer {
        val outputStream: OutputStream?
        try {
          outputStream = requireContext().contentResolver.openOutputStream(uri, "w")
        } catch (e: FileNotFoundException) {
          return@defer Completable.error(e)
        }

        val task = PdfProcessorTask.fromDocument(document).applyRedactions()
        // lastOrError waits for the processor's final emission and fails if there is none;
        // ignoreElement turns that into plain completion.
        PdfProcessor.processDocumentAsync(task, outputStream).lastOrError().ignoreElement()
      }.subscribeOn(Schedulers.io())
              .subscribe({ openRedactedDocument(this, document, uri) }) {
                PdfLog.w("PSPDFKit.Redaction", it, "Document couldn't be redacted.")
                showFailureWhenReady(this)
              }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The fragment has no layout, so this hook only shows the progress dialog with the current
    // context.
    progressDialog.showIndeterminateProgressDialog(requireContext(), R.string.pspdf__redaction_redacting)

    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onStart() {
    super.onStart()

    // Only a PdfActivity host is recorded and signalled ready; any other host leaves the pending
    // handlers waiting.
    if (context is PdfActivity) {
      activity = context as PdfActivity
      activityReady.onNext(true)
    }

    // Covers a fragment that is still attached after finish has cleared the document, removing it
    // again.
    if (document == null) finish(true)
  }

  override fun onStop() {
    super.onStop()
    // Emitting false makes later waits hold until the activity starts again; the handlers below
    // skip UI work when activity is null.
    activityReady.onNext(false)
    activity = null
  }

  companion object {
    @JvmStatic
    fun setDocument(fragment: RedactionProcessorFragment, document: InternalPdfDocument?) {
      fragment.document = document
    }

    @JvmStatic
    fun setUri(fragment: RedactionProcessorFragment, uri: Uri?) {
      fragment.uri = uri
    }

    @JvmStatic
    fun getActivity(fragment: RedactionProcessorFragment): PdfActivity? = fragment.activity

    @JvmStatic
    fun getProgressDialog(fragment: RedactionProcessorFragment): DocumentEditorProgressDialog = fragment.progressDialog

    @JvmStatic
    fun finishSilently(fragment: RedactionProcessorFragment) = fragment.finish(false)

    @JvmStatic
    fun replaceActiveDocument(fragment: RedactionProcessorFragment, document: InternalPdfDocument) {
      // filter plus firstElement waits for the first true value, so the success handler's flag is
      // always true. Completion without a true value only finishes.
      fragment.activityReady.filter { it }.firstElement()
              .subscribeOn(Schedulers.computation())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                      {
                        val activity = getActivity(fragment)
                        if (it && activity != null) {
                          // The page index is captured before the swap and restored after, so the
                          // reader stays on the same page once the redacted document replaces the
                          // old one.
                          val pageIndex = activity.pageIndex
                          activity.documentCoordinator.setDocument(DocumentDescriptor.fromDocument(document))
                          activity.pageIndex = pageIndex
                        }

                        fragment.finish(true)
                      },
                      {
                        PdfLog.w("PSPDFKit.Redaction", it, "Document couldn't be redacted.")
                        showFailureWhenReady(fragment)
                      },
                      { fragment.finish(true) }
              )
    }

    @JvmStatic
    fun openRedactedDocument(fragment: RedactionProcessorFragment, document: PdfDocument, uri: Uri) {
      fragment.activityReady.filter { it }.firstElement()
              .subscribeOn(Schedulers.computation())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                      {
                        val activity = getActivity(fragment)
                        if (it && activity != null) {
                          // The redacted copy is opened with the original document source's
                          // password.
                          val password = document.documentSource.password
                          val source = DocumentDescriptor.fromUri(uri, password)
                          // The copy is added next to the current document rather than replacing
                          // it, and is then made the visible one.
                          activity.documentCoordinator.addDocument(source)
                          activity.documentCoordinator.setVisibleDocument(source)
                        }

                        fragment.finish(true)
                      },
                      {
                        PdfLog.w("PSPDFKit.Redaction", it, "Document couldn't be redacted.")
                        showFailureWhenReady(fragment)
                      },
                      { fragment.finish(true) }
              )
    }

    @JvmStatic
    fun showFailureWhenReady(fragment: RedactionProcessorFragment) {
      fragment.activityReady.filter { it }.firstElement()
              .subscribeOn(Schedulers.computation())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                      {
                        val activity = getActivity(fragment)
                        if (it && activity != null) {
                          // The error is shown in the same dialog object that displayed progress.
                          fragment.progressDialog.showErrorDialog(activity, R.string.pspdf__redaction_apply_dialog_failed)
                        }

                        // Finishes without dismissing, so the error dialog stays up for the user.
                        finishSilently(fragment)
                      },
                      { fragment.finish(true) },
                      { fragment.finish(true) }
              )
    }
  }
}
