package com.synodor.android.psPdfKit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The PDF cache clean-up job: files the gallery downloaded under filesDir/Convo are deleted once
 * they are more than five whole days old; newer files and the folders stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfGalleryFilesDeletionServiceTest {

    private PdfGalleryFilesDeletionService service;
    private File cacheDir;

    @Before
    public void setUp() {
        service = Robolectric.setupService(PdfGalleryFilesDeletionService.class);
        cacheDir = new File(service.getApplicationContext().getFilesDir(), "Convo");
        assertTrue(cacheDir.mkdirs() || cacheDir.isDirectory());
    }

    @Test
    public void deletesDownloadsOlderThanFiveDaysAndKeepsTheRest() throws IOException {
        File oldPage = file(cacheDir, "note/42/page-0.pdf", 7);
        File oldTopLevel = file(cacheDir, "gallery.pdf", 30);
        File recentPage = file(cacheDir, "note/42/page-1.pdf", 1);
        // Days are truncated: 5 days and 23 hours counts as 5, which is not more than 5.
        File almostSixDays = file(cacheDir, "link/7/page-0.pdf", 0);
        almostSixDays.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5 * 24 + 23));

        boolean moreWork = service.onStartJob(null);

        assertFalse("the job finishes its work before returning", moreWork);
        assertFalse(oldPage.exists());
        assertFalse(oldTopLevel.exists());
        assertTrue(recentPage.exists());
        assertTrue(almostSixDays.exists());
        assertTrue("emptied folders are kept", new File(cacheDir, "note/42").isDirectory());
    }

    @Test
    public void leavesFilesOutsideTheConvoFolderAlone() throws IOException {
        File elsewhere = file(service.getApplicationContext().getFilesDir(), "other/old.pdf", 10);

        service.onStartJob(null);

        assertTrue(elsewhere.exists());
    }

    private static File file(File dir, String path, int daysOld) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("%PDF-1.4\n".getBytes("US-ASCII"));
        }
        f.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld));
        return f;
    }
}
