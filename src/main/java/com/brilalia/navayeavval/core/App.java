package com.brilalia.navayeavval.core;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.brilalia.navayeavval.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets up the default font, the local database and the context of the stored user id before any
 * screen starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DejaVuSans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        ActiveAndroid.initialize(this);
        Core.getInstance().getDataHolder().setActivity(this);
    }
}
