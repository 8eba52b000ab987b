/*
 * Checks whether the app holds single runtime permissions with ContextCompat.checkSelfPermission
 * and defines int request codes for permission requests. Each check compares the result with
 * PERMISSION_GRANTED, so a denied permission gives false. The request codes let a result callback
 * tell apart which request it is answering.
 */
package com.synodor.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Convenience methods for working with permissions
 */

public class PermissionUtils {

    /**
     * The codes are the distinct values 1 to 16 listed out of order, so a new code must differ
     * from all of them, for example 17.
     */
    public static final int WRITE_EXTERNAL_STORAGE_FOR_PDF_SMS_ROW_RIGHT = 13;
    public static final int WRITE_EXTERNAL_STORAGE_FOR_PDF_SMS_ROW_LEFT = 12;
    public static final int WRITE_EXTERNAL_STORAGE_FOR_PDF_VIEWS_FILES = 11;
    public static final int WRITE_EXTERNAL_STORAGE_FOR_PDF_DOWNLOAD_FROM_SNIPPET_PLAYBACK = 10;
    public static final int WRITE_EXTERNAL_STORAGE_FOR_PDF_DOWNLOAD = 9;
    public static final int CALL_PHONE_FROM_PROFILE = 8;
    public static final int READ_CONTACTS_FOR_CALL = 7;
    public static final int CALL_PHONE_FROM_P2P_CHAT = 6;
    public static final int EXTERNAL_STORAGE_FOR_CAMERA_ROLL = 5;
    public static final int WRITE_EXTERNAL_STORAGE_FOR_DOWNLOAD = 4;
    public static final int WRITE_EXTERNAL_STORAGE_FOR_GALLERY = 3;
    public static final int CAMERA_AND_WRITE_EXTERNAL_STORAGE = 2;
    public static final int CAMERA_PERMISSION_REQUEST = 1;
    public static final int WRITE_EXTERNAL_STORAGE_AND_MIC_FOR_VOICE_NOTE = 16;
    public static final int NATIVE_CALL_FROM_CHAT = 14;
    public static final int LOCATION_PERMISSION = 15;

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks the read permission, whereas hasStoragePermission checks the write one; an app may
     * hold one without the other.
     */
    public static boolean isReadStoragePermitted(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhonePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Context context) {
        return false;
    }

    /**
     * True when either fine or coarse location is granted, so a coarse-only grant passes; code
     * that needs precise location must check the fine permission itself.
     */
    public static boolean hasLocationPermission(Context context) {
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}
