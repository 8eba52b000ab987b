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

    static final String EXTRA_OUTPUT_X = "outputX";
    static final String EXTRA_OUTPUT_Y = "outputY";

    private final int outputX;
    private final int outputY;
    private final Uri saveUri;
    private Uri sourceImage;

    /**
     * outputX by outputY is the crop's aspect; saveUri, if any, is where the result is reported.
     */
    public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.saveUri = saveUri;
    }

    public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, CropImage.class)
                .setData(sourceImage)
                .putExtra(EXTRA_OUTPUT_X, outputX)
                .putExtra(EXTRA_OUTPUT_Y, outputY)
                .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, saveUri);
    }
}
