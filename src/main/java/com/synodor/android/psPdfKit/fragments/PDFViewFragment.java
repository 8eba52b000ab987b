/*
 * Shows a full-screen overlay with a PSPDFKit viewer for a local PDF, plus crop and comment
 * buttons. Callers set the resource id, file id and file Uri through the setters before the view
 * is created. onCreateView reads fileUri to build the viewer, and the comment click reads
 * resourceId and fileID. The viewer is a child PdfFragment placed in the pdf_view container, and a
 * document listener shows toasts when the document loads and when the page changes.
 */
package com.synodor.android.psPdfKit.fragments;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.ImageButton;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;

public class PDFViewFragment extends ConvoBaseFragment {

    ImageButton cropButton;
    Context context;
    View rootView;
    String resourceId;
    String fileID;
    Uri fileUri;

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * Besides giving the system the public no-argument constructor it needs to recreate fragments,
     * this sets the overlay flag in the base class.
     */
    public PDFViewFragment() {
        super();
        setOverlay(true);
    }

    AppCompatImageButton comment_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared ConvoMain context is used, not the attached one. The comment click passes it
        // to ConvoInstanceFactory.
        context = ConvoMain.context;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.pdf_view_layout, container, false);
        comment_button = rootView.findViewById(R.id.comment_button);
        cropButton = rootView.findViewById(R.id.crop_button);
        // Both buttons are shown, but only the comment button gets a click listener here.
        cropButton.setVisibility(View.VISIBLE);
        comment_button.setVisibility(View.VISIBLE);

        // fileUri must already be set by this point, because the viewer is built from it once,
        // here.
        applyDocumentListner(fileUri);

        comment_button.setOnClickListener(commentOnCLickListener);
        return rootView;
    }

    private void applyDocumentListner(Uri fileUri) {
        PdfFragment fragment = (PdfFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
        // Horizontal scrolling, no gaps and fit-to-width make each page fill the width, and pages
        // swipe sideways.
        PdfConfiguration configuration = new PdfConfiguration.Builder().scrollDirection(PageScrollDirection.HORIZONTAL)
                .showGapBetweenPages(false)
                .fitMode(PageFitMode.FIT_TO_WIDTH).build();
        // A null Uri leaves the pdf_view container empty, with no viewer and no listener.
        if (fileUri != null) {
            PdfFragment pdfFragment = PdfFragment.newInstance(fileUri, configuration);
            // commit() is asynchronous, so the PdfFragment is attached after onCreateView returns
            // and the pdf_view container in rootView is in place.
            getChildFragmentManager().beginTransaction().replace(R.id.pdf_view, pdfFragment).commit();

            // The listener is added to the new instance right after the commit, while the
            // transaction is still pending.
            pdfFragment.addDocumentListener(new DocumentListener() {
                @Override
                public void onDocumentLoaded(@NonNull PdfDocument document) {
                    Toast.makeText(getActivity(), "Document has been loaded  pages:  " + String.valueOf(document.getPageCount()), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onDocumentLoadFailed(@NonNull Throwable throwable) {

                }

                @Override
                public void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scale) {

                }

                @Override
                public void onPageUpdated(@NonNull PdfDocument document, int pageIndex) {

                }

                @Override
                public void onPageChanged(@NonNull PdfDocument document, int pageIndex) {
                    // pageIndex counts from zero, so index 0 is shown as page 1.
                    Toast.makeText(getActivity(), "Document  page change:  " + String.valueOf(pageIndex + 1), Toast.LENGTH_SHORT).show();
                }

                @Override
                public boolean onDocumentClick() {
                    // Returning false from the click callbacks leaves the click to the viewer's
                    // own handling.
                    return false;
                }

                @Override
                public boolean onPageClick(@NonNull PdfDocument document, int pageIndex, MotionEvent event, @Nullable PointF pagePosition, @Nullable Annotation clickedAnnotation) {
                    DisplayMetrics dm = new DisplayMetrics();
                    return false;
                }

                @Override
                public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
                    return false;
                }

                @Override
                public void onDocumentSaved(@NonNull PdfDocument document) {

                }

                @Override
                public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {

                }

                @Override
                public void onDocumentSaveCancelled(@NonNull PdfDocument document) {

                }
            });
        }
    }

    private View.OnClickListener commentOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The comment panel opens only when the feed manager knows the item. Otherwise the
            // click does nothing.
            if (ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId) == null)
                return;

            // resourceId goes in as the item id and fileID as the file id, and the remaining
            // arguments are fixed values.
            ConvoMain.context.openCommentPanelView(resourceId /*item id*/,
                    fileID /*file id*/,
                    null,
                    true,
                    null,
                    null,
                    true,
                    true,
                    null, null, null, false
            );

        }
    };
}
