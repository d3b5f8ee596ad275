package com.brilalia.navayeavval.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for one activity. The answer reaches the listener at once when
 * everything is already granted, otherwise when the activity forwards onRequestPermissionsResult.
 */
public class PermisionUtils {
    private static final int REQUEST_CODE = 1001;

    private Activity activity;
    private PermisionGrantListener permisionGrantListener;

    public interface PermisionGrantListener {
        void onPermisionGranted();

        void onPermisionDenied();
    }

    public PermisionUtils(Activity activity) {
        this.activity = activity;
    }

    public void requestPermisions(String[] permissions, PermisionGrantListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            listener.onPermisionGranted();
            return;
        }
        permisionGrantListener = listener;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Granted only when every asked permission was granted; an empty answer (the request was
     * interrupted) counts as denied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || permisionGrantListener == null)
            return;
        PermisionGrantListener listener = permisionGrantListener;
        permisionGrantListener = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        if (granted)
            listener.onPermisionGranted();
        else
            listener.onPermisionDenied();
    }
}
