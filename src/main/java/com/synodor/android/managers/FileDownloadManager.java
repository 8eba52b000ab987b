/*
 * Downloads files through the system DownloadManager and, when each tracked download finishes,
 * either opens a share chooser for it or posts a notification that opens it. downloadFile checks
 * that the download provider is enabled and that storage permission is granted. It may share a
 * cached copy instead; otherwise it registers the completion receiver, enqueues the request and
 * records the id in downloadIds. The receiver built in the constructor looks the finished id up in
 * downloadIds and reads its status and local URI. It wraps the file in a FileProvider content URI
 * and branches on the shared shareExternal field. destroy unregisters the receiver, and two static
 * helpers delete files from the app's files directory.
 */
package com.synodor.android.managers;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.PermissionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FileDownloadManager {

    /**
     * The last requested URL and name are set before the permission check, so when permission is
     * missing they still hold the request that retryDownlodLastFile replays; a cache share clears
     * them.
     */
    private String pendingURL = null;
    private String pendingFileName = null;
    private DownloadManager downloadManager;
    private BroadcastReceiver downloadCompleteReceiver;
    /**
     * Maps each enqueued download id to the file name passed to downloadFile. The receiver ignores
     * ids not in this map and removes an id once it reports success or failure.
     */
    private Map<Long, String> downloadIds;
    private Context mContext;
    private final IntentFilter downloadCompleteIntentFilter = new IntentFilter(
            DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    /**
     * One flag for all downloads: the receiver reads it only when a download finishes, so the
     * value from the most recent downloadFile call decides between share and notification.
     */
    private boolean shareExternal = false;
    /**
     * Lets destroy unregister only after downloadFile has registered the receiver.
     */
    private boolean receiverRegistered = false;
    private final String authority;
    private static final String DOWNLOAD_PACKAGE = "com.android.providers.downloads";
    private NotificationManager mNotifyManager;
    /**
     * Subfolder name that shareFromCache looks for under the app's files directory.
     */
    public static final String EXTERNAL_SHARE_DIRECTORY = "external_share";

    public FileDownloadManager(Context context) {
        mContext = context;
        authority = "com.synodor.android.fileprovider";
        receiverRegistered = false;
        pendingURL = null;
        pendingFileName = null;
        shareExternal = false;
        downloadIds = new HashMap<>();
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without the extra yields 0, which takes the early return unless 0 is a
                // tracked id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                if (!downloadIds.containsKey(downloadId)) {
                    return;
                }

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                // No row means the system has no record for this id; the id then stays in
                // downloadIds.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    Toast.makeText(context, "DOWNLOAD:Empty row", Toast.LENGTH_SHORT).show();
                    return;
                }

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Any status other than successful is reported as a failure, and removing the id
                // here means a later broadcast for it is ignored.
                if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(columnIndex)) {
                    cursor.close();
                    Toast.makeText(context, "Failed to download " + downloadIds.remove(downloadId), Toast.LENGTH_SHORT).show();
                } else if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                    // The removed value is the file name stored at enqueue time, which is also the
                    // key downloadFile used in fileUrlToSource, so the analytics lookup below
                    // matches.
                    String fileUrl = downloadIds.remove(downloadId);
                    String downloadedLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    cursor.close();

                    // Sends the video-downloaded event only for downloads started with a
                    // conversation id, then drops the entry so the event is sent once per file
                    // name.
                    if (fileUrlToSource.get(fileUrl) != null) {
                        MixPanelEventSender.sendVideoDownloadedEvent(fileUrlToSource.get(fileUrl));
                        fileUrlToSource.remove(fileUrl);
                    }

                    // look up the MIME type from the file extension
                    String mimeType;
                    String extension = downloadedLocalUri.substring(downloadedLocalUri.lastIndexOf(".") + 1).toLowerCase();
                    String mimeTypeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    mimeType = mimeTypeFromExt;
                    // COLUMN_LOCAL_URI holds a file URI; its path is turned back into a File so
                    // FileProvider can issue a content URI under the constructor's authority.
                    String filepath = Uri.parse(downloadedLocalUri).getPath();
                    File newFile = new File(filepath);
                    Uri contentUri = FileProvider.getUriForFile(context, authority, newFile);

                    if (shareExternal) {
                        // Shares only when ConvoMain reports a valid state; otherwise the finished
                        // file gets neither a chooser nor a notification.
                        if(ConvoMain.isApplicationInValidState()){
                            launchShareIntent(contentUri, mimeType);
                        }
                    } else {
                        Notification.Builder builder = new Notification.Builder(context)
                                .setSmallIcon(DrawableUtils.getNotificationIcon())
                                .setContentTitle("Download complete")
                                .setContentText(fileUrl).setAutoCancel(true);
                        int importance = NotificationManager.IMPORTANCE_DEFAULT;
                        // From Android O a notification must name a channel, so the channel is
                        // created on each completion and attached to the builder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            NotificationChannel notificationChannel = new NotificationChannel("chanellid", "Convo", importance);
                            notificationChannel.enableLights(true);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setLightColor(context.getColor(R.color.convo_blue));
                            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                            mNotifyManager.createNotificationChannel(notificationChannel);
                            builder.setChannelId("chanellid");
                        }

                        // Tapping the notification opens the file in a viewer; the read grant lets
                        // that app open the content URI.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        viewIntent.setDataAndType(contentUri, mimeType);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
                        stackBuilder.addNextIntent(viewIntent);
                        // FLAG_ONE_SHOT makes the pending intent usable for a single launch.
                        PendingIntent resultPendingIntent =
                                stackBuilder.getPendingIntent(
                                        0,
                                        PendingIntent.FLAG_ONE_SHOT
                                );
                        builder.setContentIntent(resultPendingIntent);
                        Notification notification = builder.build();
                        // The download id, cast to int, is the notification id, so each download
                        // posts its own notification.
                        mNotifyManager.notify((int) downloadId, notification);
                    }
                }
            }
        };
    }

    /**
     * Share path: with shareExternal true, the finished file goes to a share chooser instead of a
     * notification.
     */
    public void shareFile(String conversationId, String fileUrl, String fileName, String fileType) {
        downloadFile(conversationId, fileUrl, fileName, true, fileType,null);
    }

    public void downloadFile(String conversationId, String fileUrl, String fileName) {
        downloadFile(conversationId, fileUrl, fileName, false, null,null);
    }

    /**
     * Saves under the given subfolder of the app's external Downloads folder instead of the public
     * one; with no conversation id, no analytics event is sent.
     */
    public void downloadVoiceFile(String path, String fileUrl, String fileName) {
        downloadFile(null, fileUrl, fileName, false, null, path);
    }

    /**
     * Conversation id per file name, filled by downloadFile and read on completion for the
     * analytics event.
     */
    HashMap<String,String> fileUrlToSource = new HashMap<>();

    /**
     * Steps run in a fixed order: record the source, stop if the download provider is disabled,
     * save the pending request, then either ask for storage permission or try the cache share and
     * enqueue. Destination: a share with no path goes to external_share in the app's external
     * Downloads folder, hidden from the Downloads UI; a path picks that subfolder; otherwise the
     * public Downloads folder is used.
     */
    public void downloadFile(String conversationId, String fileUrl, String fileName, boolean shareExternal, String fileType,String path) {
        if(conversationId != null){
            fileUrlToSource.put(fileName,conversationId);
        }
        if (isDownloadManagerDisabled()) {
            Toast.makeText(mContext, "Cannot download.", Toast.LENGTH_SHORT).show();
            return;
        }

        pendingURL = fileUrl;
        pendingFileName = fileName;
        this.shareExternal = shareExternal;

        if (PermissionUtils.hasStoragePermission(mContext)) {
            // A cached copy ends the call before the receiver is registered or anything is
            // enqueued.
            if (shareExternal && shareFromCache(fileName)) {
                //We just needed to share in this case and can stop here.
                pendingURL = null;
                pendingFileName = null;
                this.shareExternal = false;
                return;
            }

            // Registered before enqueue, so the completion broadcast cannot arrive before the
            // receiver is listening; this runs on every call that reaches here.
            mContext.registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);
            receiverRegistered = true;
            // Only http and https URLs are enqueued; any other scheme returns with the receiver
            // registered and nothing queued.
            if (fileUrl.toString().startsWith("http://") || fileUrl.toString().startsWith("https://")) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
                // DownloadManager makes its own HTTP request, so the app's cookie header is added
                // to it explicitly.
                request.addRequestHeader("Cookie", NetworkUtil.getCookieHeaders());
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle(fileName);
                request.setDescription("Downloading " + fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

                // The name is reduced to its last segment before it becomes part of a destination
                // path.
                String destinationName = destinationFileName(fileName);
                if (shareExternal && path == null) {
                    request.setVisibleInDownloadsUi(false);
                    request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "external_share/" + destinationName);
                } else if(path != null){
                    request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, path + "/" + destinationName);
                }
                else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, destinationName);
                }
                long downloadId = downloadManager.enqueue(request);
                // Stores the file name, not the URL, against the id; the receiver shows it in the
                // failure toast and the notification text.
                downloadIds.put(downloadId, fileName);

            }
        } else {
            // Nothing is enqueued on this branch; pendingURL and pendingFileName keep the request
            // for retryDownlodLastFile.
            ActivityCompat.requestPermissions(ConvoMain.context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    4);
        }
    }

    /**
     * Returns the last path segment of the given name, so that the download
     * is always written directly into its destination folder.
     */
    private static String destinationFileName(String fileName) {
        // Backslashes become slashes so both separators count, e.g. docs\report.pdf and
        // ../docs/report.pdf both give report.pdf.
        String name = new File(fileName.replace('\\', '/')).getName();
        // Empty, . and .. would name a folder rather than a file, so they are replaced by _.
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return "_";
        }
        return name;
    }

    /**
     * Tries to share file if it's present in cache.
     *
     * @param fileName The file to match
     * @return True if we were able to share, False if we need to download the file
     */
    private boolean shareFromCache(String fileName) {
        try {
            File directory = mContext.getFilesDir();
            if (directory != null && directory.listFiles() != null && directory.listFiles().length > 0) {
                for (File subDirectory : directory.listFiles()) {
                    // Searches only the external_share folder directly under the app's files
                    // directory.
                    if (subDirectory.isDirectory() && EXTERNAL_SHARE_DIRECTORY.equals(subDirectory.getName())) {
                        if (subDirectory.listFiles() != null && subDirectory.listFiles().length > 0) {
                            for (File file : subDirectory.listFiles()) {
                                // Prefix match: the first listed file whose name starts with
                                // fileName wins, so report matches report.pdf or report_v2.pdf, in
                                // whatever order listFiles returns.
                                if (file.getName().startsWith(fileName)) {
                                    // The file URI is parsed back to a path for FileProvider, and
                                    // its extension picks the MIME type.
                                    String filepath = file.toURI().toString();
                                    String extension = filepath.substring(filepath.lastIndexOf(".") + 1).toLowerCase();
                                    String mimeTypeFromExt =
                                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                    String externalPath = Uri.parse(filepath).getPath();
                                    File newFile = new File(externalPath);
                                    Uri contentUri =
                                            FileProvider.getUriForFile(mContext, authority, newFile);
                                    launchShareIntent(contentUri, mimeTypeFromExt);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catch all exceptions so nothing breaks.
            Log.w(getClass().getSimpleName(), e.getMessage(), e);
        }

        // Reached when no folder or matching file is found, or after any exception, so
        // downloadFile goes on to download.
        return false;
    }

    /**
     * Builds an ACTION_SEND with the content URI as the stream and a read grant, plus a boolean
     * extra keyed by the prod_package_name string, and shows a chooser; failures are logged and
     * not rethrown.
     */
    private void launchShareIntent(Uri contentUri, String mimeType) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(mContext.getResources().getString(R.string.prod_package_name), true);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(Intent.createChooser(shareIntent, "Share File"));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Deletes each entry directly inside filesDir/external_share; File.delete leaves a folder that
     * still has contents, and its result is ignored.
     */
    public static void removeExternalShareFiles(Context context) {
        File index = new File(context.getFilesDir(), "external_share");
        if (index.exists()) {
            File[] files = index.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Deletes every top-level entry of the app's files directory; a subfolder that still holds
     * files stays, since File.delete removes only empty folders.
     */
    public static void removeExternalPictureFiles(Context context) {
        if (context != null && context.getFilesDir() != null) {
            File index = new File(Objects.requireNonNull(context.getFilesDir()).getAbsolutePath());
            if (index.exists() && index.listFiles() != null) {
                File[] files = index.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Replays the saved pending request with the saved share flag and does nothing if either
     * pending field is null; any exception is only printed.
     */
    public void retryDownlodLastFile() {
        try {
            if (pendingURL != null && pendingFileName != null) {
                downloadFile(fileUrlToSource.get(pendingURL), pendingURL, pendingFileName, shareExternal, null,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        // The finally clears the flag even when the system reports the receiver was not
        // registered, so a later download registers it again.
        if (receiverRegistered) {
            try {
                mContext.unregisterReceiver(downloadCompleteReceiver);
            } catch (IllegalArgumentException ie) {
                // if we are in a bad state we were somehow not registered.
            } finally {
                receiverRegistered = false;
            }
        }
    }

    /**
     * Treats the system download provider as unavailable when it is disabled by the system or the
     * user, and from API 18 also when disabled until used; default and enabled states pass.
     */
    private boolean isDownloadManagerDisabled() {
        PackageManager packageManager = mContext.getPackageManager();
        int state = packageManager.getApplicationEnabledSetting(DOWNLOAD_PACKAGE);

        boolean unavailable = ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
                || (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (unavailable || (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)) {
                return true;
            }
        }
        return unavailable;
    }

}
