package com.brilalia.navayeavval.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells observers whether the device is online. An observer hears the current state as soon as it
 * registers, then every change. While there are observers, a receiver for CONNECTIVITY_ACTION is
 * registered on the application context; the instance declared in the manifest dispatches the
 * same way. A change is reported once, however many receivers see it.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final List<NetworkListener> observers = new ArrayList<>();
    private static NetworkChangeReceiver receiver;
    private static Context receiverContext;
    /**
     * The state last reported to the observers; null while there are none.
     */
    private static Boolean lastConnected;

    public interface NetworkListener {
        void onNetworkStateChange(boolean connected);
    }

    public static void registerObserver(Context context, NetworkListener listener) {
        boolean connected = isConnected(context);
        if (!observers.contains(listener))
            observers.add(listener);
        if (receiver == null) {
            lastConnected = connected;
            receiverContext = context.getApplicationContext();
            receiver = new NetworkChangeReceiver();
            receiverContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listener.onNetworkStateChange(connected);
    }

    public static void unRegisterObserver(Context context, NetworkListener listener) {
        observers.remove(listener);
        if (observers.isEmpty() && receiver != null) {
            receiverContext.unregisterReceiver(receiver);
            receiver = null;
            receiverContext = null;
            lastConnected = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (observers.isEmpty())
            return;
        boolean connected = isConnected(context);
        if (lastConnected != null && lastConnected == connected)
            return;
        lastConnected = connected;
        // A copy, because observers may register or unregister from inside the callback.
        for (NetworkListener listener : new ArrayList<>(observers))
            listener.onNetworkStateChange(connected);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
