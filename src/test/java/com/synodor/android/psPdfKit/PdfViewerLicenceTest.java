package com.synodor.android.psPdfKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.download.DownloadJob;
import com.pspdfkit.document.download.DownloadRequest;
import com.pspdfkit.ui.PdfFragment;
import com.synodor.android.psPdfKit.listeners.PdfDocumentListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * A PDF page stored on the back end is downloaded the way psPdfKit/Downloader does it and opened
 * in the PDF SDK's viewer fragment, as GalleryFragment's PDF mode and PDFViewFragment do (neither
 * they nor ConvoMain are in the build yet). The viewer's views come up, and opening the document
 * stops at the SDK's licence check: the manifest's pspdfkit_license_key is empty, so the SDK is
 * never initialised and no page reaches the renderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfViewerLicenceTest {

    private static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDownloadedPdfOpensUpToTheLicenceCheck() throws Exception {
        String url = "http://127.0.0.1:" + server.port() + "/storage/1/note/42/report-0.pdf";
        upload(url, PDF.getBytes(StandardCharsets.US_ASCII));

        // The download, as Downloader.downloadSingleFile starts it.
        File output = new File(context.getFilesDir(), "Convo/note/42/report-0.pdf");
        output.getParentFile().mkdirs();
        final File[] downloaded = {null};
        DownloadJob job = DownloadJob.startDownload(new DownloadRequest.Builder(context).uri(url).outputFile(output).build());
        job.setProgressListener(new DownloadJob.ProgressListenerAdapter() {
            @Override
            public void onComplete(File file) {
                downloaded[0] = file;
            }
        });
        waitFor(() -> downloaded[0] != null);
        assertEquals(PDF.length(), output.length());

        // The viewer, as the PDF screens add it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PdfFragment fragment = PdfFragment.newInstance(Uri.fromFile(output), new PdfConfiguration.Builder().build());
        final Throwable[] failure = {null};
        final PdfDocument[] loaded = {null};
        fragment.addDocumentListener(new PdfDocumentListener() {
            @Override
            public void onDocumentLoaded(PdfDocument document) {
                loaded[0] = document;
            }

            @Override
            public void onDocumentLoadFailed(Throwable exception) {
                failure[0] = exception;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull("the viewer's views are created", fragment.getView().findViewById(R.id.pspdf__document_view));

        waitFor(() -> failure[0] != null || loaded[0] != null);

        assertNull("no document is opened without a licence", loaded[0]);
        assertNull(fragment.getDocument());
        assertTrue(String.valueOf(failure[0]), failure[0].getMessage().contains("not initialized"));
        assertTrue(failure[0].getMessage().contains("pspdfkit_license_key"));
        waitFor(() -> fragment.getView().findViewById(R.id.pspdf__fragment_error_cross).getVisibility() == View.VISIBLE);
    }

    private static void upload(String url, byte[] bytes) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
