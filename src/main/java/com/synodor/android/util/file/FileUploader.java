package com.synodor.android.util.file;

import android.content.Context;
import android.text.TextUtils;

import com.synodor.android.listeners.FileUploadCallback;
import com.synodor.android.model.file.File;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.Log;

import org.apache.cordova.filetransfer.FileProgressResult;
import org.apache.cordova.filetransfer.FileUploadResult;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads one file at a time to the file store named in the login data (S3 or MinIO): an S3
 * browser POST of the form fields FileUtils.createAWSParams gives, then the file. Progress and the
 * result go to the callback, from the upload thread.
 */
public class FileUploader {

    public static final int FILE_NOT_FOUND_ERR = 1;
    public static final int INVALID_URL_ERR = 2;
    public static final int CONNECTION_ERR = 3;
    public static final int ABORTED_ERR = 4;
    public static final int NOT_MODIFIED_ERR = 5;

    private static final String LOG_TAG = "FileUploader";
    private static final String LINE_END = "\r\n";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile HttpURLConnection connection;
    private volatile String abortedObjectId;

    /**
     * action "upload" queues the file; "abort" stops its transfer, which then ends with
     * ABORTED_ERR.
     */
    public void execute(String action, final File file, final FileUploadCallback callback, final Context context) {
        if ("abort".equals(action)) {
            abortedObjectId = file.getFileNameId();
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        } else if ("upload".equals(action)) {
            executor.execute(() -> upload(file, callback, context));
        }
    }

    private void upload(File file, FileUploadCallback callback, Context context) {
        String objectId = file.getFileNameId();
        if (objectId.equals(abortedObjectId)) {
            finish(callback, objectId, ABORTED_ERR, null);
            return;
        }
        URL url;
        try {
            url = new URL(FileUtils.getFileUploadUrl());
        } catch (MalformedURLException e) {
            finish(callback, objectId, INVALID_URL_ERR, e.getMessage());
            return;
        }
        InputStream in;
        try {
            in = context.getContentResolver().openInputStream(file.getUri());
            if (in == null) {
                throw new IOException("no stream for " + file.getUri());
            }
        } catch (Exception e) {
            finish(callback, objectId, FILE_NOT_FOUND_ERR, e.getMessage());
            return;
        }

        String boundary = "----convo" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            connection = conn;
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setChunkedStreamingMode(16 * 1024);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream();
                 InputStream progress = new MinIOProgressFileInputStream(new FileProgressResult(), in, callback)) {
                JSONObject params = FileUtils.createAWSParams(file);
                StringBuilder head = new StringBuilder();
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    head.append("--").append(boundary).append(LINE_END)
                            .append("Content-Disposition: form-data; name=\"").append(key).append("\"").append(LINE_END)
                            .append(LINE_END).append(params.optString(key)).append(LINE_END);
                }
                head.append("--").append(boundary).append(LINE_END)
                        .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                        .append(file.getOriginalName()).append("\"").append(LINE_END)
                        .append("Content-Type: ").append(TextUtils.isEmpty(file.getFormat())
                                ? "application/octet-stream" : file.getFormat()).append(LINE_END)
                        .append(LINE_END);
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = progress.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status >= 200 && status < 300) {
                finish(callback, objectId, status, null);
            } else {
                finish(callback, objectId, NOT_MODIFIED_ERR, "HTTP " + status);
            }
        } catch (IOException e) {
            boolean aborted = objectId.equals(abortedObjectId);
            finish(callback, objectId, aborted ? ABORTED_ERR : CONNECTION_ERR, e.getMessage());
        } finally {
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void finish(FileUploadCallback callback, String objectId, int responseCode, String message) {
        if (message != null) {
            Log.w(LOG_TAG, "Upload of " + objectId + " ended with " + responseCode + ": " + message);
        }
        if (objectId.equals(abortedObjectId)) {
            responseCode = ABORTED_ERR;
            abortedObjectId = null;
        }
        FileUploadResult result = new FileUploadResult();
        result.setObjectId(objectId);
        result.setResponseCode(responseCode);
        callback.onUploadResult(result);
    }
}
