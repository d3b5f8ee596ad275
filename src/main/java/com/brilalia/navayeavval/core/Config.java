package com.brilalia.navayeavval.core;

/**
 * Server settings. The address is read on every call, so a test can point the app elsewhere by
 * setting the system property "navayeavval.server".
 */
public class Config {
    /**
     * The push-service tag that carries the user; logout deletes it.
     */
    public static final String ONE_SIGNAL_TAG = "userid";

    public static String getKey() {
        return "navayeavval-android";
    }

    public static String getServerAddress() {
        return System.getProperty("navayeavval.server", "http://127.0.0.1:8765");
    }

    public static String getServerUrl() {
        return getServerAddress() + "/api.php";
    }
}
