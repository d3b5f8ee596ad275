package com.brilalia.navayeavval.util.imagepicker;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Base of the pickers that hand the image choice to another app. Subclasses start that app in
 * sendToExternalApp.
 */
public abstract class PickerManager {
    protected Activity activity;
    protected Uri mProcessingPhotoUri;

    public PickerManager(Activity activity) {
        this.activity = activity;
    }

    protected abstract void sendToExternalApp();

    /**
     * A content uri, shareable with the other app, for a new image file in the app's external
     * pictures folder (its cache folder when there is no external storage).
     */
    protected Uri getImageFile() {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null)
            folder = activity.getCacheDir();
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        return FileProvider.getUriForFile(activity, "com.brilalia.navayeavval.provider", file);
    }
}
