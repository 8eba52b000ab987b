/*
 * Shows a paged PDF preview in a PSPDFKit PdfFragment child, with one data provider per page so
 * that pages can be downloaded on demand. Pages not yet wanted share a white asset PDF
 * placeholder. Pages near the selected page, or already on disk, get remote providers, and the
 * viewer is built only after those first downloads finish. Once the document has loaded, each idle
 * scroll starts downloads for pages on both sides of the current one on a thread pool and records
 * their indices in a pending list. When that list empties, the child fragment is removed and
 * rebuilt with the downloaded pages in place of placeholders, reopening the last page viewed.
 */
package com.synodor.android.ui.pinpost;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.psPdfKit.ConvoRemoteDataProvider;
import com.synodor.android.psPdfKit.listeners.PdfDocumentListener;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.Log;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.scrolling.DocumentScrollListener;
import com.pspdfkit.listeners.scrolling.ScrollState;
import com.pspdfkit.ui.PdfFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PinPostPdfFragment extends Fragment {


    /**
     * Argument keys for the serialized ConvoFile and the resource id and type; the file's page
     * count and names drive every per-page list below.
     */
    public static String ARG_FILE = "file";
    public static String ARG_RESOURCE_ID = "resourceId";
    public static String ARG_RESOURCE_TYPE = "resourceType";

    /**
     * Set in onCreate and used for path building and feed-manager calls, so it is null before
     * onCreate runs.
     */
    Context context;

    public PdfDocument document;
    PdfFragment fragment;

    ProgressBar galley_spinner;

    /**
     * One provider per page, with page n at index n-1; an entry that is an AssetDataProvider means
     * the page still shows the placeholder, and the download logic tests for this with instanceof.
     */
    List<DataProvider> dataProvides = new ArrayList<>();
    /**
     * A single shared placeholder instance, added once for each page not yet loaded.
     */
    private AssetDataProvider mWhitePdfProvider = new AssetDataProvider("whitepdf.pdf");
    /**
     * Local file URI for each page, index n-1 for page n, filled by initUris; while it is empty
     * addPdfFragment asks the feed manager for details instead of building.
     */
    List<Uri> uris = new ArrayList<>();

    /**
     * Set when PSPDFKit reports the document loaded; until then page-download completions are
     * ignored.
     */
    boolean isDocumentLoaded = false;

    /**
     * Page index that a rebuilt viewer reopens at.
     */
    int mLastPdfPage = 0;

    /**
     * Zero-based indices of pages whose scroll-triggered download has started; the rebuild waits
     * until this list is empty.
     */
    ArrayList<Integer> alreadyDownloadingPdfInces = new ArrayList<>();

    /**
     * Starts at 0; onPageChanged stores the viewer's page index here, and setPdfPageNumber
     * subtracts one from it to get an index.
     */
    private int selectedPdfPageNumber = 0;
    private ConvoFile selectedPdfConvoFile = null;


    public String resourceId = "";

    protected String resourceType = "";

    /**
     * Number of first-pass downloads still running; while it is above zero, addPdfFragment returns
     * before building the viewer.
     */
    int firstLoadingPagesCount = 0;

    int corePoolSize = 60;
    int maximumPoolSize = 80;
    int keepAliveTime = 10;

    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);

    /**
     * Under ThreadPoolExecutor's rules, threads beyond the 60 core ones start only when the
     * 80-slot queue is full, and with the default abort policy a task that arrives while 80
     * threads run and 80 tasks wait is rejected. The initializer below lets even core threads exit
     * after 10 idle seconds.
     */
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

    {
        ((ThreadPoolExecutor) threadPoolExecutor).allowCoreThreadTimeOut(true);
    }
    /**
     * Runs when a scroll-triggered download finishes, with the zero-based page index. Indices out
     * of range, or pages whose provider is no longer the placeholder, are ignored.
     */
    private GalleryFragment.PdfCompletionRunnable onPageLoadCompleteListener = index -> {
        if (fragment == null || !isDocumentLoaded || dataProvides == null || index >= dataProvides.size()) {
            return;
        }

        if (!(dataProvides.get(index) instanceof AssetDataProvider)) {
            return;
        }


        // Integer.valueOf makes this remove the matching element rather than the entry at that
        // position.
        alreadyDownloadingPdfInces.remove(Integer.valueOf(index));
        if (alreadyDownloadingPdfInces.isEmpty()) {
            // A page index of -1 means no page is current, so the remembered page is kept.
            if (fragment.getPageIndex() != -1) {
                mLastPdfPage = fragment.getPageIndex();
            }
            addPdfFragment(true);
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Clears PSPDFKit's caches before any document of this fragment is opened.
        PSPDFKit.clearCaches(getContext(), true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_post_pdf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        galley_spinner = view.findViewById(R.id.galley_spinner);
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedPdfConvoFile = (ConvoFile) bundle.getSerializable(ARG_FILE);
            resourceId = bundle.getString(ARG_RESOURCE_ID);
            resourceType = bundle.getString(ARG_RESOURCE_TYPE);
            // The viewer is built only when arguments are present.
            addPdfFragment(false);

        }
    }


    /**
     * Builds the PdfFragment from the per-page providers. With shouldBeReset false it runs only
     * when the container does not already hold a PdfFragment; it computes URIs and providers and
     * may return early to wait for first downloads. With true, it removes the current viewer and
     * swaps in the pages now on disk. It always requires the fragment to be attached.
     */
    private void addPdfFragment(boolean shouldBeReset) {

        ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
        Fragment fragmentAtIndex = getChildFragmentManager().findFragmentById(R.id.pin_post_pdf_container);
        if (isAdded() && (shouldBeReset || !(fragmentAtIndex instanceof PdfFragment))) {
            if (shouldBeReset) {
                // The reset path is reached only from the completion listener, which has already
                // checked that fragment is not null.
                getChildFragmentManager().beginTransaction().remove(fragment).commit();
                fragment = null;
                initDataProvidersForReset();

            } else {
                initUris();
                initDataProviders();
                // The completion runnable set in loadFirstPagesAsync calls this method again once
                // the count reaches zero.
                if (firstLoadingPagesCount > 0) {

                    return;
                }
            }
            // No page URIs means the file or its page count is missing, so the spinner stays up
            // while the feed manager loads the item detail.
            if (uris.isEmpty()) {
                galley_spinner.setVisibility(View.VISIBLE);
                ConvoInstanceFactory.getInstance(context).getFeedManager().loadDetail("", resourceId, resourceType);
                return;
            }

            galley_spinner.setVisibility(View.GONE);
            PdfConfiguration config = new PdfConfiguration.Builder()
                    .scrollDirection(PageScrollDirection.VERTICAL)
                    .showGapBetweenPages(false)
                    .restoreLastViewedPage(false)
                    .autosaveEnabled(false)
                    .maxZoomScale(2.5F)
                    .setAnnotationInspectorEnabled(false)
                    .setCustomerSignatureFeatureEnabled(false)
                    .setSelectedAnnotationResizeEnabled(false)
                    .disableCopyPaste()
                    .setSignatureSavingEnabled(false)
                    .fitMode(PageFitMode.FIT_TO_WIDTH)
                    .loadingProgressDrawable(R.drawable.progress_wheel_pdf)
                    .scrollMode(PageScrollMode.CONTINUOUS)
                    .build();
            // PSPDFKit reads each provider as one source, so a placeholder entry shows as a white
            // page in its slot.
            fragment = PdfFragment.newInstanceFromSources(dataProvides, config);
            fragment.setBackgroundColor(getResources().getColor(R.color.black));
            fragment.setPageIndex(mLastPdfPage, true);
            // Example: after onPageChanged stored 5 and with no remembered page, the viewer jumps
            // to index 4 and 4 is remembered.
            if (mLastPdfPage == 0 && selectedPdfPageNumber > 0) {
                setPdfPageNumber();
                mLastPdfPage = selectedPdfPageNumber - 1;
            }
            getChildFragmentManager().beginTransaction().replace(R.id.pin_post_pdf_container, fragment).commit();
            fragment.addDocumentListener(mPdfDocumentListener);
            fragment.addDocumentScrollListener(mPdfDocumentScrollListener);
            fragment.setBackgroundColor(getResources().getColor(R.color.black));

        }
    }

    /**
     * Values of 1 or less open the first page; a larger value n opens index n-1.
     */
    private void setPdfPageNumber() {
        if (selectedPdfPageNumber <= 1) {
            fragment.setPageIndex(0, true);
        } else {
            fragment.setPageIndex(selectedPdfPageNumber - 1, true);
        }

    }


    /**
     * Tracks document load and page changes, enabling scrolling and reporting the page position in
     * a toast.
     */
    private DocumentListener mPdfDocumentListener = new PdfDocumentListener() {
        boolean shouldLetChangePage = true;

        @Override
        public void onDocumentLoaded(PdfDocument document) {
            super.onDocumentLoaded(document);
            // On first load, with no page changed yet, the starting position is still shown.
            if (selectedPdfPageNumber == 0) {
                showToastForPageNumber();
            }
            fragment.setScrollingEnabled(true);
            // Lets onPageLoadCompleteListener start acting on finished downloads.
            isDocumentLoaded = true;
            PinPostPdfFragment.this.document = document;

            Log.d("fragment Index Load ", String.valueOf(fragment.getPageIndex()));
            Log.d("selected Index Load", String.valueOf(selectedPdfPageNumber));
            fragment.setBackgroundColor(getResources().getColor(R.color.black));
            galley_spinner.setVisibility(View.GONE);
        }

        @Override

        public void onPageChanged(PdfDocument document, int pageIndex) {
            // Changes reported while the viewer has no current page are skipped.
            if (PinPostPdfFragment.this.fragment.getPageIndex() == -1)
                return;

            selectedPdfPageNumber = pageIndex;
            showToastForPageNumber();

        }

        private void loadRemainingAllPages() {
            if (selectedPdfConvoFile == null || selectedPdfConvoFile.getNoOfPages().isEmpty()) {
                return;
            }
            boolean load = false;
            for (int i = 1; i <= Integer.parseInt(selectedPdfConvoFile.getNoOfPages()); i++) {
                if (dataProvides.get(i - 1) instanceof AssetDataProvider) {

                    load = true;
                    ConvoRemoteDataProvider dataProvider = new ConvoRemoteDataProvider(getContext(), FileUtils.getFilePathPdf(resourceId, selectedPdfConvoFile.getPreviewName(), i, resourceType), i, uris.get(i - 1), onPageLoadCompleteListener);
                    dataProvides.remove(i - 1);
                    dataProvides.add(i - 1, dataProvider);
                }
            }
            if (load) {
                fragment.setCustomPdfSources(getDocumentSources(PinPostPdfFragment.this.dataProvides));
                galley_spinner.setVisibility(View.VISIBLE);
            }

        }

        private void loadCurrentPage(int pageIndex) {
            if (!(dataProvides.get(pageIndex) instanceof AssetDataProvider)) {
                if (((ConvoRemoteDataProvider) dataProvides.get(pageIndex)).isDataProvided()) {
                    return;
                }
            }
            dataProvides.remove(pageIndex);
            galley_spinner.setVisibility(View.VISIBLE);
            ConvoRemoteDataProvider dataProvider = new ConvoRemoteDataProvider(getContext(), FileUtils.getFilePathPdf(resourceId, selectedPdfConvoFile.getPreviewName(), pageIndex + 1, resourceType), pageIndex, uris.get(pageIndex), onPageLoadCompleteListener);
            dataProvides.add(pageIndex, dataProvider);
            fragment.setCustomPdfSources(getDocumentSources(PinPostPdfFragment.this.dataProvides));
            if (shouldLetChangePage) {
                setPdfPageNumber();
            } else {
                shouldLetChangePage = true;
            }
        }
    };

    DocumentScrollListener mPdfDocumentScrollListener = new DocumentScrollListener() {
        @Override
        public void onScrollStateChanged(PdfFragment pdfFragment, ScrollState scrollState) {

            // Downloads start only when scrolling stops, and not while the first page (index 0) is
            // shown.
            if (scrollState == ScrollState.IDLE) {
                if (fragment.getPageIndex() > 0)

                    loadNextNPages(fragment.getPageIndex(), 5);

            }
        }

        @Override
        public void onDocumentScrolled(PdfFragment pdfFragment, int i, int i1, int i2, int i3, int i4, int i5) {

        }
    };

    /**
     * Starts downloads for placeholder pages from pageNumber forward and backward, count pages
     * each way, both bounded by the list sizes. Example: pageNumber 10 with count 5 covers indices
     * 10 to 14, then 10 down to 6; index 10 is visited twice, but the second visit hits the
     * pending-list check.
     */
    private void loadNextNPages(int pageNumber, int count) {
        boolean atLeagTOneDownloadInProgress = false;
        for (int i = pageNumber; i < uris.size() && i < pageNumber + count; i++) {

            if (i < dataProvides.size()) {
                if (dataProvides.get(i) instanceof AssetDataProvider) {
                    // A call on a placeholder always returns true, so the flag ends true whenever
                    // any page in range is a placeholder.
                    atLeagTOneDownloadInProgress = loadPageOnIndex(i);
                }
            }
        }
        for (int i = pageNumber; i >= 0 && i > pageNumber - count; i--) {

            if (i < dataProvides.size()) {
                if (dataProvides.get(i) instanceof AssetDataProvider) {
                    atLeagTOneDownloadInProgress = loadPageOnIndex(i);
                }
            }
        }
        if (atLeagTOneDownloadInProgress) {
            galley_spinner.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The placeholder stays in dataProvides; the download writes the page file, and the page
     * appears only when the rebuild swaps in providers for existing files. The provider is given
     * the zero-based index that the completion listener expects.
     */
    private boolean loadPageOnIndex(int i) {
        if (alreadyDownloadingPdfInces.contains(i)) {
            return true;
        }
        if (dataProvides.get(i) instanceof AssetDataProvider) {
            loadRemoteProviderAsync(new ConvoRemoteDataProvider(getContext(), FileUtils.getFilePathPdf(resourceId, selectedPdfConvoFile.getPreviewName(), i + 1, resourceType), i, uris.get(i), onPageLoadCompleteListener));
            alreadyDownloadingPdfInces.add(i);
            return true;
        }
        return false;
    }

    private Toast toast;

    /**
     * Shows the position as one-based text, for example index 2 of a 10-page document gives "3 of
     * 10", and cancels the previous toast so that quick page changes do not queue up.
     */
    private void showToastForPageNumber() {
        if(fragment.getPageIndex()==-1) return;
        int presentPage = fragment.getPageIndex();

        if (toast != null)
            toast.cancel();
        if (fragment != null && fragment.getDocument() != null) {

            toast = Toast.makeText(getContext(), String.format("%s of %d",
                    String.valueOf(presentPage + 1), fragment.getDocument().getPageCount()), Toast.LENGTH_SHORT);

            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 15, 10);
            toast.show();
        }
    }


    private void initDataProvidersWithWhitePages() {
        dataProvides = new ArrayList<>();

        for (int i = 1; i <= Integer.parseInt(selectedPdfConvoFile.getNoOfPages()); i++) {

            dataProvides.add(mWhitePdfProvider);
        }
    }


    private void loadFirstPagesAsync(ConvoRemoteDataProvider documentSource, int i) {

        // A page already on disk needs no download, and its provider is used as is.
        if (new File(uris.get(i - 1).getPath()).exists()) {

        } else {
            // Counts the download so that addPdfFragment waits; the runnable below decrements the
            // count, and the last one hides the spinner and retries the build if the fragment is
            // still added.
            firstLoadingPagesCount++;
            galley_spinner.setVisibility(View.VISIBLE);
            final ConvoRemoteDataProvider dataProvider = documentSource;

            documentSource.setmOnCompleteRunnable((integer) -> {
                firstLoadingPagesCount--;
                if (firstLoadingPagesCount == 0 && isAdded()) {
                    galley_spinner.setVisibility(View.GONE);
                    addPdfFragment(false);
                }
            });
            new DownloadingAsyncTask().executeOnExecutor(threadPoolExecutor, dataProvider);
        }

    }

    /**
     * Creates a remote provider for every page. Pages in the window from selectedPdfPageNumber-1
     * to selectedPdfPageNumber+2, or with a file already on disk, keep it and have any missing
     * file downloaded; all others get the placeholder. Example: with selectedPdfPageNumber 0 the
     * window is -1 to 2, so pages 1 and 2 are used. A non-numeric page count makes parseInt throw
     * NumberFormatException.
     */
    private List<DataProvider> initDataProviders() {
        if (selectedPdfConvoFile == null || selectedPdfConvoFile.getNoOfPages().isEmpty()) {
            return null;
        }

        if (dataProvides != null) {
            dataProvides.clear();
        }

        dataProvides = new ArrayList<>();

        for (int i = 1; i <= Integer.parseInt(selectedPdfConvoFile.getNoOfPages()); i++) {
            ConvoRemoteDataProvider dataProvider = new ConvoRemoteDataProvider(getContext(), FileUtils.getFilePathPdf(resourceId, selectedPdfConvoFile.getPreviewName(), i, resourceType), i, uris.get(i - 1), null);
            if (selectedPdfPageNumber - 1 == i || selectedPdfPageNumber == i || selectedPdfPageNumber + 1 == i || selectedPdfPageNumber + 2 == i || new File(uris.get(i - 1).getPath()).exists()) {
                loadFirstPagesAsync(dataProvider, i);


                dataProvides.add(dataProvider);
            } else {
                dataProvides.add(mWhitePdfProvider);
            }
        }
        return dataProvides;
    }

    /**
     * Replaces each placeholder whose page file now exists with a remote provider for that file,
     * leaving other pages blank. It assumes dataProvides still holds one entry per page, and it
     * returns whether any page was swapped.
     */
    private boolean initDataProvidersForReset() {
        PSPDFKit.clearCaches(context, true);
        if (selectedPdfConvoFile == null || selectedPdfConvoFile.getNoOfPages().isEmpty()) {
            return false;
        }

        boolean isAppararnce = false;

        for (int i = 1; i <= Integer.parseInt(selectedPdfConvoFile.getNoOfPages()); i++) {

            if (dataProvides.get(i - 1) instanceof AssetDataProvider) {
                if (new File(uris.get(i - 1).getPath()).exists()) {
                    ConvoRemoteDataProvider dataProvider = new ConvoRemoteDataProvider(getContext(), FileUtils.getFilePathPdf(resourceId, selectedPdfConvoFile.getPreviewName(), i, resourceType), i, uris.get(i - 1), null);

                    dataProvides.remove(i - 1);
                    dataProvides.add(i - 1, dataProvider);
                    isAppararnce = true;
                }
            }
        }
        return isAppararnce;
    }

    /**
     * Builds one URI per page, named 1.pdf to N.pdf, inside the parent folder returned by
     * FileUtils for the file name cut at its first dot. Example: "report.v2.pdf" with 3 pages
     * gives report/1.pdf to report/3.pdf. On a missing file or an empty page count, it returns
     * null and leaves the existing list unchanged.
     */
    private List<Uri> initUris() {
        if (selectedPdfConvoFile == null || selectedPdfConvoFile.getNoOfPages().isEmpty()) {
            return null;
        }
        uris = new ArrayList<>();



        for (int i = 1; i <= Integer.parseInt(selectedPdfConvoFile.getNoOfPages()); i++) {
            int endIndex = selectedPdfConvoFile.getName().indexOf(".");
            if (endIndex == -1) {
                endIndex = selectedPdfConvoFile.getName().length();
            }
            File file = new File(FileUtils.getParentFolder(context, selectedPdfConvoFile.getName().substring(0, endIndex)), i + ".pdf");
            Uri uri = Uri.fromFile(file);
            uris.add(uri);
        }
        return uris;
    }

    /**
     * Runs a provider's download on a pool thread; exceptions are caught and printed, so the task
     * always ends normally.
     */
    private static class DownloadingAsyncTask extends AsyncTask<ConvoRemoteDataProvider, Void, Void> {
        @Override
        protected Void doInBackground(ConvoRemoteDataProvider... uris) {
            try {
                uris[0].startDownloadIfNotRunning();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    private void loadRemoteProviderAsync(final DataProvider documentSource) {
        // Callers must pass a ConvoRemoteDataProvider, or this cast throws ClassCastException.
        final ConvoRemoteDataProvider dataProvider = (ConvoRemoteDataProvider) documentSource;
        new DownloadingAsyncTask().executeOnExecutor(threadPoolExecutor, dataProvider);
    }

    private List<DocumentSource> getDocumentSources(List<DataProvider> allDataProviders) {

        final List<DocumentSource> documentSources = new ArrayList<>();

        for (final DataProvider documentSource : allDataProviders) {
            documentSources.add(new DocumentSource(documentSource));
        }
        return documentSources;
    }


}
