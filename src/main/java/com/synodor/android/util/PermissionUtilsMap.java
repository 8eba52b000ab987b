package com.synodor.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for a set of runtime permissions and reports the outcome to the activity, which
 * implements PermissionResultCallback.
 */
public class PermissionUtilsMap {

    public interface PermissionResultCallback {
        void PermissionGranted(int request_code);

        void PartialPermissionGranted(int request_code, ArrayList<String> granted_permission);

        void PermissionDenied(int request_code);

        void NeverAskAgain(int request_code);
    }

    private final Activity activity;
    private final PermissionResultCallback callback;
    private int requestCode;

    public PermissionUtilsMap(Activity activity) {
        this.activity = activity;
        this.callback = (PermissionResultCallback) activity;
    }

    /**
     * Reports PermissionGranted at once when every permission is held. Otherwise asks for the
     * missing ones, first explaining why with dialogContent when the system says to.
     */
    public void check_permission(ArrayList<String> permissions, String dialogContent, int requestCode) {
        this.requestCode = requestCode;

        final ArrayList<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            callback.PermissionGranted(requestCode);
            return;
        }
        if (shouldShowRationale(needed)) {
            new AlertDialog.Builder(activity)
                    .setMessage(dialogContent)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> request(needed))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.PermissionDenied(requestCode))
                    .show();
        } else {
            request(needed);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode || grantResults.length == 0) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.PermissionGranted(requestCode);
        } else if (!granted.isEmpty()) {
            callback.PartialPermissionGranted(requestCode, granted);
        } else if (shouldShowRationale(denied)) {
            callback.PermissionDenied(requestCode);
        } else {
            // Denied with "don't ask again": the system shows no dialog any more.
            callback.NeverAskAgain(requestCode);
        }
    }

    private boolean shouldShowRationale(ArrayList<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private void request(ArrayList<String> permissions) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
    }
}
