package org.apachecordovacamera;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.synodor.android.managers.FileSelectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks files through the system's document picker and reports their URIs to a CallbackContext.
 * The activity hands every activity result to onActivityResult; only the picker's is taken.
 */
public class CameraLauncher {

    private static CameraLauncher instance;

    private AppCompatActivity activity;
    private CallbackContext callbackContext;

    /**
     * One launcher at a time; it works with the activity of the latest call.
     */
    public static synchronized CameraLauncher getInstance(AppCompatActivity activity) {
        if (instance == null) {
            instance = new CameraLauncher();
        }
        instance.activity = activity;
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * Opens the picker for any file type; singleSelect limits it to one file.
     */
    public void getFile(CallbackContext callbackContext, boolean singleSelect) {
        this.callbackContext = callbackContext;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !singleSelect);
        activity.startActivityForResult(Intent.createChooser(intent, null), FileSelectionManager.FILES_REQUEST);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FileSelectionManager.FILES_REQUEST || callbackContext == null) {
            return;
        }
        CallbackContext callback = callbackContext;
        callbackContext = null;
        ClipData clip = data == null ? null : data.getClipData();
        if (resultCode != Activity.RESULT_OK || data == null || clip == null && data.getData() == null) {
            callback.error("No file selected");
        } else if (clip != null) {
            List<String> uris = new ArrayList<>(clip.getItemCount());
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri().toString());
            }
            callback.success(uris);
        } else {
            callback.success(data.getData().toString());
        }
    }
}
