/*
 * Sends small HTTP requests off the calling thread, passes their results to a native response
 * callback, and builds a JSON description of the device and app. pingServer and
 * fetchProductVersion each create a new worker from the scheduler module, run one request on it,
 * and dispose that worker when the request ends. On success the callback gets the response body as
 * UTF-8 bytes, the HTTP status and a false error flag. When anything throws, it gets null, zero,
 * true and the exception text instead. A null callback drops the result.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import com.pspdfkit.framework.jni.NativeResponseCallback;

import io.reactivex.Scheduler;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerInfoClient {

    /**
     * Pairs an HTTP status code with the response body read as a string.
     */
    private static final class Response2 {
        private int responseCode;
        private String body;

        public Response2(int code, String body) {
            this.responseCode = code;
            this.body = body;
        }

        public final int getResponseCode() {
            return responseCode;
        }

        public final String getBody() {
            return body;
        }
    }

    public static void pingServer(byte[] bytes, NativeResponseCallback callback) {
        // A fresh worker per call, so each request runs as its own task and is disposed
        // independently.
        final Scheduler.Worker worker = Modules.getSchedulers().getScheduler(1).createWorker();

        worker.schedule(() -> sendPing(bytes, callback, worker));
    }

    private static void sendPing(
            byte[] bytes,
            NativeResponseCallback callback,
            Scheduler.Worker worker) {
        try {
            String url = "/api/v1/ping";
            Response2 ping;

            // With null bytes no connection is opened.
            if (bytes == null) {
                ping = null;
            } else {
                HttpURLConnection connection = HttpUtils.openConnection(url);
                try {
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.connect();

                    // The body is written only after connect, and the stream is closed in finally
                    // so it is released even if write throws.
                    OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                    try {
                        out.write(bytes);
                        out.flush();
                    } finally {
                        out.close();
                    }

                    // The status is read only after the whole body has been sent and flushed.
                    final int responseCode = connection.getResponseCode();
                    final String responseBody = HttpUtils.readResponse(connection);

                    ping = new Response2(responseCode, responseBody);
                } finally {
                    // Disconnecting in finally frees the connection whether or not reading the
                    // response throws.
                    connection.disconnect();
                }
            }

            if (callback != null) {
                callback.didReceiveResponse(ping.getBody().getBytes("UTF-8"), ping.getResponseCode(), false, null);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.didReceiveResponse(null, 0, true, e.toString());
            }
        }

        // Runs after either outcome, since every Exception from the request is caught above.
        worker.dispose();
    }


    public static void fetchProductVersion(NativeResponseCallback callback) {
        final Scheduler.Worker worker = Modules.getSchedulers().getScheduler(1).createWorker();

        worker.schedule(() -> requestProductVersion(callback, worker));
    }

    private static void requestProductVersion(
            NativeResponseCallback callback,
            Scheduler.Worker worker) {

        try {
            String url = "/api/v1/products/pspdfkit-android/version";

            HttpURLConnection connection = HttpUtils.openConnection(url);
            Response2 response;
            try {
                // A plain GET with no request body; caching is off so no cached response is used.
                connection.setDoOutput(false);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.connect();

                final int responseCode = connection.getResponseCode();
                final String responseBody = HttpUtils.readResponse(connection);

                response = new Response2(responseCode, responseBody);
            } finally {
                connection.disconnect();
            }

            if (callback != null) {
                callback.didReceiveResponse(response.getBody().getBytes("UTF-8"), response.getResponseCode(), false, null);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.didReceiveResponse(null, 0, true, e.toString());
            }
        }

        worker.dispose();
    }

    /**
     * Returns the JSON as a string, or null if any put fails with JSONException.
     */
    public static String buildDeviceInfo(Context context) {
        try {
            JSONObject versionJSON = new JSONObject();

            versionJSON.put("product_id", 2);
            versionJSON.put("system_version", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
            versionJSON.put("device_model", Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.DEVICE);
            versionJSON.put("preferred_locale", Locale.getDefault().toString());
            versionJSON.put("bundle_id", context.getPackageName());

            // When the package cannot be found, both app version keys are left out and the rest is
            // still returned.
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionJSON.put("app_version", pInfo.versionName);
                // getLongVersionCode packs versionCodeMajor into the upper 32 bits, and the mask
                // keeps only the lower versionCode; for example major 1 and code 42 give
                // 4294967338, masked to 42 and stored as "42".
                versionJSON.put("app_version_short", String.valueOf(PackageInfoCompat.getLongVersionCode(pInfo) & 0xFFFFFFFFL));
            } catch (PackageManager.NameNotFoundException ignored) {
                // Ignored
            }

            versionJSON.put("pspdf_version", "5.4.1");
            versionJSON.put("pspdf_date", "2019-05-29T18:09:32Z");

            return versionJSON.toString();
        } catch (JSONException e) {
            return null;
        }

    }
}
