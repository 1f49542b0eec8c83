package com.garritia.hd.ui.camera;

import android.content.Context;
import android.content.Intent;

/**
 * Intent for PhotoPickerActivity; start it for a result and read the picked file's absolute path
 * from the extra "photo_path".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    /**
     * Whether the picker offers taking a photo with the camera besides the gallery.
     */
    public void setShowCamera(boolean showCamera) {
        // If this is never called, the picker hides the camera button and offers only the gallery.
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }

    /**
     * How many photos the caller wants; the picker returns one photo.
     */
    public void setPhotoCount(int photoCount) {
        putExtra(PhotoPickerActivity.EXTRA_PHOTO_COUNT, photoCount);
    }
}
