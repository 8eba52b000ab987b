/*
 * Takes a finished snippet crop and turns it into a comment on the page currently shown in the
 * gallery. The cropped image is first registered with the file selection manager. Its callback
 * then attaches the crop data to the new markup file and reads the current pager page. After that
 * it posts to the gallery layout, which ends snippet mode and opens the comment panel. The PDF and
 * non-PDF views fill the panel from different files: the fragment's selected PDF file or the page
 * itself. Everything it reads and writes lives on the shared gallery fragment.
 */
package com.synodor.android.ui.gallery;

import android.text.TextUtils;

import com.synodor.android.Callback;
import com.synodor.android.ConvoMain;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.model.CropResult;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.File;

class SnippetCropCallback implements Callback<CropResult> {
    final GalleryFragment galleryFragment;

    SnippetCropCallback(GalleryFragment fragment) {
        this.galleryFragment = fragment;
    }

    @Override
    public void call(final CropResult result, int extra) {
        // The cropped image is added as a new file; only a callback with pos equal to 1 continues,
        // so other positions leave snippet mode and the pending flag untouched.
        FileSelectionManager.getInstance(this.galleryFragment.getActivity()).addFile(result.getCroppedFileUri(), new Callback<File>() {
            @Override
            public void call(final File markupFile, int pos) {
                if (pos != 0 && pos == 1) {
                    markupFile.setMarkupData(result);
                    // The page index and its file are read here, before posting, so the runnable
                    // works on the page shown when the file was added even if the pager moves
                    // meanwhile.
                    final int position = SnippetCropCallback.this.galleryFragment.mPager.getCurrentItem();
                    final ConvoFile fileSelected = SnippetCropCallback.this.galleryFragment.filesSelected.get(position);
                    // View.post queues the work on the UI thread, where the toolbar, toast and
                    // panel can be touched.
                    SnippetCropCallback.this.galleryFragment.galleryLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            SnippetCropCallback.this.galleryFragment.snippetModeEnded();
                            // Stays null, so it is the file argument whenever the conditions below
                            // do not pick a real file.
                            ConvoFile convoPDFFile = null;
                            // For PDFs the markup file takes the page number, page count and page
                            // size from the selected page, so the crop is placed within the whole
                            // document.
                            if (SnippetCropCallback.this.galleryFragment.isPDFView) {
                                // With a comment id present, the selected page is tied to the same
                                // conversation as the PDF file.
                                if (!TextUtils.isEmpty(SnippetCropCallback.this.galleryFragment.commentId)) {
                                    fileSelected.setConversationUid(SnippetCropCallback.this.galleryFragment.selectedPdfConvoFile.getConversationUid());
                                }
                                markupFile.setPageNumber(fileSelected.getPageNumber());
                                markupFile.setNoOfPages(fileSelected.getNoOfPages());
                                markupFile.getMarkupData().getRect().setHeight(fileSelected.getHeight());
                                markupFile.getMarkupData().getRect().setWidth(fileSelected.getWidth());
                                markupFile.setResourceId(SnippetCropCallback.this.galleryFragment.resourceId);
                                // Page 1 keeps its own Y. For page 3 with height 800, (3 - 1) *
                                // (800 + 15) = 1630 is added to the selection's Y.
                                if (fileSelected.getPageNumber() > 1) {
                                    // Offset the selection by the preceding pages, each followed by a 15px gap
                                    markupFile.getMarkupData().getSelectionRect().setY((fileSelected.getPageNumber() - 1) * (fileSelected.getHeight() + 15) + markupFile.getMarkupData().getSelectionRect().getY());
                                }
                                if (SnippetCropCallback.this.galleryFragment.toast != null) {
                                    SnippetCropCallback.this.galleryFragment.toast.cancel();
                                }
                                // The ids come from the selected PDF file. That file is passed
                                // along only when its conversation uid is non-empty, otherwise
                                // null, and the final flag is true.
                                ConvoMain.context.openCommentPanelView(SnippetCropCallback.this.galleryFragment.resourceId, SnippetCropCallback.this.galleryFragment.selectedPdfConvoFile.getFileId(), SnippetCropCallback.this.galleryFragment.selectedPdfConvoFile.getConversationUid(), true, null, null, true, true, markupFile, !TextUtils.isEmpty(SnippetCropCallback.this.galleryFragment.selectedPdfConvoFile.getConversationUid()) ? SnippetCropCallback.this.galleryFragment.selectedPdfConvoFile : convoPDFFile, null, Boolean.valueOf(true));
                            } else {
                                // Outside PDF view the page's own file id is used with no
                                // conversation uid. The page file is passed only when a comment id
                                // is set, and the final flag is false.
                                ConvoMain.context.openCommentPanelView(SnippetCropCallback.this.galleryFragment.resourceId, fileSelected.getFileId(), null, true, null, null, true, true, markupFile, !TextUtils.isEmpty(SnippetCropCallback.this.galleryFragment.commentId) ? fileSelected : convoPDFFile, null, Boolean.valueOf(false));
                            }
                            // Cleared after the panel is opened in either branch.
                            SnippetCropCallback.this.galleryFragment.commentActionPending = false;
                        }
                    });
                }
            }
        });
    }
}
