// Stand-in for the PDF SDK's internal HttpUtils: connections to the SDK vendor's service. No such server is used by this build, so opening one fails and the callers report the error.
package com.pspdfkit.framework;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HttpUtils {
    private HttpUtils() { }

    public static HttpURLConnection openConnection(String path) throws IOException {
        throw new IOException("No PSPDFKit service in this build: " + path);
    }

    public static String readResponse(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) return "";
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
