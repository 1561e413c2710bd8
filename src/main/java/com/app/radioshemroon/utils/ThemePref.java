/*
 * Stores the chosen theme number in its own private preferences file, separate from SharedPref's
 * file.
 */
package com.app.radioshemroon.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePref {
    private SharedPreferences sharedPreferences;

    public ThemePref(Context context) {
        sharedPreferences = context.getSharedPreferences("theme_setting", Context.MODE_PRIVATE);
    }

    /**
     * 0 is light, 1 is dark and 2 is primary.
     */
    public int getCurrentTheme() {
        // Returns 0 until updateTheme has saved a value.
        return sharedPreferences.getInt("theme", 0);
    }

    public void updateTheme(int theme) {
        // The number is not range-checked, so any int is stored as given.
        sharedPreferences.edit().putInt("theme", theme).apply();
    }
}
