package com.brilalia.navayeavval.core;

import com.brilalia.navayeavval.util.PlayerNotification.MediaPlayerObservable;

/**
 * App-wide singleton that hands out the shared helpers. Each helper is created once, with the
 * singleton, and lives as long as the process.
 */
public class Core {
    private static Core instance;

    private DataHolder dataHolder = new DataHolder();
    private AppService appService = new AppService();
    private NetConnection netConnection = new NetConnection();
    private MediaPlayerObservable mediaPlayerObservable = new MediaPlayerObservable();
    private Navigator navigator = new Navigator();

    private Core() {
    }

    /**
     * Synchronized because the request tasks reach it from background threads too.
     */
    public static synchronized Core getInstance() {
        if (instance == null)
            instance = new Core();
        return instance;
    }

    public DataHolder getDataHolder() {
        return dataHolder;
    }

    public AppService getAppService() {
        return appService;
    }

    public NetConnection getNetConnection() {
        return netConnection;
    }

    public MediaPlayerObservable getMediaPlayerObservable() {
        return mediaPlayerObservable;
    }

    public Navigator getNavigator() {
        return navigator;
    }
}
