/*
 * Persists a server address and a timestamp string together in one private preference file. The
 * getters fall back to a fixed default address and to "0" until something is saved.
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AdminPanel {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public AdminPanel(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences
                ("admin_panel_setting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void saveAds(String adminpanel, String date_time) {
        editor.putString("admin_panel", adminpanel);
        editor.putString("date_time", date_time);
        // Both values go through the same editor, so one apply writes them together.
        editor.apply();
    }

    public String getDateTime() {
        return sharedPreferences.getString("date_time", "0");
    }

    public String getAdminPanel() {
        return sharedPreferences.getString("admin_panel", "https://radio.example");
    }
}
