/*
 * Camera variant of PickerManager that asks an external camera app to write the photo to a file
 * Uri, kept in mProcessingPhotoUri.
 */
package com.brilalia.navayeavval.util.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class CameraPickerManager extends PickerManager {
    public CameraPickerManager(Activity activity) {
        super(activity);
    }

    @Override
    protected void sendToExternalApp() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mProcessingPhotoUri = getImageFile();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mProcessingPhotoUri);
        // Request code 200 identifies this capture result.
        activity.startActivityForResult(intent, 200);
    }
}
