/*
 * Stand-in for com.android.camera.CropImageIntentBuilder of the android-cropimage library, which
 * no registry serves (README, "Stand-ins"): builds the intent that starts CropImage, the
 * library's crop screen, for a source image.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImageIntentBuilder {

    private final Uri saveUri;
    private Uri sourceImage;

    /**
     * The crop is square (CropImage's round window), whatever output size is asked for. saveUri,
     * if any, is the URI the result reports.
     */
    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, CropImage.class)
                .setData(sourceImage)
                .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, saveUri);
    }
}
