package com.pspdfkit.framework.views.document

import android.graphics.PointF
import com.pspdfkit.R
import com.pspdfkit.framework.PasteManager
import com.pspdfkit.framework.SelectionHandle
import com.pspdfkit.framework.TextSelectionModeHandler
import com.pspdfkit.framework.utilities.DisposableUtils
import com.pspdfkit.listeners.OnPreparePopupToolbarListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.special_mode.controller.TextSelectionController
import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Keeps one popup toolbar visible at a time in currentToolbar and hides the text selection toolbar
 * while a selection handle is dragged.
 */
internal class TextSelectionPopupManager(private val fragment: PdfFragment) : SelectionHandle.DragListener {

    /** Toolbar offering to paste annotations. */
    private val pasteToolbar = PopupToolbar(fragment).apply {
        menuItems = listOf(PopupToolbarMenuItem(
            R.id.pspdf__text_selection_toolbar_item_paste_annotation,
            R.string.pspdf__paste
        ))
    }

    /** Text selection toolbar, or null if it is disabled in the configuration. */
    private val textSelectionToolbar = if (fragment.configuration.isTextSelectionPopupToolbarEnabled) {
        PdfTextSelectionPopupToolbar(fragment)
    } else {
        null
    }

    /** Text selection drag state. */
    private var dragStatus = SelectionHandle.DragStatus.NO_DRAG

    /** Toolbar that is currently shown. */
    private var currentToolbar: PopupToolbar? = null

    private var showToolbarDisposable: Disposable? = null

    private var prepareToolbarListener: OnPreparePopupToolbarListener? = null

    internal fun setPrepareToolbarListener(prepareToolbarListener: OnPreparePopupToolbarListener?) {
        this.prepareToolbarListener = prepareToolbarListener
    }

    /**
     * Shows the text selection toolbar.
     */
    fun showTextSelectionToolbar(textSelectionModeHandler: TextSelectionModeHandler) {
        // When the toolbar is disabled in the configuration, nothing is bound or shown.
        val textSelectionToolbar = textSelectionToolbar ?: return

        // Throws ClassCastException if the handler does not implement TextSelectionController.
        textSelectionToolbar.bindController(textSelectionModeHandler as TextSelectionController)

        // The listener runs before the toolbar is shown, so its changes apply to this showing.
        prepareToolbarListener?.onPrepareTextSelectionPopupToolbar(textSelectionToolbar)

        // Dismiss the current toolbar if any.
        currentToolbar?.dismiss()

        // Only show the toolbar while no selection handle is being dragged.
        if (dragStatus == SelectionHandle.DragStatus.NO_DRAG) {
            // During a drag, currentToolbar keeps its old, dismissed value; onDragStatusChanged
            // shows this toolbar when the drag ends.
            textSelectionToolbar.showForSelectedText()
            currentToolbar = textSelectionToolbar
        }
    }

    /**
     * Show the toolbar that allows pasting annotations at the given location.
     *
     * @param pageIndex The page index where the annotation can be pasted.
     * @param pageX The X coordinate in page coordinates.
     * @param pageY The Y coordinate in page coordinates.
     */
    fun showPasteToolbar(pageIndex: Int, pageX: Float, pageY: Float) {
        val pasteManager = fragment.pasteManager ?: return
        if (!pasteManager.canPaste()) {
            return
        }

        // The listener is replaced on every call, so a paste always targets the latest page and
        // position.
        pasteToolbar.setOnPopupToolbarItemClickedListener(PasteItemClickListener(pasteManager, this, pageX, pageY, pageIndex))

        currentToolbar?.dismiss()
        pasteToolbar.show(pageIndex, pageX, pageY)
        currentToolbar = pasteToolbar
    }

    /**
     * Dismisses the current popup toolbar if any.
     */
    fun dismissToolbar() {
        currentToolbar?.dismiss()
        currentToolbar = null
    }

    override fun onDragStatusChanged(dragStatus: SelectionHandle.DragStatus) {
        // With no text selection toolbar, dragStatus is never updated and stays NO_DRAG.
        val textSelectionToolbar = textSelectionToolbar ?: return

        this.dragStatus = when (dragStatus) {
            SelectionHandle.DragStatus.DRAGGING_LEFT -> {
                textSelectionToolbar.dismiss()
                SelectionHandle.DragStatus.DRAGGING_LEFT
            }
            SelectionHandle.DragStatus.DRAGGING_RIGHT -> {
                textSelectionToolbar.dismiss()
                SelectionHandle.DragStatus.DRAGGING_RIGHT
            }
            else -> {
                // Any status other than the two drag states ends the drag: the toolbar is shown
                // again for the current selection.
                textSelectionToolbar.showForSelectedText()
                currentToolbar = textSelectionToolbar
                SelectionHandle.DragStatus.NO_DRAG
            }
        }
    }

    fun clearToolbars() {
        DisposableUtils.dispose(showToolbarDisposable, null)
        currentToolbar?.let {
            it.dismiss()
            // Only the paste toolbar reference is cleared; the text selection toolbar stays
            // current so showToolbarDelayed can bring it back.
            if (it == pasteToolbar) {
                currentToolbar = null
            }
        }
    }

    /**
     * Shows the toolbar again after a delay.
     */
    fun showToolbarDelayed() {
        DisposableUtils.dispose(showToolbarDisposable, null)
        showToolbarDisposable = Completable.fromAction {
            val currentToolbar = currentToolbar ?: return@fromAction
            // The text selection toolbar is placed again for the current selection; other toolbars
            // reappear where they were.
            if (currentToolbar is PdfTextSelectionPopupToolbar) {
                currentToolbar.showForSelectedText()
            } else {
                currentToolbar.showAgain()
            }
        }.delaySubscription(150, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe()
    }

    /** Click listener for the paste item of the paste toolbar. */
    private class PasteItemClickListener(
        private val pasteManager: PasteManager,
        private val manager: TextSelectionPopupManager,
        private val pageX: Float,
        private val pageY: Float,
        private val pageIndex: Int
    ) : PopupToolbar.OnPopupToolbarItemClickedListener {

        override fun onItemClicked(popupToolbarMenuItem: PopupToolbarMenuItem): Boolean {
            if (popupToolbarMenuItem.id == R.id.pspdf__text_selection_toolbar_item_paste_annotation) {
                // Checked again because pasting may have become impossible between showing the
                // toolbar and the click.
                if (pasteManager.canPaste()) {
                    // Paste the annotation.
                    pasteManager.paste(pageIndex, PointF(pageX, pageY))
                        .subscribe()
                }
                // Hide paste toolbar.
                manager.pasteToolbar.dismiss()
            }
            // Every click counts as handled, including items other than paste.
            return true
        }
    }
}
