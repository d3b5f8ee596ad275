package com.brilalia.navayeavval.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values that must outlive the process, kept in the app's SharedPreferences.
 */
public class SaranSharedPreference {
    private static final String NAME = "saran_preferences";
    private static final String USER_ID = "user_id";
    private static final String ONE_SIGNAL_PLAYER_ID = "one_signal_player_id";

    private SharedPreferences preferences;

    public SaranSharedPreference(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when no user is logged in.
     */
    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        preferences.edit().putString(USER_ID, userId).apply();
    }

    public String getOneSignalPlayerID() {
        return preferences.getString(ONE_SIGNAL_PLAYER_ID, "");
    }
}
