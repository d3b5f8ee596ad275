package com.brilalia.navayeavval.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * A spinner dialog that blocks the screen while something loads. It is built on first show, so
 * a helper made with a non-activity context is fine as long as it is only dismissed.
 */
public class LoadingDialogHelper {
    private Context context;
    private AlertDialog dialog;

    public LoadingDialogHelper(Context context) {
        this.context = context;
    }

    public void showLoading() {
        if (dialog == null)
            dialog = new AlertDialog.Builder(context)
                    .setView(new ProgressBar(context))
                    .setCancelable(false)
                    .create();
        dialog.show();
    }

    public void dismisLoading() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
