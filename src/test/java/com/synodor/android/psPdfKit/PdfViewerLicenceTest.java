package com.synodor.android.psPdfKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;
import com.pspdfkit.ui.PdfFragment;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.StandIns;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.psPdfKit.listeners.PdfDocumentListener;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.util.FileUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * A PDF posted to the feed opens as a tap on it in the post does (ConvoMain.openPdfGallery): the gallery
 * downloads the pages of the back end's mobile preview and hands them to the PDF SDK's viewer,
 * which stops at the SDK's licence check: the manifest has no pspdfkit_license_key, so no
 * document is opened and no page reaches the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerLicenceTest {

    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.pause().stop().destroy();
        }
        servers.stop();
    }

    @Test
    public void aPostedPdfOpensFromTheFeedUpToTheLicenceCheck() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        String itemId = "9001";
        postPdf(itemId, FileUtils.getFileUploadPath(itemId, "report.pdf", false, 6), pdf(2));
        FeedManager feedManager = ConvoInstanceFactory.getInstance(main).getFeedManager();
        feedManager.loadDetail("", itemId, "6");
        assertTrue(AppDriver.waitFor(() -> feedManager.getItemDetail(itemId) != null, 10000));
        FeedItem feedItem = feedManager.getItemDetail(itemId).getBaseFeedItem();
        FeedItemFile file = ((NoteResponse) feedManager.getItemDetail(itemId)).getFiles().getFiles().get(0);

        int[] rect = {0, 0, 100, 100};
        main.openPdfGallery(feedItem, itemId, file, rect, new GalleryFragment.PositionRectProvider() {
            @Override
            public int[] getClosingRect() {
                return rect;
            }

            @Override
            public int[] moveToFile(String fileName) {
                return rect;
            }

            @Override
            public FeedItem getClickedFeedItem() {
                return feedItem;
            }
        }, 0, null, false, false);
        // The tap asks for storage (request 9); the user allows it and the gallery opens.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        PdfFragment[] viewer = {null};
        assertTrue("the gallery shows the PDF viewer", AppDriver.waitFor(() -> (viewer[0] = find(main.getSupportFragmentManager())) != null, 15000));
        File firstPage = new File(main.getFilesDir(), "Convo/report/1.pdf");
        File secondPage = new File(main.getFilesDir(), "Convo/report/2.pdf");
        assertTrue("the preview's first pages are downloaded", firstPage.length() > 0 && secondPage.length() > 0);
        assertEquals(1, PDDocument.load(firstPage).getNumberOfPages());
        Throwable[] failure = {null};
        viewer[0].addDocumentListener(new PdfDocumentListener() {
            @Override
            public void onDocumentLoadFailed(Throwable exception) {
                failure[0] = exception;
            }
        });
        assertTrue(AppDriver.waitFor(() -> failure[0] != null || viewer[0].getDocument() != null, 10000));

        assertNull("no document is opened without a licence", viewer[0].getDocument());
        assertTrue(String.valueOf(failure[0]), failure[0].getMessage().contains("pspdfkit_license_key"));
        assertNotNull(viewer[0].getView());
        assertEquals(View.VISIBLE, viewer[0].getView().findViewById(R.id.pspdf__fragment_error_cross).getVisibility());
    }

    private static PdfFragment find(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof PdfFragment) {
                return (PdfFragment) f;
            }
            PdfFragment child = f.isAdded() ? find(f.getChildFragmentManager()) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static byte[] pdf(int pages) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage());
            }
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Alice's upload to the file store under the app's upload key, then her post with the file. */
    private void postPdf(String itemId, String key, byte[] bytes) throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String session = AppDriver.session(servers, "alice@example.com", "alice123");
        HttpResponse<String> upload = client.send(HttpRequest.newBuilder(URI.create(servers.host() + "/storage/" + key))
                .PUT(HttpRequest.BodyPublishers.ofByteArray(bytes)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, upload.statusCode());
        HttpResponse<String> note = client.send(HttpRequest.newBuilder(URI.create(servers.host() + "/welrelor/v3/rest/note"))
                .header("Cookie", session).header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString("{\"item_id\": \"" + itemId + "\", \"title\": \"Report\", \"body\": \"the report\","
                        + " \"files\": [{\"name\": \"report.pdf\", \"original_name\": \"report.pdf\", \"type\": \"pdf\","
                        + " \"app_instance_id\": 6, \"size\": " + bytes.length + "}]}")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(note.body(), 200, note.statusCode());
    }
}
