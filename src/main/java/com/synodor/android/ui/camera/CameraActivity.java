package com.synodor.android.ui.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.synodor.android.ConvoMain;

import java.io.File;

/**
 * The camera screen opened by ConvoMain.startCameraActivity. The device's camera takes the picture
 * (or, when not attaching to a poll, a picture or a video); the result goes back to ConvoMain with
 * the file's Uri as data, and ConvoMain hands it to FileSelectionManager. Extras: "front_camera"
 * asks for the front camera, "is_poll_selected" limits the capture to a picture.
 */
public class CameraActivity extends AppCompatActivity {

    private static final int CAPTURE_REQUEST = 1;
    private static final String STATE_PHOTO_URI = "photo_uri";

    private static boolean isInstanceRunning = false;

    private Uri photoUri;

    public static boolean isInstanceRunning() {
        return isInstanceRunning;
    }

    public static void setIsInstanceRunning(boolean running) {
        isInstanceRunning = running;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInstanceRunning = true;
        if (savedInstanceState != null) {
            // The capture is already running; its result arrives in onActivityResult.
            photoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
            return;
        }
        boolean frontCamera = getIntent().getBooleanExtra("front_camera", false);
        boolean isPoll = getIntent().getBooleanExtra("is_poll_selected", false);

        File dir = new File(getCacheDir(), "camera");
        dir.mkdirs();
        File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (frontCamera) {
            capture.putExtra("android.intent.extras.CAMERA_FACING", 1);
        }
        Intent launch = capture;
        if (!isPoll) {
            Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (frontCamera) {
                video.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }
            launch = Intent.createChooser(capture, null);
            launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{video});
        }
        try {
            startActivityForResult(launch, CAPTURE_REQUEST);
        } catch (ActivityNotFoundException e) {
            finishWith(RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PHOTO_URI, photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // A video comes back as the data's Uri; a picture is in the file given to the camera.
            Uri result = data != null && data.getData() != null ? data.getData() : photoUri;
            finishWith(RESULT_OK, new Intent().setData(result));
        } else {
            finishWith(RESULT_CANCELED, null);
        }
    }

    private void finishWith(int resultCode, Intent result) {
        setResult(resultCode, result);
        ConvoMain.setCameraDone(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            isInstanceRunning = false;
        }
        super.onDestroy();
    }
}
