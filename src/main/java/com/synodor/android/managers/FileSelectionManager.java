/*
 * Lets the user pick files from the camera or the gallery and turns each chosen URI into a File
 * model for the current callback. The pick methods store the caller's
 * FileSelectionManagerCallback, then open a two-item dialog or go straight to the camera or
 * chooser. Gallery results come back through callbackContext, which is handed to CameraLauncher,
 * and camera results come back through onActivityResult. Both paths end in addFile, which reports
 * the file at once and, for images, posts a thumbnail job to a background HandlerThread that
 * reports it again. The single instance shares the callback, singleSelect and isCameraImage across
 * calls, so each new pick replaces the previous caller's settings.
 */
package com.synodor.android.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.synodor.android.Callback;
import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.model.file.File;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ThumbnailUtils;

import java.util.List;

import org.apachecordovacamera.CallbackContext;
import org.apachecordovacamera.CameraLauncher;

public class FileSelectionManager {
    /**
     * Request code checked in onActivityResult; every other code is forwarded to CameraLauncher.
     */
    public static final int CAMERA_REQUEST = 1888;
    public static final int FILES_REQUEST = 1889;
    private static final String TAG = "FileSelectionManager";

    private FileSelectionManagerCallback fileSelectionManagerCallbacks;
    private ConvoOptionsDialog pickFileDialog;
    private ConvoOptionsDialog pickProfilePickDialog;
    private Context context;
    private boolean isFilePickerEnable;
    /**
     * Most paths taken from one multi-select result; the rest are dropped.
     */
    private static final int MAX_FILES_COUNT = 30;

    /**
     * Set true before camera capture and false before the gallery chooser; addFile copies it onto
     * every File it builds.
     */
    boolean isCameraImage = false;
    private boolean singleSelect = false;
    private boolean isPollSelected = false;

    private static FileSelectionManager instance;
    private CallbackContext callbackContext;
    private Handler backgroundHandler;

    FileSelectionManager(Context context) {
        this.context = context;
        fileSelectionManagerCallbacks = null;

        // One background thread per manager instance, used for thumbnails; destroy quits its
        // looper.
        HandlerThread handlerThread = new HandlerThread("FileSelectionManager.Handler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());

        callbackContext = new CallbackContext() {

            @Override
            public void success(List<String> strings) {
                // Adds at most MAX_FILES_COUNT paths: with 35 paths the first 30 are added,
                // onFilesLimitReached fires once at the 31st, and the loop stops. The stored
                // callback is called here and in error without a null check, so it must be set
                // before results arrive.
                int count = 0;
                for (String filePath : strings) {
                    if (count >= MAX_FILES_COUNT) {
                        fileSelectionManagerCallbacks.onFilesLimitReached();
                        break;
                    }

                    addFile(Uri.parse(filePath), (Callback<File>) null);
                    count++;
                }
            }

            @Override
            public void success(String s) {
                addFile(Uri.parse(s), (Callback<File>) null);
            }

            @Override
            public void error(String s) {
                // Any picker error is reported to the current callback as a dismissed selection.
                fileSelectionManagerCallbacks.onFileSelectionDismissed();
            }
        };
    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    /**
     * Keeps the context of the first call; later calls get that instance whatever context they
     * pass, until destroy clears it. Gallery and permission calls cast this context to
     * AppCompatActivity, so it must be one.
     */
    public static synchronized FileSelectionManager getInstance(Context context) {
        if (FileSelectionManager.instance == null) {
            FileSelectionManager.instance = new FileSelectionManager(context);
        }

        return FileSelectionManager.instance;
    }

    public void pickFile(FileSelectionManagerCallback callback, boolean singleSelect, boolean isPollSelected) {
        this.singleSelect = singleSelect;
        this.fileSelectionManagerCallbacks = callback;
        this.initPickFileDialog(isPollSelected);
        this.pickFileDialog.show();
    }

    /**
     * Feeds the paths through the same callbackContext as the gallery, so the 30-file limit
     * applies; an empty list does nothing.
     */
    public void pickFilesAndSendCallback(FileSelectionManagerCallback callback, List<String> filesPath){
        this.fileSelectionManagerCallbacks = callback;
        if(filesPath.size() > 0 && callbackContext != null){
            callbackContext.success(filesPath);
        }
    }
    private void initPickFileDialog(boolean isPollSelected) {
        this.isPollSelected = isPollSelected;
        // Built once and reused; its listeners read the fields at event time, so they use whatever
        // callback and poll flag the latest pickFile stored.
        if (this.pickFileDialog == null) {
            this.pickFileDialog = new ConvoOptionsDialog(context);
            this.pickFileDialog.setTypeface(FontsUtil.openSansReg);

            this.pickFileDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // isFilePickerEnable is cleared when the dialog shows and set when an item is
                    // chosen.
                    isFilePickerEnable = false;
                    if (fileSelectionManagerCallbacks != null)
                        FileSelectionManager.this.fileSelectionManagerCallbacks.onSelectionDialogShown();
                }
            });

            this.pickFileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (fileSelectionManagerCallbacks != null)
                        FileSelectionManager.this.fileSelectionManagerCallbacks.onSelectionDialogDismissed();
                }
            });

            String items[] = {"Launch Camera", "Choose from Gallery"};
            this.pickFileDialog.setItems(items, new ConvoOptionsDialog.OnClickListener() {
                @Override
                public void onClick(int which) {
                    isFilePickerEnable = true;
                    // Item 0 opens the camera and item 1 the gallery chooser; any other index does
                    // nothing.
                    switch (which) {
                        case 0:
                            FileSelectionManager.this.captureImage(FileSelectionManager.this.isPollSelected);
                            break;

                        case 1:
                            FileSelectionManager.this.showFileChooser();
                            break;
                    }
                }
            });
        }
    }

    public void pickProfilePic(FileSelectionManagerCallback callback) {
        // Profile pictures are always single-select.
        this.singleSelect = true;
        this.fileSelectionManagerCallbacks = callback;
        this.initPickProfilePicDialog();
        this.pickProfilePickDialog.show();
    }

    private void initPickProfilePicDialog() {
        if (pickProfilePickDialog == null) {
            pickProfilePickDialog = new ConvoOptionsDialog(context);
            pickProfilePickDialog.setTypeface(FontsUtil.openSansReg);
            pickProfilePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (fileSelectionManagerCallbacks != null)
                        fileSelectionManagerCallbacks.onSelectionDialogShown();
                }
            });

            pickProfilePickDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (fileSelectionManagerCallbacks != null)
                        fileSelectionManagerCallbacks.onSelectionDialogDismissed();
                }
            });

            String items[] = {"Take selfie", "Choose from Gallery"};
            pickProfilePickDialog.setItems(items, new ConvoOptionsDialog.OnClickListener() {
                @Override
                public void onClick(int which) {
                    switch (which) {
                        case 0:
                            // Calls the two-argument overload directly, so isCameraImage is
                            // set here to mark the selfie as a camera image.
                            isCameraImage = true;
                            captureImage(true, true);
                            break;

                        case 1:
                            showFileChooser();
                            break;
                    }
                }
            });
        }
    }

    private void captureImage(boolean isSelfie, boolean isPollSelected) {
        ConvoMain.startCameraActivity(isSelfie, isPollSelected);
    }

    private void captureImage(boolean isPollSelected) {
        // Marks the coming result as a camera image before ConvoMain starts the camera as a
        // non-selfie capture.
        isCameraImage = true;
        this.captureImage(false, isPollSelected);
    }

    /**
     * Public camera entry: stores the callback first so the result from onActivityResult reaches
     * it.
     */
    public void captureImage(FileSelectionManagerCallback callback, boolean isPollSelected) {
        this.fileSelectionManagerCallbacks = callback;
        this.captureImage(isPollSelected);
    }

    public void pickFileFromGallery(FileSelectionManagerCallback callback) {
        // Gallery entry without the dialog; multi-select is turned on.
        this.singleSelect = false;
        this.fileSelectionManagerCallbacks = callback;
        this.showFileChooser();
    }

    private void showFileChooser() {
        // Without storage permission, it only requests permission with code 3 and does not open
        // the chooser.
        if (PermissionUtils.hasStoragePermission(context)) {
            isCameraImage = false;
            // Clears isCameraImage first so gallery files are not marked as camera images.
            CameraLauncher.getInstance((AppCompatActivity) this.context).getFile(callbackContext, singleSelect);
        } else {
            ActivityCompat.requestPermissions((AppCompatActivity) this.context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }
    }

    public void addFile(Uri uri, FileSelectionManagerCallback callbacks) {
        // Replaces the stored callback, so later results also go to this one.
        this.fileSelectionManagerCallbacks = callbacks;
        addFile(uri, (Callback<File>) null);
    }

    public void addFile(final Uri uri, final Callback<File> callback) {
        final File file = FileUtils.buildConvoFileFromUri(context, uri);
        file.setCameraImage(isCameraImage);
        // An explicit callback takes the results; otherwise the stored manager callback gets them.
        // Neither is called when both are null.
        if (callback == null && fileSelectionManagerCallbacks != null) {
            fileSelectionManagerCallbacks.onFileSelected(file);
        }

        if (callback != null) {
            // Stage 0 delivers the file before any thumbnail exists.
            callback.call(file, 0);
        }

        if (file.isImageFile()) {
            // Thumbnail work runs on the background thread, so onFileUpdated and stage 1 of the
            // callback run on that thread, not the main thread; a failure is logged and no update
            // is sent.
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        file.setThumbnailImage(ThumbnailUtils.generateThumbnail(uri));
                        if (callback == null && fileSelectionManagerCallbacks != null) {
                            fileSelectionManagerCallbacks.onFileUpdated(file);
                        } else if (callback != null) {
                            callback.call(file, 1);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are added only on RESULT_OK; a cancelled capture sends nothing.
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                this.addFile(data.getData(), (Callback<File>) null);
            }
        } else {
            // Other request codes go to CameraLauncher, which answers through callbackContext.
            CameraLauncher.getInstance((AppCompatActivity) context).onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Drops the static reference and stops its background thread; the next getInstance builds a
     * new manager with a new background thread.
     */
    public static boolean destroy() {
        if (instance != null) {
            instance.backgroundHandler.getLooper().quitSafely();
            instance = null;
            return true;
        }

        // False means there was no instance to drop.
        return false;
    }
}
