package com.brilalia.navayeavval.activity;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.brilalia.navayeavval.util.PermisionUtils;

/**
 * Holds a PermisionUtils that screens without one of their own (HelpFragment) set, and forwards
 * permission results to it.
 */
public class PermisionActivity extends AppCompatActivity {
    public static PermisionUtils permisionUtils;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permisionUtils != null)
            permisionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
