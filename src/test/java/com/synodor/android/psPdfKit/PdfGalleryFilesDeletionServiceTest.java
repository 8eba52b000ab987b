package com.synodor.android.psPdfKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.SplashActivity;
import com.synodor.android.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The PDF cache clean-up job that ConvoMain schedules at its start: files the gallery downloaded
 * under filesDir/Convo are deleted once they are more than five whole days old; newer files, the
 * folders and files elsewhere stay.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfGalleryFilesDeletionServiceTest {

    @Test
    public void theJobConvoMainSchedulesDeletesOldDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File convo = new File(app.getFilesDir(), "Convo");
        File oldPage = file(convo, "report/1.pdf", 7);
        File recentPage = file(convo, "report/2.pdf", 1);

        StandIns servers = StandIns.start();
        ActivityController<ConvoMain> main = null;
        try {
            servers.pointAppAt(app);
            AppDriver.hostServices(app);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            main = Robolectric.buildActivity(ConvoMain.class, shadowOf(splash).getNextStartedActivity()).setup();

            List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
            assertEquals(1, jobs.size());
            JobInfo job = jobs.get(0);
            assertTrue(job.isPeriodic());
            assertEquals(TimeUnit.DAYS.toMillis(1), job.getIntervalMillis());
            JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();

            assertFalse("the job finishes its work before returning", service.onStartJob(null));
        } finally {
            if (main != null) {
                main.pause().stop().destroy();
            }
            servers.stop();
        }
        assertFalse(oldPage.exists());
        assertTrue(recentPage.exists());
    }

    @Test
    public void onlyDownloadsMoreThanFiveWholeDaysOldGo() throws IOException {
        PdfGalleryFilesDeletionService service = Robolectric.setupService(PdfGalleryFilesDeletionService.class);
        File convo = new File(service.getFilesDir(), "Convo");
        File oldTopLevel = file(convo, "gallery.pdf", 30);
        // Days are truncated: 5 days and 23 hours counts as 5, which is not more than 5.
        File almostSixDays = file(convo, "link/1.pdf", 0);
        almostSixDays.setLastModified(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5 * 24 + 23));
        File elsewhere = file(service.getFilesDir(), "other/old.pdf", 10);

        service.onStartJob(null);

        assertFalse(oldTopLevel.exists());
        assertTrue(almostSixDays.exists());
        assertTrue("files outside the Convo folder stay", elsewhere.exists());
        File emptied = file(convo, "note/1.pdf", 9).getParentFile();
        service.onStartJob(null);
        assertTrue("emptied folders are kept", emptied.isDirectory() && emptied.list().length == 0);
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
