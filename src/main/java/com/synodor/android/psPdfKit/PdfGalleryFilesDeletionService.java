/*
 * Runs as a scheduled job that walks the "Convo" folder in internal storage, descends into
 * subfolders, and deletes each file last modified more than five whole days ago.
 */
package com.synodor.android.psPdfKit;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PdfGalleryFilesDeletionService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // deleting files stored during downloads older than 5 days
        File defaultDir = new File(getApplicationContext().getFilesDir(), "Convo");
        if (defaultDir.isDirectory()) {
            deleteFilesInDirectory(defaultDir.listFiles());
        }
        // Returning false tells the system the work finished inside this call.
        return false;
    }

    private void deleteFilesInDirectory(File[] children) {
        for (File child : children) {
            // Only files are removed, so emptied subfolders stay in place.
            if(child.isDirectory()) {
                deleteFilesInDirectory(child.listFiles());
            } else {
                Date todayDateTime = new Date();
                Date fileDate = new Date(child.lastModified());
                // TimeUnit.convert truncates to whole days. A file 5 days 23 hours old gives 5 and
                // is kept, while one 6 days old gives 6 and is deleted.
                long dayDifferenceBetweenDates = getDateDiff(fileDate, todayDateTime, TimeUnit.DAYS);
                if(dayDifferenceBetweenDates>5) {
                    child.delete();
                }
            }
        }
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true;
    }
}
