package com.brilalia.navayeavval.util;

import android.os.Build;

public class DeviceInformation {

    /**
     * Maker and model, e.g. "samsung SM-G930F"; the model alone when it already names the maker.
     */
    public static String getDeviceName() {
        if (Build.MODEL.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase()))
            return Build.MODEL;
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
