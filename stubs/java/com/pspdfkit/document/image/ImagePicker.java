// Stand-in for the PDF SDK's com.pspdfkit.document.image.ImagePicker: picks an image with the system's picker.
package com.pspdfkit.document.image;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import java.io.File;

public class ImagePicker {
    public interface OnImagePickedListener {
        void onImagePicked(Uri imageUri);
        void onImagePickerCancelled();
        void onImagePickerUnknownError();
    }

    private final FragmentManager fragmentManager;
    private final String fragmentTag;
    private OnImagePickedListener listener;

    public ImagePicker(FragmentManager fragmentManager, String fragmentTag) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
    }

    public void setOnImagePickedListener(OnImagePickedListener listener) { this.listener = listener; }

    /** The gallery picker is the host's; without it the pick is reported as cancelled. */
    public void startImageGallery() { if (listener != null) listener.onImagePickerCancelled(); }

    public static boolean deleteTemporaryFile(Context context, Uri uri) {
        return "file".equals(uri.getScheme()) && new File(uri.getPath()).delete();
    }
}
