package com.synodor.android.util.file;

import android.net.Uri;

/**
 * Kinds of URI a file to upload can come from.
 */
public class ResourceApi {

    public static final int URI_TYPE_FILE = 0;
    public static final int URI_TYPE_ASSET = 1;
    public static final int URI_TYPE_CONTENT = 2;
    public static final int URI_TYPE_RESOURCE = 3;
    public static final int URI_TYPE_DATA = 4;
    public static final int URI_TYPE_HTTP = 5;
    public static final int URI_TYPE_HTTPS = 6;
    public static final int URI_TYPE_UNKNOWN = -1;

    private static final String ASSET_PREFIX = "/android_asset/";

    public static int getUriType(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return path != null && path.startsWith(ASSET_PREFIX) ? URI_TYPE_ASSET : URI_TYPE_FILE;
        }
        switch (scheme.toLowerCase()) {
            case "content":
                return URI_TYPE_CONTENT;
            case "android.resource":
                return URI_TYPE_RESOURCE;
            case "data":
                return URI_TYPE_DATA;
            case "http":
                return URI_TYPE_HTTP;
            case "https":
                return URI_TYPE_HTTPS;
            default:
                return URI_TYPE_UNKNOWN;
        }
    }
}
