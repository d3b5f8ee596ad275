/*
 * Keeps one app-wide network error dialog in a static field and closes it when the network
 * listener reports the device online. Showing a dialog first dismisses any earlier one. The
 * listener is registered with NetworkChangeReceiver on every show and is removed only by
 * clearListeners.
 */
package com.brilalia.navayeavval.util;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;

public class ErrorDialogHelper {
    /**
     * The static dialog keeps a reference to the Context it was built with until the next dialog
     * replaces it.
     */
    public static Dialog dialog;
    public static NetworkChangeReceiver.NetworkListener networkListener = new NetworkChangeReceiver.NetworkListener() {
        @Override
        public void onNetworkStateChange(boolean isOnline) {
            if (isOnline) {
                dismisDialog();
            }
        }
    };

    public static void showNetworkDialog(final Context context) {
        showNetworkDialog(context, null, null);
    }

    public static void showNetworkDialog(final Context context, View.OnClickListener redoListener, View.OnClickListener cancelListener) {
        showNetworkAlertDialog(context);
    }


    private static void showNetworkAlertDialog(final Context context) {
        dismisDialog();
        if (context == null) {
            return;
        }
        dialog = new Dialog(context, R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_error_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // A tap anywhere on the dialog's main layout closes it, as does a touch outside it.
        dialog.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Registration happens before the dialog is shown, so coming back online at any point
        // after this closes it.
        NetworkChangeReceiver.registerObserver(context, networkListener);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            Log.d("dialog.show", "dialog.show");
        }
    }

    public static void dismisDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearListeners(Context context) {
        NetworkChangeReceiver.unRegisterObserver(context, networkListener);
    }
}
